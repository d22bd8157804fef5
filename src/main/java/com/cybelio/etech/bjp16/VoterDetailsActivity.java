/*
 * Shows one voter's record, which arrives as VINFO JSON, and lets the user edit it. Every edit
 * goes to the voter's tbl_voters row through MyDbHelper, and each successful write is followed by
 * a synchData entry passed to localSync. onCreate fills the views, picks a photo source, starts
 * the background tasks and wires up every control. AsyncTask subclasses load the extra data, the
 * family list and the picker lists on a worker thread into shared fields (otherData, AreaAddress,
 * results, yadiDataCollection, btVoter), then call a completion method on the UI thread.
 * Mobile, Adhar and native-place edits wait in pending strings until Save, while the other edits
 * are written at once.
 */
package com.cybelio.etech.bjp16;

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
 * All handlers and tasks work on the single voterInfo parsed in onCreate. The update methods write
 * the database row before changing voterInfo or a view, except the pending mobile, Adhar and
 * native edits, which are shown at once and written later by Save.
 */
public class VoterDetailsActivity extends AppCompatActivity {

    /**
     * Built with both the context and this activity. Here it is only used to request runtime
     * permissions, passing the request codes declared below.
     */
    userFunctions usrFunctions;
    Activity activity;
    TextView txtName, txtYadibhag, txtSerial, txtAgeSex, txtCard, txtAddress, txtPolling, txtNative,
            txtAdhar, txtBirthDate, txtAniversary, txtMobile, txtCast, txtOccupation, txtNewAddress,
            txtColor;
    ImageView btnCall, btnSMS, btnAddContact, btnWhatsApp, btnKarykarta, btnVoted, btnAddMobile,
            btnNewAddress, btnMachinePrint, btnBTprint;
    Button btnLocation, btnNavigate, btnSaveData;
    ProgressDialog pDialog;
    ToggleButton txtDead;
    /**
     * Static, so the reference outlives this activity instance. onResume points a still-running
     * task at the current instance through setActivity.
     */
    private static getOtherData backgroundTask;
    /**
     * Also static and shared by the three picker loaders. Each of loadKarykarta, loadJat and
     * loadOccupation overwrites it with a new task.
     */
    private static getKaryakarta kbackgroundTask;
    SearchFamily backgroundTaskFamily;

    /**
     * Raw JSON from the intent, kept as a string so it can be forwarded unchanged to
     * PrintActivity.
     */
    String vinfo = "";
    CircleImageView imgVoter;
    RecyclerView mRecyclerView;
    /**
     * Static like the other task references. It is only started when the first photo path in
     * onCreate exists.
     */
    private static loadImage loadbackgroundTask;
    /**
     * Raw list whose elements are cast to voterData wherever they are read. onCreate starts it
     * empty, and SearchFamily replaces it with getFamily's result. Null or empty means the family
     * block of messages and prints gets no member lines.
     */
    ArrayList results;
    ListView karyalv;
    Gson gson = null;
    /**
     * Rows for the picker dialog, filled by getKaryakarta on a worker thread. It holds whichever
     * of the karykarta, jat or occupation lists was loaded last.
     */
    List<HashMap<String, String>> yadiDataCollection;
    /**
     * Spinner entries for the new-address popup, filled by getOtherData. updateNewAddress parses
     * an entry as a number, a hyphen and a name, so entries are expected in that form.
     */
    String[] AreaAddress;
    /**
     * Shared by the karykarta, caste and occupation pickers. Each click replaces it, and
     * onKarykartaTaskCompleted shows whichever dialog is current when the list finishes loading.
     */
    Dialog Kdialog = null;
    VoterInfo voterInfo = null;
    /**
     * Filled by getOtherData as text separated by '#'. onTaskCompleted splits it into the caste
     * and occupation labels.
     */
    String otherData = "";
    MyDbHelper mydb = null;
    Context ctx;
    /**
     * Request codes passed with each permission request. onRequestPermissionsResult switches on
     * them to resume the blocked action, so each must stay distinct.
     */
    private static final int MY_PERMISSIONS_REQUEST_PHONE_CALL = 30;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 36;
    private static final int MY_PERRMISSIONS_REQUEST_CONTACT = 48;
    private static final int MY_PERRMISSIONS_REQUEST_CAMERA = 51;
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 33;
    /**
     * Base file name of the voter photo, used both to load it and as the camera's output name. It
     * starts in the app_id_psid_voterno form, and the fallback photo branches in onCreate change
     * it to "voter" plus voterno.
     */
    String genString = "";
    /**
     * Zero means no position is known. onCreate and btnLocation fill these from the last known GPS
     * fix and reset them to 0 when that fails.
     */
    double longitude = 0, latitude = 0;
    /**
     * Decoded on loadImage's worker thread and only assigned to the view later, in
     * onTaskCompletedNow on the UI thread.
     */
    Bitmap btVoter = null;
    LinearLayoutManager mLayoutManager;
    VoterRecyclerViewAdapter mAdapter;
    /**
     * Pending edits. An empty string means there is nothing to save, so btnSaveData skips that
     * field.
     */
    String mobileChange, newAddressChange, adharChange, nativeChange;

    /**
     * Log tag for the printer callback messages below.
     */
    private static String TAG = "SunmiPrinterTest";
    private V1Printer printer;
    /**
     * Receives the printer's results. Its three methods only log, so print failures reported here
     * never reach the user.
     */
    private ICallback callback;


