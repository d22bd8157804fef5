/*
 * Serves as the app's home screen. On creation it applies the saved language, asks for runtime
 * permissions, prepares the local SQLite database, reads the device ID, starts GPS updates, and
 * shows a blurred grid menu and a navigation drawer that open other screens. Database setup starts
 * in setupDatabase. If no database exists, the setupDbBg task copies a bundled zip to external
 * storage and extracts it into the app's database folder. onTaskCompleted then runs afterDbSetup,
 * imports a zip from external storage, or opens DbDownload, depending on the "_dlUrl" preference.
 * afterDbSetup checks app validity and, when licensing is on, checks a stored key or asks for one.
 * State passes between steps through MyConstants statics and fields such as finalSetupDbResult,
 * reqCode and genKey, each written by one step and read by a later one.
 */
package com.cybelio.etech.bjp18;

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

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,LocationListener {

    /**
     * Created in onCreate before setupGridMenu runs, because setupGridMenu calls setupMenu on it
     * and would otherwise hit a null reference.
     */
    private GridMenuFragment mGridMenuFragment;
    /**
     * Request codes passed with permission requests; onRequestPermissionsResult switches on them
     * to decide what to resume. PERMISSION_ALL marks the batch request made in onCreate.
     */
    private static final int PERMISSION_ALL = 1;
    private static final int MY_PERMISSIONS_REQUEST_FLOCATION = 90;
    private static final int MY_PERMISSIONS_REQUEST_CLOCATION = 900;
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 9;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL = 27;
    /**
     * Static reference to the most recently started database setup task, replaced each time
     * copyAssets runs.
     */
    private static setupDbBg backgroundTask;
    Context ctx;
    Activity activity;
    ProgressDialog progressDialog;
    MyDbHelper myDbHelper1;
    /**
     * Outcome of the last zip extraction. setupDbBg sets it on its background thread and the
     * Import branch of onTaskCompleted sets it on the UI thread. onTaskCompleted reads it to
     * choose between the "Need Database" dialog and afterDbSetup.
     */
    boolean finalSetupDbResult = false;
    int completedReq = 0;
    /**
     * checkLicense fills reqCode, genKey, storedKey and validLic. The registration dialog in
     * afterDbSetup then reads reqCode and genKey to check and save the key the user types.
     */
    String reqCode = "";
    String genKey = "";
    String storedKey = "";
    boolean validLic = false;
    /**
     * A file path, not a folder: the temporary zip is written here and deleted by unzipFiles after
     * extraction. doInBackground sets it again to the same value before use.
     */
    String StorezipFileLocation = Environment.getExternalStorageDirectory() + "/DownloadedZip";
    private static getPollingData _bgPolling;
    userFunctions usrFunctions = null;
    /**
     * Set as soon as setupDatabase begins. The PERMISSION_ALL result checks it so that granting
     * storage in the batch request does not start a second setup after one already ran.
     */
    private boolean dbSetupStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ctx = this;
        activity = this;
        // Preferences are read before the locale is applied so that the saved language, photo path
        // and list type are already in MyConstants when the menu is built.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        MyConstants.curLang = prefs.getString("langPref", MyConstants.curLang);
        MyConstants.voterPhotos = prefs.getString("photoPath", "");
        MyConstants.srHint = prefs.getString("yadiType",MyConstants.srHint);
        // The locale must be set before setupGridMenu and the layout's strings are used. Any value
        // other than "mr-IN" or "gu-IN" falls back to English, so an unknown saved value shows the
        // English menu.
        if (MyConstants.curLang.equals("mr-IN")) {
            Locale locale = new Locale("mr");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else if (MyConstants.curLang.equals("gu-IN")) {
            Locale locale = new Locale("gu");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        // Asked for in one batch. The answer comes back with PERMISSION_ALL, and only the storage
        // permission is acted on in that branch.
        String[] PERMISSIONS = {
                Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.INTERNET,Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,Manifest.permission.SEND_SMS,Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA,Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH,Manifest.permission.ACCESS_NETWORK_STATE
        };

        if (!userFunctions.hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
        // Database setup needs storage write access. When it is missing, setup is deferred to
        // onRequestPermissionsResult with MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL. Any exception
        // here is only shown as a toast, so the rest of onCreate still runs.
        try {
            myDbHelper1 = new MyDbHelper(this);
            usrFunctions = new userFunctions(ctx,activity);
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                setupDatabase();
            } else {
                usrFunctions.requestUserPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL);
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        try {
            // A new userFunctions is made here too, so the phone-state request still has a helper
            // even if the earlier try block threw before creating one.
            usrFunctions = new userFunctions(ctx,activity);
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                getIMEI();
            } else {
                usrFunctions.requestUserPermission(android.Manifest.permission.READ_PHONE_STATE, MY_PERMISSIONS_REQUEST_PHONE_STATE);
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        try {
            // Runs in its own try so that a failure in the location chain cannot stop the grid
            // menu and drawer from being set up.
            askLocationPermission();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        try {
            mGridMenuFragment = GridMenuFragment.newInstance(R.drawable.back);
            setupGridMenu();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_frame, mGridMenuFragment);
            // Adding the grid fragment to the back stack makes the stack count 1. onBackPressed
            // uses that count to show the exit prompt instead of popping the menu away.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            mGridMenuFragment.setOnClickMenuListener(new GridMenuFragment.OnClickMenuListener() {
                @Override
                public void onClickMenu(GridMenu gridMenu, int position) {
                    // Positions follow the order of items added in setupGridMenu: 0 search, 1
                    // reports, 2 search opening the survey form, 3 graphs, 4 settings, 5
                    // registration, 6 language toggle. Reordering either list breaks this mapping.
                    if (position == 0) {
                        Intent myIntent = new Intent(getApplicationContext(), SearchActivity.class);
                        startActivity(myIntent);
                    } else if (position == 1) {
                        Intent myIntent = new Intent(getApplicationContext(), YadiActivity.class);
                        startActivity(myIntent);
                    } else if (position == 2) {
                        Intent myIntent = new Intent(getApplicationContext(), SearchActivity.class);
                        // The "nextForm" extra is the only difference between position 2 and
                        // position 0, which both open SearchActivity.
                        myIntent.putExtra("nextForm", "Survey");
                        startActivity(myIntent);
                    } else if (position == 3) {
                        Intent myIntent = new Intent(getApplicationContext(), GraphMenuActivity.class);
                        startActivity(myIntent);
                    } else if (position == 4) {
                        Intent myIntent = new Intent(getApplicationContext(), SuvidhaActivity.class);
                        startActivity(myIntent);
                    } else if (position == 5) {
                        Intent myIntent = new Intent(getApplicationContext(), SurveyRegistrationActivity.class);
                        startActivity(myIntent);
                    } else if (position == 6) {
                        // Toggles the language. Marathi or Gujarati switch to English; anything
                        // else switches to Marathi. For example, "gu-IN" becomes "en-US", and a
                        // second press then gives "mr-IN", so Gujarati is never reached through
                        // this button.
                        if (MyConstants.curLang.equals("mr-IN")) {
                            Locale locale = new Locale("en");
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                            MyConstants.curLang = "en-US";
                        } else if (MyConstants.curLang.equals("gu-IN")) {
                            Locale locale = new Locale("en");
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                            MyConstants.curLang = "en-US";
                        } else {
                            Locale locale = new Locale("mr");
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                            MyConstants.curLang = "mr-IN";
                        }
                        // The new language is saved before the restart because onCreate reads
                        // "langPref" again when the activity is recreated.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                        prefs.edit().putString("langPref", MyConstants.curLang).apply();
                        // The activity finishes and restarts with its own intent so that every
                        // view is inflated again under the new locale.
                        // overridePendingTransition(0, 0) and FLAG_ACTIVITY_NO_ANIMATION hide the
                        // transition.
                        Intent intent = getIntent();
                        overridePendingTransition(0, 0);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                    } else {
                        // Any position outside 0 to 6 only shows its title and index as a toast.
                        Toast.makeText(HomeActivity.this, "Title:" + gridMenu.getTitle() + ", Position:" + position, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer button to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_ALL:
                // The permission is checked directly rather than through grantResults, because
                // that array covers the whole batch and its order only follows PERMISSIONS.
                if (!dbSetupStarted && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    setupDatabase();
                }
                break;
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL: {
                // An empty grantResults array, which Android uses for a request that was
                // interrupted, counts as a denial. Without storage the database cannot be set up,
                // so the activity closes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupDatabase();
                } else {
                    Toast.makeText(getApplicationContext(), "Need External storage access Permission to continue", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_PHONE_STATE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getIMEI();
                } else {
                    Toast.makeText(getApplicationContext(), "Synch Options will not work until you allow Phone State Read Permission", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_FLOCATION: {
                // A granted fine-location result leads back into askLocationPermission, which then
                // checks coarse location. Two grants are therefore needed before updates start.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    askLocationPermission();
                } else {
                    Toast.makeText(getApplicationContext(), "Synch Options will not work until you allow Phone State Read Permission", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_CLOCATION: {
                // After the coarse grant, askLocationPermission finds both permissions held and
                // registers for GPS updates.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    askLocationPermission();
                } else {
                    Toast.makeText(getApplicationContext(), "Synch Options will not work until you allow Phone State Read Permission", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Works as a chain resumed from onRequestPermissionsResult. It asks for fine location first,
     * then coarse, and registers for updates only when both are held. The manager is stored in
     * MyConstants so that onDestroy and other code can reach it.
     */
    private void askLocationPermission() {
        MyConstants.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        if (ActivityCompat.checkSelfPermission(HomeActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            usrFunctions.requestUserPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, MY_PERMISSIONS_REQUEST_FLOCATION);

        }else if (ActivityCompat.checkSelfPermission(HomeActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            usrFunctions.requestUserPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, MY_PERMISSIONS_REQUEST_CLOCATION);

        }else {
            // The updates use the GPS provider, at most one every 300000 ms (five minutes) and
            // only after the device has moved 300 metres. This activity receives them as the
            // LocationListener.
            MyConstants.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300000, 300, this);
        }
    }

    /**
     * Builds seven items in the order the click listener in onCreate expects. The last label names
     * the language the toggle will switch to, not the current one.
     */
    private void setupGridMenu() {
        try{
            List<GridMenu> menus = new ArrayList<>();
            if (MyConstants.curLang.equals("mr-IN")) {
                menus.add(new GridMenu("शोधा", R.drawable.search));
                menus.add(new GridMenu("रिपोर्ट्स", R.drawable.reports));
                menus.add(new GridMenu("सर्व्हे", R.drawable.survey));
                menus.add(new GridMenu("ग्राफ्स", R.drawable.graph));
                menus.add(new GridMenu("सेटिंग", R.drawable.settings));
                menus.add(new GridMenu("रजिस्ट्रेशन", R.drawable.profile));
                menus.add(new GridMenu("English", R.drawable.lang));
            } else if (MyConstants.curLang.equals("gu-IN")) {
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
            // Any exception from building or installing the menu is shown as a toast and leaves
            // the menu unset.
            mGridMenuFragment.setupMenu(menus);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes priority, so Back closes it before any fragment or exit handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            int eCount = getSupportFragmentManager().getBackStackEntryCount();
            // A count of 1 means only the grid menu fragment is left. Instead of popping it and
            // leaving an empty frame, the user is asked whether to exit.
            if (1 == eCount) {
                askClose();
            } else {
                super.onBackPressed();
            }

        }
    }

    /**
     * "Yes" finishes the activity; "No" does nothing beyond the dialog closing itself.
     */
    public void askClose() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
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
        AlertDialog alert=builder.create();
        alert.show();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each drawer entry opens one activity. WHATSAPPTYPE and SMSTYPE extras are the only thing
        // that tells apart entries opening WhatsappBroadcastActivity or SamparkBroadcastActivity.
        // Unknown IDs open nothing, but the drawer still closes.
        if (id == R.id.nav_sms) {
            Intent myIntent = new Intent(getApplicationContext(), SMSAPIActivity.class);
            startActivity(myIntent);
        } else if (id == R.id.nav_createGroup) {
            Intent myIntent = new Intent(getApplicationContext(), GroupCreationActivity.class);
            startActivity(myIntent);
        } else if (id == R.id.nav_allocateGroup) {
            Intent myIntent = new Intent(getApplicationContext(), GroupAllocationActivity.class);
            startActivity(myIntent);
        } else if (id == R.id.nav_digitalSlip) {
            Intent myIntent = new Intent(getApplicationContext(), WhatsappBroadcastActivity.class);
            myIntent.putExtra("WHATSAPPTYPE","DIGITALSLIP");
            startActivity(myIntent);
        } else if (id == R.id.nav_TextSMS) {
            Intent myIntent = new Intent(getApplicationContext(), SamparkBroadcastActivity.class);
            myIntent.putExtra("SMSTYPE","NORMAL");
            startActivity(myIntent);
        }else if (id == R.id.nav_Image) {
            Intent myIntent = new Intent(getApplicationContext(), WhatsappBroadcastActivity.class);
            myIntent.putExtra("WHATSAPPTYPE","IMAGE");
            startActivity(myIntent);
        }else if (id == R.id.nav_Audio) {
            Intent myIntent = new Intent(getApplicationContext(), WhatsappBroadcastActivity.class);
            myIntent.putExtra("WHATSAPPTYPE","AUDIO");
            startActivity(myIntent);
        }else if (id == R.id.nav_Video) {
            Intent myIntent = new Intent(getApplicationContext(), WhatsappBroadcastActivity.class);
            myIntent.putExtra("WHATSAPPTYPE","VIDEO");
            startActivity(myIntent);
        }else if (id == R.id.nav_textSlip) {
            Intent myIntent = new Intent(getApplicationContext(), SamparkBroadcastActivity.class);
            myIntent.putExtra("SMSTYPE","SLIP");
            startActivity(myIntent);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as the selected one in the navigation view.
        return true;
    }

    /**
     * Writes MyConstants.imeiNumber only when READ_PHONE_STATE is held. Otherwise it returns and
     * leaves the previous value in place, which later readers such as getReqCode then use.
     */
    private void getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
            return;
        }else{
            MyConstants.imeiNumber= telephonyManager.getDeviceId();
        }
    }

    /**
     * The flag is set first so that a later PERMISSION_ALL callback cannot start setup again. When
     * the database is missing, setup continues on a background task and afterDbSetup runs later
     * through onTaskCompleted. When it exists, afterDbSetup runs at once.
     */
    private void setupDatabase(){
        dbSetupStarted = true;
        boolean dbExist = myDbHelper1.checkDataBase();
        if(!dbExist) {
            copyAssets();
        }else{
            afterDbSetup();
        }
    }

    /**
     * The stored license has the form "requestCode*key", and it is split on a literal asterisk,
     * which is escaped because split takes a regex. For example, "12345*ABC" gives reqCode "12345"
     * and storedKey "ABC". Any exception, such as a value with no asterisk making fullKey[1] fail,
     * clears both fields.
     */
    private boolean checkLicense(MyDbHelper myDbHelper){
        validLic = false;
        try {
            storedKey = myDbHelper.getLicense();
            String[] fullKey = storedKey.split("\\*");
            storedKey = fullKey[1];
            this.reqCode = fullKey[0];
        }catch(Exception se){
            reqCode = "";
            storedKey = "";
        }
        // The license is valid only when both parts exist and the key derived from the stored
        // request code equals the stored key. When either part is empty, a fresh request code is
        // made from the device ID instead.
        if(!storedKey.isEmpty() && !reqCode.isEmpty()){
            genKey = getKey(reqCode);
            if(genKey.equals(storedKey)) {
                validLic = true;
            }
        }else{
            reqCode = getReqCode();
        }
        // genKey is recomputed for the current reqCode on every path, so the registration dialog
        // can compare the user's input even when no license was stored.
        genKey = getKey(reqCode);
        return validLic;
    }

    /**
     * Makes a five-character code from the device ID. An ID longer than 14 characters gives
     * characters 8 to 12; "123456789012345" gives "90123". An ID of 6 to 14 characters gives its
     * first five. A shorter ID gives a random number instead. A result of "00000" is also replaced
     * by a random number, which may have fewer than five digits, for example "42".
     */
    private String getReqCode(){
        TelephonyManager tMgr = (TelephonyManager)HomeActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
        String rCode = "";
        getIMEI();
        String rPart = MyConstants.imeiNumber;
        if(rPart.length()>14)
            rPart = rPart.substring(8,13);
        else if(rPart.length()>5){
            rPart = rPart.substring(0,5);
        }else{
            Random rnd = new Random();
            rPart = ""+rnd.nextInt(88888);
        }
        if(rPart.equals("00000")){
            Random rnd = new Random();
            rPart = ""+rnd.nextInt(88888);
        }
        rCode = rPart;
        return rCode;
    }

    /**
     * Builds the key by appending one codeMap fragment per character of reqCode, in order. For
     * example, "12" gives codeMap[1] followed by codeMap[2]. An empty code gives an empty key, and
     * any non-digit character makes Integer.parseInt throw NumberFormatException.
     */
    private String getKey(String reqCode){
        String genKey = "";
        // Each digit of the request code selects one fragment of the key
        String[] codeMap = new String[]{"KEY_0","KEY_1","KEY_2","KEY_3","KEY_4","KEY_5","KEY_6","KEY_7","KEY_8","KEY_9"};
        int i1 = 0;
        while(i1<reqCode.length()){
            int headInd = Integer.parseInt(""+reqCode.charAt(i1));
            genKey += codeMap[headInd];
            ++i1;
        }
        return genKey;
    }

    /**
     * The task is kept in the static field and started at once; its progress dialog blocks the
     * screen until onPostExecute.
     */
    private void copyAssets()
    {
        backgroundTask = new setupDbBg(this);
        backgroundTask.execute();
    }

    /**
     * Extracts the bundled database off the UI thread. onPreExecute and onPostExecute run on the
     * UI thread and manage the shared progressDialog.
     */
    public class setupDbBg extends AsyncTask<String, String, String>
    {
        private HomeActivity activity;
        private Object _response;

        private boolean completed;
        public setupDbBg(HomeActivity activity1)
        {
            activity = activity1;
            // finalSetupDbResult is reset at construction so that a success from an earlier run
            // cannot be read as the outcome of this one.
            finalSetupDbResult = false;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(HomeActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so the user cannot leave the screen while files are
            // written. onPostExecute is the only place in this task that dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                String dlUrl = prefs.getString("_dlUrl","");
                // Only the bundled-asset path is handled here. When "_dlUrl" holds a value,
                // nothing is copied, and onTaskCompleted handles the import or download instead.
                if(dlUrl.isEmpty()) {
                    InputStream myInput = null;
                    OutputStream myOutput = null;
                    String outFileName;
                    StorezipFileLocation = Environment.getExternalStorageDirectory() + "/DownloadedZip";
                    AssetManager assetManager = getAssets();
                    try {

                        String assetDirectory = "";
                        String assetName = "dbs.zip";
                        myInput = assetManager.open(assetDirectory + assetName);
                        outFileName = StorezipFileLocation;
                        myOutput = new FileOutputStream(outFileName);
                        copyFile(myInput, myOutput);
                        myInput.close();
                        myOutput.flush();
                        myOutput.close();
                        String zipFile = StorezipFileLocation;
                        // The zip is extracted into the folder holding the sqdb.db3 database path,
                        // with a trailing separator added so entry names join onto it.
                        String unzipLocation = ctx.getDatabasePath("sqdb.db3").getParent() + "/";
                        finalSetupDbResult = unzipFiles(zipFile, unzipLocation);
                    } catch (Exception ex) {
                        // Any failure during the copy or extraction leaves finalSetupDbResult
                        // false, which onTaskCompleted turns into the "Need Database" dialog.
                        finalSetupDbResult = false;
                    } finally {
                        // These close the streams only when an exception skipped the explicit
                        // close calls above; closing an already closed file stream has no effect.
                        closeQuietly(myInput);
                        closeQuietly(myOutput);
                    }
                }
            }catch(Exception ex){

                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            completed = true;
            if (activity != null) {
                // onTaskCompleted decides what happens next from finalSetupDbResult and the
                // "_dlUrl" preference, not from the argument passed here.
                activity.onTaskCompleted(_response);
            }

            if (progressDialog != null){
                progressDialog.dismiss();
            }
        }

        /**
         * Points the task at a new activity instance. Completion is checked so that a task which
         * already finished would notify the new activity.
         */
        public void setActivity(HomeActivity activity1) {
            this.activity = activity1;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {

        }
    }

    /**
     * Runs the getPollingData method off the UI thread and reports through onTaskCompletedPolling
     * once it finishes.
     */
    public class getPollingData extends AsyncTask<String, String, String>
    {
        private HomeActivity activity;
        private Object _response;

        private boolean completed;
        public getPollingData(HomeActivity activity1)
        {
            activity = activity1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // An SQLException is rethrown to the outer catch, so every failure ends up printed and
            // the task still completes normally.
            try{
                try{
                    getPollingData();
                }catch (SQLException sqle){
                    throw sqle;
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            completed = true;
            if (activity != null) {
                activity.onTaskCompletedPolling(_response);
            }

            // The shared progressDialog is dismissed here too, so a dialog shown by setupDbBg can
            // be closed by whichever task finishes first.
            if (progressDialog != null){
                progressDialog.dismiss();
            }
        }

        public void setActivity(HomeActivity activity1) {
            this.activity = activity1;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {

        }
    }

    private void onTaskCompletedPolling(Object result) {
        Toast.makeText(getApplicationContext(), "Booth Applied Successfully", Toast.LENGTH_LONG).show();
    }

    /**
     * Branches on the "_dlUrl" preference. Empty means the bundled asset was used, and this
     * reports the outcome or continues with afterDbSetup. "Import" extracts androidSarkar.zip from
     * the external storage root. Any other value opens DbDownload to fetch the database.
     */
    private void onTaskCompleted(Object result) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());

        String dlUrl=prefs.getString("_dlUrl","");
        if(dlUrl.isEmpty()) {
            // The dialog's only button finishes the activity, because the app cannot work without
            // a database.
            if(!finalSetupDbResult) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                finish();
                                break;

                        }
                    }
                };
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
                builder.setTitle("Need Database");
                builder.setPositiveButton("OK",dialogClickListener);
                builder.setMessage("Application will not work until you download Database");
                builder.show();
            }else {
                afterDbSetup();
            }
            // The helper is closed once the bundled-asset outcome has been handled.
            myDbHelper1.close();
        }else  if(dlUrl.equals("Import")){
            InputStream myInput = null;
            OutputStream myOutput = null;
            try {
                String outFileName;
                // The import file is copied into the temporary zip location first, because
                // unzipFiles deletes that location once extraction is done.
                myInput = new FileInputStream(Environment.getExternalStorageDirectory() + "/androidSarkar.zip");
                outFileName = StorezipFileLocation;
                myOutput = new FileOutputStream(outFileName);
                copyFile(myInput, myOutput);
                myInput.close();
                myOutput.flush();
                myOutput.close();
                String zipFile = outFileName;
                String unzipLocation = ctx.getDatabasePath("sqdb.db3").getParent()+"/";
                finalSetupDbResult = unzipFiles(zipFile,unzipLocation);
                if (finalSetupDbResult) {
                    Toast.makeText(getApplicationContext(), "Data Imported", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getApplicationContext(), "Error while Data Import", Toast.LENGTH_SHORT).show();
                }
            }catch(Exception ex){
                finalSetupDbResult=false;
                Toast.makeText(getApplicationContext(), "Error while Data Import", Toast.LENGTH_SHORT).show();
            }finally{
                closeQuietly(myInput);
                closeQuietly(myOutput);
            }
            // The preference is cleared whether the import worked or failed, so the import is
            // tried only once and the next run takes the empty branch.
            prefs.edit().putString("_dlUrl","").apply();
        }else{
            Intent intent= new Intent(getApplicationContext(),  DbDownload.class);
            startActivity(intent);
        }
    }

    public void afterDbSetup(){
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A false result from getAppValidity shows a dialog that cannot be cancelled and whose OK
        // button finishes the activity. The dialog does not block, so the rest of this method
        // still runs.
        MyConstants.blockedApp = myDbHelper1.getAppValidity();
        if(MyConstants.blockedApp == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setMessage("This Application is Blocked");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog alert_box = builder.create();
            alert_box.setCancelable(false);
            alert_box.show();
        }
        try{
            // Reading the device ID again here means a phone-state grant given after onCreate is
            // picked up before a request code is made.
            getIMEI();
        }catch(Exception e){
            Toast.makeText(ctx, "Synchronization will not work", Toast.LENGTH_LONG).show();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        MyConstants.forMachine = prefs.getBoolean("isMachine",MyConstants.forMachine);
        MyConstants.firstRun = prefs.getBoolean("FirstRun",MyConstants.firstRun);
        int curSubYadi = prefs.getInt("curYadi",0);
        // Licensing is checked only when MyConstants.useKey is set and the "curYadi" preference is
        // 0 or missing.
        if (MyConstants.useKey && curSubYadi == 0) {

            if(checkLicense(myDbHelper1) == false){
                AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
                alert.setTitle("Registration");
                // reqCode is copied into a final local only for the message; the click handler
                // reads the reqCode and genKey fields directly.
                final String reqMsg = reqCode;
                alert.setMessage("Request Code: "+reqMsg);
                alert.setCancelable(false);
                final EditText input = new EditText(HomeActivity.this);
                alert.setView(input);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Input is upper-cased before comparison, so a lower-case entry of the
                        // right key is accepted. A match saves the request code and key through
                        // saveLicense, so checkLicense finds them on later starts.
                        String key = input.getText().toString().toUpperCase();
                        if (key.equals(genKey)) {
                            myDbHelper1.saveLicense(reqCode, genKey);
                            validLic = true;
                        } else {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            finish();
                                            break;
                                    }
                                }
                            };
                            // A wrong key shows a dialog that cannot be cancelled, and its OK
                            // button closes the app.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                            builder.setTitle("Need Registration");
                            builder.setPositiveButton("OK",dialogClickListener);
                            builder.setCancelable(false);
                            builder.setMessage("You cannot Continue Without Entering Key");
                            builder.show();
                        }
                    }
                });
                alert.show();
            }
        }
        // The sync alarm is registered only after the database is ready and licensing has been
        // handled.
        if(MyConstants.enableAutoSync){
            MyConstants.registerAlarm(ctx);
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; callers
     * close and flush them.
     */
    private void copyFile(InputStream myInput, OutputStream myOutput)
            throws Exception {

        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) != -1) {
            myOutput.write(buffer, 0, length);
        }
    }

    /**
     * A null argument is ignored and any IOException from close is swallowed, so this can run in
     * finally blocks without hiding the first error.
     */
    private void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Visits every entry through unzipEntry, then runs UnzipUtil on StorezipFileLocation rather
     * than on the zipFile argument, and deletes that file. Any exception, including a rejected
     * entry path or a failed directory creation, returns false, and the zip is always closed.
     */
    private boolean unzipFiles(String zipFile, String unzipLocation) {

        java.util.zip.ZipFile zip = null;
        try  {
            File zipfile = new File(zipFile);
            zip = new java.util.zip.ZipFile(zipfile);
            for (Enumeration e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                unzipEntry(zip, entry, unzipLocation);
            }
            UnzipUtil d = new UnzipUtil(StorezipFileLocation, unzipLocation);
            d.unzip();

            File file = new File(StorezipFileLocation);
            file.delete();
            return true;

        } catch (Exception e) {
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    private void unzipEntry(java.util.zip.ZipFile zipfile, ZipEntry entry,
                            String outputDir) throws IOException {

        // Directory entries only create their folder. File entries first make sure their parent
        // folder exists, since entries may come before their directory entry or with none at all.
        if (entry.isDirectory()) {
            createDir(resolveEntryFile(outputDir, entry.getName()));
            return;
        }

        File outputFile = resolveEntryFile(outputDir, entry.getName());
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }


        // Both streams are opened on the entry and the resolved file; creating the
        // FileOutputStream is what creates the file at that path.
        BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

        outputStream.flush();
        outputStream.close();
        inputStream.close();

    }

    /**
     * Both paths are made canonical so that ".." parts and links are resolved before comparing.
     * With base "/data/x/databases", the entry "../a" resolves to "/data/x/a", which does not
     * start with "/data/x/databases/", so an IOException is thrown. Adding the separator stops a
     * sibling such as "databases2" from passing the prefix check.
     */
    private File resolveEntryFile(String outputDir, String entryName) throws IOException {
        File base = new File(outputDir).getCanonicalFile();
        File target = new File(base, entryName).getCanonicalFile();
        if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry outside target dir: " + entryName);
        }
        return target;
    }
    

    /**
     * Does nothing for an existing folder. When mkdirs fails, a RuntimeException is thrown, which
     * unzipFiles catches and turns into a false result.
     */
    private void createDir(File dir) {
        if(dir.exists()) {
            return;
        }

        if(!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
        // Only a notice; this does not register for updates again.
        Toast.makeText(getBaseContext(), "Gps turned on ", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onProviderDisabled(String provider) {
        // Losing the provider asks the user to turn GPS back on.
        turnGPSOn();
    }

    private void turnGPSOn(){
        String msg = "Sarkar uses the GPS to enhance user Experience. Do you want to turn on?";
        String posBtn = "Yes";
        String negBtn = "No";
        String dlgTitle = "Turn On GPS";
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(dlgTitle)
                .setCancelable(false)
                .setPositiveButton(posBtn,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Opens the system location settings with request code 101. The wait below
                        // needs the activity's monitor, which is why it sits in a synchronized
                        // block; it returns after 60000 ms unless notified sooner.
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 101);
                        synchronized (HomeActivity.this){
                            try {
                                wait(60000);
                                if(MyConstants.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                                }
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                })
                .setNegativeButton(negBtn,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
        android.app.AlertDialog alert = builder.create();
        try{
            alert.show();
        }catch(Exception ex){
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the bundled mydb.db3 over the file at the database path of the same name, then passes
     * that path to applybooth. Any failure is only logged under the tag "File Not".
     */
    private void getPollingData(){
        InputStream myInput;
        String outFileName;
        AssetManager assetManager = getAssets();
        try {

            String assetDirectory = "";
            String assetName = "mydb.db3";
            myInput = assetManager.open(assetDirectory + assetName);
            outFileName = this.ctx.getDatabasePath("mydb.db3").getPath();
            OutputStream myOutput = new FileOutputStream(outFileName);
            copyFile(myInput, myOutput);
            myInput.close();
            myOutput.flush();
            myOutput.close();
            myDbHelper1.applybooth(ctx.getDatabasePath("mydb.db3").getPath());
        } catch (Exception ex) {
            Log.d("File Not", ex.getMessage());
            if(ex.getClass().getName().equals("java.io.FileNotFoundException")){
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes this activity as a listener so the manager stops calling it after destruction.
        // The check skips removal when no manager has been stored.
        if (MyConstants.locationManager != null) {
            MyConstants.locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }
}
