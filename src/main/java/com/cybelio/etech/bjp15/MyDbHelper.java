/*
 * Wraps one prebuilt SQLite file of voter records and serves the app's data requests through it:
 * pages of voters and families, lookup lists for pickers, settings rows, chart series and the
 * queue of edits exchanged with a server. Most methods share the myDataBase handle the same way.
 * They open it if it is null or closed, run one query or write, then close it again, so normally
 * no method leaves it open for the next. getAllVoters, getFamily, getOtherData and getGroupVoters
 * instead open a private connection and close it in a finally block. Local edits are queued by
 * localSync and read back by getLocalSynch as one "##ETECH##"-joined JSON string, while
 * applyRemoteSync replays incoming entries inside a single transaction. The query-backed list
 * builders return maps keyed by the KEY_ names and return null rather than an empty list when
 * their query yields no rows.
 */
package com.cybelio.etech.bjp15;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cybelio.etech.bjp15.sampark.groups;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Extends SQLiteOpenHelper only for its constructor and close(). onCreate and onUpgrade are empty,
 * and every method opens the file at getDatabasePath(DB_NAME) directly instead of through
 * getReadableDatabase or getWritableDatabase, so that file must already exist.
 */
public class MyDbHelper extends SQLiteOpenHelper {

    /**
     * File name inside the app's database directory; every open in this class resolves it through
     * getDatabasePath.
     */
    private static String DB_NAME = "sqdb.db3";
    /**
     * Keys of the row maps built by the list methods below, which put the same strings as
     * literals; in several lists the male and female slots carry other counts or text, not counts
     * by sex.
     */
    static final String KEY_ENGNAME = "engname";
    static final String KEY_FEMALE = "female";
    static final String KEY_MALE = "male";
    static final String KEY_NAME = "ename";
    static final String KEY_PARTID = "pid";
    static final String KEY_SUBPART = "spid";

    /**
     * Shared handle used by most methods. openDataBase opens it on demand and closeDatabase closes
     * it again at the end of each method, so between calls it is normally closed.
     */
    private SQLiteDatabase myDataBase;

    Context myContext;
    
    /**
     * Version 1 is passed to the helper and onUpgrade is empty, so no migration runs from here;
     * columns added later are created on demand by checkboothApplies and addColumns.
     */
    public MyDbHelper(Context context) {

        super(context, DB_NAME, null, 1);
        this.myContext = context;
    }

    /**
     * Check if the database already exists.
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDataBase(){
        SQLiteDatabase checkDB = null;
        try{
            String myPath = myContext.getDatabasePath(DB_NAME).getPath();
            // A read-only open serves as the existence probe: openDatabase throws SQLiteException
            // when the file is missing or unreadable, which is swallowed and leaves checkDB null.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        }catch(SQLiteException e){
            //database does't exist yet.
        }
        if(checkDB != null){
            // The probe handle is closed right away so the check does not keep the file open.
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    public boolean deleteDataBase()
    {
        try
        {
            String myPath = myContext.getDatabasePath(DB_NAME).getPath();
            // Context.deleteDatabase receives the full path built by getDatabasePath rather than
            // the bare DB_NAME.
            myContext.deleteDatabase(myPath);
        }catch(SQLiteException e){
        }
        return false;
    }

    /**
     * Closes the shared handle first, then lets SQLiteOpenHelper close any handle it opened
     * itself.
     */
    @Override
    public synchronized void close()
    {
        if(myDataBase != null) myDataBase.close();
        super.close();
    }

    public void openDataBase() throws SQLException
    {
        // Opens the file read-write directly rather than through the helper and replaces
        // myDataBase. It throws SQLiteException if the file is missing. Callers invoke it only
        // after finding myDataBase null or closed.
        myDataBase = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void closeDatabase()
    {
        // Assumes openDataBase has run: on a null myDataBase this throws NullPointerException.
        myDataBase.close();
    }

    // Converts Devanagari digits to ASCII digits
    public String getEnglish(String s)
    {
        String result;
        // Each of the ten Devanagari digits is replaced by its ASCII digit and every other
        // character passes through, so "१२३" becomes "123" and "12a" is unchanged; s must not be
        // null.
        result=s.replace("१", "1");
        result=result.replace("२", "2");
        result=result.replace("३", "3");
        result=result.replace("४", "4");
        result=result.replace("५", "5");
        result=result.replace("६", "6");
        result=result.replace("७", "7");
        result=result.replace("८", "8");
        result=result.replace("९", "9");
        result=result.replace("०", "0");
        return result;
    }

    /**
     * Assigns each voter a booth through the boothID column. An empty path just copies psid into
     * boothID for every voter. Otherwise the path names a second SQLite file whose tbl_polling
     * rows replace the local booth list and map ranges of voter serial numbers to booths.
     */
    public boolean applybooth(String mypath)
    {

        if (mypath.isEmpty())
        {
            // Reopen only when the handle is missing or closed; the same two checks precede every
            // use of myDataBase in the methods below.
            if(myDataBase==null) {
                openDataBase();
            }

            if(!myDataBase.isOpen()){
                openDataBase();
            }

            // Bulk default with no source file: each voter's booth becomes its own psid.
            myDataBase.execSQL("update tbl_voters set boothID=psid");
            closeDatabase();
        }
        else
        {
            String mypathnew=mypath;

            // Opened read-write although it is only read from here; openDatabase throws if the
            // path is not a database, and since this line is outside the try, that exception
            // reaches the caller.
            SQLiteDatabase mydb = SQLiteDatabase.openDatabase(mypathnew, null, SQLiteDatabase.OPEN_READWRITE);

            if(mydb!=null)
            {

                if(myDataBase==null) {
                    openDataBase();
                }

                if(!myDataBase.isOpen()){
                    openDataBase();
                }

                try
                {
                    HashMap<String, String> values =new HashMap<String, String>(3);
                    HashMap<String,String> whereConditions=new HashMap<String,String>(1);

                    // The local booth list is emptied before the copy, so the result replaces it
                    // rather than appending to it.
                    myDataBase.execSQL("Delete from tbl_polling");

                    // Source columns are read by position: 0 the booth id, 1 and 2 the two booth
                    // names, 3 the psid, and 4 and 5 the first and last voter serial of the range.
                    Cursor cc = mydb.rawQuery("select * from tbl_polling WHERE ward=8", null);

                    if (cc.moveToFirst())
                    {
                        do
                        {
                            values.clear();
                            whereConditions.clear();
                            // Numbers in the source may be written in Devanagari digits, so every
                            // numeric column passes through getEnglish before it is stored or
                            // placed in SQL.
                            values.put("_id", getEnglish(cc.getString(0)));
                            values.put("psname", cc.getString(1));
                            values.put("epsname", cc.getString(2));

                            // insertRecord and updateRecord each reopen and close myDataBase, so
                            // every source row costs two open/close pairs on the shared handle.
                            insertRecord(values, "tbl_polling");

                            whereConditions.put("boothID", getEnglish(cc.getString(0)));

                            // Builds the range filter. For example, source row (12, …, 3, 1, 850)
                            // gives "psid=3 AND voterno>=1 AND voterno<=850", and each matching
                            // voter gets boothID 12.
                            String whcon="psid="+ getEnglish(cc.getString(3)) + " AND voterno>=" + getEnglish(cc.getString(4)) + " AND voterno<=" +getEnglish(cc.getString(5));
                            updateRecord(whereConditions,"tbl_voters",whcon);
                        }
                        while (cc.moveToNext());
                    }
                    cc.close();
                    closeDatabase();
                }
                catch(Exception ex)
                {
                }
                finally {
                    // The source file is closed whether or not the copy succeeded; exceptions
                    // inside the copy are discarded.
                    mydb.close();
                }

            }
        }
        return false;
    }

    /**
     * Makes sure tbl_voters has a boothID column and reports whether booth data is ready. It
     * returns false after adding the column. With the column already present, it returns true when
     * tbl_polling is empty or its first row's second column is non-blank, and false otherwise.
     */
    public boolean checkboothApplies()
    {
        if(myDataBase==null) {
            openDataBase();
        }
        if(!myDataBase.isOpen()){
            openDataBase();
        }

        boolean haveData=false;
        try {

            Cursor cur = myDataBase.rawQuery("PRAGMA table_info(tbl_voters);", null);
            boolean blnBooth=false;

            try
            {
                if (cur.moveToFirst())
                {
                    do
                    {
                        // Names are compared trimmed and case-sensitively, so a column spelled
                        // differently in case would not count as present.
                        if (cur.getString(1).trim().equals("boothID"))
                        {
                            blnBooth=true;
                        }
                    }while(cur.moveToNext());
                }

                cur.close();
            }
            catch(Exception ex)
            {
                return blnBooth;
            }

            try
            {
                if (blnBooth==false)
                {
                    // The new column starts empty and haveData stays false, so the method reports
                    // booth data as not applied yet.
                    myDataBase.execSQL("alter TABLE tbl_voters add column boothID INTEGER");
                }
                else
                {
                    // An empty polling table also counts as applied
                    cur = myDataBase.rawQuery("select * from tbl_polling", null);
                    // moveToFirst returning false means there are no rows, which short-circuits to
                    // true; otherwise only the first row's second column is inspected.
                    if (!cur.moveToFirst() || !cur.getString(1).trim().isEmpty()) {
                        haveData=true;
                    }
                }

            }
            catch(Exception ex)
            {
                return blnBooth;
            }

            try
            {
                closeDatabase();
            }
            catch(Exception ex)
            {

            }
        } catch (Exception ex) {

        }
        return haveData;
    }

    /**
     * Returns one page of up to 2000 voters as voterData rows, or null when the page is empty. The
     * where text is appended verbatim after WHERE, so it must be a valid condition over the joined
     * tables, with tbl_voters columns qualified. index is the row offset: with index 4000, LIMIT
     * 4000,2000 returns rows 4001 to 6000 of the chosen order.
     */
    public ArrayList getAllVoters(int index,String where,boolean useIndex)
    {
        // Localized placeholder shown in place of null optional text fields.
        String select=myContext.getResources().getString(R.string.titleSelect);

        String ppp=myContext.getDatabasePath(DB_NAME).getPath();
        // A private connection rather than myDataBase, so paging does not touch the shared handle.
        // The flags do not include OPEN_READONLY, so it opens read-write, which addColumns relies
        // on when it alters the table through it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ppp, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db == null) {
            return null;
        }
        String sql = "";
        ArrayList arr = new ArrayList();
        try {

            // Both variants alias the full name, the sub-part name and the booth name to vname,
            // partbname and psname, so the lookups by column name below work in either language.
            // Only en-US reads the English name columns for display.
            if (MyConstants.curLang.equals("en-US")) {
                sql = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.esurname || ' ' || tbl_voters.ename || ' ' || tbl_voters.emname) as vname,tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,tbl_voters.native,tbl_voters.aid, tbl_subparts.epartbname as partbname,tbl_polling.epsname as psname,tbl_voters.homelocation,tbl_voters.previousward,tbl_voters.previousserial from tbl_voters LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
            } else {
                sql = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.vsurname || ' ' || tbl_voters.vname || ' ' || tbl_voters.vmname) as vname,tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,tbl_voters.native,tbl_voters.aid, tbl_subparts.partbname,tbl_polling.psname,tbl_voters.homelocation,tbl_voters.previousward,tbl_voters.previousserial from tbl_voters LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
            }

