package com.cybelio.etech.bjp17;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;

import server.AppServer;

/** Shared set-up: permissions granted, the server stand-in on a free port, the shipped database and voter data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected AppServer server;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        server = new AppServer(0, "target/assets/dbs.zip").start();
        server.setApp(app.getString(R.string.app_id), "Active", 1);
        MyConstants.serverUrl = MyConstants.loginUrl = "http://127.0.0.1:" + server.getPort() + "/";
        MyConstants.curLang = "en-US";
        MyConstants.imeiNumber = "";
        MyConstants.forMachine = false;
        // Picasso keeps the first test's Application in its singleton: each test's app gets its own.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // On a phone the public picture folder lies inside external storage; Robolectric keeps the two apart.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // FileProvider keeps the first test's storage folder for its authority: each test's folder counts.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void tearDownApp() {
        server.stop();
    }

    /** Unzips the database that the build ships (assets/dbs.zip) where MyDbHelper opens it. */
    protected void installDb() throws Exception {
        File db = app.getDatabasePath("sqdb.db3");
        db.getParentFile().mkdirs();
        try (ZipFile zip = new ZipFile("target/assets/dbs.zip");
             InputStream in = zip.getInputStream(zip.getEntry("sqdb.db3"));
             FileOutputStream out = new FileOutputStream(db)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
    }

    protected void sql(String sql, Object... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("sqdb.db3").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql, args);
        db.close();
    }

    protected String query(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("sqdb.db3").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        android.database.Cursor c = db.rawQuery(sql, args);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return v;
    }

    /** A booth, its address part and a voter (_id, fid = _id); columns as the app reads them. */
    protected void addVoter(int id, String esurname, String ename, int part, int serial, String sex, int age, String mobile) {
        sql("INSERT OR IGNORE INTO tbl_polling(_id,psname,epsname) VALUES(1,'शाळा','School')");
        sql("INSERT OR IGNORE INTO tbl_subparts(_id,pid,spid,partbname,epartbname,male,female) VALUES(1,1,1,'पेठ','Peth',0,0)");
        sql("INSERT INTO tbl_voters(_id,spid,psid,vsurname,vname,vmname,esurname,ename,emname,houseno,voterno,sex,age,vcard,mobile,fid,boothID,baselaid,basepartid,baseserial,baseref)"
                + " VALUES(?,1,?,?,?,'',?,?,'','12',?,?,?,?,?,?,1,276,?,?,?)",
                id, part, esurname, ename, esurname, ename, serial, sex, age, "CARD" + id, mobile, id, part, serial,
                Long.parseLong(String.format("276%03d%04d", part, serial)));
    }

    /** The sync queue as "_id:fields=values" per row, oldest first. */
    protected List<String> queued() {
        List<String> rows = new ArrayList<>();
        String all = query("SELECT group_concat(syncObj, char(1)) FROM (SELECT syncObj FROM tbl_sync2017 ORDER BY qid)");
        for (String s : all == null ? new String[0] : all.split("\u0001")) {
            synchData d = JSON.parseObject(s, synchData.class);
            rows.add(d._id + ":" + String.join(",", d.tabFields) + "=" + String.join(",", d.tabValues));
        }
        return rows;
    }

    /** Home as the launcher starts it, on a phone whose device id gives request code 56438: the licence dialog is up. */
    static HomeActivity startHome(Intent intent) {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent);
        shadowOf((TelephonyManager) c.get().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        return c.setup().get();
    }

    /** The screen that the activity started last, created. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Home's grid item tapped: the screen it starts. */
    static <T extends Activity> T fromGrid(HomeActivity home, int position, Class<T> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) home.getSupportFragmentManager().findFragmentById(R.id.main_frame).getView();
        grid.performItemClick(grid.getChildAt(position), position, position);
        return open(home, screen);
    }

    /** Home behind its licence dialog, the drawer item chosen: the screen it starts. */
    static <T extends Activity> T fromDrawer(int item, Class<T> screen) {
        HomeActivity home = startHome(null);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        T a = open(home, screen);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Search (Home's first item), or Survey, with its first voter tapped: the voter's screen. */
    protected Activity openVoter(String nextForm) throws Exception {
        Intent i = new Intent(app, SearchActivity.class);
        if (nextForm != null) i.putExtra("nextForm", nextForm);
        final SearchActivity s = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
        waitFor(() -> s.mAdapter != null);
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) s.findViewById(R.id.recycler_searchName)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Class<? extends Activity> screen = nextForm == null ? ViewVoterActivity.class : VoterDetailsActivity.class;
        return open(s, screen);
    }

    protected void setPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    /** Runs the main looper until the condition holds (Volley and AsyncTask answer on it), at most 15 s. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
