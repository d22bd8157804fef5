/*
 * Shows one voter's record, received as JSON in the VINFO extra, and lets the user change a few
 * fields and contact, share or print for that voter. onCreate parses the JSON into voterInfo,
 * fills the views, picks a photo source, wires the action buttons, and starts background tasks
 * that load extra details, the photo and the family list. Each task writes its result into an
 * activity field in doInBackground and hands control back through an onTaskCompleted-style method
 * on the UI thread. Changes to the voted flag, colour and Karykarta id go to tbl_voters through
 * MyDbHelper.updateRecord and, on success, are also passed to localSync. The family list in
 * results is read by the message builders, the share image and the Bluetooth print hand-off, so
 * they see an empty or null list until SearchFamily finishes.
 */
package com.cybelio.etech.bjp15;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.HashMap;
import java.util.List;

/**
 * All working state lives in plain fields that the click listeners and the inner AsyncTask classes
 * read and write directly, so a task running on a worker thread can replace a field while UI code
 * is reading it.
 */
public class ViewVoterActivity extends AppCompatActivity {
    TextView txtName, txtYadibhag, txtSerial, txtAgeSex, txtCard, txtAddress, txtPolling, txtNative, txtAdhar, txtBirthDate, txtAniversary, txtMobile, txtCast, txtOccupation, txtNewAddress;
    TextView txtColor,txtVyadibhag;
    ImageView btnVoted, btnCall, btnSMS, btnKarykarta , btnNewAddress, btnAddContact,btnAddMobile,btnWhatsApp,btnBTprint;
    ImageView btnMachinePrint;
    ToggleButton txtDead;
    /**
     * Created in onCreate and reused by the Bluetooth print handler to turn the family list back
     * into JSON.
     */
    Gson gson = null;
    userFunctions usrFunctions;
    Context ctx;
    Activity activity;
    CircleImageView imgVoter ;
    ListView karyalv;
    /**
     * Kdialog and karyalv are built afresh on each Karykarta button click; getKaryakarta only
     * queries when karyalv is set, and onKarykartaTaskCompleted shows Kdialog after binding the
     * rows.
     */
    Dialog Kdialog = null;
    /**
     * These three task fields are static, so they outlive a single activity instance; onResume
     * uses backgroundTask to point a still-running task at the current instance.
     */
    private static getOtherData backgroundTask;
    private static getKaryakarta kbackgroundTask;
    private static loadImage loadbackgroundTask;

    /**
     * results holds voterData items filled by SearchFamily; it starts as an empty list in onCreate
     * when the RecyclerView exists and stays null otherwise, which is why each reader checks for
     * both null and empty.
     */
    SearchFamily backgroundTaskFamily;
    ArrayList results;
    /**
     * Rows for the Karykarta chooser, written by getKaryakarta on its worker thread and bound to
     * the list by onKarykartaTaskCompleted.
     */
    List<HashMap<String, String>> yadiDataCollection;

    VoterInfo voterInfo = null;
    /**
     * Text from getOtherData whose parts are separated by '#'; onTaskCompleted splits it into
     * caste and occupation.
     */
    String otherData = "";
    MyDbHelper mydb = null;
    String[] AreaAddress;
    /**
     * Base name of the voter's photo file: first app_id_psid_voterno, then voter<voterno> when the
     * MyConstants.voterPhotos folder is tried. The photo click handler and the camera permission
     * callback read it at click time, so they pass whichever value is current to
     * Custom_CameraActivity.
     */
    String genString = "";
    /**
     * Decoded photo written by loadImage on its worker thread and shown by onTaskCompletedNow.
     */
    Bitmap btVoter = null;
    /**
     * Created and shown by getKaryakarta and dismissed by both getKaryakarta and loadImage when
     * they finish, acting on whichever dialog the field points to at that moment.
     */
    ProgressDialog pDialog;
    //static for sunmi printer
    // general information
    private static String TAG = "SunmiPrinterTest";
    /**
     * Request codes passed to requestUserPermission and matched in onRequestPermissionsResult;
     * they must differ from one another for the switch there to route each result to the right
     * action.
     */
    private final static int MY_PERMISSIONS_REQUEST_PHONE_STATE = 33;
    private final static int MY_PERMISSIONS_REQUEST_PHONE_CALL = 30;
    private static final int MY_PERRMISSIONS_REQUEST_CAMERA = 51;
    private final static int MY_PERMISSIONS_REQUEST_SEND_SMS = 36;
    /**
     * Device printer used only by the machine-print button; its callback below only logs what the
     * printer reports.
     */
    private V1Printer printer;
    // printer callback
    private ICallback callback;

    RecyclerView mRecyclerView;

    VoterRecyclerViewAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Raw JSON from the VINFO extra, kept so the Bluetooth print screen receives exactly the text
     * this screen was opened with.
     */
    String vinfo ="";
    /**
     * Order matters in onCreate: views are looked up before voterInfo fills them, and the
     * background tasks start only after voterInfo is parsed because they read its fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_voter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ctx = this;
        activity = this;
        printer = new V1Printer(this);

        // The callback only logs; the failure toast a user sees when machine printing fails comes
        // from the exception caught in the print runnable, not from onRaiseException.
        callback = new ICallback() {
            @Override
            public void onRunResult(final boolean isSuccess) {
                Log.i(TAG, "onRunResult:" + isSuccess);
            }

            @Override
            public void onReturnString(final String value) {
                Log.i(TAG, "onReturnString:" + value);
            }

            @Override
            public void onRaiseException(int code, final String msg) {
                Log.i(TAG, "onRaiseException:" + code + ":" + msg);
            }
        };
        printer.setCallback(callback);

        // mydb serves the updates made on the UI thread and the area query in getOtherData;
        // SearchFamily, getKaryakarta and the other-data lookup open their own MyDbHelper.
        mydb = new MyDbHelper(ctx);
        usrFunctions = new userFunctions(ctx,this);

        txtVyadibhag = (TextView) findViewById(R.id.txtVyadibhag);


        // The label in front of the part number depends on MyConstants.srHint; any value other
        // than Boothwise, Prabhag or Ward falls back to the part-number label.
        if (MyConstants.srHint.equals("Boothwise")){
            txtVyadibhag.setText(getString(R.string.boothNo));
        }else if(MyConstants.srHint.equals("Prabhag")){
            txtVyadibhag.setText(getString(R.string.prabhagNo));
        }else if(MyConstants.srHint.equals("Ward")){
            txtVyadibhag.setText(getString(R.string.wardNo));
        }else{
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
        btnMachinePrint = (ImageView)findViewById(R.id.btnMachinePrint);
        btnBTprint = (ImageView)findViewById(R.id.btnBTptint);
        btnKarykarta = (ImageView) findViewById(R.id.btnKarykarta);
        btnWhatsApp = (ImageView)findViewById(R.id.btnWhatsApp);
        btnNewAddress = (ImageView) findViewById(R.id.btnNewAddress);
        btnAddContact = (ImageView) findViewById(R.id.btnAddContact);
        btnAddMobile = (ImageView) findViewById(R.id.btnAddMobile);
        imgVoter = (CircleImageView)findViewById(R.id.imgVoter);

        // Only one print button stays visible: the machine button when MyConstants.forMachine is
        // true, the Bluetooth button otherwise.
        if (MyConstants.forMachine)
            btnBTprint.setVisibility(View.GONE);
        else
            btnMachinePrint.setVisibility(View.GONE);



        // getExtras returns null when the intent carries no extras, so every caller must supply a
        // VINFO string, as onVoterClick does.
        Bundle extras = getIntent().getExtras();

        gson = new Gson();
        vinfo=extras.getString("VINFO");
        // Gson returns null for a null or empty JSON string, in which case the whole block that
        // fills the views and picks the photo is skipped.
        voterInfo = gson.fromJson(vinfo, VoterInfo.class);


        if (voterInfo != null) {
            txtName.setText(voterInfo.vname);
            txtYadibhag.setText(voterInfo.psid + "");
            txtSerial.setText(voterInfo.voterno + "");

            // This local shadows the txtSerial field only inside this block; it shows the previous
            // ward and serial joined by a slash, for example 7/120.
            TextView txtSerial = (TextView)findViewById(R.id.txtOldRef);

            txtSerial.setText(voterInfo.previousward+"/"+voterInfo.previousserial);
            // Sex and age are joined with a slash, for example M/45.
            txtAgeSex.setText(voterInfo.sex + "/" + voterInfo.age);
            txtCard.setText(voterInfo.vcard);

            txtAddress.setText(voterInfo.houseno + " " + voterInfo.partbname);
            txtPolling.setText(voterInfo.psname);
            txtNative.setText(voterInfo.nativePlace);
            txtAdhar.setText(voterInfo.adhar);
            txtBirthDate.setText(voterInfo.birthdate);
            txtAniversary.setText(voterInfo.aniversary);

            // Only the exact string false leaves the toggle unchecked; any other value, including
            // a different letter case, checks it.
            if (voterInfo.isdead.equals("false"))
                txtDead.setChecked(false);
            else
                txtDead.setChecked(true);

            txtMobile.setText(voterInfo.mobile);
            txtCast.setText(voterInfo.jid + "");
            txtOccupation.setText(voterInfo.oid + "");

            txtNewAddress.setText(voterInfo.newaddr);


            // The same exact-match rule picks the icon: false shows the non-voted image, anything
            // else the voted one.
            if (voterInfo.isvoted.equals("false"))
                btnVoted.setImageResource(R.drawable.nonvoted);
            else
                btnVoted.setImageResource(R.drawable.voted);

            // Photos taken in this app are looked up in the public Pictures/VotersDB folder as
            // app_id_psid_voterno.jpg; for example psid 12 and voterno 345 give
            // <app_id>_12_345.jpg.
            File dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
            genString = getResources().getString(R.string.app_id) + "_" + voterInfo.psid + "_" + voterInfo.voterno;
            File myIcon = new File(dirFile.getPath() + File.separator + genString + ".jpg");


            // Tapping the photo opens Custom_CameraActivity with the current genString and the
            // voter's _id when CAMERA is granted; otherwise it asks for CAMERA, and a grant in
            // onRequestPermissionsResult opens the camera the same way.
            imgVoter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (genString.toString().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Cannot Open Camera Please try Again", Toast.LENGTH_SHORT).show();
                    } else {
                        if (ContextCompat.checkSelfPermission(ViewVoterActivity.this.activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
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

            // Colour names are matched case-sensitively as written here, Green, Red, Yellow and
            // Orange; any other value, including an empty string, gets a black border and the
            // other-colour label.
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

            // Photo sources are tried in order: the captured file through loadImage, then
            // voter<voterno>.jpg in MyConstants.voterPhotos through Picasso, then an asset at
            // <previousward>/voter<previousserial>.jpg, then the nophoto drawable. The folder step
            // is skipped entirely when voterPhotos is empty.
            if (myIcon.exists()) {
                try {
                    loadbackgroundTask = new loadImage(this);
                    loadbackgroundTask.execute();
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else if (!MyConstants.voterPhotos.isEmpty()) {
                // Reassigning genString here also changes the image name the photo click handler
                // later passes to the camera.
                genString = "voter" + voterInfo.voterno;
                myIcon = new File(MyConstants.voterPhotos + File.separator + genString + ".jpg");

                if (myIcon.exists()) {
                    try {
                        // Picasso loads the file off the UI thread and scales it to 50 by 50
                        // pixels before placing it in imgVoter.
                        Picasso.with(ctx).load(myIcon).resize(50, 50).into(imgVoter);
                    } catch (Exception ex) {
                        Toast.makeText(ctx.getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // For example previousward 7 and previousserial 120 open the asset
                        // 7/voter120.jpg; an asset that cannot be opened throws, and the catch
                        // shows the nophoto drawable instead.
                        Drawable d = Drawable.createFromStream(ctx.getAssets().open(voterInfo.previousward + "/voter" + voterInfo.previousserial + ".jpg"), null);
                        imgVoter.setImageDrawable(d);
                    } catch (Exception ex) {
                        Picasso.with(ctx).load(R.drawable.nophoto).into(imgVoter);
                    }
                }

            } else {
                try {
                    try {
                        Drawable d = Drawable.createFromStream(ctx.getAssets().open(voterInfo.previousward + "/voter" + voterInfo.previousserial + ".jpg"), null);
                        imgVoter.setImageDrawable(d);
                    } catch (Exception ex) {
                        Picasso.with(ctx).load(R.drawable.nophoto).into(imgVoter);

                    }

                } catch (Exception e) {

                }
            }
        }

        // Started on every creation; onTaskCompleted replaces the jid and oid numbers set above
        // with caste and occupation text when the lookup returns any.
        backgroundTask = new getOtherData(this);
        backgroundTask.execute();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Toggles on the string true: a voted voter is written as false and anything else as true,
        // then the in-memory value and icon follow so the next tap flips it back.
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
                // The trimmed number must be longer than nine characters, for example 9876543210
                // with ten, before any permission is checked; shorter text shows the phone error
                // dialog.
                if (txtMobile.getText().toString().trim().length() > 9) {
                    // ACTION_CALL dials directly, so CALL_PHONE and READ_PHONE_STATE are both
                    // needed and requested one at a time; each grant callback checks the other
                    // permission and either dials or requests it.
                    if (ContextCompat.checkSelfPermission(ViewVoterActivity.this.activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(ViewVoterActivity.this.activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            String uri = "tel:" + txtMobile.getText().toString().trim();
                            Intent Dial = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                            startActivity(Dial);
                        } else {
                            usrFunctions.requestUserPermission(Manifest.permission.READ_PHONE_STATE, MY_PERMISSIONS_REQUEST_PHONE_STATE);
                        }
                    } else {
                        usrFunctions.requestUserPermission(Manifest.permission.CALL_PHONE, MY_PERMISSIONS_REQUEST_PHONE_CALL);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle(ViewVoterActivity.this.getResources().getString(R.string.phone_error_head));
                    builder.setMessage(ViewVoterActivity.this.getResources().getString(R.string.phone_error_msg));
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            }
        });

        btnSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SMS body comes from createMessage(false) and is handed to a messaging app
                // through an smsto: address with compose mode on, so the user still sends it;
                // without SEND_SMS the same steps run from the grant callback.
                if (ContextCompat.checkSelfPermission(ViewVoterActivity.this.activity, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                    String msg = createMessage(false);
                    String smsUri = "smsto:" + txtMobile.getText().toString().trim();
                    Intent intent = new Intent(
                            Intent.ACTION_SENDTO, Uri.parse(smsUri));
                    intent.putExtra("sms_body", msg);
                    intent.putExtra("compose_mode", true);
                    startActivity(intent);
                } else {
                    usrFunctions.requestUserPermission(Manifest.permission.SEND_SMS, MY_PERMISSIONS_REQUEST_SEND_SMS);
                }
            }
        });

        // Hands the raw voter JSON, the family as a JSON list of VoterInfo, and the slip text to
        // PrintActivity; VFAMILY is left out when results is null or empty, so the receiving
        // screen must cope without it.
        btnBTprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextScreen = new Intent(getApplicationContext(), PrintActivity.class);
                nextScreen.putExtra("VINFO", vinfo);
                if (results != null) {
                    if (!results.isEmpty()) {
                        List<VoterInfo> lstV = new ArrayList<VoterInfo>(results.size());
                        for (int i = 0; i < results.size(); i++) {
                            lstV.add(((voterData) results.get(i)).getVoterInfo());
                        }
                        String jsonVinfo = gson.toJson(lstV);
                        nextScreen.putExtra("VFAMILY", jsonVinfo);
                    }
                }
                // whatsappSlip(false) leaves out the family section, since the family is sent
                // separately as VFAMILY.
                nextScreen.putExtra("MSG", whatsappSlip(false));
                startActivity(nextScreen);
            }
        });



        btnMachinePrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyConstants.forMachine) {

                    // The message is built on the UI thread before the task starts, because
                    // createMessage reads the text views and may show a toast.
                    final String Msg = createMessage(true);

                    // Bitmap building and printing run on a ThreadPoolManager thread; the failure
                    // toast is posted back with runOnUiThread so it is shown from the UI thread.
                    ThreadPoolManager.getInstance().executeTask(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                Converter mConverter = new Converter();
                                Bitmap mBitmap = mConverter.textAsBitmap(Msg,30, 0,Color.BLACK,Typeface.DEFAULT_BOLD,375);

                                Bitmap decodedByte = null;

                                // A header.jpg in the app's private files folder takes precedence
                                // over the bundled header drawable; if the file cannot be opened
                                // after the exists check, the drawable is used instead.
                                File file = new File(ctx.getFilesDir() + "/header.jpg");
                                if (file.exists()) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    try {
                                        decodedByte = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
                                    } catch (FileNotFoundException e) {

                                        decodedByte = BitmapFactory.decodeResource(getResources(), R.drawable.header);
                                    }
                                } else {
                                    decodedByte = BitmapFactory.decodeResource(getResources(), R.drawable.header);
                                }

                                // The header prints first, then the message image, then three line
                                // feeds, all between beginTransaction and commitTransaction; any
                                // exception in this block shows the failure toast.
                                printer.beginTransaction();
                                printer.printBitmap(decodedByte);
                                printer.printBitmap(mBitmap);
                                printer.lineWrap(3);
                                printer.commitTransaction();
                            }catch(Exception ex){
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
                    Toast.makeText(getApplicationContext(), "Please Contact Acme Software For Machine Support", Toast.LENGTH_LONG).show();

                }
            }
        });

        btnWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing goes through an ACTION_SEND chooser for an image/jpeg stream, so any app
                // that accepts images can receive it; an exception while building the image,
                // saving it or making its Uri shows the not-installed toast.
                final String Msg = createMessage(true);
                PackageManager packageManager = getPackageManager();
                try {
                    Bitmap mBitmap = null;
                    Converter mConverter = new Converter();
                    // The text image uses 60 and 900 in the places where the machine print uses 30
                    // and 375.
                    mBitmap = mConverter.textAsBitmap(Msg, 60, 0, Color.BLACK, Typeface.DEFAULT_BOLD,900);

                    BitmapDrawable drawable = null;
                    Bitmap decodedByte = null;
                    // A slip.jpg in the private files folder takes precedence over the bundled
                    // slip drawable, in the same way header.jpg is handled for machine printing.
                    File file = new File(ctx.getFilesDir() + "/slip.jpg");
                    if (file.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        try {
                            decodedByte = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
                        } catch (FileNotFoundException e) {
                            drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.slip);
                            decodedByte = drawable.getBitmap();
                        }
                    } else {
                        drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.slip);
                        decodedByte = drawable.getBitmap();
                    }


                    // The slip goes on top and the message image below it; the result is saved as
                    // Pictures/VotersDB/c.jpg. If savebitmap returns null because the folder
                    // cannot be created, new File(null) throws and the catch shows the toast.
                    String imagePath = savebitmap(mergeBitmap(decodedByte, mBitmap));

                    Intent imageIntent = new Intent(Intent.ACTION_SEND, null);
                    // The authority is the package name plus .fileprovider, which must match a
                    // FileProvider declared for this app with a path covering Pictures/VotersDB;
                    // otherwise getUriForFile throws and the toast is shown.
                    Uri screenshotUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(imagePath));


                    try {
                        InputStream stream = getContentResolver().openInputStream(screenshotUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    imageIntent.setType("image/jpeg");
                    imageIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                    startActivity(Intent.createChooser(imageIntent, "Share image using"));
                } catch (Exception ex) {
                    Toast.makeText(ctx, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping the colour label opens a five-button dialog; each button stores its colour text
        // in tbl_voters through updateColor, updates voterInfo.color and closes the dialog, and
        // the Other button stores an empty string.
        txtColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(ctx);
                dialog.setContentView(R.layout.colordialog);
                dialog.setTitle(getString((R.string.redgreenTitle)));
                Button listBtnRed = (Button) dialog.findViewById(R.id.listBtn_Red);
                Button listBtnYellow = (Button) dialog.findViewById(R.id.listBtn_Yellow);
                Button listBtnGreen = (Button) dialog.findViewById(R.id.listBtn_Green);
                Button listBtnOther = (Button) dialog.findViewById(R.id.listBtn_Other);
                Button listBtnOrange = (Button) dialog.findViewById(R.id.listBtn_Orange);

                listBtnRed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Red");
                        voterInfo.color = "RED";
                        dialog.dismiss();
                    }
                });

                listBtnYellow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Yellow");
                        voterInfo.color = "YELLOW";
                        dialog.dismiss();
                    }
                });

                listBtnGreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Green");
                        voterInfo.color = "GREEN";
                        dialog.dismiss();
                    }
                });

                listBtnOrange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Orange");
                        voterInfo.color = "Orange";
                        dialog.dismiss();
                    }
                });

                listBtnOther.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

                // A new dialog and list are built on each tap; the dialog is shown only after
                // getKaryakarta has loaded rows and onKarykartaTaskCompleted has bound them.
                Kdialog = new Dialog(ctx);
                Kdialog.setContentView(R.layout.karykartadialog);
                Kdialog.setTitle(getString((R.string.str_chooseKarykarta)));
                karyalv = (ListView) Kdialog.findViewById(R.id.lstKaryakarta);
                karyalv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row's tvyadiNo text must contain a slash with the numeric id after
                        // it; for example Name/12 passes 12 to updateKarykarta, which also parses
                        // it as an int.
                        String yname = ((TextView) view.findViewById(R.id.tvyadiNo)).getText().toString().trim();
                        String[] ynames = yname.split("/");
                        updateKarykarta(ynames[1]);
                        Kdialog.dismiss();
                    }
                });

                loadKarykarta();
            }
        });

        // The family list is loaded only when the layout has recycler_Family; without it results
        // stays null and the family sections in messages stay empty.
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_Family);

        if (mRecyclerView != null) {
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            results = new ArrayList<>();
            loadListViewData();
        }
    }



    /**
     * Starts SearchFamily, which replaces results with this voter's family and then builds the
     * list adapter.
     */
    private void loadListViewData() {
        backgroundTaskFamily = new SearchFamily(this);
        backgroundTaskFamily.execute();
    }