            if (!where.equals("")) {
                sql = sql.trim() + " WHERE " + where.trim();
            }

            // useIndex orders by English surname, name and middle name, and otherwise by _id; the
            // English columns drive the sort in both languages.
            if (useIndex) {
                sql = sql.trim() + " ORDER BY tbl_voters.esurname,tbl_voters.ename,tbl_voters.emname LIMIT " + index + ",2000";
            } else {
                sql = sql.trim() + " ORDER BY tbl_voters._id LIMIT " + index + ",2000";
            }

            Cursor cs = db.rawQuery(sql, null);

            if (cs == null) {
                return null;
            }
            // Zero rows gives null, not an empty list, so callers paging forward should treat null
            // as the end.
            if (cs.getCount() < 1) {
                return null;
            }
            voterData vd;
            VoterInfo vinfo;
            String txt = "";
            cs.moveToFirst();

            int i = 0;
            do {
                vinfo = new VoterInfo();
                vinfo.vname = cs.getString(cs.getColumnIndex("vname"));
                // Integer columns are read as text and parsed. A null or non-numeric value in any
                // of them throws NumberFormatException, which reaches the catch below and is
                // rethrown after the connection is closed.
                vinfo.voterno = Integer.parseInt(cs.getString(cs.getColumnIndex("voterno")));
                vinfo.partbname = cs.getString(cs.getColumnIndex("partbname"));
                vinfo.age = cs.getString(cs.getColumnIndex("age"));
                vinfo._id = Integer.parseInt(cs.getString(cs.getColumnIndex("_id")));
                // Optional text fields fall back to the localized placeholder when the column is
                // null.
                vinfo.adhar = (cs.getString(cs.getColumnIndex("adhar")) == null)? select: cs.getString(cs.getColumnIndex("adhar"));
                vinfo.aid = Integer.parseInt(cs.getString(cs.getColumnIndex("aid")));
                vinfo.aniversary = (cs.getString(cs.getColumnIndex("aniversary")) == null)? select: cs.getString(cs.getColumnIndex("aniversary"));
                vinfo.baselaid = Integer.parseInt(cs.getString(cs.getColumnIndex("baselaid")));
                vinfo.basepartid = Integer.parseInt(cs.getString(cs.getColumnIndex("basepartid")));
                vinfo.baseserial = Integer.parseInt(cs.getString(cs.getColumnIndex("baseserial")));
                vinfo.birthdate = (cs.getString(cs.getColumnIndex("birthdate")) == null)? select: cs.getString(cs.getColumnIndex("birthdate"));
                vinfo.blood = (cs.getString(cs.getColumnIndex("blood")) == null)? select: cs.getString(cs.getColumnIndex("blood"));
                vinfo.color = cs.getString(cs.getColumnIndex("color"));
                vinfo.aid = (cs.getString(cs.getColumnIndex("aid")) == null)? 1: Integer.parseInt(cs.getString(cs.getColumnIndex("aid")));
                vinfo.fid = Integer.parseInt(cs.getString(cs.getColumnIndex("fid")));
                vinfo.gid = Integer.parseInt(cs.getString(cs.getColumnIndex("gid")));
                vinfo.houseno = cs.getString(cs.getColumnIndex("houseno"));
                vinfo.housetype = (cs.getString(cs.getColumnIndex("housetype")) == null)? select: cs.getString(cs.getColumnIndex("housetype"));
                vinfo.isdead = cs.getString(cs.getColumnIndex("isdead"));
                vinfo.isvoted = cs.getString(cs.getColumnIndex("isvoted"));
                vinfo.jid = Integer.parseInt(cs.getString(cs.getColumnIndex("jid")));
                vinfo.kid = Integer.parseInt(cs.getString(cs.getColumnIndex("kid")));
                vinfo.mobile = (cs.getString(cs.getColumnIndex("mobile")) == null)? select: cs.getString(cs.getColumnIndex("mobile"));
                vinfo.nativePlace = (cs.getString(cs.getColumnIndex("native")) == null)? select: cs.getString(cs.getColumnIndex("native"));
                vinfo.newaddr = (cs.getString(cs.getColumnIndex("newaddr")) == null)? select: cs.getString(cs.getColumnIndex("newaddr"));
                vinfo.oid = Integer.parseInt(cs.getString(cs.getColumnIndex("oid")));
                vinfo.photo = cs.getString(cs.getColumnIndex("photo"));
                vinfo.psid = Integer.parseInt(cs.getString(cs.getColumnIndex("psid")));
                vinfo.psname = cs.getString(cs.getColumnIndex("psname"));
                vinfo.rid = cs.getString(cs.getColumnIndex("rid"));
                vinfo.sex = cs.getString(cs.getColumnIndex("sex"));
                vinfo.spid = Integer.parseInt(cs.getString(cs.getColumnIndex("spid")));
                vinfo.status = cs.getString(cs.getColumnIndex("status"));
                vinfo.vcard = cs.getString(cs.getColumnIndex("vcard"));
                // Unlike the other optional text fields, homelocation falls back to an empty
                // string, not the placeholder.
                vinfo.homelocation = (cs.getString(cs.getColumnIndex("homelocation")) == null)? "": cs.getString(cs.getColumnIndex("homelocation"));
                // When the previous ward or serial is null, the current psid or voterno stands in,
                // which matches the values addColumns seeds.
                vinfo.previousward = (cs.getString(cs.getColumnIndex("previousward")) == null)? vinfo.psid: Integer.parseInt(cs.getString(cs.getColumnIndex("previousward")));
                vinfo.previousserial = (cs.getString(cs.getColumnIndex("previousserial")) == null)? vinfo.voterno: Integer.parseInt(cs.getString(cs.getColumnIndex("previousserial")));

                // Display label: psid 12 with voterno 345 gives "12/345"; with
                // MyConstants.useAssembly set and baselaid 7 it becomes "7/12/345".
                txt = vinfo.psid + "/" + vinfo.voterno;

                if (MyConstants.useAssembly) {
                    txt =vinfo.baselaid + "/" +vinfo.psid + "/" +vinfo.voterno;
                }
                // The second text shown for the row is sex and age joined by a slash, and the full
                // VoterInfo travels with the row.
                vd = new voterData(vinfo.vname, txt, vinfo.partbname, vinfo._id, vinfo.sex + "/" + vinfo.age, vinfo);
                arr.add(i, vd);
                i++;
            }
            while (cs.moveToNext());

