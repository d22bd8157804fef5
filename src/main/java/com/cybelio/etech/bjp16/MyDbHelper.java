/*
 * Reads and writes an existing SQLite voter database for list screens, detail views, charts,
 * settings and synchronisation. Most methods share the myDataBase connection: each opens it if it
 * is null or closed, runs its query and closes it again before returning, so calls can follow one
 * another in any order. The full voter loaders instead open a private connection of their own and
 * close it in a finally block. The list loaders return row maps that all use the six KEY_* keys,
 * and they return null when there are no rows or the query fails. Local changes are queued as rows
 * in tbl_sync or tbl_sync2017 and read back as delimited JSON, while remote changes are applied in
 * one transaction by applyRemoteSync.
 */
package com.cybelio.etech.bjp16;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cybelio.etech.bjp16.sampark.groups;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Extends SQLiteOpenHelper for its lifecycle only. Because onCreate and onUpgrade are empty, no
 * table is ever created here, so every query assumes the database file already holds the tables
 * and columns it names.
 */
public class MyDbHelper extends SQLiteOpenHelper {
    /**
     * Every open path resolves this name through Context.getDatabasePath, so the private
     * connections and the shared one all refer to the same file.
     */
    private static String DB_NAME = "sqdb.db3";
    /**
     * The shared connection used by most methods. It is null until the first openDataBase and is
     * usually closed again at the end of each method, so every user checks both null and isOpen
     * before it queries.
     */
    private SQLiteDatabase myDataBase;
    Context myContext;

    /**
     * Keys of the row maps built by the list loaders. Every loader fills all six keys so that one
     * consumer can read any list. Unused keys get an empty string, and some loaders put other data
     * under a key, such as an address under KEY_PARTID or a count under KEY_MALE.
     */
    static final String KEY_ENGNAME = "engname";
    static final String KEY_PARTID = "pid";
    static final String KEY_SUBPART = "spid";
    static final String KEY_MALE = "male";
    static final String KEY_FEMALE = "female";
    static final String KEY_NAME = "ename";

