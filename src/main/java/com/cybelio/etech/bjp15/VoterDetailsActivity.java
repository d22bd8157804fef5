/*
 * Shows one voter's record, received as JSON in the "VINFO" extra, and lets the user edit its
 * fields, flag voted and dead status, call or message the voter, print or share a slip, and take a
 * photo. Each edit writes the tbl_voters row keyed by _id through MyDbHelper.updateRecord. On
 * success it queues a synchData record through localSync with the changed column and the voter's
 * base identifiers. AsyncTasks load caste and occupation text, the area list, the family list, the
 * pick lists and the stored photo into shared fields, and UI-thread handlers read those fields.
 * Native place, Aadhaar and mobile edits are staged in the *Change fields and written only when
 * Save is tapped.
 */
package com.cybelio.etech.bjp15;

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
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the voter being shown in voterInfo for the whole screen; every update method reads its _id
 * and base fields, so it must be set before any handler runs.
 */
public class VoterDetailsActivity extends AppCompatActivity {

    TextView txtName;
    TextView txtColor;
    TextView txtYadibhag;
    TextView txtSerial;
    TextView txtAgeSex;
    TextView txtCard;
    TextView txtAddress;
    TextView txtPolling;
    TextView txtNative;
    TextView txtAdhar;
    TextView txtBirthDate;
    TextView txtAniversary;
    /**
     * A toggle rather than a text view: its checked state mirrors voterInfo.isdead and writes
     * straight to the database when changed.
     */
    ToggleButton txtDead;
    TextView txtMobile;
    TextView txtCast;
    TextView txtOccupation;
    TextView txtNewAddress;

    ImageView btnVoted;
    ImageView btnCall;
    ImageView btnSMS;
    ImageView btnMachinePrint;
    ImageView btnBTprint;
    ImageView btnWhatsApp;
    ImageView btnKarykarta;
    ImageView btnNewAddress;
    ImageView btnAddContact;
    ImageView btnAddMobile;
    Button btnLocation;
    Button btnNavigate;

    CircleImageView imgVoter;
    /**
     * Parses the incoming VINFO JSON and serialises the family list passed to PrintActivity.
     */
    Gson gson = null;
    /**
     * Shared by the three pick-list dialogs (karyakarta, caste, occupation);
     * onKarykartaTaskCompleted shows whichever one was built last, once its list has loaded.
     */
    Dialog Kdialog = null;
    VoterInfo voterInfo = null;
    /**
     * Filled by getOtherData in the background and parsed in onTaskCompleted as caste and
     * occupation joined by '#'; stays empty if the query returns nothing.
     */
    String otherData = "";
    Context ctx;
    /**
     * Request codes passed to requestUserPermission and matched again in
     * onRequestPermissionsResult, so each value must stay unique among the five.
     */
    private static final int MY_PERMISSIONS_REQUEST_PHONE_CALL = 30;
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 33;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 36;
    private static final int MY_PERRMISSIONS_REQUEST_CAMERA = 51;
    private static final int MY_PERRMISSIONS_REQUEST_CONTACT = 48;
    /**
     * Progress dialog created by getKaryakarta; both getKaryakarta and loadImage dismiss it when
     * they finish, so either task can close the other's dialog.
     */
    ProgressDialog pDialog;

    /**
     * Static references to the latest task of each kind; onResume uses backgroundTask to re-attach
     * this activity while that task is still running.
     */
    private static getOtherData backgroundTask;
    private static getKaryakarta kbackgroundTask;
    private static loadImage loadbackgroundTask;
    MyDbHelper mydb = null;
    /**
     * Staged edits: an empty string means no pending change, and btnSaveData writes only the
     * non-empty ones.
     */
    String nativeChange;
    String adharChange;
    String newAddressChange;
    String mobileChange;
    Button btnSaveData;
    userFunctions usrFunctions;
    Activity activity;
    /**
     * Area entries from getAreaData, loaded by getOtherData and used as the new-address spinner
     * items; updateNewAddress expects them in "id-name" form.
     */
    String[] AreaAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voter_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ctx = this;
        activity = this;

