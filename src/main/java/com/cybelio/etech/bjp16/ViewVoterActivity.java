/*
 * Shows one voter record, passed in as JSON, and lets the user edit a few of its fields and send
 * or print a voter slip from it. onCreate parses the VINFO extra into voterInfo, fills the views,
 * and picks a photo from external storage, a configured folder or the app assets. It then starts
 * background tasks that load extra text fields and the family list into shared fields. Button
 * handlers write single columns of tbl_voters through MyDbHelper and queue a matching synchData
 * record. The SMS, print and share handlers build text from voterInfo, the filled views and the
 * family list, so their output depends on whether SearchFamily has finished.
 */
package com.cybelio.etech.bjp16;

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

public class ViewVoterActivity extends AppCompatActivity {
    /**
     * Request codes passed to requestUserPermission and matched again in
     * onRequestPermissionsResult, so each grant resumes the action that asked for it.
     */
    private static final int MY_PERMISSIONS_REQUEST_PHONE_CALL = 30;
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 33;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 36;
    private static final int MY_PERRMISSIONS_REQUEST_CAMERA = 51;
    /**
     * Action icons wired in onCreate; only one of btnMachinePrint and btnBTprint stays visible,
     * depending on MyConstants.forMachine.
     */
    ImageView btnCall, btnSMS, btnKarykarta, btnWhatsApp, btnNewAddress, btnAddContact, btnAddMobile;
    ImageView btnMachinePrint, btnBTprint, btnVoted;
    TextView txtName, txtYadibhag, txtSerial, txtAgeSex, txtAddress, txtPolling, txtVyadibhag;
    TextView txtNative, txtAdhar, txtBirthDate, txtAniversary, txtMobile, txtCast, txtColor, txtCard;
    TextView txtOccupation, txtNewAddress;
    /**
     * Shows the voter's isdead flag; it is set from the record but no listener writes it back.
     */
    ToggleButton txtDead;
    Gson gson = null;
    /**
     * Built fresh on each tap of btnKarykarta and shown only after getKaryakarta has filled its
     * list, so it is shown from the task callback rather than the click handler.
     */
    Dialog Kdialog = null;
    /**
     * Parsed once from the VINFO extra; the vote, color and kid handlers also change its fields in
     * memory after writing the database, so later clicks and messages read the new values.
     */
    VoterInfo voterInfo = null;
    CircleImageView imgVoter;
    ListView karyalv;
    /**
     * Written on the getKaryakarta worker thread and read on the UI thread in
     * onKarykartaTaskCompleted, which runs after doInBackground returns.
     */
    List<HashMap<String, String>> yadiDataCollection;
    /**
     * Static references to the latest task instances; onResume uses backgroundTask to hand a
     * running getOtherData the current activity.
     */
    private static getKaryakarta kbackgroundTask;
    private static getOtherData backgroundTask;
    Context ctx;
    Activity activity;
    /**
     * Text returned by getOtherData, with parts split on '#'; onTaskCompleted maps them to the
     * cast and occupation views.
     */
    String otherData = "";
    MyDbHelper mydb = null;
    String[] AreaAddress;
    userFunctions usrFunctions;
    private V1Printer printer;
    private ICallback callback;
    private static String TAG = "SunmiPrinterTest";
    /**
     * Base file name of the voter photo, first "<app_id>_<psid>_<voterno>", and changed to
     * "voter<voterno>" when the fallback photo folder is used; the camera button passes whichever
     * value is current.
     */
    String genString = "";
    private static loadImage loadbackgroundTask;
    /**
     * Decoded off the UI thread by loadImage and applied to imgVoter in onTaskCompletedNow.
     */
    Bitmap btVoter = null;
    VoterRecyclerViewAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    SearchFamily backgroundTaskFamily;
    /**
     * Raw list of voterData family members; set to an empty list before SearchFamily runs and then
     * replaced by its result. It stays null when the layout has no recycler_Family view, and every
     * reader checks for that.
     */
    ArrayList results;
    /**
     * Shared progress dialog; getKaryakarta creates it, and both getKaryakarta and loadImage
     * dismiss it if it exists.
     */
    ProgressDialog pDialog;
    /**
     * The original JSON text, kept so it can be forwarded unchanged to PrintActivity.
     */
    String vinfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_voter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ctx = this;
        activity = this;
        // The printer callback only logs results, return strings and exceptions; print failures
        // reach the user only when a call throws inside the print task.
        printer = new V1Printer(ViewVoterActivity.this);
        callback = new ICallback() {
            @Override
            public void onRunResult(boolean b) {
                Log.i(TAG, "onRunResult:" + b);
            }

            @Override
            public void onReturnString(String s) {
                Log.i(TAG, "onReturnString:" + s);
            }

            @Override
            public void onRaiseException(int i, String s) {
                Log.i(TAG, "onRaiseException:" + i + ":" + s);
            }
        };
        printer.setCallback(callback);
        mydb = new MyDbHelper(ctx);
        usrFunctions = new userFunctions(ctx, this);
        txtVyadibhag = (TextView) findViewById(R.id.txtVyadibhag);
        // Chooses the label of the division field from MyConstants.srHint; any value other than
        // the three matched strings shows the partNo label.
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

