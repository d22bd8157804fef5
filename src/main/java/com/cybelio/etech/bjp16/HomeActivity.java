/*
 * Runs the app's home screen: it applies the saved language, asks for runtime permissions and then
 * prepares the local database before showing a grid menu and a navigation drawer that open the
 * other screens. Database setup flows from setupDatabase to copyAssets, whose setupDbBg task
 * unpacks a bundled zip into the database folder off the main thread. Its onPostExecute hands
 * control to onTaskCompleted, which either finishes setup, imports a zip from external storage or
 * opens the download screen. afterDbSetup then checks app validity, reads the device id, runs the
 * license prompt and registers the sync alarm. Language, location manager and device id live in
 * static MyConstants fields shared with other screens.
 */
package com.cybelio.etech.bjp16;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.SQLException;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.goka.blurredgridmenu.GridMenu;
import com.goka.blurredgridmenu.GridMenuFragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The activity itself is registered both as the drawer's item listener and as the GPS listener, so
 * its callbacks receive menu taps and location events directly.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,LocationListener {

    /**
     * Created in onCreate before setupGridMenu runs, because setupGridMenu hands the item list to
     * this fragment.
     */
    private GridMenuFragment mGridMenuFragment;
    /**
     * Each request code below is matched in onRequestPermissionsResult to pick the follow-up
     * action, so the values must stay distinct.
     */
    private static final int PERMISSION_ALL = 1;
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 9;
    private static final int MY_PERMISSIONS_REQUEST_FLOCATION = 90;
    private static final int MY_PERMISSIONS_REQUEST_CLOCATION= 900;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL= 27;
    MyDbHelper myDbHelper1;
    ProgressDialog progressDialog;
    /**
     * Held in a static field, so the running task outlives a recreated activity instance; it still
     * points to the instance that started it.
     */
    private static setupDbBg backgroundTask;
    private static getPollingData _bgPolling;
    Context ctx;
    /**
     * Written by setupDbBg on its worker thread (false in its constructor, then the unzip result)
     * and read by onTaskCompleted on the main thread after the task ends.
     */
    boolean finalSetupDbResult=false;
    Activity activity;
    int completedReq = 0;

    /**
     * License state shared between checkLicense and the registration dialog in afterDbSetup:
     * reqCode is the code shown to the user, genKey the key expected for it.
     */
    String reqCode="";
    String genKey = "";
    String storedKey = "";
    boolean validLic=false;
    /**
     * Guards setupDatabase, which onCreate and several permission callbacks can each reach; a
     * second copy task would unpack the same zip again.
     */
    boolean dbSetupStarted=false;
    /**
     * Temporary zip path at the root of external storage; both the bundled-asset path and the
     * "Import" path write the archive here before unpacking it.
     */
    String StorezipFileLocation = Environment.getExternalStorageDirectory() + "/DownloadedZip";
    userFunctions usrFunctions=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ctx = HomeActivity.this;
        activity = HomeActivity.this;

        // Saved preferences are read before any view text is chosen, so the locale and the grid
        // labels match the stored language.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        MyConstants.curLang = prefs.getString("langPref", MyConstants.curLang);
        MyConstants.voterPhotos = prefs.getString("photoPath", "");
        MyConstants.srHint = prefs.getString("yadiType",MyConstants.srHint);

        // Only "mr-IN" and "gu-IN" get their own locale; any other stored value, including the
        // default, falls back to English.
        Configuration config;
        if (MyConstants.curLang.equals("mr-IN")) {
            Locale locale = new Locale("mr");
            Locale.setDefault(locale);
            config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }else if(MyConstants.curLang.equals("gu-IN"))
        {
            Locale locale = new Locale("gu");
            Locale.setDefault(locale);
            config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        else {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }


        // Application Specific. List All Target Permissions Below.
        String[] PERMISSIONS = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.SEND_SMS,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.ACCESS_NETWORK_STATE,
        };
        // Asks for every listed permission at once; the checks below may still issue their own
        // single requests, whose results arrive under separate request codes.
        if (!userFunctions.hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        try {
            myDbHelper1 = new MyDbHelper(this);
            usrFunctions = new userFunctions(ctx, activity);
            // Database setup needs external storage because the zip is staged there; without the
            // permission setupDatabase waits for onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                setupDatabase();
            } else {
                usrFunctions.requestUserPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL);
            }

        }catch(Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // The device id is read only once phone-state access is granted; otherwise getIMEI runs
        // later from the permission callback.
        try {
            usrFunctions = new userFunctions(ctx, activity);
            //Check if PHONE STATE Permissions are there
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                getIMEI();
            } else {
                usrFunctions.requestUserPermission(Manifest.permission.READ_PHONE_STATE,MY_PERMISSIONS_REQUEST_PHONE_STATE);
            }
        }catch(Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        try {
            // Starts the fine-then-coarse location chain; GPS updates are registered only when
            // both are granted.
            askLocationPermission();
        }catch(Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        try {
            mGridMenuFragment = GridMenuFragment.newInstance(R.drawable.back);
            setupGridMenu();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_frame, mGridMenuFragment);
            // Adding the grid to the back stack gives exactly one entry, which onBackPressed uses
            // to tell that the grid is the last screen left.
            ft.addToBackStack(null);
            ft.commit();

            // Positions follow the order items are added in setupGridMenu: search, reports, survey
            // (search with nextForm "Survey"), graphs, settings, registration and the language
            // switch at 6.
            mGridMenuFragment.setOnClickMenuListener(new GridMenuFragment.OnClickMenuListener() {
                @Override
                public void onClickMenu(GridMenu gridMenu, int position) {
                    if(position==0) {
                        Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                        startActivity(intent);
                    }
                    else if(position==1) {
                        Intent intent = new Intent(getApplicationContext(), YadiActivity.class);
                        startActivity(intent);
                    }
                    else if(position==2) {
                        Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                        intent.putExtra("nextForm", "Survey");
                        startActivity(intent);
                    }
                    else if(position==3) {
                        Intent intent = new Intent(getApplicationContext(), GraphMenuActivity.class);
                        startActivity(intent);
                    }
                    else if(position==4) {
                        Intent intent = new Intent(getApplicationContext(), SuvidhaActivity.class);
                        startActivity(intent);
                    }
                    else if(position==5) {
                        Intent intent = new Intent(getApplicationContext(), SurveyRegistrationActivity.class);
                        startActivity(intent);
                    }
                    else if(position==6) {
                        // The language item toggles between two languages: Marathi or Gujarati
                        // switch to English, anything else switches to Marathi. For example
                        // "en-US" becomes "mr-IN".
                        Configuration config;
                        if (MyConstants.curLang.equals("mr-IN")) {
                            Locale locale = new Locale("en");
                            Locale.setDefault(locale);
                            config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                            MyConstants.curLang="en-US";
                        }else if(MyConstants.curLang.equals("gu-IN"))
                        {
                            Locale locale = new Locale("en");
                            Locale.setDefault(locale);
                            config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                            MyConstants.curLang="en-US";
                        }
                        else {
                            Locale locale = new Locale("mr");
                            Locale.setDefault(locale);
                            config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                            MyConstants.curLang = "mr-IN";
                        }
                        // The new language is saved before restarting so the next onCreate reads
                        // it back from "langPref".
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                        prefs.edit().putString("langPref", MyConstants.curLang).apply();
                        // Relaunches the same intent without animation, so onCreate rebuilds the
                        // locale and grid labels in the new language.
                        Intent intent = getIntent();
                        overridePendingTransition(0, 0);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(intent);

                    }
                    else
                        Toast.makeText(HomeActivity.this, "Title:" + gridMenu.getTitle() + ", Position:" + position, Toast.LENGTH_SHORT).show();
                }
            });
        }catch(Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // The toggle links the toolbar's home button to the drawer; syncState draws the icon in
        // the drawer's current state.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        // Bulk and single requests both land here; only the single requests look at grantResults,
        // and an empty array (cancelled request) counts as denied.
        switch (requestCode) {
            // For the bulk request only storage access matters here; setupDatabase's own guard
            // stops a second start if another callback also runs it.
            case PERMISSION_ALL:
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    setupDatabase();
                }
                break;
            case MY_PERMISSIONS_REQUEST_PHONE_STATE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getIMEI();
                } else {
                    Toast.makeText(getApplicationContext(), "Synch Options will not work until you allow Phone State Read Permission", Toast.LENGTH_SHORT).show();
                }
                return;
            // Storage is required for the database, so a refusal closes the activity instead of
            // continuing without data.
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL :
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupDatabase();
                } else {
                    // Storage access is required, so close the application
                    Toast.makeText(getApplicationContext(),
                            "Need External storage access Permission to continue",
                            Toast.LENGTH_LONG)
                            .show();
                    finish();
                }
                return;
            // Both location cases call askLocationPermission again on success, moving the chain
            // from fine to coarse and then to registering GPS updates.
            case MY_PERMISSIONS_REQUEST_FLOCATION: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    askLocationPermission();

                } else {
                    Toast.makeText(getApplicationContext(), "Synch Options will not work until you allow Phone State Read Permission", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_CLOCATION: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    askLocationPermission();

                } else {
                    Toast.makeText(getApplicationContext(), "Synch Options will not work until you allow Phone State Read Permission", Toast.LENGTH_SHORT).show();

                }
                return;
            }

        }
    }

    /**
     * Requests one location permission at a time and returns early after the fine request, so the
     * coarse request waits for the fine result to come back through onRequestPermissionsResult.
     */
    private void askLocationPermission() {

        // Stored in MyConstants so onDestroy and the GPS prompt can reach the same manager.
        MyConstants.locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

        //Check if FINE LOCATION Permissions are there
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            usrFunctions.requestUserPermission(Manifest.permission.ACCESS_FINE_LOCATION,MY_PERMISSIONS_REQUEST_FLOCATION);
            return;
        }
       //Check if COARSE LOCATION Permissions are there
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            usrFunctions.requestUserPermission(Manifest.permission.ACCESS_COARSE_LOCATION,MY_PERMISSIONS_REQUEST_CLOCATION);
        }
        else
        {
            // Registers this activity for GPS fixes no more often than every 300000 ms (five
            // minutes) and only after at least 300 metres of movement.
            MyConstants.locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 300000, (float) 300, this);
        }
    }

    /**
     * Builds the seven grid items in the current language; the order must match the position
     * checks in the click listener, and the last item is labelled with the language it switches
     * to.
     */
    private void setupGridMenu() {
        try {
            List<GridMenu> menus = new ArrayList<>();
            if (MyConstants.curLang.equals("mr-IN")) {
                menus.add(new GridMenu("शोधा", R.drawable.search));
                menus.add(new GridMenu("रिपोर्ट्स", R.drawable.reports));
                menus.add(new GridMenu("सर्व्हे", R.drawable.survey));
                menus.add(new GridMenu("ग्राफ्स", R.drawable.graph));
                menus.add(new GridMenu("सेटिंग", R.drawable.settings));
                menus.add(new GridMenu("रजिस्ट्रेशन", R.drawable.profile));
                menus.add(new GridMenu("English", R.drawable.lang));
            }else if(MyConstants.curLang.equals("gu-IN"))
            {
                menus.add(new GridMenu("સેર્ચ", R.drawable.search));
                menus.add(new GridMenu("રિપોર્ટ", R.drawable.reports));
                menus.add(new GridMenu("સર્વે", R.drawable.survey));
                menus.add(new GridMenu("ગ્રાફ", R.drawable.graph));
                menus.add(new GridMenu("સેટિંગ", R.drawable.settings));
                menus.add(new GridMenu("રેજીસ્ટ્રેશન", R.drawable.profile));
                menus.add(new GridMenu("English", R.drawable.lang));
            } else {

                menus.add(new GridMenu("Search", R.drawable.search));
                menus.add(new GridMenu("Reports", R.drawable.reports));
                menus.add(new GridMenu("Survey", R.drawable.survey));
                menus.add(new GridMenu("Graphs", R.drawable.graph));
                menus.add(new GridMenu("Settings", R.drawable.settings));
                menus.add(new GridMenu("Registration", R.drawable.profile));
                menus.add(new GridMenu("मराठी", R.drawable.lang));
            }

            mGridMenuFragment.setupMenu(menus);
        }catch(Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(1==getSupportFragmentManager().getBackStackEntryCount())
        {
            askClose();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Finishes the activity only on "Yes"; "No" simply dismisses the dialog.
     */
    public void askClose()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to Exit?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Every branch opens another screen, some with an extra that selects the message type
     * (WHATSAPPTYPE or SMSTYPE); the drawer is closed and true returned for any item, including
     * ones not matched.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Intent intent;
        int id = item.getItemId();

        if (id == R.id.nav_sms) {
            intent = new Intent(getApplicationContext(), SMSAPIActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_createGroup) {
            intent = new Intent(getApplicationContext(), GroupCreationActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_allocateGroup) {
            intent = new Intent(getApplicationContext(), GroupAllocationActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_digitalSlip) {
            intent = new Intent(getApplicationContext(), WhatsappBroadcastActivity.class);
            intent.putExtra("WHATSAPPTYPE", "DIGITALSLIP");
            startActivity(intent);
        }   else if (id == R.id.nav_TextSMS) {
            intent = new Intent(getApplicationContext(), SamparkBroadcastActivity.class);
            intent.putExtra("SMSTYPE", "NORMAL");
            startActivity(intent);
        }  else if (id == R.id.nav_Image) {
            intent = new Intent(getApplicationContext(), WhatsappBroadcastActivity.class);
            intent.putExtra("WHATSAPPTYPE", "IMAGE");
            startActivity(intent);
        }  else if (id == R.id.nav_Audio) {
            intent = new Intent(getApplicationContext(), WhatsappBroadcastActivity.class);
            intent.putExtra("WHATSAPPTYPE", "AUDIO");
            startActivity(intent);
        }  else if (id == R.id.nav_Video) {
            intent = new Intent(getApplicationContext(), WhatsappBroadcastActivity.class);
            intent.putExtra("WHATSAPPTYPE", "VIDEO");
            startActivity(intent);
        } else if (id == R.id.nav_textSlip) {
            intent = new Intent(getApplicationContext(), SamparkBroadcastActivity.class);
            intent.putExtra("SMSTYPE", "SLIP");
            startActivity(intent);
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Stores the device id in MyConstants.imeiNumber for other screens; without phone-state
     * permission it returns and leaves the previous value in place.
     */
    private void getIMEI() {
        String imei;
        TelephonyManager telephonyManager;
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        imei = telephonyManager.getDeviceId();
        MyConstants.imeiNumber=imei;

    }

    /**
     * Runs at most once per activity instance: an existing database goes straight to afterDbSetup,
     * otherwise the bundled zip is unpacked first.
     */
    private void setupDatabase() {
        if(dbSetupStarted) return;
        dbSetupStarted=true;
        boolean blnRetval=myDbHelper1.checkDataBase();
        if(!blnRetval) {
            copyAssets();
        }
        else
        {
            afterDbSetup();
        }
    }

    /**
     * Returns true only when a stored license holds both parts and the stored key equals getKey of
     * the stored request code. In every case genKey ends up as the key for reqCode, which the
     * registration dialog compares against.
     */
    private boolean checkLicense(MyDbHelper myDbHelper_local) {

        validLic = false;
        //If a license exists, it holds the request code and the actual key
        try {
            // The stored license has the form "requestCode*key"; if reading or splitting fails
            // (for example no '*' so parts[1] is missing), both parts are cleared and a new
            // request code is made.
            storedKey = myDbHelper_local.getLicense();
            String[] parts = storedKey.split("\\*");
            storedKey = parts[1];
            reqCode = parts[0];
        }catch(Exception ex){
            reqCode="";
            storedKey="";
        }
        if(!storedKey.isEmpty() && !reqCode.isEmpty())
        {
            genKey = getKey(reqCode);
            if (genKey.equals(storedKey))
            {
                validLic = true;
            }
        }
        else {
            reqCode = getReqCode();
        }

        // Recomputed here so genKey is also set when reqCode was just created by getReqCode.
        genKey = getKey(reqCode);
        return validLic;
    }

    /**
     * Builds a request code from the device id: an id longer than 14 characters gives characters 8
     * to 12, a longer-than-5 id gives its first five, and anything shorter gives a random number
     * below 88888.
     */
    private String getReqCode() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";

        getIMEI();

        imei=MyConstants.imeiNumber;


        String td = "";
        // Example: a 15-digit id "123456789012345" gives substring(8,13) = "90123".
        if(imei.length()>14)
            td = imei.substring(8,13);
        else if(imei.length()>5)
            td = imei.substring(0,5);
        else
            td = ""+new Random().nextInt(88888);

        // An all-zero slice is replaced by a random number; random codes can have fewer than five
        // digits, for example "742".
        if(td.equals("00000"))
            td = ""+new Random().nextInt(88888);

        return td;
    }

    /**
     * Maps each digit of str to a word from the table and joins them, so every character must be a
     * decimal digit or Integer.parseInt throws. Example: "12" gives word[1] + word[2] = "QGE".
     */
    private String getKey(String str) {

        String tmpKey="";
        final String[] word = new String[10];
        word[0] = "E";
        word[1] = "Q";
        word[2] = "GE";
        word[3] = "S";
        word[4] = "ES";
        word[5] = "SR";
        word[6] = "F";
        word[7] = "DR";
        word[8] = "HP";
        word[9] = "P";

        for(int i=0;i<str.length();i++)
            tmpKey+=word[Integer.parseInt(""+str.charAt(i))];

        return tmpKey;
    }

    /**
     * Stored in the static field and started at once; its onPreExecute shows a blocking progress
     * dialog.
     */
    private void copyAssets() {
            backgroundTask = new setupDbBg(HomeActivity.this);
            backgroundTask.execute();
    }

    /**
     * Completion handler for getPollingData; it shows the same toast whatever the task did and
     * does not read response.
     */
    private void onTaskCompletedPolling(Object response) {
        Toast.makeText(getApplicationContext(), "Booth Applied Successfully", Toast.LENGTH_LONG).show();
    }

    private void onTaskCompleted(Object response) {

        /*Database is Copied. Depending on the "_dlUrl" preference, finish the setup,
        import the zip from external storage or open the download screen*/

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        // An empty "_dlUrl" means the bundled zip was just unpacked by setupDbBg, whose
        // doInBackground checks the same key.
        String _tmpImportLocation = prefs.getString("_dlUrl", "");

        //Check from shared Preferences
        if (_tmpImportLocation.isEmpty()) {

            // finalSetupDbResult is the unpack result from setupDbBg; on failure the user can only
            // close the activity from the dialog.
            if(!finalSetupDbResult) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                finish();
                                break;

                        }
                    }
                };

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
                builder.setTitle("Need Database");
                builder.setPositiveButton("OK", dialogClickListener);
                builder.setMessage("Application will not work until you download Database");
                builder.show();
            }
            else {
                afterDbSetup();
            }

            // The helper is closed once this branch ends, whether or not afterDbSetup ran.
            myDbHelper1.close();

        } else {

            // "Import" reads a zip the user placed at the external storage root; any other
            // non-empty value leads to the download screen.
            if (_tmpImportLocation.equals("Import")) {

                InputStream myInput = null;
                OutputStream localOutputStream = null;
                try {
                    myInput = new FileInputStream(Environment.getExternalStorageDirectory()+ "/androidSarkar.zip");
                    String outFileName = StorezipFileLocation;
                    localOutputStream = new FileOutputStream(outFileName);
                    copyFile(myInput, localOutputStream);
                    myInput.close();
                    localOutputStream.flush();
                    localOutputStream.close();

                    // The target is the folder holding the app's databases, taken from the parent
                    // of the "sqdb.db3" path, with a trailing separator.
                    finalSetupDbResult = unzipFiles(StorezipFileLocation, ctx.getDatabasePath("sqdb.db3").getParent() + "/");
                    if (finalSetupDbResult) {
                        Toast.makeText(getApplicationContext(), "Data Imported", Toast.LENGTH_SHORT).show();
                        afterDbSetup();
                    }
                    else
                        Toast.makeText(getApplicationContext(), "Error while Data Import", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    finalSetupDbResult = false;
                    Toast.makeText(getApplicationContext(), "Error while Data Import", Toast.LENGTH_SHORT).show();
                } finally {
                    closeQuietly(myInput);
                    closeQuietly(localOutputStream);
                }
                // Cleared after every import attempt, success or not, so the next setup takes the
                // bundled-asset path.
                prefs.edit().putString("_dlUrl", "").apply();
            }
            else {
                // The download screen is started on top; this activity does not wait for its
                // result.
                Intent intent = new Intent(getApplicationContext(), DbDownload.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Called once a database exists; each check below runs in order, and the blocked and license
     * dialogs can be on screen together.
     */
    public void afterDbSetup()
    {
        Bundle b = getIntent().getExtras();

        // The "Blocked" dialog appears when getAppValidity returns false; its OK button finishes
        // the activity and it cannot be dismissed otherwise.
        MyConstants.blockedApp = myDbHelper1.getAppValidity();

        if(!MyConstants.blockedApp)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("This Application is Blocked");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }

        try {
            getIMEI();
        } catch(Exception ex) {
            Toast.makeText(ctx, "Synchronization will not work", Toast.LENGTH_LONG).show();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        MyConstants.forMachine = prefs.getBoolean("isMachine", MyConstants.forMachine);
        MyConstants.firstRun = prefs.getBoolean("FirstRun", MyConstants.firstRun);
        int tmpYadiNumber = prefs.getInt("curYadi", 0);

        // The license prompt appears only when keys are enabled and no "curYadi" number is saved
        // (stored as 0 or absent).
        if(MyConstants.useKey && tmpYadiNumber==0) {

            if(!checkLicense(myDbHelper1)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Registration");
                builder.setMessage("Request Code: "+reqCode);
                builder.setCancelable(false);
                final EditText input = new EditText(this);
                builder.setView(input);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Input is uppercased before the compare, so typing "qge" matches a genKey
                        // of "QGE"; a match saves the request code and key, a mismatch shows a
                        // dialog that closes the activity.
                        if(input.getText().toString().toUpperCase().equals(genKey)) {
                            //User has Entered the correct key. Save this in Database
                            myDbHelper1.saveLicense(reqCode,genKey);
                            validLic=true;
                        }
                        else {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            finish();
                                            break;

                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                            builder.setTitle("Need Registration");
                            builder.setPositiveButton("OK", dialogClickListener);
                            builder.setCancelable(false);
                            builder.setMessage("You cannot Continue Without Entering Key");
                            builder.show();
                        }
                    }
                });

                builder.show();

            }
        }

        // The sync alarm is registered only after the database and license steps above have run.
        if (MyConstants.enableAutoSync)
        {
            MyConstants.registerAlarm(ctx);
        }
    }

    /**
     * Close failures are ignored so cleanup in finally blocks cannot replace the original result
     * or exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; only the bytes read are written, so a
     * 2500-byte input is written as 1024, 1024 and 452 bytes. Neither stream is closed here.
     */
    private void copyFile(InputStream in, OutputStream out) throws Exception {

        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Returns true only when every step succeeds; any exception, including a rejected entry path,
     * makes it return false and skips the extraction and the delete.
     */
    private boolean unzipFiles(String zipFileName, String targetLocation) {
        File zipFle = new File(zipFileName);
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFle);

            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                // Each entry first passes unzipEntry, which rejects paths outside the target and
                // creates the folders and output files before the full extraction runs.
                unzipEntry(zipFile, entries.nextElement(), targetLocation);
            }
            //Extract the archive into the target location
            UnzipUtil unzipUtil = new UnzipUtil(StorezipFileLocation, targetLocation);
            unzipUtil.unzip();

            // Delete Zip File after unzip.
            File _delTmp = new File(StorezipFileLocation);
            // The staged archive is deleted only after extraction returned without error.
            _delTmp.delete();
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void unzipEntry(ZipFile zipFile, ZipEntry zipEntry, String outputDir) throws IOException {

        // The entry name is resolved against the target folder, so a name such as "../x.db"
        // canonicalises to a path outside it.
        File outputFile = new File(outputDir, zipEntry.getName());
        String basePath = new File(outputDir).getCanonicalPath();
        String entryPath = outputFile.getCanonicalPath();
        // Comparing with basePath plus a separator stops a sibling folder sharing the prefix, such
        // as "/data/db2" against "/data/db", from passing the check.
        if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
        }

        // Directory entries only need their folder made; nothing is opened for them.
        if (zipEntry.isDirectory()) {
            createDir(outputFile);
            return;
        }

        // Parent folders are made first because FileOutputStream fails when the folder does not
        // exist.
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }

        // Only creates the output file; the entry's content is not copied here
        BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    /**
     * An existing folder is accepted as is; if mkdirs fails, the RuntimeException passes through
     * unzipEntry and makes unzipFiles return false.
     */
    private void createDir(File dir) {
        if (dir.exists()) {
            return;
        }
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * Turning GPS off while updates are registered shows the prompt offering the location settings
     * screen.
     */
    @Override
    public void onProviderDisabled(String provider) {
        turnGPSOn();
    }

    @Override
    public void onProviderEnabled(String provider) {
        Toast.makeText(getBaseContext(), "Gps turned on ",
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStatusChanged(String provider, int status,
                                Bundle extras) {
    }

    /**
     * Non-cancelable prompt: "Yes" opens the system location settings with request code 101, "No"
     * just closes it.
     */
    private void turnGPSOn(){

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage("Sarkar uses the GPS to enhance user Experience. Do you want to turn on?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Turn On GPS")
                .setCancelable(false)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){
                        //---show the GPS settings UI---
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),101);

                        // wait must be called while holding the activity's monitor, so the
                        // synchronized block is needed; without it wait throws
                        // IllegalMonitorStateException. The wait ends after 60000 ms unless
                        // notified.
                        synchronized (HomeActivity.this) {
                            try {
                                wait(60000);
                                MyConstants.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .setNegativeButton("No",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){

                    }
                });
        android.app.AlertDialog Alert = builder.create();
        try {
            Alert.show();
        } catch(Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Inner class, so it reads and writes the activity's fields (progressDialog,
     * finalSetupDbResult, StorezipFileLocation) directly; doInBackground runs on a worker thread
     * and the pre and post steps on the main thread.
     */
    public class setupDbBg extends AsyncTask<String, String, String> {
        private Object _response;
        private boolean completed=false;

        private HomeActivity activity;

        public setupDbBg(HomeActivity activity) {
            this.activity = activity;
            // Reset before the task starts so a stale success from an earlier run cannot be read
            // by onTaskCompleted.
            finalSetupDbResult=false;
        }

        @Override
        protected void onPreExecute() {
            // Non-cancelable so the user cannot act while the database is being unpacked; it is
            // dismissed in onPostExecute.
            progressDialog = new ProgressDialog(HomeActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                String _tmpImportLocation = prefs.getString("_dlUrl", "");

                // The bundled zip is unpacked only when "_dlUrl" is empty; with any other value
                // nothing is copied and finalSetupDbResult stays false for onTaskCompleted to act
                // on.
                if (_tmpImportLocation.isEmpty()) {
                    StorezipFileLocation = Environment.getExternalStorageDirectory() + "/DownloadedZip";

                    AssetManager assetManager = getAssets();
                    InputStream inputStream = null;
                    OutputStream localOutputStream = null;
                    try {
                        inputStream = assetManager.open("dbs.zip");
                        String outFileName = StorezipFileLocation;
                        localOutputStream = new FileOutputStream(outFileName);
                        copyFile(inputStream, localOutputStream);

                        //Close the Streams
                        inputStream.close();
                        localOutputStream.flush();
                        localOutputStream.close();

                        // Same target folder as the import path: the parent of the "sqdb.db3"
                        // database path.
                        finalSetupDbResult = unzipFiles(StorezipFileLocation, ctx.getDatabasePath("sqdb.db3").getParent() + "/");
                    } catch (Exception ev) {
                        finalSetupDbResult = false;
                    } finally {
                        closeQuietly(inputStream);
                        closeQuietly(localOutputStream);
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground, so onTaskCompleted may show dialogs and
         * start activities; the progress dialog is dismissed after the handler returns.
         */
        @Override
        protected void onPostExecute(final String response) {
            completed = true;
            if (activity != null) {
                activity.onTaskCompleted(_response);
            }

            if(progressDialog!=null)
                progressDialog.dismiss();
        }

        /**
         * Lets a new activity attach to the task; the completion hook it calls has an empty body.
         */
        public void setActivity(HomeActivity activity) {
            this.activity = activity;
            if(completed){
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }
    }

    /**
     * Runs getPollingData off the main thread and then calls onTaskCompletedPolling; its
     * onPostExecute also dismisses progressDialog if one exists.
     */
    public class getPollingData extends AsyncTask<String, String, String> {
        private Object _response;
        private boolean completed=false;

        private HomeActivity activity;

        public getPollingData(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                try {
                    // The outer method getPollingData is meant here; Java resolves the bare call
                    // to it because the class name is not a method.
                    getPollingData();
                } catch (SQLException sqle) {
                    throw sqle;
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String response) {
            completed = true;
            if(null != activity) {
                activity.onTaskCompletedPolling(_response);
            }

            if(progressDialog!=null)
                progressDialog.dismiss();
        }

        public void setActivity(HomeActivity activity) {
            this.activity = activity;
            if(completed){
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }
    }

    /**
     * Copies the bundled "mydb.db3" over the database file of the same name and then passes that
     * path to applybooth; any failure is only logged, so applybooth is skipped.
     */
    private void getPollingData() {

        AssetManager assetManager = getAssets();

        try {
            InputStream inputStream = assetManager.open("mydb.db3");
            // The target is the app's database path for "mydb.db3", so an existing file of that
            // name is overwritten.
            String outFileName = ctx.getDatabasePath("mydb.db3").getPath();
            OutputStream localOutputStream = new FileOutputStream(outFileName);
            copyFile(inputStream, localOutputStream);

            //Close the Streams
            inputStream.close();
            localOutputStream.flush();
            localOutputStream.close();
            myDbHelper1.applybooth(outFileName);

        }
        catch (Exception ev)
        {
            Log.d("File Not",ev.getMessage());
            ev.getClass().getName().equals("java.io.FileNotFoundException");
        }
    }

    /**
     * This activity is the registered location listener, so updates are removed before it is
     * destroyed; the static manager would otherwise keep calling a finished activity.
     */
    @Override
    protected void onDestroy() {
        if (MyConstants.locationManager != null) {
            MyConstants.locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }
}