        // The V1Printer is created once per activity; its callback only logs results, so print
        // failures surface only in the log or in the catch inside the print runnable.
        printer = new V1Printer(this);
        callback = new ICallback() {

            @Override
            public void onRunResult(boolean isSuccess) {
                Log.i(TAG, "onRunResult:" + isSuccess);
            }

            @Override
            public void onReturnString(String result) {
                Log.i(TAG, "onReturnString:" + result);
            }

            @Override
            public void onRaiseException(int code, String msg) {
                Log.i(TAG, "onRaiseException:" + code + ":" + msg);
            }

        };
        printer.setCallback(callback);
        mobileChange = "";
        newAddressChange = "";
        adharChange = "";
        nativeChange = "";
        mydb = new MyDbHelper(ctx);
        usrFunctions = new userFunctions(ctx, this);
        TextView txtYaditext = (TextView) findViewById(R.id.txtVyadibhag);
        // The label beside the part number depends on the list type in MyConstants.srHint; any
        // value other than the three named ones falls back to the part label.
        if (MyConstants.srHint.equals("Boothwise")) {
            txtYaditext.setText(getString(R.string.boothNo));
        } else if (MyConstants.srHint.equals("Prabhag")) {
            txtYaditext.setText(getString(R.string.prabhagNo));
        } else if (MyConstants.srHint.equals("Ward")) {
            txtYaditext.setText(getString(R.string.wardNo));
        } else {
            txtYaditext.setText(getString(R.string.partNo));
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

        // Only one print button stays visible: device printing when MyConstants.forMachine is set,
        // Bluetooth/PrintActivity printing otherwise.
        if (MyConstants.forMachine) {
            btnBTprint.setVisibility(View.GONE);
        } else {
            btnMachinePrint.setVisibility(View.GONE);
        }
        Bundle bundle = getIntent().getExtras();
        gson = new Gson();
        // The raw JSON is kept in vinfo so it can be forwarded unchanged to PrintActivity.
        vinfo = bundle.getString("VINFO");
        voterInfo = gson.fromJson(vinfo, VoterInfo.class);
        // Takes the last known GPS fix for the navigate source and the saved home location. If
        // there is no fix, getLastKnownLocation gives null and the dereference throws, so both
        // coordinates become 0, and btnLocation later retries when either is 0.
        try {
            if (MyConstants.locationManager == null) {
                MyConstants.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            }
            Location location = MyConstants.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        } catch (Exception e) {
            longitude = 0;
            latitude = 0;
        }
        if (voterInfo != null) {
            txtName.setText(voterInfo.vname);
            txtYadibhag.setText(voterInfo.psid + "");
            txtSerial.setText(voterInfo.voterno + "");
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
            // isdead is a string; only the exact text "false" leaves the toggle unchecked, and any
            // other value checks it. The listener is attached further down, so this initial
            // setChecked does not trigger a database write.
            if (voterInfo.isdead.equals("false")) {
                txtDead.setChecked(false);
            } else {
                txtDead.setChecked(true);
            }
            txtMobile.setText(voterInfo.mobile);
            txtCast.setText(voterInfo.jid + "");
            txtOccupation.setText(voterInfo.oid + "");
            txtNewAddress.setText(voterInfo.newaddr);
            if (voterInfo.isvoted.equals("false")) {
                btnVoted.setImageResource(R.drawable.nonvoted);
            } else {
                btnVoted.setImageResource(R.drawable.voted);

            }
            // homelocation holds "lat,long" as written by btnLocation; an empty value hides the
            // navigate button. The maps URL uses the current coordinates as source and the stored
            // value as destination.
            if (!voterInfo.homelocation.isEmpty()) {
                btnNavigate.setVisibility(btnNavigate.VISIBLE);
                btnNavigate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String srcLat = String.valueOf(latitude);
                        String srcLong = String.valueOf(longitude);
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr=" + srcLat + "," + srcLong + "&daddr=" + voterInfo.homelocation));
                        startActivity(intent);
                    }
                });
            } else {
                btnNavigate.setVisibility(btnNavigate.GONE);
            }

            // Camera photos live in Pictures/VotersDB named "<app_id>_<psid>_<voterno>.jpg"; for
            // psid 12 and voterno 345 genString becomes "<app_id>_12_345", and the camera activity
            // receives that name.
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");

            genString = getResources().getString(R.string.app_id) + "_" + voterInfo.psid + "_" + voterInfo.voterno;
            final File file = new File(folder.getPath() + File.separator + genString + ".jpg");
            // Opening the camera requires CAMERA permission; without it a request is made and the
            // grant branch in onRequestPermissionsResult starts the same activity with the same
            // extras.
            imgVoter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (genString.toString().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Cannot Open Camera Please try Again", Toast.LENGTH_SHORT).show();
                    } else {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(getApplicationContext(), Custom_CameraActivity.class);
                            intent.putExtra("imgName", genString);
                            intent.putExtra("voterID", voterInfo._id);
                            startActivity(intent);
                        } else {
                            usrFunctions.requestUserPermission(Manifest.permission.CAMERA, MY_PERRMISSIONS_REQUEST_CAMERA);
                        }
                    }
                }
            });
            // Matching is case-sensitive against "Green", "Red", "Yellow" and "Orange"; any other
            // value, including the empty string from the "other" choice, gives a black border and
            // the "other" label.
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

            // Photo sources are tried in order: the camera file (decoded by loadImage), then
            // "voter<voterno>.jpg" in MyConstants.voterPhotos, then the asset
            // "<previousward>/voter<previousserial>.jpg", then the nophoto drawable. The photo-folder
            // branch reassigns genString to "voter<voterno>", and the camera click later uses
            // that name.
            if (file.exists()) {
                try {
                    loadbackgroundTask = new loadImage(VoterDetailsActivity.this);
                    loadbackgroundTask.execute();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!MyConstants.voterPhotos.isEmpty()) {
                    genString = "voter" + voterInfo.voterno;
                    File fi = new File(MyConstants.voterPhotos + File.separator + genString + ".jpg");
                    if (fi.exists()) {
                        try {
                            // Picasso downsizes to 50x50 for the small circular view.
                            Picasso.with(ctx).load(fi).resize(50, 50).into(imgVoter);
                        } catch (Exception e) {
                            Toast.makeText(ctx.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            // A missing asset throws from open(), which drops to the nophoto
                            // placeholder.
                            final InputStream ims = ctx.getAssets().open(voterInfo.previousward + "/voter" + voterInfo.previousserial + ".jpg");
                            Drawable d = Drawable.createFromStream(ims, null);
                            imgVoter.setImageDrawable(d);
                        } catch (Exception e) {
                            Picasso.with(ctx).load(R.drawable.nophoto).into(imgVoter);
                        }

                    }
                } else {
                    try {
                        try {
                            final InputStream ims = ctx.getAssets().open(voterInfo.previousward + "/voter" + voterInfo.previousserial + ".jpg");
                            Drawable d = Drawable.createFromStream(ims, null);
                            imgVoter.setImageDrawable(d);
                        } catch (Exception e) {
                            Picasso.with(ctx).load(R.drawable.nophoto).into(imgVoter);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        //Launching Background Task to load other data
        backgroundTask = new getOtherData(VoterDetailsActivity.this);
        // Started even when voterInfo is null; its result arrives in onTaskCompleted and fills
        // caste and occupation.
        backgroundTask.execute();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Flips the voted flag: the database is updated first through updateIsVoted, then the
        // in-memory string and the icon change to match.
        btnVoted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {

                // A number counts as callable when it has at least 10 characters after trimming.
                // Both CALL_PHONE and READ_PHONE_STATE are needed, and they are requested one at a
                // time. Each grant in onRequestPermissionsResult checks the other permission
                // before dialling.
                if ((txtMobile.getText().toString().trim().length() > 9)) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            String uri = "tel:" + txtMobile.getText().toString().trim();
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                            startActivity(intent);
                        } else {
                            usrFunctions.requestUserPermission(Manifest.permission.READ_PHONE_STATE, MY_PERMISSIONS_REQUEST_PHONE_STATE);
                        }
                    } else {
                        usrFunctions.requestUserPermission(Manifest.permission.CALL_PHONE, MY_PERMISSIONS_REQUEST_PHONE_CALL);
                    }
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
                    alertDialog.setTitle(getResources().getString(R.string.phone_error_head));
                    alertDialog.setMessage(getResources().getString(R.string.phone_error_msg));
                    alertDialog.setPositiveButton("OK", null);
                    alertDialog.show();
                }
            }
        });

        btnSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the SMS composer for the shown mobile number with the template message
                // from createMessage; nothing is sent without the user confirming in that app.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                    String message = createMessage(false);
                    String uri = "smsto:" + txtMobile.getText().toString().trim();
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                    intent.putExtra("sms_body", message);
                    intent.putExtra("compose_mode", true);
                    startActivity(intent);
                } else {
                    usrFunctions.requestUserPermission(Manifest.permission.SEND_SMS, MY_PERMISSIONS_REQUEST_SEND_SMS);
                }
            }
        });
        btnBTprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the voter JSON, the family as a JSON list of VoterInfo (only once
                // SearchFamily has filled results) and the slip text. whatsappSlip is called with
                // false, so the family block is left out of MSG.
                Intent iv = new Intent(getApplicationContext(), PrintActivity.class);
                iv.putExtra("VINFO", vinfo);
                if (results != null) {
                    if (!results.isEmpty()) {
                        List<VoterInfo> resultForFamily = new ArrayList<VoterInfo>(results.size());
                        for (int i = 0; i < results.size(); i++) {
                            VoterInfo voter = ((voterData) results.get(i)).getVoterInfo();
                            resultForFamily.add(voter);
                        }
                        iv.putExtra("VFAMILY", gson.toJson(resultForFamily));
                    }
                }
                iv.putExtra("MSG", whatsappSlip(false));
                startActivity(iv);
            }
        });

        btnMachinePrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Printing runs on ThreadPoolManager, off the UI thread. The message is drawn as a
                // 375-pixel-wide bitmap at text size 30, under a header image taken from
                // files/header.jpg or, if that is absent or unreadable, the built-in header
                // drawable. The printer then receives one transaction: header, text, three blank
                // lines, commit.
                if (MyConstants.forMachine) {
                    final String msg = createMessage(true);
                    ThreadPoolManager.getInstance().executeTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap bmp1 = new Converter().textAsBitmap(msg, 30, 0, Color.BLACK, Typeface.DEFAULT_BOLD,375);
                                File headerFile = new File(ctx.getFilesDir() + "/header.jpg");
                                Bitmap bmp = null;
                                if (headerFile.exists()) {
                                    BitmapFactory.Options bf = new BitmapFactory.Options();
                                    bf.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    try {
                                        bmp = BitmapFactory.decodeStream(new FileInputStream(headerFile), null, bf);
                                    } catch (FileNotFoundException e) {
                                        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.header);
                                    }
                                } else {
                                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.header);
                                }
                                printer.beginTransaction();
                                printer.printBitmap(bmp);
                                printer.printBitmap(bmp1);
                                printer.lineWrap(3);
                                printer.commitTransaction();
                            } catch (Exception e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Print Request did not completed", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }else{
                    Toast.makeText(getApplicationContext(), "Please Contact Northwind Labs For Machine Support", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a shareable image: the message is drawn 900 pixels wide at text size 60
                // and stacked under files/slip.jpg, or under the slip drawable when that file is
                // missing. The result is saved by savebitmap and offered through a share chooser
                // as image/jpeg. Any exception in this chain shows the "not installed" toast.
                String msg = createMessage(true);
                getPackageManager();
                try {
                    Bitmap bmp = new Converter().textAsBitmap(msg, 60, 0, Color.BLACK, Typeface.DEFAULT_BOLD,900);
                    Bitmap bitmap = null;
                    File file = new File(ctx.getFilesDir() + "/slip.jpg");
                    if (file.exists()) {
                        BitmapFactory.Options bf = new BitmapFactory.Options();
                        bf.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        try {
                            bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, bf);
                        } catch (FileNotFoundException e) {
                            bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.slip)).getBitmap();
                        }

                    } else {
                        bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.slip)).getBitmap();
                    }

                    bitmap = mergeBitmap(bitmap, bmp);
                    String bitmapPath = savebitmap(bitmap);
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(bitmapPath));
                    try {
                        getContentResolver().openInputStream(imageUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    waIntent.setType("image/jpeg");
                    waIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivity(Intent.createChooser(waIntent, "Share image using"));
                } catch (Exception e) {
                    Toast.makeText(ctx, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });


        txtColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The colour dialog writes the chosen name through updateColor and then sets
                // voterInfo.color. "Other" stores an empty string, which onCreate maps to the
                // black border the next time the voter is opened.
                final Dialog dialog = new Dialog(ctx);
                dialog.setContentView(R.layout.colordialog);
                dialog.setTitle(getString(R.string.redgreenTitle));
                Button redButton = (Button) dialog.findViewById(R.id.listBtn_Red);
                Button yellowButton = (Button) dialog.findViewById(R.id.listBtn_Yellow);
                Button greenButton = (Button) dialog.findViewById(R.id.listBtn_Green);
                Button orangeButton = (Button) dialog.findViewById(R.id.listBtn_Orange);
                Button othButton = (Button) dialog.findViewById(R.id.listBtn_Other);


                redButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateColor("Red");
                        voterInfo.color = "RED";
                        dialog.dismiss();
                    }
                });

                yellowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateColor("Yellow");
                        voterInfo.color = "YELLOW";
                        dialog.dismiss();
                    }
                });

                greenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateColor("Green");
                        voterInfo.color = "GREEN";
                        dialog.dismiss();
                    }
                });

                orangeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateColor("Orange");
                        voterInfo.color = "Orange";
                        dialog.dismiss();
                    }
                });
                othButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateColor("");
                        voterInfo.color = "";
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
        btnKarykarta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is built here but shown by onKarykartaTaskCompleted only after
                // getKaryakarta has loaded the rows, so the list never opens empty.
                Kdialog = new Dialog(ctx);
                Kdialog.setContentView(R.layout.karykartadialog);
                Kdialog.setTitle(getString(R.string.str_chooseKarykarta));
                karyalv = (ListView) Kdialog.findViewById(R.id.lstKaryakarta);
                karyalv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Each row's tvyadiNo text is "x/id"; for "3/17" the split gives
                        // ["3","17"] and "17" is stored as kid. A row text without '/' makes
                        // arrData[1] throw.
                        String strData = ((TextView) view.findViewById(R.id.tvyadiNo)).getText().toString().trim();
                        String[] arrData = strData.split("/");
                        String kname = ((TextView) view.findViewById(R.id.tvYadiName)).getText().toString().trim();
                        updateKarykarta(arrData[1], kname);
                        Kdialog.dismiss();
                    }
                });

                loadKarykarta();
            }
        });

        btnSaveData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes only the staged edits that are non-empty; each update method shows its
                // own toast if it fails, and the success toast follows afterwards.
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
        txtCast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the karyakarta dialog layout and title for the caste list; the label
                // changes only when updateJat returns true.
                Kdialog = new Dialog(ctx);
                Kdialog.setContentView(R.layout.karykartadialog);
                Kdialog.setTitle(getString(R.string.str_chooseKarykarta));
                karyalv = (ListView) Kdialog.findViewById(R.id.lstKaryakarta);
                karyalv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        String strData = ((TextView) view.findViewById(R.id.tvyadiNo)).getText().toString().trim();
                        String[] arrData = strData.split("/");
                        String kname = ((TextView) view.findViewById(R.id.tvYadiName)).getText().toString().trim();
                        if (updateJat(arrData[1], kname)) {
                            txtCast.setText(((TextView) view.findViewById(R.id.tvYadiName)).getText().toString());
                        }
                        Kdialog.dismiss();
                    }
                });
                loadJat();
            }
        });
        txtOccupation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same dialog for occupations; the label changes only when updateOccupation
                // returns true.
                Kdialog = new Dialog(ctx);
                Kdialog.setContentView(R.layout.karykartadialog);
                Kdialog.setTitle(getString(R.string.str_chooseKarykarta));
                karyalv = (ListView) Kdialog.findViewById(R.id.lstKaryakarta);
                karyalv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        String strData = ((TextView) view.findViewById(R.id.tvyadiNo)).getText().toString().trim();
                        String[] arrData = strData.split("/");
                        String kname = ((TextView) view.findViewById(R.id.tvYadiName)).getText().toString().trim();
                        if (updateOccupation(arrData[1], kname)) {
                            txtOccupation.setText(((TextView) view.findViewById(R.id.tvYadiName)).getText().toString());
                        }
                        Kdialog.dismiss();
                    }
                });
                loadOccupation();
            }
        });

        txtBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int year;
                int month;
                int day;
                // The picker opens on today's date, not on the stored birth date.
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        String strBirthDate = "";
                        String strSqlDate = "";
                        strSqlDate = "" + year;
                        strBirthDate = String.valueOf(year);
                        month += 1;
                        if (month < 10) {
                            strBirthDate = "0" + month + "-" + strBirthDate;
                            strSqlDate = strSqlDate + "-0" + month;
                        } else {
                            strBirthDate = month + "-" + strBirthDate;
                            strSqlDate = strSqlDate + "-" + month;
                        }
                        if (day < 10) {
                            strBirthDate = "0" + day + "-" + strBirthDate;
                            strSqlDate = strSqlDate + "-0" + day;
                        } else {
                            strBirthDate = day + "-" + strBirthDate;
                            strSqlDate = strSqlDate + "-" + day;
                        }
                        // The display value and voterInfo change only when the database update
                        // succeeds.
                        if (updateDob(strSqlDate)) {
                            voterInfo.birthdate = strBirthDate;
                            txtBirthDate.setText(strBirthDate);
                        }
                    }
                }, year, month, day);
                dialog.show();
            }
        });

        txtAniversary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int year;
                int month;
                int day;
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        String strBirthDate = "";
                        String strSqlDate = "";
                        strSqlDate = "" + year;
                        strBirthDate = String.valueOf(year);
                        month += 1;
                        if (month < 10) {
                            strBirthDate = "0" + month + "-" + strBirthDate;
                            strSqlDate = strSqlDate + "-0" + month;
                        } else {
                            strBirthDate = month + "-" + strBirthDate;
                            strSqlDate = strSqlDate + "-" + month;
                        }
                        if (day < 10) {
                            strBirthDate = "0" + day + "-" + strBirthDate;
                            strSqlDate = strSqlDate + "-0" + day;
                        } else {
                            strBirthDate = day + "-" + strBirthDate;
                            strSqlDate = strSqlDate + "-" + day;
                        }
                        if (updateAniverasy(strSqlDate)) {
                            voterInfo.aniversary = strBirthDate;
                            txtAniversary.setText(strBirthDate);
                        }
                    }
                }, year, month, day);
                dialog.show();
            }
        });

        txtNative.setOnClickListener(new View.OnClickListener() {
            // The native place is only staged here; it reaches the database when Save is tapped.
            // OK with an empty entry leaves nativeChange empty, so Save skips it.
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
                        String value = input.getText().toString();
                        nativeChange = value;
                        txtNative.setText(value);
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

                // Entries under 10 characters are rejected with a toast; longer ones are staged in
                // adharChange and written on Save.
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();
                        if (value.length() < 10) {
                            Toast.makeText(getApplicationContext(), "Adhar Should be atleast 11 digit Long", Toast.LENGTH_LONG).show();
                        } else {
                            txtAdhar.setText(value);
                            adharChange = value;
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
        btnNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The area spinner is filled from AreaAddress, so a tap does nothing until
                // getOtherData has filled it. Unlike native, Aadhaar and mobile, Save here writes
                // at once through updateNewAddress, which also sets the address label.
                if (AreaAddress == null)
                    return;
                final Dialog dialog = new Dialog(VoterDetailsActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.addresspopup);

                final Spinner spinner = (Spinner) dialog.findViewById(R.id.popupspinner);
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(VoterDetailsActivity.this, android.R.layout.simple_spinner_item, AreaAddress);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(spinnerArrayAdapter);
                final EditText txtdetailedAddress = (EditText) dialog.findViewById(R.id.popuptext);

                Button dialogButton = (Button) dialog.findViewById(R.id.btnPopupSave);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        newAddressChange = txtdetailedAddress.getText().toString();
                        updateNewAddress(txtdetailedAddress.getText().toString(), spinner.getSelectedItem().toString());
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
                // Phone keyboard; entries under 10 characters are rejected, and the accepted
                // number is staged in mobileChange for Save.
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                alert.setView(input);

                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();
                        if (value.length() < 10) {
                            Toast.makeText(getApplicationContext(), "Number Should be atleast 10 digit Long", Toast.LENGTH_LONG).show();
                        } else {
                            mobileChange = value;
                            txtMobile.setText(value);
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
                // Picks a phone number from contacts with request code 1; the chosen number comes
                // back through onActivityResult and is staged like a typed one.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    startActivityForResult(intent, 1);
                } else {
                    usrFunctions.requestUserPermission(Manifest.permission.READ_CONTACTS, MY_PERRMISSIONS_REQUEST_CONTACT);
                }
            }
        });

        // Writes the new dead/alive state at once as "true" or "false".
        txtDead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isDead) {
                if (isDead) {
                    updateDeadAlive("true");
                } else {
                    updateDeadAlive("false");
                }
            }
        });

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs fine or coarse location permission. The coordinates from onCreate are
                // reused unless either is 0, in which case a fresh last GPS fix is taken. The
                // value is stored as "lat,long", for example "18.5,73.8". On any failure both
                // coordinates are reset to 0 so the next tap queries again.
                if (ActivityCompat.checkSelfPermission(VoterDetailsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(VoterDetailsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(ctx, "Please Enable GPS and Grant Permission to Access GPS to the Application", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        if (MyConstants.locationManager == null) {
                            MyConstants.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        }
                        if (longitude == 0 || latitude == 0) {
                            Location location = MyConstants.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            longitude = location.getLongitude();
                            latitude = location.getLatitude();
                        }
                        updateHomeLocation(latitude + "," + longitude);
                        Toast.makeText(getApplicationContext(), "Location Information Saved Successfully", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Cannot Locate your location Please try again", Toast.LENGTH_LONG).show();
                        longitude = 0;
                        latitude = 0;
                    }
                }
            }
        });
        // The family list is built only if the layout has the recycler; results starts empty so
        // the message builders see no family until SearchFamily completes.
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_Family);
        if (mRecyclerView != null) {

            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            results = new ArrayList<>();
            loadListViewData();

        }
    }

    /**
     * Starts SearchFamily; onTaskCompletedFamily then binds the loaded results to the recycler.
     */
    private void loadListViewData() {

        backgroundTaskFamily = new SearchFamily(VoterDetailsActivity.this);
        backgroundTaskFamily.execute();
    }

    /**
     * Pattern shared by all update methods: update one column of this voter's tbl_voters row and,
     * only if that returns true, queue a synchData describing the same change (table, key field
     * _id, base laid/partid/serial, column and value) with localSync. A false return or an
     * exception produces a toast and nothing is queued.
     */
    public void updateHomeLocation(String location) {
        HashMap<String, String> newVal = new HashMap<String, String>();
        newVal.put("homelocation", location.trim());
        try {
            if (mydb.updateRecord(newVal, "tbl_voters", "_id=" + voterInfo._id)) {

                synchData synchData = new synchData();
                synchData._id = voterInfo._id;
                synchData.laid = voterInfo.baselaid;
                synchData.partid = voterInfo.basepartid;
                synchData.pdfid = voterInfo.baseserial;
                synchData.queryType = "Update";
                synchData.tbl = "tbl_voters";
                synchData.whrField = "_id";
                synchData.tabFields.add("homelocation");
                synchData.tabValues.add(location.trim());
                mydb.localSync(synchData);

            } else {
                Toast.makeText(getApplicationContext(), "Cannot Update Location Info! Please try Again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called from Save with the staged mobile number; the trimmed value goes both to the row and
     * to the sync record.
     */
    public void updateMobileNumber(String mobile) {
        HashMap<String, String> newVal = new HashMap<String, String>();
        newVal.put("mobile", mobile.trim());
        try {
            if (mydb.updateRecord(newVal, "tbl_voters", "_id=" + voterInfo._id)) {

                synchData synchData = new synchData();
                synchData._id = voterInfo._id;
                synchData.laid = voterInfo.baselaid;
                synchData.partid = voterInfo.basepartid;
                synchData.pdfid = voterInfo.baseserial;
                synchData.queryType = "Update";
                synchData.tbl = "tbl_voters";
                synchData.whrField = "_id";
                synchData.tabFields.add("mobile");
                synchData.tabValues.add(mobile.trim());
                mydb.localSync(synchData);

            } else {
                Toast.makeText(getApplicationContext(), "Cannot Save Mobile Number! Please try Again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores "true" or "false" in isdead and confirms with a short toast on success.
     */
    public void updateDeadAlive(String status) {
        HashMap<String, String> newVal = new HashMap<String, String>();
        newVal.put("isdead", status.trim());
        try {
            if (mydb.updateRecord(newVal, "tbl_voters", "_id=" + voterInfo._id)) {

                synchData synchData = new synchData();
                synchData._id = voterInfo._id;
                synchData.laid = voterInfo.baselaid;
                synchData.partid = voterInfo.basepartid;
                synchData.pdfid = voterInfo.baseserial;
                synchData.queryType = "Update";
                synchData.tbl = "tbl_voters";
                synchData.whrField = "_id";
                synchData.tabFields.add("isdead");
                synchData.tabValues.add(status.trim());
                mydb.localSync(synchData);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getApplicationContext(), "Cannot Save Mobile Number! Please try Again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Area strings are "id-name": for "4-Market Road" id is 4, aid is "4", the sync record gets
     * aname "Market Road" plus newaddr, and the label shows "<address>-Market Road". Without a '-'
     * the id is 0. parseInt runs outside the try, so a non-numeric prefix throws to the caller.
     * Returns true only after the row update succeeded.
     */
    public boolean updateNewAddress(String address, String area) {
        HashMap<String, String> newVal = new HashMap<String, String>();
        newVal.put("newaddr", address.trim());
        String[] arrArea = area.split("-");
        int id = 0;
        if (arrArea.length > 1) {
            id = Integer.parseInt(arrArea[0]);
        }
        newVal.put("aid", String.valueOf(id));
        try {
            if (mydb.updateRecord(newVal, "tbl_voters", "_id=" + voterInfo._id)) {

                synchData synchData = new synchData();
                synchData._id = voterInfo._id;
                synchData.laid = voterInfo.baselaid;
                synchData.partid = voterInfo.basepartid;
                synchData.pdfid = voterInfo.baseserial;
                synchData.queryType = "Update";
                synchData.tbl = "tbl_voters";
                synchData.whrField = "_id";
                synchData.tabFields.add("aname");
                synchData.tabValues.add(area.replace(String.valueOf(id) + "-", ""));
                synchData.tabFields.add("newaddr");
                synchData.tabValues.add(address.trim());

                mydb.localSync(synchData);

                txtNewAddress.setText(address + "-" + area.replace(String.valueOf(id) + "-", ""));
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
     * Returns true once the row update succeeds and the sync record is queued; Save ignores the
     * result.
     */
    public boolean updateAdharNumber(String adharNumber) {
        HashMap<String, String> newVal = new HashMap<String, String>();
        newVal.put("adhar", adharNumber.trim());
        try {
            if (mydb.updateRecord(newVal, "tbl_voters", "_id=" + voterInfo._id)) {

                synchData synchData = new synchData();
                synchData._id = voterInfo._id;
                synchData.laid = voterInfo.baselaid;
                synchData.partid = voterInfo.basepartid;
                synchData.pdfid = voterInfo.baseserial;
                synchData.queryType = "Update";
                synchData.tbl = "tbl_voters";
                synchData.whrField = "_id";
                synchData.tabFields.add("adhar");
                synchData.tabValues.add(adharNumber.trim());
                mydb.localSync(synchData);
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
     * The database column and the sync field are both "native"; returns false on a failed update
     * or any exception.
     */
    public boolean updateNative(String nativePlace) {
        HashMap<String, String> newVal = new HashMap<String, String>();
        newVal.put("native", nativePlace.trim());
        try {
            if (mydb.updateRecord(newVal, "tbl_voters", "_id=" + voterInfo._id)) {

                synchData synchData = new synchData();
                synchData._id = voterInfo._id;
                synchData.laid = voterInfo.baselaid;
                synchData.partid = voterInfo.basepartid;
                synchData.pdfid = voterInfo.baseserial;
                synchData.queryType = "Update";
                synchData.tbl = "tbl_voters";
                synchData.whrField = "_id";
                synchData.tabFields.add("native");
                synchData.tabValues.add(nativePlace.trim());
                mydb.localSync(synchData);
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
     * Expects the yyyy-MM-dd string from the birth-date picker; the caller updates the display
     * only on true.
     */
    public boolean updateDob(String dob) {
        HashMap<String, String> newVal = new HashMap<String, String>();
        newVal.put("birthdate", dob.trim());
        try {
            if (mydb.updateRecord(newVal, "tbl_voters", "_id=" + voterInfo._id)) {

                synchData synchData = new synchData();
                synchData._id = voterInfo._id;
                synchData.laid = voterInfo.baselaid;
                synchData.partid = voterInfo.basepartid;
                synchData.pdfid = voterInfo.baseserial;
                synchData.queryType = "Update";
                synchData.tbl = "tbl_voters";
                synchData.whrField = "_id";
                synchData.tabFields.add("birthdate");
                synchData.tabValues.add(dob.trim());
                mydb.localSync(synchData);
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
     * Expects the yyyy-MM-dd string from the anniversary picker; the caller updates the display
     * only on true.
     */
    public boolean updateAniverasy(String date) {
        HashMap<String, String> newVal = new HashMap<String, String>();
        newVal.put("aniversary", date.trim());
        try {
            if (mydb.updateRecord(newVal, "tbl_voters", "_id=" + voterInfo._id)) {

                synchData synchData = new synchData();
                synchData._id = voterInfo._id;
                synchData.laid = voterInfo.baselaid;
                synchData.partid = voterInfo.basepartid;
                synchData.pdfid = voterInfo.baseserial;
                synchData.queryType = "Update";
                synchData.tbl = "tbl_voters";
                synchData.whrField = "_id";
                synchData.tabFields.add("aniversary");
                synchData.tabValues.add(date.trim());
                mydb.localSync(synchData);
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
     * The three loaders run the same task and differ only in the selector string, which
     * doInBackground matches exactly. Each call replaces kbackgroundTask.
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
     * The argument is the "true"/"false" string from the voted button, stored in the isvoted
     * column.
     */
    public void updateIsVoted(String color) {
        HashMap<String, String> newVal = new HashMap<String, String>();
        newVal.put("isvoted", color.trim());
        try {
            if (mydb.updateRecord(newVal, "tbl_voters", "_id=" + voterInfo._id)) {

                synchData synchData = new synchData();
                synchData._id = voterInfo._id;
                synchData.laid = voterInfo.baselaid;
                synchData.partid = voterInfo.basepartid;
                synchData.pdfid = voterInfo.baseserial;
                synchData.queryType = "Update";
                synchData.tbl = "tbl_voters";
                synchData.whrField = "_id";
                synchData.tabFields.add("isvoted");
                synchData.tabValues.add(color.trim());
                mydb.localSync(synchData);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getApplicationContext(), "Cannot Save Mobile Number! Please try Again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the colour name chosen in the dialog, or an empty string for "other".
     */
    public void updateColor(String color) {
        HashMap<String, String> newVal = new HashMap<String, String>();
        newVal.put("color", color.trim());
        try {
            if (mydb.updateRecord(newVal, "tbl_voters", "_id=" + voterInfo._id)) {
                synchData synchData = new synchData();
                synchData._id = voterInfo._id;
                synchData.laid = voterInfo.baselaid;
                synchData.partid = voterInfo.basepartid;
                synchData.pdfid = voterInfo.baseserial;
                synchData.queryType = "Update";
                synchData.tbl = "tbl_voters";
                synchData.whrField = "_id";
                synchData.tabFields.add("color");
                synchData.tabValues.add(color.trim());
                mydb.localSync(synchData);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Cannot Color Information! Please try Again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The row stores the numeric id in kid, while the sync record carries the chosen name under
     * "kname". voterInfo.kid is parsed from id, so a non-numeric id throws and lands in the catch
     * toast.
     */
    public boolean updateKarykarta(String id, String kname) {
        HashMap<String, String> newVal = new HashMap<String, String>();
        newVal.put("kid", id.trim());

        try {
            if (mydb.updateRecord(newVal, "tbl_voters", "_id=" + voterInfo._id)) {
                voterInfo.kid = Integer.parseInt(id);

                synchData synchData = new synchData();
                synchData._id = voterInfo._id;
                synchData.laid = voterInfo.baselaid;
                synchData.partid = voterInfo.basepartid;
                synchData.pdfid = voterInfo.baseserial;
                synchData.queryType = "Update";
                synchData.tbl = "tbl_voters";
                synchData.whrField = "_id";
                synchData.tabFields.add("kname");
                synchData.tabValues.add(kname.trim());
                mydb.localSync(synchData);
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
     * The row stores the id in jid, and the sync record carries the chosen caste name under "jat".
     */
    public boolean updateJat(String id, String kname) {
        HashMap<String, String> newVal = new HashMap<String, String>();
        newVal.put("jid", id.trim());

        try {
            if (mydb.updateRecord(newVal, "tbl_voters", "_id=" + voterInfo._id)) {
                voterInfo.kid = Integer.parseInt(id);

                synchData synchData = new synchData();
                synchData._id = voterInfo._id;
                synchData.laid = voterInfo.baselaid;
                synchData.partid = voterInfo.basepartid;
                synchData.pdfid = voterInfo.baseserial;
                synchData.queryType = "Update";
                synchData.tbl = "tbl_voters";
                synchData.whrField = "_id";
                synchData.tabFields.add("jat");
                synchData.tabValues.add(kname.trim());
                mydb.localSync(synchData);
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
     * The row stores the id in oid, and the sync record carries the chosen occupation name under
     * "occupation".
     */
    public boolean updateOccupation(String id, String kname) {
        HashMap<String, String> newVal = new HashMap<String, String>();
        newVal.put("oid", id.trim());

        try {
            if (mydb.updateRecord(newVal, "tbl_voters", "_id=" + voterInfo._id)) {
                voterInfo.kid = Integer.parseInt(id);

                synchData synchData = new synchData();
                synchData._id = voterInfo._id;
                synchData.laid = voterInfo.baselaid;
                synchData.partid = voterInfo.basepartid;
                synchData.pdfid = voterInfo.baseserial;
                synchData.queryType = "Update";
                synchData.tbl = "tbl_voters";
                synchData.whrField = "_id";
                synchData.tabFields.add("occupation");
                synchData.tabValues.add(kname.trim());
                mydb.localSync(synchData);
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

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Neither the request code nor the result code is checked; any returned data with a URI is
        // queried. Only the first row's number and type columns are read, and the cursor is always
        // closed in finally.
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                Cursor c = null;
                try {
                    c = getContentResolver().query(uri, new String[]{
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.CommonDataKinds.Phone.TYPE},
                            null, null, null);
                    if (c != null && c.moveToFirst()) {
                        String number = c.getString(0);
                        int type = c.getInt(1);
                        showSelectedNumber(type, number);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                } finally {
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
     * The type is not used; the number is staged in mobileChange and written to the database only
     * when Save is tapped.
     */
    public void showSelectedNumber(int type, String number) {
        mobileChange = number;
        txtMobile.setText(number);
    }

    /**
     * Fills message template 1 from the database by plain replacement. For a template "Hi #NAME#,
     * serial #SRNO#" with name "A B" and voterno 45 the result is "Hi A B, serial 45". #WARD#
     * takes the candidateWard resource, or psid when that resource is empty. Any exception yields
     * an empty message after a toast.
     */
    private String createMessage(boolean isWhatapp) {
        String msg = "";
        try {
            msg = mydb.getMessage(1).replace("#NAME#", txtName.getText().toString().trim());
            if (getResources().getString(R.string.candidateWard).isEmpty()) {
                msg = msg.replace("#WARD#", String.valueOf(voterInfo.psid));
            } else {
                msg = msg.replace("#WARD#", getResources().getString(R.string.candidateWard));
            }
            msg = msg.replace("#CANDIDATE#", getResources().getString(R.string.candidate_name));
            msg = msg.replace("#BOOTHID#", String.valueOf(voterInfo.psid));
            msg = msg.replace("#SRNO#", String.valueOf(voterInfo.voterno));
            msg = msg.replace("#ADDRESS#", txtAddress.getText().toString().trim());
            msg = msg.replace("#CARDNO#", txtCard.getText().toString().trim());
            msg = msg.replace("#POLLINGSTATION#", txtPolling.getText().toString().trim());
            msg = msg.replace("#SYMBOL#", getResources().getString(R.string.candidateSymbol));
            msg = msg.replace("#ASSEMBLY#", String.valueOf(voterInfo.basepartid));

            // The family block lists each loaded family member's name and serial; before
            // SearchFamily finishes it contains only the header.
            String family = "\n-----------\nFamily\n-----------\n";
            if (results != null) {
                if (!results.isEmpty()) {
                    for (int i = 0; i < results.size(); i++) {
                        VoterInfo voter = ((voterData) results.get(i)).getVoterInfo();
                        family += voter.vname + getString(R.string.serial_no) + voter.voterno + "\n";
                    }
                }
            }
            msg = msg.replace("#FAMILY#", family);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage().trim(), Toast.LENGTH_SHORT).show();
            msg = "";
        }
        return msg;
    }

    /**
     * Builds the slip text in the language given by MyConstants.curLang: "mr-IN" and "gu-IN" get
     * their own labels, and anything else gets English. The family block is built in every branch
     * but appended only when isWhatapp is true.
     */
    private String whatsappSlip(boolean isWhatapp) {
        String msg = "";
        String family = "\n-------------------------------\nFamily\n-------------------------------\n";
        try {
            if (MyConstants.curLang.equals("mr-IN")) {
                msg = "नाव: " + txtName.getText().toString().trim();
                if (getResources().getString(R.string.candidateWard).isEmpty()) {
                    msg += "\n\nयादी भाग/प्रभाग: " + String.valueOf(voterInfo.psid);
                } else {
                    msg += "\n\nयादी भाग/प्रभाग: " + getResources().getString(R.string.candidateWard);
                }
                msg += "   अ.क्र. " + String.valueOf(voterInfo.psid) + "/" + String.valueOf(voterInfo.voterno);
                msg += "\n\nपत्ता: " + txtAddress.getText().toString().trim();
                msg += "\n\nमतदान केंद्र: " + txtPolling.getText().toString().trim() + "\n";
                if (results != null) {
                    if (!results.isEmpty()) {
                        for (int i = 0; i < results.size(); i++) {
                            VoterInfo voter = ((voterData) results.get(i)).getVoterInfo();
                            family += voter.vname + " अ.नं: " + voter.voterno + "\n";
                        }
                    }
                }
            } else if (MyConstants.curLang.equals("gu-IN")) {
                msg = "નામ: " + txtName.getText().toString().trim() + "\n";
                msg += "મથક નંબર: " + voterInfo.psid;
                msg += "\nઅનુક્રમ નંબર: " + String.valueOf(voterInfo.voterno);
                msg += "\nસરનામું: " + txtAddress.getText().toString().trim();
                msg += "\nમતદાન મથક: " + txtPolling.getText().toString().trim() + "\n";
                if (results != null) {
                    family = "\n-------------------------------\nFamily\n-------------------------------\n";
                    if (!results.isEmpty()) {
                        for (int i = 0; i < results.size(); i++) {
                            VoterInfo voter = ((voterData) results.get(i)).getVoterInfo();
                            family += voter.vname + " अ.नं: " + voter.voterno + "\n";
                        }
                    }
                }
            } else {
                msg = "Name: " + txtName.getText().toString().trim() + "\n" + getString(R.string.prabhagNo) + getResources().getString(R.string.candidateWard);
                msg += "\nSerial No " + String.valueOf(voterInfo.voterno);
                msg += "\nAddress: " + txtAddress.getText().toString().trim();
                msg += "\nPolling Station: " + txtPolling.getText().toString().trim() + "\n";
                family = "\n-------------------------------\nFamily\n-------------------------------\n";
                if (results != null) {
                    if (!results.isEmpty()) {
                        for (int i = 0; i < results.size(); i++) {
                            VoterInfo voter = ((voterData) results.get(i)).getVoterInfo();
                            family += voter.vname + " Serial No: " + voter.voterno + "\n";
                        }
                    }
                }
            }
            // trim() also removes the leading newline of the family header so it joins directly
            // after the slip text.
            if (isWhatapp) {
                msg = msg + family.trim();
            }
        } catch (Exception e) {
            msg = "";
            Toast.makeText(getApplicationContext(), e.getMessage().trim(), Toast.LENGTH_SHORT).show();
        }
        return msg;
    }

    /**
     * Runs on the UI thread after SearchFamily; each call adds another divider decoration, so
     * calling it twice would double the dividers.
     */
    private void onTaskCompletedFamily(Object result) {
        if (results != null) {
            mAdapter = new VoterRecyclerViewAdapter(results);
            mRecyclerView.setAdapter(mAdapter);
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, 1);
            mRecyclerView.addItemDecoration(itemDecoration);
            if (mAdapter != null) {
                mAdapter.setOnItemClickListener(new VoterRecyclerViewAdapter.MyClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        onVoterClick(position, v);
                    }
                });
            }
        }
    }

    /**
     * Opens a new instance of this screen for the tapped family member, using the JSON that the
     * adapter keeps in the row's textInfoObject view.
     */
    private void onVoterClick(int pos, View view) {
        Intent detIntent = new Intent(getApplicationContext(), VoterDetailsActivity.class);
        TextView txtObj = (TextView) view.findViewById(R.id.textInfoObject);
        detIntent.putExtra("VINFO", txtObj.getText().toString());
        startActivity(detIntent);
    }

    /**
     * Decodes the camera photo named by genString off the UI thread into btVoter;
     * onTaskCompletedNow then shows it. response is never assigned, so the handler receives null.
     */
    private class loadImage extends AsyncTask<String, String, String> {

        private Object response;
        private boolean completed;
        private VoterDetailsActivity activity;

        /**
         * To initiate the background activity
         *
         * @param activity
         */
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
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
                // Requests roughly 100x100; resizeBitmap picks the sample size from the file's
                // real dimensions.
                btVoter = resizeBitmap(100, 100, folder.getPath() + File.separator + genString + ".jpg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            completed = true;
            if (activity != null) {
                activity.onTaskCompletedNow(response);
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
     * Reads the caste/occupation string for this voter into otherData and the area list into
     * AreaAddress. A SQLException is kept and shown on the UI thread; other exceptions are only
     * printed.
     */
    private class getOtherData extends AsyncTask<String, String, String> {

        private Object response;
        private boolean completed;
        Exception exception = null;
        private VoterDetailsActivity activity;

        /**
         * To initiate the background activity
         *
         * @param activity
         */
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
                // A separate helper serves getOtherData, while getAreaData goes through the
                // activity's own mydb.
                MyDbHelper mydb = new MyDbHelper(activity);
                try {
                    otherData = mydb.getOtherData(voterInfo);
                    AreaAddress = VoterDetailsActivity.this.mydb.getAreaData();
                } catch (SQLException sqle) {
                    exception = sqle;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            completed = true;
            if (exception != null) {
                activity.showErrorMessage(exception);
            }
            if (activity != null) {
                activity.onTaskCompleted(response);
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
     * Loads the family list for this voter's fid and _id into results; an exception is kept and
     * shown after completion instead of crashing the task.
     */
    private class SearchFamily extends AsyncTask<String, String, String> {

        private Object response;
        private boolean completed;
        Exception exception = null;
        private VoterDetailsActivity activity;

        /**
         * To initiate the background activity
         *
         * @param activity
         */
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
                results = mydb.getFamily(voterInfo.fid, voterInfo._id);

            } catch (Exception e) {
                exception = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            completed = true;
            if (exception != null) {
                activity.showErrorMessage(exception);
            }
            if (activity != null) {
                activity.onTaskCompletedFamily(response);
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
     * Loads the rows for the karyakarta, caste or occupation list, chosen by valuesFor, into
     * yadiDataCollection. A modal progress dialog blocks the screen until onPostExecute. Rows
     * load only if karyalv exists. An unmatched selector leaves the previous rows in place.
     */
    private class getKaryakarta extends AsyncTask<String, String, String> {

        private Object response;
        private boolean completed;
        private VoterDetailsActivity activity;
        private String valuesFor = "";

        /**
         * To initiate the background activity
         *
         * @param activity
         */
        public getKaryakarta(VoterDetailsActivity activity, String values) {
            this.activity = activity;
            valuesFor = values;
        }

        @Override
        protected void onPreExecute() {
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
                    if (karyalv != null) {
                        // The database is opened and closed explicitly around the query inside the
                        // try; an exception in a query skips closeDatabase.
                        mydb.openDataBase();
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
                    throw sqle;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            completed = true;
            if (activity != null) {
                activity.onKarykartaTaskCompleted(response);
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
     * otherData is "caste#occupation". "Caste#Teacher" splits into two parts, filling both labels.
     * "Caste#" splits into one part because split drops trailing empty strings, so the else path
     * puts "Caste" in the caste label; a value starting with '#' goes to occupation instead.
     */
    private void onTaskCompleted(Object result) {
        if (!otherData.isEmpty()) {
            String strData[] = otherData.split("#");
            if (strData.length == 2) {
                txtCast.setText(strData[0].trim());
                txtOccupation.setText(strData[1].trim());
            } else {
                if (otherData.startsWith("#")) {
                    txtOccupation.setText(otherData.replace("#", ""));
                } else {
                    txtCast.setText(otherData.replace("#", ""));
                }
            }
        }
    }

    private void onTaskCompletedNow(Object result) {
        try {
            // The decoded photo is shown rotated 90 degrees by rotating the view, not the bitmap.
            imgVoter.setImageBitmap(btVoter);
            imgVoter.setRotation(90);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the loaded rows to the dialog's list and only then shows the dialog built by the
     * tapped button.
     */
    private void onKarykartaTaskCompleted(Object result) {
        if (karyalv != null) {
            YadiBinder Tempadapter = new YadiBinder(this, yadiDataCollection);
            karyalv.setAdapter(Tempadapter);
            Kdialog.show();
        }
    }

    /**
     * To show error during background activity
     *
     * @param e
     */
    private void showErrorMessage(Exception e) {
        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case repeats the action its button would have done once the first requested
        // permission is granted. Calling needs both phone permissions, so each grant checks the
        // other one and may request it next.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE_CALL: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        String uri = "tel:" + txtMobile.getText().toString().trim();
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                        startActivity(intent);
                    } else {
                        usrFunctions.requestUserPermission(Manifest.permission.READ_PHONE_STATE, MY_PERMISSIONS_REQUEST_PHONE_STATE);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "You Must allow Phone Call Permission to Avail this feature", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_PHONE_STATE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        String uri = "tel:" + txtMobile.getText().toString().trim();
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                        startActivity(intent);
                    } else {
                        usrFunctions.requestUserPermission(Manifest.permission.CALL_PHONE, MY_PERMISSIONS_REQUEST_PHONE_CALL);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "You Must allow Phone Call Permission to Avail this feature", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String message = createMessage(false);
                    String uri = "smsto:" + txtMobile.getText().toString().trim();
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                    intent.putExtra("sms_body", message);
                    intent.putExtra("compose_mode", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "You must allow application to Send SMS", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case MY_PERRMISSIONS_REQUEST_CONTACT: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(getApplicationContext(), "You must allow application to Read Contacts", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case MY_PERRMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getApplicationContext(), Custom_CameraActivity.class);
                    intent.putExtra("imgName", genString);
                    intent.putExtra("voterID", voterInfo._id);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "You must allow application to Read Contacts", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause(); // Always call the superclass method first

    }

    @Override
    public void onResume() {
        super.onResume();
        if (backgroundTask != null) {
            if (backgroundTask.getStatus() == AsyncTask.Status.RUNNING) {
                backgroundTask.setActivity(this);
            }
        }
    }

    /**
     * Reads the image size first without decoding pixels, then decodes with inSampleSize =
     * min(height/reqHeight, width/reqWidth). A 3000x4000 photo at 100x100 gives min(40, 30) = 30;
     * the decoder rounds that down to a power of two, 16. Images smaller than the request give 0,
     * which the decoder treats as 1.
     */
    public Bitmap resizeBitmap(int reqWidth, int reqHeight, String Imagepath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Imagepath, options);
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;
        if (reqWidth > 0 || reqHeight > 0) {
            final int halfHeight = height / reqHeight;
            final int halfWidth = width / reqWidth;
            inSampleSize = Math.min(halfHeight, halfWidth);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(Imagepath, options);
    }


    /**
     * Raw list of voterData items from getFamily; the share, SMS and print paths cast each element
     * to voterData to reach its VoterInfo.
     */
    ArrayList results;
    RecyclerView mRecyclerView;
    VoterRecyclerViewAdapter mAdapter;
    SearchFamily backgroundTaskFamily;
    LinearLayoutManager mLayoutManager;
    String vinfo = "";

    /**
     * Tag used only by the printer callback logs.
     */
    private static String TAG = "SunmiPrinterTest";
    private V1Printer printer;
    private ICallback callback;
    ListView karyalv;
    /**
     * Rows for the pick-list dialog, replaced by each getKaryakarta run and bound by
     * onKarykartaTaskCompleted.
     */
    List<HashMap<String, String>> yadiDataCollection;


    /*********************************************************
     * For Image Load
     *******************************************************/
    String genString = "";
    /**
     * Written by loadImage on its background thread and read by onTaskCompletedNow on the UI
     * thread after the task finishes.
     */
    Bitmap btVoter = null;

    //Location
    double longitude = 0;
    /**
     * Zero means "no fix yet"; btnLocation re-queries GPS when either coordinate is 0.
     */
    double latitude = 0;

    /**
     * Stacks the second bitmap under the first on a white canvas as wide as the wider one and as
     * tall as both together. It is drawn 20 pixels in and 4 pixels up, overlapping the first. A
     * 900x300 slip and an 880x500 text bitmap give a 900x800 canvas with the text at (20, 296).
     */
    public Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        int h = firstBitmap.getHeight() + secondBitmap.getHeight();
        Bitmap temp = Bitmap.createBitmap(firstBitmap.getWidth() > secondBitmap.getWidth() ? firstBitmap.getWidth() : secondBitmap.getWidth(), h, Bitmap.Config.ARGB_8888);
        temp.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(temp);
        canvas.drawBitmap(firstBitmap, 0, 0, null);
        canvas.drawBitmap(secondBitmap, 20, firstBitmap.getHeight() - 4, null);
        return temp;
    }

    /**
     * Writes the image as a full-quality JPEG to Pictures/VotersDB/c.jpg, replacing the previous
     * share image each time. The path is returned even if writing threw; null is returned only
     * when the folder cannot be created.
     */
    private String savebitmap(Bitmap bmp) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
        boolean is = true;
        if (!folder.exists()) {
            is = folder.mkdirs();
        }
        if (is) {
            final File file = new File(folder.getPath() + File.separator + "c" + ".jpg");
            OutputStream outStream = null;
            try {
                outStream = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("file", "" + file);
            return folder.getPath() + File.separator + "c" + ".jpg";
        } else {
            Log.d("VotersDB", "failed to create directory");
            return null;
        }
    }
}
