/*
 * Runs the home screen: a grid menu and a navigation drawer that launch the app's other
 * activities, plus the startup work those screens depend on. onCreate restores language and
 * setting values from the default SharedPreferences into static MyConstants fields and asks for
 * runtime permissions. Once external-storage write access is granted, setupDatabase either unpacks
 * a database archive on the background setupDbBg task or goes straight to afterDbSetup. When that
 * task ends, onTaskCompleted uses the _dlUrl preference to choose between the bundled archive, an
 * import from external storage, or the DbDownload screen. afterDbSetup then checks app validity
 * and, when MyConstants.useKey is set, a license key derived from a device-based request code.
 */
package com.cybelio.etech.bjp15;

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
 * Registered as the drawer's item listener and as its own GPS LocationListener. The location
 * manager it registers with is kept in MyConstants, so onDestroy must unregister this instance.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, LocationListener {

    /**
     * Created in onCreate before any permission callback can call setupDatabase. The database
     * check, app validity and license storage all go through this helper.
     */
    MyDbHelper myDbHelper1;
    /**
     * Outcome of the last unzip into the database directory. The setupDbBg constructor resets it
     * to false, the background copy or the import branch sets it, and onTaskCompleted reads it to
     * decide between afterDbSetup and the "Need Database" dialog.
     */
    boolean finalSetupDbResult = false;

    /**
     * Static, so it points at the most recently started setup task. copyAssets replaces it on each
     * call.
     */
    private static setupDbBg backgroundTask;
    private static getPollingData _bgPolling;
    /**
     * Shared by both AsyncTask subclasses. setupDbBg creates and shows it, and either task
     * dismisses it in onPostExecute when it is non-null.
     */
    ProgressDialog progressDialog;
    private GridMenuFragment mGridMenuFragment;
    Context ctx;
    int completedReq = 0;
    Activity activity;
    /**
     * Each request code is distinct, so onRequestPermissionsResult can tell which request an
     * answer belongs to. PERMISSION_ALL is the batch request made from onCreate.
     */
    private static final int PERMISSION_ALL = 1;
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 9;
    private static final int MY_PERMISSIONS_REQUEST_FLOCATION = 90;
    private static final int MY_PERMISSIONS_REQUEST_CLOCATION = 900;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL = 27;

    /**
     * License state shared between checkLicense and the registration dialog in afterDbSetup.
     * reqCode is the code shown to the user, storedKey is the key read back from the database, and
     * genKey is the key expected for reqCode.
     */
    String reqCode = "", genKey = "", storedKey = "";
    boolean validLic = false;
    /**
     * Temporary archive path at the root of external storage. Both the bundled-asset path and the
     * import path copy the archive here before unzipping it, and unzipFiles deletes it after a
     * successful unzip.
     */
    String StorezipFileLocation = Environment.getExternalStorageDirectory() + "/DownloadedZip";
    userFunctions usrFunctions = null;
    /**
     * Guard that makes setupDatabase run at most once per activity instance, even when onCreate
     * and several permission callbacks all reach it.
     */
    boolean dbSetupStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ctx = this;
        activity = this;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        // These preference reads must happen before the locale switch and setupGridMenu, because
        // both branch on MyConstants.curLang. The stored values fall back to the current static
        // values when a preference is absent.
        MyConstants.curLang = sharedPreferences.getString("langPref", MyConstants.curLang);
        MyConstants.voterPhotos = sharedPreferences.getString("photoPath", "");
        MyConstants.srHint = sharedPreferences.getString("yadiType", MyConstants.srHint);
        // Maps the stored language tag onto the resource locale. "mr-IN" gives Marathi, "gu-IN"
        // gives Gujarati, and any other value, including the default, falls back to English.
        if (MyConstants.curLang.equals("mr-IN")) {
            Locale locale = new Locale("mr");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } else if (MyConstants.curLang.equals("gu-IN")) {
            Locale locale = new Locale("gu");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());

        }

        // Requested as one batch under PERMISSION_ALL. The individual checks below still request
        // write access, phone state and location separately when those are missing.
        String[] permissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.SEND_SMS,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.BLUETOOTH_ADMIN,
                android.Manifest.permission.BLUETOOTH,
                android.Manifest.permission.ACCESS_NETWORK_STATE
        };
        if (!userFunctions.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_ALL);
        }

        try {
            usrFunctions = new userFunctions(ctx, activity);
            myDbHelper1 = new MyDbHelper(this);
            // Database setup needs write access to external storage, because the archive is staged
            // there. Without it, setup is deferred to onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                setupDatabase();
            } else {
                usrFunctions.requestUserPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL);
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        try {
            usrFunctions = new userFunctions(ctx, activity);
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                // Reads the device ID into MyConstants.imeiNumber now. getReqCode depends on this
                // value when no license is stored.
                getIMEI();
            } else {
                usrFunctions.requestUserPermission(Manifest.permission.READ_PHONE_STATE, MY_PERMISSIONS_REQUEST_PHONE_STATE);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        try {
            // Each step runs in its own try block, so a failure in one (shown as a toast) does not
            // skip location, the menu or the drawer setup.
            askLocationPermission();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        try {

            // The grid must exist before setupGridMenu, which fills it with labels for the current
            // language.
            mGridMenuFragment = GridMenuFragment.newInstance(R.drawable.back);

            setupGridMenu();
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(R.id.main_frame, mGridMenuFragment);
            // Putting the grid on the back stack makes the count 1 while only the home grid is
            // shown. onBackPressed relies on this to ask before exiting instead of popping the
            // grid and leaving an empty frame.
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
            mGridMenuFragment.setOnClickMenuListener(new GridMenuFragment.OnClickMenuListener() {
                @Override
                public void onClickMenu(GridMenu gridMenu, int position) {
                    // Positions follow the order of the items added in setupGridMenu: 0 Search, 1
                    // Reports, 2 Survey, 3 Graphs, 4 Settings, 5 Registration, 6 language toggle.
                    // Reordering that list requires changing these branches too.
                    if (position == 0) {
                        Intent i = new Intent(getApplicationContext(),
                                SearchActivity.class);
                        startActivity(i);
                    } else if (position == 1) {
                        Intent i = new Intent(getApplicationContext(),
                                YadiActivity.class);
                        startActivity(i);
                    } else if (position == 2) {
                        Intent i = new Intent(getApplicationContext(),
                                SearchActivity.class);
                        // Survey reuses SearchActivity, and the "nextForm" extra tells it which
                        // screen to continue to once a record is picked.
                        i.putExtra("nextForm", "Survey");
                        startActivity(i);
                    } else if (position == 3) {
                        Intent i = new Intent(getApplicationContext(),
                                GraphMenuActivity.class);
                        startActivity(i);
                    } else if (position == 4) {
                        Intent i = new Intent(getApplicationContext(),
                                SuvidhaActivity.class);
                        startActivity(i);
                    } else if (position == 5) {
                        Intent i = new Intent(getApplicationContext(),
                                SurveyRegistrationActivity.class);
                        startActivity(i);
                    } else if (position == 6) {
                        // The language button toggles the language. Marathi or Gujarati switches
                        // to English ("en-US"), and any other value switches to Marathi. So from
                        // English the button never leads to Gujarati.
                        if (MyConstants.curLang.equals("mr-IN")) {
                            Locale locale = new Locale("en");
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources().updateConfiguration(config,
                                    getBaseContext().getResources().getDisplayMetrics());
                            MyConstants.curLang = "en-US";
                        } else if (MyConstants.curLang.equals("gu-IN")) {
                            Locale locale = new Locale("en");
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources().updateConfiguration(config,
                                    getBaseContext().getResources().getDisplayMetrics());
                            MyConstants.curLang = "en-US";
                        } else {
                            Locale locale = new Locale("mr");
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources().updateConfiguration(config,
                                    getBaseContext().getResources().getDisplayMetrics());
                            MyConstants.curLang = "mr-IN";
                        }
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                        // The new language is saved so that the onCreate of the restarted activity
                        // reads it back from "langPref".
                        sharedPreferences.edit().putString("langPref", MyConstants.curLang).apply();
                        // Restarts this activity with its own intent and no transition animation,
                        // so onCreate runs again and rebuilds the locale and the menu labels.
                        Intent p = getIntent();
                        overridePendingTransition(0, 0);
                        p.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(p);
                    } else {
                        Toast.makeText(HomeActivity.this,
                                "Title:" + gridMenu.getTitle() + ", Position:" + position, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Links the toolbar's hamburger icon to the drawer. syncState updates the icon to match
        // the drawer's current open or closed state.
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // The batch request holds many permissions in a fixed order, so write access is
            // checked directly rather than through grantResults. setupDatabase's own guard stops a
            // second start if the write-external callback also arrives.
            case PERMISSION_ALL: {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    setupDatabase();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_PHONE_STATE: {
                // The single-permission requests below look only at the first result, the one
                // permission that was asked for.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getIMEI();
                } else {
                    Toast.makeText(getApplicationContext(), "Synch Options will not work until you allow Phone State Read Permission", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL: {
                // The app cannot run without its database, so refusing storage access closes the
                // home screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupDatabase();
                } else {
                    Toast.makeText(getApplicationContext(), "Need External storage access Permission to continue", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            break;
            case MY_PERMISSIONS_REQUEST_FLOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calls askLocationPermission again rather than registering directly, so that
                    // once fine location is granted the coarse permission is checked in turn
                    // before updates start.
                    askLocationPermission();
                } else {
                    Toast.makeText(getApplicationContext(), "Synch Options will not work until you allow Phone State Read Permission", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case MY_PERMISSIONS_REQUEST_CLOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    askLocationPermission();
                } else {
                    Toast.makeText(getApplicationContext(), "Synch Options will not work until you allow Phone State Read Permission", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Asks for fine location first, then coarse location, returning after each request. Each grant
     * callback calls back in, so GPS updates start only once both are held.
     */
    private void askLocationPermission() {
        MyConstants.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            usrFunctions.requestUserPermission(Manifest.permission.ACCESS_FINE_LOCATION, MY_PERMISSIONS_REQUEST_FLOCATION);
            return;
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            usrFunctions.requestUserPermission(Manifest.permission.ACCESS_COARSE_LOCATION, MY_PERMISSIONS_REQUEST_CLOCATION);
            return;
        }
        // GPS updates at most every 300000 ms (five minutes) and only after moving 300 metres.
        // Updates go to this activity's LocationListener methods until onDestroy removes them.
        MyConstants.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300000l, 300f, this);
    }

    /**
     * Builds seven entries in a fixed order whose positions the click listener in onCreate depends
     * on. The last entry's label names the language the toggle will switch to: "English" under
     * Marathi or Gujarati, and Marathi otherwise.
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


            mGridMenuFragment.setupMenu(menus);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (1 == getSupportFragmentManager().getBackStackEntryCount()) {
            askClose();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Finishes the activity only on "Yes". "No" just dismisses the dialog.
     */
    public void askClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to Exit?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_sms) {
            Intent i = new Intent(getApplicationContext(), SMSAPIActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_createGroup) {
            Intent i = new Intent(getApplicationContext(), GroupCreationActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_allocateGroup) {
            Intent i = new Intent(getApplicationContext(), GroupAllocationActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_digitalSlip) {
            // One broadcast activity serves several drawer items. The WHATSAPPTYPE extra
            // (DIGITALSLIP, IMAGE, AUDIO, VIDEO) picks the mode, as SMSTYPE (NORMAL, SLIP) does
            // for SamparkBroadcastActivity.
            Intent i = new Intent(getApplicationContext(), WhatsappBroadcastActivity.class);
            i.putExtra("WHATSAPPTYPE", "DIGITALSLIP");
            startActivity(i);

        } else if (id == R.id.nav_TextSMS) {
            Intent i = new Intent(getApplicationContext(), SamparkBroadcastActivity.class);
            i.putExtra("SMSTYPE", "NORMAL");
            startActivity(i);

        } else if (id == R.id.nav_Image) {
            Intent i = new Intent(getApplicationContext(), WhatsappBroadcastActivity.class);
            i.putExtra("WHATSAPPTYPE", "IMAGE");
            startActivity(i);
        } else if (id == R.id.nav_Audio) {
            Intent i = new Intent(getApplicationContext(), WhatsappBroadcastActivity.class);
            i.putExtra("WHATSAPPTYPE", "AUDIO");
            startActivity(i);
        } else if (id == R.id.nav_Video) {
            Intent i = new Intent(getApplicationContext(), WhatsappBroadcastActivity.class);
            i.putExtra("WHATSAPPTYPE", "VIDEO");
            startActivity(i);
        } else if (id == R.id.nav_textSlip) {
            Intent i = new Intent(getApplicationContext(), SamparkBroadcastActivity.class);
            i.putExtra("SMSTYPE", "SLIP");
            startActivity(i);
        }

        // The drawer is closed for every item, including ids that match no branch. Returning true
        // shows the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Stores the telephony device ID in the shared MyConstants.imeiNumber, which getReqCode and
     * other screens read.
     */
    private void getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without the permission this returns silently, so MyConstants.imeiNumber keeps whatever
        // value it already had.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        MyConstants.imeiNumber = telephonyManager.getDeviceId();
    }

    /**
     * Entry point for the database pipeline. If myDbHelper1.checkDataBase() reports no database,
     * the archive is unpacked in the background and the flow continues in onTaskCompleted.
     * Otherwise it goes straight to afterDbSetup.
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
     * Returns true only when the stored license is a request code and key whose key matches getKey
     * of that code. Either way it leaves reqCode and genKey set for the registration dialog.
     */
    private boolean checkLicense(MyDbHelper myDbHelper1) {
        validLic = false;
        try {
            storedKey = myDbHelper1.getLicense();
            // The stored license has the form "code*key". For example, "12*QGE" gives reqCode "12"
            // and storedKey "QGE". A value with no '*' throws on vals[1], and the catch treats it
            // as no license.
            String[] vals = storedKey.split("\\*");
            storedKey = vals[1];
            reqCode = vals[0];
        } catch (Exception e) {
            reqCode = "";
            storedKey = "";
        }
        // Worked check for the example: getKey("12") is letters[1] + letters[2] = "Q" + "GE" =
        // "QGE", which equals storedKey, so the license is valid. If either part is empty, a fresh
        // request code is generated instead.
        if (storedKey.isEmpty() == false && reqCode.isEmpty() == false) {
            genKey = getKey(reqCode);
            if (genKey.equals(storedKey)) {
                validLic = true;
            }
        } else {
            reqCode = getReqCode();
        }
        // Recomputed after both branches so that genKey always corresponds to the reqCode shown in
        // the registration dialog.
        genKey = getKey(reqCode);
        return validLic;
    }

    /**
     * Derives a request code from the device ID. It refreshes MyConstants.imeiNumber first through
     * getIMEI.
     */
    private String getReqCode() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        getIMEI();
        String codedImei = MyConstants.imeiNumber;
        String reqCode = "";
        // An ID of 15 or more characters gives its five characters at indices 8 to 12. One of 6 to
        // 14 characters gives its first five characters.
        if (codedImei.length() > 14) {
            reqCode = codedImei.substring(8, 13);
        } else if (codedImei.length() > 5) {
            reqCode = codedImei.substring(0, 5);
        } else {
            // Shorter IDs fall back to a random number from 0 to 88887. This can have fewer than
            // five digits, for example "42", which getKey handles because it works character by
            // character.
            Random rn = new Random();

            int answer = rn.nextInt(88888);
            reqCode = "" + answer;
        }
        // A code of all zeros is replaced with a random one, just like the short-ID case.
        if (reqCode.equals("00000")) {
            Random rn = new Random();
            int answer = rn.nextInt(88888);
            reqCode = "" + answer;
        }
        return reqCode;
    }

    /**
     * Maps each character of the request code, read as a digit 0 to 9, to that index of the table
     * and joins the pieces. Key length therefore varies with the digits: "59" gives "SR" + "P" =
     * "SRP".
     */
    private String getKey(String r) {
        String[] letters = new String[10];
        letters[0] = "E";
        letters[1] = "Q";
        letters[2] = "GE";
        letters[3] = "S";
        letters[4] = "ES";
        letters[5] = "SR";
        letters[6] = "F";
        letters[7] = "DR";
        letters[8] = "HP";
        letters[9] = "P";
        String key = "";
        for (int i = 0; i < r.length(); i++) {

            key += letters[Integer.parseInt("" + r.charAt(i))];
        }
        return key;
    }

    /**
     * Starts the setup task, which shows a progress dialog and calls back into onTaskCompleted on
     * the UI thread when it finishes.
     */
    private void copyAssets() {
        backgroundTask = new setupDbBg(this); //Create the background task object
        backgroundTask.execute(); //Execute the background task

    }

    /**
     * Result handler for getPollingData. It only confirms with a toast and does not inspect the
     * response.
     */
    private void onTaskCompletedPolling(Object response) {
        Toast.makeText(getApplicationContext(), "Booth Applied Successfully", Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on the UI thread from setupDbBg.onPostExecute. The _dlUrl preference selects the
     * branch: empty means the bundled archive was already handled in the background, "Import"
     * means a local archive, and any other value opens DbDownload.
     */
    private void onTaskCompleted(Object response) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());

        if (preferences.getString("_dlUrl", "").isEmpty()) { //no download url
            // No working database after the bundled-archive attempt. The dialog finishes the
            // activity when OK is pressed.
            if (finalSetupDbResult == false) {
                DialogInterface.OnClickListener dcl = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            finish();
                        }
                    }
                };
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
                builder.setTitle("Need Database");
                builder.setPositiveButton("OK", dcl);
                builder.setMessage("Application will not work until you download Database");
                builder.show();
            } else {
                afterDbSetup();
            }
            // Closed only on this branch, after afterDbSetup has already used the helper.
            myDbHelper1.close();
        } else { //either an import or a download
            if (preferences.getString("_dlUrl", "").equals("Import")) {
                try {
                    InputStream myInput = null;
                    OutputStream myOutput = null;
                    try {
                        // The import source is a fixed archive name at the root of external
                        // storage. It is copied to StorezipFileLocation first, so unzipFiles
                        // handles imports and bundled archives the same way.
                        myInput = new FileInputStream(Environment.getExternalStorageDirectory() + "/androidSarkar.zip");
                        myOutput = new FileOutputStream(StorezipFileLocation);
                        copyFile(myInput, myOutput);

                        myInput.close();
                        myOutput.flush();
                        myOutput.close();
                    } finally {
                        closeQuietly(myInput);
                        closeQuietly(myOutput);
                    }
                    // Unpacks into the app's database directory, the parent folder of the path
                    // Android returns for "sqdb.db3".
                    finalSetupDbResult = unzipFiles(StorezipFileLocation, ctx.getDatabasePath("sqdb.db3").getParent() + "/");
                    if (finalSetupDbResult) {
                        Toast.makeText(getApplicationContext(), "Data Imported", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Error while Data Import", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ec) {
                    finalSetupDbResult = false;
                    Toast.makeText(getApplicationContext(), "Error while Data Import", Toast.LENGTH_SHORT).show();
                }
                // Clearing the preference, even after a failed import, means the next run takes
                // the bundled-archive path instead of importing again.
                preferences.edit().putString("_dlUrl", "").apply(); //so we dont do it over and over again
            } else {
                Intent refresh = new Intent(getApplicationContext(), DbDownload.class);
                startActivity(refresh);
            }
        }
    }

    /**
     * Runs once a database exists. It blocks the app if the database marks it invalid, loads more
     * settings, requires a license when configured, and finally registers auto-sync.
     */
    public void afterDbSetup() {
        getIntent().getExtras();
        // getAppValidity returning false is treated as a block. The dialog cannot be cancelled,
        // and OK finishes the activity.
        MyConstants.blockedApp = myDbHelper1.getAppValidity();
        if (MyConstants.blockedApp == false) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this);
            builder.setMessage("This Application is Blocked");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.setCancelable(false);
            alert.show();
        }
        try {
            getIMEI();
        } catch (Exception e) {
            Toast.makeText(ctx, "Synchronization will not work", Toast.LENGTH_LONG).show();
        }
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        // Read here, after database setup, and stored in the shared MyConstants fields for other
        // screens. The current static values serve as defaults when a preference is absent.
        MyConstants.forMachine = preference.getBoolean("isMachine", MyConstants.forMachine);
        MyConstants.firstRun = preference.getBoolean("FirstRun", MyConstants.firstRun);
        int curYadi = preference.getInt("curYadi", 0);
        // The license is checked only when MyConstants.useKey is set and the "curYadi" preference
        // is 0 or missing.
        if (MyConstants.useKey && curYadi == 0) {

            if (checkLicense(myDbHelper1) == false) {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(this);
                builder.setTitle("Registration");
                builder.setMessage("Request Code: " + reqCode);
                builder.setCancelable(false);
                final EditText input = new EditText(this);
                builder.setView(input);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Input is upper-cased before comparison, so typing "qge" is accepted for
                        // the key "QGE".
                        if (input.getText().toString().toUpperCase().equals(genKey)) {
                            // Saved as the code and key pair that checkLicense later splits on
                            // '*', so the dialog does not appear on later runs.
                            myDbHelper1.saveLicense(reqCode, genKey);
                            validLic = true;
                        } else {
                            DialogInterface.OnClickListener dcl = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        finish();
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                            builder.setTitle("Need Registration");
                            builder.setPositiveButton("OK", dcl);
                            builder.setCancelable(false);
                            builder.setMessage("You cannot Continue Without Entering Key");
                            builder.show();
                        }
                    }
                });
                builder.show();
            }
        }
        // The alarm is registered only after the validity and license dialogs have been shown.
        if (MyConstants.enableAutoSync) {
            MyConstants.registerAlarm(ctx);
        }
    }

    /**
     * Background task that stages and unpacks the bundled database archive. It holds a reference
     * to its activity so that onPostExecute can hand control back to onTaskCompleted.
     */
    public class setupDbBg extends AsyncTask<String, String, String> {
        private Object _response;
        private HomeActivity activity;
        private boolean completed;

        //Instantiation of the Task and attachment to Activity. Should be called from Activity.
        public setupDbBg(HomeActivity aty) {
            this.activity = aty;
            // Clears the previous outcome so that onTaskCompleted never sees a stale success from
            // an earlier run.
            finalSetupDbResult = false;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user cannot leave the screen while the
            // database is being written. It is dismissed in onPostExecute.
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

                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());

                //without download url - use the bundled database archive
                if (preference.getString("_dlUrl", "").isEmpty()) {
                    // Only done when no download or import is pending. Otherwise this method does
                    // nothing and onTaskCompleted handles the pending case.
                    StorezipFileLocation = Environment.getExternalStorageDirectory() + "/DownloadedZip";
                    AssetManager assetManager = getAssets();
                    InputStream in = null;
                    OutputStream myOutput = null;

                    try {
                        in = assetManager.open("dbs.zip");
                        // The asset "dbs.zip" is copied to external storage first, because
                        // unzipFiles reads from a file path rather than from an asset stream.
                        myOutput = new FileOutputStream(StorezipFileLocation);
                        copyFile(in, myOutput);
                        in.close();
                        myOutput.flush();
                        myOutput.close();
                        // This runs on the background thread, but AsyncTask makes the write
                        // visible to onPostExecute, where onTaskCompleted reads it.
                        finalSetupDbResult = unzipFiles(StorezipFileLocation, ctx.getDatabasePath("sqdb.db3").getParent() + "/");
                    } catch (Exception e) {
                        finalSetupDbResult = false;
                        e.printStackTrace();
                    } finally {
                        closeQuietly(in);
                        closeQuietly(myOutput);
                    }
                }
            } catch (Exception e) {
                // There was some error.. print the stack trace
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String param) {
            // Marks completion before calling back, so a later setActivity can see that the task
            // has already finished.
            this.completed = true;
            if (this.activity != null) {
                this.activity.onTaskCompleted(_response);
            }
            if (progressDialog != null)
                progressDialog.dismiss();
        }

        private void notifyActivityTaskCompleted() {


        }

        public void setActivity(HomeActivity activity) {
            this.activity = activity;
            if (this.completed) {
                this.notifyActivityTaskCompleted();
            }
        }
    }

    /**
     * Background task that loads a bundled database asset through the activity's getPollingData
     * method, then reports back with a toast.
     */
    public class getPollingData extends AsyncTask<String, String, String> {
        private Object _response;
        private HomeActivity activity;
        private boolean completed;

        //Instantiation of the Task and attachment to Activity. Should be called from Activity.
        public getPollingData(HomeActivity aty) {
            this.activity = aty;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                try {
                    // A database error is rethrown only so that the outer catch logs it in the
                    // same way as any other failure.
                    getPollingData();
                } catch (SQLException sqle) {

                    throw sqle;
                }
            } catch (Exception e) {
                // There was some error.. print the stack trace
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String param) {
            this.completed = true;
            if (this.activity != null) {
                // Unlike setupDbBg, this task never shows the progress dialog. It only dismisses
                // one if setupDbBg left one set.
                this.activity.onTaskCompletedPolling(_response);
            }

            if (progressDialog != null)
                progressDialog.dismiss();
        }

        private void notifyActivityTaskCompleted() {

        }

        public void setActivity(HomeActivity activity) {
            this.activity = activity;
            if (this.completed) {
                this.notifyActivityTaskCompleted();
            }
        }
    }

    /**
     * Null-tolerant close that ignores IOException. It is used in finally blocks after the normal
     * close, so an earlier failure never leaves a stream open.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. It closes and flushes neither stream, so
     * the caller must do both.
     */
    private void copyFile(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


    /**
     * Returns true only if every step succeeds. Any exception, including a zip entry rejected by
     * resolveEntryFile or a failed mkdirs in createDir, is turned into false, and in that case the
     * staged archive is not deleted.
     */
    private boolean unzipFiles(String zipFile, String location) {
        File file = new File(zipFile);
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
            Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();
            // Process each entry
            while (zipFileEntries
                    .hasMoreElements()) {
                // grab a zip file entry
                ZipEntry entry = (ZipEntry) zipFileEntries
                        .nextElement();
                unzipEntry(zip, entry, location);
            }
            zip.close();
            // A second pass over the same archive and target directory, through UnzipUtil, after
            // the per-entry pass has created the directories and files.
            UnzipUtil d = new UnzipUtil(StorezipFileLocation, location);
            d.unzip();

            // The staged copy is deleted only after a successful unzip, so a failed attempt leaves
            // the file for inspection or reuse.
            File fdelete = new File(StorezipFileLocation);
            fdelete.delete();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Creates directory entries, and the parent directories of file entries, under outputDir.
     * Every path is first checked by resolveEntryFile.
     */
    private void unzipEntry(ZipFile zipfile, ZipEntry entry,
                            String outputDir) throws IOException {

        if (entry.isDirectory()) {
            createDir(resolveEntryFile(outputDir, entry.getName()));
            return;
        }

        File outputFile = resolveEntryFile(outputDir, entry.getName());
        // Missing parent directories are created, because archives do not always list their
        // directories as separate entries.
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
     * Resolves an entry name against outputDir using canonical paths and rejects any name that
     * escapes it. For example, with base /d/databases, the name "../x" resolves to /d/x, which
     * throws.
     */
    private File resolveEntryFile(String outputDir, String name) throws IOException {
        File base = new File(outputDir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        // The separator is added to the prefix so that a sibling such as /d/databases2 does not
        // pass just by sharing the text "/d/databases".
        if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry outside target dir: " + name);
        }
        return target;
    }

    /**
     * An existing directory is accepted as is. A failed mkdirs throws an unchecked exception,
     * which unzipFiles's catch turns into a false result.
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

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    /**
     * Called by the GPS provider registered in askLocationPermission when the user switches GPS
     * back on.
     */
    @Override
    public void onProviderEnabled(String s) {
        Toast.makeText(getBaseContext(), "Gps turned on ",
                Toast.LENGTH_LONG).show();

    }

    /**
     * Switching GPS off triggers the prompt to turn it back on.
     */
    @Override
    public void onProviderDisabled(String s) {
        turnGPSOn();
    }

    /**
     * Non-cancellable prompt. "Yes" opens the system location settings, and "No" just dismisses
     * the dialog.
     */
    private void turnGPSOn(){
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage("Sarkar uses the GPS to enhance user Experience. Do you want to turn on?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Turn On GPS")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Opens the location settings screen with request code 101.
                                HomeActivity.this.startActivityForResult(new Intent
                                        (Settings.ACTION_LOCATION_SOURCE_SETTINGS), 101);
                                // Holds this activity's monitor and waits up to 60000 ms, then
                                // queries whether the GPS provider is enabled.
                                synchronized (HomeActivity.this) {
                                    try {
                                        wait(60000);
                                        MyConstants.locationManager
                                                .isProviderEnabled(LocationManager.GPS_PROVIDER);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        });
        android.app.AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the bundled asset "mydb.db3" over the app database file of the same name, then passes
     * that path to myDbHelper1.applybooth.
     */
    private void getPollingData() {
        AssetManager assetManager = getAssets();
        InputStream in = null;

        try {

            in = assetManager.open("mydb.db3");
            // The target path comes from getDatabasePath, so the copy lands in the same directory
            // as the other app databases.
            OutputStream myOutput = new FileOutputStream(ctx.getDatabasePath("mydb.db3").getPath());
            copyFile(in, myOutput);

            in.close();
            myOutput.flush();
            myOutput.close();
            // Runs only after the output stream has been flushed and closed, so applybooth reads a
            // complete file.
            myDbHelper1.applybooth(ctx.getDatabasePath("mydb.db3").getPath());
        } catch (Exception e) {
            Log.d("File Not", e.getMessage());
            if (e.getClass().getName().equals("java.io.FileNotFoundException")) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The location manager is a static field shared through MyConstants. It is null if
        // askLocationPermission never ran, and updates must be removed so the manager does not
        // keep calling this destroyed activity.
        if (MyConstants.locationManager != null) {
            MyConstants.locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }
}
