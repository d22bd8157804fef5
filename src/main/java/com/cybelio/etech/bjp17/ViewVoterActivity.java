/*
 * Shows one voter record, passed in as JSON under the intent extra VINFO, and lets the user edit
 * and share it. onCreate fills the views from the parsed VoterInfo and wires every button. It also
 * starts background tasks that load the photo, the family members, the caste/occupation text and,
 * on demand, the karyakarta list; each task hands its result back through a matching
 * onTask…Completed method on the main thread. Edits to voted flag, color and karyakarta write to
 * tbl_voters through MyDbHelper and then queue a synchData entry with localSync. Call, SMS,
 * printing and image sharing all build their text from the displayed fields plus the family list
 * in results.
 */
package com.cybelio.etech.bjp17;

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
 * View references, the parsed voter and the background results live in fields, so the click
 * handlers and task callbacks below share that state instead of passing values to each other.
 */
public class ViewVoterActivity extends AppCompatActivity {

    /**
     * ctx and activity both refer to this instance; they are assigned at the very start of
     * onCreate so the anonymous listeners and permission checks can use them.
     */
    Context ctx;
    Activity activity;

    ImageView btnVoted, btnCall, btnSMS, btnMachinePrint, btnBTprint, btnKarykarta, btnWhatsApp, btnNewAddress, btnAddContact, btnAddMobile;
    CircleImageView imgVoter;
    /**
     * Parsed from VINFO in onCreate; the edit handlers change its isvoted, color and kid fields
     * after each database write so the in-memory copy follows the edits.
     */
    VoterInfo voterInfo = null;
    Gson gson = null;
    TextView txtVyadibhag, txtName, txtYadibhag, txtSerial, txtAgeSex, txtCard, txtAddress, txtPolling, txtNative, txtAdhar, txtBirthDate, txtAniversary, txtMobile, txtCast, txtOccupation, txtColor, txtNewAddress;
    ToggleButton txtDead;
    /**
     * Rebuilt on every karyakarta button click and only shown once the list has loaded, in
     * onKarykartaTaskCompleted.
     */
    Dialog Kdialog = null;
    /**
     * Request codes passed to requestUserPermission; onRequestPermissionsResult switches on them
     * to resume the action the user started.
     */
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 33;
    private static final int MY_PERMISSIONS_REQUEST_PHONE_CALL = 30;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 36;
    private static final int MY_PERRMISSIONS_REQUEST_CAMERA = 51;

    ProgressDialog pDialog;
    /**
     * Filled by getKaryakarta in the background and read by onKarykartaTaskCompleted to build the
     * dialog's list adapter.
     */
    List<HashMap<String, String>> yadiDataCollection;
    ListView karyalv;
    /**
     * Raw list of voterData family rows. It stays null unless the family RecyclerView exists, so
     * every reader checks for null and empty before casting entries to voterData.
     */
    ArrayList results;
    /**
     * Text holding caste and occupation separated by "#", written by getOtherData and split by
     * onTaskCompleted.
     */
    String otherData = "";
    /**
     * The task references are static, so onResume can find a still-running getOtherData and point
     * it at the current activity instance.
     */
    private static getOtherData backgroundTask = null;
    private static loadImage loadbackgroundTask = null;
    private static getKaryakarta kbackgroundTask = null;
    MyDbHelper mydb = null;
    /**
     * Filled by getOtherData from the activity's own MyDbHelper.
     */
    String[] AreaAddress;

    SearchFamily backgroundTaskFamily;

    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    VoterRecyclerViewAdapter mAdapter;
    /**
     * Base file name of the voter photo; onCreate uses it to look for the file and the camera
     * handlers pass it on as imgName, so the two stay in step.
     */
    String genString ="";
    /**
     * Written on the background thread by loadImage and applied to imgVoter in onTaskCompletedNow.
     */
    Bitmap btVoter = null;
    userFunctions usrFunctions;

    private V1Printer printer;
    private static String TAG = "SunmiPrinterTest";
    private ICallback callback;
    /**
     * Raw VINFO JSON kept as received so it can be forwarded unchanged to BalajiBTActivity.
     */
    String vinfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ctx = this;
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_voter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // The printer callback only logs results, so outcomes the printer reports asynchronously
        // show up in the log alone; only exceptions thrown during the print calls reach the toast
        // in the machine-print handler.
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

        mydb = new MyDbHelper(ctx);
        usrFunctions = new userFunctions(ctx, this);


        txtVyadibhag = findViewById(R.id.txtVyadibhag);
        // The label over the part number depends on MyConstants.srHint; any value other than the
        // three compared here falls back to partNo.
        if (MyConstants.srHint.equals("Boothwise")) {
            txtVyadibhag.setText(getString(R.string.boothNo));
        } else if (MyConstants.srHint.equals("Prabhag")) {
            txtVyadibhag.setText(getString(R.string.prabhagNo));
        } else if (MyConstants.srHint.equals("Ward")) {
            txtVyadibhag.setText(getString(R.string.wardNo));
        } else
            txtVyadibhag.setText(getString(R.string.partNo));