    /**
     * Writes isvoted for this voter's _id in tbl_voters and, only when updateRecord reports
     * success, passes the same change to localSync; any exception shows its message in a toast.
     */
    public void updateIsVoted(String isvoted) {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("isvoted", isvoted.trim());
        try {
            boolean bool = mydb.updateRecord(values, "tbl_voters", "_id=" + voterInfo._id);
            if (bool == false) {
                Toast.makeText(getApplicationContext(), "Cannot Save Mobile Number! Please try Again", Toast.LENGTH_LONG).show();
            } else {
                // The synchData describes one Update on tbl_voters keyed by _id, with baselaid,
                // basepartid and baseserial attached; column names and values are added to
                // tabFields and tabValues in matching order.
                synchData sData = new synchData();
                sData._id = voterInfo._id;
                sData.laid = voterInfo.baselaid;
                sData.partid = voterInfo.basepartid;
                sData.pdfid = voterInfo.baseserial;
                sData.queryType = "Update";
                sData.tbl = "tbl_voters";
                sData.whrField = "_id";
                sData.tabFields.add("isvoted");
                sData.tabValues.add(isvoted.trim());
                mydb.localSync(sData);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same write-then-sync sequence as updateIsVoted, for the color column; an empty string is
     * stored when the Other button is chosen.
     */
    public void updateColor(String color) {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("color", color.trim());
        try {
            boolean bool = mydb.updateRecord(values, "tbl_voters", "_id=" + voterInfo._id);
            if (bool == false) {
                Toast.makeText(getApplicationContext(), "Cannot Color Information! Please try Again", Toast.LENGTH_LONG).show();
            } else {
                synchData sData = new synchData();
                sData._id = voterInfo._id;
                sData.laid = voterInfo.baselaid;
                sData.partid = voterInfo.basepartid;
                sData.pdfid = voterInfo.baseserial;
                sData.queryType = "Update";
                sData.tbl = "tbl_voters";
                sData.whrField = "_id";
                sData.tabFields.add("color");
                sData.tabValues.add(color.trim());
                mydb.localSync(sData);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only after both the database update and the localSync call finish; a failed
     * update or any exception shows a toast and returns false.
     */
    public boolean updateKarykarta(String kname) {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("kid", kname.trim());

        try {
            boolean bool = mydb.updateRecord(values, "tbl_voters", "_id=" + voterInfo._id);
            if (bool == false) {
                Toast.makeText(getApplicationContext(), "Cannot update Karyakarta", Toast.LENGTH_LONG).show();
            } else {
                // The in-memory kid changes only after the row has been updated; text that is not
                // a whole number throws here and is reported through the catch.
                voterInfo.kid = Integer.parseInt(kname);
                synchData sData = new synchData();
                sData._id = voterInfo._id;
                sData.laid = voterInfo.baselaid;
                sData.partid = voterInfo.basepartid;
                sData.pdfid = voterInfo.baseserial;
                sData.queryType = "Update";
                sData.tbl = "tbl_voters";
                sData.whrField = "_id";
                sData.tabFields.add("kid");
                sData.tabValues.add(kname.trim());
                mydb.localSync(sData);

                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();

                return true;
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Fills message template 1 from MyDbHelper.getMessage by plain text replacement of the #...#
     * placeholders, so a placeholder absent from the template is simply ignored. On any exception
     * a toast shows and an empty string is returned.
     */
    private String createMessage(boolean familyRequired) {
        String ret = "";
        try {
            String msg = mydb.getMessage(1);

            msg = msg.replace("#NAME#", txtName.getText().toString().trim());
            // When the candidateWard resource is empty, #WARD# falls back to psid; for example
            // psid 12 gives 12, the same value #BOOTHID# receives.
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

            // #FAMILY# becomes a header block plus one line per family member, the name then the
            // label and voterno, for example <name> अ.नं:15; with a null or empty results only the
            // header is inserted.
            String family = "\n-----------\nFamily\n-----------\n";
            if (results != null) {
                if (!results.isEmpty()) {
                    family = "\n-----------\nFamily\n-----------\n";
                    for (int i = 0; i < results.size(); i++) {
                        VoterInfo voter = ((voterData) results.get(i)).getVoterInfo();
                        family += voter.vname + " अ.नं:" + voter.voterno + "\n";
                    }
                }
            }
            msg = msg.replace("#FAMILY#", family);
            ret = msg;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage().trim(), Toast.LENGTH_SHORT).show();
        }
        return ret;
    }

    private void loadKarykarta() {
        kbackgroundTask = new getKaryakarta(this, "Karykarta");
        kbackgroundTask.execute();
    }

    /**
     * Builds the plain-text slip in one of three layouts chosen by MyConstants.curLang: mr-IN,
     * gu-IN, or the English layout for any other value. The family block is appended only when
     * familyRequired is true, after trim removes its leading newline; with no family members only
     * the header is added.
     */
    private String whatsappSlip(boolean familyRequired) {
        String ret = "";
        String smsMsg = "";
        String family = "\n-------------------------------\nFamily\n-------------------------------\n";
        try {

            if (MyConstants.curLang.equals("mr-IN")) {
                smsMsg = "नाव: " + txtName.getText().toString().trim();
                // With an empty candidateWard both the list-part value and the serial prefix show
                // psid; for example psid 12 and voterno 345 give 12 followed by 12/345. Otherwise
                // the first value is candidateWard.
                if (getResources().getString(R.string.candidateWard).isEmpty())
                    smsMsg += "\n\nयादी भाग/प्रभाग: " + String.valueOf(voterInfo.psid) + "   अ.क्र. " + String.valueOf(voterInfo.psid) + "/" + String.valueOf(voterInfo.voterno);
                else
                    smsMsg += "\n\nयादी भाग/प्रभाग: " + String.valueOf(getResources().getString(R.string.candidateWard)) + "   अ.क्र. " + String.valueOf(voterInfo.psid) + "/" + String.valueOf(voterInfo.voterno);

                smsMsg += "\n\nपत्ता: " + txtAddress.getText().toString().trim();
                smsMsg += "\n\nमतदान केंद्र: " + txtPolling.getText().toString().trim() + "\n";

                if (familyRequired) {
                    family = "\n-------------------------------\nFamily\n-------------------------------\n";
                    if (results != null) {
                        if (!results.isEmpty()) {
                            family = "\n-------------------------------\nFamily\n-------------------------------\n";
                            for (int i = 0; i < results.size(); i++) {
                                VoterInfo voter = ((voterData) results.get(i)).getVoterInfo();
                                family += voter.vname + " अ.नं: " + voter.voterno + "\n";
                            }
                        }
                    }
                }
            }else

            if(MyConstants.curLang.equals("gu-IN")){
                // This layout always shows psid and voterno on separate lines and does not read
                // candidateWard.
                smsMsg = "નામ: " + txtName.getText().toString().trim()+"\nમથક નંબર: " + voterInfo.psid;
                smsMsg += "\nઅનુક્રમ નંબર: " + String.valueOf(voterInfo.voterno);
                smsMsg += "\nસરનામું: " + txtAddress.getText().toString().trim();
                smsMsg += "\nમતદાન મથક: " + txtPolling.getText().toString().trim() + "\n";

                if (familyRequired) {
                    family = "\n-------------------------------\nFamily\n-------------------------------\n";
                    if (results != null) {
                        if (!results.isEmpty()) {
                            family = "\n-------------------------------\nFamily\n-------------------------------\n";
                            for (int i = 0; i < results.size(); i++) {
                                VoterInfo voter = ((voterData) results.get(i)).getVoterInfo();
                                family += voter.vname + " अ.नं: " + voter.voterno + "\n";
                            }
                        }
                    }
                }

            }else {
                smsMsg = "Name: " + txtName.getText().toString().trim();
                // The prabhagNo label and candidateWard are joined with no separator, so any
                // spacing between them must come from the string resources.
                smsMsg += "\n" + getString(R.string.prabhagNo) + getResources().getString(R.string.candidateWard);
                smsMsg += "\nSerial No " + String.valueOf(voterInfo.voterno);
                smsMsg += "\nAddress: " + txtAddress.getText().toString().trim();
                smsMsg += "\nPolling Station: " + txtPolling.getText().toString().trim() + "\n";

                if (familyRequired) {
                    family = "\n-------------------------------\nFamily\n-------------------------------\n";
                    if (results != null) {
                        if (!results.isEmpty()) {
                            family = "\n-------------------------------\nFamily\n-------------------------------\n";
                            for (int i = 0; i < results.size(); i++) {
                                VoterInfo voter = ((voterData) results.get(i)).getVoterInfo();
                                family += voter.vname + " Serial No: " + voter.voterno + "\n";
                            }
                        }
                    }
                }
            }

            if (familyRequired) smsMsg += family.trim();
            ret = smsMsg;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage().trim(), Toast.LENGTH_SHORT).show();
        }
        return ret;
    }

    /**
     * Each case finishes the action that asked for the permission once it is granted: the two
     * phone cases check the other phone permission and either dial or request it, SMS opens the
     * composer, and camera opens Custom_CameraActivity. An empty grantResults, which happens when
     * the request is interrupted, is treated as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE_STATE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(ViewVoterActivity.this.activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        String uri = "tel:" + txtMobile.getText().toString().trim();
                        Intent Dial = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                        startActivity(Dial);
                    } else {
                        usrFunctions.requestUserPermission(Manifest.permission.CALL_PHONE, MY_PERMISSIONS_REQUEST_PHONE_CALL);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "You Must allow Phone Call Permission to Avail this feature", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_PHONE_CALL: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(ViewVoterActivity.this.activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        String uri = "tel:" + txtMobile.getText().toString().trim();
                        Intent Dial = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                        startActivity(Dial);
                    } else {
                        usrFunctions.requestUserPermission(Manifest.permission.READ_PHONE_STATE, MY_PERMISSIONS_REQUEST_PHONE_STATE);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "You Must allow Phone Call Permission to Avail this feature", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String msg = createMessage(false);
                    String smsUri = "smsto:" + txtMobile.getText().toString().trim();
                    Intent intent = new Intent(
                            Intent.ACTION_SENDTO, Uri.parse(smsUri));
                    intent.putExtra("sms_body", msg);
                    intent.putExtra("compose_mode", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "You must allow application to Send SMS", Toast.LENGTH_SHORT).show();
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
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only the getOtherData task is re-attached, and only while it is still running; the other
     * tasks keep the activity instance they were created with.
     */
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
     * Opens another instance of this screen for the tapped family member, passing the JSON held in
     * the row's textInfoObject view as VINFO.
     */
    private void onVoterClick(int position, View view) {
        Intent nextScreen = new Intent(getApplicationContext(), ViewVoterActivity.class);
        nextScreen.putExtra("VINFO", ((TextView) view.findViewById(R.id.textInfoObject)).getText().toString());
        startActivity(nextScreen);
    }

    /**
     * Runs on the UI thread after SearchFamily; builds the adapter from results and routes row
     * taps to onVoterClick.
     */
    private void onTaskCompletedFamily(Object response) {
        if (results != null) {
            mAdapter = new VoterRecyclerViewAdapter(results);
            mRecyclerView.setAdapter(mAdapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, 1);
            mRecyclerView.addItemDecoration(dividerItemDecoration);

            if (mAdapter != null) {
                mAdapter.setOnItemClickListener(new VoterRecyclerViewAdapter.MyClickListener() {
                    @Override
                    public void onItemClick(int position, View view) {
                        onVoterClick(position, view);
                    }
                });
            }
        }
    }

    /**
     * Shows the bitmap loaded by loadImage and turns the view 90 degrees; a null bitmap from a
     * failed decode clears the image.
     */
    private void onTaskCompletedNow(Object response){
        try {
            imgVoter.setImageBitmap(btVoter);
            imgVoter.setRotation(90f);
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Splits otherData on '#': exactly two parts set caste and occupation, as A#B does. Java's
     * split drops trailing empty parts, so A# yields one part and sets caste to A, while #B yields
     * two, an empty caste and occupation B. Three or more parts, like A#B#C, lose every '#' and go
     * to caste as ABC.
     */
    private void onTaskCompleted(Object response) {
        if (!otherData.isEmpty()) {
            String[] otherDatas = otherData.split("#");
            if (otherDatas.length == 2) {
                txtCast.setText(otherDatas[0].trim());
                txtOccupation.setText(otherDatas[1].trim());
            } else {
                if (otherData.startsWith("#")) {
                    txtOccupation.setText(otherData.replace("#", ""));
                } else {
                    txtCast.setText(otherData.replace("#", ""));
                }
            }
        }
    }

    /**
     * Binds the rows from getKaryakarta to the list inside Kdialog and shows the dialog; nothing
     * happens when karyalv is null.
     */
    private void onKarykartaTaskCompleted(Object response) {
        if (karyalv != null) {
            final YadiBinder yadibinder = new YadiBinder(this, yadiDataCollection);
            karyalv.setAdapter(yadibinder);
            Kdialog.show();

        }
    }


    private void showErrorMessage(Exception ex) {
        Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Loads the family with getFamily(fid, _id) on a worker thread straight into results;
     * onPostExecute, on the UI thread, shows any error and then builds the adapter either way.
     */
    private class SearchFamily extends AsyncTask<String, String, String> {
        private ViewVoterActivity activity;
        private Object response;
        private boolean completed;
        Exception exception = null;

        public SearchFamily(ViewVoterActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * If getFamily throws, results keeps its earlier value, the empty list from onCreate, and
         * the adapter is built from that.
         */
        protected String doInBackground(String... aurl) {
            try {
                MyDbHelper mydb = new MyDbHelper(activity);

                results = mydb.getFamily(voterInfo.fid, voterInfo._id);

            } catch (Exception e) {
                this.exception = e;
            }
            return null;
        }

        protected void onPostExecute(String unused) {
            completed = true;
            if (exception != null) {
                activity.showErrorMessage(exception);
            }
            if (activity != null) {
                activity.onTaskCompletedFamily(response);
            }
        }


        public void setActivity(ViewVoterActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }

    }

    /**
     * Reads this voter's extra text with getOtherData and the area list on a worker thread;
     * onTaskCompleted then splits the text into caste and occupation. Only an SQLException is
     * shown to the user, other exceptions are only printed, and the screen keeps the jid and oid
     * numbers.
     */
    private class getOtherData extends AsyncTask<String, String, String> {
        private ViewVoterActivity activity;
        private Object response;
        private boolean completed;
        Exception exception = null;

        public getOtherData(ViewVoterActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... aurl) {
            try {
                MyDbHelper helper = new MyDbHelper(activity);
                try {
                    otherData = helper.getOtherData(voterInfo);
                    AreaAddress = mydb.getAreaData();
                } catch (SQLException sqle) {
                    this.exception = sqle;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The toast and callback go to whichever activity the task points to now, which onResume
         * may have changed through setActivity.
         */
        protected void onPostExecute(String unused) {
            completed = true;
            if (exception != null) {
                activity.showErrorMessage(exception);
            }
            if (activity != null) {
                activity.onTaskCompleted(response);
            }
        }

        /**
         * Lets onResume point the task at a new activity instance; completed records whether
         * onPostExecute has already run.
         */
        public void setActivity(ViewVoterActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }

    }

    /**
     * Decodes the captured photo at reduced size on a worker thread and hands it to
     * onTaskCompletedNow; it also dismisses pDialog when that field is set.
     */
    private class loadImage extends AsyncTask<String, String, String> {
        private ViewVoterActivity activity;
        private Object response;
        private boolean completed;

        public loadImage(ViewVoterActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... aurl) {
            try {
                File dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
                // genString still holds app_id_psid_voterno here, because onCreate starts this
                // task only when that file exists and does not reassign the name in that branch.
                btVoter = resizeBitmap(100, 100, dirFile.getPath() + File.separator + genString + ".jpg");



            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String unused) {
            completed = true;

            if (activity != null) {
                activity.onTaskCompletedNow(response);
            }
            if (pDialog != null)
                pDialog.dismiss();
        }

        public void setActivity(ViewVoterActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }

    }

    /**
     * Loads the chooser rows while a non-cancellable progress dialog covers the screen; valuesFor
     * picks the query, this activity only passes Karykarta, and nothing is queried when karyalv is
     * null.
     */
    private class getKaryakarta extends AsyncTask<String, String, String> {
        private ViewVoterActivity activity;
        private Object response;
        private boolean completed;
        private String valuesFor = "";

        public getKaryakarta(ViewVoterActivity activity, String valuesFor) {
            this.activity = activity;
            this.valuesFor = valuesFor;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is created and shown on the UI thread before doInBackground
            // starts, and only onPostExecute dismisses it.
            pDialog = new ProgressDialog(ViewVoterActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                MyDbHelper mydb = new MyDbHelper(activity);
                try {
                    if (karyalv != null) {
                        // The database is opened only around the single query chosen by valuesFor.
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
            if (pDialog!=null)
                pDialog.dismiss();
        }

        public void setActivity(ViewVoterActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyKarykartaTaskCompleted();
            }
        }

        private void notifyKarykartaTaskCompleted() {
        }
    }

    /**
     * This method decodes the image using inSampleSize and returns a smaller image
     *
     * @param reqWidth  desired resize width
     * @param reqHeight desired resize height
     * @param path      input file path
     * @return bitmap
     *
     */

    public Bitmap resizeBitmap(int reqWidth, int reqHeight, String path) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // When the file cannot be decoded both sizes are -1, the divisions below give 0 and the
        // final decode returns null.
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (reqWidth > 0 || reqHeight > 0) { //if neither reqWidth nor reqHeight is given then avoid resize

            // The smaller ratio keeps both sides at or above the requested size. Example: a 400 by
            // 300 photo with 100 by 100 gives min(4, 3) = 3, which the decoder rounds down to 2,
            // decoding 200 by 150; a factor below 1 decodes at full size.
            inSampleSize = Math.min(
                    width / reqWidth,
                    height / reqHeight);
        }

        // pass inSampleSize to decode the image accordingly
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(path, options);
    }


    /**
     * Draws the bottom bitmap below the top bitmap on a white canvas
     * */

    public Bitmap mergeBitmap(Bitmap topBitmap, Bitmap bottomBitmap)
    {

        int width, height = 0;

        // The canvas is as wide as the wider image and as tall as both together; the bottom image
        // is drawn 25 pixels in and 4 pixels up, over the top image's last four rows. Example: top
        // 900 by 200 and bottom 900 by 500 give a 900 by 700 canvas with the bottom starting at y
        // 196.
        width = topBitmap.getWidth();
        if(topBitmap.getWidth() > bottomBitmap.getWidth())
        {
            width = topBitmap.getWidth();
        }
        else
        {
            width = bottomBitmap.getWidth();
        }
        height = topBitmap.getHeight() + bottomBitmap.getHeight();

        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The white fill shows wherever neither image covers, such as the 25-pixel strip left of
        // the bottom image and, in the example above, rows 696 to 699.
        mBitmap.eraseColor(Color.WHITE);


        Canvas canvas = new Canvas(mBitmap);

        canvas.drawBitmap(topBitmap, 0f, 0f, null);
        canvas.drawBitmap(bottomBitmap, 25f, topBitmap.getHeight()-4, null);

        return mBitmap;
    }

    /**
     * Writes bmp as a quality-100 JPEG to Pictures/VotersDB/c.jpg, creating the folder if needed,
     * and returns that path; it returns null only when the folder is absent and cannot be created.
     */
    private String savebitmap(Bitmap bmp) {
        File dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
        // have the object build the directory structure, if needed.
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            Log.d("VotersDB", "failed to create directory");
            return null;
        }
        // The fixed name means each share replaces the image written by the previous one.
        File file = new File(dirFile.getPath() + File.separator + "c.jpg");
        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("file", "" + file);
        return dirFile.getPath()+ File.separator + "c.jpg";
    }

}