        // Hides the print path that does not apply: built-in printing for machine builds, the
        // PrintActivity route otherwise.
        if (MyConstants.forMachine) {
            btnBTprint.setVisibility(View.GONE);
        } else {
            btnMachinePrint.setVisibility(View.GONE);
        }

        // Expects the caller to put the voter JSON under "VINFO"; onVoterClick below starts this
        // same activity in that way for family members.
        Bundle voterInfoBundle = getIntent().getExtras();
        gson = new Gson();
        vinfo = voterInfoBundle.getString("VINFO");
        // If the JSON does not give an object, voterInfo stays null and none of the view filling
        // or photo logic runs.
        voterInfo = gson.fromJson(vinfo, VoterInfo.class);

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
            // Only the exact string "false" clears the toggle; every other value, such as "true"
            // or "0", checks it.
            if (voterInfo.isdead.equals("false")) {
                txtDead.setChecked(false);
            } else {
                txtDead.setChecked(true);
            }
            txtMobile.setText(voterInfo.mobile);
            txtCast.setText(voterInfo.jid + "");
            txtOccupation.setText(voterInfo.oid + "");
            txtNewAddress.setText(voterInfo.newaddr);

            // The same string test as for isdead: only "false" shows the nonvoted icon.
            if (voterInfo.isvoted.equals("false")) {
                btnVoted.setImageResource(R.drawable.nonvoted);
            } else {
                btnVoted.setImageResource(R.drawable.voted);
            }

            // Primary photo path is Pictures/VotersDB/<app_id>_<psid>_<voterno>.jpg in public
            // external storage; for example psid 12 and voterno 345 give "<app_id>_12_345.jpg".
            File newFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
            genString = getResources().getString(R.string.app_id) + "_" + voterInfo.psid + "_" + voterInfo.voterno;
            File imgFile2 = new File(newFolder.getPath() + File.separator + genString + ".jpg");

