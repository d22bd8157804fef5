/*
 * Shows one voter's record, lets the user edit its fields, and shares or prints a slip built from
 * that record. The record arrives as JSON in the launching intent, is parsed into voterInfo, and
 * fills the views in onCreate. Background tasks then load the extra caste/occupation text, the
 * area list, the family list and the stored photo, each calling back into a completion method on
 * the UI thread. Every edit follows the same path: a MyDbHelper.updateRecord on tbl_voters keyed
 * by the voter's _id, then, if that succeeds, a synchData entry queued through localSync. Shared
 * fields such as results, genString, pDialog and yadiDataCollection pass data between the
 * handlers, the tasks and the message builders.
 */
package com.cybelio.etech.bjp17;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Most views are bound once in onCreate and then read back by the message builders, so the text on
 * screen, not voterInfo, is the source for the name, address, card and polling station in every
 * slip.
 */
public class VoterDetailsActivity extends AppCompatActivity {

    Context ctx;
    Activity activity;

    CircleImageView imgVoter;
    TextView txtName, txtYadibhag, txtSerial, txtAgeSex, txtCard, txtAddress, txtPolling, txtNative, txtAdhar, txtBirthDate, txtAniversary, txtMobile, txtCast, txtOccupation, txtColor,txtNewAddress;
    ToggleButton txtDead;
    ImageView btnCall, btnSMS, btnBTprint, btnWhatsApp, btnKarykarta,btnVoted,btnNewAddress,btnAddContact,btnAddMobile,btnMachinePrint;
    Button btnNavigate,btnLocation,btnSaveData;

