/*
 * Shows one voter's record on a details screen and lets the user edit it, contact the voter, print
 * a voter slip or share it as an image. onCreate decodes the voter from the "VINFO" JSON extra,
 * fills the views and starts background tasks: getOtherData loads caste/occupation text and the
 * area list, SearchFamily loads family members, and loadImage or Picasso loads the photo. Most
 * edits call one of the update methods. Each writes a single column of tbl_voters through
 * MyDbHelper.updateRecord and, on success, records the change with localSync. Native place,
 * Aadhaar and mobile edits wait in the *Change fields until the save button writes them. The list
 * dialogs share Kdialog and karyalv and are shown only after getKaryakarta has filled
 * yadiDataCollection.
 */
package com.cybelio.etech.bjp18;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.sunmi.controller.ICallback;
import com.sunmi.impl.V1Printer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class VoterDetailsActivity extends AppCompatActivity {
    Context ctx;
    Activity activity;
    TextView txtName, txtPolling, txtYadibhag, txtSerial, txtAgeSex, txtColor,
            txtCard, txtAddress, txtCast, txtNative, txtOccupation, txtAdhar, txtNewAddress, txtMobile, txtBirthDate, txtAniversary;
    ImageView btnVoted, btnCall, btnSMS, btnBTprint, btnMachinePrint, btnKarykarta, btnNewAddress,
            btnAddContact, btnWhatsApp,btnAddMobile;
    ProgressDialog pDialog;
    ListView karyalv;
    /**
     * Pending edits typed or picked by the user; btnSaveData writes native, Aadhaar and mobile
     * only when the value is non-empty, and newAddressChange is never read back because the
     * address popup writes straight to the database.
     */
    String adharChange, nativeChange, mobileChange, newAddressChange;
    /**
     * The task references are static, so they outlive this Activity instance; onResume hands a
     * running getOtherData the current instance through setActivity.
     */
    private static getOtherData backgroundTask;
    private static getKaryakarta kbackgroundTask;
    Gson gson = null;
    Dialog Kdialog = null;
    VoterInfo voterInfo = null;
    /**
     * Raw caste/occupation text from getOtherData, in the form "first#second"; onTaskCompleted
     * splits it into the two text views.
     */
    String otherData = "";
    /**
     * Area names for the new-address spinner, filled in the background by getOtherData; the popup
     * builds its adapter from this array, so it must be loaded before the popup opens.
     */
    String[] AreaAddress;
    /**
     * Request codes that onRequestPermissionsResult switches on to resume the action that needed
     * the permission.
     */
    final static private int MY_PERMISSIONS_REQUEST_PHONE_CALL = 30, MY_PERMISSIONS_REQUEST_PHONE_STATE = 33;
    final private static int MY_PERRMISSIONS_REQUEST_CONTACT = 48;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 36;
    private static final int MY_PERRMISSIONS_REQUEST_CAMERA = 51;
    ToggleButton txtDead;
    userFunctions usrFunctions;
    MyDbHelper mydb = null;
    /**
     * Base file name for the voter photo: "<app_id>_<psid>_<voterno>" when built in onCreate, but
     * replaced by "voter<voterno>" when no local photo file exists; loadImage and the camera
     * screen both read it.
     */
    String genString = "";
    /**
     * Zero in either coordinate is treated as "no fix yet" by btnLocation, which then asks the
     * location manager again.
     */
    double longitude = 0, latitude = 0;
    /**
     * Decoded photo handed from loadImage's background thread to onTaskCompletedNow on the UI
     * thread.
     */
    Bitmap btVoter = null;
    private static loadImage loadbackgroundTask;
    RecyclerView mRecyclerView;
    VoterRecyclerViewAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    Button btnLocation, btnNavigate, btnSaveData;
    CircleImageView imgVoter;
    /**
     * Rows for whichever list dialog was opened last (karyakarta, caste or occupation), written by
     * getKaryakarta and bound by onKarykartaTaskCompleted.
     */
    List<HashMap<String, String>> yadiDataCollection;
    /**
     * The original JSON extra, kept so it can be forwarded unchanged to PrintActivity.
     */
    String vinfo = "";

    /**
     * Raw list of voterData family members from SearchFamily; null or empty means no family block
     * in messages and no VFAMILY extra for printing.
     */
    ArrayList results;
    SearchFamily backgroundTaskFamily;


    private static String TAG = "SunmiPrinterTest";
    /**
     * Handle to the built-in receipt printer; only the machine-print button uses it, and its
     * callback only logs results.
     */
    private V1Printer printer;
    private ICallback callback;

    /**
     * Builds the whole screen: binds views, decodes the voter, resolves the photo source, starts
     * the background loads and wires every button, so listeners registered here all read the
     * shared voterInfo object.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voter_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ctx = this;
        this.activity = this;
        // The printer is created on every launch, even on devices where MyConstants.forMachine
        // hides the machine-print button.
        printer = new V1Printer(this);
        callback = new ICallback() {
            @Override
            public void onRunResult(boolean isSuccess) {
                Log.i(TAG, "onRunResult:" + isSuccess);
            }

            @Override
            public void onReturnString(String value) {
                Log.i(TAG, "onReturnString:" + value);
            }

            @Override
            public void onRaiseException(int code, String msg) {
                Log.i(TAG, "onRaiseException:" + code + ":" + msg);
            }

        };
        printer.setCallback(callback);

        // All pending edits start empty, so a save before any edit writes nothing.
        mobileChange = "";
        newAddressChange = "";
        adharChange = "";
        nativeChange = "";
        mydb = new MyDbHelper(ctx);
        usrFunctions = new userFunctions(ctx, this);

        TextView txtVyadibhag = (TextView) findViewById(R.id.txtVyadibhag);
        // The label above the list-part number follows MyConstants.srHint; any value other than
        // Boothwise, Prabhag or Ward shows the part-number label.
        if (MyConstants.srHint.equals("Boothwise")) {
            txtVyadibhag.setText(getString(R.string.boothNo));
        } else if (MyConstants.srHint.equals("Prabhag")) {
            txtVyadibhag.setText(getString(R.string.prabhagNo));
        } else if (MyConstants.srHint.equals("Ward")) {
            txtVyadibhag.setText(getString(R.string.wardNo));
        } else {
            txtVyadibhag.setText(getString(R.string.partNo));
        }
        txtName = (TextView) findViewById(R.id.txtDetailsName);
        txtYadibhag = (TextView) findViewById(R.id.txtDetailsPartID);
        txtSerial = (TextView) findViewById(R.id.txtDetailsSerial);
        txtAgeSex = (TextView) findViewById(R.id.txtDetailsGenderAge);
        txtCard = (TextView) findViewById(R.id.txtDetailsvcard);
        txtAddress = (TextView) findViewById(R.id.txtDetailsAddress);
        txtPolling = (TextView) findViewById(R.id.txtDetailsPolling);
        txtNative = (TextView) findViewById(R.id.txtDetailsNative);
        txtAdhar = (TextView) findViewById(R.id.txtDetailsAdhar);
        txtBirthDate = (TextView) findViewById(R.id.txtDetailsBirthdate);
        txtAniversary = (TextView) findViewById(R.id.txtDetailsAniversary);
        txtDead = (ToggleButton) findViewById(R.id.txtDetailsDead);
        txtMobile = (TextView) findViewById(R.id.txtDetailsMobile);
        txtCast = (TextView) findViewById(R.id.txtDetailsCast);
        txtOccupation = (TextView) findViewById(R.id.txtDetailsOccupation);
        txtNewAddress = (TextView) findViewById(R.id.txtDetailsNewAddress);
        txtColor = (TextView) findViewById(R.id.txtColor);
        btnVoted = (ImageView) findViewById(R.id.btnVote);
        btnCall = (ImageView) findViewById(R.id.btnCall);
        btnSMS = (ImageView) findViewById(R.id.btnSms);
        btnMachinePrint = (ImageView) findViewById(R.id.btnMachinePrint);
        btnBTprint = (ImageView) findViewById(R.id.btnBTptint);
        btnKarykarta = (ImageView) findViewById(R.id.btnKarykarta);
        btnWhatsApp = (ImageView) findViewById(R.id.btnWhatsApp);
        btnNewAddress = (ImageView) findViewById(R.id.btnNewAddress);
        btnAddContact = (ImageView) findViewById(R.id.btnAddContact);
        btnAddMobile = (ImageView) findViewById(R.id.btnAddMobile);
        imgVoter = (CircleImageView) findViewById(R.id.imgVoter);
        btnLocation = (Button) findViewById(R.id.btnLocation);
        btnNavigate = (Button) findViewById(R.id.btnNavigate);
        btnSaveData = (Button) findViewById(R.id.btnSaveData);
        // Only one print path is visible: the built-in printer when forMachine is set, otherwise
        // the Bluetooth print screen.
        if (MyConstants.forMachine) {
            btnBTprint.setVisibility(View.GONE);
        } else {
            btnMachinePrint.setVisibility(View.GONE);
        }

        Bundle extras = getIntent().getExtras();
        gson = new Gson();
        // The Activity must be started with a "VINFO" extra holding a VoterInfo JSON string;
        // without extras getExtras() returns null and this line throws.
        vinfo = extras.getString("VINFO");
        voterInfo = gson.fromJson(vinfo, VoterInfo.class);
        // Takes the last cached GPS fix without waiting for a new one; when there is no fix,
        // location is null, the dereference throws and both coordinates fall back to the 0
        // sentinel.
        try {
            if (MyConstants.locationManager == null)
                MyConstants.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            Location location = MyConstants.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        } catch (Exception ex) {
            longitude = 0.00;
            latitude = 0.00;
        }
        if (voterInfo != null) {

            txtName.setText(voterInfo.vname);
            txtYadibhag.setText("" + voterInfo.psid);
            txtSerial.setText("" + voterInfo.voterno);
            TextView txtOldRef = (TextView) findViewById(R.id.txtOldRef);
            txtOldRef.setText(voterInfo.previousward + "/" + voterInfo.previousserial);
            txtAgeSex.setText(voterInfo.sex + "/" + voterInfo.age);
            txtCard.setText(voterInfo.vcard);
            txtAddress.setText(voterInfo.houseno + " " + voterInfo.partbname);
            txtPolling.setText(voterInfo.psname);
            txtNative.setText(voterInfo.nativePlace);
            txtAdhar.setText(voterInfo.adhar);
            txtBirthDate.setText(voterInfo.birthdate);
            txtAniversary.setText(voterInfo.aniversary);
            // The dead flag is stored as the text "false" or "true"; only the exact string "false"
            // leaves the toggle unchecked.
            if (voterInfo.isdead.equals("false")) {
                txtDead.setChecked(false);
            } else {
                txtDead.setChecked(true);
            }
            txtMobile.setText(voterInfo.mobile);
            txtCast.setText("" + voterInfo.jid);
            txtOccupation.setText("" + voterInfo.oid);
            txtNewAddress.setText(voterInfo.newaddr);

            // Any isvoted value other than "false" shows the voted icon.
            if (voterInfo.isvoted.equals("false")) {
                btnVoted.setImageResource(R.drawable.nonvoted);
            } else {
                btnVoted.setImageResource(R.drawable.voted);
            }
            // The navigate button appears only when a home location string has already been saved
            // for this voter.
            if (!voterInfo.homelocation.isEmpty()) {
                btnNavigate.setVisibility(View.VISIBLE);
                btnNavigate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The route runs from the position read at startup (possibly 0,0) to the
                        // saved "lat,long" string, opened by whatever app handles the map URL.
                        String sLat = String.valueOf(latitude), sLong = String.valueOf(longitude);
                        Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?saddr=" + sLat + "," + sLong + "&daddr=" + voterInfo.homelocation);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        startActivity(mapIntent);
                    }
                });
            } else {
                btnNavigate.setVisibility(View.GONE);
            }

            // First photo source: a file named after app_id, psid and voter number in the shared
            // Pictures/VotersDB folder, which is where the camera screen is given genString to
            // save under.
            File voterDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
            genString = this.getResources().getString(R.string.app_id) + "_" + voterInfo.psid + "_" + voterInfo.voterno;
            File voterFile = new File(voterDir.getPath() + File.separator + genString + ".jpg");
            imgVoter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // genString is set just above, so it is empty only when the app_id resource
                    // and both numbers concatenate to nothing.
                    if (genString.toString().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Cannot Open Camera Please try Again", Toast.LENGTH_SHORT).show();
                    } else {
                        // Without CAMERA permission the request is made here, and the
                        // MY_PERRMISSIONS_REQUEST_CAMERA case of onRequestPermissionsResult opens
                        // the camera once granted.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED) {

                            Intent i = new Intent(getApplicationContext(), Custom_CameraActivity.class);
                            i.putExtra("imgName", genString);
                            i.putExtra("voterID", voterInfo._id);
                            startActivity(i);
                        } else {
                            usrFunctions.requestUserPermission(Manifest.permission.CAMERA, MY_PERRMISSIONS_REQUEST_CAMERA);
                        }
                    }
                }
            });

            // The stored color text picks the photo border and the color label; matching is exact
            // and case-sensitive, and anything unmatched, including an empty string, gets black
            // and the "other" label.
            if (voterInfo.color.equals("Green")) {
                imgVoter.setBorderColor(Color.rgb(0, 255, 0));
                txtColor.setText(R.string.list_color_green);
            } else if (voterInfo.color.equals("Red")) {
                imgVoter.setBorderColor(Color.rgb(255, 0, 0));
                txtColor.setText(getResources().getString(R.string.list_color_red));
            } else if (voterInfo.color.equals("Yellow")) {
                imgVoter.setBorderColor(Color.rgb(255, 255, 0));
                txtColor.setText(R.string.list_color_yellow);
            } else if (voterInfo.color.equals("Orange")) {
                imgVoter.setBorderColor(Color.rgb(255, 102, 0));
                txtColor.setText(R.string.list_color_orange);
            } else {
                imgVoter.setBorderColor(Color.rgb(0, 0, 0));
                txtColor.setText(R.string.list_color_other);
            }

            // Photo lookup order: the VotersDB file, loaded and downscaled off the UI thread; else
            // a "voter<voterno>.jpg" file under MyConstants.voterPhotos; else a bundled asset
            // keyed by previous ward and serial; else the nophoto drawable.
            if (voterFile.exists()) {
                try {
                    loadbackgroundTask = new loadImage(VoterDetailsActivity.this);
                    loadbackgroundTask.execute();
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!MyConstants.voterPhotos.isEmpty()) {
                    // From here on genString holds the short "voter<voterno>" form, so a later
                    // camera capture is saved under this name, not the app_id form.
                    genString = "voter" + voterInfo.voterno;
                    File mPhotoFile = new File(MyConstants.voterPhotos + File.separator + genString + ".jpg");
                    if (mPhotoFile.exists()) {
                        try {
                            Picasso.with(ctx).load(mPhotoFile).resize(50, 50).into(imgVoter);
                        } catch (Exception ex) {
                            Toast.makeText(ctx.getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            // The asset path is "<previousward>/voter<previousserial>.jpg"; any
                            // failure to open or decode it falls back to the nophoto drawable.
                            Drawable background = Drawable.createFromStream(ctx.getAssets().open(voterInfo.previousward + "/voter" + voterInfo.previousserial + ".jpg"), null);
                            imgVoter.setImageDrawable(background);
                        } catch (Exception ex) {
                            Picasso.with(ctx).load(R.drawable.nophoto).into(imgVoter);
                        }
                    }
                } else {
                    try {
                        try {
                            Drawable background = Drawable.createFromStream(ctx.getAssets().open(voterInfo.previousward + "/voter" + voterInfo.previousserial + ".jpg"), null);
                            imgVoter.setImageDrawable(background);
                        } catch (Exception ex) {
                            Picasso.with(ctx).load(R.drawable.nophoto).into(imgVoter);
                        }

                    } catch (Exception ex) {

                    }
                }
            }
        }

        // Started even when voterInfo is null; its doInBackground passes voterInfo to getOtherData
        // and any exception there is only printed.
        backgroundTask = new getOtherData(this);
        backgroundTask.execute();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Tapping flips the voted state: the database row is written first, then the in-memory
        // value and icon change. Any value other than "true" counts as not voted, so that tap
        // records "true".
        btnVoted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voterInfo.isvoted.equals("true")) {
                    updateIsVoted("false");
                    voterInfo.isvoted = "false";
                    btnVoted.setImageResource(R.drawable.nonvoted);
                } else {
                    updateIsVoted("true");
                    voterInfo.isvoted = "true";
                    btnVoted.setImageResource(R.drawable.voted);
                }
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A number must be at least 10 characters after trimming before a call is placed;
                // shorter text shows the phone error dialog.
                if (txtMobile.getText().toString().trim().length() > 9) {
                    // A direct call needs both CALL_PHONE and READ_PHONE_STATE. Each missing one
                    // is requested separately, and the permission callback asks for the other one
                    // before dialing.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                                == PackageManager.PERMISSION_GRANTED) {

                            final String phno = "tel:" + txtMobile.getText().toString().trim();
                            Intent callHome = new Intent(android.content.Intent.ACTION_CALL, Uri.parse(phno));
                            startActivity(callHome);
                        } else {
                            usrFunctions.requestUserPermission(Manifest.permission.READ_PHONE_STATE, MY_PERMISSIONS_REQUEST_PHONE_STATE);
                        }
                    } else {
                        usrFunctions.requestUserPermission(Manifest.permission.CALL_PHONE, MY_PERMISSIONS_REQUEST_PHONE_CALL);
                    }
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);

                    // set title
                    alertDialogBuilder.setTitle(getResources().getString(R.string.phone_error_head));

                    // set dialog message
                    alertDialogBuilder
                            .setMessage(getResources().getString(R.string.phone_error_msg))
                            .setCancelable(true)
                            .setPositiveButton("OK", null);
                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }
            }
        });

        btnSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS)
                        == PackageManager.PERMISSION_GRANTED) {
                    // The SMS app is opened prefilled with the template message (family block
                    // included, since createMessage ignores its flag); nothing is sent from here.
                    String smsBody = createMessage(false);
                    String phno = "smsto:" + txtMobile.getText().toString().trim();
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(phno));
                    sendIntent.putExtra("sms_body", smsBody);
                    sendIntent.putExtra("compose_mode", true);
                    startActivity(sendIntent);
                } else {
                    usrFunctions.requestUserPermission(Manifest.permission.SEND_SMS, MY_PERMISSIONS_REQUEST_SEND_SMS);
                }
            }
        });


        // Hands the printing screen the original voter JSON, the family as a JSON list of
        // VoterInfo when any were loaded, and the slip text from whatsappSlip(false), which leaves
        // out the family block.
        btnBTprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), PrintActivity.class);
                i.putExtra("VINFO", vinfo);
                if (!(results == null || results.isEmpty())) {
                    // Each element of results is a voterData wrapper; only its VoterInfo is
                    // serialized for PrintActivity.
                    List<VoterInfo> merArray = new ArrayList<>(results.size());
                    for (int i1 = 0; i1 < results.size(); i1++) {
                        voterData voterdata = (voterData) results.get(i1);
                        merArray.add(voterdata.getVoterInfo());
                    }
                    i.putExtra("VFAMILY", gson.toJson(merArray));
                }
                i.putExtra("MSG", whatsappSlip(false));
                startActivity(i);
            }
        });

        btnMachinePrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again even though the button is hidden unless forMachine is set.
                if (MyConstants.forMachine) {
                    final String msg = createMessage(true);
                    // Bitmap rendering and printing run on a pool thread so the UI thread is not
                    // blocked by the printer.
                    ThreadPoolManager.getInstance().executeTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Converter convertor = new Converter();
                                float size = 30;
                                float textSize = size;

                                // The message is rendered as a bold bitmap 375 pixels wide at text
                                // size 30, so the printer receives an image rather than text.
                                Bitmap bmp = convertor.textAsBitmap(msg, textSize, 0, Color.BLACK, Typeface.DEFAULT_BOLD, 375);
                                Bitmap bmp1 = null;
                                // A header image saved in the app's files directory takes
                                // priority; if it is absent or cannot be opened, the bundled
                                // header drawable is used.
                                File baseImage = new File(ctx.getFilesDir() + "/header.jpg");
                                if (baseImage.exists()) {
                                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                    bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

                                    FileInputStream fis;
                                    try {
                                        fis = new FileInputStream(baseImage);
                                        bmp1 = BitmapFactory.decodeStream(fis, null, bmOptions);
                                    } catch (FileNotFoundException e) {
                                        bmp1 = BitmapFactory.decodeResource(getResources(),
                                                R.drawable.header);
                                    }
                                } else {
                                    bmp1 = BitmapFactory.decodeResource(getResources(),
                                            R.drawable.header);
                                }
                                // Header then message bitmap then three line feeds, all inside one
                                // printer transaction so they are committed together.
                                printer.beginTransaction();
                                printer.printBitmap(bmp1);
                                printer.printBitmap(bmp);
                                printer.lineWrap(3);
                                printer.commitTransaction();
                            } catch (Exception ex) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Print Request did not completed", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "Please Contact Acme Solutions For Machine Support", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared slip uses the template message from createMessage;
                // getPackageManager() on the next line has no effect because its result is
                // discarded.
                String smsBody = createMessage(true);
                getPackageManager();

                try {
                    Converter convertor = new Converter();
                    float size = 60;
                    float textSize = size;
                    // Rendered larger than the printer version: 900 pixels wide at text size 60.
                    Bitmap bmp = convertor.textAsBitmap(smsBody, textSize, 0, Color.BLACK, Typeface.DEFAULT_BOLD, 900);
                    Bitmap bmp1 = null;
                    // A slip background saved as slip.jpg in the files directory wins over the
                    // bundled slip drawable.
                    File baseImage = new File(ctx.getFilesDir() + "/slip.jpg");
                    if (baseImage.exists()) {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

                        FileInputStream fis;
                        try {
                            fis = new FileInputStream(baseImage);
                            bmp1 = BitmapFactory.decodeStream(fis, null, bmOptions);
                        } catch (FileNotFoundException e) {
                            bmp1 = ((BitmapDrawable) getResources().getDrawable(R.drawable.slip)).getBitmap();
                        }
                    } else {
                        bmp1 = ((BitmapDrawable) getResources().getDrawable(R.drawable.slip)).getBitmap();
                    }
                    // The background image goes on top and the message bitmap is stacked under it;
                    // the merged image is written to a fixed file that every share overwrites.
                    Bitmap mergedImages = mergeBitmap(bmp1, bmp);
                    String imgPath = savebitmap(mergedImages);

                    Intent waIntent = new Intent(Intent.ACTION_SEND);

                    // imgPath is a plain file path, shared through the app's FileProvider; when
                    // savebitmap returns null, new File throws and the outer catch shows the toast.
                    Uri myUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(imgPath));

                    try {
                        // Only checks that the resolver can open the URI; the stream is not used
                        // and a failure is merely printed.
                        getContentResolver().openInputStream(myUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                    }
                    waIntent.setType("image/jpeg");
                    waIntent.putExtra(Intent.EXTRA_STREAM, myUri);
                    // Goes through a chooser, so any app that accepts image/jpeg can receive the
                    // slip.
                    startActivity(Intent.createChooser(waIntent, "Share image using"));
                } catch (Exception e) {
                    // Every exception in this handler, including bitmap and file errors, ends in
                    // the same toast.
                    Toast.makeText(ctx, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A small dialog with one button per color; each button persists the choice, updates the
        // in-memory voter and closes the dialog.
        txtColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ctx); //ctx is activity context
                dialog.setContentView(R.layout.colordialog);
                dialog.setTitle(getString(R.string.redgreenTitle));
                Button listBtn_Red = (Button) dialog.findViewById(R.id.listBtn_Red);
                Button listBtn_Yellow = (Button) dialog.findViewById(R.id.listBtn_Yellow);
                Button listBtn_Green = (Button) dialog.findViewById(R.id.listBtn_Green);
                Button listBtn_Orange = (Button) dialog.findViewById(R.id.listBtn_Orange);
                Button listBtn_Other = (Button) dialog.findViewById(R.id.listBtn_Other);

                listBtn_Red.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Red");
                        voterInfo.color = "RED";
                        dialog.dismiss();
                    }
                });
                listBtn_Yellow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Yellow");
                        voterInfo.color = "YELLOW";
                        dialog.dismiss();
                    }
                });
                listBtn_Green.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Green");
                        voterInfo.color = "GREEN";
                        dialog.dismiss();
                    }
                });
                listBtn_Orange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Orange");
                        voterInfo.color = "Orange";
                        dialog.dismiss();
                    }
                });
                listBtn_Other.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "other" choice clears the color by storing an empty string.
                        updateColor("");
                        voterInfo.color = "";
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Opens the shared list dialog for picking a karyakarta; the dialog itself is shown later
        // by onKarykartaTaskCompleted, once the rows are loaded.
        btnKarykarta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Kdialog = new Dialog(ctx); //ctx is activity context
                Kdialog.setContentView(R.layout.karykartadialog);
                Kdialog.setTitle(getString(R.string.str_chooseKarykarta));
                karyalv = (ListView) Kdialog.findViewById(R.id.lstKaryakarta);
                karyalv.setOnItemClickListener(new ListView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                        // Each row's number text must contain a "/" with the id after it, for
                        // example "4/17" gives id "17"; text without a slash makes yadiclNo[1]
                        // throw.
                        String yadinoText = ((TextView) view.findViewById(R.id.tvyadiNo)).getText().toString().trim();
                        String[] yadiclNo = yadinoText.split("/");
                        String yadiName = ((TextView) view.findViewById(R.id.tvYadiName)).getText().toString().trim();
                        updateKarykarta(yadiclNo[1], yadiName);
                        Kdialog.dismiss();
                    }
                });
                // Called after karyalv is set, because getKaryakarta skips loading when karyalv is
                // null.
                loadKarykarta();
            }
        });

        // Writes only the pending edits that are non-empty; the success toast appears whether or
        // not any write happened or succeeded.
        btnSaveData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!nativeChange.isEmpty()) {
                    updateNative(nativeChange);
                }
                if (!adharChange.isEmpty()) {
                    updateAdharNumber(adharChange);
                }
                if (!mobileChange.isEmpty()) {
                    updateMobileNumber(mobileChange);
                }
                Toast.makeText(getApplicationContext(), "Information Saved Successfully", Toast.LENGTH_LONG).show();
            }
        });

        // Same list dialog as the karyakarta picker, filled with caste rows; the label changes
        // only when updateJat reports success.
        txtCast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Kdialog = new Dialog(ctx); //ctx is activity context
                Kdialog.setContentView(R.layout.karykartadialog);
                Kdialog.setTitle(getString(R.string.str_chooseKarykarta));
                karyalv = (ListView) Kdialog.findViewById(R.id.lstKaryakarta);
                karyalv.setOnItemClickListener(new ListView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                        String yadiId = ((TextView) view.findViewById(R.id.tvyadiNo)).getText().toString().trim();
                        String[] yadiclNo = yadiId.split("/");
                        String yadiName = ((TextView) view.findViewById(R.id.tvYadiName)).getText().toString().trim();
                        if (updateJat(yadiclNo[1], yadiName)) {
                            txtCast.setText(((TextView) view.findViewById(R.id.tvYadiName)).getText().toString());
                        }
                        Kdialog.dismiss();
                    }
                });
                loadJat();
            }
        });
        // Same list dialog again, filled with occupation rows; the label changes only when
        // updateOccupation succeeds.
        txtOccupation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Kdialog = new Dialog(ctx); //ctx is activity context
                Kdialog.setContentView(R.layout.karykartadialog);
                Kdialog.setTitle(getString(R.string.str_chooseKarykarta));
                karyalv = (ListView) Kdialog.findViewById(R.id.lstKaryakarta);
                karyalv.setOnItemClickListener(new ListView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                        String yadiId = ((TextView) view.findViewById(R.id.tvyadiNo)).getText().toString().trim();
                        String[] yadiclNo = yadiId.split("/");
                        String yadiName = ((TextView) view.findViewById(R.id.tvYadiName)).getText().toString().trim();
                        if (updateOccupation(yadiclNo[1], yadiName)) {
                            txtOccupation.setText(((TextView) view.findViewById(R.id.tvYadiName)).getText().toString());
                        }
                        Kdialog.dismiss();
                    }
                });
                loadOccupation();
            }
        });

        // The picker opens on today's date; the chosen date is stored in one format and shown in
        // another.
        txtBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String selection = "";
                        String db_selection = "";
                        String sYear = "" + year;
                        String sStMonth = String.valueOf(year);
                        // Builds both strings from zero-padded parts: monthOfYear 2 and dayOfMonth
                        // 5 give the display text "05-03-Y" and the stored "Y-03-05", where Y is
                        // the picked year; monthOfYear is 0-based, hence the +1.
                        if ((monthOfYear + 1) < 10) {
                            selection = "-0" + (monthOfYear + 1) + "-" + sStMonth;
                            db_selection = sYear + "-0" + (monthOfYear + 1);
                        } else {
                            selection = "-" + (monthOfYear + 1) + "-" + sStMonth;
                            db_selection = sYear + "-" + (monthOfYear + 1);
                        }
                        if (dayOfMonth < 10) {
                            selection = "0" + dayOfMonth + selection;
                            db_selection += "-0" + dayOfMonth;
                        } else {
                            selection = dayOfMonth + selection;
                            db_selection += "-" + dayOfMonth;
                        }
                        // The in-memory voter and the label change only after the database write
                        // succeeds.
                        if (updateDob(db_selection)) {
                            voterInfo.birthdate = selection;
                            txtBirthDate.setText(voterInfo.birthdate);
                        }
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });

        // Same date handling as the birth date, written to the aniversary column instead.
        txtAniversary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String selection = "";
                        String db_selection = "";
                        String sYear = "" + year;
                        String sStMonth = String.valueOf(year);
                        if ((monthOfYear + 1) < 10) {
                            selection = "-0" + (monthOfYear + 1) + "-" + sStMonth;
                            db_selection = sYear + "-0" + (monthOfYear + 1);
                        } else {
                            selection = "-" + (monthOfYear + 1) + "-" + sStMonth;
                            db_selection = sYear + "-" + (monthOfYear + 1);
                        }
                        if (dayOfMonth < 10) {
                            selection = "0" + dayOfMonth + selection;
                            db_selection += "-0" + dayOfMonth;
                        } else {
                            selection = dayOfMonth + selection;
                            db_selection += "-" + dayOfMonth;
                        }
                        if (updateAniverasy(db_selection)) {
                            voterInfo.aniversary = selection;
                            txtAniversary.setText(voterInfo.aniversary);
                        }
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });

        // The typed native place is only staged in nativeChange and shown; it reaches the database
        // when the save button is pressed.
        txtNative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

                alert.setTitle("Native Place");
                alert.setMessage("Enter Native Place");

                // Set an EditText view to get user input
                final EditText input = new EditText(ctx);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                alert.setView(input);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String adharNo = input.getText().toString();
                        // An empty entry leaves nativeChange empty, so the save button skips it.
                        nativeChange = adharNo;
                        txtNative.setText(adharNo);
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Toast.makeText(getApplicationContext(), "No Value Entered", Toast.LENGTH_LONG).show();
                    }
                });
                alert.show();
            }
        });
        // Text input, not numeric, so any characters are accepted; only the length is checked.
        txtAdhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

                alert.setTitle("Adhar Card Number");
                alert.setMessage("Enter Adhar Number");

                // Set an EditText view to get user input
                final EditText input = new EditText(ctx);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                alert.setView(input);

                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String adharNo = input.getText().toString();
                        // Entries shorter than 10 characters are rejected with a toast and leave
                        // the pending value unchanged; longer ones are staged for the save button.
                        if (adharNo.length() < 10) {
                            Toast.makeText(getApplicationContext(), "Adhar Should be atleast 11 digit Long", Toast.LENGTH_LONG).show();
                        } else {
                            txtAdhar.setText(adharNo);
                            adharChange = adharNo;
                        }
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Toast.makeText(getApplicationContext(), "No Value Given", Toast.LENGTH_LONG).show();
                    }
                });
                alert.show();
            }
        });

        // Unlike the other edits, the new address is written to the database as soon as the
        // popup's save button is pressed.
        btnNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AreaAddress == null)
                    return;
                final Dialog dialog = new Dialog(VoterDetailsActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.addresspopup);

                final Spinner popupSpinner = (Spinner) dialog.findViewById(R.id.popupspinner);
                // The spinner is filled from AreaAddress, which getOtherData sets in the
                // background; until that task has finished, a tap does nothing.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(VoterDetailsActivity.this, android.R.layout.simple_spinner_item, AreaAddress);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                popupSpinner.setAdapter(adapter);

                final EditText txtdetailedAddress = (EditText) dialog.findViewById(R.id.popuptext);

                Button btnPopupSave = (Button) dialog.findViewById(R.id.btnPopupSave);
                btnPopupSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newAddressChange = txtdetailedAddress.getText().toString();
                        // The selected area text is expected in the form "<id>-<name>";
                        // updateNewAddress splits the id off it.
                        updateNewAddress(txtdetailedAddress.getText().toString(), popupSpinner.getSelectedItem().toString());
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        btnAddMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

                alert.setTitle("Mobile No");
                alert.setMessage("Enter Mobile Number");

                // Set an EditText view to get user input
                final EditText input = new EditText(ctx);
                // Same 10-character minimum as the call button; an accepted number is staged in
                // mobileChange and shown until the save button writes it.
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                alert.setView(input);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String adharNo = input.getText().toString();
                        if (adharNo.length() < 10) {
                            Toast.makeText(getApplicationContext(), "Number Should be atleast 10 digit Long", Toast.LENGTH_LONG).show();
                        } else {
                            mobileChange = adharNo;
                            txtMobile.setText(adharNo);
                        }
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Toast.makeText(getApplicationContext(), "No Contact Selected", Toast.LENGTH_LONG).show();
                    }
                });
                alert.show();
            }
        });

        btnAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    // Request code 1 is not checked in onActivityResult, which handles any
                    // returned Intent as a picked contact.
                    startActivityForResult(contactPickerIntent, 1);
                } else {
                    usrFunctions.requestUserPermission(Manifest.permission.READ_CONTACTS, MY_PERRMISSIONS_REQUEST_CONTACT);
                }
            }
        });

        // Registered after the initial setChecked, so loading the voter does not trigger a write;
        // every later toggle writes "true" or "false".
        txtDead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    updateDeadAlive("true");
                } else {
                    updateDeadAlive("false");
                }
            }
        });

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save is refused only when neither fine nor coarse location permission is
                // granted.
                if (ActivityCompat.checkSelfPermission(VoterDetailsActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(VoterDetailsActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(ctx, "Please Enable GPS and Grant Permission to Access GPS to the Application", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    try {
                        if (MyConstants.locationManager == null)
                            MyConstants.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        // Reuses the coordinates read at startup when both are non-zero; otherwise
                        // asks for the last GPS fix, and a null fix throws into the catch, which
                        // resets both to the sentinel.
                        if (longitude == 0.00 || latitude == 0.00) {
                            Location location = MyConstants.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            longitude = location.getLongitude();
                            latitude = location.getLatitude();
                        }
                        // Stored as "latitude,longitude", the same string the navigate button
                        // later puts into the destination of the map URL.
                        updateHomeLocation(latitude + "," + longitude);
                        Toast.makeText(getApplicationContext(), "Location Information Saved Successfully", Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Cannot Locate your location Please try again", Toast.LENGTH_LONG).show();
                        longitude = 0.00;
                        latitude = 0.00;
                    }
                }
            }
        });

        // The family list is loaded only when the layout contains the recycler view.
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_Family);

        if (mRecyclerView != null) {
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            // Set to an empty list before the load starts, so messages built before the family
            // arrives simply have no members.
            results = new ArrayList();
            loadListViewData();
        }
    }

    /**
     * Starts SearchFamily, which replaces results in the background and then binds the adapter on
     * the UI thread.
     */
    private void loadListViewData() {
        backgroundTaskFamily = new SearchFamily(VoterDetailsActivity.this);
        backgroundTaskFamily.execute();
    }

    /**
     * Writes the home location to this voter's row and, only when updateRecord reports success,
     * builds a synchData record that names the table, the key field and the changed column and
     * value, then hands it to localSync. The other update methods repeat this same pattern for
     * their own columns.
     */
    public void updateHomeLocation(String homeloc) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("homelocation", homeloc.trim());
        try {
            // The row is selected by the numeric _id concatenated into the condition string.
            String Condition = "_id=" + voterInfo._id;
            boolean result = mydb.updateRecord(data, "tbl_voters", Condition);
            if (result) {
                synchData sdata = new synchData();
                sdata._id = voterInfo._id;
                // The sync record identifies the voter by its base list-part, part and serial
                // values as well as _id.
                sdata.laid = voterInfo.baselaid;
                sdata.partid = voterInfo.basepartid;
                sdata.pdfid = voterInfo.baseserial;
                sdata.queryType = "Update";
                sdata.tbl = "tbl_voters";
                sdata.whrField = "_id";
                sdata.tabFields.add("homelocation");
                sdata.tabValues.add(homeloc.trim());
                mydb.localSync(sdata);
            } else {
                // A false result skips localSync, so nothing is recorded for syncing when the
                // local write fails.
                Toast.makeText(getApplicationContext(), "Cannot Update Location Info! Please try Again", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the staged mobile number using the same update-then-localSync pattern; called from
     * the save button.
     */
    public void updateMobileNumber(String mobile) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("mobile", mobile.trim());
        try {
            String Condition = "_id=" + voterInfo._id;
            boolean result = mydb.updateRecord(data, "tbl_voters", Condition);
            if (result) {
                synchData sdata = new synchData();
                sdata._id = voterInfo._id;
                sdata.laid = voterInfo.baselaid;
                sdata.partid = voterInfo.basepartid;
                sdata.pdfid = voterInfo.baseserial;
                sdata.queryType = "Update";
                sdata.tbl = "tbl_voters";
                sdata.whrField = "_id";
                sdata.tabFields.add("mobile");
                sdata.tabValues.add(mobile.trim());
                mydb.localSync(sdata);
            } else {
                Toast.makeText(getApplicationContext(), "Cannot Save Mobile Number! Please try Again", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the dead flag as text; called by the toggle listener on every change after startup.
     */
    public void updateDeadAlive(String isDead) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("isdead", isDead.trim());
        try {
            String Condition = "_id=" + voterInfo._id;
            boolean result = mydb.updateRecord(data, "tbl_voters", Condition);
            if (result) {
                synchData sdata = new synchData();
                sdata._id = voterInfo._id;
                sdata.laid = voterInfo.baselaid;
                sdata.partid = voterInfo.basepartid;
                sdata.pdfid = voterInfo.baseserial;
                sdata.queryType = "Update";
                sdata.tbl = "tbl_voters";
                sdata.whrField = "_id";
                sdata.tabFields.add("isdead");
                sdata.tabValues.add(isDead.trim());
                mydb.localSync(sdata);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Cannot Save Mobile Number! Please try Again", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the free-text address and the area id locally; the sync record instead carries the
     * area name and the address. Returns true only when the local write succeeds.
     */
    public boolean updateNewAddress(String address, String area) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("newaddr", address.trim());
        // For "12-North" the split gives ["12", "North"], so areaId is 12 and the synced area name
        // is "North". Text without a dash keeps areaId 0. The part before the first dash must be
        // an integer, because parseInt runs before the try block.
        String[] areaArray = area.split("-");
        int areaId = 0;
        if (areaArray.length > 1)
            areaId = Integer.parseInt(areaArray[0]);
        data.put("aid", String.valueOf(areaId));
        try {
            String Condition = "_id=" + voterInfo._id;
            boolean result = mydb.updateRecord(data, "tbl_voters", Condition);
            if (result) {
                synchData sdata = new synchData();
                sdata._id = voterInfo._id;
                sdata.laid = voterInfo.baselaid;
                sdata.partid = voterInfo.basepartid;
                sdata.pdfid = voterInfo.baseserial;
                sdata.queryType = "Update";
                sdata.tbl = "tbl_voters";
                sdata.whrField = "_id";
                sdata.tabFields.add("aname");
                // Removes the "<id>-" prefix to leave just the area name; when there was no dash,
                // "0-" is looked for instead.
                sdata.tabValues.add(area.replace(String.valueOf(areaId) + "-", ""));
                sdata.tabFields.add("newaddr");
                sdata.tabValues.add(address.trim());
                mydb.localSync(sdata);
                // The label shows the address and the area name joined by a dash.
                txtNewAddress.setText(address + "-" + area.replace(String.valueOf(areaId) + "-", ""));
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "Cannot Save Adhar Info! Please try Again", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Writes the staged Aadhaar number and records it for sync; returns true only on a successful
     * local write.
     */
    public boolean updateAdharNumber(String adhar) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("adhar", adhar.trim());
        try {
            String Condition = "_id=" + voterInfo._id;
            boolean result = mydb.updateRecord(data, "tbl_voters", Condition);
            if (result) {
                synchData sdata = new synchData();
                sdata._id = voterInfo._id;
                sdata.laid = voterInfo.baselaid;
                sdata.partid = voterInfo.basepartid;
                sdata.pdfid = voterInfo.baseserial;
                sdata.queryType = "Update";
                sdata.tbl = "tbl_voters";
                sdata.whrField = "_id";
                sdata.tabFields.add("adhar");
                sdata.tabValues.add(adhar.trim());
                mydb.localSync(sdata);
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "Cannot Save Adhar Info! Please try Again", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Writes the staged native place and records it for sync; returns true only on a successful
     * local write.
     */
    public boolean updateNative(String nativePlace) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("native", nativePlace.trim());
        try {
            String Condition = "_id=" + voterInfo._id;
            boolean result = mydb.updateRecord(data, "tbl_voters", Condition);
            if (result) {
                synchData sdata = new synchData();
                sdata._id = voterInfo._id;
                sdata.laid = voterInfo.baselaid;
                sdata.partid = voterInfo.basepartid;
                sdata.pdfid = voterInfo.baseserial;
                sdata.queryType = "Update";
                sdata.tbl = "tbl_voters";
                sdata.whrField = "_id";
                sdata.tabFields.add("native");
                sdata.tabValues.add(nativePlace.trim());
                mydb.localSync(sdata);
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "Cannot Save Native Place! Please try Again", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Expects the year-month-day string built by the date picker; returns true so the caller
     * updates the label only after a successful write.
     */
    public boolean updateDob(String dob) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("birthdate", dob.trim());
        try {
            String Condition = "_id=" + voterInfo._id;
            boolean result = mydb.updateRecord(data, "tbl_voters", Condition);
            if (result) {
                synchData sdata = new synchData();
                sdata._id = voterInfo._id;
                sdata.laid = voterInfo.baselaid;
                sdata.partid = voterInfo.basepartid;
                sdata.pdfid = voterInfo.baseserial;
                sdata.queryType = "Update";
                sdata.tbl = "tbl_voters";
                sdata.whrField = "_id";
                sdata.tabFields.add("birthdate");
                sdata.tabValues.add(dob.trim());
                mydb.localSync(sdata);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "Cannot update New Address", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Same as updateDob, writing the aniversary column.
     */
    public boolean updateAniverasy(String dob) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("aniversary", dob.trim());
        try {
            String Condition = "_id=" + voterInfo._id;
            boolean result = mydb.updateRecord(data, "tbl_voters", Condition);
            if (result) {
                synchData sdata = new synchData();
                sdata._id = voterInfo._id;
                sdata.laid = voterInfo.baselaid;
                sdata.partid = voterInfo.basepartid;
                sdata.pdfid = voterInfo.baseserial;
                sdata.queryType = "Update";
                sdata.tbl = "tbl_voters";
                sdata.whrField = "_id";
                sdata.tabFields.add("aniversary");
                sdata.tabValues.add(dob.trim());
                mydb.localSync(sdata);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "Cannot update Aniversary Date", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Each loader starts getKaryakarta with a filter string that must match one of the exact
     * values its doInBackground checks; the static reference is replaced each time.
     */
    private void loadKarykarta() {
        kbackgroundTask = new getKaryakarta(VoterDetailsActivity.this, "Karykarta");
        kbackgroundTask.execute();
    }

    private void loadJat() {
        kbackgroundTask = new getKaryakarta(VoterDetailsActivity.this, "Jat");
        kbackgroundTask.execute();
    }

    private void loadOccupation() {
        kbackgroundTask = new getKaryakarta(VoterDetailsActivity.this, "Occupation");
        kbackgroundTask.execute();
    }

    /**
     * Writes the voted flag; the failure branch is checked first here, but the write-then-sync
     * order is the same as in the other update methods.
     */
    public void updateIsVoted(String isVoted) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("isvoted", isVoted.trim());
        try {
            String Condition = "_id=" + voterInfo._id;
            boolean result = mydb.updateRecord(data, "tbl_voters", Condition);
            if (!result) {
                Toast.makeText(getApplicationContext(), "Cannot Save Mobile Number! Please try Again", Toast.LENGTH_LONG).show();
            } else {
                synchData sdata = new synchData();
                sdata._id = voterInfo._id;
                sdata.laid = voterInfo.baselaid;
                sdata.partid = voterInfo.basepartid;
                sdata.pdfid = voterInfo.baseserial;
                sdata.queryType = "Update";
                sdata.tbl = "tbl_voters";
                sdata.whrField = "_id";
                sdata.tabFields.add("isvoted");
                sdata.tabValues.add(isVoted.trim());
                mydb.localSync(sdata);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes whatever color text the dialog passes, including the empty string for "other".
     */
    public void updateColor(String color) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("color", color.trim());
        try {
            String Condition = "_id=" + voterInfo._id;
            boolean result = mydb.updateRecord(data, "tbl_voters", Condition);
            if (!result) {
                Toast.makeText(getApplicationContext(), "Cannot Color Information! Please try Again", Toast.LENGTH_LONG).show();
            } else {
                synchData sdata = new synchData();
                sdata._id = voterInfo._id;
                sdata.laid = voterInfo.baselaid;
                sdata.partid = voterInfo.basepartid;
                sdata.pdfid = voterInfo.baseserial;
                sdata.queryType = "Update";
                sdata.tbl = "tbl_voters";
                sdata.whrField = "_id";
                sdata.tabFields.add("color");
                sdata.tabValues.add(color.trim());
                mydb.localSync(sdata);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The local row stores the picked id in kid, while the sync record carries the display name
     * under kname. Returns true only after a successful local write.
     */
    public boolean updateKarykarta(String karykartaID, String karykarta) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("kid", karykartaID.trim());

        try {
            String Condition = "_id=" + voterInfo._id;
            boolean result = mydb.updateRecord(data, "tbl_voters", Condition);
            if (result) {
                // karykartaID comes from the list row's text; if it is not an integer, parseInt
                // throws into the catch and the method returns false even though the row was
                // already written.
                voterInfo.kid = Integer.parseInt(karykartaID);
                synchData sdata = new synchData();
                sdata._id = voterInfo._id;
                sdata.laid = voterInfo.baselaid;
                sdata.partid = voterInfo.basepartid;
                sdata.pdfid = voterInfo.baseserial;
                sdata.queryType = "Update";
                sdata.tbl = "tbl_voters";
                sdata.whrField = "_id";
                sdata.tabFields.add("kname");
                sdata.tabValues.add(karykarta.trim());
                mydb.localSync(sdata);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "Cannot update Karyakarta", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * The local row stores the caste id in jid and the sync record carries the name under jat; the
     * boolean result decides whether the caller updates the label.
     */
    public boolean updateJat(String jid, String jat) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("jid", jid.trim());

        try {
            String Condition = "_id=" + voterInfo._id;
            boolean result = mydb.updateRecord(data, "tbl_voters", Condition);
            if (result) {
                voterInfo.kid = Integer.parseInt(jid);
                synchData sdata = new synchData();
                sdata._id = voterInfo._id;
                sdata.laid = voterInfo.baselaid;
                sdata.partid = voterInfo.basepartid;
                sdata.pdfid = voterInfo.baseserial;
                sdata.queryType = "Update";
                sdata.tbl = "tbl_voters";
                sdata.whrField = "_id";
                sdata.tabFields.add("jat");
                sdata.tabValues.add(jat.trim());
                mydb.localSync(sdata);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "Cannot update Karyakarta", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * The local row stores the occupation id in oid and the sync record carries the name under
     * occupation.
     */
    public boolean updateOccupation(String oid, String occupation) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("oid", oid.trim());

        try {
            String Condition = "_id=" + voterInfo._id;
            boolean result = mydb.updateRecord(data, "tbl_voters", Condition);
            if (result) {
                voterInfo.kid = Integer.parseInt(oid);
                synchData sdata = new synchData();
                sdata._id = voterInfo._id;
                sdata.laid = voterInfo.baselaid;
                sdata.partid = voterInfo.basepartid;
                sdata.pdfid = voterInfo.baseserial;
                sdata.queryType = "Update";
                sdata.tbl = "tbl_voters";
                sdata.whrField = "_id";
                sdata.tabFields.add("occupation");
                sdata.tabValues.add(occupation.trim());
                mydb.localSync(sdata);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "Cannot update Karyakarta", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Handles the contact picker result: reads the NUMBER and TYPE columns of the first row of the
     * returned URI and stages the number; a null Intent, as when the picker is cancelled, shows a
     * toast instead.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {

        if (data != null) {
            Uri contactData = data.getData();
            if (contactData != null) {
                Cursor c = null;
                try {
                    c = getContentResolver().query(contactData,
                            new String[]{
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.CommonDataKinds.Phone.TYPE,},
                            null, null, null);

                    // Only the first row is read; an empty cursor leaves the mobile number
                    // unchanged.
                    if ((c != null) && (c.moveToFirst())) {
                        String number = c.getString(0);
                        int type = c.getInt(1);
                        showSelectedNumber(type, number);
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                } finally {
                    // The cursor is closed in finally, so it is released even when the query or
                    // read throws.
                    if (c != null) {
                        c.close();
                    }
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "No Contact Selected", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The type argument is not used; the number is only staged in mobileChange and shown, and is
     * written when the save button is pressed.
     */
    public void showSelectedNumber(int type, String number) {
        mobileChange = number;
        txtMobile.setText(number);
    }

    /**
     * Fills the template from mydb.getMessage(1) by plain text replacement of #NAME#, #WARD#,
     * #CANDIDATE# and similar markers with values from the views, voterInfo and string resources.
     * The isWhatsApp flag is not used. Any exception gives an empty message.
     */
    private String createMessage(boolean isWhatsApp) {
        String message = "";
        try {
            message = mydb.getMessage(1);

            message = message.replace("#NAME#", txtName.getText().toString().trim());
            // #WARD# uses the candidateWard resource when it is set and falls back to the voter's
            // psid when that resource is empty.
            if (getResources().getString(R.string.candidateWard).isEmpty()) {
                message = message.replace("#WARD#", String.valueOf(voterInfo.psid));
            } else {
                message = message.replace("#WARD#", getResources().getString(R.string.candidateWard));
            }
            message = message.replace("#CANDIDATE#", getResources().getString(R.string.candidate_name));
            message = message.replace("#BOOTHID#", String.valueOf(voterInfo.psid));
            message = message.replace("#SRNO#", String.valueOf(voterInfo.voterno));
            message = message.replace("#ADDRESS#", txtAddress.getText().toString().trim());
            message = message.replace("#CARDNO#", txtCard.getText().toString().trim());
            message = message.replace("#POLLINGSTATION#", txtPolling.getText().toString().trim());
            message = message.replace("#SYMBOL#", getResources().getString(R.string.candidateSymbol));
            message = message.replace("#ASSEMBLY#", String.valueOf(voterInfo.basepartid));
            // The family block always has its header, and one line per loaded member is added
            // under it; a template without #FAMILY# simply drops it.
            String familyMembers = "\n-----------\nFamily\n-----------\n";
            if (!(results == null || results.isEmpty())) {
                for (int i = 0; i < results.size(); i++) {
                    voterData voterdata = (voterData) results.get(i);
                    VoterInfo family = voterdata.getVoterInfo();
                    familyMembers += family.vname + getString(R.string.serial_no) + family.voterno + "\n";
                }
            }
            message = message.replace("#FAMILY#", familyMembers);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage().trim(), Toast.LENGTH_SHORT).show();
            message = "";
        }
        return message;
    }

    /**
     * Builds the slip text in the current app language: mr-IN and gu-IN have their own labels, and
     * every other language gets the English layout. The family block is appended only when
     * iswhatsApp is true.
     */
    private String whatsappSlip(boolean iswhatsApp) {
        String msgLines = "";
        String familyMembers = "\n-------------------------------\nFamily\n-------------------------------\n";
        try {
            // The mr-IN layout shows the ward (or psid when candidateWard is empty) and then a
            // "psid/voterno" serial pair.
            if (MyConstants.curLang.equals("mr-IN")) {
                msgLines = "नाव: " + txtName.getText().toString().trim();
                if (getResources().getString(R.string.candidateWard).isEmpty()) {
                    msgLines += "\n\nयादी भाग/प्रभाग: " + String.valueOf(voterInfo.psid);
                } else {
                    msgLines += "\n\nयादी भाग/प्रभाग: " + getResources().getString(R.string.candidateWard);
                }
                msgLines += "   अ.क्र. " +
                        String.valueOf(voterInfo.psid) +
                        "/" + String.valueOf(voterInfo.voterno);

                msgLines += "\n\nपत्ता: " + txtAddress.getText().toString().trim();
                msgLines += "\n\nमतदान केंद्र: " + txtPolling.getText().toString().trim() + "\n";
                if (!(results == null || results.isEmpty())) {
                    familyMembers = "\n-------------------------------\nFamily\n-------------------------------\n";
                    for (int i = 0; i < results.size(); i++) {
                        voterData voterdata = (voterData) results.get(i);
                        VoterInfo family = voterdata.getVoterInfo();
                        familyMembers += family.vname + " अ.नं: " + family.voterno + "\n";
                    }
                }
            } else if (MyConstants.curLang.equals("gu-IN")) {
                msgLines = "નામ: " + txtName.getText().toString().trim();
                msgLines += "\nમથક નંબર: " + voterInfo.psid;
                msgLines += "\nઅનુક્રમ નંબર: " + voterInfo.voterno;

                msgLines += "\nસરનામું: " + txtAddress.getText().toString().trim();
                msgLines += "\nમતદાન મથક: " + txtPolling.getText().toString().trim() + "\n";
                if (!(results == null || results.isEmpty())) {
                    familyMembers = "\n-------------------------------\nFamily\n-------------------------------\n";
                    for (int i = 0; i < results.size(); i++) {
                        voterData voterdata = (voterData) results.get(i);
                        VoterInfo family = voterdata.getVoterInfo();
                        familyMembers += family.vname + " अ.नं: " + family.voterno + "\n";
                    }
                }
            } else {

                // The default layout puts the prabhagNo label directly before candidateWard and
                // shows only the voter number as the serial.
                msgLines = "Name: " + txtName.getText().toString().trim() + "\n" + getString(R.string.prabhagNo)
                        + getResources().getString(R.string.candidateWard);
                msgLines += "\nSerial No " + String.valueOf(voterInfo.voterno);
                msgLines += "\nAddress: " + txtAddress.getText().toString().trim();
                msgLines += "\nPolling Station: " + txtPolling.getText().toString().trim() + "\n";
                familyMembers = "\n-------------------------------\nFamily\n-------------------------------\n";
                if (!(results == null || results.isEmpty())) {
                    familyMembers = "\n-------------------------------\nFamily\n-------------------------------\n";
                    for (int i = 0; i < results.size(); i++) {
                        voterData voterdata = (voterData) results.get(i);
                        VoterInfo family = voterdata.getVoterInfo();
                        familyMembers += family.vname + " Serial No: " + family.voterno + "\n";
                    }
                }
            }
            // trim() also removes the block's leading newline, so the family header follows the
            // polling-station line directly.
            if (iswhatsApp) {
                msgLines += familyMembers.trim();
            }
        } catch (Exception ex) {
            msgLines = "";
            Toast.makeText(getApplicationContext(), ex.getMessage().trim(), Toast.LENGTH_SHORT).show();
        }
        return msgLines;
    }

    /**
     * Loads the family of the current voter from the database off the UI thread and passes control
     * back to onTaskCompletedFamily.
     */
    private class SearchFamily extends AsyncTask<String, String, String> {
        Exception exception = null;
        private VoterDetailsActivity activity;
        private Object _response;
        private boolean completed;

        public SearchFamily(VoterDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                MyDbHelper mydb = new MyDbHelper(activity);
                // A fresh MyDbHelper is used on this thread, and results is replaced with whatever
                // getFamily returns for the family id, passing the voter's own _id as well.
                results = mydb.getFamily(voterInfo.fid, voterInfo._id);
            } catch (Exception ex) {
                exception = ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            completed = true;
            // An error is shown as a toast, and the completion callback still runs, so the list is
            // bound with whatever results holds.
            if (exception != null) {
                activity.showErrorMessage(exception);
            }
            if (activity != null) {
                activity.onTaskCompletedFamily(_response);

            }
        }

        /**
         * Lets a new Activity instance take over the callbacks; the completion notification it
         * triggers does nothing.
         */
        public void setActivity(VoterDetailsActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }
    }

    /**
     * Binds the family list. A new divider decoration is added on each call, so running it twice
     * would stack dividers.
     */
    private void onTaskCompletedFamily(Object response) {
        if (results != null) {
            mAdapter = new VoterRecyclerViewAdapter(results);
            mRecyclerView.setAdapter(mAdapter);
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            mRecyclerView.addItemDecoration(itemDecoration);
            if (mAdapter != null) {
                mAdapter.setOnItemClickListener(new VoterRecyclerViewAdapter
                        .MyClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        onVoterClick(position, v);
                    }
                });
            }

        }
    }

    /**
     * Opens another details screen for the tapped family member, using the JSON kept in that row's
     * hidden textInfoObject view as its VINFO extra.
     */
    private void onVoterClick(int position, View v) {
        Intent i = new Intent(getApplicationContext(), VoterDetailsActivity.class);
        i.putExtra("VINFO", ((TextView) v.findViewById(R.id.textInfoObject)).getText().toString());
        startActivity(i);
    }

    /**
     * Decodes the local VotersDB photo at reduced size off the UI thread, then hands it to
     * onTaskCompletedNow.
     */
    private class loadImage extends AsyncTask<String, String, String> {
        private VoterDetailsActivity activity;
        private Object _response;
        private boolean completed;

        public loadImage(VoterDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                File voterDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
                // Rebuilds the same path onCreate checked, using genString as it stands when the
                // task runs.
                btVoter = resizeBitmap(100, 100, voterDir.getPath() + File.separator + genString + ".jpg");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            completed = true;
            if (activity != null) {
                activity.onTaskCompletedNow(_response);
            }
            // Dismisses whatever progress dialog is stored in the shared pDialog field, even
            // though this task never shows one.
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }

        public void setActivity(VoterDetailsActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }
    }

    /**
     * Runs on the UI thread after loadImage; btVoter may still be null if decoding failed.
     */
    private void onTaskCompletedNow(Object response) {
        try {
            imgVoter.setImageBitmap(btVoter);
            // The image view is turned 90 degrees to show the photo upright.
            imgVoter.setRotation(90);

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Resumes the action that asked for permission, keyed by request code; when permission is
     * denied, or grantResults is empty, it only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            // CALL_PHONE granted: dial if READ_PHONE_STATE is already held, otherwise request that
            // one next.
            case MY_PERMISSIONS_REQUEST_PHONE_CALL:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED) {

                        final String phno = "tel:" + txtMobile.getText().toString().trim();
                        Intent callHome = new Intent(android.content.Intent.ACTION_CALL, Uri.parse(phno));
                        startActivity(callHome);
                    } else {
                        usrFunctions.requestUserPermission(Manifest.permission.READ_PHONE_STATE, MY_PERMISSIONS_REQUEST_PHONE_STATE);
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "You Must allow Phone Call Permission to Avail this feature", Toast.LENGTH_LONG).show();
                }
                return;

            // The mirror case: READ_PHONE_STATE granted, so dial if CALL_PHONE is held or request
            // it next.
            case MY_PERMISSIONS_REQUEST_PHONE_STATE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {

                        final String phno = "tel:" + txtMobile.getText().toString().trim();
                        Intent callHome = new Intent(android.content.Intent.ACTION_CALL, Uri.parse(phno));
                        startActivity(callHome);
                    } else {
                        usrFunctions.requestUserPermission(Manifest.permission.CALL_PHONE, MY_PERMISSIONS_REQUEST_PHONE_CALL);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "You Must allow Phone Call Permission to Avail this feature", Toast.LENGTH_LONG).show();
                }
                return;

            // Repeats the SMS button's action now that SEND_SMS is granted.
            case MY_PERMISSIONS_REQUEST_SEND_SMS:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String smsBody = createMessage(false);
                    String phno = "smsto:" + txtMobile.getText().toString().trim();
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(phno));
                    sendIntent.putExtra("sms_body", smsBody);
                    sendIntent.putExtra("compose_mode", true);
                    startActivity(sendIntent);

                } else {
                    Toast.makeText(getApplicationContext(), "You must allow application to Send SMS", Toast.LENGTH_SHORT).show();
                }
                return;

            // Opens the camera with the current genString, which may be the short "voter<voterno>"
            // form if onCreate replaced it.
            case MY_PERRMISSIONS_REQUEST_CAMERA:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent i = new Intent(getApplicationContext(), Custom_CameraActivity.class);
                    i.putExtra("imgName", genString);
                    i.putExtra("voterID", voterInfo._id);
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), "You must allow application to Read Contacts", Toast.LENGTH_SHORT).show();
                }
                return;

            // Repeats the contact-picker launch with request code 1.
            case MY_PERRMISSIONS_REQUEST_CONTACT:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    startActivityForResult(contactPickerIntent, 1);
                } else {
                    Toast.makeText(getApplicationContext(), "You must allow application to Read Contacts", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reattaches only getOtherData, and only while it is still running; the other tasks keep the
     * instance they were created with.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (backgroundTask != null && backgroundTask.getStatus() == AsyncTask.Status.RUNNING) {
            backgroundTask.setActivity(this);
        }
    }

    /**
     * Loads the caste/occupation text and the area list for the address popup off the UI thread.
     */
    private class getOtherData extends AsyncTask<String, String, String> {
        private VoterDetailsActivity activity;
        private Object _response;
        private boolean completed;
        Exception exception = null;

        public getOtherData(VoterDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            try {
                MyDbHelper mydb = new MyDbHelper(activity);
                try {

                    // Uses the helper created on this thread for the voter's extra data, but the
                    // Activity's shared mydb for the area list.
                    otherData = mydb.getOtherData(voterInfo);

                    AreaAddress = VoterDetailsActivity.this.mydb.getAreaData();
                } catch (SQLException e) {
                    exception = e;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            completed = true;
            // Shows the stored error, then runs onTaskCompleted anyway with whatever otherData
            // holds.
            if (exception != null) {
                activity.showErrorMessage(exception);
            }
            if (activity != null) {
                activity.onTaskCompleted(_response);
            }
        }

        public void setActivity(VoterDetailsActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }
    }


    /**
     * Splits otherData on "#": "A#B" puts A in the caste label and B in the occupation label; "A#"
     * splits to one value and fills only the caste label; an empty string changes nothing.
     */
    private void onTaskCompleted(Object response) {
        if (!otherData.isEmpty()) {
            String[] otherValues = otherData.split("#");
            if (otherValues.length == 2) {
                txtCast.setText(otherValues[0].trim());
                txtOccupation.setText(otherValues[1].trim());
            } else {
                // Reached when the split gives other than two parts; a leading "#" sends the text,
                // with every "#" removed, to occupation, and anything else goes to caste.
                if (otherData.startsWith("#")) {
                    txtOccupation.setText(otherData.replace("#", ""));
                } else {

                    txtCast.setText(otherData.replace("#", ""));
                }
            }
        }
    }

    /**
     * Loads the rows for one list dialog, chosen by valuesFor, while a non-cancelable progress
     * dialog blocks the screen.
     */
    private class getKaryakarta extends AsyncTask<String, String, String> {
        private VoterDetailsActivity activity;
        private Object _response;
        private boolean completed;
        private String valuesFor = "";

        public getKaryakarta(VoterDetailsActivity activity, String filterType) {
            this.activity = activity;
            this.valuesFor = filterType;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is stored in the shared pDialog field, which onPostExecute
            // dismisses.
            pDialog = new ProgressDialog(VoterDetailsActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                MyDbHelper mydb = new MyDbHelper(activity);
                try {
                    // Loading is skipped when no list dialog has been set up; the dialog is then
                    // still shown by onKarykartaTaskCompleted only if karyalv exists.
                    if (karyalv != null) {
                        mydb.openDataBase();
                        // An unknown filter loads nothing, leaving yadiDataCollection with the
                        // previous rows.
                        if (valuesFor.equals("Karykarta")) {
                            yadiDataCollection = mydb.getKarykartaData();
                        } else if (valuesFor.equals("Jat")) {
                            yadiDataCollection = mydb.getJatData();
                        } else if (valuesFor.equals("Occupation")) {
                            yadiDataCollection = mydb.getOccupationData();
                        }
                        mydb.closeDatabase();
                    }
                } catch (SQLException sqle) {
                    // The rethrown SQLException is caught by the outer catch and printed, so the
                    // task completes normally either way.
                    throw sqle;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            completed = true;
            if (activity != null) {
                activity.onKarykartaTaskCompleted(_response);
            }
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }

        public void setActivity(VoterDetailsActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }
    }


    /**
     * Binds the loaded rows to the current list dialog and only then shows it, so the user never
     * sees an empty list while it loads.
     */
    private void onKarykartaTaskCompleted(Object response) {
        if (karyalv != null) {
            YadiBinder adapter = new YadiBinder(this, yadiDataCollection);
            karyalv.setAdapter(adapter);
            Kdialog.show();
        }
    }

    /**
     * Shows the exception message as a long toast.
     */
    private void showErrorMessage(Exception ex) {

        Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Decodes the image twice: first only its dimensions, then the pixels with a sample size
     * chosen from those dimensions. A 400x300 image with both targets 100 gives min(400/100,
     * 300/100) = 3.
     */
    public Bitmap resizeBitmap(int newHeight, int newWidth, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int inSampleSize = 1;

        if (newHeight > 0 || newWidth > 0) {
            // Integer division rounds down, so an image smaller than the target gives 0, which
            // BitmapFactory treats the same as 1 (no downscaling).
            inSampleSize = Math.min((outWidth / newHeight), (outHeight / newWidth));
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        Bitmap resized = BitmapFactory.decodeFile(path, options);
        return resized;
    }

    /**
     * Stacks bottomBitmap under topBitmap on a white canvas as wide as the wider one. A 600x200
     * top and a 900x400 bottom give a 900x600 result.
     */
    public Bitmap mergeBitmap(Bitmap topBitmap, Bitmap bottomBitmap) {

        int width, height = topBitmap.getHeight();
        height += bottomBitmap.getHeight();
        if (topBitmap.getWidth() > bottomBitmap.getWidth()) {
            width = topBitmap.getWidth();
        } else {
            width = bottomBitmap.getWidth();
        }

        Bitmap comboBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        comboBitmap.eraseColor(Color.WHITE);
        Canvas comboImage = new Canvas(comboBitmap);
        comboImage.drawBitmap(topBitmap, 0f, 0f, null);
        // The lower image is inset 20 pixels from the left and starts 4 pixels above the top
        // image's bottom edge, so the two overlap by 4 rows.
        comboImage.drawBitmap(bottomBitmap, 20, topBitmap.getHeight() - 4, null);
        return comboBitmap;
    }

    /**
     * Writes the bitmap as a full-quality JPEG to a fixed file in Pictures/VotersDB and returns
     * its path; returns null only when the folder is missing and cannot be created.
     */
    private String savebitmap(Bitmap bmp) {
        String image = "";
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");

        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                Log.d("VotersDB", "failed to create directory");
                return null;
            }
        }

        // The file name is fixed, so each call overwrites the previous slip image.
        File imageFile = new File(directory.getPath() + File.separator + "c" + ".jpg");

        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("file", "" + imageFile);
        image = directory.getPath() + File.separator + "c" + ".jpg";
        return image;
    }

}