        txtName = findViewById(R.id.txtDetailsName);
        txtYadibhag = findViewById(R.id.txtDetailsPartID);
        txtSerial = findViewById(R.id.txtDetailsSerial);
        txtAgeSex = findViewById(R.id.txtDetailsGenderAge);
        txtCard = findViewById(R.id.txtDetailsvcard);
        txtAddress = findViewById(R.id.txtDetailsAddress);
        txtPolling = findViewById(R.id.txtDetailsPolling);
        txtNative = findViewById(R.id.txtDetailsNative);
        txtAdhar = findViewById(R.id.txtDetailsAdhar);
        txtBirthDate = findViewById(R.id.txtDetailsBirthdate);
        txtAniversary = findViewById(R.id.txtDetailsAniversary);
        txtDead = findViewById(R.id.txtDetailsDead);
        txtMobile = findViewById(R.id.txtDetailsMobile);
        txtCast = findViewById(R.id.txtDetailsCast);
        txtOccupation = findViewById(R.id.txtDetailsOccupation);
        txtNewAddress = findViewById(R.id.txtDetailsNewAddress);

        txtColor = findViewById(R.id.txtColor);
        btnVoted = findViewById(R.id.btnVote);
        btnCall = findViewById(R.id.btnCall);
        btnSMS = findViewById(R.id.btnSms);
        btnMachinePrint = findViewById(R.id.btnMachinePrint);
        btnBTprint = findViewById(R.id.btnBTptint);
        btnKarykarta = findViewById(R.id.btnKarykarta);
        btnWhatsApp = findViewById(R.id.btnWhatsApp);
        btnNewAddress = findViewById(R.id.btnNewAddress);
        btnAddContact = findViewById(R.id.btnAddContact);
        btnAddMobile = findViewById(R.id.btnAddMobile);

        imgVoter = findViewById(R.id.imgVoter);

        // Exactly one of the two print buttons stays visible: machine printing when forMachine is
        // set, Bluetooth printing otherwise.
        if (MyConstants.forMachine) {
            btnBTprint.setVisibility(View.GONE);
        } else {
            btnMachinePrint.setVisibility(View.GONE);
        }
        // The launching intent must carry extras; when VINFO is missing Gson returns null and the
        // whole display block below is skipped.
        Bundle b = getIntent().getExtras();
        gson = new Gson();