    /**
     * Static, so the reference outlives a recreated activity; onResume uses it to point a
     * still-running task at the new instance.
     */
    private static getOtherData backgroundTask;
    private static getKaryakarta kbackgroundTask;
    private static loadImage loadbackgroundTask;
    Gson gson = null;
    Dialog Kdialog = null;
    ListView karyalv;
    /**
     * Filled by getKaryakarta from whichever list was asked for (workers, castes or occupations)
     * and read by onKarykartaTaskCompleted to build the dialog adapter; each load overwrites the
     * previous one.
     */
    List<HashMap<String, String>> yadiDataCollection;
    /**
     * Created by getKaryakarta before each list load and dismissed when that task or loadImage
     * finishes; it stays null until the first list load.
     */
    ProgressDialog pDialog;
    /**
     * Parsed from the "VINFO" extra; every update method reads its _id and base fields, so a null
     * here makes the handlers below throw.
     */
    VoterInfo voterInfo = null;
    /**
     * Set by getOtherData to a "#"-separated pair and split apart in onTaskCompleted.
     */
    String otherData = "";
    /**
     * genString is the base file name of the voter photo, without extension; vinfo keeps the raw
     * JSON so it can be forwarded unchanged to the print screen.
     */
    String genString = "", vinfo = "";
    MyDbHelper mydb = null;
    /**
     * A value of 0 in either coordinate means no fix yet; btnLocation tries to read a fix again
     * only in that case.
     */
    double longitude = 0;
    double latitude = 0;
    /**
     * Written by loadImage on its worker thread and shown by onTaskCompletedNow after the task
     * ends, so it is only read after the write.
     */
    Bitmap btVoter = null;
    userFunctions usrFunctions;
    SearchFamily backgroundTaskFamily;
    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    VoterRecyclerViewAdapter mAdapter;
    /**
     * Holds voterData rows for the same family; SearchFamily replaces it, and createMessage,
     * whatsappSlip and the print handler all read it, treating null or empty as no family.
     */
    ArrayList results;
    /**
     * Request codes passed to requestUserPermission and matched again in
     * onRequestPermissionsResult, so each must stay distinct.
     */
    private static final int MY_PERMISSIONS_REQUEST_PHONE_CALL = 30, MY_PERRMISSIONS_REQUEST_CONTACT = 48, MY_PERRMISSIONS_REQUEST_CAMERA = 51, MY_PERMISSIONS_REQUEST_SEND_SMS = 36, MY_PERMISSIONS_REQUEST_PHONE_STATE = 33;
    private static String TAG = "SunmiPrinterTest";
    /**
     * The printer wraps each job in beginTransaction and commitTransaction; the callback set in
     * onCreate only logs what the printer reports.
     */
    private V1Printer printer;
    private ICallback callback;
    /**
     * Pending edits that the save button writes; an empty string means nothing to save for that
     * field, so clearing a field through these dialogs is never written.
     */
    String mobileChange,newAddressChange,adharChange,nativeChange;
    /**
     * Entries in the form id-name, loaded by getOtherData and shown in the new-address spinner;
     * updateNewAddress splits them on the dash.
     */
    String[] AreaAddress;
    /**
     * Binds the views, fills them from the parsed record, picks a photo source, starts the
     * background loads and wires every button. The record must be parsed before any handler runs,
     * since all of them read voterInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voter_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ctx = this;
        activity = this;

        // The callback only logs the three printer events under TAG; print failures inside the job
        // are handled by the catch in the machine-print handler instead.
        printer = new V1Printer(this);
        callback = new ICallback() {
            @Override
            public void onRunResult(final boolean isSuccess) {
                Log.i(TAG, "onRunResult:" + isSuccess);
            }

            @Override
            public void onReturnString(final String result) {
                Log.i(TAG, "onReturnString:" + result);
            }

            @Override
            public void onRaiseException(int code, final String msg) {
                Log.i(TAG, "onRaiseException:" + code + ":" + msg);
            }
        };
        printer.setCallback(callback);

        // Cleared on every creation so a new screen starts with nothing pending for the save
        // button.
        mobileChange = "";
        newAddressChange = "";
        adharChange = "";
        nativeChange = "";

        mydb = new MyDbHelper(ctx);
        usrFunctions = new userFunctions(ctx, this);

        TextView txtPartIDTitle = (TextView) findViewById(R.id.txtVyadibhag);
        // The label above the part number follows the area type held in MyConstants.srHint; any
        // value other than the three names falls back to the part label.
        if(MyConstants.srHint.equals("Boothwise")){
            txtPartIDTitle.setText(getString(R.string.boothNo));
        }else if(MyConstants.srHint.equals("Prabhag")){
            txtPartIDTitle.setText(getString(R.string.prabhagNo));
        }else if(MyConstants.srHint.equals("Ward")){
            txtPartIDTitle.setText(getString(R.string.wardNo));
        }else{
            txtPartIDTitle.setText(getString(R.string.partNo));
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

        // Only one print button is visible: the built-in printer button when forMachine is set,
        // the separate print screen button otherwise.
        if(MyConstants.forMachine){
            btnBTprint.setVisibility(View.GONE);
        }else{
            btnMachinePrint.setVisibility(View.GONE);
        }
        Bundle extras = getIntent().getExtras();

        gson = new Gson();
        vinfo = extras.getString("VINFO");
        // If the extra is missing, extras is null and the next line throws, so callers must always
        // put "VINFO"; a JSON that parses to null skips the whole fill block below.
        voterInfo = gson.fromJson(vinfo, VoterInfo.class);
        // getLastKnownLocation can return null when there is no cached fix, which throws on
        // getLongitude; the catch turns any such failure into 0,0.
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
            txtYadibhag.setText("" + voterInfo.psid);
            txtSerial.setText("" + voterInfo.voterno);
            TextView txtOldReferences = (TextView) findViewById(R.id.txtOldRef);
            txtOldReferences.setText(voterInfo.previousward+"/"+voterInfo.previousserial);
            txtAgeSex.setText(voterInfo.sex + "/" + voterInfo.age);
            txtCard.setText(voterInfo.vcard);
            txtAddress.setText(voterInfo.houseno + " " + voterInfo.partbname);
            txtPolling.setText(voterInfo.psname);
            txtNative.setText(voterInfo.nativePlace);
            txtAdhar.setText(voterInfo.adhar);
            txtBirthDate.setText(voterInfo.birthdate);
            txtAniversary.setText(voterInfo.aniversary);
            // Only the exact string "false" counts as alive; any other value, including an empty
            // one, checks the toggle. This runs before the change listener is attached, so it does
            // not write to the database.
            if(voterInfo.isdead.equals("false")){
                txtDead.setChecked(false);
            }else{
                txtDead.setChecked(true);
            }

            txtMobile.setText(voterInfo.mobile);
            txtCast.setText("" + voterInfo.jid);
            txtOccupation.setText("" + voterInfo.oid);
            txtNewAddress.setText(voterInfo.newaddr);

            // Same rule as the dead flag: only "false" shows the not-voted icon.
            if(voterInfo.isvoted.equals("false")){
                btnVoted.setImageResource(R.drawable.nonvoted);
            }else{
                btnVoted.setImageResource(R.drawable.voted);
            }

            // The navigate button appears only when a home location was saved earlier by
            // btnLocation, which stores it as "lat,long".
            if(!voterInfo.homelocation.isEmpty()){
                btnNavigate.setVisibility(View.VISIBLE);
                btnNavigate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The start point is the fix read in onCreate or by btnLocation; with no
                        // fix it is sent as 0.0,0.0 and the destination is the stored home
                        // location as-is.
                        String sourcelat = String.valueOf(latitude);
                        String sourcelog = String.valueOf(longitude);

                        Intent navigation = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr=" + sourcelat + "," + sourcelog
                                        + "&daddr=" + voterInfo.homelocation));
                        startActivity(navigation);
                    }
                });
            }else{
                btnNavigate.setVisibility(View.GONE);
            }

            File imgFile = new File(android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
            // The photo name is app id, part id and serial joined by underscores; with psid 12 and
            // voterno 345 it becomes <app_id>_12_345, stored as a .jpg under Pictures/VotersDB.
            genString = getResources().getString(R.string.app_id) + "_" + voterInfo.psid + "_" + voterInfo.voterno;

            File f = new File(imgFile.getPath() + File.separator + genString + ".jpg");

            imgVoter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // genString is reassigned to "voter" plus the serial in the photo-folder
                    // branch below, so the name given to the camera screen depends on which
                    // photo branch ran.
                    if (genString.toString().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Cannot Open Camera Please try Again", Toast.LENGTH_SHORT).show();
                    } else {
                        // With camera permission granted the camera screen gets the file name and
                        // the voter id; otherwise only a permission request is made, and
                        // onRequestPermissionsResult opens the camera once it is granted.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            Intent myIntent = new Intent(getApplicationContext(), Custom_CameraActivity.class);
                            myIntent.putExtra("imgName", genString);
                            myIntent.putExtra("voterID", voterInfo._id);
                            startActivity(myIntent);
                        } else {
                            usrFunctions.requestUserPermission(Manifest.permission.CAMERA, MY_PERRMISSIONS_REQUEST_CAMERA);
                        }
                    }
                }
            });
            // The match is exact and case-sensitive against the four stored names; anything else,
            // including the upper-case values the color dialog writes into voterInfo, gets the
            // black border and the "other" label.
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
            // Photo lookup order: a picture taken on this device in Pictures/VotersDB, then a file
            // in the MyConstants.voterPhotos folder, then an asset named by the old ward and
            // serial, and finally the placeholder drawable.
            if (f.exists()) {
                try {
                    // Decoding runs off the UI thread; onTaskCompletedNow shows the result.
                    // genString is not changed on this branch, so the task opens the same file
                    // that was just found.
                    loadbackgroundTask = new loadImage(this);
                    loadbackgroundTask.execute();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else if (!MyConstants.voterPhotos.isEmpty()) {
                genString = "voter" + voterInfo.voterno;
                File photoPath = new File(MyConstants.voterPhotos + File.separator + genString + ".jpg");
                if (photoPath.exists()) {
                    try {
                        Picasso.with(ctx).load(photoPath).resize(50, 50).into(imgVoter);
                    } catch (Exception e) {
                        Toast.makeText(ctx.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        InputStream ims = null;
                        try {
                            // Bundled assets are grouped by old ward, so a voter with previousward
                            // 4 and previousserial 88 is looked up as 4/voter88.jpg; a missing
                            // asset throws and falls back to the placeholder.
                            ims = ctx.getAssets().open(voterInfo.previousward+"/voter"+voterInfo.previousserial+ ".jpg");
                            Drawable d = Drawable.createFromStream(ims, null);
                            imgVoter.setImageDrawable(d);
                        } catch (Exception ex) {
                            Picasso.with(ctx).load(R.drawable.nophoto).into(imgVoter);
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                try {
                    InputStream ims = null;
                    try {
                        try {
                            ims = ctx.getAssets().open(voterInfo.previousward+"/voter"+voterInfo.previousserial+ ".jpg");
                            Drawable d = Drawable.createFromStream(ims, null);
                            imgVoter.setImageDrawable(d);
                        } catch (Exception e) {
                            Picasso.with(ctx).load(R.drawable.nophoto).into(imgVoter);
                        }
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }
            }
        }
        // Loads the caste/occupation text and the area list; onTaskCompleted fills the views when
        // it ends, and AreaAddress is needed before the new-address dialog can build its spinner.
        backgroundTask = new getOtherData(this);
        backgroundTask.execute();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Toggles on the in-memory flag: "true" writes "false", anything else writes "true", then
        // the flag and icon are updated to match.
        btnVoted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(voterInfo.isvoted.equals("true")){
                    updateIsVoted("false");
                    voterInfo.isvoted="false";
                    btnVoted.setImageResource(R.drawable.nonvoted);
                }else{
                    updateIsVoted("true");
                    voterInfo.isvoted="true";
                    btnVoted.setImageResource(R.drawable.voted);
                }
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least 10 characters after trimming are required before dialling; shorter
                // numbers show the error dialog instead.
                if (txtMobile.getText().toString().trim().length() > 9) {
                    // Both CALL_PHONE and READ_PHONE_STATE are checked, one at a time; each
                    // missing one is requested, and the permission callback continues the chain
                    // until both are held.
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
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);// this parameter is context
                    builder.setTitle(getResources().getString(R.string.phone_error_head));
                    builder.setMessage(getResources().getString(R.string.phone_error_msg));
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            }
        });

        btnSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is built without the slip layout; the SMS app is opened on the
                // number with the text filled in, not sent directly.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                    String smsmessage = createMessage(false);
                    String uri = "smsto:" + txtMobile.getText().toString().trim();
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                    smsIntent.putExtra("sms_body", smsmessage);
                    smsIntent.putExtra("compose_mode", true);
                    startActivity(smsIntent);
                } else {
                    usrFunctions.requestUserPermission(Manifest.permission.SEND_SMS, MY_PERMISSIONS_REQUEST_SEND_SMS);
                }
            }
        });

        btnBTprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The print screen gets the raw voter JSON, the family as a JSON list of VoterInfo
                // when results has any rows, and a slip text built without the family block.
                Intent myIntent = new Intent(getApplicationContext(), BalajiBTActivity.class);
                myIntent.putExtra("VINFO", vinfo);
                if (results != null) {
                    if (!results.isEmpty()) {
                        List<VoterInfo> details = new ArrayList<>(results.size());
                        for (int i = 0; i < results.size(); i++) {
                            details.add(((voterData) results.get(i)).getVoterInfo());
                        }
                        myIntent.putExtra("VFAMILY", gson.toJson(details));
                    }
                }
                myIntent.putExtra("MSG", whatsappSlip(false));
                startActivity(myIntent);
            }
        });

        btnMachinePrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is built on the UI thread and captured as final so the print job, which
                // runs on the pool thread, reads a fixed message.
                if(MyConstants.forMachine){
                    final String message = createMessage(true);
                    ThreadPoolManager.getInstance().executeTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Converter cvt = new Converter();
                                // The slip text is drawn into a bitmap 375 pixels wide at size 30
                                // before being sent to the printer.
                                Bitmap bm = cvt.textAsBitmap(message, 30, 0, Color.BLACK, Typeface.DEFAULT_BOLD, 375);
                                Bitmap headerBitmap = null;
                                // A header image saved in the app's files folder takes priority;
                                // if it is missing or cannot be opened, the bundled header
                                // drawable is used.
                                File imgFile = new  File(ctx.getFilesDir()+"/header.jpg");
                                if(imgFile.exists()){
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    try {
                                        headerBitmap = BitmapFactory.decodeStream(new FileInputStream(imgFile), null, options);
                                    } catch (FileNotFoundException e) {
                                        headerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.header);
                                    }
                                }else{
                                    headerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.header);
                                }
                                // The header and the text are sent as one job between
                                // beginTransaction and commitTransaction, followed by three blank
                                // lines to feed the paper.
                                printer.beginTransaction();
                                printer.printBitmap(headerBitmap);
                                printer.printBitmap(bm);
                                printer.lineWrap(3);
                                printer.commitTransaction();
                            } catch (Exception ex) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(),"Print Request did not completed",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }else{
                    Toast.makeText(getApplicationContext(),"Please Contact Northwind Labs For Machine Support",Toast.LENGTH_LONG).show();
                }
            }
        });

        btnWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the slip as an image and shares it: the text is drawn at size 60 and 900
                // pixels wide, placed under a background slip image, saved as a JPEG, and handed
                // to the system share chooser.
                String wapmessage = createMessage(true);
                PackageManager pm = getPackageManager();
                try {
                    Converter cvt = new Converter();
                    Bitmap bm = cvt.textAsBitmap(wapmessage, 60, 0, Color.BLACK, Typeface.DEFAULT_BOLD, 900);
                    Bitmap slipBitmap = null;
                    // A slip.jpg in the files folder replaces the bundled slip drawable when
                    // present, in the same way as the print header.
                    File imgFile = new  File(ctx.getFilesDir()+"/slip.jpg");
                    if(imgFile.exists()){
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        try {
                            slipBitmap = BitmapFactory.decodeStream(new FileInputStream(imgFile), null, options);
                        } catch (FileNotFoundException e) {
                            slipBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.slip)).getBitmap();
                        }
                    }else{
                        slipBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.slip)).getBitmap();
                    }
                    // The slip background goes on top and the rendered text underneath; savebitmap
                    // always writes to the same c.jpg, so each share overwrites the last image.
                    Bitmap newbm = mergeBitmap(slipBitmap, bm);
                    String path = savebitmap(newbm);
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    Uri screenshotUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(path));

                    try {
                        InputStream stream = getContentResolver().openInputStream(screenshotUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The share intent carries the JPEG as EXTRA_STREAM with an image MIME type;
                    // any failure while building or launching it ends in the catch below.
                    waIntent.setType("image/jpeg");
                    waIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                    startActivity(Intent.createChooser(waIntent, "Share image using"));
                } catch (Exception e) {
                    Toast.makeText(ctx, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens a five-button dialog; each choice writes the color to the database through
        // updateColor, sets voterInfo.color, and closes the dialog. The border and label set in
        // onCreate are not redrawn here.
        txtColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ctx);
                dialog.setContentView(R.layout.colordialog);
                dialog.setTitle(getString(R.string.redgreenTitle));

                Button listBtnRed = (Button) dialog.findViewById(R.id.listBtn_Red);
                Button listBtnYellow = (Button) dialog.findViewById(R.id.listBtn_Yellow);
                Button listBtnGreen = (Button) dialog.findViewById(R.id.listBtn_Green);
                Button listBtnOrange = (Button) dialog.findViewById(R.id.listBtn_Orange);
                Button listBtnOther = (Button) dialog.findViewById(R.id.listBtn_Other);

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
                        // "Other" stores an empty color, which onCreate later shows with the black
                        // border.
                        updateColor("");
                        voterInfo.color = "";
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // The dialog and list must exist before loadKarykarta runs, because getKaryakarta only
        // loads data when karyalv is set and shows Kdialog once the list is bound.
        btnKarykarta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Kdialog = new Dialog(ctx);
                Kdialog.setContentView(R.layout.karykartadialog);
                Kdialog.setTitle(getString(R.string.str_chooseKarykarta));
                karyalv = (ListView) Kdialog.findViewById(R.id.lstKaryakarta);
                karyalv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView txtKID = (TextView) view.findViewById(R.id.tvyadiNo);
                        // Each row shows its id as the second part of a slash pair, so a row
                        // reading 3/17 yields id 17; a row with no slash makes index 1 throw.
                        String[] kdetails = txtKID.getText().toString().trim().split("/");
                        TextView txtKname = (TextView) view.findViewById(R.id.tvYadiName);
                        String kName = txtKname.getText().toString().trim();
                        updateKarykarta(kdetails[1], kName);
                        Kdialog.dismiss();
                    }
                });
                loadKarykarta();
            }
        });

        // Writes only the pending edits that are non-empty, in the order native place, Aadhaar,
        // mobile; each write is independent and reports its own failure.
        btnSaveData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!nativeChange.isEmpty()){
                    updateNative(nativeChange);
                }
                if(!adharChange.isEmpty()){
                    updateAdharNumber(adharChange);
                }
                if(!mobileChange.isEmpty()){
                    updateMobileNumber(mobileChange);
                }
                Toast.makeText(getApplicationContext(),"Information Saved Successfully",Toast.LENGTH_LONG).show();
            }
        });

        // Reuses the worker list dialog for castes: loadJat fills it, and a chosen row writes its
        // id and name through updateJat. The label changes only when the write succeeds.
        txtCast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Kdialog = new Dialog(ctx);
                Kdialog.setContentView(R.layout.karykartadialog);
                Kdialog.setTitle(getString(R.string.str_chooseKarykarta));
                karyalv = (ListView) Kdialog.findViewById(R.id.lstKaryakarta);
                karyalv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView txtKID = (TextView) view.findViewById(R.id.tvyadiNo);
                        String[] kDetails = txtKID.getText().toString().trim().split("/");
                        TextView txtKname = (TextView) view.findViewById(R.id.tvYadiName);
                        String kName = txtKname.getText().toString().trim();
                        boolean updated = updateJat(kDetails[1], kName);
                        if (updated) {
                            TextView textid = (TextView) view.findViewById(R.id.tvYadiName);
                            txtCast.setText(textid.getText().toString());
                        }
                        Kdialog.dismiss();
                    }
                });
                loadJat();
            }
        });

        // Same flow as the caste picker, filled from the occupation list by loadOccupation and
        // saved with updateOccupation.
        txtOccupation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Kdialog = new Dialog(ctx);
                Kdialog.setContentView(R.layout.karykartadialog);
                Kdialog.setTitle(getString(R.string.str_chooseKarykarta));
                karyalv = (ListView) Kdialog.findViewById(R.id.lstKaryakarta);
                karyalv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView txtKID = (TextView) view.findViewById(R.id.tvyadiNo);
                        String[] kDetails = txtKID.getText().toString().trim().split("/");
                        TextView txtKname = (TextView) view.findViewById(R.id.tvYadiName);
                        String kName = txtKname.getText().toString().trim();
                        boolean updated = updateOccupation(kDetails[1], kName);
                        if (updated) {
                            TextView textid = (TextView) view.findViewById(R.id.tvYadiName);
                            txtOccupation.setText(textid.getText().toString());
                        }
                        Kdialog.dismiss();
                    }
                });
                loadOccupation();
            }
        });

        // The picker opens on today's date; the chosen date is written to the database year first
        // and shown to the user day first.
        txtBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar newCalendar = Calendar.getInstance();
                int year = newCalendar.get(Calendar.YEAR);
                int month = newCalendar.get(Calendar.MONTH);
                int day = newCalendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {

                    // Example: 5 March 1990 arrives as year 1990, monthOfYear 2, dayOfMonth 5.
                    // mInt is 3, month0 becomes "03-1990" and month "1990-03-", giving
                    // "05-03-1990" for display and "1990-03-05" for the database.
                    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                        String month = ""+year + "-";
                        String month0 = "";
                        int mInt = monthOfYear+1;
                        if(mInt<10){
                            month0 = month0+"0"+mInt+"-"+String.valueOf(year);
                            month = month+"0"+mInt+"-";
                        }else{
                            month0 = month0+mInt+"-"+String.valueOf(year);
                            month = month+mInt+"-";
                        }
                        // Days below 10 get a leading zero in both forms; the display text and
                        // voterInfo change only when updateDob succeeds.
                        if(dayOfMonth<10){
                            String dateresult = "0"+dayOfMonth+"-"+month0;
                            String dateresult0 = month + "0" + dayOfMonth;
                            boolean updated = updateDob(dateresult0);
                            if (updated) {
                                voterInfo.birthdate = dateresult;
                                txtBirthDate.setText(dateresult);
                            }
                        }else{
                            String dateresult = dayOfMonth + "-"+month0;
                            String dateresult0 = month + dayOfMonth;
                            boolean updated = updateDob(dateresult0);
                            if (updated) {
                                voterInfo.birthdate = dateresult;
                                txtBirthDate.setText(dateresult);
                            }
                        }
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });

        // Same date handling as the birth date, saved through updateAniverasy into the aniversary
        // column.
        txtAniversary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar newCalendar = Calendar.getInstance();
                int year = newCalendar.get(Calendar.YEAR);
                int month = newCalendar.get(Calendar.MONTH);
                int day = newCalendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String month = ""+year + "-";
                        String month0 = "";
                        int mInt = monthOfYear+1;
                        if(mInt<10){
                            month0 = month0+"0"+mInt+"-"+String.valueOf(year);
                            month = month+"0"+mInt+"-";
                        }else{
                            month0 = month0+mInt+"-"+String.valueOf(year);
                            month = month+mInt+"-";
                        }
                        if(dayOfMonth<10){
                            String dateresult = "0"+dayOfMonth+"-"+month0;
                            String dateresult0 = month + "0" + dayOfMonth;
                            boolean updated = updateAniverasy(dateresult0);
                            if (updated) {
                                voterInfo.aniversary = dateresult;
                                txtAniversary.setText(dateresult);
                            }
                        }else{
                            String dateresult = dayOfMonth + "-"+month0;
                            String dateresult0 = month + dayOfMonth;
                            boolean updated = updateAniverasy(dateresult0);
                            if (updated) {
                                voterInfo.aniversary = dateresult;
                                txtAniversary.setText(dateresult);
                            }
                        }
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });

        // The entered native place is only stored in nativeChange and shown; it reaches the
        // database when the save button is pressed.
        txtNative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);// this parameter is context
                builder.setTitle("Native Place");// Your Dialog's Title
                builder.setMessage("Enter Native Place");// Your Message
                final EditText input = new EditText(ctx);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String value = input.getText().toString();
                        nativeChange = value;
                        txtNative.setText(value);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "No Value Entered", Toast.LENGTH_LONG).show();
                    }
                });
                builder.show();
            }
        });

        // Values shorter than 10 characters are rejected with a toast; longer ones are shown and
        // held in adharChange until the save button is pressed.
        txtAdhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);// this parameter is context
                builder.setTitle("Adhar Card Number");// Your Dialog's Title
                builder.setMessage("Enter Adhar Number");// Your Message
                final EditText input = new EditText(ctx);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String value = input.getText().toString();
                        if(value.length()<10){
                            Toast.makeText(getApplicationContext(), "Adhar Should be atleast 11 digit Long", Toast.LENGTH_LONG).show();
                        }else{
                            txtAdhar.setText(value);
                            adharChange = value;
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "No Value Given", Toast.LENGTH_LONG).show();
                    }
                });
                builder.show();
            }
        });

        // Builds a dialog with a spinner over AreaAddress and a text box; until getOtherData has
        // loaded AreaAddress, a tap does nothing.
        btnNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AreaAddress == null)
                    return;
                final Dialog dialog = new Dialog(VoterDetailsActivity.this);
                dialog.requestWindowFeature(1);
                dialog.setContentView(R.layout.addresspopup);
                Spinner areaSpinner = (Spinner) dialog.findViewById(R.id.popupspinner);
                ArrayAdapter dataAdapter = new ArrayAdapter(VoterDetailsActivity.this,
                        android.R.layout.simple_spinner_item, AreaAddress);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                areaSpinner.setAdapter(dataAdapter);
                final Spinner popupSpinner = areaSpinner;
                final EditText txtdetailedAddress = (EditText) dialog.findViewById(R.id.popuptext);
                Button saveaddress = (Button) dialog.findViewById(R.id.btnPopupSave);
                saveaddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newAddressChange = txtdetailedAddress.getText().toString();
                        // Unlike the other text fields, the address is written straight away,
                        // together with the area chosen in the spinner.
                        updateNewAddress(txtdetailedAddress.getText().toString(),popupSpinner.getSelectedItem().toString());
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // A number of 10 or more characters becomes the pending mobile change and is shown at
        // once; it is written only by the save button.
        btnAddMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);// this parameter is context
                builder.setTitle("Mobile No");// Your Dialog's Title
                builder.setMessage("Enter Mobile Number");// Your Message
                final EditText input = new EditText(ctx);
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                builder.setView(input);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String value = input.getText().toString();
                        if(value.length()<10){
                            Toast.makeText(getApplicationContext(), "Number Should be atleast 10 digit Long", Toast.LENGTH_LONG).show();
                        }else{
                            mobileChange = value;
                            txtMobile.setText(value);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "No Contact Selected", Toast.LENGTH_LONG).show();
                    }
                });
                builder.show();
            }
        });

        // The contacts picker is limited to phone entries; its result comes back to
        // onActivityResult with request code 1.
        btnAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    Intent pickContactIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE); // Show user only contacts w/ phone numbers
                    startActivityForResult(pickContactIntent, 1);
                } else {
                    usrFunctions.requestUserPermission(Manifest.permission.READ_CONTACTS, MY_PERRMISSIONS_REQUEST_CONTACT);
                }
            }
        });

        // Fires only on user toggles, because the initial state was set before this listener was
        // attached; it writes "true" or "false" to the isdead column.
        txtDead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    updateDeadAlive("true");
                }else{
                    updateDeadAlive("false");
                }
            }
        });

        // The save needs at least one of the two location permissions; without both, only a toast
        // is shown.
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(VoterDetailsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(VoterDetailsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(ctx, "Please Enable GPS and Grant Permission to Access GPS to the Application", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        if (MyConstants.locationManager == null) {
                            MyConstants.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        }
                        // A fix is read again only if one coordinate is still 0; a null fix throws
                        // and the catch resets both coordinates to 0.
                        if ((longitude == 0) || (latitude == 0)) {
                            Location location = MyConstants.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            longitude = location.getLongitude();
                            latitude = location.getLatitude();
                        }
                        // Stored as "lat,long", the same form the navigate button passes as its
                        // destination.
                        String location_home = String.valueOf(latitude) + "," + String.valueOf(longitude);
                        updateHomeLocation(location_home);
                        Toast.makeText(getApplicationContext(), "Location Information Saved Successfully", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Cannot Locate your location Please try again", Toast.LENGTH_LONG).show();
                        longitude = 0;
                        latitude = 0;
                    }
                }
            }
        });

        // The family list loads only if the layout has the recycler view; results starts empty so
        // the message builders have a list to read before SearchFamily finishes.
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_Family);
        if (mRecyclerView != null) {
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            results = new ArrayList();
            loadListViewData();
        }
    }

    /**
     * Starts SearchFamily; its onPostExecute hands the rows to onTaskCompletedFamily.
     */
    private void loadListViewData() {
        backgroundTaskFamily = new SearchFamily(this);
        backgroundTaskFamily.execute();
    }