    /**
     * The order of steps matters here. Views are looked up before voterInfo fills them, and the
     * listeners, txtDead's in particular, are attached only after the initial values are set, so
     * filling the screen never writes to the database.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voter_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ctx = this;
        activity = this;

        // One printer object per activity instance. The machine-print handler uses it from a pool
        // thread.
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

        // Cleared on every creation so Save writes nothing until the user edits a field on this
        // screen.
        mobileChange = "";
        newAddressChange = "";
        adharChange = "";
        nativeChange = "";
        // This helper performs every update below. The background tasks create their own
        // MyDbHelper, except getOtherData's area query, which goes through this one.
        mydb = new MyDbHelper(ctx);
        usrFunctions = new userFunctions(ctx, this);

        TextView txtSRname = (TextView) findViewById(R.id.txtVyadibhag);

        // Labels the list-part field from the shared MyConstants.srHint. The comparison is exact
        // and case-sensitive, and any other value, including an empty one, falls back to partNo.
        if (MyConstants.srHint.equals("Boothwise")) txtSRname.setText(getString(R.string.boothNo));
        else if (MyConstants.srHint.equals("Prabhag")) txtSRname.setText(getString(R.string.prabhagNo));
        else if (MyConstants.srHint.equals("Ward")) txtSRname.setText(getString(R.string.wardNo));
        else txtSRname.setText(getString(R.string.partNo));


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
        btnWhatsApp = (ImageView) findViewById(R.id.btnWhatsApp);
        btnNewAddress = (ImageView) findViewById(R.id.btnNewAddress);
        btnAddContact = (ImageView) findViewById(R.id.btnAddContact);
        btnAddMobile = (ImageView) findViewById(R.id.btnAddMobile);
        imgVoter = (CircleImageView) findViewById(R.id.imgVoter);
        btnLocation = (Button) findViewById(R.id.btnLocation);
        btnNavigate = (Button) findViewById(R.id.btnNavigate);
        btnSaveData = (Button) findViewById(R.id.btnSaveData);

        // Only one print button stays visible. The machine button shows when
        // MyConstants.forMachine is set, otherwise the PrintActivity button.
        if(MyConstants.forMachine) btnBTprint.setVisibility(View.GONE);
        else btnMachinePrint.setVisibility(View.GONE);

        Bundle bbb = getIntent().getExtras();
        gson = new Gson();

        // The extras must carry VINFO; getExtras is dereferenced without a check. Gson returns
        // null for a null string, and then the whole populate block below is skipped.
        vinfo = (String) bbb.getString("VINFO");

        voterInfo = gson.fromJson(vinfo, VoterInfo.class);

        // Any failure here falls to the catch and leaves both coordinates at 0. That includes a
        // missing permission, or getLastKnownLocation returning null when no GPS fix exists, which
        // makes locat.getLongitude throw.
        try {
            // The LocationManager is cached in MyConstants and reused by later screens and by
            // btnLocation.
            if (MyConstants.locationManager == null) {
                MyConstants.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            }
            Location locat = MyConstants.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            longitude = locat.getLongitude();
            latitude = locat.getLatitude();
        } catch (Exception e) {
            longitude = 0;
            latitude = 0;
        }

        if (voterInfo != null) {
            txtName.setText(voterInfo.vname);
            // Appending "" turns the number into text; passing an int to setText would be taken as
            // a string resource id.
            txtYadibhag.setText(voterInfo.psid + "");
            txtSerial.setText(voterInfo.voterno + "");
            ((TextView)findViewById(R.id.txtOldRef)).setText(voterInfo.previousward+"/"+voterInfo.previousserial);
            // Shows sex and age joined by a slash, e.g. "M/45".
            txtAgeSex.setText(voterInfo.sex + "/" + voterInfo.age);
            txtCard.setText(voterInfo.vcard);
            txtAddress.setText(voterInfo.houseno + " " + voterInfo.partbname);
            txtPolling.setText(voterInfo.psname);
            txtNative.setText(voterInfo.nativePlace);
            txtAdhar.setText(voterInfo.adhar);
            txtBirthDate.setText(voterInfo.birthdate);
            txtAniversary.setText(voterInfo.aniversary);
            // Only the exact string "false" leaves the toggle unchecked; any other stored value
            // shows the voter as dead.
            if (voterInfo.isdead.equals("false")) txtDead.setChecked(false);
            else txtDead.setChecked(true);
            txtMobile.setText(voterInfo.mobile);
            txtCast.setText(voterInfo.jid + "");
            txtOccupation.setText(voterInfo.oid + "");
            txtNewAddress.setText(voterInfo.newaddr);

            // Same rule as isdead: only exact "false" shows the not-voted icon.
            if (voterInfo.isvoted.equals("false")) btnVoted.setImageResource(R.drawable.nonvoted);
            else btnVoted.setImageResource(R.drawable.voted);

            // homelocation holds the "lat,long" text written by updateHomeLocation. An empty value
            // hides Navigate.
            if(!voterInfo.homelocation.isEmpty()) {
                btnNavigate.setVisibility(View.VISIBLE);
                btnNavigate.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // latitude and longitude are read when the button is clicked, not when it
                        // is wired, so a position captured later by btnLocation is used as the
                        // start of the directions request.
                        String S = String.valueOf(latitude);
                        String D = String.valueOf(longitude);
                        Intent directIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + S + "," + D + "&daddr=" + voterInfo.homelocation));
                        startActivity(directIntent);
                    }
                });
            }
            else btnNavigate.setVisibility(View.GONE);

            // Primary photo location in the shared Pictures/VotersDB folder. For example, app_id
            // X, psid 3 and voterno 17 give X_3_17.jpg.
            File sd = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
            genString = getResources().getString(R.string.app_id) + "_" + voterInfo.psid + "_" + voterInfo.voterno;
            File imgFile = new File(sd.getPath() + File.separator + genString + ".jpg");


            // Opens Custom_CameraActivity to take a new photo under genString, reading the value
            // at click time. If the photo-folder branch below already ran, that value is "voter" plus
            // voterno.
            imgVoter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (genString.toString().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Cannot Open Camera Please try Again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Without camera permission it only asks. The camera is then opened from the
                    // MY_PERRMISSIONS_REQUEST_CAMERA case of onRequestPermissionsResult, with the
                    // same extras.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(getApplicationContext(), Custom_CameraActivity.class);
                        intent.putExtra("imgName", genString);
                        intent.putExtra("voterID", voterInfo._id);
                        startActivity(intent);
                    } else {
                        usrFunctions.requestUserPermission(Manifest.permission.CAMERA, MY_PERRMISSIONS_REQUEST_CAMERA);
                    }
                }
            });

            // Maps the stored colour to a border and label. The match is exact and case-sensitive,
            // so anything other than Green, Red, Yellow or Orange, the empty string included, gets
            // a black border and the "other" label.
            if (voterInfo.color.equals("Green")) {
                imgVoter.setBorderColor(Color.rgb(0x00, 0xff, 0x00));
                txtColor.setText(R.string.list_color_green);
            } else if (voterInfo.color.equals("Red")) {
                imgVoter.setBorderColor(Color.rgb(0xff, 0x00, 0x00));
                txtColor.setText(getResources().getString(R.string.list_color_red));
            } else if (voterInfo.color.equals("Yellow")) {
                imgVoter.setBorderColor(Color.rgb(0xff, 0xff, 0x00));
                txtColor.setText(R.string.list_color_yellow);
            } else if (voterInfo.color.equals("Orange")) {
                imgVoter.setBorderColor(Color.rgb(0xff, 0x66, 0x00));
                txtColor.setText(R.string.list_color_orange);
            } else {
                imgVoter.setBorderColor(Color.rgb(0x00, 0x00, 0x00));
                txtColor.setText(R.string.list_color_other);
            }

            // Photo lookup order: the VotersDB file; then
            // MyConstants.voterPhotos/voter<voterno>.jpg when that folder is set; then the asset
            // <previousward>/voter<previousserial>.jpg; then the nophoto drawable.
            if (imgFile.exists()) {
                try {
                    // loadImage rebuilds the path from genString when it runs. This branch leaves
                    // genString in the app_id form that matched imgFile.
                    loadbackgroundTask = new loadImage(this);
                    loadbackgroundTask.execute();

                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!MyConstants.voterPhotos.isEmpty()) {
                    // From here on genString is the "voter" plus voterno name, which is also what
                    // the camera click will save under.
                    genString = "voter" + voterInfo.voterno;
                    File imgFile2 = new File(MyConstants.voterPhotos + File.separator + genString + ".jpg");

                    if (imgFile2.exists()) {
                        try {
                            // Picasso loads and scales the file asynchronously, so a failure to
                            // decode shows up later rather than in this catch.
                            Picasso.with(ctx).load(imgFile2).resize(50, 50).into(imgVoter);

                        } catch (Exception ex) {
                            Toast.makeText(ctx.getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            // For example, previousward 4 and previousserial 120 open asset
                            // 4/voter120.jpg. A missing asset throws and falls through to the
                            // nophoto drawable.
                            InputStream ims = ctx.getAssets().open(voterInfo.previousward + "/voter" + voterInfo.previousserial + ".jpg");
                            Drawable d = Drawable.createFromStream(ims, null);

                            // set image to ImageView
                            imgVoter.setImageDrawable(d);

                        } catch (Exception ex) {


                            Picasso.with(ctx)
                                    .load(R.drawable.nophoto)
                                    .into(imgVoter);

                        }
                    }
                } else {
                    // Same asset-then-placeholder fallback as above, used when no external photo
                    // folder is configured.
                    try {
                        try {
                            InputStream ims = ctx.getAssets().open(voterInfo.previousward + "/voter" + voterInfo.previousserial + ".jpg");
                            Drawable d = Drawable.createFromStream(ims, null);

                            // set image to ImageView
                            imgVoter.setImageDrawable(d);

                        } catch (Exception ex) {
                            Picasso.with(ctx)
                                    .load(R.drawable.nophoto)
                                    .into(imgVoter);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
         // Started whether or not voterInfo parsed. Its result fills the caste and occupation
         // labels and the area list used by the new-address popup.
         backgroundTask = new getOtherData(this);
         backgroundTask.execute();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Toggles the vote flag in the database and in the local voterInfo. The local copy changes
        // whatever updateIsVoted reports, so the next click always flips from the shown state.
        btnVoted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact string "true" counts as voted, so any other value switches the
                // voter to voted.
                if (voterInfo.isvoted.equals("true")) {
                    updateIsVoted("false");
                    voterInfo.isvoted = ("false");
                    btnVoted.setImageResource(R.drawable.nonvoted);
                } else {
                    updateIsVoted("true");
                    voterInfo.isvoted = ("true");
                    btnVoted.setImageResource(R.drawable.voted);
                }
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The trimmed number must have at least 10 characters, or a dialog is shown
                // instead of a call.
                if (txtMobile.getText().toString().trim().length() > 9) {
                    // A call needs both CALL_PHONE and READ_PHONE_STATE. Each is requested
                    // separately, and each grant handler checks the other permission and either
                    // places the call or asks for the missing one.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                                == PackageManager.PERMISSION_GRANTED) {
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
                    AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                    alert.setTitle(getResources().getString(R.string.phone_error_head));
                    alert.setMessage(getResources().getString(R.string.phone_error_msg));
                    alert.setPositiveButton("OK", null);
                    alert.show();
                }

            }
        });

        // SEND_SMS gates the action, but the message is only placed in a compose screen through
        // ACTION_SENDTO with sms_body preset, so the user still sends it.
        btnSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                    String smsBody = createMessage(false);
                    String uri = "smsto:" + txtMobile.getText().toString().trim();
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                    smsIntent.putExtra("sms_body", smsBody);
                    smsIntent.putExtra("compose_mode", true);
                    startActivity(smsIntent);
                } else {
                    usrFunctions.requestUserPermission(Manifest.permission.SEND_SMS, MY_PERMISSIONS_REQUEST_SEND_SMS);
                }
            }
        });

        // Forwards the raw voter JSON, the slip text and, only when results has entries, the
        // family as a JSON list of VoterInfo under VFAMILY.
        btnBTprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newact = new Intent(getApplicationContext(), PrintActivity.class);
                newact.putExtra("VINFO", vinfo);

                if (!(results == null || results.isEmpty())) {
                    List<VoterInfo> vf = new ArrayList<VoterInfo>(results.size());
                    for (int ii = 0; ii < results.size(); ii++) vf.add(((voterData) results.get(ii)).getVoterInfo());
                    newact.putExtra("VFAMILY", gson.toJson(vf));
                }
                // whatsappSlip(false) leaves the family block out of MSG; PrintActivity gets the
                // family separately through VFAMILY.
                newact.putExtra("MSG", whatsappSlip(false));
                startActivity(newact);
            }});

        btnMachinePrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // forMachine is checked again here, although only the visible button for that mode
                // can reach this handler.
                if (MyConstants.forMachine) {
                    // The message is built on the UI thread before the task is handed off, because
                    // createMessage reads TextViews and may show a Toast.
                    final String msg = createMessage(true);

                    ThreadPoolManager.getInstance().executeTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Converter c = new Converter();
                                // The text is rendered to a bitmap so the printer receives two
                                // images, header and message, in one transaction.
                                Bitmap b1 = c.textAsBitmap(msg, 30, 0, Color.BLACK, Typeface.DEFAULT_BOLD, 375);

                                Bitmap bitmap = null;
                                // A header.jpg in the app's internal files directory replaces the
                                // bundled R.drawable.header. If the file is missing or cannot be
                                // opened, the bundled drawable is used.
                                File hdr = new File(ctx.getFilesDir() + "/header.jpg");

                                if (hdr.exists()) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    try {
                                        bitmap = BitmapFactory.decodeStream(new FileInputStream(hdr), null, options);
                                    } catch (FileNotFoundException e1) {
                                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.header);
                                    }
                                } else {
                                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.header);
                                }

                                // Header, then message, then three line feeds, committed as one
                                // transaction. The outcome arrives only through the logging
                                // callback.
                                printer.beginTransaction();
                                printer.printBitmap(bitmap);
                                printer.printBitmap(b1);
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
                }
                else {
                    Toast.makeText(getApplicationContext(), "Please Contact ETech Media For Machine Support", Toast.LENGTH_LONG).show();
                }
            }});
        // Builds the same message as the SMS path, renders it larger, puts it under the slip
        // image, saves the result as a JPEG and offers it through the system share chooser.
        btnWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = createMessage(true);
                PackageManager pm = getPackageManager();

                try {
                    Converter c = new Converter();
                    Bitmap b1 = c.textAsBitmap(message, 60, 0, Color.BLACK, Typeface.DEFAULT_BOLD, 900);

                    Bitmap slip = null;
                    // A slip.jpg in internal files replaces the bundled R.drawable.slip, on the
                    // same rule as the print header.
                    File bcs = new File(ctx.getFilesDir() + "/slip.jpg");

                    if (bcs.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        try {
                            slip = BitmapFactory.decodeStream(new FileInputStream(bcs), null, options);
                        } catch (FileNotFoundException e1) {
                            slip = ((BitmapDrawable) getResources().getDrawable(R.drawable.slip)).getBitmap();
                        }
                    } else {
                        slip = ((BitmapDrawable) getResources().getDrawable(R.drawable.slip)).getBitmap();
                    }


                    // savebitmap returns a plain file path, or null when the folder cannot be
                    // made. A File of a null path throws, and the inner catch then shows the
                    // toast.
                    String sh = savebitmap(mergeBitmap(slip, b1));
                    try {
                        Intent waIntent = new Intent(Intent.ACTION_SEND);
                        Uri myUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(sh));
                        try {
                            InputStream stream = getContentResolver().openInputStream(myUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        waIntent.setType("image/jpeg");
                        waIntent.putExtra(Intent.EXTRA_STREAM, myUri);
                        // The chooser lets the user pick any app that accepts image/jpeg; the
                        // toast in the catch is only reached when an exception is thrown.
                        startActivity(Intent.createChooser(waIntent, "Share image using"));

                    } catch (Exception ex) {
                        Toast.makeText(ctx, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(ctx, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each colour button writes the database before it sets voterInfo.color and closes the
        // dialog. The border and label set in onCreate are left as they were.
        txtColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ctx);
                dialog.setContentView(R.layout.colordialog);
                dialog.setTitle(getString(R.string.redgreenTitle));
                Button btnRed = (Button) dialog.findViewById(R.id.listBtn_Red);
                Button btnYellow = (Button) dialog.findViewById(R.id.listBtn_Yellow);
                Button btnGreen = (Button) dialog.findViewById(R.id.listBtn_Green);
                Button btnOrange = (Button) dialog.findViewById(R.id.listBtn_Orange);
                Button btnOther = (Button) dialog.findViewById(R.id.listBtn_Other);

                btnRed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Red");
                        voterInfo.color = "RED";
                        dialog.dismiss();
                    }
                });

                btnYellow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Yellow");
                        voterInfo.color = "YELLOW";
                        dialog.dismiss();
                    }
                });

                btnGreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Green");
                        voterInfo.color = "GREEN";
                        dialog.dismiss();
                    }
                });

                btnOrange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateColor("Orange");
                        voterInfo.color = "Orange";
                        dialog.dismiss();
                    }
                });

                btnOther.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "Other" stores an empty string, which onCreate maps to a black border
                        // and the other label.
                        updateColor("");
                        voterInfo.color = "";
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Builds the dialog and its click listener first, then loads the list in the background.
        // The dialog is only shown by onKarykartaTaskCompleted once the list is bound.
        btnKarykarta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Kdialog = new Dialog(ctx);
                Kdialog.setContentView(R.layout.karykartadialog);
                Kdialog.setTitle(getString(R.string.str_chooseKarykarta));
                karyalv = (ListView) Kdialog.findViewById(R.id.lstKaryakarta);
                karyalv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each row's tvyadiNo text is expected in a/b form, and the part after the
                        // slash is the value written. For example, "3/15" writes 15, and
                        // tvYadiName supplies the name sent in the sync entry.
                        String yadino = ((TextView) view.findViewById(R.id.tvyadiNo)).getText().toString().trim();
                        String[] spl = yadino.split("/");
                        String yadiname = ((TextView) view.findViewById(R.id.tvYadiName)).getText().toString().trim();

                        updateKarykarta(spl[1], yadiname);

                        Kdialog.dismiss();
                    }
                });
                loadKarykarta();
            }
        });

        // Writes only the pending fields that are non-empty, in the order native place, Adhar,
        // mobile.
        btnSaveData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!nativeChange.isEmpty()) updateNative(nativeChange);
                if (!adharChange.isEmpty()) updateAdharNumber(adharChange);
                if (!mobileChange.isEmpty()) updateMobileNumber(mobileChange);
                // The success toast is shown whatever the three update methods return; each of
                // them shows its own error toast on failure.
                Toast.makeText(getApplicationContext(), "Information Saved Successfully", Toast.LENGTH_LONG).show();
            }
        });


        // Caste picker built on the same dialog and row format as the karykarta picker. txtCast
        // changes only when updateJat reports success.
        txtCast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Kdialog = new Dialog(ctx);
                Kdialog.setContentView(R.layout.karykartadialog);
                Kdialog.setTitle(getString(R.string.str_chooseKarykarta));
                karyalv = (ListView) Kdialog.findViewById(R.id.lstKaryakarta);
                karyalv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String yadino = ((TextView) view.findViewById(R.id.tvyadiNo)).getText().toString().trim();
                        String[] spl = yadino.split("/");
                        String yadiname = ((TextView) view.findViewById(R.id.tvYadiName)).getText().toString().trim();

                        if (updateJat(spl[1], yadiname))
                            txtCast.setText(((TextView) view.findViewById(R.id.tvYadiName)).getText().toString());

                        Kdialog.dismiss();
                    }
                });
                loadJat();
            }
        });

        // Occupation picker, same pattern; txtOccupation changes only after a successful write.
        txtOccupation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Kdialog = new Dialog(ctx);
                Kdialog.setContentView(R.layout.karykartadialog);
                Kdialog.setTitle(getString(R.string.str_chooseKarykarta));
                karyalv = (ListView) Kdialog.findViewById(R.id.lstKaryakarta);
                karyalv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String yadino = ((TextView) view.findViewById(R.id.tvyadiNo)).getText().toString().trim();
                        String[] spl = yadino.split("/");
                        String yadiname = ((TextView) view.findViewById(R.id.tvYadiName)).getText().toString().trim();

                        if (updateOccupation(spl[1], yadiname))
                            txtOccupation.setText(((TextView) view.findViewById(R.id.tvYadiName)).getText().toString());

                        Kdialog.dismiss();
                    }
                });
                loadOccupation();
            }
        });

        // The picker opens on today's date, taken from the device calendar.
        txtBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatePicker = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {

                        // sselectedmonth is stored as yyyy-MM-dd, sday is shown as dd-MM-yyyy
                        String sday, sselectedmonth;


                        // DatePicker months are zero-based. For example, month index 2 and day 5
                        // in year Y store Y-03-05 and show 05-03-Y, with single digits padded by
                        // the "0" prefixes.
                        if ((selectedmonth + 1) < 10) {
                            sselectedmonth = "" + selectedyear + "-0" + (selectedmonth + 1);
                            sday = "0" + (selectedmonth + 1) + "-" + String.valueOf(selectedyear);
                        } else {
                            sselectedmonth = "" + selectedyear + "-" + (selectedmonth + 1);
                            sday = (selectedmonth + 1) + "-" + String.valueOf(selectedyear);
                        }

                        if (selectedday < 10) {
                            sselectedmonth += "-0" + selectedday;
                            sday = "0" + selectedday + "-" + sday;
                        } else {
                            sselectedmonth += "-" + selectedday;
                            sday = selectedday + "-" + sday;
                        }

                        // voterInfo and the label change only after the row is written, so a
                        // failed write leaves the old date shown.
                        if (updateDob(sselectedmonth)) {
                            voterInfo.birthdate = sday;
                            txtBirthDate.setText(sday);
                        }

                    }
                }, mYear, mMonth, mDay);
                mDatePicker.show();
            }
        });

        // Anniversary picker, built on the same pattern and formatting as the birth-date picker.
        txtAniversary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatePicker = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {

                        // sselectedmonth is stored as yyyy-MM-dd, sday is shown as dd-MM-yyyy
                        String sday, sselectedmonth;


                        if ((selectedmonth + 1) < 10) {
                            sselectedmonth = "" + selectedyear + "-0" + (selectedmonth + 1);
                            sday = "0" + (selectedmonth + 1) + "-" + String.valueOf(selectedyear);
                        } else {
                            sselectedmonth = "" + selectedyear + "-" + (selectedmonth + 1);
                            sday = (selectedmonth + 1) + "-" + String.valueOf(selectedyear);
                        }

                        if (selectedday < 10) {
                            sselectedmonth += "-0" + selectedday;
                            sday = "0" + selectedday + "-" + sday;
                        } else {
                            sselectedmonth += "-" + selectedday;
                            sday = selectedday + "-" + sday;
                        }

                        // Same rule as the birth date: nothing local changes unless
                        // updateAniverasy returns true.
                        if (updateAniverasy(sselectedmonth)) {
                            voterInfo.aniversary = sday;
                            txtAniversary.setText(sday);
                        }

                    }
                }, mYear, mMonth, mDay);
                mDatePicker.show();
            }
        });


        // Native place is taken as typed, with no length check. An empty entry makes nativeChange
        // empty, so Save skips it, though the label is still cleared.
        txtNative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                alert.setTitle("Native Place");
                alert.setMessage("Enter Native Place");
                final EditText input = new EditText(ctx);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                alert.setView(input);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String yes = input.getText().toString();
                        nativeChange=yes;
                        txtNative.setText(yes);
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

        // Adhar text of fewer than 10 characters is rejected. Longer text is shown at once and
        // written only when Save is pressed.
        txtAdhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                alert.setTitle("Adhar Card Number");
                alert.setMessage("Enter Adhar Number");
                final EditText input = new EditText(ctx);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                alert.setView(input);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String pass = input.getText().toString();
                        if (pass.length() < 10) {
                            Toast.makeText(getApplicationContext(), "Adhar Should be atleast 11 digit Long", Toast.LENGTH_LONG).show();
                        } else {
                            txtAdhar.setText(pass);
                            adharChange = pass;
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

        // Builds the area spinner from AreaAddress, which getOtherData fills and which is null
        // until that task finishes, so a tap does nothing before then. Unlike the other text
        // edits, saving here writes to the database at once.
        btnNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AreaAddress == null)
                    return;
                final Dialog jhdialog = new Dialog(VoterDetailsActivity.this);
                jhdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                jhdialog.setContentView(R.layout.addresspopup);
                final Spinner popupspinner = (Spinner) jhdialog.findViewById(R.id.popupspinner);

                ArrayAdapter aa = new ArrayAdapter(VoterDetailsActivity.this, android.R.layout.simple_spinner_item, AreaAddress);
                aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                popupspinner.setAdapter(aa);
                final EditText txtDetailedAddress = (EditText) jhdialog.findViewById(R.id.popuptext);
                Button btnPopupSave = (Button) jhdialog.findViewById(R.id.btnPopupSave);
                btnPopupSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // newAddressChange is recorded, but btnSaveData doesn't read it;
                        // updateNewAddress on the next line performs the write.
                        newAddressChange = txtDetailedAddress.getText().toString();
                        updateNewAddress(txtDetailedAddress.getText().toString(), popupspinner.getSelectedItem().toString());
                        jhdialog.dismiss();
                    }
                });

                jhdialog.show();
            }
        });

        // Manual mobile entry. The phone input type limits the keyboard, and text of fewer than 10
        // characters is rejected.
        btnAddMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                alert.setTitle("Mobile No");
                alert.setMessage("Enter Mobile Number");
                final EditText input = new EditText(ctx);
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                alert.setView(input);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String pass = input.getText().toString();
                        // An accepted number becomes a pending change, written only when Save is
                        // pressed.
                        if (pass.length() < 10) {
                            Toast.makeText(getApplicationContext(), "Number Should be atleast 10 digit Long", Toast.LENGTH_LONG).show();
                        } else {
                            mobileChange = pass;
                            txtMobile.setText(pass);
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

        // Lets the user pick one phone-number entry. The result comes back to onActivityResult,
        // and the same picker is started from the permission handler once READ_CONTACTS is
        // granted.
        btnAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    Intent pickContact = new Intent(Intent.ACTION_GET_CONTENT);
                    pickContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    startActivityForResult(pickContact, 1);
                } else {
                    usrFunctions.requestUserPermission(Manifest.permission.READ_CONTACTS, MY_PERRMISSIONS_REQUEST_CONTACT);
                }

            }
        });

        // Writes the dead flag as soon as the toggle changes. The listener is attached after
        // onCreate's setChecked call, so the initial value is not written back.
        txtDead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    updateDeadAlive("true");
                } else {
                    updateDeadAlive("false");
                }
            }
        });

        // Stores the current position as the voter's home location. It needs either fine or coarse
        // location permission and never requests it, only showing a toast.
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(VoterDetailsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(VoterDetailsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(ctx, "Please Enable GPS and Grant Permission to Access GPS to the Application", Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    if (MyConstants.locationManager == null) {
                        MyConstants.locationManager = (LocationManager) VoterDetailsActivity.this.getSystemService(Context.LOCATION_SERVICE);
                    }
                    // Coordinates already obtained are reused. Only when either is still 0 is the
                    // last GPS fix read again; a null fix throws, and the catch resets both to 0.
                    if (longitude == 0 || latitude == 0) {
                        Location locat = MyConstants.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        longitude = locat.getLongitude();
                        latitude = locat.getLatitude();
                    }
                    // Stored as "lat,long", e.g. latitude 1.5 and longitude 2.25 give "1.5,2.25".
                    // This is the text the Navigate button passes as the destination.
                    updateHomeLocation(latitude + "," + longitude);
                    Toast.makeText(getApplicationContext(), "Location Information Saved Successfully", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Cannot Locate your location Please try again", Toast.LENGTH_LONG).show();
                    longitude = 0;
                    latitude = 0;
                }
            }
        });

        // The family list is only set up when the layout contains the RecyclerView. Otherwise
        // SearchFamily never starts and results stays null.
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_Family);

        if (mRecyclerView != null) {
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            // An empty list until SearchFamily replaces it, so messages built before then show an
            // empty family block.
            results = new ArrayList();
            loadListViewData();
        }

    }


    /**
     * Runs SearchFamily. onTaskCompletedFamily then binds its result to the RecyclerView.
     */
    private void loadListViewData() {
        backgroundTaskFamily = new SearchFamily(this);
        backgroundTaskFamily.execute();
    }