            cs.close();
            return arr;
        }
        catch(Exception ex)
        {
            // Older databases lack the previous ward/serial columns: add them and retry
            try {
                // Only the missing previousward column is repaired. A non-SQLite exception makes
                // the cast throw, and any other message rethrows; both routes land in the inner
                // catch, which rethrows the original exception.
                if (!((SQLiteException) ex).getMessage().startsWith("no such column: tbl_voters.previousward")) {
                    throw ex;
                }
                // addColumns either returns true or throws, so in practice the retry below runs
                // whenever the columns were added.
                if (!addColumns(db)) {
                    return arr;
                }
                // The recursive call opens its own connection and sees the new columns; this
                // call's finally still closes its own connection.
                arr = getAllVoters(index, where, useIndex);
            } catch (Exception ex1) {
                throw ex;
            }
        }
        finally {
            db.close();
        }
        return arr;
    }

    /**
     * Adds the two history columns to tbl_voters on the given connection and seeds them from the
     * current psid and voterno, so existing voters read back the same values getAllVoters would
     * substitute for nulls. Any failure is rethrown to the caller.
     */
    private boolean addColumns(  SQLiteDatabase mydb) {
        try {
            mydb.execSQL("alter TABLE tbl_voters add column previousward INTEGER");
            mydb.execSQL("alter TABLE tbl_voters add column previousserial INTEGER");
            mydb.execSQL("update tbl_voters set previousward=psid,previousserial=voterno");
            return true;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns the other voters that share family id fid, leaving out voterid itself, in the same
     * voterData shape as getAllVoters but without paging; null when there are none. Errors are
     * rethrown after the private connection closes.
     */
    public ArrayList getFamily(int fid,int voterid)
    {
        String select=myContext.getResources().getString(R.string.titleSelect);

        String ppp=myContext.getDatabasePath(DB_NAME).getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ppp, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db==null)
            return null;

        try {
            ArrayList arr = new ArrayList();

            // Both parts of the condition are ints, so it is never empty and the WHERE clause is
            // always added below.
            String sql = "tbl_voters.fid=" + fid + " AND tbl_voters._id!=" + voterid;
            String sql1 = "";

            if (MyConstants.curLang.equals("en-US")) {
                // Unlike getAllVoters, this select omits previousward and previousserial, so it
                // works whether or not addColumns has run.
                sql1 = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.esurname || ' ' || tbl_voters.ename || ' ' || tbl_voters.emname) as vname,tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,tbl_voters.native,tbl_voters.aid, tbl_subparts.epartbname as partbname,tbl_polling.epsname as psname,tbl_voters.homelocation from tbl_voters LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
            } else {
                sql1 = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.vsurname || ' ' || tbl_voters.vname || ' ' || tbl_voters.vmname) as vname,tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,tbl_voters.native,tbl_voters.aid, tbl_subparts.partbname,tbl_polling.psname,tbl_voters.homelocation from tbl_voters LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
            }

            if (!sql.equals("")) {
                sql1 = sql1.trim() + " WHERE " + sql.trim();
            }

            Cursor cs = db.rawQuery(sql1, null);
            String txt = "";

            if (cs == null) {
                return null;
            }
            if (cs.getCount() < 1) {
                return null;
            }

            voterData vd;
            VoterInfo vinfo;
            cs.moveToFirst();
            int i = 0;
            do {
                vinfo = new VoterInfo();
                vinfo.vname = cs.getString(cs.getColumnIndex("vname"));
                vinfo.voterno = Integer.parseInt(cs.getString(cs.getColumnIndex("voterno")));
                vinfo.partbname = cs.getString(cs.getColumnIndex("partbname"));
                vinfo.age = cs.getString(cs.getColumnIndex("age"));
                vinfo._id = Integer.parseInt(cs.getString(cs.getColumnIndex("_id")));
                vinfo.adhar = (cs.getString(cs.getColumnIndex("adhar")) == null)? select: cs.getString(cs.getColumnIndex("adhar"));
                vinfo.aid = Integer.parseInt(cs.getString(cs.getColumnIndex("aid")));
                vinfo.aniversary = (cs.getString(cs.getColumnIndex("aniversary")) == null)? select: cs.getString(cs.getColumnIndex("aniversary"));
                vinfo.baselaid = Integer.parseInt(cs.getString(cs.getColumnIndex("baselaid")));
                vinfo.basepartid = Integer.parseInt(cs.getString(cs.getColumnIndex("basepartid")));
                vinfo.baseserial = Integer.parseInt(cs.getString(cs.getColumnIndex("baseserial")));
                vinfo.birthdate = (cs.getString(cs.getColumnIndex("birthdate")) == null)? select: cs.getString(cs.getColumnIndex("birthdate"));
                vinfo.blood = (cs.getString(cs.getColumnIndex("blood")) == null)? select: cs.getString(cs.getColumnIndex("blood"));
                vinfo.color = cs.getString(cs.getColumnIndex("color"));
                vinfo.aid = Integer.parseInt(cs.getString(cs.getColumnIndex("aid")));
                vinfo.fid = Integer.parseInt(cs.getString(cs.getColumnIndex("fid")));
                vinfo.gid = Integer.parseInt(cs.getString(cs.getColumnIndex("gid")));
                vinfo.houseno = cs.getString(cs.getColumnIndex("houseno"));
                vinfo.housetype =(cs.getString(cs.getColumnIndex("housetype")) == null)? select: cs.getString(cs.getColumnIndex("housetype"));
                vinfo.isdead = cs.getString(cs.getColumnIndex("isdead"));
                vinfo.isvoted = cs.getString(cs.getColumnIndex("isvoted"));
                vinfo.jid = Integer.parseInt(cs.getString(cs.getColumnIndex("jid")));
                vinfo.kid = Integer.parseInt(cs.getString(cs.getColumnIndex("kid")));
                vinfo.mobile = (cs.getString(cs.getColumnIndex("mobile")) == null)? select: cs.getString(cs.getColumnIndex("mobile"));
                vinfo.nativePlace = (cs.getString(cs.getColumnIndex("native")) == null)? select: cs.getString(cs.getColumnIndex("native"));
                vinfo.newaddr = (cs.getString(cs.getColumnIndex("newaddr")) == null)? select: cs.getString(cs.getColumnIndex("newaddr"));
                vinfo.oid = Integer.parseInt(cs.getString(cs.getColumnIndex("oid")));
                vinfo.photo = cs.getString(cs.getColumnIndex("photo"));
                vinfo.psid = Integer.parseInt(cs.getString(cs.getColumnIndex("psid")));
                vinfo.psname = cs.getString(cs.getColumnIndex("psname"));
                vinfo.rid = cs.getString(cs.getColumnIndex("rid"));
                vinfo.sex = cs.getString(cs.getColumnIndex("sex"));
                vinfo.spid = Integer.parseInt(cs.getString(cs.getColumnIndex("spid")));
                vinfo.status = cs.getString(cs.getColumnIndex("status"));
                vinfo.vcard = cs.getString(cs.getColumnIndex("vcard"));
                vinfo.homelocation = (cs.getString(cs.getColumnIndex("homelocation")) == null)? "": cs.getString(cs.getColumnIndex("homelocation"));

                // The label ignores MyConstants.useAssembly and is always psid/voterno.
                txt = vinfo.psid + "/" + vinfo.voterno;

                vd = new voterData(vinfo.vname, txt, vinfo.partbname, vinfo._id, vinfo.sex + "/" + vinfo.age, vinfo);
                arr.add(i, vd);
                i++;
            }
            while (cs.moveToNext());
            cs.close();
            return arr;
        }
        catch(Exception ex)
        {
            throw ex;
        }
        finally {
            db.close();
        }
    }

    /**
     * Returns the second and third columns of settings row 4 joined by "*", for example "abc*xyz".
     * It returns "0" when the row is missing or reading fails.
     */
    public String getLicense()
    {
        String txt="0";
        if(myDataBase==null) {
            openDataBase();
        }
        if(!myDataBase.isOpen()){
            openDataBase();
        }
        try
        {
            Cursor cc = myDataBase.rawQuery("select * from tbl_settings where _id=4", null);

            if (cc.moveToFirst())
            {
               do
                {
                    txt=cc.getString(1).trim() + "*" + cc.getString(2).trim();
                }
                while(cc.moveToNext());
            }
            cc.close();
            closeDatabase();
        }
        catch(Exception ex)
        {
            txt="0";
        }
        return txt;
    }

    /**
     * Returns true unless settings row 3 holds "Inactive" after trimming. A missing row or a read
     * error also leaves the result true.
     */
    public boolean getAppValidity()
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        boolean txt=true;
        try
        {
            Cursor cc = myDataBase.rawQuery("select vale from tbl_settings where _id=3", null);

            if (cc.moveToFirst())
            {
                do
                {
                    if(cc.getString(0).trim().equals("Inactive"))
                    {
                        txt=false;
                    }
                }
                while(cc.moveToNext());
            }
            cc.close();
            closeDatabase();
        }
        catch(Exception ex)
        {
        }
        return txt;
    }

    /**
     * Writes both license columns of settings row 4. true means only that updateRecord did not
     * throw; it is also true when no row 4 exists and nothing changed.
     */
    public boolean saveLicense(String valm,String vale)
    {
        boolean haveData=false;
        HashMap hm = new HashMap();
        hm.put("valm", valm);
        hm.put("vale", vale);
         try
         {
             updateRecord(hm, "tbl_settings", "_id=4");
             haveData=true;
         }
         catch(Exception ex)
         {

         }
        return haveData;
    }

    /**
     * Builds "jatText#occupationText" for one voter from tbl_jat and tbl_occupation, matched by
     * the voter's jid and oid and picking the English or local column by language. With no tbl_jat
     * match the text starts with "#", and with no occupation match it ends at "#". For example,
     * matches "A" and "B" give "A#B".
     */
    public String getOtherData(VoterInfo vinfo)
    {
        String mypathnew=myContext.getDatabasePath(DB_NAME).getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mypathnew, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if(db==null)
            return null;

        try {

            String sql = "select jid,jatm,jate from tbl_jat where jid=" + vinfo.jid;
            Cursor cs = db.rawQuery(sql, null);
            String txt = "";
            if (cs != null) {
                if (cs.getCount() >= 1) {
                    cs.moveToFirst();
                    do {
                        if (MyConstants.curLang.equals("en-US")) {
                            // This is an assignment, not an append, so with several matches only
                            // the last row's text is kept.
                            txt = cs.getString(2) + "#";
                        } else {
                            txt = cs.getString(1) + "#";
                        }
                    }
                    while (cs.moveToNext());
                    cs.close();
                } else {
                    txt = "#";
                }
            } else {
                txt = "#";
            }

            sql = "select oid,occum,occue from tbl_occupation where oid=" + vinfo.oid;
            cs = db.rawQuery(sql, null);

            if (cs == null) {
                return txt;
            }
            if (cs.getCount() < 1) {
                return txt;
            }
            cs.moveToFirst();
            do {
                if (MyConstants.curLang.equals("en-US")) {
                    txt += cs.getString(2);
                } else {
                    txt += cs.getString(1);
                }
            }
            while (cs.moveToNext());
            cs.close();
            return txt;
        }
        catch(Exception ex)
        {
            throw ex;
        }
        finally {
            db.close();
        }
    }

    /**
     * Copies the map into ContentValues, so every value is stored as text, then inserts one row
     * into tbl and closes myDataBase.
     */
    public boolean insertRecord(HashMap<String, String> values, String tbl)
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        ContentValues cv=null;
        String s;
        boolean haveData=false;
        cv=new ContentValues();
        String val;
        // Keys become column names. A key that is not a column of tbl makes SQLiteDatabase.insert
        // log the error and return -1 instead of throwing, which becomes false here.
        for (Object str : values.keySet())
        {
            s=str.toString();
            val=values.get(s);
            cv.put(s,val);
        }
        haveData = myDataBase.insert(tbl, null, cv) > 0;
        closeDatabase();
        return haveData;
    }

    /**
     * where is passed with no bind arguments, so it must be a complete condition; a null where
     * deletes every row of tbl. Returns true when at least one row was removed.
     */
    public boolean deleteRecord(String tbl, String where)
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }
        boolean haveData=false;
        haveData=myDataBase.delete(tbl, where, null) > 0;
        closeDatabase();
        return haveData;
    }

    /**
     * Sets each map entry as a text column value on the rows matching where, which is raw SQL with
     * no bind arguments. Returns true when update reports at least one changed row; exceptions
     * propagate to the caller.
     */
    public boolean updateRecord(HashMap<String, String> values, String tbl, String where)throws Exception
    {
        try {
            if (myDataBase == null) {
                openDataBase();
            }

            if (!myDataBase.isOpen()) {
                openDataBase();
            }

            ContentValues cv = null;
            boolean haveData = false;
            cv = new ContentValues();
            String val;
            for (String str : values.keySet()) {
                val = values.get(str);
                cv.put(str, val);
            }

            haveData = myDataBase.update(tbl, cv, where, null) > 0;

            closeDatabase();

            return haveData;
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Returns the trimmed first column of the last row the query yields, or "" when there is none;
     * exceptions propagate.
     */
    public String getMessage(int id)throws Exception
    {
        String msg="";
        if(myDataBase==null) {
            openDataBase();
        }
        if(!myDataBase.isOpen()){
            openDataBase();
        }

        try
        {
            String sql="select msg from tbl_msgs where mid=" + id;
            if(id==0)
            {
            sql="select MAX(mid),msg from tbl_msgs";
            }
            Cursor cc = myDataBase.rawQuery(sql, null);
            if (cc.moveToFirst())
            {
                do
                {
                    msg=cc.getString(0).trim();
                }
                while(cc.moveToNext());
            }
            cc.close();
            closeDatabase();
        }

                catch(Exception ex)
        {
            throw ex;
        }
        return msg;
    }

    /**
     * Lists tbl_karykarta names for a picker: the name goes into ename and the _id into pid, spid
     * and engname, with empty male and female slots.
     */
    public List<HashMap<String, String>> getKarykartaData()
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        List<HashMap<String, String>> fillMaps=null;
        HashMap<String, String> map=null;
        Cursor cc=null;
        try {
            String sql = "select kname,_id from tbl_karykarta";

            cc =myDataBase.rawQuery(sql, null);

            if(cc.moveToFirst())
            {
                fillMaps = new ArrayList<HashMap<String, String>>();
                do {
                    map = new HashMap<String, String>();
                    map.put("ename",cc.getString(0).trim());
                    map.put("pid",cc.getString(1).trim());
                    map.put("spid",cc.getString(1).trim());
                    map.put("male","");
                    map.put("female","");
                    map.put("engname",cc.getString(1).trim());
                    fillMaps.add(map);
                } while (cc.moveToNext());
            }

            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
        }

        return fillMaps;
    }

    public List<HashMap<String, String>> getJatData()
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        List<HashMap<String, String>> fillMaps=null;
        HashMap<String, String> map=null;
        Cursor cc=null;
        try {
            String sql = "";
            // en-US selects jate twice, so ename and engname both hold the English text; otherwise
            // ename holds jatm. The id is the key in pid and spid.
            if (MyConstants.curLang.equals("en-US")) {
                sql = "Select jid,jate,jate from tbl_jat";
            } else {
                sql = "Select jid,jatm,jate from tbl_jat";
            }
            cc =myDataBase.rawQuery(sql, null);

            if(cc.moveToFirst())
            {
                fillMaps = new ArrayList<HashMap<String, String>>();
                do {
                    map = new HashMap<String, String>();
                    map.put("ename",cc.getString(1).trim());
                    map.put("pid",cc.getString(0).trim());
                    map.put("spid",cc.getString(0).trim());
                    map.put("male","");
                    map.put("female","");
                    map.put("engname",cc.getString(1).trim());
                    fillMaps.add(map);
                } while (cc.moveToNext());
            }

            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
        }

        return fillMaps;
    }

    /**
     * Villages sorted by English name. When all is true, an extra first entry with id "0" (English
     * "All" or the local label) is prepended, so index 0 is that entry rather than a village. The
     * entry is only added when the table has rows.
     */
    public List<HashMap<String, String>> getVillageData(boolean all)
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        List<HashMap<String, String>> fillMaps=null;
        HashMap<String, String> map=null;
        Cursor cc=null;
        try {
            String sql = "";
            if (MyConstants.curLang.equals("en-US")) {
                sql = "Select _id,egaon,egaon from tbl_gaon ORDER BY egaon";
            } else {
                sql = "Select _id,gaon,egaon from tbl_gaon ORDER BY egaon";
            }
            cc =myDataBase.rawQuery(sql, null);

            if(cc.moveToFirst())
            {
                fillMaps = new ArrayList<HashMap<String, String>>();
                if (all==true)
                {
                    map = new HashMap<String, String>();
                    if (MyConstants.curLang.equals("en-US")) {
                        map.put("ename", "All");
                    } else {
                        map.put("ename", "सर्व");
                    }
                    map.put("pid", "0");
                    map.put("spid", "0");
                    map.put("engname", "All");
                    map.put("male", "");
                    map.put("female", "");
                    fillMaps.add(map);
                }

                do {
                    map = new HashMap<String, String>();
                    map.put("ename",cc.getString(1).trim());
                    map.put("pid",cc.getString(0).trim());
                    map.put("spid", cc.getString(0).trim());
                    map.put("engname",cc.getString(2).trim());
                    map.put("male","");
                    map.put("female","");
                    fillMaps.add(map);
                } while (cc.moveToNext());
            }

            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
        }

        return fillMaps;
    }

    public List<HashMap<String, String>> getListData()
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        List<HashMap<String, String>> fillMaps=null;
        HashMap<String, String> map=null;
        Cursor cc=null;
        try
        {
            String sql = "";
            if (MyConstants.curLang.equals("en-US")) {
                // Produces one entry per booth. Correlated subqueries count voters per booth for
                // each of the two sex values written in the query. The two language variants
                // differ only in column 3, the shown name, and column 4 is always the English
                // name.
                sql = "select tbl_polling._id,(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='पुरुष') as male,(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='स्त्री') as female,tbl_polling.epsname,tbl_polling.epsname from tbl_polling LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID GROUP BY tbl_voters.boothID ORDER BY tbl_voters.boothID";
            } else {
                sql = "select tbl_polling._id,(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='पुरुष') as male,(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='स्त्री') as female,tbl_polling.psname,tbl_polling.epsname from tbl_polling LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID GROUP BY tbl_voters.boothID ORDER BY tbl_voters.boothID";
            }
            cc =myDataBase.rawQuery(sql, null);

            if(cc.moveToFirst())
            {
                fillMaps = new ArrayList<HashMap<String, String>>();
                do
                {
                    map = new HashMap<String, String>();
                    // ename reads "id:- name"; booth 3 named N gives "3:- N".
                    map.put("ename",cc.getString(0).trim() + ":- " + cc.getString(3).trim());
                    map.put("pid",cc.getString(0).trim());
                    map.put("spid", cc.getString(0).trim());
                    map.put("male", cc.getString(1).trim());
                    map.put("female", cc.getString(2).trim());
                    map.put("engname",cc.getString(4).trim());
                    fillMaps.add(map);
                } while (cc.moveToNext());
            }
            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
        }

        return fillMaps;
    }

    public List<HashMap<String, String>> getAddresswiseData()
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        List<HashMap<String, String>> fillMaps=null;
        HashMap<String, String> map=null;
        Cursor cc=null;
        try {
            String sql = "";
            if (MyConstants.curLang.equals("en-US")) {
                // Sub-parts with the male and female counts stored in tbl_subparts, ordered by pid
                // then spid; pid and spid both carry the sub-part _id, not its booth.
                sql = "SELECT _id,pid,male,female,epartbname,epartbname from tbl_subparts ORDER BY pid,spid";
            } else {
                sql = "SELECT _id,pid,male,female,partbname,epartbname from tbl_subparts ORDER BY pid,spid";
            }
            cc =myDataBase.rawQuery(sql, null);

            if(cc.moveToFirst())
            {
                fillMaps = new ArrayList<HashMap<String, String>>();
                do {
                    map = new HashMap<String, String>();
                    map.put("ename",cc.getString(4).trim());
                    map.put("pid",cc.getString(0).trim());
                    map.put("spid", cc.getString(0).trim());
                    map.put("male", cc.getString(2).trim());
                    map.put("female", cc.getString(3).trim());
                    map.put("engname",cc.getString(5).trim());
                    fillMaps.add(map);
                } while (cc.moveToNext());
            }

            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
        }

        return fillMaps;
    }

    public List<HashMap<String, String>> getNewVoterData()
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        List<HashMap<String, String>> fillMaps=null;
        HashMap<String, String> map=null;
        Cursor cc=null;
        try {
            // Rows of tbl_newvoters in picker form: the name goes into ename and engname, the
            // address into pid and the mobile number into the male slot, while spid and female
            // stay empty.
            String sql = "select id,name,addr,mob from tbl_newvoters";
            cc =myDataBase.rawQuery(sql, null);

            if(cc.moveToFirst())
            {
                fillMaps = new ArrayList<HashMap<String, String>>();
                do {
                    map = new HashMap<String, String>();
                    map.put("ename",cc.getString(1).trim());
                    map.put("pid",cc.getString(2).trim());
                    map.put("spid", "");
                    map.put("male",cc.getString(3).trim());
                    map.put("female","");
                    map.put("engname",cc.getString(1).trim());
                    fillMaps.add(map);
                } while (cc.moveToNext());
            }

            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
        }

        return fillMaps;
    }

    public List<HashMap<String, String>> getSchoolData()
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        List<HashMap<String, String>> fillMaps=null;
        HashMap<String, String> map=null;
        Cursor cc=null;
        try {
            // instID goes into pid and the institute text into both ename and engname; every other
            // slot is empty.
            String sql = "select instID,institute from tbl_institute";
            cc =myDataBase.rawQuery(sql, null);

            if(cc.moveToFirst())
            {
                fillMaps = new ArrayList<HashMap<String, String>>();
                do {
                    map = new HashMap<String, String>();
                    map.put("ename",cc.getString(1).trim());
                    map.put("pid",cc.getString(0).trim());
                    map.put("spid", "");
                    map.put("male", "");
                    map.put("female", "");
                    map.put("engname",cc.getString(1).trim());
                    fillMaps.add(map);
                } while (cc.moveToNext());
            }

            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
        }

        return fillMaps;
    }

    public List<HashMap<String, String>> getSurnamewiseData()
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        List<HashMap<String, String>> fillMaps=null;
        HashMap<String, String> map=null;
        Cursor cc=null;
        try
        {
            String sql = "";
            if (MyConstants.curLang.equals("en-US")) {
                // Surnames ranked by voter count, largest first. Groups are always formed by the
                // English surname, so pid and engname hold it as a key that is the same in both
                // languages, while ename shows the language's surname and the count travels in the
                // male slot.
                sql = "select esurname,COUNT(voterno),esurname as mainsurname from tbl_voters GROUP BY esurname ORDER BY COUNT(voterno) DESC";
            } else {
                sql = "select vsurname,COUNT(voterno),esurname as mainsurname from tbl_voters GROUP BY esurname ORDER BY COUNT(voterno) DESC";
            }
            cc =myDataBase.rawQuery(sql, null);

            if(cc.moveToFirst())
            {
                fillMaps = new ArrayList<HashMap<String, String>>();
                do {
                    map = new HashMap<String, String>();
                    map.put("ename",cc.getString(0).trim());
                    map.put("pid",cc.getString(2).trim());
                    map.put("spid", "");
                    map.put("male",cc.getString(1).trim());
                    map.put("female", "");
                    map.put("engname",cc.getString(2).trim());
                    fillMaps.add(map);
                } while (cc.moveToNext());
            }

            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
        }

        return fillMaps;
    }

    public List<HashMap<String, String>> getDubarData()
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        List<HashMap<String, String>> fillMaps=null;
        HashMap<String, String> map=null;
        Cursor cc=null;
        try {

            String sql =  "SELECT ename,vname,nos FROM tbl_dubar";
            cc =myDataBase.rawQuery(sql, null);

            if(cc.moveToFirst())
            {
                fillMaps = new ArrayList<HashMap<String, String>>();
                do {
                    map = new HashMap<String, String>();
                    // ename takes column 0 under en-US and column 1 otherwise; pid and engname
                    // always hold column 0, and the nos column goes into the male slot.
                    if (MyConstants.curLang.equals("en-US")) {
                        map.put("ename", cc.getString(0).trim());
                    } else {
                        map.put("ename", cc.getString(1).trim());
                    }
                    map.put("pid",cc.getString(0).trim());
                    map.put("spid", "");
                    map.put("male", cc.getString(2).trim());
                    map.put("female", "");
                    map.put("engname",cc.getString(0).trim());
                    fillMaps.add(map);
                } while (cc.moveToNext());
            }

            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
        }

        return fillMaps;
    }

    public List<HashMap<String, String>> getOccupationData()
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        List<HashMap<String, String>> fillMaps=null;
        HashMap<String, String> map=null;
        Cursor cc=null;
        try {
            String sql = "";
            // The occupation id goes into pid and spid, the language's name into ename and the
            // English name into engname.
            if (MyConstants.curLang.equals("en-US")) {
                sql = "select occue,oid,occue from tbl_occupation";
            } else {
                sql = "select occum,oid,occue from tbl_occupation";
            }
            cc =myDataBase.rawQuery(sql, null);

            if(cc.moveToFirst())
            {
                fillMaps = new ArrayList<HashMap<String, String>>();
                do {
                    map = new HashMap<String, String>();
                    map.put("ename",cc.getString(0).trim());
                    map.put("pid",cc.getString(1).trim());
                    map.put("spid", cc.getString(1).trim());
                    map.put("male","");
                    map.put("female","");
                    map.put("engname",cc.getString(2).trim());
                    fillMaps.add(map);
                } while (cc.moveToNext());
            }

            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
        }

        return fillMaps;
    }

    public List<HashMap<String, String>> getNativeData()
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        List<HashMap<String, String>> fillMaps=null;
        HashMap<String, String> map=null;
        Cursor cc=null;
        try {
            // One entry per voter row, not per distinct value, so a native place shared by many
            // voters appears once for each of them; the value fills ename, pid, spid and engname.
            String sql = "Select `native` from tbl_voters";
            cc =myDataBase.rawQuery(sql, null);

            if(cc.moveToFirst())
            {
                fillMaps = new ArrayList<HashMap<String, String>>();
                do {
                    map = new HashMap<String, String>();
                    map.put("ename",cc.getString(0).trim());
                    map.put("pid",cc.getString(0).trim());
                    map.put("spid", cc.getString(0).trim());
                    map.put("male","");
                    map.put("female","");
                    map.put("engname",cc.getString(0).trim());
                    fillMaps.add(map);
                } while (cc.moveToNext());
            }

            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
        }

        return fillMaps;
    }

    public List<HashMap<String, String>> getNewAddressData()
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        List<HashMap<String, String>> fillMaps=null;
        HashMap<String, String> map=null;
        Cursor cc=null;
        try {
            String sql = "";
            // Areas from tbl_area: aid goes into pid and spid, the language's name into ename and
            // the English name into engname.
            if (MyConstants.curLang.equals("en-US")) {
                sql = "select aid,aenglish,aenglish from tbl_area";
            } else {
                sql = "select aid,aname,aenglish from tbl_area";
            }

            cc =myDataBase.rawQuery(sql, null);

            if(cc.moveToFirst())
            {
                fillMaps = new ArrayList<HashMap<String, String>>();
                do {
                    map = new HashMap<String, String>();
                    map.put("ename",cc.getString(1).trim());
                    map.put("pid",cc.getString(0).trim());
                    map.put("spid", cc.getString(0).trim());
                    map.put("male","");
                    map.put("female","");
                    map.put("engname",cc.getString(2).trim());
                    fillMaps.add(map);
                } while (cc.moveToNext());
            }

            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
        }

        return fillMaps;
    }

    /**
     * Builds 13 fixed entries without touching the database. Index 0 is "Today" and indexes 1 to
     * 12 are January to December, so pid and spid carry the month number and January is "1".
     */
    public List<HashMap<String, String>> getMonths()
    {
        String[] months=null;
        String[] emonths=null;

        // Only mr-IN gets Devanagari display names; gu-IN and every other language show English,
        // and engname is always English.
        if (MyConstants.curLang.equals("mr-IN")) {

            months = new String[] {"आज","जानेवारी","फेब्रुवारी","मार्च","एप्रिल","मे","जून","जुलै","ऑगस्ट","सप्टेंबर","ऑक्टोबर","नोव्हेंबर","डिसेंबर"};
            emonths = new String[] {"Today","January","February","March","April","May","June","July","August","September","October","November","December"};

        } else if (MyConstants.curLang.equals("gu-IN")) {

            months = new String[] {"Today","January","February","March","April","May","June","July","August","September","October","November","December"};
            emonths = new String[] {"Today","January","February","March","April","May","June","July","August","September","October","November","December"};

        } else {

            months = new String[] {"Today","January","February","March","April","May","June","July","August","September","October","November","December"};
            emonths = new String[] {"Today","January","February","March","April","May","June","July","August","September","October","November","December"};

        }
        List<HashMap<String, String>> fillMaps=null;
        HashMap<String, String> map=null;
        try {

            fillMaps = new ArrayList<HashMap<String, String>>();
            for (int i=0;i<months.length;i++)
            {
                map = new HashMap<String, String>();
                map.put("ename",months[i]);
                map.put("pid",String.valueOf(i));
                map.put("spid",String.valueOf(i));
                map.put("male","");
                map.put("female","");
                map.put("engname",emonths[i]);
                fillMaps.add(map);
            }
        }
        catch(Exception ex){
        }

        return fillMaps;
    }

    /**
     * Four fixed entries whose pid, spid and engname are always the English colour names, so
     * stored values do not depend on the interface language.
     */
    public List<HashMap<String, String>> getColors()
    {
        String[] colorsenglish={"Red","Yellow","Green","Other"};

        String[] colors=null;
        // en-US and gu-IN show English names and every other language shows the Devanagari ones.
        if (MyConstants.curLang.equals("en-US")) {
            colors= new String[] {"Red","Yellow","Green","Other"};
        } else if (MyConstants.curLang.equals("gu-IN")) {
            colors= new String[] {"Red","Yellow","Green","Other"};
        } else {
            colors=  new String[] {"लाल","पिवळा","हिरवा","इतर"};
        }

        List<HashMap<String, String>> fillMaps=null;
        HashMap<String, String> map=null;
        try {
            fillMaps = new ArrayList<HashMap<String, String>>();
            // colorsenglish is indexed in step with colors, and all three arrays hold four items.
            for (int i=0;i<colors.length;i++) {
                map = new HashMap<String, String>();
                map.put("ename",colors[i]);
                map.put("pid",colorsenglish[i]);
                map.put("spid",colorsenglish[i]);
                map.put("male","");
                map.put("female","");
                map.put("engname",colorsenglish[i]);
                fillMaps.add(map);
            }
        }
        catch(Exception ex){
        }

        return fillMaps;
    }

    public List<HashMap<String, String>> getPollingListData()
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        List<HashMap<String, String>> fillMaps=null;
        HashMap<String, String> map=null;
        Cursor cc=null;
        try
        {
            String sql = "";
            if (MyConstants.curLang.equals("en-US")) {
                // One entry per booth (pid), aggregated from tbl_subparts. spid carries the
                // highest sub-part number and male and female are sums over the booth's sub-parts.
                // For example, sub-parts 1 to 3 of booth 5 with 100, 120 and 90 men give spid "3"
                // and male "310".
                sql = "SELECT MAX(tbl_subparts.spid),tbl_subparts.pid,SUM(tbl_subparts.male),SUM(tbl_subparts.female),tbl_polling.epsname,tbl_polling.epsname from tbl_subparts LEFT JOIN tbl_polling on tbl_subparts.pid=tbl_polling._id GROUP BY pid ORDER BY pid";
            } else {
                sql = "SELECT MAX(tbl_subparts.spid),tbl_subparts.pid,SUM(tbl_subparts.male),SUM(tbl_subparts.female),tbl_polling.psname,tbl_polling.epsname from tbl_subparts LEFT JOIN tbl_polling on tbl_subparts.pid=tbl_polling._id GROUP BY pid ORDER BY pid";
            }

            cc =myDataBase.rawQuery(sql, null);

            if(cc.moveToFirst())
            {
                fillMaps = new ArrayList<HashMap<String, String>>();
                do
                {
                    map = new HashMap<String, String>();
                    // ename reads "pid:- booth name"; column 5 is always the English booth name.
                    map.put("ename",cc.getString(1).trim() + ":- " + cc.getString(4).trim());
                    map.put("pid",cc.getString(1).trim());
                    map.put("spid", cc.getString(0).trim());
                    map.put("male", cc.getString(2).trim());
                    map.put("female", cc.getString(3).trim());
                    map.put("engname",cc.getString(5).trim());
                    fillMaps.add(map);
                } while (cc.moveToNext());
            }
            cc.close();
            closeDatabase();
        }
        catch(Exception ex)
        {
        }
        return fillMaps;
    }

    /**
     * Returns "aid-name" strings such as "5-Name", one per tbl_area row; the name column follows
     * the language.
     */
    public String[] getAreaData()
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        String[] myresult=null;
        Cursor cc=null;
        int k=0;
        try
        {
            String sql = "";
            if (MyConstants.curLang.equals("en-US")) {
                sql = "select aid,aenglish from tbl_area";
            } else {
                sql = "select aid,aname from tbl_area";
            }
            cc =myDataBase.rawQuery(sql, null);
            // The array is sized from the row count before the loop, so k never passes its end;
            // with no rows an empty array is returned.
            myresult=new String[cc.getCount()];

            if(cc.moveToFirst())
            {

                do
                {
                    myresult[k] = cc.getString(0).trim() + "-" + cc.getString(1).trim();
                    k++;
                }
                while (cc.moveToNext());
            }
            cc.close();
            closeDatabase();
        }
        catch(Exception ex)
        {
        }

        return myresult;

    }

    /**
     * Runs caller-supplied SQL for a chart. Column 0 is the x label, and column 1 (plus column 2
     * when twoSeries is true) must parse as integers. Returns null when there are no rows; a parse
     * error stops filling and returns the graphCord with the remaining slots unfilled.
     */
    public graphCord getXYValues(String sql,boolean twoSeries)
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        graphCord fillMaps=null;

        Cursor cc=null;
        try {

            cc =myDataBase.rawQuery(sql, null);
            // graphCord is created with the row count, and its arrays are filled in cursor order.
            if (cc.getCount()>0)
                fillMaps=new graphCord(cc.getCount());

            if(fillMaps!=null) {
                if (cc.moveToFirst()) {
                    if (twoSeries == true) {
                        int i = 0;
                        do {
                            fillMaps.xLables[i] = cc.getString(0).trim();
                            fillMaps.maleVals[i] = Integer.parseInt(cc.getString(1).trim());
                            fillMaps.femaleVals[i] = Integer.parseInt(cc.getString(2).trim());
                            i++;
                        }
                        while (cc.moveToNext());
                    } else {
                        int i = 0;
                        do {
                            fillMaps.xLables[i] = cc.getString(0).trim();
                            fillMaps.maleVals[i] = Integer.parseInt(cc.getString(1).trim());
                            i++;
                        }
                        while (cc.moveToNext());
                    }
                }
            }

            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
        }

        return fillMaps;
    }

    public List<String> getVotersWithMobile()
    {
       List<String> db=new ArrayList<String>();
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        Cursor cc=null;
        try {
            // Each entry is "name surname*mobile" from the local-language name columns; a null
            // mobile becomes an empty string after the "*".
            String sql = "select vname,vsurname,mobile from tbl_voters where mobile!=''";
            cc =myDataBase.rawQuery(sql, null);
            if (cc.moveToFirst())
            {
                do
                {
                    db.add(cc.getString(0).trim() + " " + cc.getString(1).trim() + "*" + (cc.getString(2)==null? "" : cc.getString(2)));
                } while (cc.moveToNext());
            }
            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
        }
        return db;
    }

   /**
    * Stores one edit in the older tbl_sync layout. Field names and values are each flattened into
    * one text with "*" separators, for example fields [mobile, color] become "mobile*color".
    * whrVal holds whrValue when isString is set and the record _id otherwise.
    */
   public boolean _localSync(synchData sd)
    {
        HashMap<String, String> values =new HashMap<String, String>();
        values.put("tbl",sd.tbl);
        String fld="";
        for(int i=0;i<sd.tabFields.size();i++)
        {
            fld=fld + "*" + sd.tabFields.get(i);
        }
        // The loop prefixes every item with "*", so the leading one is dropped: ["a","b"] builds
        // "*a*b", which becomes "a*b".
        if(fld.trim().startsWith("*"))
        {
            fld=fld.substring(1);
        }
        fld=fld.trim();
        values.put("tabFields",fld);

        String val="";
        for(int i=0;i<sd.tabValues.size();i++)
        {
            val=val + "*" + sd.tabValues.get(i);
        }
        if(val.trim().startsWith("*"))
        {
            val=val.substring(1);
        }
        val=val.trim();
        values.put("tabValues",val);

        values.put("laid",String.valueOf(sd.laid) );
        values.put("partid",String.valueOf(sd.partid) );
        values.put("pdfid",String.valueOf(sd.pdfid));

        // Timestamp in device local time with second precision, stored as text.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ddd= sdf.format(cal.getTime());
        values.put("updtOn",ddd);
        values.put("whrField",sd.whrField);
        if (sd.isString==true) {
            values.put("whrVal", String.valueOf(sd.whrValue));
        }
        else{
            values.put("whrVal",String.valueOf(sd._id));
        }
        values.put("queryType",sd.queryType);

        return insertRecord(values,"tbl_sync");
   }

   /**
    * Queues one edit for upload as a fastjson string in tbl_sync2017. updtOn is set on the object
    * before serialising and both strings come from the same time, so the JSON and the row's updtOn
    * column agree.
    */
   public boolean localSync(synchData sd)
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ddd= sdf.format(cal.getTime());
        sd.updtOn =ddd;
        String jd = JSON.toJSONString(sd);

        HashMap<String, String> values =new HashMap<String, String>();
        values.put("syncObj",jd);
        values.put("updtOn",sdf.format(cal.getTime()));
        return insertRecord(values,"tbl_sync2017");
    }

   /**
    * Reads settings row 5 as an integer. ifnull maps a null value to 0 and a missing row also
    * yields 0, while non-numeric text throws NumberFormatException to the caller.
    */
   public Integer getsurveyGuyID()throws Exception
    {
        Integer s=0;
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        Cursor cc=null;
        try {
            String sql = "select ifnull(vale,0) from tbl_settings where _id=5";

            cc =myDataBase.rawQuery(sql, null);
            if (cc.moveToFirst())
            {
                do
                {
                    s= Integer.parseInt(cc.getString(0));
                } while (cc.moveToNext());
            }
            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
            throw ex;
        }
        return s;
    }

    /**
     * Same as getsurveyGuyID, but for settings row 7.
     */
    public Integer getMasterGuyID()throws Exception
    {
        Integer s=0;
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        Cursor cc=null;
        try {
            String sql = "select ifnull(vale,0) from tbl_settings where _id=7";

            cc =myDataBase.rawQuery(sql, null);
            if (cc.moveToFirst())
            {
                do
                {
                    s= Integer.parseInt(cc.getString(0));
                } while (cc.moveToNext());
            }
            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
            throw ex;
        }
        return s;
    }

    /**
     * Serialises every queued tbl_sync2017 entry for upload. Each stored JSON is parsed, given its
     * row's first column as qid, re-serialised and appended after the "##ETECH##" separator.
     * Exceptions propagate to the caller.
     */
    public String getLocalSynch()
    {
        Gson g=new Gson();
        String dbVals="";
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        Cursor cc=null;
        try {
            String sql = "select * from tbl_sync2017";

            cc =myDataBase.rawQuery(sql, null);
            if (cc.moveToFirst())
            {
                do
                {
                    String ff=cc.getString(1).trim();
                    synchData sd=JSON.parseObject(ff,synchData.class);
                    // Only qid changes between parsing and re-serialising; column 0 is read as the
                    // row's numeric id.
                    sd.qid=cc.getInt(0);
                    dbVals =dbVals + "##ETECH##" + JSON.toJSONString(sd);

                } while (cc.moveToNext());
            }
            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
            throw ex;
        }
        // The separator is nine characters long, so substring(9) drops the leading one: two rows
        // give "{...}##ETECH##{...}", and an empty queue returns "".
        if (dbVals.startsWith("##ETECH##"))
        {
            dbVals=dbVals.substring(9);
        }
        return dbVals;
    }

   /**
    * Reads the older tbl_sync rows by column position, from 0 (qid) through 10 (queryType),
    * rebuilds each synchData and joins the Gson output with the same "##ETECH##" separator.
    */
   public String _getLocalSynch()
    {
        Gson g=new Gson();
        String dbVals="";
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        Cursor cc=null;
        try {
            String sql = "select * from tbl_sync";

            cc =myDataBase.rawQuery(sql, null);
            if (cc.moveToFirst())
            {
                do
                {
                    synchData sd=new synchData();
                    sd.qid=Integer.parseInt(cc.getString(0).trim());
                    sd.tbl=cc.getString(1).trim();
                    sd.sendTabs=cc.getString(2).trim();
                    sd.sendVals=cc.getString(3).trim();
                    sd.laid=Integer.parseInt(cc.getString(4).trim());
                    sd.partid=Integer.parseInt(cc.getString(5).trim());
                    sd.pdfid=Integer.parseInt(cc.getString(6).trim());
                    sd.updtOn=cc.getString(7).trim();
                    sd.whrField=cc.getString(8).trim();

                    try
                    {
                        // Column 9 holds either a numeric record id or a text key. When it does
                        // not parse, isString is set and the text goes to whrValue, which mirrors
                        // how _localSync chose whrVal.
                        sd._id=Integer.parseInt(cc.getString(9).trim());
                    }
                    catch (Exception e)
                    {
                        sd.isString=true;
                        sd.whrValue=cc.getString(9).trim();
                    }

                    sd.queryType=cc.getString(10).trim();

                    dbVals =dbVals + "##ETECH##" + g.toJson(sd);
                } while (cc.moveToNext());
            }
            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
            throw ex;
        }
        if (dbVals.startsWith("##ETECH##"))
        {
            dbVals=dbVals.substring(9);
        }
        return dbVals;
    }

    // Looks up the id of a master-table entry by its name
    private int getExistsID(String tab,String s) {

        // tab names the id column (jid, oid, aid or kid); any other value leaves sql empty and
        // returns 0. The name may match either language column, and with several matches the last
        // row's id wins. It uses myDataBase as it is, so the caller must already have it open, as
        // applyRemoteSync does.
        int id=0;
        String sql="";
        String[] args=null;
        switch(tab)
        {
            case  "jid":
                sql="select jid from tbl_jat where jatm=? or jate=?";
                args=new String[]{s,s};
                break;
            case "oid":
                sql="select oid from tbl_occupation where occum=? or occue=?";
                args=new String[]{s,s};
                break;
            case "aid":
                sql="select aid from tbl_area where aname=? or aenglish=?";
                args=new String[]{s,s};
                break;
            case "kid":
                sql="select _id from tbl_karykarta where kname=?";
                args=new String[]{s};
                break;
        }

        if (!sql.isEmpty())
        {
            Cursor cc = myDataBase.rawQuery(sql, args);
            if (cc.moveToFirst()) {
                do {
                    id=cc.getInt(0);
                } while (cc.moveToNext());
            }
            cc.close();
        }

        return id;
    }

    // Applies synced queries of the form "QID#...#json#...#..." up to the first that fails; returns the last QID applied
    public int applyRemoteSync(String[] qq,boolean useBaseRef) {

        String whr="";
        String flds="";
        String vals="";
        String sql="";
        int QID=0;

        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        // All entries share one transaction on myDataBase. The first failing entry is logged and
        // stops the loop, yet setTransactionSuccessful still runs, so every entry before it is
        // committed and QID tells the caller where to resume.
        myDataBase.beginTransaction();

        // Zero-padded formats for the baseref key: laid 12, partid 5 and pdfid 37 give "12" +
        // "005" + "0037" = "120050037".
        DecimalFormat df = new DecimalFormat("000");
        DecimalFormat df1 = new DecimalFormat("0000");

        for (int i = 0; i < qq.length; i++) {
            sql="";
            whr = "";
            flds = "";
            vals = "";

            try {
                // Only entries that split on "#" into exactly five parts are applied. Part 2 is
                // the synchData JSON, so JSON containing "#" changes the count, and such an entry
                // applies nothing but still advances QID below.
                String[] str = qq[i].trim().split("\\#");
                if (str.length==5)
                {
                    synchData sd = JSON.parseObject(str[2], synchData.class);

                    // An "Update" entry sets each listed field on an existing row; any other
                    // queryType is handled as an insert.
                    if(sd.queryType.trim().equals("Update"))
                    {
                        String tmpColumns="";
                        String[] args1=new String[sd.tabValues.size()];
                        String sqlvals="";
                        Object[] sqlArgs=null;
                        for (int k = 0; k < sd.tabFields.size(); k++) {

                            // Fields named jat, occupation, kname and aname carry display text.
                            // The text is inserted into its master table if absent, then the field
                            // is renamed to the id column and its value replaced by the id found
                            // by getExistsID.
                            String lookupVal = sd.tabValues.get(k);
                            // Named master values are stored by id; insert them if missing
                            switch (sd.tabFields.get(k))
                            {
                                case "jat":
                                    sqlvals="INSERT INTO tbl_jat(jatm,jate) SELECT ?,? WHERE NOT EXISTS(SELECT jid FROM tbl_jat WHERE jatm=? OR jate=?);";
                                    sqlArgs=new Object[]{lookupVal.trim(), lookupVal.trim(), lookupVal.trim(), lookupVal.trim()};
                                    sd.tabFields.set(k,"jid");
                                    break;
                                case "occupation":
                                    sqlvals="INSERT INTO tbl_occupation(occum,occue) SELECT ?,? WHERE NOT EXISTS(SELECT oid FROM tbl_occupation WHERE occum=? OR occue=?);";
                                    sqlArgs=new Object[]{lookupVal, lookupVal, lookupVal, lookupVal};
                                    sd.tabFields.set(k,"oid");
                                    break;
                                case "kname":
                                    sqlvals="INSERT INTO tbl_karykarta(kname) SELECT ? WHERE NOT EXISTS(SELECT _id FROM tbl_karykarta WHERE kname=?);";
                                    sqlArgs=new Object[]{lookupVal, lookupVal};
                                    sd.tabFields.set(k,"kid");
                                    break;
                                case "aname":
                                    sqlvals="INSERT INTO tbl_area(aname,aenglish) SELECT ?,? WHERE NOT EXISTS(SELECT aid FROM tbl_area WHERE aname=? OR aenglish=?);";
                                    sqlArgs=new Object[]{lookupVal, lookupVal, lookupVal, lookupVal};
                                    sd.tabFields.set(k,"aid");
                                    break;
                                default:
                                    sqlvals="";
                                    break;
                            }

                            if (!sqlvals.isEmpty())
                            {
                                myDataBase.execSQL(sqlvals, sqlArgs);
                                // getExistsID receives the renamed field, for example "jid", which
                                // selects its lookup query.
                                sd.tabValues.set(k,String.valueOf(getExistsID(sd.tabFields.get(k).trim(),sd.tabValues.get(k).trim())));
                            }

                            // Both branches store the value at index k, so args1 lines up with the
                            // k-th "=?" placeholder; tabFields and tabValues must have the same
                            // length.
                            if (tmpColumns.isEmpty()) {
                                tmpColumns = quoteIdentifier(sd.tabFields.get(k)) + "=?";
                                args1[k] = sd.tabValues.get(k).trim();
                            } else {
                                tmpColumns = tmpColumns + "," + quoteIdentifier(sd.tabFields.get(k)) + "=?";
                                args1[k] = sd.tabValues.get(k).trim();
                            }
                        }

                        Object[] bindArgs = args1;
                        // With a text key, the row is matched on whrField = whrValue, bound after
                        // the field values so it fills the final placeholder: fields [a, b] bind
                        // [v1, v2, key].
                        if (sd.isString==true) {
                            sql = "Update " + quoteIdentifier(sd.tbl) + " set " + tmpColumns + " WHERE " + quoteIdentifier(sd.whrField) + "=?";
                            bindArgs = new Object[args1.length + 1];
                            System.arraycopy(args1, 0, bindArgs, 0, args1.length);
                            bindArgs[args1.length] = String.valueOf(sd.whrValue);
                        }
                        else
                        {
                            // With a numeric key, the row is matched on baseref built from laid,
                            // partid and pdfid with the formats above; getEnglish leaves ASCII
                            // digits unchanged.
                            sql = "Update " + quoteIdentifier(sd.tbl) + " set " + tmpColumns + " WHERE baseref=" + getEnglish(String.valueOf(sd.laid) + df.format(sd.partid) + df1.format(sd.pdfid)) ;
                        }

                         // For tbl_voters, an update whose first field is boothID always runs. Any
                         // other voter update runs only when useBaseRef is true and is otherwise
                         // skipped while QID still advances. Updates to every other table always
                         // run.
                         if (sd.tbl.equals("tbl_voters"))
                         {
                            if (sd.tabFields.get(0).equals("boothID"))
                            {
                                myDataBase.execSQL(sql, bindArgs);
                            }
                            else
                             {
                                 if(useBaseRef==true) {
                                     myDataBase.execSQL(sql, bindArgs);
                                 }
                             }
                          }
                        else {
                            myDataBase.execSQL(sql,bindArgs);
                        }
                        }
                    else {
                        // An insert entry adds a row only when no row already has the same values
                        // in every listed field.
                        List<String> whrArgs = new ArrayList<String>();
                        List<String> insertArgs = new ArrayList<String>();
                        for (int k = 0; k < sd.tabFields.size(); k++) {
                            if (sd.tabFields.get(k).trim() != "") {
                                if (whr.isEmpty()) {
                                    whr = quoteIdentifier(sd.tabFields.get(k)) + "=?";
                                } else {
                                    whr = whr + " AND " + quoteIdentifier(sd.tabFields.get(k)) + "=?";
                                }
                                whrArgs.add(sd.tabValues.get(k).trim());
                                flds = flds + quoteIdentifier(sd.tabFields.get(k)) + ",";
                                vals = vals + "?,";
                                insertArgs.add(sd.tabValues.get(k));
                            }
                        }

                        if (whr.endsWith(",")) {
                            whr = whr.substring(0, whr.length() - 1);
                        }
                        if (flds.endsWith(",")) {
                            flds = flds.substring(0, flds.length() - 1);
                        }
                        if (vals.endsWith(",")) {
                            vals = vals.substring(0, vals.length() - 1);
                        }
                        // For fields [a, b] this builds: INSERT INTO "t"("a","b") SELECT ?,? WHERE
                        // NOT EXISTS(SELECT "a","b" FROM "t" WHERE "a"=? AND "b"=?).
                        sql = "INSERT INTO " + quoteIdentifier(sd.tbl) + "(" + flds + ") SELECT " + vals + " WHERE NOT EXISTS(SELECT " + flds + " FROM " + quoteIdentifier(sd.tbl) + " WHERE " + whr + ");";

                        // Placeholders run insert values first and then the NOT EXISTS conditions,
                        // so the condition values are appended after the insert values.
                        insertArgs.addAll(whrArgs);
                        myDataBase.execSQL(sql, insertArgs.toArray());

                    }
                }
                // QID is taken from part 0 only after the entry has been handled, so it is the
                // last id processed without an exception, or 0 if the first entry failed.
                QID = Integer.parseInt(str[0].trim());
            }
            catch(Exception ex){
                Log.e("DBERROR",ex.toString());
                break;
            }
        }

        myDataBase.setTransactionSuccessful();
        myDataBase.endTransaction();
        // Closed directly rather than through closeDatabase; the next method reopens it through
        // the null-or-closed check.
        myDataBase.close();

        return QID;
    }

    /**
     * Wraps the trimmed name in double quotes and doubles any quote inside it, so SQLite reads it
     * as one identifier: my"col becomes "my""col".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.trim().replace("\"", "\"\"") + "\"";
    }

    public List<String> getSynchPhotos()
    {
        List<String> db=new ArrayList<String>();
        if(myDataBase==null) {
            openDataBase();
        }
        if(!myDataBase.isOpen()){
            openDataBase();
        }

        Cursor cc=null;
        try {
            // Distinct photo names from tbl_photos, trimmed; an empty list when there are none or
            // the read fails.
            String sql = "select DISTINCT(photo) from tbl_photos";
            cc =myDataBase.rawQuery(sql, null);
            if (cc.moveToFirst())
            {
                do
                {
                    db.add(cc.getString(0).trim());
                } while (cc.moveToNext());
            }
            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
        }
        return db;
    }

    public String getVoterImg(int vid)
    {
        String img="";
        if(myDataBase==null) {
            openDataBase();
        }
        if(!myDataBase.isOpen()){
            openDataBase();
        }

        Cursor cc=null;
        try {
            // Returns column 1 of the last tbl_vimgs row whose id equals vid, or "" when none
            // exists or the read fails; vid is an int, so the condition is always a plain number.
            String sql = "select * from tbl_vimgs";
            sql = sql + " where id=" + vid;
            cc =myDataBase.rawQuery(sql, null);
            if (cc.moveToFirst())
            {
                do
                {
                    img=cc.getString(1).trim();
                } while (cc.moveToNext());
            }
            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
            img="";
        }
        return img;
    }

    public List<HashMap<String, String>> printDetails()
    {
        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        List<HashMap<String, String>> fillMaps=null;
        HashMap<String, String> map=null;
        Cursor cc=null;
        try {
            String sql = "";
            if (MyConstants.curLang.equals("en-US")) {
                // One entry per print date: the date goes into ename and engname, the number of
                // distinct voters into the male slot, and their ids into pid as GROUP_CONCAT's
                // comma-joined text, for example "4,9,12". Both language branches run the same
                // query.
                sql = "select _id,pdate,COUNT(DISTINCT(voterid)) as count,GROUP_CONCAT(DISTINCT(voterid)) as vids from tbl_printDetails GROUP BY pdate";
            } else {
                sql = "select _id,pdate,COUNT(DISTINCT(voterid)) as count,GROUP_CONCAT(DISTINCT(voterid)) as vids from tbl_printDetails GROUP BY pdate";
            }
            cc =myDataBase.rawQuery(sql, null);

            if(cc.moveToFirst())
            {
                fillMaps = new ArrayList<HashMap<String, String>>();
                do {
                    map = new HashMap<String, String>();
                    map.put("ename",cc.getString(1).trim());
                    map.put("pid",cc.getString(3).trim());
                    map.put("spid","");
                    map.put("male",cc.getString(2).trim());
                    map.put("female","");
                    map.put("engname",cc.getString(1).trim());
                    fillMaps.add(map);
                } while (cc.moveToNext());
            }

            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
        }

        return fillMaps;
    }

    /**
     * Returns column 2 of settings row 8, trimmed, or "" on a read error.
     */
    public String getSMSUrl()
    {
        String smsUrl="";
        if(myDataBase==null) {
            openDataBase();
        }
        if(!myDataBase.isOpen()){
            openDataBase();
        }

        Cursor cc=null;
        try {
            boolean blnexists=false;
            String sql = "select * from tbl_settings where _id=8";
            cc =myDataBase.rawQuery(sql, null);
            if (cc.moveToFirst())
            {
                do
                {
                    blnexists=true;
                    smsUrl=cc.getString(2).trim();
                } while (cc.moveToNext());
            }

            // A missing row 8 is created with an empty value so that saveAPI's update has a row to
            // change; the result for this call stays "".
            if (blnexists==false)
            {
                HashMap<String, String> values =new HashMap<String, String>();
                values.put("_id","8");
                values.put("valm","smsUrl");
                values.put("vale","");
                try {
                    insertRecord(values, "tbl_settings");
                }
                catch(Exception exx){

                }

            }

            cc.close();
            closeDatabase();
        }
        catch(Exception ex){
            smsUrl="";
        }
        return smsUrl;
    }

    /**
     * Stores the text in the vale column of settings row 8. true means only that updateRecord did
     * not throw, even if the row is missing; getSMSUrl creates that row when it is absent.
     */
    public boolean saveAPI(String api)
    {
        boolean haveData=false;
        HashMap hm = new HashMap();
        hm.put("vale", api);
        try
        {
            updateRecord(hm, "tbl_settings", "_id=8");
            haveData=true;
        }
        catch(Exception ex)
        {

        }
        return haveData;
    }

    public ArrayList<groups> getGroups()
    {
        ArrayList<groups> arr = new ArrayList<groups>();

        if(myDataBase==null) {
            openDataBase();
        }

        if(!myDataBase.isOpen()){
            openDataBase();
        }

        Cursor cc=null;
        try {
            // Groups whose status is 'Active', read by position as id, name and status; an empty
            // list when there are none or the read fails.
            String sql = "select * from tbl_groups WHERE status='Active'";
            cc =myDataBase.rawQuery(sql, null);
            if (cc.moveToFirst())
            {
                do
                {
                    groups objGroups = new groups();
                    objGroups.groupId= cc.getInt(0);
                    objGroups.groupName=cc.getString(1);
                    objGroups.status =cc.getString(2);
                    arr.add(objGroups);
                } while (cc.moveToNext());
            }

            cc.close();
            closeDatabase();
        }
        catch(Exception ex)
        {
        }
        return arr;
    }

    /**
     * Returns full VoterInfo records, including groupId, for booths boothsFrom to boothsTo
     * inclusive, ordered by _id and read on a private connection. Returns null when nothing
     * matches; if reading fails part-way, the records read so far are returned.
     */
    public ArrayList<VoterInfo> getGroupVoters(int boothsFrom,int boothsTo,boolean WithMOB)
    {
        String select=myContext.getResources().getString(R.string.titleSelect);

        String ppp=myContext.getDatabasePath(DB_NAME).getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ppp, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db == null) {
            return null;
        }

        ArrayList<VoterInfo> arr = new ArrayList<VoterInfo>();
        try {

            String sql="";
            String sq = "";
            if (MyConstants.curLang.equals("en-US")) {
                sql = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.esurname || ' ' || tbl_voters.ename || ' ' || tbl_voters.emname) as vname,tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,tbl_voters.native,tbl_voters.aid,tbl_voters.groupId, tbl_subparts.epartbname as partbname,tbl_polling.epsname as psname,tbl_voters.homelocation,tbl_voters.previousward,tbl_voters.previousserial from tbl_voters LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
            } else {
                sql = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.vsurname || ' ' || tbl_voters.vname || ' ' || tbl_voters.vmname) as vname,tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,tbl_voters.native,tbl_voters.aid,tbl_voters.groupId, tbl_subparts.partbname,tbl_polling.psname,tbl_voters.homelocation,tbl_voters.previousward,tbl_voters.previousserial from tbl_voters LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
            }

            // For example, 3, 7 and WithMOB give "WHERE tbl_voters.boothID>=3 AND
            // tbl_voters.boothID<=7 AND mobile!=''"; a NULL mobile also fails the != test in SQL,
            // so those voters are left out too.
            if (WithMOB==true)
                sq = sql.trim() + " WHERE tbl_voters.boothID>=" + boothsFrom + " AND tbl_voters.boothID<=" + boothsTo + " AND mobile!=''";
            else
                sq = sql.trim() + " WHERE tbl_voters.boothID>=" + boothsFrom + " AND tbl_voters.boothID<=" + boothsTo ;
            sq = sq.trim() + " ORDER BY tbl_voters._id";

            Cursor cs = db.rawQuery(sq, null);

            if (cs == null) {
                return null;
            }
            if (cs.getCount() < 1) {
                return null;
            }

            VoterInfo vinfo;
            cs.moveToFirst();
            do {
                vinfo = new VoterInfo();
                vinfo.vname = cs.getString(cs.getColumnIndex("vname"));
                vinfo.voterno = Integer.parseInt(cs.getString(cs.getColumnIndex("voterno")));
                vinfo.partbname = cs.getString(cs.getColumnIndex("partbname"));
                vinfo.age = cs.getString(cs.getColumnIndex("age"));
                vinfo._id = Integer.parseInt(cs.getString(cs.getColumnIndex("_id")));
                vinfo.adhar = (cs.getString(cs.getColumnIndex("adhar")) == null)? select: cs.getString(cs.getColumnIndex("adhar"));
                vinfo.aid = Integer.parseInt(cs.getString(cs.getColumnIndex("aid")));
                vinfo.aniversary = (cs.getString(cs.getColumnIndex("aniversary")) == null)? select: cs.getString(cs.getColumnIndex("aniversary"));
                vinfo.baselaid = Integer.parseInt(cs.getString(cs.getColumnIndex("baselaid")));
                vinfo.basepartid = Integer.parseInt(cs.getString(cs.getColumnIndex("basepartid")));
                vinfo.baseserial = Integer.parseInt(cs.getString(cs.getColumnIndex("baseserial")));
                vinfo.birthdate = (cs.getString(cs.getColumnIndex("birthdate")) == null)? select: cs.getString(cs.getColumnIndex("birthdate"));
                vinfo.blood = (cs.getString(cs.getColumnIndex("blood")) == null)? select: cs.getString(cs.getColumnIndex("blood"));
                vinfo.color = cs.getString(cs.getColumnIndex("color"));
                vinfo.aid = (cs.getString(cs.getColumnIndex("aid")) == null)? 1: Integer.parseInt(cs.getString(cs.getColumnIndex("aid")));
                vinfo.fid = Integer.parseInt(cs.getString(cs.getColumnIndex("fid")));
                vinfo.gid = Integer.parseInt(cs.getString(cs.getColumnIndex("gid")));
                vinfo.houseno = cs.getString(cs.getColumnIndex("houseno"));
                vinfo.housetype = (cs.getString(cs.getColumnIndex("housetype")) == null)? select: cs.getString(cs.getColumnIndex("housetype"));
                vinfo.isdead = cs.getString(cs.getColumnIndex("isdead"));
                vinfo.isvoted = cs.getString(cs.getColumnIndex("isvoted"));
                vinfo.jid = Integer.parseInt(cs.getString(cs.getColumnIndex("jid")));
                vinfo.kid = Integer.parseInt(cs.getString(cs.getColumnIndex("kid")));
                vinfo.mobile = (cs.getString(cs.getColumnIndex("mobile")) == null)? select: cs.getString(cs.getColumnIndex("mobile"));
                vinfo.nativePlace = (cs.getString(cs.getColumnIndex("native")) == null)? select: cs.getString(cs.getColumnIndex("native"));
                vinfo.newaddr = (cs.getString(cs.getColumnIndex("newaddr")) == null)? select: cs.getString(cs.getColumnIndex("newaddr"));
                vinfo.oid = Integer.parseInt(cs.getString(cs.getColumnIndex("oid")));
                vinfo.photo = cs.getString(cs.getColumnIndex("photo"));
                vinfo.psid = Integer.parseInt(cs.getString(cs.getColumnIndex("psid")));
                vinfo.psname = cs.getString(cs.getColumnIndex("psname"));
                vinfo.rid = cs.getString(cs.getColumnIndex("rid"));
                vinfo.sex = cs.getString(cs.getColumnIndex("sex"));
                vinfo.spid = Integer.parseInt(cs.getString(cs.getColumnIndex("spid")));
                vinfo.status = cs.getString(cs.getColumnIndex("status"));
                vinfo.vcard = cs.getString(cs.getColumnIndex("vcard"));
                vinfo.homelocation = (cs.getString(cs.getColumnIndex("homelocation")) == null)? "": cs.getString(cs.getColumnIndex("homelocation"));
                // When the previous ward or serial is null, the current psid or voterno stands in,
                // the same as in getAllVoters.
                vinfo.previousward = (cs.getString(cs.getColumnIndex("previousward")) == null)? vinfo.psid: Integer.parseInt(cs.getString(cs.getColumnIndex("previousward")));
                vinfo.previousserial = (cs.getString(cs.getColumnIndex("previousserial")) == null)? vinfo.voterno: Integer.parseInt(cs.getString(cs.getColumnIndex("previousserial")));
                vinfo.groupId = cs.getInt(cs.getColumnIndex("groupId"));
                arr.add(vinfo);
            }
            while (cs.moveToNext());
            cs.close();
        }
        catch(Exception ex)
        {

        }
        finally {
            db.close();
        }
        return arr;
    }

    /**
     * Left empty: this helper never creates a schema, and openDatabase without a create flag
     * throws if the file is missing, so the file must already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Also empty: with the version fixed at 1 in the constructor, no upgrade path is defined here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
