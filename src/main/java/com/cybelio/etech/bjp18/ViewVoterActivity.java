/*
 * Shows one voter's record, received as a JSON extra, and lets the user edit a few fields, contact
 * the voter, and print or share a voting slip. onCreate parses the JSON into voterInfo, fills the
 * views, picks a photo source, and starts background tasks. Those tasks fetch caste and occupation
 * text and the family members, and their onPostExecute callbacks fill the matching views and the
 * family RecyclerView. The voted, colour and karyakarta edits each update the tbl_voters row by
 * _id, then hand a matching synchData to localSync. Slip text comes from createMessage or
 * whatsappSlip, both reading the family list in results, so a slip built before SearchFamily
 * finishes lists no members.
 */
package com.cybelio.etech.bjp18;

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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewVoterActivity extends AppCompatActivity {
    /**
     * Filled from voterInfo in onCreate. txtCast and txtOccupation first show the numeric jid and
     * oid, and onTaskCompleted overwrites them once getOtherData returns text.
     */
    TextView txtName, txtYadibhag, txtSerial, txtAgeSex, txtCard, txtAddress, txtPolling,
            txtBirthDate, txtAniversary, txtMobile, txtCast, txtOccupation, txtNative, txtColor,
            txtAdhar, txtNewAddress, txtVyadibhag;
    /**
     * Reflects isdead only; nothing in this activity writes its state back. It is checked for any
     * isdead value other than the exact string "false".
     */
    ToggleButton txtDead;
    ImageView btnVoted;
    /**
     * Only one of btnBTprint and btnMachinePrint stays visible, chosen by MyConstants.forMachine
     * in onCreate.
     */
    ImageView btnSMS, btnCall, btnBTprint, btnMachinePrint, btnWhatsApp, btnNewAddress, btnKarykarta, btnAddContact, btnAddMobile;

    /**
     * Created by getKaryakarta.onPreExecute and dismissed in the onPostExecute of both
     * getKaryakarta and loadImage.
     */
    ProgressDialog pDialog;
    /**
     * List inside Kdialog. getKaryakarta loads data only while this is non-null, so it must be
     * assigned before loadKarykarta runs.
     */
    ListView karyalv;

    /**
     * Parses the VINFO extra and serialises the family list passed to PrintActivity.
     */
    Gson gson = null;
    /**
     * Rebuilt on every karyakarta click and shown only after onKarykartaTaskCompleted has bound
     * the loaded rows.
     */
    Dialog Kdialog = null;
    Activity activity;
    /**
     * Parsed from VINFO. The click handlers also change its fields in memory after each database
     * write, so later toggles and slips see the new values.
     */
    VoterInfo voterInfo = null;
    RecyclerView mRecyclerView;
    VoterRecyclerViewAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Rows loaded by getKaryakarta on its worker thread and bound through YadiBinder on the UI
     * thread.
     */
    List<HashMap<String, String>> yadiDataCollection;
    /**
     * Raw list of voterData family members. onCreate sets it to an empty list, then SearchFamily
     * replaces it from its worker thread; the print and slip builders cast each element back to
     * voterData.
     */
    ArrayList results;

    Context ctx;
    /**
     * Written by getOtherData on its worker thread and read by onTaskCompleted on the UI thread.
     * It starts empty, so a failed query leaves the jid and oid numbers on screen.
     */
    String otherData = "";
    String[] AreaAddress;
    /**
     * Raw VINFO JSON, kept so the Bluetooth print screen receives the same string this activity
     * was started with.
     */
    String vinfo="";
    CircleImageView imgVoter;
    /**
     * Static, so the running task outlives this instance. It writes btVoter and calls back into
     * the activity it was given.
     */
    private static loadImage loadbackgroundTask;
    /**
     * Base name of the voter's photo file, first set to app_id, psid and voterno joined by
     * underscores. For example, psid 12 and voterno 345 give "<app_id>_12_345". The voterPhotos
     * fallback in onCreate reassigns it.
     */
    String genString = "";
    /**
     * Decoded by loadImage in the background and shown by onTaskCompletedNow; it stays null when
     * decoding fails.
     */
    Bitmap btVoter=null;
    SearchFamily backgroundTaskFamily;
    /**
     * Used on the UI thread for the three field updates, the slip template and the area data read.
     */
    MyDbHelper mydb=null;
    userFunctions usrFunctions;
    /**
     * Request codes kept distinct so onRequestPermissionsResult can tell which action to resume
     * after the user answers.
     */
    private static final int MY_PERMISSIONS_REQUEST_PHONE_CALL = 30;
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 33;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 36;
    private static final int MY_PERRMISSIONS_REQUEST_CAMERA = 51;
    /**
     * Static handles on the running tasks. onResume points backgroundTask at the current instance
     * while it is still running.
     */
    private static getOtherData backgroundTask;
    private static getKaryakarta kbackgroundTask;
    private static String TAG = "SunmiPrinterTest";
    /**
     * Built-in printer driven from a pool thread by the machine print button. Its callback only
     * logs each result, code and message.
     */
    private V1Printer printer;
    private ICallback callback;
    /**
     * Wires the whole screen in one pass. It binds views, parses VINFO, shows the fields and
     * photo, starts getOtherData and SearchFamily, and attaches every click handler. The
     * background results arrive later through the onTask callbacks, so the caste, occupation and
     * family views start with provisional or empty content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_voter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ctx=this;
        activity =ViewVoterActivity.this;
        // The callback is set right after the printer is built, so results of every later print
        // job are logged under TAG.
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
        mydb=new MyDbHelper(ctx);
        usrFunctions=new userFunctions(ctx,this);
        txtVyadibhag=(TextView)findViewById(R.id.txtVyadibhag);
        // MyConstants.srHint selects the label beside the part number; any value other than
        // Boothwise, Prabhag or Ward falls back to the part-number label.
        if(MyConstants.srHint.equals("Boothwise")){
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
        txtColor=(TextView)findViewById(R.id.txtColor);
        btnVoted = (ImageView) findViewById(R.id.btnVote);
        btnCall = (ImageView) findViewById(R.id.btnCall);
        btnSMS = (ImageView) findViewById(R.id.btnSms);
        btnMachinePrint=(ImageView) findViewById(R.id.btnMachinePrint);
        btnBTprint=(ImageView) findViewById(R.id.btnBTptint);
        btnKarykarta=(ImageView)findViewById(R.id.btnKarykarta);
        btnWhatsApp=(ImageView)findViewById(R.id.btnWhatsApp);
        btnNewAddress=(ImageView)findViewById(R.id.btnNewAddress);
        btnAddContact=(ImageView)findViewById(R.id.btnAddContact);
        btnAddMobile=(ImageView)findViewById(R.id.btnAddMobile);
        imgVoter=(CircleImageView)findViewById(R.id.imgVoter);
        // Machine builds print on the built-in printer, and other builds open the Bluetooth print
        // screen; the button for the other path is hidden.
        if(MyConstants.forMachine){
            btnBTprint.setVisibility(View.GONE);
        }else{
            btnMachinePrint.setVisibility(View.GONE);
        }
        // The activity expects a VINFO extra holding VoterInfo JSON; onVoterClick and other
        // launchers supply it.
        Bundle extras = getIntent().getExtras();
       gson = new Gson();
        vinfo=extras.getString("VINFO");

        // Gson returns null for a null or empty string, and then the whole display block below is
        // skipped.
        voterInfo=gson.fromJson(vinfo, VoterInfo.class);
        if(voterInfo!=null){
            txtName.setText(voterInfo.vname);
            txtYadibhag.setText(voterInfo.psid + "");
            txtSerial.setText(voterInfo.voterno + "");
            TextView txtOldRef=(TextView) findViewById(R.id.txtOldRef);
            txtOldRef.setText(voterInfo.previousward + "/" + voterInfo.previousserial);

            txtAgeSex.setText(voterInfo.sex+"/"+voterInfo.age);
            txtCard.setText(voterInfo.vcard);
            txtAddress.setText(voterInfo.houseno + " " + voterInfo.partbname);
            txtPolling.setText(voterInfo.psname);
            txtNative.setText(voterInfo.nativePlace);
            txtAdhar.setText(voterInfo.adhar);
            txtBirthDate.setText(voterInfo.birthdate);
            txtAniversary.setText(voterInfo.aniversary);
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
            // Photos taken through Custom_CameraActivity are looked for in the public
            // Pictures/VotersDB folder.
            File dir=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"VotersDB");

            genString=getResources().getString(R.string.app_id)+ "_" + voterInfo.psid + "_" + String.valueOf(voterInfo.voterno);
            File imgPre=new File(dir.getPath() + File.separator +genString + ".jpg");
            // Passes genString and the row _id to Custom_CameraActivity. Without CAMERA permission
            // it only requests it, and onRequestPermissionsResult then opens the camera with the
            // same values.
            imgVoter.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    if(genString.toString().isEmpty()){
                        Toast.makeText(getApplicationContext(), "Cannot Open Camera Please try Again", Toast.LENGTH_SHORT).show();
                    }else{
                        int permissionCheck = ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.CAMERA);
                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            Intent in = new Intent(getApplicationContext(), Custom_CameraActivity.class);
                            in.putExtra("imgName", genString);
                            in.putExtra("voterID", voterInfo._id);
                            startActivity(in);
                        }else{
                            usrFunctions.requestUserPermission(Manifest.permission.CAMERA,MY_PERRMISSIONS_REQUEST_CAMERA);
                        }

                    }
                }
            });



            // Compared case-sensitively. Only Green, Red, Yellow and Orange get a coloured border
            // and label; any other value, including empty, gets a black border and the "other"
            // label.
            if(voterInfo.color.equals("Green")){
                imgVoter.setBorderColor(Color.rgb(0, 255, 0));
                txtColor.setText(R.string.list_color_green);
            }else if (voterInfo.color.equals("Red")) {
                imgVoter.setBorderColor(Color.rgb(255, 0, 0));
                txtColor.setText(getResources().getString(R.string.list_color_red));
            } else if (voterInfo.color.equals("Yellow")) {
                imgVoter.setBorderColor(Color.rgb(255, 255, 0));
                txtColor.setText(R.string.list_color_yellow);
            } else {
                if (voterInfo.color.equals("Orange")) {
                    imgVoter.setBorderColor(Color.rgb(255, 102, 0));
                    txtColor.setText(R.string.list_color_orange);
                }else{
                    imgVoter.setBorderColor(Color.rgb(0,0,0));
                    txtColor.setText(R.string.list_color_other);
                }
            }

                // Photo sources are tried in order: a taken photo in VotersDB, decoded off the UI
                // thread by loadImage; then voter<voterno>.jpg in MyConstants.voterPhotos; then an
                // asset keyed by the previous ward and serial; then the nophoto drawable.
                if(imgPre.exists()){
                    try {
                        loadbackgroundTask = new loadImage(ViewVoterActivity.this);
                        loadbackgroundTask.execute();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }else if (!MyConstants.voterPhotos.isEmpty()){
                    // Reassigning genString here also changes the image name the camera click
                    // later passes on, from the app_id form to voter<voterno>.
                    genString = "voter" + voterInfo.voterno;
                    File dir1 = new File(MyConstants.voterPhotos);
                    File imgdir = new File(dir1.getPath() + File.separator + genString + ".jpg");

                    if (imgdir.exists()) {
                        try {
                            // Picasso loads the file off the UI thread and scales it to 50 by 50
                            // before setting it.
                            Picasso.with(ctx)
                                    .load(imgdir)
                                    .resize(50, 50)
                                    .into(imgVoter);
                        } catch (Exception e) {
                            Toast.makeText(ctx.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            // Asset path is previousward, a slash, "voter" and previousserial. For
                            // example, ward 7 and serial 120 give "7/voter120.jpg". A missing
                            // asset throws and falls to the nophoto drawable.
                            Drawable drawable = Drawable.createFromStream(ctx.getAssets().open(voterInfo.previousward + "/voter" + voterInfo.previousserial + ".jpg"), null);
                            imgVoter.setImageDrawable(drawable);
                        }catch(Exception e){
                            Picasso.with(ctx)
                                    .load(R.drawable.nophoto)
                                    .into(imgVoter);
                        }
                    }
                }else{

                    // Used when no external photo folder is configured. It follows the same
                    // asset-then-placeholder order as the branch above.
                    try {
                        try {
                            Drawable drawable = Drawable.createFromStream(ctx.getAssets().open(voterInfo.previousward + "/voter" + voterInfo.previousserial + ".jpg"), null);
                            imgVoter.setImageDrawable(drawable);
                        }catch(Exception e){
                            Picasso.with(ctx)
                                    .load(R.drawable.nophoto)
                                    .into(imgVoter);
                        }
                    }catch(Exception ex){

                    }

                }

        }


        // Fetches caste and occupation text in the background; onTaskCompleted splits it into the
        // two views.
        backgroundTask = new getOtherData(ViewVoterActivity.this);
        backgroundTask.execute();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Flips the stored flag between "true" and "false". updateIsVoted reports its outcome only
        // through a toast, so the in-memory flag and icon change after the call in either case.
        btnVoted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voterInfo.isvoted.equals("true")) {
                    updateIsVoted("false");
                    voterInfo.isvoted="false";
                    btnVoted.setImageResource(R.drawable.nonvoted);
                } else {
                    updateIsVoted("true");
                    voterInfo.isvoted="true";
                    btnVoted.setImageResource(R.drawable.voted);
                }
            }
        });
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires more than 9 characters after trimming. For example, "0123456789" dials,
                // while "12345" shows the phone error dialog.
                if(txtMobile.getText().toString().trim().length()>9){
                    // Dialing needs both CALL_PHONE and READ_PHONE_STATE. They are requested one
                    // at a time, and the result handler checks for the other before dialing.
                    int permissionCheck = ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.CALL_PHONE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        int permissionCheck1 = ContextCompat.checkSelfPermission(
                                activity,
                                Manifest.permission.READ_PHONE_STATE);

                        if (permissionCheck1 == PackageManager.PERMISSION_GRANTED) {

                            String uri = "tel:" + txtMobile.getText().toString().trim();
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                            startActivity(intent);
                        }else{
                            usrFunctions.requestUserPermission(Manifest.permission.READ_PHONE_STATE,
                                    MY_PERMISSIONS_REQUEST_PHONE_STATE);
                        }
                    } else {
                        usrFunctions.requestUserPermission(Manifest.permission.CALL_PHONE,
                                MY_PERMISSIONS_REQUEST_PHONE_CALL);
                    }
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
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
                // Sends through the messaging app with the createMessage template pre-filled as
                // sms_body, using whatever number is in txtMobile.
                int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    String textMsg =createMessage(false);
                    String uri = "smsto:" + txtMobile.getText().toString().trim();
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                    intent.putExtra("sms_body", textMsg);
                    intent.putExtra("compose_mode", true);
                    startActivity(intent);
                }else{
                    usrFunctions.requestUserPermission(Manifest.permission.SEND_SMS, MY_PERMISSIONS_REQUEST_SEND_SMS);
                }
            }
        });

        // Hands PrintActivity the voter JSON, a JSON list of family VoterInfo objects when any are
        // loaded, and a whatsappSlip text. With false, that text carries no family block.
        btnBTprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), PrintActivity.class);
                in.putExtra("VINFO", vinfo);
                if(results!=null) {
                    if (!results.isEmpty()) {
                        int size = results.size();
                        List<VoterInfo> list = new ArrayList<VoterInfo>(size);
                        for (int i = 0; i < size; i++) {
                            // Each results entry is a voterData that wraps the VoterInfo to
                            // serialise.
                            voterData vd = (voterData) results.get(i);
                            list.add(vd.getVoterInfo());
                        }
                        in.putExtra("VFAMILY", gson.toJson(list));
                    }
                }
                in.putExtra("MSG",whatsappSlip(false));
                startActivity(in);
            }
        });
        btnMachinePrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks forMachine again even though the button is hidden otherwise; a
                // non-machine build only gets a toast.
                if(MyConstants.forMachine) {

                    // The message is built on the UI thread before the pool task starts, because
                    // it reads TextViews and resources.
                    final String Msg = createMessage(true);
                    ThreadPoolManager.getInstance().executeTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Converter cv = new Converter();

                                Bitmap slip = cv.textAsBitmap(Msg, 30, 0, Color.BLACK, Typeface.DEFAULT_BOLD, 375);
                                // Uses a custom header.jpg from internal storage when present and
                                // readable, otherwise the bundled header drawable.
                                File file = new File(ctx.getFilesDir() + "/header.jpg");
                                Bitmap slip1;
                                if (file.exists()) {
                                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                                    bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    try {
                                        slip1 = BitmapFactory.decodeStream(new FileInputStream(file), null, bitmapOptions);
                                    } catch (FileNotFoundException e) {
                                        slip1 = BitmapFactory.decodeResource(getResources(), R.drawable.header);
                                    }
                                } else {
                                    slip1 = BitmapFactory.decodeResource(getResources(), R.drawable.header);
                                }

                                // Prints the header, then the rendered text, then three line
                                // feeds, and commits the job. Any exception in the runnable shows
                                // a toast posted back to the UI thread.
                                printer.beginTransaction();
                                printer.printBitmap(slip1);
                                printer.printBitmap(slip);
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
                }else {
                    Toast.makeText(getApplicationContext(), "Please Contact Northwind Systems For Machine Support",Toast.LENGTH_LONG).show();
                }
            }
        });
        btnWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                // Renders the createMessage text to a bitmap and stacks it under slip.jpg, or the
                // bundled slip drawable. It saves the result as VotersDB/c.jpg and offers it
                // through a share chooser as image/jpeg.
                String Msg = createMessage(true);
                getPackageManager();
                try {
                    Converter cv = new Converter();
                    Bitmap slip= cv.textAsBitmap(Msg, 60, 0, Color.BLACK, Typeface.DEFAULT_BOLD,900);
                    Bitmap slip1;
                    File file = new File(ctx.getFilesDir() + "/slip.jpg");
                    if (file.exists()) {
                        BitmapFactory.Options bitmapOptions=new BitmapFactory.Options();
                        bitmapOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
                        try {
                            slip1 = BitmapFactory.decodeStream(new FileInputStream(file), null, bitmapOptions);
                        } catch (FileNotFoundException e) {
                            Drawable myDrawable = getResources().getDrawable(R.drawable.slip);
                            slip1 = ((BitmapDrawable) myDrawable).getBitmap();
                        }
                    }else{
                        Drawable myDrawable = getResources().getDrawable(R.drawable.slip);
                        slip1 = ((BitmapDrawable) myDrawable).getBitmap();
                    }


                    // savebitmap returns null when the folder cannot be made. new File(null) then
                    // throws, and that failure ends in the catch toast below.
                    String savePath=savebitmap(mergeBitmap(slip1,slip));

                    Intent Share = new Intent(Intent.ACTION_SEND);
                    // The authority must match the app's FileProvider declaration, package name
                    // plus ".fileprovider", or getUriForFile throws into the same catch.
                    Uri imguri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(savePath));
                    try {
                        // Opening the stream checks that the content URI resolves; a missing file
                        // is only logged and sharing still proceeds.
                        getContentResolver().openInputStream(imguri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    Share.setType("image/jpeg");
                    Share.putExtra(Intent.EXTRA_STREAM, imguri);

                    startActivity(Intent.createChooser(Share, "Share image using"));
                }catch (Exception e){
                    Toast.makeText(ctx,"WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each colour button writes the database value through updateColor, then sets
        // voterInfo.color and closes the dialog. Other stores an empty string.
        txtColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ctx);
                dialog.setContentView(R.layout.colordialog);
                dialog.setTitle(getString(R.string.redgreenTitle));
                Button btnRed = (Button) dialog.findViewById(R.id.listBtn_Red);
                Button btnYellow = (Button) dialog.findViewById(R.id.listBtn_Yellow);
                Button btnGreen = (Button) dialog.findViewById(R.id.listBtn_Green);
                Button btnOther = (Button) dialog.findViewById(R.id.listBtn_Other);
                Button btnOrange=(Button) dialog.findViewById(R.id.listBtn_Orange);
                btnRed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Red");
                        voterInfo.color="RED";
                        dialog.dismiss();
                    }
                });
                btnYellow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Yellow");
                        voterInfo.color="YELLOW";
                        dialog.dismiss();
                    }
                });
                btnGreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Green");
                        voterInfo.color="GREEN";
                        dialog.dismiss();
                    }
                });
                btnOrange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Orange");
                        voterInfo.color="Orange";
                        dialog.dismiss();
                    }
                });

                btnOther.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("");
                        voterInfo.color="";
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // Builds the dialog and its row handler first. loadKarykarta then fills the list in the
        // background, and onKarykartaTaskCompleted shows the dialog only after the rows are bound.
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

                        // Row text must hold a "/", and the part after the first slash is taken as
                        // the karyakarta id. For example, "Name/42" gives "42"; text without a
                        // slash makes karya[1] out of range.
                        TextView txt=(TextView)view.findViewById(R.id.tvyadiNo);

                        String myString = txt.getText().toString().trim();
                        String[] karya = myString.split("/");
                        updateKarykarta(karya[1]);
                        Kdialog.dismiss();
                    }
                });
                loadKarykarta();
            }
        });
        // The family list exists only when the layout has recycler_Family. results starts as an
        // empty list so the slip builders see no members, not null, until loading finishes.
        mRecyclerView=(RecyclerView)findViewById(R.id.recycler_Family);

        if(mRecyclerView!=null) {
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            results=new ArrayList();
            loadListViewData();
        }

    }
   /**
    * SearchFamily replaces results on its worker thread, and onTaskCompletedFamily then builds the
    * adapter on the UI thread.
    */
   private void loadListViewData(){
        backgroundTaskFamily = new SearchFamily(ViewVoterActivity.this);
        backgroundTaskFamily.execute();
    }
    /**
     * Writes isvoted for this voter's row by _id. On success it passes mydb.localSync a synchData
     * describing the same one-field update, keyed by the base ids. A false result or an exception
     * only produces a toast, and the caller is not told.
     */
    public void updateIsVoted(String data){
        HashMap<String, String> queryValues;
        queryValues = new HashMap<String, String>();
        queryValues.put("isvoted",data.trim());
        try {
            if (mydb.updateRecord(queryValues, "tbl_voters", "_id=" + voterInfo._id)) {
                synchData sync=new synchData();
                sync._id = voterInfo._id;
                sync.laid = voterInfo.baselaid;
                sync.partid = voterInfo.basepartid;
                sync.pdfid = voterInfo.baseserial;
                sync.queryType = "Update";
                sync.tbl = "tbl_voters";
                sync.whrField = "_id";
                sync.tabFields.add("isvoted");
                sync.tabValues.add(data.trim());

                mydb.localSync(sync);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Cannot Save Mobile Number! Please try Again", Toast.LENGTH_LONG).show();
            }
        }catch(Exception ex){
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Same write-then-sync sequence as updateIsVoted, for the color column. The trimmed value goes
     * to both the update and the sync record.
     */
    public void updateColor(String color){
        HashMap<String, String> queryValues;
        queryValues = new HashMap<String, String>();
        queryValues.put("color",color.trim());
        try {
            if (mydb.updateRecord(queryValues, "tbl_voters", "_id=" + voterInfo._id)) {
                synchData sync=new synchData();
                sync._id = voterInfo._id;
                sync.laid = voterInfo.baselaid;
                sync.partid = voterInfo.basepartid;
                sync.pdfid = voterInfo.baseserial;
                sync.queryType = "Update";
                sync.tbl = "tbl_voters";
                sync.whrField = "_id";
                sync.tabFields.add("color");
                sync.tabValues.add(color.trim());

                mydb.localSync(sync);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Cannot Color Information! Please try Again", Toast.LENGTH_LONG).show();
            }
        }catch(Exception ex){
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Returns true only when the update succeeded and every later step ran. The id is parsed into
     * voterInfo.kid after the database write, so a non-numeric id throws there, skips the sync
     * record, shows the exception text and returns false.
     */
    public  boolean updateKarykarta(String karyakarta){
        HashMap<String, String> queryValues;
        queryValues = new HashMap<String, String>();
        queryValues.put("kid",karyakarta.trim());
        boolean retval=false;
        try {
            if (mydb.updateRecord(queryValues, "tbl_voters", "_id=" + voterInfo._id)) {
                voterInfo.kid=Integer.parseInt(karyakarta);

                synchData sync=new synchData();
                sync._id = voterInfo._id;
                sync.laid = voterInfo.baselaid;
                sync.partid = voterInfo.basepartid;
                sync.pdfid = voterInfo.baseserial;
                sync.queryType = "Update";
                sync.tbl = "tbl_voters";
                sync.whrField = "_id";
                sync.tabFields.add("kid");
                sync.tabValues.add(karyakarta.trim());

                mydb.localSync(sync);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
                retval= true;
            } else {
                Toast.makeText(getApplicationContext(), "Cannot update Karyakarta", Toast.LENGTH_LONG).show();
            }
        }catch(Exception ex){
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return retval;
    }
    /**
     * Runs getKaryakarta in Karykarta mode. karyalv must already point at the dialog's list, or
     * the task loads nothing.
     */
    private void loadKarykarta(){
        kbackgroundTask = new getKaryakarta(ViewVoterActivity.this, "Karykarta");
        kbackgroundTask.execute();
    }
    /**
     * Builds a plain-text slip whose labels and layout are chosen by MyConstants.curLang: mr-IN,
     * gu-IN, or English for anything else. The family block is appended only when isWhatsApp is
     * true, and the single caller passes false. Any exception yields an empty string and a toast.
     */
    private String whatsappSlip(boolean isWhatsApp){
        String Msg = "";
        String mFamily = "\n-------------------------------\nFamily\n-------------------------------\n";

        try {
            if (MyConstants.curLang.equals("mr-IN")) {
                Msg = "नाव: " + txtName.getText().toString().trim();
                // Shows the candidateWard resource as the ward when it is set, otherwise the
                // voter's psid.
                if (getResources().getString(R.string.candidateWard).isEmpty()) {
                    Msg = Msg + "\n\nयादी भाग/प्रभाग: " + String.valueOf(voterInfo.psid);
                } else {
                    Msg = Msg + "\n\nयादी भाग/प्रभाग: " + getResources().getString(R.string.candidateWard);
                }
                // Serial is shown as psid, a slash and voterno. For example, psid 12 and voterno
                // 345 give "12/345".
                Msg = Msg + "   अ.क्र. " + String.valueOf(voterInfo.psid) + "/" + String.valueOf(voterInfo.voterno);
                Msg = Msg + "\n\nपत्ता: " + txtAddress.getText().toString().trim();
                Msg = Msg + "\n\nमतदान केंद्र: " + txtPolling.getText().toString().trim() + "\n";

                if (results != null) {
                    if (!results.isEmpty()) {
                        int size = results.size();
                        mFamily = "\n-------------------------------\nFamily\n-------------------------------\n";

                        for (int i = 0; i < size; i++) {
                            voterData vd = (voterData) results.get(i);
                            VoterInfo vf = vd.getVoterInfo();
                            mFamily += vf.vname + " अ.नं: " + vf.voterno + "\n";
                        }
                    }
                }

            } else if (MyConstants.curLang.equals("gu-IN")) {
                Msg = "નામ: " + txtName.getText().toString().trim() + "\nમથક નંબર: " + String.valueOf(voterInfo.psid);
                Msg = Msg + "\nઅનુક્રમ નંબર: " + String.valueOf(voterInfo.voterno);
                Msg = Msg + "\nસરનામું: " + txtAddress.getText().toString().trim();
                Msg = Msg + "\nમતદાન મથક: " + txtPolling.getText().toString().trim() + "\n";

                if (results != null) {
                    if (!results.isEmpty()) {

                        int size = results.size();
                        mFamily = "\n-------------------------------\nFamily\n-------------------------------\n";

                        for (int i = 0; i < size; i++) {
                            voterData vd = (voterData) results.get(i);
                            VoterInfo vf = vd.getVoterInfo();
                            mFamily += vf.vname + " अ.नं: " + vf.voterno + "\n";
                        }
                    }
                }

            } else {
                // The prabhagNo label and the candidateWard resource are joined with no separator;
                // psid is not used in this branch.
                Msg = "Name: " + txtName.getText().toString().trim() + "\n" + getString(R.string.prabhagNo) + getResources().getString(R.string.candidateWard);
                Msg = Msg + "\nSerial No " + String.valueOf(voterInfo.voterno);
                Msg = Msg + "\nAddress: " + txtAddress.getText().toString().trim();
                Msg = Msg + "\nPolling Station: " + txtPolling.getText().toString().trim() + "\n";

                mFamily = "\n-------------------------------\nFamily\n-------------------------------\n";
                if (results != null) {
                    if (!results.isEmpty()) {
                        int size = results.size();
                        mFamily = "\n-------------------------------\nFamily\n-------------------------------\n";

                        for (int i = 0; i < size; i++) {
                            voterData vd = (voterData) results.get(i);
                            VoterInfo vf = vd.getVoterInfo();
                            mFamily += vf.vname + " Serial No: " + vf.voterno + "\n";
                        }
                    }
                }
            }

            // trim strips the block's leading and trailing newlines, so the dashes follow the
            // newline that ends Msg.
            if(isWhatsApp) {
                Msg=Msg+mFamily.trim();
            }

        }catch(Exception ex){
            Msg="";
            Toast.makeText(getApplicationContext(), ex.getMessage().trim(), Toast.LENGTH_SHORT).show();
        }

    return Msg;
    }

    /**
     * Starts from the template returned by mydb.getMessage(1) and fills its placeholders.
     * String.replace swaps every occurrence, so a placeholder may appear more than once. If
     * getMessage returns null, the first replace throws and the method returns an empty string
     * with a toast.
     */
    private String createMessage(boolean isMachinePrint){
        String Msg = "";
        String mFamily = "\n-----------\nFamily\n-----------\n";

        try {
            Msg = mydb.getMessage(1);
            Msg = Msg.replace("#NAME#", txtName.getText().toString().trim());
            // #WARD# takes the candidateWard resource when it is set, otherwise the voter's psid.
            if (getResources().getString(R.string.candidateWard).isEmpty()) {
                Msg = Msg.replace("#WARD#", String.valueOf(voterInfo.psid));
            } else {
                Msg = Msg.replace("#WARD#", getResources().getString(R.string.candidateWard));
            }


            Msg = Msg.replace("#CANDIDATE#", getResources().getString(R.string.candidate_name));
            Msg = Msg.replace("#BOOTHID#", String.valueOf(voterInfo.psid));
            Msg = Msg.replace("#SRNO#", String.valueOf(voterInfo.voterno));
            Msg = Msg.replace("#ADDRESS#", txtAddress.getText().toString().trim());
            Msg = Msg.replace("#CARDNO#", txtCard.getText().toString().trim());
            Msg = Msg.replace("#POLLINGSTATION#", txtPolling.getText().toString().trim());
            Msg = Msg.replace("#SYMBOL#", getResources().getString(R.string.candidateSymbol));
            // #ASSEMBLY# is filled from basepartid, not from psid.
            Msg = Msg.replace("#ASSEMBLY#", String.valueOf(voterInfo.basepartid));

            // With no members, #FAMILY# becomes the dashed header alone. With two members, it
            // becomes the header plus two lines, each holding a name, a fixed label and the
            // voterno.
            if (results != null) {
                if (!results.isEmpty()) {
                    int size = results.size();
                    mFamily = "\n-----------\nFamily\n-----------\n";
                    for (int i = 0; i < size; i++) {
                        voterData vd = (voterData) results.get(i);
                        VoterInfo vf = vd.getVoterInfo();
                        mFamily += vf.vname + " अ.नं:" + vf.voterno + "\n";
                    }
                }
            }
            Msg = Msg.replace("#FAMILY#", mFamily);

        }catch(Exception ex){
            Msg="";
            Toast.makeText(getApplicationContext(), ex.getMessage().trim(), Toast.LENGTH_SHORT).show();
        }

        return Msg;
    }


    /**
     * Resumes the action that asked for a permission. The call path needs both phone permissions,
     * so granting one checks the other and requests it if it is still missing before dialing. SMS
     * and camera grants repeat their click actions; any denial shows a toast and goes no further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE_CALL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int permissionCheck = ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.READ_PHONE_STATE);

                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

                        String uri = "tel:" + txtMobile.getText().toString().trim() ;
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                        startActivity(intent);
                    }  else {
                        usrFunctions.requestUserPermission(Manifest.permission.READ_PHONE_STATE,
                                MY_PERMISSIONS_REQUEST_PHONE_STATE);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "You Must allow Phone Call Permission to Avail this feature", Toast.LENGTH_LONG).show();
                    // permission denied
                }
                break;
            case MY_PERMISSIONS_REQUEST_PHONE_STATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int permissionCheck = ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.CALL_PHONE);

                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

                        String uri = "tel:" + txtMobile.getText().toString().trim() ;
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                        startActivity(intent);
                    }else{
                        usrFunctions.requestUserPermission(Manifest.permission.CALL_PHONE,
                                MY_PERMISSIONS_REQUEST_PHONE_CALL);
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "You Must allow Phone Call Permission to Avail this feature", Toast.LENGTH_LONG).show();
                    // permission denied
                }
                break;

            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String textMsg =createMessage(false);
                    String uri = "smsto:" + txtMobile.getText().toString().trim();
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                    intent.putExtra("sms_body", textMsg);
                    intent.putExtra("compose_mode", true);
                    startActivity(intent);

                } else {
                    Toast.makeText(getApplicationContext(), "You must allow application to Send SMS", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case MY_PERRMISSIONS_REQUEST_CAMERA:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent in = new Intent(getApplicationContext(), Custom_CameraActivity.class);
                    in.putExtra("imgName", genString);
                    in.putExtra("voterID", voterInfo._id);
                    startActivity(in);

                } else {
                    Toast.makeText(getApplicationContext(), "You must allow application to Read Contacts", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only getOtherData is re-pointed at this instance, and only while it is still running. The
     * other tasks keep the activity they were built with.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(backgroundTask!=null) {
            if (backgroundTask.getStatus() == AsyncTask.Status.RUNNING) {
                backgroundTask.setActivity(ViewVoterActivity.this);
            }
        }
    }
    /**
     * Opens a new instance of this screen for the tapped family member. Its JSON is read from the
     * row's textInfoObject view.
     */
    private void onVoterClick(int item_position,View vw){
        Intent in = new Intent(getApplicationContext(), ViewVoterActivity.class);
        in.putExtra("VINFO", ((TextView) vw.findViewById(R.id.textInfoObject)).getText().toString());
        startActivity(in);
    }
    /**
     * Binds results to a new adapter and adds a vertical divider. Each call adds one more
     * decoration, and SearchFamily calls it once per run.
     */
    private void onTaskCompletedFamily(Object response) {
        if (results != null) {
            mAdapter = new VoterRecyclerViewAdapter(results);
            mRecyclerView.setAdapter(mAdapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                    LinearLayoutManager.VERTICAL);
            mRecyclerView.addItemDecoration(dividerItemDecoration);
            if (mAdapter != null)
                mAdapter.setOnItemClickListener(new VoterRecyclerViewAdapter.MyClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        onVoterClick(position, v);
                    }
                });
        }
    }
    /**
     * Shows the decoded photo turned 90 degrees clockwise. A null btVoter clears the image
     * instead.
     */
    private void onTaskCompletedNow(Object response) {
        try {
            imgVoter.setImageBitmap(btVoter);
            imgVoter.setRotation(90);
        }catch(Exception ex){
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    private void onTaskCompleted(Object response) {
        // otherData holds "caste#occupation"; either part may be missing
        if (!otherData.isEmpty()) {
            // Worked cases: "A#B" gives caste A and occupation B. "#B" also splits into two parts,
            // so caste becomes empty and occupation B. "A#" splits into one part and sets caste A.
            // "A#B#C" sets caste to "ABC".
            String[] splitstr = otherData.split("#");
            if (splitstr.length == 2) {
                txtCast.setText(splitstr[0].trim());
                txtOccupation.setText(splitstr[1].trim());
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
     * Binds the loaded rows and shows Kdialog only when the list view exists; otherwise nothing is
     * shown.
     */
    private void onKarykartaTaskCompleted(Object response) {
        if (karyalv != null) {
            final YadiBinder ybinder = new YadiBinder(this,yadiDataCollection);
            karyalv.setAdapter(ybinder);
            Kdialog.show();
        }
    }
    private void showErrorMessage(Exception ex) {
        Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
    }



    /**
     * Decodes twice: first bounds only, to read the size, then the pixels with a sample size. For
     * example, a 1000 by 800 file with a 100 by 100 target gives min(10, 8) = 8, which decodes to
     * 125 by 100. The decoder rounds the sample size down to a power of two and treats values
     * below 1 as 1.
     */
    public Bitmap resizeBitmap(int width, int height, String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int scale=1;

        if(width>0 || height>0) {
            scale = Math.min(imageWidth / width, imageHeight / height);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize=scale;
        options.inPurgeable=true;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Stacks bmp above bmp1 on a white canvas as wide as the wider image and as tall as both
     * combined. bmp1 is drawn 25 pixels in and 4 pixels up. For example, 900x300 over 800x500
     * gives a 900x800 canvas, with bmp1 at (25, 296).
     */
    public Bitmap mergeBitmap(Bitmap bmp,Bitmap bmp1){
        Bitmap cs;
        int nHeight;
        int nHeightWidth;
        nHeight=bmp.getHeight()+bmp1.getHeight();
        if(bmp.getWidth()>bmp1.getWidth()){
            nHeightWidth=bmp.getWidth();
        }else{
            nHeightWidth=bmp1.getWidth();
        }
        cs = Bitmap.createBitmap(nHeightWidth, nHeight, Bitmap.Config.ARGB_8888);
        cs.eraseColor(Color.WHITE);
        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(bmp, 0f, 0f, null);
        comboImage.drawBitmap(bmp1, 25f, bmp.getHeight()-4, null);
        return cs;
    }
    /**
     * Saves to one fixed file, VotersDB/c.jpg, at JPEG quality 100, overwriting the previous slip.
     * It returns null only when the folder cannot be created. A failed write is only logged, and
     * the path is still returned.
     */
    private String  savebitmap(Bitmap bmp)  {
        File pictureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"VotersDB");
        if (!pictureFile.exists()) {
            if (!pictureFile.mkdirs()) {
                Log.d("VotersDB", "failed to create directory");
                return null;
            }
        }
        String pat=pictureFile.getPath() + File.separator +"c.jpg";
        File f=new File(pat);

        try {
            OutputStream outStream = null;

            outStream = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        Log.e("file", "" + f);

        String path = pictureFile.getPath() + File.separator +"c.jpg";

        return   path;

    }

    /**
     * Loads the family by the voter's fid, excluding its own _id, into the shared results field on
     * a worker thread. onPostExecute shows any exception and then still binds results. _response
     * is never assigned, so the callback always receives null.
     */
    private class SearchFamily extends AsyncTask<String, String, String> {

        Exception exception = null;
        boolean completed;
        private Object _response;
        ViewVoterActivity activity;

        public SearchFamily(ViewVoterActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // A separate helper is opened for this thread rather than sharing mydb.
                MyDbHelper ref = new MyDbHelper(activity);
                results = ref.getFamily(voterInfo.fid,voterInfo._id);

            } catch (Exception e) {
                exception = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            this.completed = true;
            if (exception != null) {
                activity.showErrorMessage(exception);
            }
            if (activity != null) {
                activity.onTaskCompletedFamily(_response);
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
     * Reads the caste and occupation text and the area data on a worker thread. Only an
     * SQLException is kept for a toast; any other exception is printed. onTaskCompleted runs in
     * either case.
     */
    private class getOtherData extends AsyncTask<String, String, String> {

        Exception exception = null;
        boolean completed;
        private Object _response;
        ViewVoterActivity activity;

        public getOtherData(ViewVoterActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                MyDbHelper ref = new MyDbHelper(activity);
                try {
                    // Reads through the task's own helper, while the area data below comes from
                    // the activity's shared mydb.
                    otherData = ref.getOtherData(voterInfo);
                    AreaAddress = mydb.getAreaData();
                } catch (SQLException sqlEx) {
                    exception = sqlEx;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            this.completed = true;
            if (exception != null) {
                activity.showErrorMessage(exception);
            }
            if (activity != null) {
                activity.onTaskCompleted(_response);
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
     * Decodes the taken photo with a 100 by 100 target into btVoter, using genString as it stands
     * when the task runs. Failures are printed and leave btVoter null.
     */
    private class loadImage extends AsyncTask<String, String, String> {

        boolean completed;
        private Object _response;
        ViewVoterActivity activity;

        public loadImage(ViewVoterActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                File imgDir=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"VotersDB");
                btVoter=resizeBitmap(100, 100, imgDir.getPath() + File.separator + genString + ".jpg");


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            this.completed = true;
            if (activity != null) {
                activity.onTaskCompletedNow(_response);
            }
            // pDialog is only created by getKaryakarta, so this closes whatever progress dialog
            // that task last opened.
            if (pDialog != null) {
                pDialog.dismiss();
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
     * Loads one of three lists, chosen by valuesFor: Karykarta, Jat or Occupation; this activity
     * only asks for Karykarta. A non-cancellable progress dialog blocks the screen until
     * onPostExecute.
     */
    private class getKaryakarta extends AsyncTask<String, String, String> {
        boolean completed;
        private String valuesFor = "";
        private Object _response;
        ViewVoterActivity activity;

        public getKaryakarta(ViewVoterActivity activity, String valFor) {
            this.activity = activity;
            this.valuesFor = valFor;
        }

        @Override
        protected void onPreExecute() {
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

                MyDbHelper ref = new MyDbHelper(activity);
                try {
                    // karyalv is checked from the worker thread. When it is null the database is
                    // not opened and yadiDataCollection keeps its previous value.
                    if (karyalv != null) {
                        // The database is opened and closed around the single query; an
                        // SQLException skips closeDatabase.
                        ref.openDataBase();
                        if (valuesFor.equals("Karykarta")) {
                            yadiDataCollection = ref.getKarykartaData();
                        } else if (valuesFor.equals("Jat")) {
                            yadiDataCollection = ref.getJatData();
                        } else if (valuesFor.equals("Occupation")) {
                            yadiDataCollection = ref.getOccupationData();
                        }
                        ref.closeDatabase();
                    }
                } catch (SQLException sqlEx) {
                    // Rethrown to the outer catch, where it is only printed, so onPostExecute
                    // still binds and shows whatever the collection holds.
                    throw sqlEx;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Binds the rows and shows the dialog first, then dismisses the progress dialog.
            this.completed = true;
            if (activity != null) {
                activity.onKarykartaTaskCompleted(_response);
            }
            if (pDialog != null) {
                pDialog.dismiss();
            }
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
}