    /**
     * All update methods follow one pattern: write one or more columns of this voter's tbl_voters
     * row and, only when updateRecord returns true, pass a synchData describing the change to
     * localSync. Here the column is homelocation.
     */
    public void updateHomeLocation(String value) {
        HashMap<String, String> tb = new HashMap<>();
        tb.put("homelocation", value.trim());
        try {
            // The where clause is built by appending the numeric _id, so exactly this voter's row
            // is targeted.
            boolean result = mydb.updateRecord(tb, "tbl_voters", "_id=" + voterInfo._id);
            if (result) {
                // The sync entry carries the base identifiers (baselaid, basepartid, baseserial as
                // laid, partid, pdfid) with "_id" as the key field and parallel tabFields and
                // tabValues lists.
                synchData sd = new synchData();
                sd._id = voterInfo._id;
                sd.laid = voterInfo.baselaid;
                sd.partid = voterInfo.basepartid;
                sd.pdfid = voterInfo.baseserial;
                sd.queryType = "Update";
                sd.tbl = "tbl_voters";
                sd.whrField = "_id";
                sd.tabFields.add("homelocation");
                sd.tabValues.add(value.trim());

                mydb.localSync(sd);
            } else {
                Toast.makeText(getApplicationContext(), "Cannot Update Location Info! Please try Again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the mobile column and queues the same value for sync. Save and the contact picker
     * both reach it through mobileChange.
     */
    public void updateMobileNumber(String value) {
        HashMap<String, String> tb = new HashMap<>();
        tb.put("mobile", value.trim());
        try {
            boolean result = mydb.updateRecord(tb, "tbl_voters", "_id=" + voterInfo._id);
            if (result) {
                synchData sd = new synchData();
                sd._id = voterInfo._id;
                sd.laid = voterInfo.baselaid;
                sd.partid = voterInfo.basepartid;
                sd.pdfid = voterInfo.baseserial;
                sd.queryType = "Update";
                sd.tbl = "tbl_voters";
                sd.whrField = "_id";
                sd.tabFields.add("mobile");
                sd.tabValues.add(value.trim());

                mydb.localSync(sd);
            } else {
                Toast.makeText(getApplicationContext(), "Cannot Save Mobile Number! Please try Again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes "true" or "false" as text, the same strings onCreate compares against when it sets
     * the toggle.
     */
    public void updateDeadAlive(String value) {
        HashMap<String, String> tb = new HashMap<>();
        tb.put("isdead", value.trim());
        try {
            boolean result = mydb.updateRecord(tb, "tbl_voters", "_id=" + voterInfo._id);
            if (result) {
                synchData sd = new synchData();
                sd._id = voterInfo._id;
                sd.laid = voterInfo.baselaid;
                sd.partid = voterInfo.basepartid;
                sd.pdfid = voterInfo.baseserial;
                sd.queryType = "Update";
                sd.tbl = "tbl_voters";
                sd.whrField = "_id";
                sd.tabFields.add("isdead");
                sd.tabValues.add(value.trim());

                mydb.localSync(sd);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Cannot Save Mobile Number! Please try Again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The local row gets newaddr and the numeric aid, while the sync entry sends aname and
     * newaddr. Returns true only when both steps finish.
     */
    public boolean updateNewAddress(String value, String area) {
        HashMap<String, String> tb = new HashMap<>();
        tb.put("newaddr", value.trim());
        // For example, "7-North" splits into 7 and North: aid becomes 7, aname is sent as "North",
        // and the label reads value-North.
        String[] split = area.split("-");
        int aid = 0;

        // An area with no hyphen keeps aid 0, and replacing "0-" then usually leaves the name
        // unchanged. A first piece that isn't numeric makes parseInt throw before the try block.
        if (split.length > 1) aid = Integer.parseInt(split[0]);
        tb.put("aid", aid + "");
        try {
            boolean result = mydb.updateRecord(tb, "tbl_voters", "_id=" + voterInfo._id);
            if (result) {
                synchData sd = new synchData();
                sd._id = voterInfo._id;
                sd.laid = voterInfo.baselaid;
                sd.partid = voterInfo.basepartid;
                sd.pdfid = voterInfo.baseserial;
                sd.queryType = "Update";
                sd.tbl = "tbl_voters";
                sd.whrField = "_id";
                sd.tabFields.add("aname");
                sd.tabValues.add(area.replace(aid + "-", ""));
                sd.tabFields.add("newaddr");
                sd.tabValues.add(value.trim());

                mydb.localSync(sd);

                // The label is refreshed only after a successful write, combining the typed detail
                // with the area name.
                txtNewAddress.setText(value + "-" + area.replace(aid + "-", ""));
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
     * Returns true only when the row was written and the sync entry queued; any exception is shown
     * as a toast and returns false.
     */
    public boolean updateAdharNumber(String value) {
        HashMap<String, String> tb = new HashMap<>();
        tb.put("adhar", value.trim());
        try {
            boolean result = mydb.updateRecord(tb, "tbl_voters", "_id=" + voterInfo._id);
            if (result) {
                synchData sd = new synchData();
                sd._id = voterInfo._id;
                sd.laid = voterInfo.baselaid;
                sd.partid = voterInfo.basepartid;
                sd.pdfid = voterInfo.baseserial;
                sd.queryType = "Update";
                sd.tbl = "tbl_voters";
                sd.whrField = "_id";
                sd.tabFields.add("adhar");
                sd.tabValues.add(value.trim());

                mydb.localSync(sd);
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
     * Writes the native column. Its boolean result is ignored by btnSaveData.
     */
    public boolean updateNative(String value) {
        HashMap<String, String> tb = new HashMap<>();
        tb.put("native", value.trim());
        try {
            boolean result = mydb.updateRecord(tb, "tbl_voters", "_id=" + voterInfo._id);
            if (result) {
                synchData sd = new synchData();
                sd._id = voterInfo._id;
                sd.laid = voterInfo.baselaid;
                sd.partid = voterInfo.basepartid;
                sd.pdfid = voterInfo.baseserial;
                sd.queryType = "Update";
                sd.tbl = "tbl_voters";
                sd.whrField = "_id";
                sd.tabFields.add("native");
                sd.tabValues.add(value.trim());

                mydb.localSync(sd);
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
     * Receives the yyyy-MM-dd string built by the date picker. The caller changes voterInfo and
     * the label only when this returns true.
     */
    public boolean updateDob(String value) {
        HashMap<String, String> tb = new HashMap<>();
        tb.put("birthdate", value.trim());
        try {
            boolean result = mydb.updateRecord(tb, "tbl_voters", "_id=" + voterInfo._id);
            if (result) {
                synchData sd = new synchData();
                sd._id = voterInfo._id;
                sd.laid = voterInfo.baselaid;
                sd.partid = voterInfo.basepartid;
                sd.pdfid = voterInfo.baseserial;
                sd.queryType = "Update";
                sd.tbl = "tbl_voters";
                sd.whrField = "_id";
                sd.tabFields.add("birthdate");
                sd.tabValues.add(value.trim());

                mydb.localSync(sd);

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
     * Same contract as updateDob, for the aniversary column.
     */
    public boolean updateAniverasy(String value) {
        HashMap<String, String> tb = new HashMap<>();
        tb.put("aniversary", value.trim());
        try {
            boolean result = mydb.updateRecord(tb, "tbl_voters", "_id=" + voterInfo._id);
            if (result) {
                synchData sd = new synchData();
                sd._id = voterInfo._id;
                sd.laid = voterInfo.baselaid;
                sd.partid = voterInfo.basepartid;
                sd.pdfid = voterInfo.baseserial;
                sd.queryType = "Update";
                sd.tbl = "tbl_voters";
                sd.whrField = "_id";
                sd.tabFields.add("aniversary");
                sd.tabValues.add(value.trim());

                mydb.localSync(sd);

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
     * The string passed to getKaryakarta picks the query and must match one of its three branches
     * exactly; an unknown string loads nothing new.
     */
    private void loadKarykarta() {
        kbackgroundTask = new getKaryakarta(this, "Karykarta");
        kbackgroundTask.execute();
    }

    private void loadJat() {
        kbackgroundTask = new getKaryakarta(this, "Jat");
        kbackgroundTask.execute();
    }

    private void loadOccupation() {
        kbackgroundTask = new getKaryakarta(this, "Occupation");
        kbackgroundTask.execute();
    }

    /**
     * Writes "true" or "false" to isvoted. It returns nothing, so the caller updates voterInfo
     * whether or not the write succeeded.
     */
    public void updateIsVoted(String value) {
        HashMap<String, String> tb = new HashMap<>();
        tb.put("isvoted", value.trim());
        try {
            boolean result = mydb.updateRecord(tb, "tbl_voters", "_id=" + voterInfo._id);
            if (result) {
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
            } else {
                Toast.makeText(getApplicationContext(), "Cannot Save Mobile Number! Please try Again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the colour label exactly as the dialog passes it: Red, Yellow, Green, Orange or the
     * empty string.
     */
    public void updateColor(String value) {
        HashMap<String, String> tb = new HashMap<>();
        tb.put("color", value.trim());
        try {
            boolean result = mydb.updateRecord(tb, "tbl_voters", "_id=" + voterInfo._id);
            if (result) {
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
            } else {
                Toast.makeText(getApplicationContext(), "Cannot Color Information! Please try Again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Locally stores the numeric kid, but the sync entry sends kname with the display name, so the
     * two sides receive different columns.
     */
    public boolean updateKarykarta(String value, String yadiname) {
        HashMap<String, String> tb = new HashMap<>();
        tb.put("kid", value.trim());
        try {
            boolean result = mydb.updateRecord(tb, "tbl_voters", "_id=" + voterInfo._id);

            if (result) {
                // parseInt runs after the row is written. A non-numeric value therefore reaches
                // the catch with the local row already changed and no sync entry queued.
                voterInfo.kid = Integer.parseInt(value);

                synchData sd = new synchData();
                sd._id = voterInfo._id;
                sd.laid = voterInfo.baselaid;
                sd.partid = voterInfo.basepartid;
                sd.pdfid = voterInfo.baseserial;
                sd.queryType = "Update";
                sd.tbl = "tbl_voters";
                sd.whrField = "_id";
                sd.tabFields.add("kname");
                sd.tabValues.add(yadiname.trim());

                mydb.localSync(sd);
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
     * Locally stores jid from the row's number, and the sync entry sends the jat column with the
     * display name.
     */
    public boolean updateJat(String value, String yadiname) {
        HashMap<String, String> tb = new HashMap<>();
        tb.put("jid", value.trim());
        try {
            boolean result = mydb.updateRecord(tb, "tbl_voters", "_id=" + voterInfo._id);

            if (result) {
                voterInfo.kid = Integer.parseInt(value);

                synchData sd = new synchData();
                sd._id = voterInfo._id;
                sd.laid = voterInfo.baselaid;
                sd.partid = voterInfo.basepartid;
                sd.pdfid = voterInfo.baseserial;
                sd.queryType = "Update";
                sd.tbl = "tbl_voters";
                sd.whrField = "_id";
                sd.tabFields.add("jat");
                sd.tabValues.add(yadiname.trim());

                mydb.localSync(sd);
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
     * Locally stores oid, and the sync entry sends the occupation column with the display name.
     */
    public boolean updateOccupation(String value, String yadiname) {
        HashMap<String, String> tb = new HashMap<>();
        tb.put("oid", value.trim());
        try {
            boolean result = mydb.updateRecord(tb, "tbl_voters", "_id=" + voterInfo._id);

            if (result) {
                voterInfo.kid = Integer.parseInt(value);

                synchData sd = new synchData();
                sd._id = voterInfo._id;
                sd.laid = voterInfo.baselaid;
                sd.partid = voterInfo.basepartid;
                sd.pdfid = voterInfo.baseserial;
                sd.queryType = "Update";
                sd.tbl = "tbl_voters";
                sd.whrField = "_id";
                sd.tabFields.add("occupation");
                sd.tabValues.add(yadiname.trim());

                mydb.localSync(sd);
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
     * requestCode and resultCode aren't checked. The only request started from this screen is the
     * contact pick with code 1, and a null intent is treated as no contact chosen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Uri uri = data.getData();

            if (uri != null) {
                Cursor c = null;
                try {
                    // Asks the returned row for its number and type columns; only the first row is
                    // read.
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
                    // The cursor is closed in finally, so it is released whether reading succeeded
                    // or threw.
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
     * The picked contact number becomes the pending mobile change and is written when Save is
     * pressed.
     */
    public void showSelectedNumber(int type, String number) {
        mobileChange = number;
        txtMobile.setText(number);
    }

    /**
     * Fills the message template stored under id 1 by replacing #NAME#, #WARD#, #CANDIDATE#,
     * #BOOTHID#, #SRNO#, #ADDRESS#, #CARDNO#, #POLLINGSTATION#, #SYMBOL#, #ASSEMBLY# and #FAMILY#.
     * Any exception yields an empty string.
     */
    private String createMessage(boolean forPrint) {
        String textmsg = "";
        try {

            textmsg = mydb.getMessage(1).replace("#NAME#", txtName.getText().toString().trim());

            // #WARD# becomes the candidateWard resource when that is set, otherwise the voter's
            // psid.
            if (getResources().getString(R.string.candidateWard).isEmpty())
                textmsg = textmsg.replace("#WARD#", String.valueOf(voterInfo.psid));
            else
                textmsg = textmsg.replace("#WARD#", getResources().getString(R.string.candidateWard));

            textmsg = textmsg.replace("#CANDIDATE#", getResources().getString(R.string.candidate_name));
            textmsg = textmsg.replace("#BOOTHID#", String.valueOf(voterInfo.psid));
            textmsg = textmsg.replace("#SRNO#", String.valueOf(voterInfo.voterno));
            textmsg = textmsg.replace("#ADDRESS#", txtAddress.getText().toString().trim());
            textmsg = textmsg.replace("#CARDNO#", txtCard.getText().toString().trim());

            textmsg = textmsg.replace("#POLLINGSTATION#", txtPolling.getText().toString().trim());
            textmsg = textmsg.replace("#SYMBOL#", getResources().getString(R.string.candidateSymbol));
            textmsg = textmsg.replace("#ASSEMBLY#", String.valueOf(voterInfo.basepartid));

            // Family lines are each member's name, the serial_no string and the voter number. With
            // no family, the token is replaced by the header block alone.
            String msgFamily = "\n" + "-----------" + "\n" + "Family" + "\n" + "-----------" + "\n";
            if (results == null || results.isEmpty()) {
                textmsg = textmsg.replace("#FAMILY#", msgFamily);
            } else {
                for (int ii = 0; ii < results.size(); ii++) {
                    VoterInfo vi = ((voterData) results.get(ii)).getVoterInfo();
                    msgFamily += vi.vname + getString(R.string.serial_no) + vi.voterno + "\n";
                }
                textmsg = textmsg.replace("#FAMILY#", msgFamily);
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage().trim(), Toast.LENGTH_SHORT).show();
            textmsg = "";
        }
        return textmsg;
    }

    /**
     * Builds the slip text in Marathi (mr-IN), Gujarati (gu-IN) or English by MyConstants.curLang.
     * It adds the family block only when forPrint is true and returns an empty string on any
     * exception.
     */
    private String whatsappSlip(boolean forPrint) {
        String slipData = "";
        String msgFamily = "\n"+ "-------------------------------"+ "\n"+"Family"+ "\n"+"-------------------------------"+ "\n";
        try {
            // The Marathi branch shows candidateWard when set, otherwise psid, then the
            // psid/voterno reference, the address and the polling station.
            if(MyConstants.curLang.equals("mr-IN")) {
                    slipData = "नाव: " + txtName.getText().toString().trim();

                if (getResources().getString(R.string.candidateWard).isEmpty())
                    slipData += "\n" + "\n" + "यादी भाग/प्रभाग: " + String.valueOf(voterInfo.psid);
                else
                    slipData += "\n" + "\n" + "यादी भाग/प्रभाग: " + getResources().getString(R.string.candidateWard);

                // The reference is psid and voterno joined by a slash, e.g. 3 and 17 give 3/17.
                slipData += "   " + "अ.क्र. " + String.valueOf(voterInfo.psid) + "/" + String.valueOf(voterInfo.voterno) + "\n" + "\n" + "पत्ता: " + txtAddress.getText().toString().trim();
                slipData += "\n" + "\n" + "मतदान केंद्र: " + txtPolling.getText().toString().trim()+ "\n";

                if (results == null || results.isEmpty()) {

                } else {
                    msgFamily = "\n"+ "-------------------------------"+ "\n"+"Family"+ "\n"+"-------------------------------"+ "\n";
                    for (int ii = 0; ii < results.size(); ii++) {
                        VoterInfo vi = ((voterData) results.get(ii)).getVoterInfo();
                        msgFamily += vi.vname + " अ.नं: " + vi.voterno + "\n";
                    }
                }
            }
            else if(MyConstants.curLang.equals("gu-IN")) {
                    // The Gujarati branch always shows psid, with no candidateWard check.
                    slipData = "નામ: " + txtName.getText().toString().trim() + "\n" + "મથક નંબર: " + voterInfo.psid;
                    slipData += "\n" + "અનુક્રમ નંબર: " + String.valueOf(voterInfo.voterno) + "\n" + "સરનામું: " + txtAddress.getText().toString().trim();
                    slipData += "\n" + "મતદાન મથક: " + txtPolling.getText().toString().trim() + "\n";

                    if (results == null || results.isEmpty()) {

                    } else {
                        msgFamily = "\n"+ "-------------------------------"+ "\n"+"Family"+ "\n"+"-------------------------------"+ "\n";
                        for (int ii = 0; ii < results.size(); ii++) {
                            VoterInfo vi = ((voterData) results.get(ii)).getVoterInfo();
                            msgFamily += vi.vname + " अ.नं: " + vi.voterno + "\n";
                        }
                    }
            }
            else {
                    // The English branch always appends the candidateWard resource after the
                    // prabhagNo label, even when it is empty.
                    slipData = "Name: " + txtName.getText().toString().trim() + "\n" + getString(R.string.prabhagNo) + getResources().getString(R.string.candidateWard);
                    slipData += "\n" + "Serial No " + String.valueOf(voterInfo.voterno) + "\n" + "Address: " + txtAddress.getText().toString().trim();
                    slipData += "\n" + "Polling Station: " + txtPolling.getText().toString().trim() + "\n";
                    msgFamily = "\n"+ "-------------------------------"+ "\n"+"Family"+ "\n"+"-------------------------------"+ "\n";

                    if (results == null || results.isEmpty()) {

                    } else {
                        msgFamily = "\n"+ "-------------------------------"+ "\n"+"Family"+ "\n"+"-------------------------------"+ "\n";
                        for (int ii = 0; ii < results.size(); ii++) {
                            VoterInfo vi = ((voterData) results.get(ii)).getVoterInfo();
                            msgFamily += vi.vname + " Serial No: " + vi.voterno + "\n";
                        }
                    }
            }
            // trim drops the block's leading newline before it is appended. Callers in this class
            // pass false, so the block stays off those slips.
            if (forPrint) slipData += msgFamily.trim();
        } catch (Exception ex) {
            slipData = "";
            Toast.makeText(getApplicationContext(), ex.getMessage().trim(), Toast.LENGTH_SHORT).show();
        }
        return slipData;
    }

    /**
     * Binds the family list once SearchFamily completes. Tapping a member opens another instance
     * of this screen for that voter.
     */
    private void onTaskCompletedFamily(Object response) {
        if (results != null) {
            mAdapter = new VoterRecyclerViewAdapter(results);
            mRecyclerView.setAdapter(mAdapter); //Set Adapter to Recycler View

            // Adds a divider on every call; this runs once per SearchFamily run.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            mRecyclerView.addItemDecoration(dividerItemDecoration);

            if (mAdapter != null) {
                mAdapter.setOnItemClickListener(new VoterRecyclerViewAdapter.MyClickListener() {
                    @Override
                    public void onItemClick(int position, View v) { //Open New Voter Details Activity on Item Click of List
                        onVoterClick(position, v);
                    }
                });
            }
        }
    }

    /**
     * Reads the JSON the adapter put in the row's textInfoObject view and passes it as VINFO, the
     * same contract onCreate expects.
     */
    private void onVoterClick(int position, View v) {
        Intent newact = new Intent(getApplicationContext(), VoterDetailsActivity.class);
        newact.putExtra("VINFO", ((TextView) v.findViewById(R.id.textInfoObject)).getText().toString());
        startActivity(newact);
    }

    /**
     * Shows the bitmap loadImage decoded and rotates the view 90 degrees. btVoter stays null if
     * decoding failed.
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
     * Each case repeats the action its request interrupted. An empty grantResults means the
     * request was cancelled and is treated as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            case MY_PERRMISSIONS_REQUEST_CONTACT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent pickContact = new Intent(Intent.ACTION_GET_CONTENT);
                    pickContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    startActivityForResult(pickContact, 1);
                } else {
                    Toast.makeText(getApplicationContext(), "You must allow application to Read Contacts", Toast.LENGTH_SHORT).show();
                }
            }
            return;
            case MY_PERRMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getApplicationContext(), Custom_CameraActivity.class);
                    intent.putExtra("imgName", genString);
                    intent.putExtra("voterID", voterInfo._id);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "You must allow application to Read Contacts", Toast.LENGTH_SHORT).show();
                }
            }
            return;
            case MY_PERMISSIONS_REQUEST_PHONE_CALL: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After CALL_PHONE is granted the call still needs READ_PHONE_STATE, so this
                    // either dials or chains a request for it. The next case mirrors this the
                    // other way round.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED) {
                        String uri = "tel:" + txtMobile.getText().toString().trim();
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                        startActivity(intent);
                    } else {
                        usrFunctions.requestUserPermission(Manifest.permission.READ_PHONE_STATE, MY_PERMISSIONS_REQUEST_PHONE_STATE);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "You Must allow Phone Call Permission to Avail this feature", Toast.LENGTH_LONG).show();
                }
            }
            return;

            case MY_PERMISSIONS_REQUEST_PHONE_STATE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        String uri = "tel:" + txtMobile.getText().toString().trim();
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                        startActivity(intent);
                    } else {
                        usrFunctions.requestUserPermission(Manifest.permission.CALL_PHONE, MY_PERMISSIONS_REQUEST_PHONE_CALL);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "You Must allow Phone Call Permission to Avail this feature", Toast.LENGTH_LONG).show();
                }
            }return;
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String smsBody = createMessage(false);
                    String uri = "smsto:" + txtMobile.getText().toString().trim();
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                    smsIntent.putExtra("sms_body", smsBody);
                    smsIntent.putExtra("compose_mode", true);
                    startActivity(smsIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "You must allow application to Send SMS", Toast.LENGTH_SHORT).show();
                }
            }return;

        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-points backgroundTask only while it is still running. A finished task has already
        // called onTaskCompleted on whichever instance it held.
        if (backgroundTask != null && backgroundTask.getStatus() == AsyncTask.Status.RUNNING) {
            backgroundTask.setActivity(this);
        }
    }

    /**
     * Splits otherData on '#'. For "A#B", caste is A and occupation B. For "A#", split drops the
     * trailing empty piece, so only caste gets A. For "#B", the leading empty piece is kept, so
     * caste is set to empty and occupation to B.
     */
    private void onTaskCompleted(Object response) {
        if(!otherData.isEmpty()) {


            String[] os = otherData.split("#");
            if(os.length==2) {
                txtCast.setText(os[0].trim());
                txtOccupation.setText(os[1].trim());
            }
            else if(otherData.startsWith("#")) {
                txtOccupation.setText(otherData.replace("#",""));
            }
            else txtCast.setText(otherData.replace("#",""));
        }
    }

    /**
     * Binds the freshly loaded rows and only then shows Kdialog. If no picker had set karyalv,
     * nothing is shown.
     */
    private void onKarykartaTaskCompleted(Object response) {
        if (karyalv != null) {
            YadiBinder bindapters = new YadiBinder(this, yadiDataCollection);
            karyalv.setAdapter(bindapters);
            Kdialog.show();
        }
    }

    private void showErrorMessage(Exception ex) {
        Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
    }


    /**
     * Decodes imgPath at reduced size to save memory. The first pass reads only the dimensions,
     * and the second decodes with inSampleSize.
     */
    public Bitmap resizeBitmap(int targetW, int targetH,
                               String imgPath) {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imgPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = (targetW <= 0 && targetH <= 0) ? 1 : Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // For example, a 400x300 photo with a 100x100 target gives min(4, 3) = 3, and the decoder
        // rounds that down to 2. A photo smaller than the target gives 0, which the decoder treats
        // as 1.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, bmOptions);
        return bitmap;
    }

    /**
     * Stacks the second bitmap under the first on a white canvas as wide as the wider one. For
     * example, 900x400 over 850x200 gives 900x600, with the second drawn at x 20, y 396, so it
     * overlaps the first by 4 pixels.
     */
    public Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        int heightnew = firstBitmap.getHeight() + secondBitmap.getHeight();

        int widthnew = (firstBitmap.getWidth() > secondBitmap.getWidth()) ? firstBitmap.getWidth() : secondBitmap.getWidth();
        Bitmap b = Bitmap.createBitmap(widthnew, heightnew,
                Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);

        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(firstBitmap, 0, 0, null);
        canvas.drawBitmap(secondBitmap, 20, firstBitmap.getHeight() - 4, null);
        return b;
    }


    /**
     * Writes to Pictures/VotersDB/c.jpg, replacing the previous file on each share. It returns
     * null only when the folder can't be created. A failure while writing is only printed, and the
     * path is still returned.
     */
    private String savebitmap(Bitmap bmp) {
        File sd = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
        if (!sd.exists() && !sd.mkdirs()) {
            Log.d("VotersDB", "failed to create directory");
            return null;
        }
        File file = new File(sd.getPath() + File.separator + "c" + ".jpg");
        try {

            OutputStream fOutputStream = new FileOutputStream(file);

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
            fOutputStream.flush();
            fOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("file", "" + file);

        return sd.getPath() + File.separator + "c" + ".jpg";
    }

    /**
     * Decodes the primary photo off the UI thread, then hands it to onTaskCompletedNow.
     */
    private class loadImage extends AsyncTask<String, String, String> {

        private Object response;
        private VoterDetailsActivity activity;
        private boolean completed;

        public loadImage(VoterDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                File sd = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
                // Rebuilds the same path onCreate checked, from genString, and decodes it at about
                // 100x100. Any failure leaves btVoter unchanged.
                btVoter = resizeBitmap(100, 100, sd.getPath() + File.separator + genString + ".jpg");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            completed = true;
            if (activity != null) {
                activity.onTaskCompletedNow(response);
            }
            // pDialog is only created by getKaryakarta, so this dismisses a progress dialog only
            // if one from a picker load is still referenced.
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }

        /**
         * Rebinds the task to a new activity instance; notifyActivityTaskCompleted has an empty
         * body.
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
     * Loads one picker list while a modal progress dialog blocks input. valuesFor picks the query,
     * and onPostExecute always dismisses the dialog.
     */
    private class getKaryakarta extends AsyncTask<String, String, String> {

        private Object response;
        private VoterDetailsActivity activity;
        private boolean completed;
        private String valuesFor = "";

        public getKaryakarta(VoterDetailsActivity activity, String valuesFor) {
            this.activity = activity;
            this.valuesFor = valuesFor;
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
        protected String doInBackground(String... urls) {
            try {
                MyDbHelper sql = new MyDbHelper(activity);
                try {
                    // The query is skipped when no picker dialog has set karyalv, leaving
                    // yadiDataCollection as it was.
                    if (karyalv != null) {
                        sql.openDataBase();
                        if (valuesFor.equals("Karykarta"))
                            yadiDataCollection = sql.getKarykartaData();
                        else if (valuesFor.equals("Jat"))
                            yadiDataCollection = sql.getJatData();
                        else if (valuesFor.equals("Occupation"))
                            yadiDataCollection = sql.getOccupationData();

                        sql.closeDatabase();
                    }
                } catch (SQLException sqle) {
                    // The rethrown SQLException lands in the outer catch, which only prints it, so
                    // the dialog then shows whatever list was loaded before.
                    throw sqle;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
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
     * Loads the voter's extra data and the area list on a worker thread. Database errors are kept
     * and shown from onPostExecute, since a Toast needs the UI thread.
     */
    private class getOtherData extends AsyncTask<String, String, String> {

        private Object response;
        private VoterDetailsActivity activity;
        private boolean completed;
        Exception ex = null;

        public getOtherData(VoterDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                MyDbHelper sql = new MyDbHelper(activity);
                try {
                         // Uses this task's own helper and reads voterInfo, which is set before
                         // the task starts.
                         otherData = sql.getOtherData(voterInfo);
                         // The area list is read through the activity's mydb rather than the local
                         // sql helper.
                         AreaAddress = mydb.getAreaData();
                } catch (SQLException sqle) {
                    ex = sqle;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread. It shows any stored error first, then fills the caste and
         * occupation labels through onTaskCompleted.
         */
        @Override
        protected void onPostExecute(String s) {
            completed = true;
            if (ex != null) showErrorMessage(ex);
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
     * Loads the voter's family list on a worker thread and binds it through onTaskCompletedFamily.
     */
    private class SearchFamily extends AsyncTask<String, String, String> {

        private Object response;
        private VoterDetailsActivity activity;
        private boolean completed;
        Exception ex = null;

        public SearchFamily(VoterDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                MyDbHelper sql = new MyDbHelper(activity);
                try {
                      // Replaces results only on success. On an exception the list built in
                      // onCreate stays, and the error is shown after the task finishes.
                      results = sql.getFamily(voterInfo.fid, voterInfo._id);
                } catch (Exception sqle) {
                    ex = sqle;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * The adapter is created even when the query failed, so the list then shows the empty
         * starting list.
         */
        @Override
        protected void onPostExecute(String s) {
            completed = true;
            if (ex != null) showErrorMessage(ex);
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

}