    /**
     * Passes version 1 to the helper. Since onUpgrade is empty, raising the version would run no
     * migration; columns are added on demand by checkboothApplies and addColumns instead.
     */
    public MyDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.myContext = context;
    }

    /**
     * Checks whether the database file exists and opens read-only. A failed open is swallowed and
     * leaves _db null, which gives false. A successful probe connection is closed at once, so no
     * handle is left open.
     */
    public boolean checkDataBase() {
        boolean isOpen = true;
        SQLiteDatabase _db = null;
        try {
            String fname = myContext.getDatabasePath(DB_NAME).getPath();
            // OPEN_READONLY keeps the probe from creating or changing the file.
            _db = SQLiteDatabase.openDatabase(fname, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if (_db != null) {
            _db.close();
        }
        if (_db == null) {
            isOpen = false;
        }
        return isOpen;
    }

    /**
     * Deletes the database by its full path and swallows any SQLiteException. It returns false on
     * every path, whether or not a file was removed.
     */
    public boolean deleteDataBase() {
        try {
            String fname = myContext.getDatabasePath(DB_NAME).getPath();
            myContext.deleteDatabase(fname);
        } catch (SQLiteException e) {
        }
        return false;
    }

    /**
     * Left empty, so opening through the helper creates no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Also empty, so a version change does nothing; schema additions happen in checkboothApplies
     * and addColumns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Closes the shared connection first and then any connection the helper opened itself. The
     * private connections of the voter loaders are closed by those methods and are not touched
     * here.
     */
    @Override
    public synchronized void close() {
        if (myDataBase != null)
            myDataBase.close();
        super.close();
    }

    /**
     * Opens the shared connection read-write on the existing file. Unlike the helper's own getters
     * it does not create the file, so a missing file surfaces as an exception from openDatabase.
     */
    public void openDataBase() throws SQLException {
        String myPath = myContext.getDatabasePath(DB_NAME).getPath();
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Has no null check, so it must follow a successful openDataBase. Most methods call it as
     * their last step, which means the next method reopens the connection.
     */
    public void closeDatabase() {
        myDataBase.close();
    }

    // Converts Devanagari digits to ASCII digits
    public String getEnglish(String val) {
        String nw = "";
        // Each replace handles one digit, so a number written partly or wholly in Devanagari
        // digits comes out as ASCII digits, ready for Integer parsing or numeric SQL. All other
        // characters pass through unchanged.
        val = val.replace("१", "1");
        val = val.replace("२", "2");
        val = val.replace("३", "3");
        val = val.replace("४", "4");
        val = val.replace("५", "5");
        val = val.replace("६", "6");
        val = val.replace("७", "7");
        val = val.replace("८", "8");
        val = val.replace("९", "9");
        val = val.replace("०", "0");
        nw = val;
        return nw;
    }

    /**
     * Assigns voters to booths. With an empty path, every voter's boothID copies its psid. With a
     * path, the booth list is rebuilt from the database file at that path: the local tbl_polling
     * is emptied, then each source booth row of ward 8 is inserted, and the voters whose psid and
     * voter-number range match get that booth's id. Every path returns false.
     */
    public boolean applybooth(String folderpath) {
        if (folderpath.isEmpty()) {
            if (myDataBase == null)
                openDataBase();
            if (!myDataBase.isOpen())
                openDataBase();
            myDataBase.execSQL("update tbl_voters set boothID=psid");
            closeDatabase();
        } else {
            // The source file is opened read-write and is closed in the finally block below,
            // whatever happens inside the try.
            SQLiteDatabase myDB = SQLiteDatabase.openDatabase(folderpath, null, SQLiteDatabase.OPEN_READWRITE);
            if (myDB != null) {
                if (myDataBase == null)
                    openDataBase();
                if (!myDataBase.isOpen())
                    openDataBase();
                try {
                    // Emptying the table first makes the copy replace the local booth list rather
                    // than add to it.
                    myDataBase.execSQL("Delete from tbl_polling");
                    // Source columns are read by position: 0 is the booth id, 1 and 2 are the two
                    // names, 3 is the psid, and 4 and 5 are the first and last voter numbers of
                    // the booth's range.
                    String query = "select * from tbl_polling WHERE ward=" + 8;
                    Cursor c = myDB.rawQuery(query, null);
                    if (c.moveToFirst()) {
                        // The two maps are cleared and reused for each row. insertRecord and
                        // updateRecord copy their entries into new ContentValues, so no value
                        // carries over from one row to the next.
                        HashMap<String, String> map = new HashMap<String, String>(3);
                        HashMap<String, String> map2 = new HashMap<String, String>(1);
                        do {
                            map.clear();
                            map2.clear();
                            map.put("_id", getEnglish(c.getString(0)));
                            map.put("psname", c.getString(1));
                            map.put("epsname", c.getString(2));
                            // insertRecord and updateRecord each open and close the shared
                            // connection themselves, so every source row costs two open and close
                            // pairs on the local file.
                            insertRecord(map, "tbl_polling");
                            map2.put("boothID", getEnglish(c.getString(0)));
                            // Example: a source row with id 12, psid 3 and range 1 to 500, in
                            // Devanagari or ASCII digits, sets boothID=12 on every voter with
                            // psid=3 and a voterno from 1 to 500 inclusive.
                            updateRecord(map2, "tbl_voters", "psid=" + getEnglish(c.getString(3)) + " AND voterno>=" + getEnglish(c.getString(4)) + " AND voterno<=" + getEnglish(c.getString(5)));
                        } while (c.moveToNext());
                    }
                    c.close();
                    closeDatabase();
                } catch (Exception e) {

                } finally {
                    myDB.close();
                }
            }
        }
        return false;
    }

    /**
     * Reports whether booth data is ready. If tbl_voters has no boothID column, the column is
     * added and false is returned. Otherwise the result is true when tbl_polling is empty or its
     * first row has a non-blank value in column 1. Any failure returns whether the column was
     * found, and then skips the close below.
     */
    public boolean checkboothApplies() {
        boolean val = false;
        boolean isFClumnsadded = false;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            Cursor cursor = myDataBase.rawQuery("PRAGMA table_info(tbl_voters);", null);
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(1).trim().equals("boothID")) {
                        isFClumnsadded = true;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (!isFClumnsadded) {
                // Adding the column leaves val false, so the call that adds it reports booths as
                // not applied.
                myDataBase.execSQL("alter TABLE tbl_voters add column boothID INTEGER");
            } else {
                cursor = myDataBase.rawQuery("select * from tbl_polling", null);
                // applied unless the first booth row has an empty name
                val = !cursor.moveToFirst() || !cursor.getString(1).trim().isEmpty();
            }
        } catch (Exception e) {
            return isFClumnsadded;
        }
        // The close gets its own try, so a failure there cannot change the result already
        // computed.
        try {
            closeDatabase();
        } catch (Exception e) {
        }
        return val;
    }

    /**
     * Loads one page of up to 2000 voters, joined with their sub-part and booth names, and wraps
     * each as voterData for a list. start is the row offset. where is appended verbatim as an SQL
     * condition, so it must use the tbl_voters, tbl_subparts and tbl_polling names of the query.
     * Returns null when the page is empty.
     */
    public ArrayList getAllVoters(int start, String where, boolean sort) {
        // Placeholder text put into optional text fields whose column is NULL.
        String unknown = myContext.getResources().getString(R.string.titleSelect);
        // NO_LOCALIZED_COLLATORS is the only flag and it holds no read-only bit, so this
        // connection is writable. addColumns relies on that to alter the table through the same
        // handle.
        SQLiteDatabase myDB = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (myDB == null)
            return null;
        ArrayList result = new ArrayList();
        try {
            String query = "";
            // The language only decides which name columns are read. Under en-US the English
            // surname, name and middle name are joined with spaces; otherwise the regional ones
            // are. Both branches alias the results as vname, partbname and psname, so the reading
            // code below serves both.
            if (MyConstants.curLang.equals("en-US")) {
                query = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.esurname || ' ' || tbl_voters.ename || ' ' || tbl_voters.emname) as vname," +
                        "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,tbl_voters.isdead," +
                        "tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr," +
                        "tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,tbl_voters.native,tbl_voters.aid," +
                        " tbl_subparts.epartbname as partbname,tbl_polling.epsname as psname,tbl_voters.homelocation,tbl_voters.previousward,tbl_voters.previousserial from tbl_voters LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
            } else {
                query = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.vsurname || ' ' || tbl_voters.vname || ' ' || tbl_voters.vmname) as vname," +
                        "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,tbl_voters.isdead," +
                        "tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr," +
                        "tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,tbl_voters.native,tbl_voters.aid," +
                        " tbl_subparts.partbname,tbl_polling.psname,tbl_voters.homelocation,tbl_voters.previousward,tbl_voters.previousserial from tbl_voters LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
            }
            // An empty where loads all voters, paged.
            if (!where.equals("")) {
                query = query.trim() + " WHERE " + where.trim();
            }
            Cursor cursor = null;
            // Sorting by name always uses the English name columns, even when regional names are
            // shown. Example: start=2000 gives LIMIT 2000,2000, which returns rows 2001 to 4000 of
            // the ordered result.
            if (sort) {
                cursor = myDB.rawQuery(query.trim() + " ORDER BY tbl_voters.esurname,tbl_voters.ename,tbl_voters.emname LIMIT " + start + ",2000", null);
            } else {
                // Unsorted pages are ordered by _id, so the same offset always gives the same rows
                // from one call to the next.
                cursor = myDB.rawQuery(query.trim() + " ORDER BY tbl_voters._id LIMIT " + start + ",2000", null);
            }
            // An empty page returns null rather than an empty list, so callers must check for
            // null. The finally block still closes the connection.
            if (cursor == null || cursor.getCount() < 1)
                return null;
            cursor.moveToFirst();
            int i = 0;
            do {
                VoterInfo vInfo = new VoterInfo();
                vInfo.vname = cursor.getString(cursor.getColumnIndex("vname"));
                // Numeric columns are read as strings and parsed. A NULL in any of them makes
                // parseInt throw, which ends in the catch below.
                vInfo.voterno = Integer.parseInt(cursor.getString(cursor.getColumnIndex("voterno")));
                vInfo.partbname = cursor.getString(cursor.getColumnIndex("partbname"));
                vInfo.age = cursor.getString(cursor.getColumnIndex("age"));
                vInfo._id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id")));
                vInfo.adhar = cursor.getString(cursor.getColumnIndex("adhar")) == null ? unknown : cursor.getString(cursor.getColumnIndex("adhar"));
                vInfo.aid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("aid")));
                vInfo.aniversary = cursor.getString(cursor.getColumnIndex("aniversary")) == null ? unknown : cursor.getString(cursor.getColumnIndex("aniversary"));
                vInfo.baselaid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("baselaid")));
                vInfo.basepartid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("basepartid")));
                vInfo.baseserial = Integer.parseInt(cursor.getString(cursor.getColumnIndex("baseserial")));
                vInfo.birthdate = cursor.getString(cursor.getColumnIndex("birthdate")) == null ? unknown : cursor.getString(cursor.getColumnIndex("birthdate"));
                vInfo.blood = cursor.getString(cursor.getColumnIndex("blood")) == null ? unknown : cursor.getString(cursor.getColumnIndex("blood"));
                vInfo.color = cursor.getString(cursor.getColumnIndex("color"));
                vInfo.aid = cursor.getString(cursor.getColumnIndex("aid")) == null ? 1 : Integer.parseInt(cursor.getString(cursor.getColumnIndex("aid")));
                vInfo.fid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("fid")));
                vInfo.gid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("gid")));
                vInfo.houseno = cursor.getString(cursor.getColumnIndex("houseno"));
                vInfo.housetype = cursor.getString(cursor.getColumnIndex("housetype")) == null ? unknown : cursor.getString(cursor.getColumnIndex("housetype"));
                vInfo.isdead = cursor.getString(cursor.getColumnIndex("isdead"));
                vInfo.isvoted = cursor.getString(cursor.getColumnIndex("isvoted"));
                vInfo.jid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("jid")));
                vInfo.kid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("kid")));
                vInfo.mobile = cursor.getString(cursor.getColumnIndex("mobile")) == null ? unknown : cursor.getString(cursor.getColumnIndex("mobile"));
                vInfo.nativePlace = cursor.getString(cursor.getColumnIndex("native")) == null ? unknown : cursor.getString(cursor.getColumnIndex("native"));
                vInfo.newaddr = cursor.getString(cursor.getColumnIndex("newaddr")) == null ? unknown : cursor.getString(cursor.getColumnIndex("newaddr"));
                vInfo.oid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("oid")));
                vInfo.photo = cursor.getString(cursor.getColumnIndex("photo"));
                vInfo.psid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("psid")));
                vInfo.psname = cursor.getString(cursor.getColumnIndex("psname"));
                vInfo.rid = cursor.getString(cursor.getColumnIndex("rid"));
                vInfo.sex = cursor.getString(cursor.getColumnIndex("sex"));
                vInfo.spid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("spid")));
                vInfo.status = cursor.getString(cursor.getColumnIndex("status"));
                vInfo.vcard = cursor.getString(cursor.getColumnIndex("vcard"));
                vInfo.homelocation = cursor.getString(cursor.getColumnIndex("homelocation")) == null ? "" : cursor.getString(cursor.getColumnIndex("homelocation"));
                // Rows without a previous ward or serial fall back to the current psid and voter
                // number, the same values addColumns writes when it creates these columns.
                vInfo.previousward = cursor.getString(cursor.getColumnIndex("previousward")) == null ? vInfo.psid : Integer.parseInt(cursor.getString(cursor.getColumnIndex("previousward")));
                vInfo.previousserial = cursor.getString(cursor.getColumnIndex("previousserial")) == null ? vInfo.voterno : Integer.parseInt(cursor.getString(cursor.getColumnIndex("previousserial")));
                // Example: psid 12 and voter number 345 give "12/345"; with useAssembly and
                // baselaid 7 the result is "7/12/345".
                String sub = vInfo.psid + "/" + vInfo.voterno;
                if (MyConstants.useAssembly) {
                    sub = vInfo.baselaid + "/" + vInfo.psid + "/" + vInfo.voterno;
                }
                // The constructor receives, in this order: the display name, the reference string,
                // the sub-part name, the row id, a "sex/age" label and the full record.
                voterData ol = new voterData(vInfo.vname, sub,
                        vInfo.partbname, vInfo._id, vInfo.sex + "/" + vInfo.age, vInfo);
                result.add(i, ol);
                i++;
            } while (cursor.moveToNext());
            cursor.close();
            return result;
        } catch (Exception e) {
            // Older databases lack the previousward/previousserial columns: add them and retry
            try {
                // Only an SQLiteException whose message starts with the missing previousward
                // column leads to the repair. Any other exception, including the
                // ClassCastException this cast throws for non-SQLite errors, reaches the inner
                // catch, which rethrows the original exception to the caller.
                SQLiteException exx = (SQLiteException) e;
                if (!exx.getMessage().startsWith("no such column: tbl_voters.previousward")) {
                    throw e;
                }
                if (addColumns(myDB)) {
                    // Once the columns exist, the whole page is loaded again by a fresh call with
                    // the same arguments. That call opens its own connection, and this one is
                    // closed by the finally block after the result comes back.
                    return getAllVoters(start, where, sort);
                }
            } catch (Exception ee) {
                throw e;
            }
        } finally {
            myDB.close();
        }
        return result;
    }


    /**
     * Adds the two history columns and fills them with each voter's current psid and voter number,
     * so previous ward and serial start out equal to the present ones. Returns true after all
     * three statements succeed; any failure is rethrown to getAllVoters.
     */
    private boolean addColumns(SQLiteDatabase myDB) {
        try {
            myDB.execSQL("alter TABLE tbl_voters add column previousward INTEGER");
            myDB.execSQL("alter TABLE tbl_voters add column previousserial INTEGER");
            myDB.execSQL("update tbl_voters set previousward=psid,previousserial=voterno");
            return true;
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Lists the other members of a family: voters with the same fid, excluding the voter whose _id
     * is id. It uses the same query and row mapping as getAllVoters, without paging and without
     * the history columns, so no column repair is needed. Returns null when there are no other
     * members; errors are rethrown after the connection is closed.
     */
    public ArrayList getFamily(int fid, int id) {
        String unknown = myContext.getResources().getString(R.string.titleSelect);
        SQLiteDatabase myDB = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (myDB == null)
            return null;
        ArrayList result = new ArrayList();
        try {
            // Example: fid 40 and id 1001 give tbl_voters.fid=40 AND tbl_voters._id!=1001.
            String where = "tbl_voters.fid=" + fid + " AND tbl_voters._id!=" + id;
            String query = "";
            if (MyConstants.curLang.equals("en-US")) {
                query = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.esurname || ' ' || tbl_voters.ename || ' ' || tbl_voters.emname) as vname," +
                        "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,tbl_voters.isdead," +
                        "tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr," +
                        "tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,tbl_voters.native,tbl_voters.aid," +
                        " tbl_subparts.epartbname as partbname,tbl_polling.epsname as psname,tbl_voters.homelocation from tbl_voters LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
            } else {
                query = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.vsurname || ' ' || tbl_voters.vname || ' ' || tbl_voters.vmname) as vname," +
                        "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,tbl_voters.isdead," +
                        "tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr," +
                        "tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,tbl_voters.native,tbl_voters.aid," +
                        " tbl_subparts.partbname,tbl_polling.psname,tbl_voters.homelocation from tbl_voters LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
            }
            if (!where.equals("")) {
                query = query.trim() + " WHERE " + where.trim();
            }
            Cursor cursor = myDB.rawQuery(query, null);
            if (cursor == null || cursor.getCount() < 1)
                return null;
            cursor.moveToFirst();
            int i = 0;
            do {
                VoterInfo vInfo = new VoterInfo();
                vInfo.vname = cursor.getString(cursor.getColumnIndex("vname"));
                vInfo.voterno = Integer.parseInt(cursor.getString(cursor.getColumnIndex("voterno")));
                vInfo.partbname = cursor.getString(cursor.getColumnIndex("partbname"));
                vInfo.age = cursor.getString(cursor.getColumnIndex("age"));
                vInfo._id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id")));
                vInfo.adhar = cursor.getString(cursor.getColumnIndex("adhar")) == null ? unknown : cursor.getString(cursor.getColumnIndex("adhar"));
                vInfo.aid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("aid")));
                vInfo.aniversary = cursor.getString(cursor.getColumnIndex("aniversary")) == null ? unknown : cursor.getString(cursor.getColumnIndex("aniversary"));
                vInfo.baselaid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("baselaid")));
                vInfo.basepartid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("basepartid")));
                vInfo.baseserial = Integer.parseInt(cursor.getString(cursor.getColumnIndex("baseserial")));
                vInfo.birthdate = cursor.getString(cursor.getColumnIndex("birthdate")) == null ? unknown : cursor.getString(cursor.getColumnIndex("birthdate"));
                vInfo.blood = cursor.getString(cursor.getColumnIndex("blood")) == null ? unknown : cursor.getString(cursor.getColumnIndex("blood"));
                vInfo.color = cursor.getString(cursor.getColumnIndex("color"));
                vInfo.aid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("aid")));
                vInfo.fid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("fid")));
                vInfo.gid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("gid")));
                vInfo.houseno = cursor.getString(cursor.getColumnIndex("houseno"));
                vInfo.housetype = cursor.getString(cursor.getColumnIndex("housetype")) == null ? unknown : cursor.getString(cursor.getColumnIndex("housetype"));
                vInfo.isdead = cursor.getString(cursor.getColumnIndex("isdead"));
                vInfo.isvoted = cursor.getString(cursor.getColumnIndex("isvoted"));
                vInfo.jid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("jid")));
                vInfo.kid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("kid")));
                vInfo.mobile = cursor.getString(cursor.getColumnIndex("mobile")) == null ? unknown : cursor.getString(cursor.getColumnIndex("mobile"));
                vInfo.nativePlace = cursor.getString(cursor.getColumnIndex("native")) == null ? unknown : cursor.getString(cursor.getColumnIndex("native"));
                vInfo.newaddr = cursor.getString(cursor.getColumnIndex("newaddr")) == null ? unknown : cursor.getString(cursor.getColumnIndex("newaddr"));
                vInfo.oid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("oid")));
                vInfo.photo = cursor.getString(cursor.getColumnIndex("photo"));
                vInfo.psid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("psid")));
                vInfo.psname = cursor.getString(cursor.getColumnIndex("psname"));
                vInfo.rid = cursor.getString(cursor.getColumnIndex("rid"));
                vInfo.sex = cursor.getString(cursor.getColumnIndex("sex"));
                vInfo.spid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("spid")));
                vInfo.status = cursor.getString(cursor.getColumnIndex("status"));
                vInfo.vcard = cursor.getString(cursor.getColumnIndex("vcard"));
                vInfo.homelocation = cursor.getString(cursor.getColumnIndex("homelocation")) == null ? "" : cursor.getString(cursor.getColumnIndex("homelocation"));
                // The reference string here is always psid/voterno; useAssembly is not consulted.
                voterData ol = new voterData(vInfo.vname,                // first item
                        vInfo.psid + "/" + vInfo.voterno, // second item
                        vInfo.partbname, vInfo._id, vInfo.sex + "/" + vInfo.age, vInfo);
                result.add(i, ol);
                i++;
            } while (cursor.moveToNext());
            cursor.close();
            return result;
        } catch (Exception e) {
            throw e;
        } finally {
            myDB.close();
        }
    }

    /**
     * Returns columns 1 and 2 of settings row 4 joined by "*", for example "m*e" when they hold m
     * and e; saveLicense writes these columns as valm and vale. Returns "0" when the row is
     * missing or reading fails, and a failure leaves the shared connection open.
     */
    public String getLicense() {
        String vals = "0";
        String valm = "";
        String vale = "";
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            Cursor cursor = myDataBase.rawQuery("select * from tbl_settings where _id=4", null);
            if (cursor.moveToFirst()) {
                do {
                    // If several rows match, the loop keeps only the last one.
                    valm = cursor.getString(1).trim();
                    vale = cursor.getString(2).trim();
                    vals = valm + "*" + vale;
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
            vals = "0";
        }
        return vals;
    }

    /**
     * Returns true unless settings row 3 holds exactly "Inactive" after trimming. A missing row, a
     * NULL value (whose trim throws into the empty catch) or any other error leaves the default
     * true.
     */
    public boolean getAppValidity() {
        boolean val = true;
        String vale = "Inactive";
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            Cursor cursor = myDataBase.rawQuery("select vale from tbl_settings where _id=3", null);
            if (cursor.moveToFirst()) {
                do {
                    vale = cursor.getString(0).trim();
                    if (vale.equals("Inactive")) {
                        val = false;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return val;
    }

    /**
     * Writes both license parts into settings row 4. Returns true whenever updateRecord finishes
     * without throwing, even if no row matched, and false only on an exception.
     */
    public boolean saveLicense(String valm, String vale) {
        boolean res = false;
        HashMap<String, String> values = new HashMap<>();
        values.put("valm", valm);
        values.put("vale", vale);
        try {
            res = updateRecord(values, "tbl_settings", "_id=4");
            return true;
        } catch (Exception e) {
            res = false;
        }
        return res;
    }

    /**
     * Builds a two-part string "jat#occupation" from the lookup tables, using the voter's jid and
     * oid. English names are read under en-US and the names in column 1 otherwise. Example: jat
     * name X and occupation Y give "X#Y". With no jat row the string starts with "#", and with no
     * occupation row nothing follows the "#". Uses its own connection, closed in finally.
     */
    public String getOtherData(VoterInfo vInfo) {
        SQLiteDatabase myDB = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (myDB == null)
            return null;
        String result = "";
        try {
            String query = "select jid,jatm,jate from tbl_jat where jid=" + vInfo.jid;
            Cursor cursor = myDB.rawQuery(query, null);
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToFirst();
                do {
                    if (MyConstants.curLang.equals("en-US"))
                        result = cursor.getString(2) + "#";
                    else
                        result = cursor.getString(1) + "#";
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                result = "#";
            }

            query = "select oid,occum,occue from tbl_occupation where oid=" + vInfo.oid;
            cursor = myDB.rawQuery(query, null);
            // A miss on occupation returns the jat part alone, which already ends in "#".
            if (cursor == null || cursor.getCount() < 1)
                return result;
            cursor.moveToFirst();
            do {
                if (MyConstants.curLang.equals("en-US"))
                    result += cursor.getString(2);
                else
                    result += cursor.getString(1);
            } while (cursor.moveToNext());
            cursor.close();
            return result;
        } catch (Exception e) {
            throw e;
        } finally {
            myDB.close();
        }
    }

    /**
     * Copies every map entry into ContentValues as a string and inserts one row into tbl.
     * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so true means a
     * positive row id. The shared connection is opened if needed and closed afterwards, so calls
     * can be made one after another.
     */
    public boolean insertRecord(HashMap<String, String> values, String tbl) {
        boolean result = false;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        ContentValues cv = new ContentValues();
        for (Object keyObject : values.keySet()) {
            String key = keyObject.toString();
            cv.put(key, values.get(key));
        }
        long rowinserted = myDataBase.insert(tbl, null, cv);
        result = rowinserted > 0;
        closeDatabase();
        return result;
    }

    /**
     * Passes where as a raw clause with no arguments, and a null where deletes every row. Returns
     * true when at least one row was deleted.
     */
    public boolean deleteRecord(String tbl, String where) {
        boolean val = false;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();

        val = myDataBase.delete(tbl, where, null) > 0;
        closeDatabase();
        return val;
    }

    /**
     * Updates the rows of tbl that match the raw where clause, binding all values as strings.
     * Returns true only when at least one row changed. An exception is rethrown unchanged and
     * skips closeDatabase, which leaves the shared connection open; the next caller's isOpen check
     * then reuses it.
     */
    public boolean updateRecord(HashMap<String, String> values, String tbl, String where) throws Exception {
        boolean result = false;
        try {
            if (myDataBase == null)
                openDataBase();
            if (!myDataBase.isOpen())
                openDataBase();
            ContentValues cv = new ContentValues();
            for (String key : values.keySet()) {
                cv.put(key, values.get(key));

            }
            int rowaffected = myDataBase.update(tbl, cv, where, null);
            result = rowaffected > 0;
            closeDatabase();
        }catch (Exception e){
            throw e;
        }
        return result;
    }


    /**
     * Reads column 0 from tbl_msgs for message id mid, keeping the trimmed value of the last
     * matching row; mid 0 switches to an aggregate query over the whole table. Returns an empty
     * string when nothing matches. Exceptions, including one from trimming a NULL column, are
     * rethrown.
     */
    public String getMessage(int mid) throws Exception {
        String msg = "";
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();

        try {
            String qry = "select msg from tbl_msgs where mid=" + mid;
            if (mid == 0) {
                qry = "select MAX(mid),msg from tbl_msgs";
            }
            Cursor cursor = myDataBase.rawQuery(qry, null);
            if (cursor.moveToFirst()) {
                do {
                    msg = cursor.getString(0).trim();
                } while (cursor.moveToNext());
            }
            cursor.close();

            closeDatabase();
        } catch (Exception e) {
            throw e;
        }
        return msg;
    }

    /**
     * Loads tbl_karykarta into the shared six-key row format: kname is the name, and _id goes into
     * the id keys and, in this loader, into KEY_ENGNAME. Like the other list loaders, it returns
     * null rather than an empty list when the table has no rows or the query fails.
     */
    public List<HashMap<String, String>> getKarykartaData() {
        List<HashMap<String, String>> result = null;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            Cursor cursor = myDataBase.rawQuery("select kname,_id from tbl_karykarta", null);
            if (cursor.moveToFirst()) {
                result = new ArrayList<HashMap<String, String>>();
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(KEY_NAME, cursor.getString(0).trim());
                    map.put(KEY_PARTID, cursor.getString(1).trim());
                    map.put(KEY_SUBPART, cursor.getString(1).trim());
                    map.put(KEY_MALE, "");
                    map.put(KEY_FEMALE, "");
                    map.put(KEY_ENGNAME, cursor.getString(1).trim());
                    result.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Under en-US the English column is selected twice, so the name is English. KEY_ENGNAME is
     * also read from column 1, so outside en-US it holds the same regional name as KEY_NAME.
     */
    public List<HashMap<String, String>> getJatData() {
        List<HashMap<String, String>> result = null;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            String query = "Select jid,jatm,jate from tbl_jat";
            if (MyConstants.curLang.equals("en-US"))
                query = "Select jid,jate,jate from tbl_jat";
            Cursor cursor = myDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = new ArrayList<HashMap<String, String>>();
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(KEY_NAME, cursor.getString(1).trim());
                    map.put(KEY_PARTID, cursor.getString(0).trim());
                    map.put(KEY_SUBPART, cursor.getString(0).trim());
                    map.put(KEY_MALE, "");
                    map.put(KEY_FEMALE, "");
                    map.put(KEY_ENGNAME, cursor.getString(1).trim());
                    result.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Loads villages as list rows. With addAll, a first entry with id 0 is added, labelled All
     * under en-US and with a regional label otherwise. It is added inside the first-row branch, so
     * it appears only when at least one village exists.
     */
    public List<HashMap<String, String>> getVillageData(boolean addAll) {
        List<HashMap<String, String>> result = null;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            String query = "Select _id,gaon,egaon from tbl_gaon";
            if (MyConstants.curLang.equals("en-US"))
                query = "Select _id,egaon,egaon from tbl_gaon";
            // ORDER BY is appended after the language choice, so both branches sort by the English
            // name.
            query += " ORDER BY egaon";
            Cursor cursor = myDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = new ArrayList<HashMap<String, String>>();
                if (addAll) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    if (MyConstants.curLang.equals("en-US"))
                        map.put(KEY_NAME, "All");
                    else
                        map.put(KEY_NAME, "सर्व");
                    map.put(KEY_PARTID, 0 + "");
                    map.put(KEY_SUBPART, 0 + "");
                    map.put(KEY_ENGNAME, "All");

                    map.put(KEY_MALE, "");
                    map.put(KEY_FEMALE, "");
                    result.add(map);
                }
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(KEY_NAME, cursor.getString(1).trim());
                    map.put(KEY_PARTID, cursor.getString(0).trim());
                    map.put(KEY_SUBPART, cursor.getString(0).trim());
                    map.put(KEY_ENGNAME, cursor.getString(2).trim());
                    map.put(KEY_MALE, "");
                    map.put(KEY_FEMALE, "");
                    result.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Builds one entry per booth with male and female voter counts. The counts come from
     * correlated subqueries that match the sex column against two fixed regional labels. KEY_NAME
     * reads "id:- name", for example "12:- " followed by the booth name, and KEY_ENGNAME always
     * holds the English booth name.
     */
    public List<HashMap<String, String>> getListData() {
        List<HashMap<String, String>> result = null;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            String query = "select tbl_polling._id,(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='पुरुष') as male,(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='स्त्री') as female,tbl_polling.psname,tbl_polling.epsname from tbl_polling LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID GROUP BY tbl_voters.boothID ORDER BY tbl_voters.boothID";
            if (MyConstants.curLang.equals("en-US"))
                query = "select tbl_polling._id,(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='पुरुष') as male,(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='स्त्री') as female,tbl_polling.epsname,tbl_polling.epsname from tbl_polling LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID GROUP BY tbl_voters.boothID ORDER BY tbl_voters.boothID";
            Cursor cursor = myDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = new ArrayList<HashMap<String, String>>();
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(KEY_NAME, cursor.getString(0).trim() + ":- " + cursor.getString(3).trim());
                    map.put(KEY_PARTID, cursor.getString(0).trim());
                    map.put(KEY_SUBPART, cursor.getString(0).trim());
                    map.put(KEY_MALE, cursor.getString(1).trim());
                    map.put(KEY_FEMALE, cursor.getString(2).trim());
                    map.put(KEY_ENGNAME, cursor.getString(4).trim());
                    result.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Lists sub-parts ordered by part and sub-part number. The male and female values are the
     * totals stored in tbl_subparts, not counts computed from tbl_voters. Both id keys hold the
     * sub-part _id.
     */
    public List<HashMap<String, String>> getAddresswiseData() {
        List<HashMap<String, String>> result = null;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            String query = "SELECT _id,pid,male,female,partbname,epartbname from tbl_subparts ORDER BY pid,spid";
            if (MyConstants.curLang.equals("en-US"))
                query = "SELECT _id,pid,male,female,epartbname,epartbname from tbl_subparts ORDER BY pid,spid";
            Cursor cursor = myDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = new ArrayList<HashMap<String, String>>();
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(KEY_NAME, cursor.getString(4).trim());
                    map.put(KEY_PARTID, cursor.getString(0).trim());
                    map.put(KEY_SUBPART, cursor.getString(0).trim());
                    map.put(KEY_MALE, cursor.getString(2).trim());
                    map.put(KEY_FEMALE, cursor.getString(3).trim());
                    map.put(KEY_ENGNAME, cursor.getString(5).trim());
                    result.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The six keys hold other data here: KEY_PARTID holds the address and KEY_MALE the mobile
     * number, and the name fills both name keys.
     */
    public List<HashMap<String, String>> getNewVoterData() {
        List<HashMap<String, String>> result = null;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            Cursor cursor = myDataBase.rawQuery("select id,name,addr,mob from tbl_newvoters", null);
            if (cursor.moveToFirst()) {
                result = new ArrayList<HashMap<String, String>>();
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(KEY_NAME, cursor.getString(1).trim());
                    map.put(KEY_PARTID, cursor.getString(2).trim());
                    map.put(KEY_SUBPART, "");
                    map.put(KEY_MALE, cursor.getString(3).trim());
                    map.put(KEY_FEMALE, "");
                    map.put(KEY_ENGNAME, cursor.getString(1).trim());
                    result.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Lists institutes with instID in KEY_PARTID and the name in both name keys. KEY_SUBPART is
     * left empty, unlike the loaders that copy the id into it.
     */
    public List<HashMap<String, String>> getSchoolData() {
        List<HashMap<String, String>> result = null;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            Cursor cursor = myDataBase.rawQuery("select instID,institute from tbl_institute", null);
            if (cursor.moveToFirst()) {
                result = new ArrayList<HashMap<String, String>>();
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(KEY_NAME, cursor.getString(1).trim());
                    map.put(KEY_PARTID, cursor.getString(0).trim());
                    map.put(KEY_SUBPART, "");
                    map.put(KEY_MALE, "");
                    map.put(KEY_FEMALE, "");
                    map.put(KEY_ENGNAME, cursor.getString(1).trim());
                    result.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Groups voters by English surname, the most frequent first. KEY_MALE holds the count and
     * KEY_PARTID the English surname that forms the group. Outside en-US the shown name is
     * vsurname taken from one row of each group, since SQLite returns a bare column from an
     * arbitrary row in a GROUP BY. Example: 120 voters sharing one English surname give an entry
     * whose KEY_MALE is "120".
     */
    public List<HashMap<String, String>> getSurnamewiseData() {
        List<HashMap<String, String>> result = null;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            String query = "select vsurname,COUNT(voterno),esurname as mainsurname from tbl_voters GROUP BY esurname ORDER BY COUNT(voterno) DESC";
            if (MyConstants.curLang.equals("en-US"))
                query = "select esurname,COUNT(voterno),esurname as mainsurname from tbl_voters GROUP BY esurname ORDER BY COUNT(voterno) DESC";
            Cursor cursor = myDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = new ArrayList<HashMap<String, String>>();
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(KEY_NAME, cursor.getString(0).trim());
                    map.put(KEY_PARTID, cursor.getString(2).trim());
                    map.put(KEY_SUBPART, "");
                    map.put(KEY_MALE, cursor.getString(1).trim());
                    map.put(KEY_FEMALE, "");
                    map.put(KEY_ENGNAME, cursor.getString(2).trim());
                    result.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * The English name in column 0 serves as both KEY_PARTID and KEY_ENGNAME. The shown name
     * switches to vname outside en-US, and nos goes into KEY_MALE.
     */
    public List<HashMap<String, String>> getDubarData() {
        List<HashMap<String, String>> result = null;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            Cursor cursor = myDataBase.rawQuery("SELECT ename,vname,nos FROM tbl_dubar", null);
            if (cursor.moveToFirst()) {
                result = new ArrayList<HashMap<String, String>>();
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    if (MyConstants.curLang.equals("en-US"))
                        map.put(KEY_NAME, cursor.getString(0).trim());
                    else
                        map.put(KEY_NAME, cursor.getString(1).trim());
                    map.put(KEY_PARTID, cursor.getString(0).trim());
                    map.put(KEY_SUBPART, "");
                    map.put(KEY_MALE, cursor.getString(2).trim());
                    map.put(KEY_FEMALE, "");
                    map.put(KEY_ENGNAME, cursor.getString(0).trim());
                    result.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The shown name is occue under en-US and occum otherwise; oid fills both id keys and occue
     * always fills KEY_ENGNAME.
     */
    public List<HashMap<String, String>> getOccupationData() {
        List<HashMap<String, String>> result = null;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            String query = "select occum,oid,occue from tbl_occupation";
            if (MyConstants.curLang.equals("en-US"))
                query = "select occue,oid,occue from tbl_occupation";
            Cursor cursor = myDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = new ArrayList<HashMap<String, String>>();
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(KEY_NAME, cursor.getString(0).trim());
                    map.put(KEY_PARTID, cursor.getString(1).trim());
                    map.put(KEY_SUBPART, cursor.getString(1).trim());
                    map.put(KEY_MALE, "");
                    map.put(KEY_FEMALE, "");
                    map.put(KEY_ENGNAME, cursor.getString(2).trim());
                    result.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Builds one entry per voter row, so repeated places appear repeatedly and the list is as long
     * as tbl_voters. The place text fills every id and name key.
     */
    public List<HashMap<String, String>> getNativeData() {
        List<HashMap<String, String>> result = null;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            Cursor cursor = myDataBase.rawQuery("Select `native` from tbl_voters", null);
            if (cursor.moveToFirst()) {
                result = new ArrayList<HashMap<String, String>>();
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(KEY_NAME, cursor.getString(0).trim());
                    map.put(KEY_PARTID, cursor.getString(0).trim());
                    map.put(KEY_SUBPART, cursor.getString(0).trim());
                    map.put(KEY_MALE, "");
                    map.put(KEY_FEMALE, "");
                    map.put(KEY_ENGNAME, cursor.getString(0).trim());
                    result.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Lists areas with aid as the id. The English name is always in KEY_ENGNAME, and the shown
     * name is regional unless the language is en-US.
     */
    public List<HashMap<String, String>> getNewAddressData() {
        List<HashMap<String, String>> result = null;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            String query = "select aid,aname,aenglish from tbl_area";
            if (MyConstants.curLang.equals("en-US"))
                query = "select aid,aenglish,aenglish from tbl_area";
            Cursor cursor = myDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = new ArrayList<HashMap<String, String>>();
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(KEY_NAME, cursor.getString(1).trim());
                    map.put(KEY_PARTID, cursor.getString(0).trim());
                    map.put(KEY_SUBPART, cursor.getString(0).trim());
                    map.put(KEY_MALE, "");
                    map.put(KEY_FEMALE, "");
                    map.put(KEY_ENGNAME, cursor.getString(2).trim());
                    result.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Builds thirteen entries without touching the database: index 0 is Today and indices 1 to 12
     * are the months, so KEY_PARTID "1" is January. Only mr-IN changes the shown names.
     * KEY_ENGNAME is always English, and gu-IN uses the English names as well.
     */
    public List<HashMap<String, String>> getMonths() {
        String[] months = {"Today", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        String[] eMonth = {"Today", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        if (MyConstants.curLang.equals("mr-IN")) {
            months = new String[]{"आज", "जानेवारी", "फेब्रुवारी", "मार्च", "एप्रिल", "मे", "जून", "जुलै", "ऑगस्ट", "सप्टेंबर", "ऑक्टोबर", "नोव्हेंबर", "डिसेंबर"};
            eMonth = new String[]{"Today", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        } else if (MyConstants.curLang.equals("gu-IN")) {
            months = new String[]{"Today", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
            eMonth = new String[]{"Today", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        }
        List<HashMap<String, String>> result = null;
        try {
            result = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < months.length; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(KEY_NAME, months[i]);
                map.put(KEY_PARTID, String.valueOf(i));
                map.put(KEY_SUBPART, String.valueOf(i));
                map.put(KEY_MALE, "");
                map.put(KEY_FEMALE, "");
                map.put(KEY_ENGNAME, eMonth[i]);
                result.add(map);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Builds four colour entries whose id keys and KEY_ENGNAME hold the English colour name, for
     * example Red. The regional names in the first array are shown for every language except en-US
     * and gu-IN.
     */
    public List<HashMap<String, String>> getColors() {
        String[] colors = {"लाल", "पिवळा", "हिरवा", "इतर"};
        String[] colorsE = {"Red", "Yellow", "Green", "Other"};
        if (MyConstants.curLang.equals("en-US")) {
            colors = new String[]{"Red", "Yellow", "Green", "Other"};
        } else if (MyConstants.curLang.equals("gu-IN")) {
            colors = new String[]{"Red", "Yellow", "Green", "Other"};
        }
        List<HashMap<String, String>> result = null;
        try {
            result = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < colors.length; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(KEY_NAME, colors[i]);
                map.put(KEY_PARTID, colorsE[i]);
                map.put(KEY_SUBPART, colorsE[i]);
                map.put(KEY_MALE, "");
                map.put(KEY_FEMALE, "");
                map.put(KEY_ENGNAME, colorsE[i]);
                result.add(map);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Aggregates sub-parts by part number: the stored male and female totals are summed, the
     * highest spid goes into KEY_SUBPART, and the booth name is joined on pid. Example: part 12
     * with sub-parts 1 to 4 holding 100, 120, 90 and 110 males gives KEY_MALE "420", KEY_SUBPART
     * "4" and a name of the form "12:- booth name".
     */
    public List<HashMap<String, String>> getPollingListData() {
        List<HashMap<String, String>> result = null;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            String query = "SELECT MAX(tbl_subparts.spid),tbl_subparts.pid,SUM(tbl_subparts.male),SUM(tbl_subparts.female),tbl_polling.psname,tbl_polling.epsname from tbl_subparts LEFT JOIN tbl_polling on tbl_subparts.pid=tbl_polling._id GROUP BY pid ORDER BY pid";
            if (MyConstants.curLang.equals("en-US"))
                query = "SELECT MAX(tbl_subparts.spid),tbl_subparts.pid,SUM(tbl_subparts.male),SUM(tbl_subparts.female),tbl_polling.epsname,tbl_polling.epsname from tbl_subparts LEFT JOIN tbl_polling on tbl_subparts.pid=tbl_polling._id GROUP BY pid ORDER BY pid";
            Cursor cursor = myDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = new ArrayList<HashMap<String, String>>();
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(KEY_NAME, cursor.getString(1).trim() + ":- " + cursor.getString(4).trim());
                    map.put(KEY_PARTID, cursor.getString(1).trim());
                    map.put(KEY_SUBPART, cursor.getString(0).trim());
                    map.put(KEY_MALE, cursor.getString(2).trim());
                    map.put(KEY_FEMALE, cursor.getString(3).trim());
                    map.put(KEY_ENGNAME, cursor.getString(5).trim());
                    result.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Returns "aid-name" strings, for example "3-" followed by the area name. The array is sized
     * to the row count before the first row is read, so an empty table gives an empty array; null
     * comes back only when the query fails before that point.
     */
    public String[] getAreaData() {
        String[] result = null;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            String query = "select aid,aname from tbl_area";
            if (MyConstants.curLang.equals("en-US"))
                query = "select aid,aenglish from tbl_area";
            Cursor cursor = myDataBase.rawQuery(query, null);
            result = new String[cursor.getCount()];
            if (cursor.moveToFirst()) {
                int i = 0;
                do {
                    result[i] = cursor.getString(0).trim() + "-" + cursor.getString(1).trim();
                    i++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Runs a query supplied by the caller and fills a graphCord sized to its row count. Column 0
     * becomes the x label and column 1 the first series; with res true, column 2 also fills the
     * second series. Values must parse as integers. Returns null for an empty result; an error
     * after allocation returns the partly filled object.
     */
    public graphCord getXYValues(String query, boolean res) {
        graphCord result = null;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            Cursor cursor = myDataBase.rawQuery(query, null);
            if (cursor.getCount() > 0)
                result = new graphCord(cursor.getCount());
            if (result != null && cursor.moveToFirst()) {
                if (res) {
                    int i = 0;
                    do {
                        result.xLables[i] = cursor.getString(0).trim();
                        result.maleVals[i] = Integer.parseInt(cursor.getString(1).trim());
                        result.femaleVals[i] = Integer.parseInt(cursor.getString(2).trim());
                        i++;
                    } while (cursor.moveToNext());
                } else {
                    int i = 0;
                    do {
                        result.xLables[i] = cursor.getString(0).trim();
                        result.maleVals[i] = Integer.parseInt(cursor.getString(1).trim());
                        i++;
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns "name surname*mobile" strings for voters whose mobile is not empty text. A NULL
     * mobile does not satisfy mobile!='' in SQL, so those rows are left out. Errors are swallowed
     * and the list built so far is returned, so the result is never null.
     */
    public List<String> getVotersWithMobile() {
        List<String> result = new ArrayList<>();
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            String query = "select vname,vsurname,mobile from tbl_voters where mobile!=''";
            Cursor cursor = myDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    String val = cursor.getString(0).trim() + " " + cursor.getString(1).trim() + "*" + (cursor.getString(2) == null ? "" : cursor.getString(2));
                    result.add(val);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Queues one change in tbl_sync as flat text. Field names and values are each joined with "*",
     * for example fields [name, mobile] become "name*mobile", and the time of the change is
     * written as yyyy-MM-dd HH:mm:ss. The where value is whrValue for string keys and _id
     * otherwise.
     */
    public boolean _localSync(synchData synchD) {
        boolean result = false;
        HashMap<String, String> map = new HashMap<>();
        map.put("tbl", synchD.tbl);
        String tabFileds = "";
        for (int i = 0; i < synchD.tabFields.size(); i++) {
            tabFileds += "*" + synchD.tabFields.get(i);
        }
        // The loop puts "*" before every item, so only the first one needs stripping. An empty
        // list leaves an empty string.
        tabFileds = tabFileds.trim().startsWith("*") ? tabFileds.substring(1) : tabFileds;
        map.put("tabFields", tabFileds.trim());

        String tabVAlues = "";
        for (int i = 0; i < synchD.tabValues.size(); i++) {
            tabVAlues += "*" + synchD.tabValues.get(i);
        }
        tabVAlues = tabVAlues.trim().startsWith("*") ? tabVAlues.substring(1) : tabVAlues;
        map.put("tabValues", tabVAlues.trim());

        map.put("laid", String.valueOf(synchD.laid));
        map.put("partid", String.valueOf(synchD.partid));
        map.put("pdfid", String.valueOf(synchD.pdfid));
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime = dateFormat.format(calendar.getTime());
        map.put("updtOn", dateTime);
        map.put("whrField", synchD.whrField);
        if (synchD.isString)
            map.put("whrVal", String.valueOf(synchD.whrValue));
        else
            map.put("whrVal", String.valueOf(synchD._id));
        map.put("queryType", synchD.queryType);
        result = insertRecord(map, "tbl_sync");
        return result;
    }


    /**
     * Queues one change in tbl_sync2017 as a fastjson document of the whole synchData object,
     * after setting its updtOn to the current time; the same time also goes into its own column.
     * The caller's object keeps this new updtOn.
     */
    public boolean localSync(synchData synchD) {
        boolean result = false;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        synchD.updtOn = dateFormat.format(calendar.getTime());
        HashMap<String, String> map = new HashMap<>();
        String jsonData = JSON.toJSONString(synchD);
        map.put("syncObj", jsonData);
        map.put("updtOn", dateFormat.format(calendar.getTime()));
        result = insertRecord(map, "tbl_sync2017");
        return result;
    }

    /**
     * Reads settings row 5 as an integer. ifnull turns a NULL value into 0, and a missing row also
     * gives 0. Text that is not a number throws NumberFormatException to the caller and leaves the
     * shared connection open.
     */
    public Integer getsurveyGuyID() throws Exception {
        Integer val = 0;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            Cursor cursor = myDataBase.rawQuery("select ifnull(vale,0) from tbl_settings where _id=5", null);
            if (cursor.moveToFirst()) {
                do {
                    val = Integer.parseInt(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
            throw e;
        }
        return val;
    }

    /**
     * Works like getsurveyGuyID but reads settings row 7.
     */
    public Integer getMasterGuyID() throws Exception {
        Integer val = 0;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            Cursor cursor = myDataBase.rawQuery("select ifnull(vale,0) from tbl_settings where _id=7", null);
            if (cursor.moveToFirst()) {
                do {
                    val = Integer.parseInt(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
            throw e;
        }
        return val;
    }


    /**
     * Reads every queued tbl_sync2017 row, rebuilds its synchData from the JSON in column 1 and
     * joins the documents with the nine-character separator ##ETECH##. Example: two rows give
     * json1##ETECH##json2 once the leading separator is cut off. Returns an empty string when the
     * queue is empty; errors are rethrown.
     */
    public String getLocalSynch() {
        Gson gson = new Gson();
        String jsonData = "";
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            Cursor cursor = myDataBase.rawQuery("select * from tbl_sync2017", null);
            if (cursor.moveToFirst()) {
                do {
                    synchData sync = JSON.parseObject(cursor.getString(1).trim(), synchData.class);
                    // qid is overwritten with the queue row id from column 0 rather than taken
                    // from the stored JSON.
                    sync.qid = cursor.getInt(0);
                    jsonData += "##ETECH##" + JSON.toJSONString(sync);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
            throw e;
        }
        // substring(9) removes exactly the length of ##ETECH##.
        jsonData = jsonData.startsWith("##ETECH##") ? jsonData.substring(9) : jsonData;
        return jsonData;
    }


    /**
     * Reads tbl_sync by column position 0 to 10: id, table, fields, values, laid, partid, pdfid,
     * time, where field, where value and query type. Each record is serialised with Gson, and the
     * records are joined by ##ETECH##. The starred field and value strings go into sendTabs and
     * sendVals as they are.
     */
    public String _getLocalSynch() {
        Gson gson = new Gson();
        String jsonData = "";
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            Cursor cursor = myDataBase.rawQuery("select * from tbl_sync", null);
            if (cursor.moveToFirst()) {
                do {
                    synchData sync = new synchData();
                    sync.qid = Integer.parseInt(cursor.getString(0).trim());
                    sync.tbl = cursor.getString(1).trim();
                    sync.sendTabs = cursor.getString(2).trim();
                    sync.sendVals = cursor.getString(3).trim();
                    sync.laid = Integer.parseInt(cursor.getString(4).trim());
                    sync.partid = Integer.parseInt(cursor.getString(5).trim());
                    sync.pdfid = Integer.parseInt(cursor.getString(6).trim());
                    sync.updtOn = cursor.getString(7).trim();
                    sync.whrField = cursor.getString(8).trim();
                    // A where value that parses as an integer becomes _id. Any other text sets
                    // isString and is kept as whrValue, the same split _localSync makes when it
                    // writes the value.
                    try {
                        sync._id = Integer.parseInt(cursor.getString(9).trim());
                    } catch (Exception e) {
                        sync.isString = true;
                        sync.whrValue = cursor.getString(9).trim();
                    }
                    sync.queryType = cursor.getString(10).trim();
                    jsonData += "##ETECH##" + gson.toJson(sync);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
            throw e;
        }
        jsonData = jsonData.startsWith("##ETECH##") ? jsonData.substring(9) : jsonData;
        return jsonData;
    }


    /**
     * Wraps a name in double quotes and doubles any quotes inside, so SQLite reads it as one
     * identifier. Example: a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Turns a value that may be written as an SQL string literal into plain text for binding.
     * Surrounding spaces are trimmed, then one pair of enclosing single quotes is removed and
     * doubled quotes inside become single. Example: 'it''s' becomes it's; 42 stays 42; null stays
     * null.
     */
    private static String literalValue(String value) {
        if (value == null)
            return null;
        String v = value.trim();
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
            return v.substring(1, v.length() - 1).replace("''", "'");
        }
        return v;
    }

    /**
     * Finds the id of a lookup entry whose name matches val in either language column, for the id
     * fields jid, kid, oid and aid. Returns the last match, or 0 when nothing matches or field is
     * not one of the four. It uses the shared connection without opening it, so it must run while
     * the caller holds the connection open, as applyRemoteSync does.
     */
    private int getExistsID(String field, String val) {
        int id = 0;
        String query = "";
        String[] args = null;
        switch (field) {
            case "jid":
                query = "select jid from tbl_jat where jatm=? or jate=?";
                args = new String[]{val, val};
                break;
            case "kid":
                query = "select _id from tbl_karykarta where kname=?";
                args = new String[]{val};
                break;
            case "oid":
                query = "select oid from tbl_occupation where occum=? or occue=?";
                args = new String[]{val, val};
                break;
            case "aid":
                query = "select aid from tbl_area where aname=? or aenglish=?";
                args = new String[]{val, val};
                break;
        }
        if (!query.isEmpty()) {
            Cursor c = myDataBase.rawQuery(query, args);
            if (c.moveToFirst()) {
                do {
                    id = c.getInt(0);
                } while (c.moveToNext());
            }
            c.close();
        }
        return id;
    }


    /**
     * Applies a batch of remote change records in one transaction on the shared connection. Each
     * record is split on "#" and is used only when it has exactly five parts: part 0 is its serial
     * and part 2 a synchData JSON. Update records become an UPDATE and all others an
     * insert-if-absent. The first failing record is logged and stops the batch, but the
     * transaction is still marked successful. Returns the serial of the last record handled, or 0.
     */
    public int applyRemoteSync(String[] result, boolean upt) {
        String qry = "";
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        myDataBase.beginTransaction();
        int id = 0;
        int lstSerial = 0;
        // Fixed-width formats for the baseref key: partid is padded to three digits and pdfid to
        // four.
        DecimalFormat df = new DecimalFormat("000");
        DecimalFormat df2 = new DecimalFormat("0000");
        for (int i = 0; i < result.length; i++) {
            qry = "";
            String fv = "";
            String fn = "";
            List<Object> insertArgs = new ArrayList<>();
            List<Object> whereArgs = new ArrayList<>();
            try {
                // Only parts 0 and 2 of the split record are read.
                String[] values = result[i].trim().split("\\#");
                if (values.length == 5) {
                    synchData pmData = JSON.parseObject(values[2], synchData.class);
                    if (pmData.queryType.trim().equals("Update")) {
                        // vals is indexed like tabFields, and each SET placeholder is appended in
                        // the same order, so the bound values line up with their placeholders.
                        String[] vals = new String[pmData.tabValues.size()];
                        int len = pmData.tabFields.size();
                        String af = "";
                        for (int u = 0; u < len; u++) {
                            String qy = "";
                            String[] qyArgs = null;
                            // lookup values are stored by id: ensure the entry exists, then swap field and value for its id
                            switch (pmData.tabFields.get(u)) {
                                case "kname":
                                    // INSERT ... SELECT ... WHERE NOT EXISTS adds the name only
                                    // when it is absent, so syncing the same value again creates
                                    // no second row.
                                    qy = "INSERT INTO tbl_karykarta(kname) SELECT ? WHERE NOT EXISTS(SELECT _id FROM tbl_karykarta WHERE kname=?);";
                                    qyArgs = new String[]{pmData.tabValues.get(u), pmData.tabValues.get(u)};
                                    pmData.tabFields.set(u, "kid");
                                    break;
                                case "jat":
                                    // Both language columns receive the same incoming text, and a
                                    // match on either column counts as existing.
                                    qy = "INSERT INTO tbl_jat(jatm,jate) SELECT ?,? WHERE NOT EXISTS(SELECT jid FROM tbl_jat WHERE jatm=? OR jate=?);";
                                    qyArgs = new String[]{pmData.tabValues.get(u).trim(), pmData.tabValues.get(u).trim(), pmData.tabValues.get(u).trim(), pmData.tabValues.get(u).trim()};
                                    pmData.tabFields.set(u, "jid");
                                    break;
                                case "occupation":
                                    qy = "INSERT INTO tbl_occupation(occum,occue) SELECT ?,? WHERE NOT EXISTS(SELECT oid FROM tbl_occupation WHERE occum=? OR occue=?);";
                                    qyArgs = new String[]{pmData.tabValues.get(u), pmData.tabValues.get(u), pmData.tabValues.get(u), pmData.tabValues.get(u)};
                                    pmData.tabFields.set(u, "oid");
                                    break;
                                case "aname":
                                    qy = "INSERT INTO tbl_area(aname,aenglish) SELECT ?,? WHERE NOT EXISTS(SELECT aid FROM tbl_area WHERE aname=? OR aenglish=?);";
                                    qyArgs = new String[]{pmData.tabValues.get(u), pmData.tabValues.get(u), pmData.tabValues.get(u), pmData.tabValues.get(u)};
                                    pmData.tabFields.set(u, "aid");
                                    break;
                            }
                            if (!qy.isEmpty()) {
                                myDataBase.execSQL(qy, qyArgs);
                                // The field has already been renamed to its id column, so
                                // getExistsID is asked for that id. Example: field kname with
                                // value X first ensures that tbl_karykarta has a row for X, then
                                // the field becomes kid and the value becomes that row's _id as
                                // text.
                                id = getExistsID(pmData.tabFields.get(u).trim(), pmData.tabValues.get(u).trim());
                                pmData.tabValues.set(u, String.valueOf(id));
                            }

                            // The first assignment starts the SET list and later ones are added
                            // after a comma, for example "kid"=?,"mobile"=?.
                            if (af.isEmpty()) {
                                af = quoteIdentifier(pmData.tabFields.get(u).trim()) + "=?";
                                vals[u] = pmData.tabValues.get(u).trim();
                            } else {
                                af += "," + quoteIdentifier(pmData.tabFields.get(u).trim()) + "=?";
                                vals[u] = pmData.tabValues.get(u).trim();
                            }
                        }
                        String qq = "";
                        Object[] updArgs = vals;
                        // A string key adds whrValue as one more argument at the end, after
                        // literalValue removes any SQL quoting.
                        if (pmData.isString) {
                            qq = "Update " + quoteIdentifier(pmData.tbl) + " set " + af + " WHERE " + quoteIdentifier(pmData.whrField) + "=?";
                            updArgs = Arrays.copyOf(vals, vals.length + 1, Object[].class);
                            updArgs[vals.length] = literalValue(pmData.whrValue);

                        } else {
                            // A numeric key matches on baseref, built as text from laid, then
                            // partid padded to three digits, then pdfid padded to four. Example:
                            // laid 12, partid 5 and pdfid 37 give baseref=120050037.
                            qq = "Update " + quoteIdentifier(pmData.tbl) + " set " + af + " WHERE baseref=" + getEnglish(pmData.laid + df.format(pmData.partid) + df2.format(pmData.pdfid));
                        }
                        // voter updates other than booth changes are applied only when requested
                        if (pmData.tbl.equals("tbl_voters")) {
                            // Only the first field is checked, so a record that lists boothID in a
                            // later position is treated as an ordinary voter update.
                            if (pmData.tabFields.get(0).equals("boothID")) {
                                myDataBase.execSQL(qq, updArgs);
                            } else if (upt) {
                                myDataBase.execSQL(qq, updArgs);

                            }
                        } else {
                            myDataBase.execSQL(qq, updArgs);
                        }
                    } else {
                        // Non-Update records insert a row only when no row already has the same
                        // values in all of the given fields.
                        for (int u = 0; u < pmData.tabFields.size(); u++) {
                            if (pmData.tabFields.get(u).trim() != "") {
                                if (qry.isEmpty())
                                    qry = quoteIdentifier(pmData.tabFields.get(u).trim()) + "=?";
                                else
                                    qry += " AND " + quoteIdentifier(pmData.tabFields.get(u).trim()) + "=?";
                                whereArgs.add(pmData.tabValues.get(u).trim());

                                fn += quoteIdentifier(pmData.tabFields.get(u).trim()) + ",";
                                fv += "?,";
                                insertArgs.add(pmData.tabValues.get(u));
                            }
                        }
                        if (qry.endsWith(","))
                            qry = qry.substring(0, qry.length() - 1);
                        if (fn.endsWith(","))
                            fn = fn.substring(0, fn.length() - 1);
                        if (fv.endsWith(","))
                            fv = fv.substring(0, fv.length() - 1);

                        // Example: table t with fields a and b and values x and y gives INSERT
                        // INTO "t"("a","b") SELECT ?,? WHERE NOT EXISTS(SELECT "a","b" FROM "t"
                        // WHERE "a"=? AND "b"=?); with arguments x, y, x, y.
                        qry = "INSERT INTO " + quoteIdentifier(pmData.tbl) + "(" + fn + ") SELECT " + fv + " WHERE NOT EXISTS(SELECT " + fn + " FROM " + quoteIdentifier(pmData.tbl) + " WHERE " + qry + ");";
                        // The insert values come first and the NOT EXISTS values after them,
                        // matching the order of the placeholders.
                        insertArgs.addAll(whereArgs);
                        myDataBase.execSQL(qry, insertArgs.toArray());
                    }
                }
                // The serial is recorded only after a record has been applied, or skipped for
                // having the wrong number of parts, so a failing record is not counted.
                lstSerial = Integer.parseInt(values[0].trim());
            } catch (Exception e) {
                Log.e("DBERROR",e.toString());
                break;
            }

        }
        // Marking success after the loop commits every statement that ran, including lookup
        // inserts made by a record that failed later in its own processing.
        myDataBase.setTransactionSuccessful();
        myDataBase.endTransaction();
        myDataBase.close();
        return lstSerial;
    }
    /**
     * Returns the distinct photo names in tbl_photos. Errors are swallowed and whatever was
     * collected is returned, so the list is never null.
     */
    public List<String> getSynchPhotos(){
        List<String> result=new ArrayList<>();
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            Cursor cursor=myDataBase.rawQuery("select DISTINCT(photo) from tbl_photos",null);
            if(cursor.moveToFirst()){
                do{
                    result.add(cursor.getString(0).trim());
                }while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        }catch (Exception e){

        }
        return result;
    }


    /**
     * Returns the trimmed column 1 of the tbl_vimgs row whose id is vid, or an empty string when
     * there is no such row or reading fails.
     */
    public String getVoterImg(int vid){
        String url="";
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            String qry="select * from tbl_vimgs where id="+vid;
            Cursor cursor=myDataBase.rawQuery(qry,null);
            if(cursor.moveToFirst()){
                do{
                    url=cursor.getString(1).trim();
                }while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        }catch (Exception e){
            url="";
        }
        return url;
    }

    /**
     * Groups print records by pdate. Each entry has the date as its name, the count of distinct
     * voter ids in KEY_MALE and their comma-separated list from GROUP_CONCAT in KEY_PARTID, for
     * example "4,9,15" with count "3". Returns null when there are no records or on error.
     */
    public List<HashMap<String,String>> printDetails(){
        List<HashMap<String,String>> result=null;
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try{

           String query="select _id,pdate,COUNT(DISTINCT(voterid)) as count,GROUP_CONCAT(DISTINCT(voterid)) as vids from tbl_printDetails GROUP BY pdate";
           if(MyConstants.curLang.equals("en-US"));
          Cursor cursor= myDataBase.rawQuery(query,null);
          if (cursor.moveToFirst()){
              result=new ArrayList<>();
              do{
                  HashMap<String,String> map=new HashMap<>();
                  map.put(KEY_NAME,cursor.getString(1).trim());
                  map.put(KEY_PARTID,cursor.getString(3).trim());
                  map.put(KEY_SUBPART,"");
                  map.put(KEY_MALE,cursor.getString(2).trim());
                  map.put(KEY_FEMALE,"");
                  map.put(KEY_ENGNAME,cursor.getString(1).trim());
                  result.add(map);
              }while (cursor.moveToNext());
          }
          cursor.close();
         closeDatabase();
        }catch (Exception e){

        }
        return result;
    }
    /**
     * Returns the trimmed column 2 of settings row 8. When the row is missing, it is created with
     * valm smsUrl and an empty vale, so a later saveAPI update has a row to change; in that case
     * the method returns an empty string.
     */
    public String getSMSUrl(){
        String api="";
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try{
            String query="select * from tbl_settings where _id=8";
            Cursor cursor= myDataBase.rawQuery(query,null);
            boolean found=false;
            if (cursor.moveToFirst()){
                do{
                    found=true;
                   api=cursor.getString(2).trim();
                }while (cursor.moveToNext());
            }
            if(!found){
                HashMap<String,String> map=new HashMap<>();
                map.put("_id","8");
                map.put("valm","smsUrl");
                map.put("vale","");
                try {
                    insertRecord(map, "tbl_settings");
                }catch (Exception ee){

                }
            }
            cursor.close();
            closeDatabase();
        }catch (Exception e){
            api="";
        }
        return  api;
    }


    /**
     * Stores the URL as vale of settings row 8. As with saveLicense, true means no exception was
     * thrown, not that a row changed.
     */
    public boolean saveAPI(String api){
        boolean res=false;
        HashMap<String, String> values = new HashMap<>();
        values.put("vale", api);

        try {
            res = updateRecord(values, "tbl_settings", "_id=8");
            return true;
        } catch (Exception e) {
            res = false;
        }
        return res;
    }

    /**
     * Returns only active groups, read by position: column 0 is the id, 1 the name and 2 the
     * status. It never returns null; an error leaves the list as far as it was built.
     */
    public  ArrayList<groups> getGroups(){
        ArrayList<groups> result=new ArrayList<>();
        if (myDataBase == null)
            openDataBase();
        if (!myDataBase.isOpen())
            openDataBase();
        try {
            String query = "select * from tbl_groups WHERE status='Active'";
            Cursor cursor = myDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    groups pg=new groups();
                    pg.groupId = cursor.getInt(0);
                    pg.groupName = cursor.getString(1);
                    pg.status = cursor.getString(2);
                    result.add(pg);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Loads full VoterInfo records for voters whose boothID lies in the inclusive range fromBooth
     * to toBooth, ordered by _id, optionally only those with a non-empty mobile. Returns null when
     * no voter matches. Unlike getAllVoters it swallows errors and returns the list built before
     * the failure. The private connection is closed in finally.
     */
    public ArrayList<VoterInfo> getGroupVoters(int fromBooth, int toBooth, boolean withMobile) {
        String unknown = myContext.getResources().getString(R.string.titleSelect);
        SQLiteDatabase myDB = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (myDB == null)
            return null;
        ArrayList<VoterInfo> result = new ArrayList<>();
        try {
            String query = "";
            if (MyConstants.curLang.equals("en-US")) {
                query = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.esurname || ' ' || tbl_voters.ename || ' ' || tbl_voters.emname) as vname," +
                        "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,tbl_voters.isdead," +
                        "tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr," +
                        "tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,tbl_voters.native,tbl_voters.aid,tbl_voters.groupId," +
                        " tbl_subparts.epartbname as partbname,tbl_polling.epsname as psname,tbl_voters.homelocation,tbl_voters.previousward,tbl_voters.previousserial from tbl_voters LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
            } else {
                query = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.vsurname || ' ' || tbl_voters.vname || ' ' || tbl_voters.vmname) as vname," +
                        "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,tbl_voters.isdead," +
                        "tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr," +
                        "tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,tbl_voters.native,tbl_voters.aid,tbl_voters.groupId," +
                        " tbl_subparts.partbname,tbl_polling.psname,tbl_voters.homelocation,tbl_voters.previousward,tbl_voters.previousserial from tbl_voters LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
            }
            if (withMobile) {
                // Example: 3, 5 and withMobile true give boothID>=3 AND boothID<=5 AND mobile!=''.
                query = query.trim() + " WHERE tbl_voters.boothID>=" + fromBooth + " AND tbl_voters.boothID<=" + toBooth + " AND mobile!=''";
            }
            else {
                query = query.trim() + " WHERE tbl_voters.boothID>=" + fromBooth + " AND tbl_voters.boothID<=" + toBooth;
            }
            Cursor cursor = myDB.rawQuery(query.trim() + " ORDER BY tbl_voters._id", null);
            if (cursor == null || cursor.getCount() < 1)
                return null;
            cursor.moveToFirst();
            do {
                VoterInfo vInfo = new VoterInfo();
                vInfo.vname = cursor.getString(cursor.getColumnIndex("vname"));
                vInfo.voterno = Integer.parseInt(cursor.getString(cursor.getColumnIndex("voterno")));
                vInfo.partbname = cursor.getString(cursor.getColumnIndex("partbname"));
                vInfo.age = cursor.getString(cursor.getColumnIndex("age"));
                vInfo._id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id")));
                vInfo.adhar = cursor.getString(cursor.getColumnIndex("adhar")) == null ? unknown : cursor.getString(cursor.getColumnIndex("adhar"));
                vInfo.aid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("aid")));
                vInfo.aniversary = cursor.getString(cursor.getColumnIndex("aniversary")) == null ? unknown : cursor.getString(cursor.getColumnIndex("aniversary"));
                vInfo.baselaid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("baselaid")));
                vInfo.basepartid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("basepartid")));
                vInfo.baseserial = Integer.parseInt(cursor.getString(cursor.getColumnIndex("baseserial")));
                vInfo.birthdate = cursor.getString(cursor.getColumnIndex("birthdate")) == null ? unknown : cursor.getString(cursor.getColumnIndex("birthdate"));
                vInfo.blood = cursor.getString(cursor.getColumnIndex("blood")) == null ? unknown : cursor.getString(cursor.getColumnIndex("blood"));
                vInfo.color = cursor.getString(cursor.getColumnIndex("color"));
                vInfo.aid = cursor.getString(cursor.getColumnIndex("aid")) == null ? 1 : Integer.parseInt(cursor.getString(cursor.getColumnIndex("aid")));
                vInfo.fid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("fid")));
                vInfo.gid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("gid")));
                vInfo.houseno = cursor.getString(cursor.getColumnIndex("houseno"));
                vInfo.housetype = cursor.getString(cursor.getColumnIndex("housetype")) == null ? unknown : cursor.getString(cursor.getColumnIndex("housetype"));
                vInfo.isdead = cursor.getString(cursor.getColumnIndex("isdead"));
                vInfo.isvoted = cursor.getString(cursor.getColumnIndex("isvoted"));
                vInfo.jid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("jid")));
                vInfo.kid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("kid")));
                vInfo.mobile = cursor.getString(cursor.getColumnIndex("mobile")) == null ? unknown : cursor.getString(cursor.getColumnIndex("mobile"));
                vInfo.nativePlace = cursor.getString(cursor.getColumnIndex("native")) == null ? unknown : cursor.getString(cursor.getColumnIndex("native"));
                vInfo.newaddr = cursor.getString(cursor.getColumnIndex("newaddr")) == null ? unknown : cursor.getString(cursor.getColumnIndex("newaddr"));
                vInfo.oid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("oid")));
                vInfo.photo = cursor.getString(cursor.getColumnIndex("photo"));
                vInfo.psid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("psid")));
                vInfo.psname = cursor.getString(cursor.getColumnIndex("psname"));
                vInfo.rid = cursor.getString(cursor.getColumnIndex("rid"));
                vInfo.sex = cursor.getString(cursor.getColumnIndex("sex"));
                vInfo.spid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("spid")));
                vInfo.status = cursor.getString(cursor.getColumnIndex("status"));
                vInfo.vcard = cursor.getString(cursor.getColumnIndex("vcard"));
                vInfo.homelocation = cursor.getString(cursor.getColumnIndex("homelocation")) == null ? "" : cursor.getString(cursor.getColumnIndex("homelocation"));
                vInfo.previousward = cursor.getString(cursor.getColumnIndex("previousward")) == null ? vInfo.psid : Integer.parseInt(cursor.getString(cursor.getColumnIndex("previousward")));
                vInfo.previousserial = cursor.getString(cursor.getColumnIndex("previousserial")) == null ? vInfo.voterno : Integer.parseInt(cursor.getString(cursor.getColumnIndex("previousserial")));
                // groupId is selected only by this query, so this is the one voter loader that
                // fills it.
                vInfo.groupId=cursor.getInt(cursor.getColumnIndex("groupId"));
                result.add(vInfo);
            } while (cursor.moveToNext());
            cursor.close();
            return result;
        } catch (Exception e) {
        }
        finally {
            myDB.close();
        }
        return result;
    }

}