        vinfo = b.getString("VINFO");
        voterInfo = gson.fromJson(vinfo, VoterInfo.class);
        if (voterInfo != null) {
            txtName.setText(voterInfo.vname);
            txtYadibhag.setText(voterInfo.psid + "");
            txtSerial.setText(voterInfo.voterno + "");
            TextView tv = (TextView) findViewById(R.id.txtOldRef);
            tv.setText(voterInfo.previousward + "/" + voterInfo.previousserial);
            txtAgeSex.setText(voterInfo.sex + "/" + voterInfo.age);
            txtCard.setText(voterInfo.vcard);
            txtAddress.setText(voterInfo.houseno + " " + voterInfo.partbname);
            txtPolling.setText(voterInfo.psname);
            txtNative.setText(voterInfo.nativePlace);
            txtAdhar.setText(voterInfo.adhar);
            txtBirthDate.setText(voterInfo.birthdate);
            txtAniversary.setText(voterInfo.aniversary);
            // Only the exact string "false" leaves the toggle unchecked; "true", an empty string
            // or any other value checks it.
            if (voterInfo.isdead.equals("false")) {
                txtDead.setChecked(false);
            } else {
                txtDead.setChecked(true);
            }
            txtMobile.setText(voterInfo.mobile);
            txtCast.setText(voterInfo.jid + "");
            txtOccupation.setText(voterInfo.oid + "");
            txtNewAddress.setText(voterInfo.newaddr);

            // Same rule as the dead flag: only "false" shows the non-voted icon, anything else
            // shows the voted one.
            if (voterInfo.isvoted.equals("false")) {
                btnVoted.setImageResource(R.drawable.nonvoted);
            } else {
                btnVoted.setImageResource(R.drawable.voted);
            }

            File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
            File pictureFile;
            // For psid 12 and voterno 345 this gives "<app_id>_12_345", so the file looked for is
            // Pictures/VotersDB/<app_id>_12_345.jpg.
            genString = getResources().getString(R.string.app_id) + "_" + voterInfo.psid + "_" + voterInfo.voterno;
            pictureFile = new File(root.getPath() + File.separator + genString + ".jpg");
            // The camera opens only after CAMERA is granted; otherwise the permission request is
            // made and the grant branch in onRequestPermissionsResult starts the same activity
            // with the same extras.
            imgVoter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (genString.toString().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Cannot Open Camera Please try Again", Toast.LENGTH_SHORT).show();
                    } else {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(getApplicationContext(), Custom_CameraActivity.class);
                            intent.putExtra("imgName", genString);
                            intent.putExtra("voterID", voterInfo._id);
                            startActivity(intent);
                        } else
                            usrFunctions.requestUserPermission(Manifest.permission.CAMERA, MY_PERRMISSIONS_REQUEST_CAMERA);
                    }
                }
            });

            // Comparisons are case-sensitive: only "Green", "Red", "Yellow" and "Orange" get their
            // border colors, and every other value, including an empty string, gets a black border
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

            // Photo sources are tried in order: the app-named file in Pictures/VotersDB, decoded
            // off the main thread; then, if a voterPhotos folder is configured, voter<voterno>.jpg
            // there; then an asset image; and finally the nophoto drawable.
            if (pictureFile.exists()) {
                try {
                    loadbackgroundTask = new loadImage(this);
                    loadbackgroundTask.execute();
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else if (!MyConstants.voterPhotos.isEmpty()) {
                // Reassigning genString here also changes the name the camera click handler later
                // passes as imgName.
                genString = "voter" + voterInfo.voterno;
                pictureFile = new File(MyConstants.voterPhotos + File.separator + genString + ".jpg");
                if (pictureFile.exists()) {
                    try {
                        // Picasso loads and resizes the file to 50 by 50 pixels before putting it
                        // into the circle image.
                        Picasso.with(ctx).load(pictureFile).resize(50, 50).into(imgVoter);
                    } catch (Exception e) {
                        Toast.makeText(ctx.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // The asset path is built from the old reference, e.g. previousward 7 and
                        // previousserial 120 open "7/voter120.jpg"; any failure to open or decode
                        // falls back to the nophoto drawable.
                        InputStream ims = ctx.getAssets().open(voterInfo.previousward + "/voter" + voterInfo.previousserial + ".jpg");
                        Drawable d = Drawable.createFromStream(ims, null);
                        imgVoter.setImageDrawable(d);
                    } catch (Exception ex1) {
                        Picasso.with(ctx).load(R.drawable.nophoto).into(imgVoter);
                    }
                }
            } else {
                try {
                    try {
                        InputStream ims = ctx.getAssets().open(voterInfo.previousward + "/voter" + voterInfo.previousserial + ".jpg");
                        Drawable d = Drawable.createFromStream(ims, null);
                        imgVoter.setImageDrawable(d);
                    } catch (Exception ex1) {
                        Picasso.with(ctx).load(R.drawable.nophoto).into(imgVoter);
                    }
                } catch (Exception ex) {
                }

            }
        }
        // Runs whether or not voterInfo was parsed; its result only touches the caste and
        // occupation views.
        backgroundTask = new getOtherData(this);
        backgroundTask.execute();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Toggling is driven by the in-memory string: exactly "true" is written back as "false",
        // and any other value is written as "true".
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
                // A trimmed number must have at least ten characters, so a ten-digit number dials
                // while a nine-digit one shows the error dialog.
                if (txtMobile.getText().toString().trim().length() > 9) {
                    // ACTION_CALL dials without user confirmation, so both CALL_PHONE and
                    // READ_PHONE_STATE are checked first; each missing permission is requested,
                    // and the results handler continues this same chain.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            String uri = "tel:" + txtMobile.getText().toString().trim();
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                            startActivity(intent);
                        } else
                            usrFunctions.requestUserPermission(Manifest.permission.READ_PHONE_STATE, MY_PERMISSIONS_REQUEST_PHONE_STATE);
                    } else
                        usrFunctions.requestUserPermission(Manifest.permission.CALL_PHONE, MY_PERMISSIONS_REQUEST_PHONE_CALL);
                } else {
                    AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(ctx);
                    AlertBuilder.setTitle(getResources().getString(R.string.phone_error_head));
                    AlertBuilder
                            .setMessage(
                                    getResources().getString(R.string.phone_error_msg));
                    AlertBuilder.setPositiveButton("OK", null);
                    AlertDialog alert = AlertBuilder.create();
                    alert.show();
                }
            }
        });

        btnSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                    // The SMS body is the template text from createMessage; the number comes from
                    // the displayed mobile field, not from voterInfo.
                    String Msg = createMessage(false);
                    String uri = "smsto:" + txtMobile.getText().toString().trim();
                    Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                    // "sms_body" prefills the compose screen, so the user still sends the message
                    // manually.
                    it.putExtra("sms_body", Msg);
                    it.putExtra("compose_mode", true);

                    startActivity(it);
                } else
                    usrFunctions.requestUserPermission(Manifest.permission.SEND_SMS, MY_PERMISSIONS_REQUEST_SEND_SMS);
            }
        });

        btnBTprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the raw voter JSON, the family as a JSON list of VoterInfo, and a slip
                // text to the Bluetooth print screen.
                Intent pi = new Intent(getApplicationContext(), BalajiBTActivity.class);
                pi.putExtra("VINFO", vinfo);

                // The family list is sent only when SearchFamily has filled results; each
                // voterData row is unwrapped to its VoterInfo so Gson can serialize a plain list.
                if (results != null && !results.isEmpty()) {
                    List<VoterInfo> ilst = new ArrayList<>(results.size());
                    for (int i = 0; i < results.size(); i++) {
                        voterData vd = (voterData) results.get(i);
                        ilst.add(vd.getVoterInfo());
                    }
                    pi.putExtra("VFAMILY", gson.toJson(ilst));
                }
                // whatsappSlip(false) leaves the family block out of the text, since the family
                // travels separately in VFAMILY.
                pi.putExtra("MSG", whatsappSlip(false));
                startActivity(pi);
            }
        });

        btnMachinePrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyConstants.forMachine) {
                    final String Msg = createMessage(true);
                    // Bitmap rendering and printing run on the shared thread pool to keep them off
                    // the main thread.
                    ThreadPoolManager.getInstance().executeTask(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                Converter cv = new Converter();
                                // Renders the message as an image with Converter.textAsBitmap
                                // using the arguments 30 and 375, smaller values than the 60 and
                                // 900 used for the shared slip image.
                                Bitmap b = cv.textAsBitmap(Msg, 30, 0f, Color.BLACK, Typeface.DEFAULT_BOLD, 375);
                                File imgFile;
                                Bitmap hb = null;
                                // A custom header.jpg in the app's files directory is used when
                                // present; when it is missing or cannot be opened, the bundled
                                // header drawable is printed instead.
                                imgFile = new File(ctx.getFilesDir() + "/header.jpg");

                                if (imgFile.exists()) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    try {
                                        hb = BitmapFactory.decodeStream(new FileInputStream(imgFile), null, options);
                                    } catch (FileNotFoundException e) {
                                        hb = BitmapFactory.decodeResource(getResources(), R.drawable.header);
                                    }
                                } else {
                                    hb = BitmapFactory.decodeResource(getResources(), R.drawable.header);
                                }

                                // Header first, then the message image, then three blank line
                                // feeds; commitTransaction sends the batch to the printer as one
                                // job.
                                printer.beginTransaction();
                                printer.printBitmap(hb);
                                printer.printBitmap(b);
                                printer.lineWrap(3);
                                printer.commitTransaction();
                            } catch (Exception ex) {
                                // This code runs on a pool thread, so the failure toast is posted
                                // back to the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Print Request did not completed", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                } else
                    Toast.makeText(getApplicationContext(), "Please Contact Acme Softworks For Machine Support", Toast.LENGTH_LONG).show();
            }
        });

        btnWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a share image: the message rendered as text, drawn under a slip
                // background, saved as a JPEG and offered through the system chooser.
                String Msg = createMessage(true);


                PackageManager pm = getPackageManager();
                try {
                    Converter cv = new Converter();
                    Bitmap b = cv.textAsBitmap(Msg, 60, 0f, Color.BLACK, Typeface.DEFAULT_BOLD, 900);
                    // A custom slip.jpg in the files directory overrides the bundled slip
                    // drawable, the same fallback pattern as the printed header.
                    File imgFile = new File(ctx.getFilesDir() + "/slip.jpg");
                    Bitmap bImage;
                    if (imgFile.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        try {
                            bImage = BitmapFactory.decodeStream(new FileInputStream(imgFile), null, options);
                        } catch (FileNotFoundException e) {
                            Drawable drawable = getResources().getDrawable(R.drawable.slip);
                            bImage = ((BitmapDrawable) drawable).getBitmap();
                        }
                    } else {
                        Drawable drawable = getResources().getDrawable(R.drawable.slip);
                        bImage = ((BitmapDrawable) drawable).getBitmap();
                    }
                    // The slip background goes on top and the text image is placed below it; see
                    // mergeBitmap for the layout.
                    Bitmap bm = mergeBitmap(bImage, b);
                    // Any exception in this block, including a null path from savebitmap when the
                    // folder cannot be created, lands in the catch below and shows its toast.
                    String path = savebitmap(bm);

                    final Intent waIntent = new Intent(Intent.ACTION_SEND);
                    // The authority is the package name plus ".fileprovider" and has to match a
                    // FileProvider declared for the app, or getUriForFile throws.
                    Uri screenshotUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(path));
                    try {
                        InputStream stream = getContentResolver().openInputStream(screenshotUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Only the image is shared through EXTRA_STREAM; the message text goes along
                    // inside the picture, not as separate text.
                    waIntent.setType("image/jpeg");
                    waIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                    startActivity(Intent.createChooser(waIntent, "Share image using"));
                } catch (Exception e) {
                    Toast.makeText(ctx, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        txtColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The color dialog is rebuilt on every tap; each choice writes to the database
                // first and then updates the in-memory voter.
                final Dialog dialog1 = new Dialog(ctx);
                dialog1.setContentView(R.layout.colordialog);
                dialog1.setTitle(getString(R.string.redgreenTitle));

                Button btnRed = (Button) dialog1.findViewById(R.id.listBtn_Red);
                Button btnYellow = (Button) dialog1.findViewById(R.id.listBtn_Yellow);
                Button btnGreen = (Button) dialog1.findViewById(R.id.listBtn_Green);
                Button btnOther = (Button) dialog1.findViewById(R.id.listBtn_Other);
                Button btnOrange = (Button) dialog1.findViewById(R.id.listBtn_Orange);
                btnRed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The database receives the value passed to updateColor, while
                        // voterInfo.color receives the string on the next line.
                        updateColor("Red");
                        voterInfo.color = "RED";
                        dialog1.dismiss();
                    }
                });
                btnYellow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Yellow");
                        voterInfo.color = "YELLOW";
                        dialog1.dismiss();
                    }
                });
                btnGreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Green");
                        voterInfo.color = "GREEN";
                        dialog1.dismiss();
                    }
                });
                btnOrange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Orange");
                        voterInfo.color = "Orange";
                        dialog1.dismiss();
                    }
                });
                btnOther.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "Other" stores an empty string, which onCreate later shows with a black
                        // border and the "other" label.
                        updateColor("");
                        voterInfo.color = "";
                        dialog1.dismiss();
                    }
                });
                dialog1.show();
            }
        });

        btnKarykarta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog and list are created on every click, and karyalv is reassigned so
                // that the background task and its callback work on this dialog's list.
                Kdialog = new Dialog(ctx);
                Kdialog.setContentView(R.layout.karykartadialog);
                Kdialog.setTitle(getString(R.string.str_chooseKarykarta));
                karyalv = (ListView) Kdialog.findViewById(R.id.lstKaryakarta);

                karyalv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                        // The row text has the form "<name>/<karyakarta id>"
                        String v1 = ((TextView) v.findViewById(R.id.tvyadiNo)).getText().toString().trim();
                        // Each row must contain a "/" followed by a numeric id, since index 1 is
                        // read here and updateKarykarta parses it as an integer.
                        String[] karrayk = v1.split("/");
                        updateKarykarta(karrayk[1]);
                        Kdialog.dismiss();
                    }
                });

                // This has to run after karyalv is assigned, because getKaryakarta skips the query
                // when karyalv is null.
                loadKarykarta();
            }
        });

        // The family list loads only when the layout has the recycler view; that is also the only
        // place results is set to an empty list before the query.
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_Family);

        if (mRecyclerView != null) {
            mLayoutManager = new LinearLayoutManager(this);

            mRecyclerView.setLayoutManager(mLayoutManager);
            results = new ArrayList<voterData>();
            loadListViewData();
        }
    }


    /**
     * SearchFamily replaces results in the background and then binds the adapter in
     * onTaskCompletedFamily.
     */
    private void loadListViewData() {
        backgroundTaskFamily = new SearchFamily(this);
        backgroundTaskFamily.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERRMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getApplicationContext(), Custom_CameraActivity.class);
                    intent.putExtra("imgName", genString);
                    intent.putExtra("voterID", voterInfo._id);
                    startActivity(intent);
                } else
                    Toast.makeText(getApplicationContext(), "You must allow application to Read Contacts", Toast.LENGTH_SHORT).show();
                return;
            }
            // Calls need both phone permissions; granting one either dials at once, if the other
            // is already held, or requests the other, whose result comes back to the case below.
            case MY_PERMISSIONS_REQUEST_PHONE_STATE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        String uri = "tel:" + txtMobile.getText().toString().trim();
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                        startActivity(intent);
                    } else
                        usrFunctions.requestUserPermission(Manifest.permission.CALL_PHONE, MY_PERMISSIONS_REQUEST_PHONE_CALL);
                } else
                    Toast.makeText(getApplicationContext(), "You Must allow Phone Call Permission to Avail this feature", Toast.LENGTH_LONG).show();
                return;
            }
            case MY_PERMISSIONS_REQUEST_PHONE_CALL: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        String uri = "tel:" + txtMobile.getText().toString().trim();
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                        startActivity(intent);
                    } else
                        usrFunctions.requestUserPermission(Manifest.permission.READ_PHONE_STATE, MY_PERMISSIONS_REQUEST_PHONE_STATE);
                } else
                    Toast.makeText(getApplicationContext(), "You Must allow Phone Call Permission to Avail this feature", Toast.LENGTH_LONG).show();
                return;
            }
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                // On grant the same message and compose intent as the SMS button are built again,
                // so the user does not need to tap a second time.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String Msg = createMessage(false);

                    String uri = "smsto:" + txtMobile.getText().toString().trim();
                    Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                    it.putExtra("sms_body", Msg);
                    it.putExtra("compose_mode", true);

                    startActivity(it);
                } else
                    Toast.makeText(getApplicationContext(), "You must allow application to Send SMS", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a getOtherData still in the RUNNING state is re-pointed at this instance; finished
        // tasks and the other task types are left as they are.
        if (backgroundTask != null && backgroundTask.getStatus() == AsyncTask.Status.RUNNING) {
            backgroundTask.setActivity(this);
        }
    }

    /**
     * Each family row carries the member's voter JSON in a textInfoObject view, so tapping a row
     * opens another copy of this activity for that member on top of the current one.
     */
    private void onVoterClick(int position, View v) {
        Intent intent = new Intent(getApplicationContext(), ViewVoterActivity.class);
        TextView tv = (TextView) v.findViewById(R.id.textInfoObject);
        intent.putExtra("VINFO", tv.getText().toString());
        startActivity(intent);
    }

    /**
     * Writes the voted flag to this voter's row in tbl_voters and, only if that update succeeds,
     * queues a matching synchData entry; failures and exceptions end in a toast with nothing
     * queued.
     */
    public void updateIsVoted(String value) {
        HashMap<String, String> queryValues = new HashMap<String, String>();
        queryValues.put("isvoted", value.trim());
        try {
            // The where clause is the string "_id=" plus the numeric id, e.g. "_id=42".
            if (mydb.updateRecord(queryValues, "tbl_voters", "_id=" + voterInfo._id) == false) {
                Toast.makeText(getApplicationContext(), "Cannot Save Mobile Number! Please try Again", Toast.LENGTH_LONG).show();
            } else {
                // The sync entry names the table, the key field and a single changed column with
                // its value, plus the voter's base area, part and serial ids.
                synchData sd = new synchData();
                sd._id = voterInfo._id;
                sd.laid = voterInfo.baselaid;
                sd.partid = voterInfo.basepartid;
                sd.pdfid = voterInfo.baseserial;
                sd.queryType = "Update";
                sd.tbl = "tbl_voters";
                sd.whrField = "_id";
                sd.tabFields.add("isvoted");
                sd.tabValues.add(value.trim());
                mydb.localSync(sd);

                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same update-then-queue sequence as updateIsVoted, for the color column; an empty value is
     * stored for the "other" choice.
     */
    public void updateColor(String value) {
        HashMap<String, String> queryValues = new HashMap<String, String>();
        queryValues.put("color", value.trim());
        try {
            if (mydb.updateRecord(queryValues, "tbl_voters", "_id=" + voterInfo._id) == false) {
                Toast.makeText(getApplicationContext(), "Cannot Color Information! Please try Again", Toast.LENGTH_LONG).show();
            } else {
                synchData sd = new synchData();
                sd._id = voterInfo._id;
                sd.laid = voterInfo.baselaid;
                sd.partid = voterInfo.basepartid;
                sd.pdfid = voterInfo.baseserial;
                sd.queryType = "Update";
                sd.tbl = "tbl_voters";
                sd.whrField = "_id";
                sd.tabFields.add("color");
                sd.tabValues.add(value.trim());
                mydb.localSync(sd);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when the row update succeeds and the value parses as an integer; any
     * failure shows a toast and returns false.
     */
    public boolean updateKarykarta(String value) {
        boolean rtnValu = false;

        HashMap<String, String> queryValues = new HashMap<String, String>();
        queryValues.put("kid", value.trim());
        try {

            if (mydb.updateRecord(queryValues, "tbl_voters", "_id=" + voterInfo._id) == true) {
                // Parsing comes after the database write, so the written value must be numeric for
                // the in-memory kid and the sync entry to follow.
                voterInfo.kid = Integer.parseInt(value);

                synchData sd = new synchData();
                sd._id = voterInfo._id;
                sd.laid = voterInfo.baselaid;
                sd.partid = voterInfo.basepartid;
                sd.pdfid = voterInfo.baseserial;
                sd.queryType = "Update";
                sd.tbl = "tbl_voters";
                sd.whrField = "_id";
                sd.tabFields.add("kid");
                sd.tabValues.add(value.trim());

                mydb.localSync(sd);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
                rtnValu = true;
            } else
                Toast.makeText(getApplicationContext(), "Cannot update Karyakarta", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return rtnValu;
    }

    private void loadKarykarta() {
        // "Karykarta" selects the karyakarta query; the task also supports "Jat" and "Occupation".
        kbackgroundTask = new getKaryakarta(this, "Karykarta");
        kbackgroundTask.execute();
    }

    /**
     * Builds a plain-text slip in the current language: name, ward or part, serial, address and
     * polling station. The family block is appended only when isAddress is true.
     */
    private String whatsappSlip(boolean isAddress) {
        String msg = "", fmly = "\n-------------------------------\nFamily\n-------------------------------\n";
        try {
            // Only "mr-IN" and "gu-IN" have their own label texts; every other language falls
            // through to the English labels.
            if (MyConstants.curLang.equals("mr-IN")) {
                msg = "नाव: " + txtName.getText().toString().trim();
                // A non-empty candidateWard string overrides the voter's psid as the ward shown on
                // the slip.
                if (getResources().getString(R.string.candidateWard).isEmpty()) {
                    msg = msg + "\n\nयादी भाग/प्रभाग: " + String.valueOf(voterInfo.psid);
                } else {
                    msg = msg + "\n\nयादी भाग/प्रभाग: " + getResources().getString(R.string.candidateWard);
                }
                // The serial is shown as psid/voterno, e.g. 12/345.
                msg = msg + "   अ.क्र. " + String.valueOf(voterInfo.psid) + "/" + String.valueOf(voterInfo.voterno) + "\n\nपत्ता: " + txtAddress.getText().toString().trim();
                msg = msg + "\n\nमतदान केंद्र: " + txtPolling.getText().toString().trim() + "\n";

                if (results != null && !results.isEmpty()) {
                    fmly = "\n-------------------------------\nFamily\n-------------------------------\n";
                    for (int i = 0; i < results.size(); i++) {
                        VoterInfo vf = ((voterData) results.get(i)).getVoterInfo();
                        fmly = fmly + vf.vname + " अ.नं: " + vf.voterno + "\n";
                    }
                }
            } else if (MyConstants.curLang.equals("gu-IN")) {
                msg = "નામ: " + txtName.getText().toString().trim();

                // The gu-IN slip always prints psid as the station number and does not consult
                // candidateWard.
                msg = msg + "\nમથક નંબર: " + voterInfo.psid;

                msg = msg + "\nઅનુક્રમ નંબર: " + String.valueOf(voterInfo.voterno) + "\nસરનામું: " + txtAddress.getText().toString().trim();
                msg = msg + "\nમતદાન મથક: " + txtPolling.getText().toString().trim() + "\n";

                if (results != null && !results.isEmpty()) {
                    fmly = "\n-------------------------------\nFamily\n-------------------------------\n";
                    for (int i = 0; i < results.size(); i++) {
                        VoterInfo vf = ((voterData) results.get(i)).getVoterInfo();
                        fmly = fmly + vf.vname + " अ.नं: " + vf.voterno + "\n";
                    }
                }
            } else {
                msg = "Name: " + txtName.getText().toString().trim();
                // The prabhagNo label is followed directly by candidateWard, which may be empty
                // here since this branch has no psid fallback.
                msg = msg + "\n" + getString(R.string.prabhagNo) + getResources().getString(R.string.candidateWard);
                msg = msg + "\nSerial No " + String.valueOf(voterInfo.voterno) + "\nAddress: " + txtAddress.getText().toString().trim();
                msg = msg + "\nPolling Station: " + txtPolling.getText().toString().trim() + "\n";
                fmly = "\n-------------------------------\nFamily\n-------------------------------\n";
                if (results != null && !results.isEmpty()) {
                    fmly = "\n-------------------------------\nFamily\n-------------------------------\n";
                    for (int i = 0; i < results.size(); i++) {
                        VoterInfo vf = ((voterData) results.get(i)).getVoterInfo();
                        fmly = fmly + vf.vname + " Serial No: " + vf.voterno + "\n";
                    }
                }
            }
            // Trimming drops the leading newline and the trailing newline of the family block, so
            // it starts right after the polling-station line.
            if (isAddress)
                msg = msg + fmly.trim();

        } catch (Exception ex) {
            // On any failure the slip text is empty and the error message is shown; callers still
            // go ahead with that empty text.
            msg = "";
            Toast.makeText(getApplicationContext(), ex.getMessage() != null ? ex.getMessage().trim() : ex.toString(), Toast.LENGTH_SHORT).show();
        }

        return msg;
    }

    /**
     * Fills the message template stored with id 1 by replacing the #…# placeholders with the
     * displayed fields and resource strings; placeholders missing from the template are simply
     * left out.
     */
    private String createMessage(boolean isAddress) {
        String msg = "", fmly = "\n-----------\nFamily\n-----------\n";
        try {
            // Name, address, card number and polling station come from the text views, so they
            // match what is on screen rather than the raw voter fields.
            msg = mydb.getMessage(1).replace("#NAME#", txtName.getText().toString().trim());
            if (getResources().getString(R.string.candidateWard).isEmpty()) {
                msg = msg.replace("#WARD#", String.valueOf(voterInfo.psid));
            } else {
                msg = msg.replace("#WARD#", getResources().getString(R.string.candidateWard));
            }
            msg = msg.replace("#CANDIDATE#", getResources().getString(R.string.candidate_name))
                    .replace("#BOOTHID#", String.valueOf(voterInfo.psid))
                    .replace("#SRNO#", String.valueOf(voterInfo.voterno))
                    .replace("#ADDRESS#", txtAddress.getText().toString().trim())
                    .replace("#CARDNO#", txtCard.getText().toString().trim())
                    .replace("#POLLINGSTATION#", txtPolling.getText().toString().trim())
                    .replace("#SYMBOL#", getResources().getString(R.string.candidateSymbol))
                    .replace("#ASSEMBLY#", String.valueOf(voterInfo.basepartid));
            // Each family member adds a line of the form "<name> <label>:<voterno>"; without
            // family members the block is just the header.
            if (results != null && !results.isEmpty()) {
                fmly = "\n-----------\nFamily\n-----------\n";
                for (int i = 0; i < results.size(); i++) {
                    VoterInfo vf = ((voterData) results.get(i)).getVoterInfo();
                    fmly = fmly + vf.vname + " अ.नं:" + vf.voterno + "\n";
                }
            }
            // #FAMILY# is always replaced, with the header alone when there are no family rows.
            msg = msg.replace("#FAMILY#", fmly);
        } catch (Exception ex) {
            msg = "";
            Toast.makeText(getApplicationContext(), ex.getMessage() != null ? ex.getMessage().trim() : ex.toString(), Toast.LENGTH_SHORT).show();
        }
        return msg;
    }

    /**
     * Decodes the voter's own photo off the main thread and hands it to onTaskCompletedNow.
     */
    private class loadImage extends AsyncTask<String, String, String> {
        private ViewVoterActivity activity;
        private Object _response;
        private boolean completed;


        public loadImage(ViewVoterActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
                // Reads genString at run time, so it uses the app-id name set in onCreate before
                // the task starts.
                btVoter = resizeBitmap(100, 100, root.getPath() + File.separator + genString + ".jpg");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            completed = true;
            if (activity != null) {
                activity.onTaskCompletedNow(_response);
            }

            // pDialog is shared with getKaryakarta, so this also dismisses that task's progress
            // dialog if it is still showing.
            if (pDialog != null)
                pDialog.dismiss();
        }


        /**
         * Reattaches the task to a recreated activity.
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
     * The decoded photo is shown rotated by 90 degrees; a null bitmap from a failed decode is
     * passed to setImageBitmap as well.
     */
    private void onTaskCompletedNow(Object response) {
        try {
            imgVoter.setImageBitmap(btVoter);
            imgVoter.setRotation(90);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the voter's family members off the main thread and lets onTaskCompletedFamily bind
     * them to the recycler view.
     */
    private class SearchFamily extends AsyncTask<String, String, String> {
        private ViewVoterActivity activity;

        private Object _response;
        private boolean completed;
        Exception exception = null;

        public SearchFamily(ViewVoterActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // The task opens its own MyDbHelper instead of using the activity's, so the query
                // does not share that helper with the main thread.
                MyDbHelper mydb = new MyDbHelper(this.activity);
                // The family is looked up by the voter's family id, with the voter's own _id also
                // passed to the query.
                results = mydb.getFamily(voterInfo.fid, voterInfo._id);

            } catch (Exception ex) {
                exception = ex;
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            completed = true;
            // On failure the error is shown and the completion callback still runs, binding
            // whatever results held before the query.
            if (exception != null) {
                activity.showErrorMessage(exception);
            }
            if (activity != null) {
                activity.onTaskCompletedFamily(_response);
            }
        }

        /**
         * Reattaches the task to a recreated activity.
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
     * Runs once per activity because loadListViewData is called only from onCreate, so the divider
     * decoration is added once.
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
                        onVoterClick(position, v);
                    }
                });
            }
        }
    }


    /**
     * Reads the caste/occupation text and the area list for this voter in the background; only
     * SQLException is reported to the user, and other exceptions are just printed.
     */
    private class getOtherData extends AsyncTask<String, String, String> {
        private ViewVoterActivity activity;

        private Object _response;
        private boolean completed;
        Exception exception = null;

        public getOtherData(ViewVoterActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                MyDbHelper mydb = new MyDbHelper(this.activity);
                try {
                    // The task's own helper fetches otherData, while AreaAddress is fetched
                    // through the activity's helper.
                    otherData = mydb.getOtherData(voterInfo);
                    AreaAddress = ViewVoterActivity.this.mydb.getAreaData();

                } catch (SQLException sqle) {
                    exception = sqle;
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
                activity.onTaskCompleted(_response);
            }
        }

        /**
         * Reattaches the task to a recreated activity.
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
     * Splits otherData on "#": "A#B" puts A into caste and B into occupation; "A#" splits to one
     * part because Java drops trailing empty strings, so caste becomes A; with three or more parts
     * the whole text, "#" removed, goes into caste.
     */
    private void onTaskCompleted(Object response) {
        String data = otherData;

        if (!data.isEmpty()) {
            String[] d = data.split("#");
            if (d.length == 2) {
                txtCast.setText(d[0].trim());
                txtOccupation.setText(d[1].trim());
            } else {
                // A leading "#" marks text that belongs to occupation only.
                if (data.startsWith("#")) {
                    txtOccupation.setText(data.replace("#", ""));
                } else {
                    txtCast.setText(data.replace("#", ""));
                }
            }
        }
    }

    /**
     * Loads one lookup list into yadiDataCollection, chosen by valuesFor, while a non-cancelable
     * progress dialog blocks the screen.
     */
    private class getKaryakarta extends AsyncTask<String, String, String> {
        private ViewVoterActivity activity;

        private Object _response;
        private boolean completed;
        private String valuesFor = "";

        public getKaryakarta(ViewVoterActivity activity, String valuesFor) {
            this.activity = activity;
            this.valuesFor = valuesFor;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is created on the main thread before the query starts and is
            // dismissed in onPostExecute.
            pDialog = new ProgressDialog(ViewVoterActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                final MyDbHelper mydb = new MyDbHelper(this.activity);
                try {
                    // The query runs only when a dialog list exists, and the database is
                    // explicitly opened and closed around it.
                    if (karyalv != null) {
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
                    // The SQLException is rethrown to the outer catch, which only prints it, so a
                    // failed query leaves yadiDataCollection as it was.
                    throw sqle;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            completed = true;
            if (activity != null) {
                activity.onKarykartaTaskCompleted(_response);
            }

            if (pDialog != null)
                pDialog.dismiss();
        }


        /**
         * Reattaches the task to a recreated activity.
         */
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
     * The dialog is shown only after its list is bound, so the user never sees an empty karyakarta
     * list while loading.
     */
    private void onKarykartaTaskCompleted(Object response) {

        if (karyalv != null) {
            YadiBinder yadi_b = new YadiBinder(this, yadiDataCollection);
            karyalv.setAdapter(yadi_b);
            Kdialog.show();
        }
    }


    private void showErrorMessage(Exception ex) {
        Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Decodes in two passes: the first reads only the image bounds, the second decodes with a
     * subsample factor taken from the smaller of the width and height ratios.
     */
    public Bitmap resizeBitmap(int Width, int Height, String fileZIP) {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileZIP, o);
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        if (Width <= 0 && Height <= 0) {
            scale = 1;
        } else {
            // Integer division: a 400x300 photo with a 100x100 target gives min(4, 3) = 3; a photo
            // smaller than the target gives 0, and sample sizes of 1 or less decode at full size.
            scale = Math.min(width_tmp / Width, height_tmp / Height);
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inJustDecodeBounds = false;
        o2.inSampleSize = scale;
        o2.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(fileZIP, o2);
        return bitmap;
    }


    /**
     * Stacks two bitmaps on a white canvas as wide as the wider one and as tall as both together.
     * A 900x400 slip with an 850x300 text image gives a 900x700 canvas, with the text drawn from
     * (25, 396), overlapping the slip's last 4 rows.
     */
    public Bitmap mergeBitmap(Bitmap bim1, Bitmap bim2) {
        Bitmap bitmap = null;
        bitmap = Bitmap.createBitmap(bim1.getWidth() > bim2.getWidth() ? bim1.getWidth() : bim2.getWidth(), (bim1.getHeight() + bim2.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bim1, 0, 0, null);
        canvas.drawBitmap(bim2, 25, bim1.getHeight() - 4, null);
        return bitmap;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into Pictures/VotersDB, creating the folder if
     * needed; returns null only when the folder cannot be created.
     */
    private String savebitmap(Bitmap bimg) {

        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File myDir;
        myDir = new File(root, "VotersDB");

        if (!myDir.exists()) {
            boolean success = myDir.mkdirs();
            if (!success) {
                Log.d("VotersDB", "failed to create directory");
                return null;
            }
        }

        // The fixed name c.jpg means every share overwrites the previous image.
        File file = new File(myDir.getPath() + File.separator + "c" + ".jpg");

        try {
            OutputStream fOut = new FileOutputStream(file);
            bimg.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("file", "" + file);
        // The path is returned even when writing threw, since the exception above is only printed.
        return myDir.getPath() + File.separator + "c" + ".jpg";
    }

}