    /**
     * Saves the home location to tbl_voters and, if the row was updated, queues one sync entry for
     * the same column and value. The voter's base area, part and serial go with it.
     */
    public void updateHomeLocation(String location_home) {
        HashMap<String, String> syncFields = new HashMap<>();
        syncFields.put("homelocation", location_home.trim());
        boolean sync = false;
        try {
            sync = mydb.updateRecord(syncFields, "tbl_voters", "_id=" + voterInfo._id);
            if (sync) {
                // synchData names the row by _id with whrField and lists the changed columns in
                // tabFields with matching values in tabValues at the same index.
                synchData syncData = new synchData();
                syncData._id = voterInfo._id;
                syncData.laid = voterInfo.baselaid;
                syncData.partid = voterInfo.basepartid;
                syncData.pdfid = voterInfo.baseserial;
                syncData.queryType = "Update";
                syncData.tbl = "tbl_voters";
                syncData.whrField = "_id";
                syncData.tabFields.add("homelocation");
                syncData.tabValues.add(location_home.trim());
                mydb.localSync(syncData);
            }else{
                Toast.makeText(getApplicationContext(), "Cannot Update Location Info! Please try Again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the trimmed mobile number and, on success, queues the matching sync entry; a failed
     * update shows a toast and nothing is queued.
     */
    public void updateMobileNumber(String mobileChange) {
        HashMap<String, String> syncFields = new HashMap<>();
        syncFields.put("mobile", mobileChange.trim());
        boolean sync = false;
        try {
            sync = mydb.updateRecord(syncFields, "tbl_voters", "_id=" + voterInfo._id);
            if (sync) {
                synchData syncData = new synchData();
                syncData._id = voterInfo._id;
                syncData.laid = voterInfo.baselaid;
                syncData.partid = voterInfo.basepartid;
                syncData.pdfid = voterInfo.baseserial;
                syncData.queryType = "Update";
                syncData.tbl = "tbl_voters";
                syncData.whrField = "_id";
                syncData.tabFields.add("mobile");
                syncData.tabValues.add(mobileChange.trim());
                mydb.localSync(syncData);
            }else{
                Toast.makeText(getApplicationContext(), "Cannot Save Mobile Number! Please try Again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes "true" or "false" to isdead and queues the change; the toggle on screen is not
     * reverted if the write fails.
     */
    public void updateDeadAlive(String isdead) {
        HashMap<String, String> syncFields = new HashMap<>();
        syncFields.put("isdead", isdead.trim());
        boolean sync = false;
        try {
            sync = mydb.updateRecord(syncFields, "tbl_voters", "_id=" + voterInfo._id);
            if (sync) {
                synchData syncData = new synchData();
                syncData._id = voterInfo._id;
                syncData.laid = voterInfo.baselaid;
                syncData.partid = voterInfo.basepartid;
                syncData.pdfid = voterInfo.baseserial;
                syncData.queryType = "Update";
                syncData.tbl = "tbl_voters";
                syncData.whrField = "_id";
                syncData.tabFields.add("isdead");
                syncData.tabValues.add(isdead.trim());
                mydb.localSync(syncData);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), "Cannot Save Mobile Number! Please try Again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the address text and an area id taken from the spinner entry, and returns whether the
     * row was updated. The screen text changes only on success.
     */
    public boolean updateNewAddress(String newaddress,String aName) {
        boolean updated = false;
        HashMap<String, String> syncFields = new HashMap<>();
        syncFields.put("newaddr", newaddress.trim());
        int aid = 0;
        // An entry such as "7-North" splits into id 7; an entry with no dash leaves the id at 0.
        // Only the first part is parsed, so it must be numeric when a dash is present.
        String[] areaAddressSplit = aName.split("-");
        if(areaAddressSplit.length>1){
            aid = Integer.parseInt(areaAddressSplit[0]);
        }
        syncFields.put("aid", String.valueOf(aid));
        try {
            updated = mydb.updateRecord(syncFields, "tbl_voters", "_id=" + voterInfo._id);
            if (updated) {
                synchData syncData = new synchData();
                syncData._id = voterInfo._id;
                syncData.laid = voterInfo.baselaid;
                syncData.partid = voterInfo.basepartid;
                syncData.pdfid = voterInfo.baseserial;
                syncData.queryType = "Update";
                syncData.tbl = "tbl_voters";
                syncData.whrField = "_id";

                syncData.tabFields.add("aname");
                // The sync entry carries the area name, with the "id-" prefix removed, instead of
                // the id written locally, so "7-North" is queued as "North".
                syncData.tabValues.add(aName.replace(String.valueOf(aid)+"-",""));
                syncData.tabFields.add("newaddr");
                syncData.tabValues.add(newaddress.trim());
                mydb.localSync(syncData);
                txtNewAddress.setText(newaddress+"-"+aName.replace(String.valueOf(aid)+"-",""));
            }else{
                Toast.makeText(getApplicationContext(),"Cannot Save Adhar Info! Please try Again",Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return updated;
    }

    /**
     * Writes the trimmed Aadhaar value and queues it for sync; returns true only when updateRecord
     * reported an update.
     */
    public boolean updateAdharNumber(String adhar) {
        boolean updated = false;
        HashMap<String, String> syncFields = new HashMap<>();
        syncFields.put("adhar", adhar.trim());
        try {
            updated = mydb.updateRecord(syncFields, "tbl_voters", "_id=" + voterInfo._id);
            if (updated) {
                synchData syncData = new synchData();
                syncData._id = voterInfo._id;
                syncData.laid = voterInfo.baselaid;
                syncData.partid = voterInfo.basepartid;
                syncData.pdfid = voterInfo.baseserial;
                syncData.queryType = "Update";
                syncData.tbl = "tbl_voters";
                syncData.whrField = "_id";

                syncData.tabFields.add("adhar");
                syncData.tabValues.add(adhar.trim());
                mydb.localSync(syncData);
            }else{
                Toast.makeText(getApplicationContext(),"Cannot Save Adhar Info! Please try Again",Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return updated;
    }

    /**
     * Writes the native place and queues it for sync, returning the update result for the caller.
     */
    public boolean updateNative(String nativeChange) {
        boolean updated = false;
        HashMap<String, String> syncFields = new HashMap<>();
        syncFields.put("native", nativeChange.trim());
        try {
            updated = mydb.updateRecord(syncFields, "tbl_voters", "_id=" + voterInfo._id);
            if (updated) {
                synchData syncData = new synchData();
                syncData._id = voterInfo._id;
                syncData.laid = voterInfo.baselaid;
                syncData.partid = voterInfo.basepartid;
                syncData.pdfid = voterInfo.baseserial;
                syncData.queryType = "Update";
                syncData.tbl = "tbl_voters";
                syncData.whrField = "_id";

                syncData.tabFields.add("native");
                syncData.tabValues.add(nativeChange.trim());
                mydb.localSync(syncData);
            }else{
                Toast.makeText(getApplicationContext(),"Cannot Save Native Place! Please try Again",Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return updated;
    }

    /**
     * Expects the year-first form built by the date picker and stores it unchanged after trimming.
     */
    public boolean updateDob(String dob) {
        boolean updated = false;
        HashMap<String, String> syncFields = new HashMap<>();
        syncFields.put("birthdate", dob.trim());
        try {
            updated = mydb.updateRecord(syncFields, "tbl_voters", "_id=" + voterInfo._id);
            if (updated) {
                synchData syncData = new synchData();
                syncData._id = voterInfo._id;
                syncData.laid = voterInfo.baselaid;
                syncData.partid = voterInfo.basepartid;
                syncData.pdfid = voterInfo.baseserial;
                syncData.queryType = "Update";
                syncData.tbl = "tbl_voters";
                syncData.whrField = "_id";

                syncData.tabFields.add("birthdate");
                syncData.tabValues.add(dob.trim());
                mydb.localSync(syncData);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(),"Cannot update New Address",Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return updated;
    }

    /**
     * Same pattern as updateDob, for the aniversary column.
     */
    public boolean updateAniverasy(String aniverasy) {
        boolean updated = false;
        HashMap<String, String> syncFields = new HashMap<>();
        syncFields.put("aniversary", aniverasy.trim());
        try {
            updated = mydb.updateRecord(syncFields, "tbl_voters", "_id=" + voterInfo._id);
            if (updated) {
                synchData syncData = new synchData();
                syncData._id = voterInfo._id;
                syncData.laid = voterInfo.baselaid;
                syncData.partid = voterInfo.basepartid;
                syncData.pdfid = voterInfo.baseserial;
                syncData.queryType = "Update";
                syncData.tbl = "tbl_voters";
                syncData.whrField = "_id";

                syncData.tabFields.add("aniversary");
                syncData.tabValues.add(aniverasy.trim());
                mydb.localSync(syncData);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(),"Cannot update Aniversary Date",Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return updated;
    }

    /**
     * The three loaders differ only in the list name passed to getKaryakarta, which picks the
     * query to run.
     */
    private void loadKarykarta() {
        kbackgroundTask = new getKaryakarta(this,"Karykarta");
        kbackgroundTask.execute();
    }

    private void loadJat() {
        kbackgroundTask = new getKaryakarta(this,"Jat");
        kbackgroundTask.execute();
    }
    private void loadOccupation() {
        kbackgroundTask = new getKaryakarta(this,"Occupation");
        kbackgroundTask.execute();
    }

    /**
     * Writes the voted flag as given and queues the change for sync.
     */
    public void updateIsVoted(String isvalue) {
        HashMap<String, String> syncFields = new HashMap<>();
        syncFields.put("isvoted", isvalue.trim());
        boolean sync = false;
        try {
            sync = mydb.updateRecord(syncFields, "tbl_voters", "_id=" + voterInfo._id);
            if (sync) {
                synchData syncData = new synchData();
                syncData._id = voterInfo._id;
                syncData.laid = voterInfo.baselaid;
                syncData.partid = voterInfo.basepartid;
                syncData.pdfid = voterInfo.baseserial;
                syncData.queryType = "Update";
                syncData.tbl = "tbl_voters";
                syncData.whrField = "_id";
                syncData.tabFields.add("isvoted");
                syncData.tabValues.add(isvalue.trim());
                mydb.localSync(syncData);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), "Cannot Save Mobile Number! Please try Again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike the other setters, the result of updateRecord is tested directly and the method
     * returns nothing.
     */
    public void updateColor(String color) {
        HashMap<String, String> syncFields = new HashMap<>();
        syncFields.put("color", color.trim());
        try {
            if (mydb.updateRecord(syncFields, "tbl_voters", "_id=" + voterInfo._id)) {
                synchData syncData = new synchData();
                syncData._id = voterInfo._id;
                syncData.laid = voterInfo.baselaid;
                syncData.partid = voterInfo.basepartid;
                syncData.pdfid = voterInfo.baseserial;
                syncData.queryType = "Update";
                syncData.tbl = "tbl_voters";
                syncData.whrField = "_id";
                syncData.tabFields.add("color");
                syncData.tabValues.add(color.trim());
                mydb.localSync(syncData);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Cannot Color Information! Please try Again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the chosen worker's id locally and queues the worker's name under kname; parseInt on
     * the id runs only after a successful update.
     */
    public boolean updateKarykarta(String kID, String kName) {
        boolean updated = false;
        HashMap<String, String> syncFields = new HashMap<>();
        syncFields.put("kid", kID.trim());

        try {
            updated = mydb.updateRecord(syncFields, "tbl_voters", "_id=" + voterInfo._id);
            if (updated) {
                voterInfo.kid = Integer.parseInt(kID);
                synchData syncData = new synchData();
                syncData._id = voterInfo._id;
                syncData.laid = voterInfo.baselaid;
                syncData.partid = voterInfo.basepartid;
                syncData.pdfid = voterInfo.baseserial;
                syncData.queryType = "Update";
                syncData.tbl = "tbl_voters";
                syncData.whrField = "_id";

                // Only the name column goes into the sync entry; the kid value written locally is
                // not part of it.
                syncData.tabFields.add("kname");
                syncData.tabValues.add(kName.trim());
                mydb.localSync(syncData);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(),"Cannot update Karyakarta",Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return updated;
    }

    /**
     * Writes the caste id to jid and queues the caste name under jat; the picker relies on the
     * return value to update its label.
     */
    public boolean updateJat(String kID, String kName) {
        boolean updated = false;
        HashMap<String, String> syncFields = new HashMap<>();
        syncFields.put("jid", kID.trim());

        try {
            updated = mydb.updateRecord(syncFields, "tbl_voters", "_id=" + voterInfo._id);
            if (updated) {
                voterInfo.kid = Integer.parseInt(kID);
                synchData syncData = new synchData();
                syncData._id = voterInfo._id;
                syncData.laid = voterInfo.baselaid;
                syncData.partid = voterInfo.basepartid;
                syncData.pdfid = voterInfo.baseserial;
                syncData.queryType = "Update";
                syncData.tbl = "tbl_voters";
                syncData.whrField = "_id";

                syncData.tabFields.add("jat");
                syncData.tabValues.add(kName.trim());
                mydb.localSync(syncData);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(),"Cannot update Karyakarta",Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return updated;
    }

    /**
     * Writes the occupation id to oid and queues the occupation name under occupation, returning
     * the update result.
     */
    public boolean updateOccupation(String kID, String kName) {
        boolean updated = false;
        HashMap<String, String> syncFields = new HashMap<>();
        syncFields.put("oid", kID.trim());

        try {
            updated = mydb.updateRecord(syncFields, "tbl_voters", "_id=" + voterInfo._id);
            if (updated) {
                voterInfo.kid = Integer.parseInt(kID);
                synchData syncData = new synchData();
                syncData._id = voterInfo._id;
                syncData.laid = voterInfo.baselaid;
                syncData.partid = voterInfo.basepartid;
                syncData.pdfid = voterInfo.baseserial;
                syncData.queryType = "Update";
                syncData.tbl = "tbl_voters";
                syncData.whrField = "_id";

                syncData.tabFields.add("occupation");
                syncData.tabValues.add(kName.trim());
                mydb.localSync(syncData);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(),"Cannot update Karyakarta",Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return updated;
    }

    /**
     * The request code is not checked, so any result with data is treated as a picked contact; a
     * null intent, as when the picker is cancelled, only shows a toast.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (data == null) {
            Toast.makeText(getApplicationContext(), "No Contact Selected", Toast.LENGTH_LONG).show();
        } else {
            Uri uri = data.getData();
            if (uri != null) {
                Cursor c = null;
                try {
                    // Asks the picked entry for its number and number type; only the first row is
                    // read, and the cursor is closed in the finally block whether or not the query
                    // fails.
                    c = getContentResolver().query(uri, new String[]{
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.TYPE},
                            null, null, null);

                    if (c != null && c.moveToFirst()) {
                        String number = c.getString(0);
                        int type = c.getInt(1);
                        showSelectedNumber(type, number);
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    }

    /**
     * The type is accepted but unused; the number becomes the pending mobile change, saved only
     * through the save button.
     */
    public void showSelectedNumber(int type, String number) {
        mobileChange = number;
        txtMobile.setText(number);
    }

    /**
     * Fills the first stored message template by replacing each placeholder token with screen
     * text, resource strings or voterInfo fields, then adds the family list. Any failure shows a
     * toast and returns an empty string.
     */
    private String createMessage(boolean isSlip) {
        String message = "";
        try {
            String template = mydb.getMessage(1);
            String voterName = txtName.getText().toString().trim();
            template = template.replace("#NAME#", voterName);

            // When the candidate ward resource is empty, #WARD# falls back to the voter's part id.
            if (getResources().getString(R.string.candidateWard).isEmpty()) {
                template = template.replace("#WARD#", String.valueOf(voterInfo.psid));
            } else {
                template = template.replace("#WARD#", getResources().getString(R.string.candidateWard));
            }
            String candidate = getResources().getString(R.string.candidate_name);
            template = template.replace("#CANDIDATE#", candidate);
            template = template.replace("#BOOTHID#", String.valueOf(voterInfo.psid));
            template = template.replace("#SRNO#", String.valueOf(voterInfo.voterno));
            String address = txtAddress.getText().toString().trim();
            template = template.replace("#ADDRESS#", address);
            String cardNo = txtCard.getText().toString().trim();
            template = template.replace("#CARDNO#", cardNo);
            String pollingStation = txtPolling.getText().toString().trim();
            template = template.replace("#POLLINGSTATION#", pollingStation);
            template = template.replace("#SYMBOL#", getResources().getString(R.string.candidateSymbol));
            template = template.replace("#ASSEMBLY#", String.valueOf(voterInfo.basepartid));

            // Each family row adds its name, the serial label and its serial on one line; with no
            // family, #FAMILY# becomes just the header.
            String family = "\n-----------\nFamily\n-----------\n";
            if (results != null) {
                if (!results.isEmpty()) {
                    for (int i = 0; i < results.size(); i++) {
                        VoterInfo vi = ((voterData) results.get(i)).getVoterInfo();
                        family += vi.vname + getString(R.string.serial_no) + vi.voterno + "\n";
                    }
                }
            }
            template = template.replace("#FAMILY#", family);
            message = template;
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(),ex.getMessage() != null ? ex.getMessage().trim() : ex.toString(),Toast.LENGTH_SHORT).show();
        }
        return message;
    }

    /**
     * Builds the fixed-layout slip text in the current language, with language-specific labels for
     * mr-IN and gu-IN and English for any other setting. The family block is appended only when
     * withFamily is true.
     */
    private String whatsappSlip(boolean withFamily) {
        String message = "";
        String family = "\n-------------------------------\nFamily\n-------------------------------\n";
        try {
            // In the mr-IN form the part label uses the candidate ward when set, otherwise the
            // part id, and the serial is shown as part id slash serial.
            if (MyConstants.curLang.equals("mr-IN")) {
                message = "नाव: " + txtName.getText().toString().trim();
                if (getResources().getString(R.string.candidateWard).isEmpty()) {
                    message += "\n\nयादी भाग/प्रभाग: " + String.valueOf(voterInfo.psid);
                } else {
                    message += "\n\nयादी भाग/प्रभाग: " + getResources().getString(R.string.candidateWard);
                }
                message += "   अ.क्र. " + String.valueOf(voterInfo.psid)+"/"+String.valueOf(voterInfo.voterno);
                String address = txtAddress.getText().toString().trim();
                message += "\n\nपत्ता: " + address;
                String polling = txtPolling.getText().toString().trim();
                message += "\n\nमतदान केंद्र: " + polling + "\n";

                if (results != null) {
                    if (!results.isEmpty()) {
                        family = "\n-------------------------------\nFamily\n-------------------------------\n";
                        for (int i = 0; i < results.size(); i++) {
                            VoterInfo vi = ((voterData) results.get(i)).getVoterInfo();
                            family += vi.vname + " अ.नं: " + vi.voterno + "\n";
                        }
                    }
                }
            }else if(MyConstants.curLang.equals("gu-IN")){
                message = "નામ: " + txtName.getText().toString().trim();
                message += "\nમથક નંબર: " + voterInfo.psid;
                message +="\nઅનુક્રમ નંબર: "+String.valueOf(voterInfo.voterno);
                String address = txtAddress.getText().toString().trim();
                message += "\nસરનામું: " + address;
                String polling = txtPolling.getText().toString().trim();
                message += "\nમતદાન મથક: " + polling + "\n";
                if (results != null) {
                    if (!results.isEmpty()) {
                        family = "\n-------------------------------\nFamily\n-------------------------------\n";
                        for (int i = 0; i < results.size(); i++) {
                            VoterInfo vi = ((voterData) results.get(i)).getVoterInfo();
                            family += vi.vname + " अ.नं: " + vi.voterno + "\n";
                        }
                    }
                }
            } else {
                // The English form always joins the prabhag label and the candidate ward resource,
                // even when that ward is empty, and prints the serial without the part id.
                message = "Name: " + txtName.getText().toString().trim();
                String prabhag = getResources().getString(R.string.prabhagNo);
                prabhag += getResources().getString(R.string.candidateWard);
                message += "\n" + prabhag;
                message +="\nSerial No "+String.valueOf(voterInfo.voterno);
                String address = txtAddress.getText().toString().trim();
                message += "\nAddress: " + address;
                String polling = txtPolling.getText().toString().trim();
                message += "\nPolling Station: " + polling + "\n";
                family = "\n-------------------------------\nFamily\n-------------------------------\n";
                if (results != null) {
                    if (!results.isEmpty()) {
                        for (int i = 0; i < results.size(); i++) {
                            VoterInfo vi = ((voterData) results.get(i)).getVoterInfo();
                            family += vi.vname + " Serial No: " + vi.voterno + "\n";
                        }
                    }
                }
            }
            // trim removes the leading newline of the family header, so the block starts right
            // after the polling-station line.
            if (withFamily) {
                message += family.trim();
            }
        } catch (Exception ex) {
            message="";
            Toast.makeText(getApplicationContext(),ex.getMessage() != null ? ex.getMessage().trim() : ex.toString(),Toast.LENGTH_SHORT).show();
        }
        return message;
    }

    /**
     * Loads the voter's family in the background. doInBackground assigns results directly, and
     * onPostExecute, on the UI thread, reports any error and then builds the list.
     */
    private class SearchFamily extends AsyncTask<String, String, String> {

        private Object response;
        private boolean completed;
        Exception exception = null;
        private VoterDetailsActivity activity;

        public SearchFamily(VoterDetailsActivity act) {
            activity = act;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Family rows are found by the voter's fid, with the voter's own _id also passed; any
         * failure is held and reported after the task ends.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                MyDbHelper mdh = new MyDbHelper(activity);
                results = mdh.getFamily(voterInfo.fid,voterInfo._id);
            } catch (Exception ex) {
                exception = ex;
            }
            return null;
        }

        /**
         * The error toast comes first, then the list is built from whatever results holds, which
         * stays the empty list from onCreate if the query failed.
         */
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

        /**
         * Swaps the activity that onPostExecute reports to, so a replaced screen receives the
         * result.
         */
        public void setActivity(VoterDetailsActivity activity) {
            this.activity = activity;
            if (this.completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }
    }

    /**
     * A new adapter and divider are added each time this runs; a tapped family row opens that
     * member's own details screen.
     */
    private void onTaskCompletedFamily(Object response) {
        if (results != null) {
            mAdapter = new VoterRecyclerViewAdapter(results);
            mRecyclerView.setAdapter(mAdapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            mRecyclerView.addItemDecoration(dividerItemDecoration);
            if (mAdapter != null) {
                mAdapter.setOnItemClickListener(new VoterRecyclerViewAdapter.MyClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        onVoterClick(position,v );
                    }
                });
            }
        }
    }
    /**
     * The row's textInfoObject view holds the member's JSON, passed as "VINFO" so the new screen
     * parses it the same way as this one.
     */
    private void onVoterClick(int position, View v) {
        Intent intent = new Intent(getApplicationContext(), VoterDetailsActivity.class);
        TextView txtVoterStatus = (TextView) v.findViewById(R.id.textInfoObject);
        intent.putExtra("VINFO", txtVoterStatus.getText().toString());
        startActivity(intent);
    }

    /**
     * Decodes the locally taken photo at reduced size off the UI thread and hands it to
     * onTaskCompletedNow.
     */
    private class loadImage extends AsyncTask<String, String, String> {

        private Object response;
        private boolean completed;
        private VoterDetailsActivity activity;

        public loadImage(VoterDetailsActivity act) {
            activity = act;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reads the same Pictures/VotersDB path that onCreate checked, built from genString; a
         * decode failure is only logged and leaves btVoter null.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                File imgFile = new File(android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
                btVoter = resizeBitmap(100, 100, imgFile.getPath() + File.separator + genString + ".jpg");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Shows the image first, then dismisses pDialog if a list load left one set.
         */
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
            if (this.completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }
    }

    /**
     * Finishes the action that triggered each request once it is granted. Call permissions chain:
     * granting one checks the other and requests it if still missing, so a call starts only when
     * both are held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE_CALL:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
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
            case MY_PERMISSIONS_REQUEST_PHONE_STATE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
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
            case MY_PERMISSIONS_REQUEST_SEND_SMS:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    String smsmessage = createMessage(false);
                    String uri = "smsto:" + txtMobile.getText().toString().trim();
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                    smsIntent.putExtra("sms_body", smsmessage);
                    smsIntent.putExtra("compose_mode", true);
                    startActivity(smsIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "You must allow application to Send SMS", Toast.LENGTH_SHORT).show();
                }
                return;
            case MY_PERRMISSIONS_REQUEST_CONTACT:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Intent pickContactIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE); // Show user only contacts w/ phone numbers
                    startActivityForResult(pickContactIntent, 1);
                } else {
                    Toast.makeText(getApplicationContext(), "You must allow application to Read Contacts", Toast.LENGTH_SHORT).show();
                }
                return;
            case MY_PERRMISSIONS_REQUEST_CAMERA:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Intent myIntent = new Intent(getApplicationContext(), Custom_CameraActivity.class);
                    myIntent.putExtra("imgName", genString);
                    myIntent.putExtra("voterID", voterInfo._id);
                    startActivity(myIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "You must allow application to Read Contacts", Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only getOtherData is re-attached, and only while its status is RUNNING.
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
     * Loads the "#"-separated caste/occupation text for this voter and the area list for the
     * address dialog. An SQLException is kept and reported in onPostExecute, while other failures
     * are only logged.
     */
    private class getOtherData extends AsyncTask<String, String, String> {

        private Object response;
        private boolean completed;
        Exception exception = null;
        private VoterDetailsActivity activity;

        public getOtherData(VoterDetailsActivity act) {
            activity = act;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                MyDbHelper mdh = new MyDbHelper(activity);
                try {
                    // getOtherData runs on the new helper, while the area list is read through the
                    // activity's shared mydb.
                    otherData = mdh.getOtherData(voterInfo);
                    AreaAddress = mydb.getAreaData();
                } catch (SQLException ex) {
                    exception = ex;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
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
            if (this.completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }
    }

    /**
     * Loads one of three lookup lists into yadiDataCollection behind a modal progress dialog,
     * then binds it to the open dialog's list. valuesFor picks the query: "Karykarta", "Jat" or
     * "Occupation".
     */
    private class getKaryakarta extends AsyncTask<String, String, String> {
        private Object response;
        private boolean completed;
        private VoterDetailsActivity activity;
        private String valuesFor = "";

        public getKaryakarta(VoterDetailsActivity act,String valuesFor) {
            activity = act;
            this.valuesFor = valuesFor;
        }

        /**
         * The progress dialog cannot be cancelled, so it blocks input until onPostExecute
         * dismisses it.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(
                    VoterDetailsActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                MyDbHelper mdh = new MyDbHelper(activity);
                try {
                    // Nothing is loaded unless the dialog list was bound first; an unknown
                    // valuesFor opens and closes the database without changing the collection.
                    if (karyalv != null) {
                        mdh.openDataBase();
                        if (valuesFor.equals("Karykarta")) {
                            yadiDataCollection = mdh.getKarykartaData();
                        }else if (valuesFor.equals("Jat")) {
                            yadiDataCollection = mdh.getJatData();
                        }else if (valuesFor.equals("Occupation")) {
                            yadiDataCollection = mdh.getOccupationData();
                        }
                        mdh.closeDatabase();
                    }
                } catch (SQLException ex) {
                    throw ex;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * The list is bound and the dialog shown before the progress dialog is dismissed.
         */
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
            if (this.completed) {
                notifyKarykartaTaskCompleted();
            }
        }

        private void notifyKarykartaTaskCompleted() {
        }
    }

    /**
     * Splits on "#", where String.split drops trailing empty strings: "A#B" sets caste A and
     * occupation B, while "A#" yields one part and sets only the caste to A.
     */
    private void onTaskCompleted(Object response) {
        if (!otherData.isEmpty()) {
            String[] details = otherData.split("#");
            if (details.length == 2) {
                txtCast.setText(details[0].trim());
                txtOccupation.setText(details[1].trim());
            } else {
                // A text with no second part is treated as an occupation when it starts with "#"
                // and as a caste otherwise, with every "#" removed.
                if (otherData.startsWith("#")) {
                    txtOccupation.setText(otherData.replace("#", ""));
                } else {
                    txtCast.setText(otherData.replace("#", ""));
                }
            }
        }
    }

    /**
     * Binds the loaded list through YadiBinder and only then shows Kdialog, so the picker never
     * opens empty-bodied before loading ends.
     */
    private void onKarykartaTaskCompleted(Object response) {
        if (karyalv != null) {
            YadiBinder ktask = new YadiBinder(this, yadiDataCollection);
            karyalv.setAdapter(ktask);
            Kdialog.show();
        }
    }

    /**
     * The decoded photo is always turned 90 degrees for display; a null bitmap just clears the
     * image.
     */
    private void onTaskCompletedNow(Object response) {
        try {
            imgVoter.setImageBitmap(btVoter);
            imgVoter.setRotation(90);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showErrorMessage(Exception exception) {
        Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Decodes the file at a reduced size: the first pass reads only the dimensions, the second
     * decodes with a sample size from the smaller of the width and height ratios.
     */
    public Bitmap resizeBitmap(int targetW, int targetH, String path) {
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without loading
        // pixels, so the bitmap returned here is not used.
        bmpFactoryOptions.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeFile(path, bmpFactoryOptions);

        int photoW = bmpFactoryOptions.outWidth;
        int photoH = bmpFactoryOptions.outHeight;

        // Example: a 1600 by 1200 photo with a 100 by 100 target gives min(16, 12) = 12 as the
        // sample size. A photo smaller than the target gives 0, which the decoder treats like 1.
        int scaleFactor = 1;
        if ((targetW > 0) || (targetH > 0)) {
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }

        bmpFactoryOptions.inJustDecodeBounds = false;
        bmpFactoryOptions.inSampleSize = scaleFactor;
        bmpFactoryOptions.inPurgeable = true;

        Bitmap resizedBitmap = BitmapFactory.decodeFile(path, bmpFactoryOptions);
        return resizedBitmap;
    }

    /**
     * Stacks the second bitmap under the first on a white canvas as wide as the wider one. With a
     * 900 by 400 slip and 860 by 300 text, the canvas is 900 by 700 and the text is drawn at x 20,
     * y 396, overlapping the slip by 4 pixels.
     */
    public Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        int maxWidth = firstBitmap.getWidth() > secondBitmap.getWidth() ? firstBitmap.getWidth() : secondBitmap.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(maxWidth, firstBitmap.getHeight() + secondBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(firstBitmap, 0f, 0f, null);
        canvas.drawBitmap(secondBitmap, 20f, firstBitmap.getHeight()-4, null);
        return bitmap;
    }

    /**
     * Writes the bitmap as a full-quality JPEG named c.jpg in Pictures/VotersDB and returns its
     * path. It returns null only when the folder cannot be created; a failed write is just logged
     * and the path is still returned.
     */
    private String savebitmap(Bitmap bmp) {
        File imgFile = new File(android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
        if (!imgFile.exists()) {
            if (!imgFile.mkdirs()) {
                Log.d("VotersDB", "failed to create directory");
                return null;
            }
        }
        File file = new File(imgFile.getPath() + File.separator + "c.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("file", "" + file);
        // The returned value is a plain file path, which the share handler hands on through the
        // app's FileProvider.
        String filename = imgFile.getPath() + File.separator + "c.jpg";
        return filename;
    }

}