            // Opens Custom_CameraActivity with the current genString as image name and the voter
            // _id; without camera permission it asks first, and the grant case in
            // onRequestPermissionsResult starts the same activity.
            imgVoter.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (genString.toString().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Cannot Open Camera Please try Again", Toast.LENGTH_SHORT).show();
                    } else {
                        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        {
                            Intent intent = new Intent(getApplicationContext(), Custom_CameraActivity.class);
                            intent.putExtra("imgName", genString);
                            intent.putExtra("voterID",voterInfo._id);
                            startActivity(intent);
                        }
                        else
                        {
                            usrFunctions.requestUserPermission(Manifest.permission.CAMERA,MY_PERRMISSIONS_REQUEST_CAMERA);
                        }
                    }
                }
            });
            // Matches the stored color exactly and case-sensitively; any other value, including an
            // empty one, gets a black border and the "other" label.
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
            // Photo fallback order: the VotersDB file decoded in loadImage; else, when
            // MyConstants.voterPhotos is set, voter<voterno>.jpg there; else the asset
            // <previousward>/voter<previousserial>.jpg; else the nophoto drawable.
            if (imgFile2.exists()) {
                try {
                    loadbackgroundTask = new loadImage(this);
                    loadbackgroundTask.execute();
                } catch (Exception e) {
                    Toast.makeText(ViewVoterActivity.this.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            } else {
                // Taking this branch changes genString, so a photo taken afterwards with the
                // camera button is named "voter<voterno>" rather than using the app_id form.
                if (!MyConstants.voterPhotos.isEmpty()) {
                    genString = "voter" + voterInfo.voterno;
                    File imgFile3 = new File(MyConstants.voterPhotos + File.separator + genString + ".jpg");

                    if (imgFile3.exists()) {
                        try {
                            // Picasso loads the file off the UI thread and scales it to 50 by 50
                            // pixels before placing it in the circle view.
                            Picasso.with(ctx).load(imgFile3).resize(50, 50).into(imgVoter);
                        } catch (Exception e) {
                            Toast.makeText(ViewVoterActivity.this.ctx.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            // Asset path is built from the old reference fields; for example
                            // previousward "3" and previousserial 17 give "3/voter17.jpg", and a
                            // missing asset throws and falls back to nophoto.
                            InputStream ims = ctx.getAssets().open(voterInfo.previousward + "/voter" + voterInfo.previousserial + ".jpg");
                            // load image as Drawable
                            Drawable d = Drawable.createFromStream(ims, null);
                            imgVoter.setImageDrawable(d);
                        } catch (Exception e) {
                            Picasso.with(ctx).load(R.drawable.nophoto).into(imgVoter);
                        }
                    }
                } else {
                    try {
                        try {
                            InputStream ims = ctx.getAssets().open(voterInfo.previousward + "/voter" + voterInfo.previousserial + ".jpg");
                            // load image as Drawable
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
        // Runs even when voterInfo is null; its result fills the cast and occupation views in
        // onTaskCompleted.
        backgroundTask = new getOtherData(this);
        backgroundTask.execute();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Writes the opposite value to the database first, then flips the in-memory flag and icon;
        // the icon changes even when updateIsVoted reports a failed write.
        btnVoted.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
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
                // A trimmed number must have at least 10 characters before calling. Both
                // CALL_PHONE and READ_PHONE_STATE are needed, and they are requested one at a
                // time; each grant case in onRequestPermissionsResult checks the other permission
                // and places the call once both are held.
                if (txtMobile.getText().toString().trim().length() > 9) {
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
                    // Setting Dialog Title
                    alertDialog.setTitle(getResources().getString(R.string.phone_error_head));
                    // Setting Dialog Message
                    alertDialog.setMessage(getResources().getString(R.string.phone_error_msg));
                    alertDialog.setPositiveButton("OK", null);
                    alertDialog.show();
                }
            }
        });

        btnSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the messaging app prefilled with the template text from createMessage; it
                // does not send the message itself, though SEND_SMS permission is still required
                // before composing.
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
        // Hands PrintActivity the original voter JSON, the slip text without family lines, and,
        // when family members are loaded, a VFAMILY JSON array of their VoterInfo objects; an
        // empty or null results list leaves VFAMILY out.
        btnBTprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PrintActivity.class);
                intent.putExtra("VINFO", vinfo);
                if( results!= null) {
                    if (results.isEmpty()) {
                    } else {
                        List<VoterInfo> familyMembers = new ArrayList(results.size());
                        for (int i = 0; i < results.size(); i++) {
                            familyMembers.add(((voterData) results.get(i)).getVoterInfo());
                        }
                        intent.putExtra("VFAMILY", gson.toJson(familyMembers));
                    }
                }
                intent.putExtra("MSG", whatsappSlip(false));
                startActivity(intent);

            }
        });
        btnMachinePrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the text on the UI thread, then renders and prints it on a
                // ThreadPoolManager worker. The text is drawn as a bitmap 375 pixels wide at size
                // 30. The header comes from header.jpg in the app files directory, or from the
                // bundled header drawable when that file is missing or cannot be opened.
                if (MyConstants.forMachine) {
                    final String message = createMessage(true);
                    ThreadPoolManager.getInstance().executeTask(new Runnable() {
                        @Override public void run() {
                            try {
                                Converter conv = new Converter();
                                Bitmap bm = conv.textAsBitmap(message, 30, 0, Color.BLACK, Typeface.DEFAULT_BOLD, 375);
                                Bitmap b = null;
                                File imgFile = new File(ctx
                                        .getFilesDir() + "/header.jpg");
                                if (imgFile.exists()) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    try {
                                        b = BitmapFactory.decodeStream(new FileInputStream(imgFile), null, options);
                                    } catch (FileNotFoundException e1) {
                                        b = BitmapFactory.decodeResource(ViewVoterActivity.this.getResources(), R.drawable.header);
                                    }
                                } else {
                                    b = BitmapFactory.decodeResource(ViewVoterActivity.this.getResources(), R.drawable.header);
                                }
                                // Header, then body, then three blank lines, sent as one printer
                                // transaction between begin and commit.
                                printer.beginTransaction();
                                printer.printBitmap(b);
                                printer.printBitmap(bm);
                                printer.lineWrap(3);
                                printer.commitTransaction();

                            } catch (Exception e) {
                                // A Toast must be shown from the main thread, so the failure
                                // message is posted back through runOnUiThread.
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
                    Toast.makeText(getApplicationContext(), "Please Contact Nimbus Works For Machine Support", Toast.LENGTH_LONG).show();
                }

            }
        });

        btnWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Renders the template text as a bitmap 900 pixels wide at size 60 and stacks it
                // under a slip image: slip.jpg from the files directory if present, otherwise the
                // slip drawable. The result is saved as a JPEG and offered through the system
                // share chooser. Any exception shows the same toast, including the
                // NullPointerException from new File(null) when savebitmap cannot create its
                // folder.
                String message = createMessage(true);
                getPackageManager();
                try {
                    Converter conv = new Converter();
                    Bitmap bm = conv.textAsBitmap(message, 60, 0, Color.BLACK, Typeface.DEFAULT_BOLD, 900);
                    BitmapDrawable drawable;
                    Bitmap b;
                    File imgFile = new File(ctx
                            .getFilesDir() + "/slip.jpg");

                    if (imgFile.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        try {
                            b = BitmapFactory.decodeStream(new FileInputStream(imgFile), null, options);
                        } catch (FileNotFoundException e1) {
                            drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.slip);
                            b = drawable.getBitmap();
                        }
                    } else {
                        drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.slip);
                        b = drawable.getBitmap();

                    }
                    Bitmap combinedBitmap = mergeBitmap(b, bm);
                    String path = savebitmap(combinedBitmap);
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    // The content URI comes from the FileProvider whose authority is the package
                    // name plus ".fileprovider", so the receiving app can read the file without
                    // direct storage access.
                    Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(path));
                    InputStream iStream = null;
                    try {
                        iStream = getContentResolver().openInputStream(imageUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    share.setType("image/jpeg");
                    share.putExtra(Intent.EXTRA_STREAM, imageUri);
                    ViewVoterActivity.this.startActivity(Intent.createChooser(share, "Share image using"));
                } catch (Exception e) {
                    Toast.makeText(ctx, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each color button writes the color column through updateColor and then stores a value in
        // voterInfo.color; "Other" stores an empty string. The border and label on this screen are
        // not redrawn until the activity is opened again.
        txtColor.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final Dialog dialog = new Dialog(ctx);
                dialog.setContentView(R.layout.colordialog);
                dialog.setTitle(getString(R.string.redgreenTitle));
                Button listBtnRed = (Button) dialog.findViewById(R.id.listBtn_Red);
                Button listBtnYellow = (Button) dialog.findViewById(R.id.listBtn_Yellow);
                Button listBtnGreen = (Button) dialog.findViewById(R.id.listBtn_Green);
                Button listBtnOther = (Button) dialog.findViewById(R.id.listBtn_Other);
                Button listBtnOrange = (Button) dialog.findViewById(R.id.listBtn_Orange);
                // if button is clicked, close the custom dialog
                listBtnRed.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        updateColor("Red");
                        voterInfo.color = "RED";
                        dialog.dismiss();
                    }
                });

                listBtnYellow.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        updateColor("Yellow");
                        voterInfo.color = "YELLOW";
                        dialog.dismiss();
                    }
                });

                listBtnGreen.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        updateColor("Green");
                        voterInfo.color = "GREEN";
                        dialog.dismiss();
                    }
                });
                listBtnOrange.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        updateColor("Orange");
                        voterInfo.color = "Orange";
                        dialog.dismiss();
                    }
                });
                listBtnOther.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        updateColor("");
                        voterInfo.color = "";
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // Each tap builds a new dialog and starts getKaryakarta, which fills the list and shows
        // the dialog when done. The list item text must contain a '/', and the part after the
        // first one is saved as kid; for example "Name/42" stores "42". Text without a '/' makes
        // kid[1] throw.
        btnKarykarta.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Kdialog = new Dialog(ctx);
                Kdialog.setContentView(R.layout.karykartadialog);
                Kdialog.setTitle(getString(R.string.str_chooseKarykarta));
                karyalv = (ListView) Kdialog.findViewById(R.id.lstKaryakarta);
                karyalv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                        TextView Itext = ((TextView) view.findViewById(R.id.tvyadiNo));
                        String str = Itext.getText().toString().trim();
                        String kid[] = str.split("/");
                        updateKarykarta(kid[1]);
                        Kdialog.dismiss();
                    }
                });
                loadKarykarta();
            }
        });


        // The family list is set up only when the layout has recycler_Family; otherwise results
        // stays null and no family text or VFAMILY data is produced anywhere.
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_Family);

        if (mRecyclerView != null) {
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            results = new ArrayList<voterData>();
            loadListViewData();
        }
    }
    /**
     * Starts SearchFamily, which replaces results and then attaches the adapter in
     * onTaskCompletedFamily.
     */
    private void loadListViewData() {
        backgroundTaskFamily = new SearchFamily(this);
        backgroundTaskFamily.execute();
    }

    /**
     * Updates isvoted on the tbl_voters row whose _id matches voterInfo._id, then queues a
     * synchData "Update" record that carries the base ids and the single field/value pair for
     * later syncing. The sync record is queued only after a successful write; exceptions from
     * either step end in a toast.
     */
    public void updateIsVoted(String isvoted) {
        HashMap data = new HashMap();
        data.put("isvoted", isvoted.trim());
        try {
            if (!mydb.updateRecord(data, "tbl_voters", "_id=" + voterInfo._id)) {
                Toast.makeText(ViewVoterActivity.this.getApplicationContext(), "Cannot Save Mobile Number! Please try Again", Toast.LENGTH_LONG).show();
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
                sdata.tabValues.add(isvoted.trim());
                mydb.localSync(sdata);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same write-then-queue pattern as updateIsVoted, for the color column; an empty text value is
     * stored as is.
     */
    public void updateColor(String text) {
        HashMap data = new HashMap();
        data.put("color", text.trim());
        try {
            if (!mydb.updateRecord(data, "tbl_voters", "_id=" + voterInfo._id)) {
                Toast.makeText(ViewVoterActivity.this.getApplicationContext(), "Cannot Color Information! Please try Again", Toast.LENGTH_LONG).show();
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
                sdata.tabValues.add(text.trim());
                mydb.localSync(sdata);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when the row update succeeds and the rest of the steps complete. kId is
     * parsed to an int after the database write, so a non-numeric id leaves the row updated, skips
     * the sync record, toasts the NumberFormatException and returns false.
     */
    public boolean updateKarykarta(String kId) {
        HashMap data = new HashMap();
        data.put("kid", kId.trim());
        try {
            if (!mydb.updateRecord(data, "tbl_voters", "_id=" + voterInfo._id)) {
                Toast.makeText(getApplicationContext(), "Cannot update Karyakarta", Toast.LENGTH_LONG).show();
                return false;
            } else {
                voterInfo.kid = Integer.parseInt(kId);
                synchData sdata = new synchData();
                sdata._id = voterInfo._id;
                sdata.laid = voterInfo.baselaid;
                sdata.partid = voterInfo.basepartid;
                sdata.pdfid = voterInfo.baseserial;
                sdata.queryType = "Update";
                sdata.tbl = "tbl_voters";
                sdata.whrField = "_id";
                sdata.tabFields.add("kid");
                sdata.tabValues.add(kId.trim());
                mydb.localSync(sdata);
                Toast.makeText(getApplicationContext(), "Information Updated", Toast.LENGTH_SHORT).show();
            }
            return true;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Always asks for the "Karykarta" list; the task's other valuesFor branches are not used from
     * this class.
     */
    private void loadKarykarta() {
        kbackgroundTask = new getKaryakarta(this, "Karykarta");
        kbackgroundTask.execute();
    }

    /**
     * Builds the slip text in one of three layouts, chosen by MyConstants.curLang: "mr-IN",
     * "gu-IN", or anything else. Family lines are added only when forFile is true; the shown
     * caller passes false. When forFile is true and the list is empty, only the trimmed header is
     * appended. Any exception returns an empty string and shows a toast.
     */
    private String whatsappSlip(boolean forFile) {
        String message = "";
        String family = "\n-------------------------------\nFamily\n-------------------------------\n";
        try {
            if (MyConstants.curLang.equals("mr-IN")) {
                message = "नाव: " + txtName.getText().toString().trim();
                // The ward shown is the candidateWard resource when it is set, otherwise the
                // voter's psid; only the mr-IN layout makes this choice.
                if(getResources().getString(R.string.candidateWard).isEmpty()){
                    message = message + "\n\nयादी भाग/प्रभाग: " + String.valueOf(voterInfo.psid);
                } else {
                    message = message + "\n\nयादी भाग/प्रभाग: " + getResources().getString(R.string.candidateWard);
                }
                message = message + "   अ.क्र. " + String.valueOf(voterInfo.psid) + "/" + String.valueOf(voterInfo.voterno) +
                        "\n\nपत्ता: " + txtAddress.getText().toString().trim();
                message = message + "\n\nमतदान केंद्र: "+ txtPolling.getText().toString().trim()+"\n";
                if(results!=null){
                    if(results.isEmpty()){
                    } else {
                        family = "\n-------------------------------\nFamily\n-------------------------------\n";
                        for(int i = 0; i<results.size();i++){
                            VoterInfo cvinfo = ((voterData) results.get(i)).getVoterInfo();
                            family = family + cvinfo.vname + " अ.नं: " + cvinfo.voterno + "\n";
                        }
                    }
                }
            } else if (MyConstants.curLang.equals("gu-IN")) {
                message = "નામ: " + txtName.getText().toString().trim();
                message += "\nમથક નંબર: " + voterInfo.psid;
                message += "\nઅનુક્રમ નંબર: " + String.valueOf(voterInfo.voterno) +
                        "\nસરનામું: " + txtAddress.getText().toString().trim();
                message += "\nમતદાન મથક: " + txtPolling.getText().toString().trim()+"\n";
                if(results!=null){
                    if(results.isEmpty()){
                    } else {
                        family = "\n-------------------------------\nFamily\n-------------------------------\n";
                        for(int i = 0; i<results.size();i++){
                            VoterInfo cvinfo = ((voterData) results.get(i)).getVoterInfo();
                            family = family + cvinfo.vname + " अ.नं: " + cvinfo.voterno + "\n";
                        }
                    }
                }
            } else {

                // The default layout always joins the prabhagNo label with candidateWard, even
                // when that resource is empty.
                message = "Name: " + txtName.getText().toString().trim() + "\n" + getString(R.string.prabhagNo) + getResources().getString(R.string.candidateWard);
                message += "\nSerial No " + String.valueOf(voterInfo.voterno) +
                        "\nAddress: " + txtAddress.getText().toString().trim();
                message += "\nPolling Station: " + txtPolling.getText().toString().trim()+"\n";
                if(results!=null){
                    if(results.isEmpty()){
                    } else {
                        family = "\n-------------------------------\nFamily\n-------------------------------\n";
                        for(int i = 0; i<results.size();i++){
                            VoterInfo cvinfo = ((voterData) results.get(i)).getVoterInfo();
                            family = family +cvinfo.vname + " Serial No: "+ cvinfo.voterno+"\n";
                        }
                    }
                }
            }
            if(forFile){
                message+=family.trim();
            }
        } catch (Exception e) {
            message = "";
            Toast.makeText(getApplicationContext(), e.getMessage().trim(), Toast.LENGTH_SHORT).show();
        }
        return message;
    }

    /**
     * Fills the template stored in the database under id 1. Each String.replace swaps every
     * occurrence of its placeholder; for example "#NAME#, booth #BOOTHID#" with name "A B" and
     * psid 12 gives "A B, booth 12". Placeholders missing from the template are ignored. An
     * exception, such as a null template, gives an empty string and a toast.
     */
    private String createMessage(boolean forPrint) {
        String message = "";
        try {
            message = mydb.getMessage(1);
            message = message.replace("#NAME#", txtName.getText().toString().trim());
            // #WARD# uses candidateWard when that resource is not empty, otherwise falls back to
            // psid, which #BOOTHID# also uses.
            if(getResources().getString(R.string.candidateWard).isEmpty()){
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
            // #FAMILY# always gets the header, followed by one line per loaded family member, or
            // the bare header when the list is null or empty.
            String family = "\n-----------\nFamily\n-----------\n";
            if(results!=null){
                if(results.isEmpty()){
                } else {
                    for(int i = 0; i<results.size();i++){
                        VoterInfo cvinfo = ((voterData) results.get(i)).getVoterInfo();
                        family = family +cvinfo.vname + " अ.नं:"+ String.valueOf(cvinfo.voterno)+"\n";
                    }
                }
            }
            message = message.replace("#FAMILY#", family);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage().trim(), Toast.LENGTH_SHORT).show();
            message = "";
        }
        return message;

    }

    /**
     * Only the first entry of grantResults is checked, because requestUserPermission is called
     * with a single permission each time. Call permissions chain into each other so the call is
     * placed only once both are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE_CALL:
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
            case MY_PERMISSIONS_REQUEST_PHONE_STATE:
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
            case MY_PERMISSIONS_REQUEST_SEND_SMS:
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
            // Reuses genString and voterInfo._id as they are now, so the camera receives the same
            // name the click handler would have sent.
            case MY_PERRMISSIONS_REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(getApplicationContext(), Custom_CameraActivity.class);
                    intent.putExtra("imgName", genString);
                    intent.putExtra("voterID",voterInfo._id);
                    startActivity(intent);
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
     * Only getOtherData is handed the current instance; the other tasks keep the activity they
     * were built with.
     */
    @Override public void onResume() {
        super.onResume();
        // Check whether the AsyncTask is still running
        if (backgroundTask != null && backgroundTask.getStatus() == AsyncTask.Status.RUNNING) {
            backgroundTask.setActivity(this);
        }
    }

    /**
     * Each family row holds the member's JSON in its textInfoObject view, and that text starts a
     * new instance of this activity for the member.
     */
    private void onVoterClick(int position,View v) {
        String vinfo = ((TextView)v.findViewById(R.id.textInfoObject)).getText().toString();
        Intent intent = new Intent(getApplicationContext(), ViewVoterActivity.class);
        intent.putExtra("VINFO", vinfo);
        startActivity(intent);
    }

    /**
     * Runs once per SearchFamily completion; each call adds another DividerItemDecoration, so
     * calling it twice would draw doubled dividers.
     */
    private void onTaskCompletedFamily(Object commsData) {
        if(results!=null){
            mAdapter = new VoterRecyclerViewAdapter(results);
            mRecyclerView.setAdapter(mAdapter);
            DividerItemDecoration itemDecor = new DividerItemDecoration(this, 1);
            mRecyclerView.addItemDecoration(itemDecor);
            if (mAdapter != null) {
                mAdapter.setOnItemClickListener(new VoterRecyclerViewAdapter.MyClickListener() {

                    @Override public void onItemClick(int position, View v) {
                        onVoterClick(position, v);
                    }
                });
            }
        }
    }
    /**
     * Shows the bitmap decoded by loadImage turned 90 degrees; a null bitmap from a failed decode
     * clears the image.
     */
    private void onTaskCompletedNow(Object commsData) {
        try {
            imgVoter.setImageBitmap(btVoter);
            imgVoter.setRotation(90);

        } catch (Exception e) {
            Toast.makeText(ViewVoterActivity.this.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Splits otherData on '#' and fills cast and occupation from it: "a#b" gives cast "a" and
     * occupation "b", "#b" gives an empty cast and occupation "b", and "a" or "a#" gives cast "a".
     * Three or more parts, as in "a#b#c", put "abc" in cast, and an empty string changes nothing.
     */
    private void onTaskCompleted(Object commsData) {
        if(!otherData.isEmpty()){
            String others[] = otherData.split("#");
            if(others.length==2){
                txtCast.setText(others[0].trim());
                txtOccupation.setText(others[1].trim());
            } else {
                if(otherData.startsWith("#")){
                    txtOccupation.setText(otherData.replace("#",""));
                } else {
                    txtCast.setText(otherData.replace("#",""));
                }
            }
        }
    }

    /**
     * Shows the dialog only when a list view was set up; the adapter is built from the collection
     * the task loaded.
     */
    private void onKarykartaTaskCompleted(Object commsData) {
        if (karyalv != null) {
            YadiBinder adapter = new YadiBinder( this, yadiDataCollection);
            karyalv.setAdapter(adapter);
            Kdialog.show();
        }
    }

    private void showErrorMessage(Exception ex) {
        Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Loads one list from the local database on a worker thread and shows it in the kid dialog. A
     * modal progress dialog is shown while it runs. valuesFor selects the query; unknown values
     * leave yadiDataCollection unchanged.
     */
    private class getKaryakarta extends AsyncTask<String, String, String> {
        private Object _response;
        private ViewVoterActivity activity;
        private boolean completed;

        private String valuesFor="";

        public getKaryakarta(ViewVoterActivity activity,String vFor) {
            this.activity = activity;
            this.valuesFor = vFor;
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot leave the screen until onPostExecute dismisses
            // it.
            pDialog = new ProgressDialog(ViewVoterActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }


        protected String doInBackground(String... strings) {
            try{
                MyDbHelper sqldb = new MyDbHelper(activity);
                try {
                    // Queries only when the dialog list exists, then closes the database. A caught
                    // SQLException is rethrown to the outer catch, which only prints it, so the
                    // dialog still opens with the previous or null collection.
                    if (karyalv!=null) {
                        sqldb.openDataBase();
                        if (valuesFor.equals("Karykarta")) {
                            yadiDataCollection = sqldb.getKarykartaData();
                        } else if (valuesFor.equals("Jat")) {
                            yadiDataCollection = sqldb.getJatData();
                        } else if (valuesFor.equals("Occupation")) {
                            yadiDataCollection =sqldb.getOccupationData();
                        }
                        sqldb.closeDatabase();
                    }
                } catch (SQLException mSQLException) {
                    throw mSQLException;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }

        /**
         * _response is never assigned in this class, so the callback always receives null; it then
         * shows the dialog and removes the progress dialog.
         */
        @Override
        protected void onPostExecute(String result) {
            // The onPostExecute Method Is On UI Thread So It's Safe To Notify The Activity
            // That The Background Task Is Completed.
            completed = true;
            if (activity != null)
                activity.onKarykartaTaskCompleted(_response);
            if(pDialog!=null){pDialog.dismiss();}
        }

        /**
         * Rebinding hook; the completion notifier it calls has an empty body.
         */
        public void setActivity(ViewVoterActivity activity) {
            this.activity = activity;
            if (completed)
                notifyKarykartaTaskCompleted();
        }
        private void notifyKarykartaTaskCompleted() {
        }
    }

    /**
     * Decodes the primary photo at reduced size on a worker thread and passes it to
     * onTaskCompletedNow. It is started only after onCreate has found the VotersDB file.
     */
    private class loadImage extends AsyncTask<String, String, String> {
        private Object _response;
        private ViewVoterActivity activity;
        private boolean completed;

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
                File newFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
                // Reads genString when the task runs; on this path onCreate does not reassign it,
                // so it still names the app_id file checked earlier.
                btVoter = resizeBitmap(100,100,newFolder.getPath()+ File.separator + genString + ".jpg");
            } catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The onPostExecute Method Is On UI Thread So It's Safe To Notify The Activity
            // That The Background Task Is Completed.
            completed = true;
            if (activity != null){
                activity.onTaskCompletedNow(_response);
            }
            if(pDialog!=null){pDialog.dismiss();}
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
     * Loads the family members of voterInfo on a worker thread into results and hands them to the
     * recycler in onTaskCompletedFamily.
     */
    private class SearchFamily extends AsyncTask<String, String, String> {
        private Object _response;
        private ViewVoterActivity activity;
        private boolean completed;
        Exception exception = null;

        public SearchFamily(ViewVoterActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... strings) {
            try{
                MyDbHelper sqldb = new MyDbHelper(activity);
                // Queries by the voter's fid and own _id; any failure is kept in exception and
                // shown on the UI thread after the task finishes.
                results = sqldb.getFamily(voterInfo.fid,voterInfo._id);
            } catch (Exception e1) {
                exception = e1;
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // The onPostExecute Method Is On UI Thread So It's Safe To Notify The Activity
            // That The Background Task Is Completed.
            completed = true;
            if(exception!=null){
                activity.showErrorMessage(exception);
            }
            if (activity != null)
                activity.onTaskCompletedFamily(_response);
        }
        public void setActivity(ViewVoterActivity activity) {
            this.activity = activity;
            if (completed)
                notifyActivityTaskCompleted();
        }

        private void notifyActivityTaskCompleted() {
        }
    }

    /**
     * Fetches the extra text fields for this voter and the area list on a worker thread. otherData
     * and AreaAddress are set in doInBackground, and onTaskCompleted reads otherData on the UI
     * thread.
     */
    private class getOtherData extends AsyncTask<String, String, String> {
        private Object _response;
        private ViewVoterActivity activity;
        private boolean completed;
        Exception exception = null;

        public getOtherData(ViewVoterActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... strings) {
            try{
                MyDbHelper sqldb = new MyDbHelper(activity);
                try {
                    // Uses a new helper for otherData but the activity's own mydb for the area
                    // list. A SQLException is kept and shown as a toast; other exceptions are only
                    // printed.
                    otherData = sqldb.getOtherData(voterInfo);
                    AreaAddress = mydb.getAreaData();
                } catch (SQLException mSQLException) {
                    exception = mSQLException;
                }


            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // The onPostExecute Method Is On UI Thread So It's Safe To Notify The Activity
            // That The Background Task Is Completed.
            completed = true;
            if(exception!=null){
                activity.showErrorMessage(exception);
            }
            if (activity != null)
                activity.onTaskCompleted(_response);
        }
        // Called from the activity's onResume to hand the task the current activity instance
        public void setActivity(ViewVoterActivity activity) {
            this.activity = activity;
            if (completed)
                notifyActivityTaskCompleted();
        }

        private void notifyActivityTaskCompleted() {

        }
    }

    /**
     * Two-pass decode: the first pass with inJustDecodeBounds reads only the image size, and the
     * second decodes with a sample size. The factory is the smaller integer ratio of image size to
     * target; for example 1600x1200 with a 100x100 target gives min(16, 12) = 12, which the
     * decoder rounds down to 8. An image smaller than the target gives 0, which decodes at full
     * size.
     */
    public Bitmap resizeBitmap(int tWidth, int tHeight,String imgPath ){
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, o);
        int scale = 1;
        int width=o.outWidth;
        int height=o.outHeight;
        if (tWidth > 0 || tHeight > 0) {
            scale = Math.min(width/tWidth, height/tHeight);
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = scale;
        o.inPurgeable = true;
        return BitmapFactory.decodeFile(imgPath, o);
    }

    /**
     * Stacks the second bitmap under the first on a white canvas. The width is the larger of the
     * two and the height is their sum; for example a 900x300 slip and a 900x500 text give 900x800.
     * The text starts 25 pixels in and 4 pixels above the slip's bottom edge, so the two overlap
     * by 4 rows.
     */
    public Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {

        Bitmap combinedBitmap = Bitmap.createBitmap(
                firstBitmap.getWidth() > secondBitmap.getWidth() ? firstBitmap.getWidth() : secondBitmap.getWidth(),
                firstBitmap.getHeight() + secondBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        combinedBitmap.eraseColor(Color.WHITE);

        Canvas canvas = new Canvas(combinedBitmap);
        canvas.drawBitmap(firstBitmap, 0f, 0f, null);
        canvas.drawBitmap(secondBitmap, 25f, firstBitmap.getHeight()-4, null);
        return combinedBitmap;
    }

    /**
     * Writes the bitmap as Pictures/VotersDB/c.jpg at JPEG quality 100, overwriting any earlier
     * share image. It returns null only when the folder cannot be created. A failed write is only
     * printed, and the path is still returned.
     */
    private String savebitmap(Bitmap bmp) {
        OutputStream outStream = null;
        File newFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "VotersDB");
        if (!newFolder.exists()) {
            //create directory if not exists
            if (!newFolder.mkdirs()) {
                Log.d("VotersDB", "failed to create directory");
                return null;
            }
        }
        File file = new File(newFolder.getPath() + File.separator + "c.jpg");
        try {
            outStream = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("file", "" + file);
        return newFolder.getPath() + File.separator + "c.jpg";
    }
}
