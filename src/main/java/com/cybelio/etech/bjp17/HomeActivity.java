/*
 * Acts as the app's home screen: it applies the saved language, requests runtime permissions,
 * makes sure the local SQLite database exists, and then shows a blurred grid menu plus a
 * navigation drawer that open the other screens. On first start the database comes from a bundled
 * zip that setupDbBg unzips off the UI thread. If a shared-preferences flag is set, it comes
 * instead from a zip imported from external storage, or from a separate download screen. Once a
 * database is in place, afterDbSetup checks whether the app is blocked, enforces a device-derived
 * licence key and schedules auto-sync. Location updates are registered with this activity as the
 * listener and are removed in onDestroy. Settings such as language, IMEI and flags are shared with
 * the rest of the app through static fields on MyConstants.
 */
package com.cybelio.etech.bjp17;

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
 * Besides the screen itself, the activity receives drawer item clicks and GPS provider callbacks,
 * and owns the two AsyncTask inner classes that report back to it through onTaskCompleted and
 * onTaskCompletedPolling.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        LocationListener
    {
    /**
     * Request code for the batch permission request made at the start of onCreate; its result
     * handler checks only write-storage before setting up the database.
     */
    private static final int PERMISSION_ALL = 1;

    /**
     * The request codes below are used for single-permission requests, so each result arrives in
     * onRequestPermissionsResult with exactly one entry in grantResults.
     */
    private static final int MY_PERMISSIONS_REQUEST_FLOCATION = 90;
    private static final int MY_PERMISSIONS_REQUEST_CLOCATION = 900;
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 9;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL = 27;
    /**
     * Both ctx and activity are set to this in onCreate, so inner classes and listeners can reach
     * the activity without qualified this.
     */
    Context ctx;
    Activity activity;
    private GridMenuFragment mGridMenuFragment;
    /**
     * Static references to the running tasks; a new setupDbBg replaces the previous one each time
     * copyAssets runs.
     */
    private static setupDbBg backgroundTask;
    private static getPollingData _bgPolling;
    ProgressDialog progressDialog;
    /**
     * Set by setupDbBg in the background, or by the import path, and read by onTaskCompleted to
     * decide whether the database is usable; the setupDbBg constructor resets it to false before
     * each run.
     */
    boolean finalSetupDbResult = false;
    int completedReq = 0;
    /**
     * Licence state shared between checkLicense and the registration dialog in afterDbSetup:
     * reqCode is shown to the user, genKey is the key expected for it, and storedKey is the key
     * read from the database.
     */
    String reqCode = "",genKey="",storedKey="";
    boolean validLic = false;
    /**
     * Temporary path on the external storage root where a zip is copied before unzipping;
     * unzipFiles deletes it only after a successful extraction.
     */
    String StorezipFileLocation = Environment.getExternalStorageDirectory() + "/DownloadedZip";
    MyDbHelper myDbHelper1;
    userFunctions usrFunctions = null;
    /**
     * Guards setupDatabase so the database setup starts at most once, even though onCreate and two
     * permission-result branches can all call it.
     */
    boolean dbSetupStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are read before the layout's text is used, so the locale chosen below
        // applies to resources loaded afterwards.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ctx = this;
        activity = this;
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctx
                        .getApplicationContext());
        // The language, photo path and list-type hint persist across launches in default shared
        // preferences; the MyConstants values act as fallbacks when a key is absent.
        MyConstants.curLang = sharedPreferences.getString("langPref",
                MyConstants.curLang);
        MyConstants.voterPhotos =sharedPreferences.getString("photoPath","");
        MyConstants.srHint = sharedPreferences.getString("yadiType",MyConstants.srHint);

        // Only "mr-IN" and "gu-IN" get their own locale; any other stored value, including an
        // empty one, falls back to English.
        if (MyConstants.curLang.equals("mr-IN")) {
            Locale locale = new Locale("mr");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(
                    config,
                    getBaseContext().getResources().getDisplayMetrics());
        } else if (MyConstants.curLang.equals("gu-IN")) {
            Locale locale = new Locale("gu");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(
                    config,
                    getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(
                    config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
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

        // Asks for the whole set at once only when at least one permission is missing; the answer
        // arrives in onRequestPermissionsResult under PERMISSION_ALL.
        if (!userFunctions.hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        try{
            myDbHelper1 = new MyDbHelper(this);
            usrFunctions = new userFunctions(ctx,activity);
            // The database zip is unpacked through external storage, so setup waits for write
            // permission; if it is missing, the request result re-enters through
            // MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL.
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                setupDatabase();
            } else {
                usrFunctions.requestUserPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL);
            }
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        try {
            // Created again so this block still has a helper when the previous try failed before
            // assigning it.
            usrFunctions = new userFunctions(ctx,activity);
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // The IMEI is read at once when phone-state access is already granted; otherwise
                // it is read later from the permission callback.
                getIMEI();
            } else {
                usrFunctions.requestUserPermission(Manifest.permission.READ_PHONE_STATE,
                        MY_PERMISSIONS_REQUEST_PHONE_STATE);
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
        try {
            // Location permissions are requested one at a time, and updates are registered only
            // after both are granted.
            askLocationPermission();
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(), ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
        try {
            // The fragment must exist before setupGridMenu runs, because that method passes the
            // item list to it.
            mGridMenuFragment = GridMenuFragment.newInstance(R.drawable.back);
            setupGridMenu();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_frame, mGridMenuFragment);
            // Adding the replace to the back stack makes the stack count 1 while the menu is
            // showing, which onBackPressed relies on to ask before closing.
            transaction.addToBackStack(null);
            transaction.commit();
            mGridMenuFragment.setOnClickMenuListener(new GridMenuFragment.OnClickMenuListener() {

                @Override
                public void onClickMenu(GridMenu gridMenu, int position) {
                    // Positions follow the order in which setupGridMenu adds items: 0 Search, 1
                    // Reports, 2 Survey, 3 Graphs, 4 Settings, 5 Registration, 6 the language
                    // toggle.
                    if(position==0){
                        Intent mainIntent = new Intent(getApplicationContext(),SearchActivity.class);
                        startActivity(mainIntent);
                    }else if(position==1){
                        Intent mainIntent = new Intent(getApplicationContext(),YadiActivity.class);
                        startActivity(mainIntent);
                    }else if(position==2){
                        // Survey reuses the search screen and passes nextForm=Survey, so the
                        // chosen record leads to a survey form rather than plain results.
                        Intent mainIntent = new Intent(getApplicationContext(),SearchActivity.class);
                        mainIntent.putExtra("nextForm","Survey");
                        startActivity(mainIntent);
                    }else if(position==3){
                        Intent mainIntent = new Intent(getApplicationContext(),GraphMenuActivity.class);
                        startActivity(mainIntent);
                    } else if (position == 4) {
                        Intent mainIntent = new Intent(getApplicationContext(), SuvidhaActivity.class);
                        startActivity(mainIntent);
                    } else if (position == 5) {
                        Intent mainIntent = new Intent(getApplicationContext(), SurveyRegistrationActivity.class);
                        startActivity(mainIntent);
                    } else if (position == 6) {
                        // The toggle only ever switches between two languages: Marathi or Gujarati
                        // goes to English ("en-US"), and anything else goes to Marathi.
                        if (MyConstants.curLang.equals("mr-IN")) {
                            Locale locale = new Locale("en");
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources()
                                    .updateConfiguration(
                                            config,
                                            getBaseContext().getResources()
                                                    .getDisplayMetrics());
                            MyConstants.curLang = "en-US";
                        } else if (MyConstants.curLang.equals("gu-IN")) {
                            Locale locale = new Locale("en");
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources()
                                    .updateConfiguration(
                                            config,
                                            getBaseContext().getResources()
                                                    .getDisplayMetrics());
                            MyConstants.curLang = "en-US";
                        } else {
                            Locale locale = new Locale("mr");
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources()
                                    .updateConfiguration(
                                            config,
                                            getBaseContext().getResources()
                                                    .getDisplayMetrics());
                            MyConstants.curLang = "mr-IN";
                        }
                        // The choice is saved before the restart so the new onCreate reads it back
                        // from "langPref" and builds the menu labels in that language.
                        PreferenceManager
                                .getDefaultSharedPreferences(
                                        ctx.getApplicationContext())
                                .edit()
                                .putString("langPref", MyConstants.curLang)
                                .apply();
                        // restart the activity so the new locale takes effect
                        Intent intent = getIntent();
                        // The activity restarts with its own intent and with animations suppressed
                        // on both sides of finish, so the language change looks like an in-place
                        // refresh.
                        overridePendingTransition(0, 0);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        HomeActivity.this.finish();
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                    } else {
                        // Fallback for any position outside 0–6; it shows the tapped item's title
                        // and index.
                        Toast.makeText(HomeActivity.this, "Title:" + gridMenu.getTitle()
                                + ", Position:" + position,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(), ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        // The toggle links the toolbar's hamburger icon to the drawer, and syncState makes the
        // icon match the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);

        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer item clicks are routed to onNavigationItemSelected in this activity.
        navigationView.setNavigationItemSelectedListener(this);
    }

        @Override
        public void onRequestPermissionsResult(int requestCode,
                String permissions[], int[] grantResults) {
            // Each branch returns at once, so no case falls through into the next.
            switch (requestCode) {
                // The batch request covers many permissions, so instead of reading grantResults
                // this branch checks write-storage directly; setupDatabase ignores a second call
                // if it has already started.
                case PERMISSION_ALL:
                    if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        setupDatabase();
                    }
                    return;
                case MY_PERMISSIONS_REQUEST_PHONE_STATE: {
                    // grantResults can be empty when the request is interrupted, so its length is
                    // checked before index 0 is read.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        getIMEI();
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                "Synch Options will not work until you allow Phone State Read Permission",Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL: {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setupDatabase();
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                "Need External storage access Permission to continue",
                                Toast.LENGTH_LONG).show();
                        // Without write access the zip cannot be staged for unpacking, so the
                        // screen closes instead of running without a database.
                        finish();
                    }
                    return;
                }
                // A grant here calls askLocationPermission again, which moves on to the
                // coarse-location check, and from there to registering updates once both are
                // granted.
                case MY_PERMISSIONS_REQUEST_FLOCATION:
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        askLocationPermission();
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                "Synch Options will not work until you allow Phone State Read Permission",Toast.LENGTH_SHORT).show();
                    }
                    return;
                case MY_PERMISSIONS_REQUEST_CLOCATION:
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        askLocationPermission();
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                "Synch Options will not work until you allow Phone State Read Permission",Toast.LENGTH_SHORT).show();
                    }
                    return;
            }
        }
        /**
         * Fine and coarse access are requested one at a time, each returning early; the permission
         * callback calls this method again, so repeated calls walk through the missing permissions
         * in order.
         */
        private void askLocationPermission(){
            // The manager is kept in a static MyConstants field so that onDestroy can unregister
            // this listener and other code can use the same instance.
            MyConstants.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                usrFunctions
                        .requestUserPermission(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                MY_PERMISSIONS_REQUEST_FLOCATION);
                return;
            }
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                usrFunctions
                        .requestUserPermission(
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                MY_PERMISSIONS_REQUEST_CLOCATION);
                return;
            }
            // The activity itself receives the GPS callbacks; it therefore has to call
            // removeUpdates in onDestroy so it is not held after it is destroyed.
            MyConstants.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,  //Specify The Provider
                    300000L, //at most every 5 minutes
                    300.0F,(LocationListener) this); //and only after the user travels 300 meters
        }
    /**
     * Builds the seven tiles in a fixed order in the current language; the click listener in
     * onCreate maps positions to screens by that order, so reordering items here changes what each
     * tile opens.
     */
    private void setupGridMenu() {try {
            List<GridMenu> menus = new ArrayList<GridMenu>();

            if (MyConstants.curLang.equals("mr-IN")) {
                menus.add(new GridMenu("शोधा", R.drawable.search));
                menus.add(new GridMenu("रिपोर्ट्स", R.drawable.reports));
                menus.add(new GridMenu("सर्व्हे", R.drawable.survey));
                menus.add(new GridMenu("ग्राफ्स", R.drawable.graph));
                menus.add(new GridMenu("सेटिंग", R.drawable.settings));
                menus.add(new GridMenu("रजिस्ट्रेशन", R.drawable.profile));
                // The last tile always shows the other language's name, matching the switch the
                // toggle at position 6 will make.
                menus.add(new GridMenu("English",R.drawable.lang));
            } else if (MyConstants.curLang.equals("gu-IN")) {
                menus.add(new GridMenu("સેર્ચ",R.drawable.search));
                menus.add(new GridMenu("રિપોર્ટ",R.drawable.reports));
                menus.add(new GridMenu("સર્વે",R.drawable.survey));
                menus.add(new GridMenu("ગ્રાફ",R.drawable.graph));
                menus.add(new GridMenu("સેટિંગ",R.drawable.settings));
                menus.add(new GridMenu("રેજીસ્ટ્રેશન",R.drawable.profile));
                menus.add(new GridMenu("English",R.drawable.lang));
            } else {
                menus.add(new GridMenu("Search",R.drawable.search));
                menus.add(new GridMenu("Reports",R.drawable.reports));
                menus.add(new GridMenu("Survey",R.drawable.survey));
                menus.add(new GridMenu("Graphs",R.drawable.graph));
                menus.add(new GridMenu("Settings",R.drawable.settings));
                menus.add(new GridMenu("Registration",R.drawable.profile));
                menus.add(new GridMenu("मराठी",R.drawable.lang));
            }
            // Hands the list to the fragment created in onCreate; any exception from it is shown
            // as a toast instead of being thrown.
            mGridMenuFragment.setupMenu(menus);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes priority: back closes it and does nothing else.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else { if(1==getSupportFragmentManager().getBackStackEntryCount()) {
            askClose();
        }else{
            super.onBackPressed();
        } }
    }

    /**
     * Shows a Yes/No exit confirmation; only Yes finishes the activity, and No just dismisses the
     * dialog.
     */
    public void askClose()
    {
        // Creating alert Dialog with two Buttons
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            // Setting Dialog Message
        alertDialog.setMessage("Do you want to Exit?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                HomeActivity.this.finish();
            }
        });
        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Showing Alert Message
        alertDialog.create().show();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Several drawer items open the same broadcast screens and differ only in the extra they
        // pass (WHATSAPPTYPE or SMSTYPE), which tells the target screen what kind of message to
        // send.
        if (id == R.id.nav_sms) {
            Intent mainIntent = new Intent(getApplicationContext(),SMSAPIActivity.class);
            startActivity(mainIntent);
        } else if (id == R.id.nav_createGroup) {
            Intent mainIntent = new Intent(getApplicationContext(),GroupCreationActivity.class);
            startActivity(mainIntent);
        }else if(id == R.id.nav_allocateGroup){
            Intent mainIntent = new Intent(getApplicationContext(),GroupAllocationActivity.class);
            startActivity(mainIntent);
        }else if(id==R.id.nav_digitalSlip){
            Intent mainIntent = new Intent(getApplicationContext(),WhatsappBroadcastActivity.class);
            mainIntent.putExtra("WHATSAPPTYPE","DIGITALSLIP");
            startActivity(mainIntent);
        }
        else if(id==R.id.nav_TextSMS){
            Intent mainIntent = new Intent(getApplicationContext(),SamparkBroadcastActivity.class);
            mainIntent.putExtra("SMSTYPE","NORMAL");
            startActivity(mainIntent);
        }else if(id==R.id.nav_Image){
            Intent mainIntent = new Intent(getApplicationContext(),WhatsappBroadcastActivity.class);
            mainIntent.putExtra("WHATSAPPTYPE","IMAGE");
            startActivity(mainIntent);
        }else if(id==R.id.nav_Audio){
            Intent mainIntent = new Intent(getApplicationContext(),WhatsappBroadcastActivity.class);
            mainIntent.putExtra("WHATSAPPTYPE","AUDIO");
            startActivity(mainIntent);
        }else if(id==R.id.nav_Video){
            Intent mainIntent = new Intent(getApplicationContext(),WhatsappBroadcastActivity.class);
            mainIntent.putExtra("WHATSAPPTYPE","VIDEO");
            startActivity(mainIntent);
        }else if(id==R.id.nav_textSlip){
            Intent mainIntent = new Intent(getApplicationContext(),SamparkBroadcastActivity.class);
            mainIntent.putExtra("SMSTYPE","SLIP");
            startActivity(mainIntent);
        }
        // The drawer is closed for every item, including ids that match no branch, and returning
        // true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Stores the device id in MyConstants.imeiNumber for sync and licence code generation; a null
     * id becomes "" so later length checks never see null.
     */
    private void getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Without the permission the method leaves imeiNumber unchanged and returns quietly.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // permission not granted
            return;
        }
        String deviceId = telephonyManager.getDeviceId();
        MyConstants.imeiNumber = deviceId == null ? "" : deviceId;
    }

        /**
         * If the database already exists, it goes straight to the post-setup checks; otherwise the
         * bundled zip is unpacked in the background and setupDbBg's onPostExecute continues the
         * flow.
         */
        private void setupDatabase() {
            if (dbSetupStarted) {
                return;
            }
            dbSetupStarted = true;
            if (!myDbHelper1.checkDataBase()) {
                copyAssets();
            } else {
                afterDbSetup();
            }
        }

    /**
     * Reads the stored licence as "requestCode*key" and checks that the key still matches the one
     * generated from the code. If nothing valid is stored, it makes a fresh request code from the
     * IMEI. Either way, genKey ends up holding the key the registration dialog expects for
     * reqCode.
     */
    private boolean checkLicense(MyDbHelper sqQ) {
        validLic = false;
        try{
            storedKey = sqQ.getLicense();
            // Any failure here clears both parts: for example, a stored value with no '*' splits
            // into one element, so temp[1] throws and both strings become "".
            String[] temp = storedKey.split("\\*");
            storedKey = temp[1];
            reqCode =temp[0];
        }catch (Exception ex){reqCode="";storedKey="";}
        if(!storedKey.isEmpty() && !reqCode.isEmpty()){
            genKey = getKey(reqCode);
            if(genKey.equals(storedKey)){
                validLic = true;
            }
        } else {
            // A new code is made only when the stored pair is incomplete; a complete pair whose
            // key does not match keeps its old reqCode.
            reqCode = getReqCode();
        }
        // Recomputed on both paths so genKey always matches the reqCode shown in the dialog.
        genKey = getKey(reqCode);
        return validLic;
    }

    /**
     * Builds a short numeric request code. A 15-digit or longer IMEI gives the five digits at
     * indexes 8–12, an IMEI of 6–14 characters gives its first five, and anything shorter gives a
     * random number.
     */
    private String getReqCode(){
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String code ="";

        getIMEI();
        String imey = MyConstants.imeiNumber;

        // For a 15-character id, substring(8, 13) takes characters 8, 9, 10, 11 and 12, so the
        // code is always five characters long in this branch.
        if (imey.length() > 14) {
            code = imey.substring(8, 13);
        } else if (imey.length() > 5) {
            code = imey.substring(0, 5);
        } else {
            // nextInt(88888) returns 0 to 88887, so a random code can have fewer than five digits;
            // for example 42 gives "42", which getKey turns into a two-part key.
            code = "" + new Random().nextInt(88888);
        }
        // An all-zero code is replaced by a random one, since it would give the same key on every
        // such device.
        if (code.equals("00000")) {
            code = "" + new Random().nextInt(88888);
        }
        return code;
    }

    /**
     * Turns each digit of the code into one entry of a ten-entry table, used as an index, and
     * joins the entries in order. For example, "12" gives abc[1] followed by abc[2]. A non-digit
     * character makes Integer.parseInt throw NumberFormatException.
     */
    private String getKey(String code){
        String key="";
        String[] abc = {"E","Q","GE","S","ES","SR","F","DR","HP","P"};
        for (int i = 0; i < code.length(); i++) {
            key += abc[Integer.parseInt("" + code.charAt(i))];
        }
        return key;
    }

        /**
         * Starts the background unzip; the activity goes on only when the task's onPostExecute
         * calls onTaskCompleted.
         */
        private void copyAssets() {
            backgroundTask = new setupDbBg(this);
            backgroundTask.execute();
        }

        /**
         * Called on the UI thread by getPollingData's onPostExecute once the background copy has
         * finished, whether it succeeded or not.
         */
        private void onTaskCompletedPolling(Object svcResponse) {
            Toast.makeText(getApplicationContext(), "Booth Applied Successfully", Toast.LENGTH_LONG).show();
        }

        /**
         * Runs on the UI thread after setupDbBg. The "_dlUrl" preference picks the database
         * source. An empty value means the bundled asset was used, and its result is checked. The
         * value "Import" unzips a file from external storage. Any other value opens the download
         * screen.
         */
        private void onTaskCompleted(Object svcResponse) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
            String _dlUrl = sharedPreferences.getString("_dlUrl", "");
            if (_dlUrl.isEmpty()) {
                // The bundled zip failed to unpack, so a dialog explains this and its OK button
                // closes the app.
                if (!finalSetupDbResult) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    HomeActivity.this.finish();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(ctx);
                    alertDialog.setTitle("Need Database");
                    alertDialog.setPositiveButton("OK", dialogClickListener);
                    alertDialog.setMessage("Application will not work until you download Database");
                    alertDialog.show();
                } else {
                    afterDbSetup();
                }
                // The helper is closed on this path whether the unpack succeeded or not; any later
                // use must reopen it.
                myDbHelper1.close();
            } else {
                if (_dlUrl.equals("Import")) {
                    InputStream input = null;
                    OutputStream output = null;
                    try {
                        // The import reads from a fixed file on the external storage root and
                        // stages it at StorezipFileLocation, the same path the asset flow uses.
                        input = new FileInputStream(Environment.getExternalStorageDirectory() + "/androidSarkar.zip");
                        output = new FileOutputStream(StorezipFileLocation);
                        copyFile(input, output);
                        input.close();
                        output.flush();
                        output.close();
                        // Unzipping next to the "sqdb.db3" path puts the extracted files in the
                        // app's databases directory.
                        String targetLocation = ctx.getDatabasePath("sqdb.db3").getParent() + "/";
                        finalSetupDbResult = unzipFiles(StorezipFileLocation, targetLocation);
                        if (finalSetupDbResult) {
                            Toast.makeText(getApplicationContext(), "Data Imported", Toast.LENGTH_SHORT).show();
                            afterDbSetup();
                        } else {
                            Toast.makeText(getApplicationContext(), "Error while Data Import", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        finalSetupDbResult = false;
                        Toast.makeText(getApplicationContext(), "Error while Data Import", Toast.LENGTH_SHORT).show();
                    } finally {
                        // closeQuietly runs even after the explicit closes above; closing an
                        // already-closed stream has no effect, and this ensures the streams are
                        // closed when copyFile throws.
                        closeQuietly(input);
                        closeQuietly(output);
                    }
                    // The flag is cleared whether the import worked or not, so the next database
                    // setup falls back to the bundled asset instead of repeating the import.
                    sharedPreferences.edit().putString("_dlUrl", "").apply();
                } else {
                    // Any other non-empty value hands the database fetch to the DbDownload screen;
                    // this activity does not call afterDbSetup on that path.
                    Intent mainIntent = new Intent(getApplicationContext(),DbDownload.class);
                    startActivity(mainIntent);
                }
            }
        }

        /**
         * Runs once a database is in place. It checks whether the app is blocked, refreshes the
         * IMEI, loads device flags, runs the licence check and may schedule auto-sync. The dialogs
         * it shows do not stop the rest of the method from running.
         */
        public void afterDbSetup() {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // A false result from getAppValidity is what triggers the blocking dialog below; the
            // dialog cannot be cancelled, and its OK button finishes the activity.
            MyConstants.blockedApp = myDbHelper1.getAppValidity();
            if (!MyConstants.blockedApp) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("This Application is Blocked");
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                HomeActivity.this.finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.show();
            }
            try {
                getIMEI();
            } catch (Exception e) {
                Toast.makeText(ctx, "Synchronization will not work",Toast.LENGTH_LONG).show();
            }
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(ctx
                            .getApplicationContext());
            // These flags are copied from preferences into static fields for other screens; the
            // current static values are the defaults when a key is missing.
            MyConstants.forMachine = sharedPreferences.getBoolean("isMachine",
                    MyConstants.forMachine);
            MyConstants.firstRun = sharedPreferences.getBoolean("FirstRun",
                    MyConstants.firstRun);
            int curYadi = sharedPreferences.getInt("curYadi", 0);
            if (MyConstants.useKey) {
                // The licence check runs only when a key is required and "curYadi" is 0; thanks to
                // short-circuit evaluation, checkLicense is not called at all otherwise.
                if (curYadi == 0 && !checkLicense(myDbHelper1)) {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("Registration");
                    alert.setMessage("Request Code: "+reqCode);
                    alert.setCancelable(false);
                    final EditText input = new EditText(this);
                    alert.setView(input);
                    alert.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Typed input is upper-cased before comparison, so a key
                                    // entered in lower case still matches genKey.
                                    String value = input.getText().toString().toUpperCase();
                                    if (value.equals(genKey)) {
                                        // A matching key is saved together with its request code,
                                        // in the "code*key" form that checkLicense splits on the
                                        // next launch.
                                        myDbHelper1.saveLicense(reqCode,genKey);
                                        validLic = true;
                                    }else {
                                        // A wrong key opens a second, non-cancellable dialog whose
                                        // OK button closes the app.
                                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        HomeActivity.this.finish();
                                                        break;

                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        break;
                                                }
                                            }
                                        };
                                        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(ctx);
                                        alertDialog.setTitle("Need Registration");
                                        alertDialog.setPositiveButton("OK", dialogClickListener);
                                        alertDialog.setCancelable(false);
                                        alertDialog.setMessage("You cannot Continue Without Entering Key");
                                        alertDialog.show();
                                    }
                                }
                            });
                    alert.show();
                }
            }
            if (MyConstants.enableAutoSync) {
                // Sync scheduling is left to MyConstants and happens only when auto-sync is
                // enabled.
                MyConstants.registerAlarm(ctx);
            }
        }

        /**
         * Accepts null, so callers can pass streams that were never opened, and ignores
         * IOException from close.
         */
        private void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                }
            }
        }

        /**
         * Copies in 1 KB chunks until read returns -1; it neither flushes nor closes, so callers
         * do both.
         */
        private void copyFile(InputStream in, OutputStream out) throws Exception {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }

        /**
         * Processes every entry of the zip through unzipEntry, then runs UnzipUtil on the same
         * staged file and target, and deletes the staged zip. It returns true only if all of these
         * complete without throwing.
         */
        private boolean unzipFiles(String inputZipFile, String targetLocation) {
            File zipFile = new File(inputZipFile);
            try {
                // The ZipFile is closed in the inner finally even when an entry fails; the
                // exception still propagates to the outer catch and produces false.
                ZipFile zip = new ZipFile(zipFile);
                try {
                    Enumeration<? extends ZipEntry> e = zip.entries();
                    while (e.hasMoreElements()) {
                        ZipEntry entry = e.nextElement();
                        unzipEntry(zip, entry, targetLocation);
                    }
                } finally {
                    zip.close();
                }
                UnzipUtil dc = new UnzipUtil(StorezipFileLocation, targetLocation);
                dc.unzip();
                // The delete is reached only on success, so after a failure the staged zip stays
                // at StorezipFileLocation.
                new File(StorezipFileLocation).delete();
                return true;
            } catch (Exception ioe) {
                return false;
            }
        }

        /**
         * Directory entries become directories under outputDir. File entries get their parent
         * directory created if needed, and the output file is then opened and closed, which
         * creates it or truncates it to empty.
         */
        private void unzipEntry(ZipFile zipfile, ZipEntry entry,
                                String outputDir) throws IOException {

            // Each entry name passes through resolveEntryFile before use, so a name that points
            // outside outputDir throws instead of creating anything.
            if (entry.isDirectory()) {
                createDir(resolveEntryFile(outputDir, entry.getName()));
                return;
            }

            File outputFile = resolveEntryFile(outputDir, entry.getName());
            if (!outputFile.getParentFile().exists()) {
                createDir(outputFile.getParentFile());
            }

            BufferedInputStream inputStream = new BufferedInputStream(
                    zipfile.getInputStream(entry));
            BufferedOutputStream outputStream = new BufferedOutputStream(
                    new FileOutputStream(outputFile));
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        }

        /**
         * Resolves an entry name against outputDir and rejects it unless its canonical path is
         * outputDir itself or lies inside it. For example, with outputDir "/d/databases/", the
         * name "a/x.db" resolves to "/d/databases/a/x.db" and is returned, while "../x.db"
         * resolves to "/d/x.db" and throws IOException.
         */
        private File resolveEntryFile(String outputDir, String entryName) throws IOException {
            File outputFile = new File(outputDir, entryName);
            String basePath = new File(outputDir).getCanonicalPath();
            String filePath = outputFile.getCanonicalPath();
            // The trailing separator makes a sibling such as "/d/databases2/x" fail the prefix
            // test, which a bare "/d/databases" prefix would let through.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
                throw new IOException("Zip entry is outside of the target dir: " + entryName);
            }
            return outputFile;
        }

        /**
         * Creating missing parents too, it returns silently when the directory already exists and
         * throws an unchecked exception only when mkdirs fails.
         */
        private void createDir(File dir) {
            if (dir.exists()) {
                return;
            }
            if (!dir.mkdirs()) {
                throw new RuntimeException("Can not create dir " + dir);
            }
        }

    /**
     * Unpacks the bundled database zip off the UI thread behind a non-cancellable progress dialog.
     * It reports back through onTaskCompleted, which reads the outcome from the outer
     * finalSetupDbResult field, not from a return value.
     */
    public class setupDbBg extends AsyncTask<String, String, String> {
        private boolean completed;
        private HomeActivity activity;
        /**
         * _response is never assigned in this class, so onTaskCompleted always receives null.
         */
        private Object _response;

        public setupDbBg(HomeActivity _activity) {
            activity = _activity;
            // The shared result flag is reset here, before execute, so a leftover true from an
            // earlier run cannot make onTaskCompleted believe the unpack succeeded.
            finalSetupDbResult = false;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is stored in the outer progressDialog field, which both tasks'
            // onPostExecute dismiss.
            progressDialog = new ProgressDialog(HomeActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(ctx
                                .getApplicationContext());
                String _dlUrl = sharedPreferences.getString("_dlUrl", "");
                // When "_dlUrl" is set, nothing is unpacked here and finalSetupDbResult stays
                // false; onTaskCompleted then follows the import or download path based on the
                // same preference.
                if (_dlUrl.isEmpty()) {
                    StorezipFileLocation = Environment
                            .getExternalStorageDirectory()
                            + "/DownloadedZip";

                    AssetManager assetManager = getAssets();
                    InputStream input = null;
                    OutputStream output = null;


                    try {
                        // The asset is staged as a real file because unzipFiles works with
                        // ZipFile, which needs a file path rather than a stream.
                        input = assetManager.open("dbs.zip");
                        output = new FileOutputStream(StorezipFileLocation);
                        copyFile(input, output);
                        input.close();
                        output.flush();
                        output.close();
                        String targetLocation = ctx
                                .getDatabasePath("sqdb.db3").getParent()
                                + "/";
                        finalSetupDbResult = unzipFiles(StorezipFileLocation, targetLocation);

                    } catch (Exception ex) {
                        finalSetupDbResult = false;
                    } finally {
                        closeQuietly(input);
                        closeQuietly(output);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The String result is unused; onPostExecute relies on the shared flag instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so onTaskCompleted can show dialogs and toasts
            // directly.
            completed = true;
            if (activity != null) {
                activity.onTaskCompleted(_response);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        /**
         * Lets a new activity instance take over the task's callback; when the task has already
         * finished, it calls notifyActivityTaskCompleted.
         */
        public void setActivity(HomeActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }

    }

    /**
     * Runs the outer getPollingData copy-and-apply in the background and then calls
     * onTaskCompletedPolling on the UI thread.
     */
    public class getPollingData extends AsyncTask<String, String, String> {
        private boolean completed;
        private HomeActivity activity;
        private Object _response;

        public getPollingData(HomeActivity _activity) {
            activity = _activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                try {
                    // An SQLException is rethrown only to land in the outer catch, where it is
                    // printed like any other exception, so doInBackground never throws.
                    getPollingData();
                } catch (SQLException sqle){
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
                activity.onTaskCompletedPolling(_response);
            }
            // Dismisses the shared progress dialog if one exists, even though this task never
            // shows one itself.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        public void setActivity(HomeActivity activity) {
            this.activity = activity;
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }

        private void notifyActivityTaskCompleted() {
        }

    }

    /**
     * Copies the bundled "mydb.db3" asset over the database file of the same name, then passes
     * that path to applybooth. Failures are only logged, under the tag "File Not".
     */
    private void getPollingData(){
        AssetManager assetManager = getAssets();
        InputStream input;
        OutputStream output;
        try {
            input = assetManager.open("mydb.db3");
            // Opening a FileOutputStream replaces any existing file at that path, so a previous
            // copy of this database is overwritten.
            output = new FileOutputStream(ctx.getDatabasePath("mydb.db3").getPath());
            copyFile(input, output);
            input.close();
            output.flush();
            output.close();
            myDbHelper1.applybooth(ctx.getDatabasePath("mydb.db3").getPath());
        }catch (Exception ex){
            Log.d("File Not",ex.getMessage());
            if(ex.getClass().getName().equals("java.io.FileNotFoundException")){

            }
        }
    }

        @Override
        protected void onDestroy() {
            // The location manager may still be null if location permission was never granted,
            // because in that case askLocationPermission returned before registering updates.
            if (MyConstants.locationManager != null) {
                MyConstants.locationManager.removeUpdates(this);
            }
            super.onDestroy();
        }
    @Override
    public void onProviderDisabled(String provider) {turnGPSOn();}

    @Override
    public void onProviderEnabled(String provider) {
        Toast.makeText(getBaseContext(),"Gps turned on ",Toast.LENGTH_LONG).show();

    }
    @Override
    public void onLocationChanged(Location location) { }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    /**
     * Shows a non-cancellable dialog; Yes opens the system location settings screen, and No just
     * dismisses it.
     */
    private void turnGPSOn(){
        final android.app.AlertDialog.Builder builder =  new android.app.AlertDialog.Builder(this);
        builder.setMessage("Sarkar uses the GPS to enhance user Experience. Do you want to turn on?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Turn On GPS")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 101);

                        // wait must be called while holding the monitor of the object it is called
                        // on, which is why it sits inside a synchronized block on the activity.
                        synchronized (HomeActivity.this) {
                            try {
                                wait(60000);
                                MyConstants.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            }
                            catch (Exception ex) { ex.printStackTrace(); }
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
        final android.app.AlertDialog alert = builder.create();
        // Showing the dialog can throw, for example when the activity is no longer in a valid
        // window state, so the error is shown as a toast instead of propagating.
        try{
            alert.show();
        }catch (Exception ex){ Toast.makeText(getApplicationContext(), ex.getMessage(),Toast.LENGTH_SHORT).show();}
    }

}
