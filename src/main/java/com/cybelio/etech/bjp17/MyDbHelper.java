/*
 * Wraps one prebuilt SQLite file holding voter rows, lookup tables, settings rows and sync queues,
 * and turns its rows into list maps, VoterInfo/voterData objects or plain strings for the screens.
 * Most methods share the myDataBase handle: they reopen it read-write when it is null or closed,
 * run one query or write, then close it again, so every call must go through that null/isOpen
 * check first. The voter loaders instead open a private handle with NO_LOCALIZED_COLLATORS and
 * close it in finally. Local edits are queued as JSON rows and read back as one joined string;
 * remote commands are applied in a single transaction by applyRemoteSync. onCreate and onUpgrade
 * are empty, so the file must already exist at the path getDatabasePath gives.
 */
package com.cybelio.etech.bjp17;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cybelio.etech.bjp17.sampark.groups;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MyDbHelper extends SQLiteOpenHelper {
	/**
	 * Map keys used by every list-building method, so one adapter can read any of the lists. Each
	 * method puts whatever column it has under them: KEY_MALE holds a male count in getListData
	 * but the mobile number in getNewVoterData and a voter count in getSurnamewiseData.
	 */
	static final String KEY_NAME = "ename";
	static final String KEY_PARTID = "pid";
	static final String KEY_SUBPART = "spid";
	static final String KEY_FEMALE = "female";
	static final String KEY_MALE = "male";
	static final String KEY_ENGNAME = "engname";
	/**
	 * Shared read-write handle. It is opened on demand by openDataBase and closed by closeDatabase
	 * at the end of most calls, so it is often non-null but closed. That is why every user checks
	 * both null and isOpen before touching it.
	 */
	private SQLiteDatabase myDataBase;

	Context myContext;
	/**
	 * File name resolved through getDatabasePath. The version 1 passed to the superclass never
	 * triggers any schema work, because onCreate and onUpgrade are empty.
	 */
	private static String DB_NAME = "sqdb.db3";

	public MyDbHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.myContext = context;

	}

	/**
	 * Probes for the file by opening it read-only. A SQLiteException leaves checkDB null and so
	 * gives false. A handle that did open is closed at once, so the probe holds nothing open
	 * afterwards.
	 */
	public boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String path = myContext.getDatabasePath(DB_NAME).getPath();
			checkDB = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {
			// database doesn't yet exist.
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Removes the file through Context.deleteDatabase, passing the full path from getDatabasePath.
	 * Returns false on every path.
	 */
	public boolean deleteDataBase() {
		try {
			String path = myContext.getDatabasePath(DB_NAME).getPath();
			myContext.deleteDatabase(path);

		} catch (SQLiteException e) {
		}
		return false;
	}

	/**
	 * Releases both the shared handle opened by openDataBase and any handle the superclass itself
	 * opened, so neither access route stays open.
	 */
	@Override
	public synchronized void close() {
		if (myDataBase != null)
			myDataBase.close();
		super.close();
	}

	/**
	 * Reopens the shared handle read-write. No create flag is passed, so a missing file makes
	 * SQLiteDatabase.openDatabase throw instead of creating an empty database.
	 */
	public void openDataBase() throws SQLException {
		String path = myContext.getDatabasePath(DB_NAME).getPath();
		myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Assumes openDataBase ran first. Every caller reaches it only after its null/isOpen check has
	 * opened the handle.
	 */
	public void closeDatabase() {

		myDataBase.close();
	}

	/**
	 * Maps each Devanagari digit to its ASCII digit, one replace per digit, and leaves every other
	 * character untouched. For example "१२" becomes "12", so the result can be parsed with
	 * Integer.parseInt or pasted into SQL as a number.
	 */
	public String getEnglish(String mattype) {
		mattype = mattype.replace("१", "1");
		mattype = mattype.replace("२", "2");
		mattype = mattype.replace("३", "3");
		mattype = mattype.replace("४", "4");
		mattype = mattype.replace("५", "5");
		mattype = mattype.replace("६", "6");
		mattype = mattype.replace("७", "7");
		mattype = mattype.replace("८", "8");
		mattype = mattype.replace("९", "9");
		mattype = mattype.replace("०", "0");
		return mattype;
	}

	/**
	 * With an empty path, copies psid into boothID for every voter and then returns false.
	 * Otherwise it opens the backup file, replaces tbl_polling with the backup's ward=8 rows and
	 * sets boothID on the voters each row covers. Only a completed backup pass returns true.
	 */
	public boolean applybooth(String backupDB) {

		if (backupDB.isEmpty()) {
			if (myDataBase == null)
				openDataBase();

			if (!myDataBase.isOpen())
				openDataBase();
			// With no backup to read, each voter's booth is simply its psid value.
			myDataBase.execSQL("update tbl_voters set boothID=psid");
			closeDatabase();
		} else {

			SQLiteDatabase databadb = SQLiteDatabase.openDatabase(backupDB, null,
					SQLiteDatabase.OPEN_READWRITE);
			if (databadb != null) {
				if (myDataBase == null)
					openDataBase();

				if (!myDataBase.isOpen()) {
					openDataBase();
				}

				try {
					// Both maps are cleared and refilled for each row. This reuse works because
					// insertRecord and updateRecord copy the entries into a fresh ContentValues on
					// each call.
					HashMap<String, String> booth = new HashMap<String, String>(
							3);
					HashMap boothval = new HashMap(1);
					// The old polling rows are deleted before the import, so running the import
					// twice replaces the rows instead of duplicating them.
					myDataBase.execSQL("Delete from tbl_polling");
					Cursor boothData = databadb.rawQuery(
							"select * from tbl_polling WHERE ward=8", null);

					// Backup columns are read by position: 0 is the booth id, 1 and 2 are the two
					// names, 3 is the psid, and 4 and 5 are the first and last voterno of the
					// range. For example a row (5, …, …, 2, 1, 300) inserts booth 5 and sets
					// boothID=5 on voters with psid=2 and voterno 1 through 300.
					if (boothData.moveToFirst()) {
						do {
							booth.clear();
							boothval.clear();
							booth.put("_id",
									getEnglish(boothData.getString(0)));
							booth.put("psname", boothData.getString(1));
							booth.put("epsname", boothData.getString(2));
							// insertRecord closes myDataBase when it finishes, and updateRecord
							// reopens it through its own null/isOpen check, so the loop alternates
							// open and close for every row.
							insertRecord(booth, "tbl_polling");

							boothval.put("boothID",
									getEnglish(boothData.getString(0)));
							updateRecord(
									boothval,
									"tbl_voters",
									"psid="
											+ getEnglish(boothData
													.getString(3))
											+ " AND voterno>="
											+ getEnglish(boothData
													.getString(4))
											+ " AND voterno<="
											+ getEnglish(boothData
													.getString(5)));
						} while (boothData.moveToNext());
					}
					boothData.close();
					closeDatabase();
					return true;
				} catch (Exception e) {
					Log.e("DBERROR", e.toString());
				} finally {
					databadb.close();
				}
			}
		}
		return false;
	}

	/**
	 * Decides whether voters are grouped by booth. If tbl_voters has no boothID column, the column
	 * is added and false is returned, so a later call finds the column. Errors are swallowed and
	 * the value reached so far is returned.
	 */
	public boolean checkboothApplies() {

		if (myDataBase == null)
			openDataBase();

		if (!myDataBase.isOpen())
			openDataBase();

		boolean useBooth = false;
		try {

			Cursor mc = myDataBase.rawQuery(
					"PRAGMA table_info(tbl_voters);", null);
			if (mc.moveToFirst()) {
				do {
					if (mc.getString(1).trim().equals("boothID")) {
						useBooth = true;
					}

				} while (mc.moveToNext());
			}
			mc.close();
			if (useBooth == false) {
				myDataBase
						.execSQL("alter TABLE tbl_voters add column boothID INTEGER");
			} else {

				Cursor mc2 = myDataBase.rawQuery(
						"select * from tbl_polling", null);
				// booths apply unless the first polling entry has an empty name
				if (mc2.moveToFirst()) {
					String data = mc2.getString(1).trim();
					if (data.isEmpty())
						useBooth = false;
				}
				mc2.close();
			}

			// This close is skipped when a query throws, which leaves the handle open for the next
			// caller's isOpen check.
			closeDatabase();
		} catch (Exception e) {

		}
		return useBooth;

	}

	/**
	 * Loads one page of at most 2000 voters, joined to their subpart and polling names, as
	 * voterData rows. query is a raw SQL condition placed after WHERE, and offset is the starting
	 * row. Returns null, not an empty list, when the page has no rows. Uses its own handle, which
	 * the finally block closes.
	 */
	public ArrayList getAllVoters(int offset, String query, boolean sort) {
		List retData = null;
		// Placeholder text from resources. It replaces null values in the optional text columns so
		// the screens show a selectable default.
		String unselect = myContext.getResources().getString(R.string.titleSelect);
		SQLiteDatabase mybd = SQLiteDatabase.openDatabase(
				myContext.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		if (mybd == null)
			return null;
		else {
			ArrayList<voterData> retVoters = new ArrayList<voterData>();
			Cursor mc = null;
			try {
				String sqlQuery = "";
				// en-US reads the English name columns and the other languages read the local
				// ones. Both queries alias them to vname, partbname and psname, so the reading
				// loop below serves either language.
				if (MyConstants.curLang.equals("en-US")) {
					sqlQuery = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.esurname || ' ' || tbl_voters.ename || ' ' || tbl_voters.emname) as vname,"
						+ "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,"
						+ "tbl_voters.status,tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,"
						+ "tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,"
						+ "tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,"
						+ "tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,"
						+ "tbl_voters.native,tbl_voters.aid, tbl_subparts.epartbname as partbname,tbl_polling.epsname as psname,tbl_voters.homelocation,"
						+ "tbl_voters.previousward,tbl_voters.previousserial from tbl_voters LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id "
						+ "LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
				} else {
					sqlQuery = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.vsurname || ' ' || tbl_voters.vname || ' ' || tbl_voters.vmname) as vname,"
						+ "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,"
						+ "tbl_voters.status,tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,"
						+ "tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,"
						+ "tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,"
						+ "tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,"
						+ "tbl_voters.native,tbl_voters.aid, tbl_subparts.partbname,tbl_polling.psname,tbl_voters.homelocation,"
						+ "tbl_voters.previousward,tbl_voters.previousserial from tbl_voters LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id "
						+ "LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
				}
				// The caller's condition is appended as given, and an empty string lists all
				// voters.
				if (!query.equals("")) {
					sqlQuery = sqlQuery.trim() + " WHERE " + query.trim();

				}

				// Sorting always uses the English name parts, whatever the display language. LIMIT
				// offset,2000 with offset 4000 returns rows 4001 to 6000 of that order.
				if (sort) {
					mc = mybd.rawQuery(sqlQuery.trim()
							+ " ORDER BY tbl_voters.esurname,tbl_voters.ename,tbl_voters.emname LIMIT " + offset + ",2000", null);
				} else {
					mc = mybd.rawQuery(sqlQuery.trim()
									+ " ORDER BY tbl_voters._id LIMIT " + offset + ",2000",
							null);
				}
				if (mc == null || mc.getCount() < 1)
					return null;
				// cnt starts at -1 so that ++cnt yields 0, 1, 2 and so on, which makes the indexed
				// add an append.
				int cnt = -1;
				mc.moveToFirst();
				do {
					VoterInfo _vinfo = new VoterInfo();
					// Columns are fetched by name. Numeric ones go through Integer.parseInt, so a
					// null or non-numeric voterno, _id, baselaid, fid or similar throws
					// NumberFormatException. That exception reaches the catch below and ends up
					// rethrown.
					_vinfo.vname = (mc.getString(mc.getColumnIndex("vname")));
					_vinfo.voterno = Integer.parseInt(mc.getString(mc
							.getColumnIndex("voterno")));

					_vinfo.partbname = (mc.getString(mc
							.getColumnIndex("partbname")));

					_vinfo.age = (mc.getString(mc.getColumnIndex("age")));

					_vinfo._id = Integer.parseInt(mc.getString(mc
							.getColumnIndex("_id")));
					// The optional text columns fall back to the placeholder when null, and aid
					// falls back to 1.
					_vinfo.adhar = mc
							.getString(mc.getColumnIndex("adhar")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("adhar")));
					_vinfo.aid = mc.getString(mc.getColumnIndex("aid")) == null ? 1
							: Integer.parseInt(mc.getString(mc
							.getColumnIndex("aid")));
					_vinfo.aniversary = mc.getString(mc
							.getColumnIndex("aniversary")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("aniversary")));

					_vinfo.baselaid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("baselaid")));
					_vinfo.basepartid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("basepartid")));

					_vinfo.baseserial = Integer.parseInt(mc.getString(mc
							.getColumnIndex("baseserial")));
					_vinfo.birthdate = mc.getString(mc
							.getColumnIndex("birthdate")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("birthdate")));
					_vinfo.blood = mc.getString(mc.getColumnIndex("blood")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("blood")));

					_vinfo.color = (mc.getString(mc.getColumnIndex("color")));
					_vinfo.aid = mc.getString(mc.getColumnIndex("aid")) == null ? 1
							: Integer.parseInt(mc.getString(mc
							.getColumnIndex("aid")));


					_vinfo.fid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("fid")));

					_vinfo.gid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("gid")));
					_vinfo.houseno = (mc.getString(mc.getColumnIndex("houseno")));
					_vinfo.housetype = mc.getString(mc
							.getColumnIndex("housetype")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("housetype")));

					_vinfo.isdead = (mc.getString(mc.getColumnIndex("isdead")));

					_vinfo.isvoted = (mc.getString(mc.getColumnIndex("isvoted")));
					_vinfo.jid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("jid")));

					_vinfo.kid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("kid")));
					_vinfo.mobile = mc.getString(mc.getColumnIndex("mobile")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("mobile")));

					_vinfo.nativePlace = mc.getString(mc
							.getColumnIndex("native")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("native")));
					_vinfo.newaddr = mc.getString(mc.getColumnIndex("newaddr")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("newaddr")));

					_vinfo.oid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("oid")));

					_vinfo.photo = (mc.getString(mc.getColumnIndex("photo")));

					_vinfo.psid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("psid")));

					_vinfo.psname = (mc.getString(mc.getColumnIndex("psname")));

					_vinfo.rid = (mc.getString(mc.getColumnIndex("rid")));

					_vinfo.sex = (mc.getString(mc.getColumnIndex("sex")));

					_vinfo.spid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("spid")));

					_vinfo.status = (mc.getString(mc.getColumnIndex("status")));

					_vinfo.vcard = (mc.getString(mc.getColumnIndex("vcard")));

					// homelocation becomes an empty string when null. A missing previous ward or
					// serial defaults to the current psid or voterno, the same values addColumns
					// writes into old rows.
					_vinfo.homelocation=(mc.getString(mc.getColumnIndex("homelocation"))==null?"":mc.getString(mc.getColumnIndex("homelocation")));
					_vinfo.previousward = (mc.getString(mc.getColumnIndex("previousward"))==null?_vinfo.psid:Integer.parseInt(mc.getString(mc.getColumnIndex("previousward"))));
					_vinfo.previousserial = (mc.getString(mc.getColumnIndex("previousserial"))==null?_vinfo.voterno:Integer.parseInt(mc.getString(mc.getColumnIndex("previousserial"))));

					// The line number is psid/voterno, for example 12/345. With useAssembly set,
					// baselaid is prefixed, giving 7/12/345.
					String linoNo = _vinfo.psid + "/" + _vinfo.voterno;

					if (MyConstants.useAssembly) {
						linoNo = _vinfo.baselaid + "/" + _vinfo.psid + "/"
								+ _vinfo.voterno;
					}

					// The subtitle joins sex and age with a slash. The full VoterInfo travels
					// along so detail screens need no second query.
					retVoters.add(++cnt, new voterData(_vinfo.vname, linoNo,
							_vinfo.partbname, _vinfo._id, _vinfo.sex + "/"
							+ _vinfo.age, _vinfo));

				} while (mc.moveToNext());
				mc.close();
				return retVoters;
			} catch (Exception e) {
				try {
					// older databases lack the previous ward columns: add them and retry
					if (!((SQLiteException) e).getMessage().startsWith("no such column: tbl_voters.previousward"))
						throw e;
					if (!addColumns(mybd))
						return retVoters;
					// The retry runs after addColumns has added both columns, so it recurses only
					// once. The retry opens its own handle, and this call's handle is still closed
					// by its finally.
					retData = getAllVoters(offset, query, sort);
				} catch (Exception e1) {
					throw e;
				}

				return (ArrayList) retData;
			} finally {
				if (mc != null)
					mc.close();
				mybd.close();
			}
		}

	}


	/**
	 * Adds previousward and previousserial to tbl_voters and seeds them from psid and voterno, so
	 * old rows read the same as the null defaults the loaders use. Any failure is rethrown, for
	 * example the ALTER failing because a column already exists. The three statements run without
	 * a transaction.
	 */
	private boolean addColumns(SQLiteDatabase mybd){
		try {
			mybd.execSQL("alter TABLE tbl_voters add column previousward INTEGER");
			mybd.execSQL("alter TABLE tbl_voters add column previousserial INTEGER");
			mybd.execSQL("update tbl_voters set previousward=psid,previousserial=voterno");
			return true;
		}catch (Exception e){
			throw  e;
		}
	}

	/**
	 * Loads every voter who shares family id fid, excluding voter vid itself. For example fid=10
	 * and vid=55 gives the other members of family 10. It uses the same column mapping as
	 * getAllVoters but has no paging, no sorting, no previous-ward fields and no useAssembly
	 * prefix. Returns null when no other member exists.
	 */
	public ArrayList getFamily(int fid, int vid) {

		String unselect = myContext.getResources().getString(R.string.titleSelect);
		SQLiteDatabase mybd = SQLiteDatabase.openDatabase(
				myContext.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		if (mybd == null)
			return null;
		else {
			ArrayList<voterData> retVoters = new ArrayList<voterData>();
			try {
				String query = "tbl_voters.fid=" + fid + " AND tbl_voters._id!=" + vid;
				String sqlQuery = "";
				if (MyConstants.curLang.equals("en-US")) {
					sqlQuery = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.esurname || ' ' || tbl_voters.ename || ' ' || tbl_voters.emname) as vname,"
							+ "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,"
							+ "tbl_voters.status,tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,"
							+ "tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,"
							+ "tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,"
							+ "tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,"
							+ "tbl_voters.native,tbl_voters.aid, tbl_subparts.epartbname as partbname,tbl_polling.epsname as psname,tbl_voters.homelocation "
							+ "from tbl_voters LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id "
							+ "LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
				} else {
					sqlQuery = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.vsurname || ' ' || tbl_voters.vname || ' ' || tbl_voters.vmname) as vname,"
							+ "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,"
							+ "tbl_voters.status,tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,"
							+ "tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,"
							+ "tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,"
							+ "tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,"
							+ "tbl_voters.native,tbl_voters.aid, tbl_subparts.partbname,tbl_polling.psname,tbl_voters.homelocation "
							+ "from tbl_voters LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id "
							+ "LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
				}

				// The condition is built just above, so the WHERE clause is always added here.
				if (!query.equals("")) {
					sqlQuery = sqlQuery.trim() + " WHERE " + query.trim();

				}

				Cursor mc = mybd.rawQuery(sqlQuery, null);
				if (mc == null || mc.getCount() < 1) {
					if (mc != null)
						mc.close();
					return null;
				}
				int cnt = -1;
				mc.moveToFirst();
				do {
					VoterInfo _vinfo = new VoterInfo();
					_vinfo.vname = (mc.getString(mc.getColumnIndex("vname")));
					_vinfo.voterno = Integer.parseInt(mc.getString(mc
							.getColumnIndex("voterno")));

					_vinfo.partbname = (mc.getString(mc
							.getColumnIndex("partbname")));

					_vinfo.age = (mc.getString(mc.getColumnIndex("age")));

					_vinfo._id = Integer.parseInt(mc.getString(mc
							.getColumnIndex("_id")));
					_vinfo.adhar = mc
							.getString(mc.getColumnIndex("adhar")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("adhar")));
					_vinfo.aid = mc.getString(mc.getColumnIndex("aid")) == null ? 1
							: Integer.parseInt(mc.getString(mc
							.getColumnIndex("aid")));
					_vinfo.aniversary = mc.getString(mc
							.getColumnIndex("aniversary")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("aniversary")));

					_vinfo.baselaid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("baselaid")));
					_vinfo.basepartid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("basepartid")));

					_vinfo.baseserial = Integer.parseInt(mc.getString(mc
							.getColumnIndex("baseserial")));
					_vinfo.birthdate = mc.getString(mc
							.getColumnIndex("birthdate")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("birthdate")));
					_vinfo.blood = mc.getString(mc.getColumnIndex("blood")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("blood")));

					_vinfo.color = (mc.getString(mc.getColumnIndex("color")));
					_vinfo.aid = mc.getString(mc.getColumnIndex("aid")) == null ? 1
							: Integer.parseInt(mc.getString(mc
							.getColumnIndex("aid")));

					_vinfo.fid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("fid")));

					_vinfo.gid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("gid")));
					_vinfo.houseno = (mc.getString(mc.getColumnIndex("houseno")));
					_vinfo.housetype = mc.getString(mc
							.getColumnIndex("housetype")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("housetype")));

					_vinfo.isdead = (mc.getString(mc.getColumnIndex("isdead")));

					_vinfo.isvoted = (mc.getString(mc.getColumnIndex("isvoted")));
					_vinfo.jid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("jid")));

					_vinfo.kid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("kid")));
					_vinfo.mobile = mc.getString(mc.getColumnIndex("mobile")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("mobile")));

					_vinfo.nativePlace = mc.getString(mc
							.getColumnIndex("native")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("native")));
					_vinfo.newaddr = mc.getString(mc.getColumnIndex("newaddr")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("newaddr")));

					_vinfo.oid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("oid")));

					_vinfo.photo = (mc.getString(mc.getColumnIndex("photo")));

					_vinfo.psid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("psid")));

					_vinfo.psname = (mc.getString(mc.getColumnIndex("psname")));

					_vinfo.rid = (mc.getString(mc.getColumnIndex("rid")));

					_vinfo.sex = (mc.getString(mc.getColumnIndex("sex")));

					_vinfo.spid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("spid")));

					_vinfo.status = (mc.getString(mc.getColumnIndex("status")));

					_vinfo.vcard = (mc.getString(mc.getColumnIndex("vcard")));
					_vinfo.homelocation=(mc.getString(mc.getColumnIndex("homelocation"))==null?"":mc.getString(mc.getColumnIndex("homelocation")));

					String linoNo = _vinfo.psid + "/" + _vinfo.voterno;

					retVoters.add(++cnt, new voterData(_vinfo.vname, linoNo,
							_vinfo.partbname, _vinfo._id, _vinfo.sex + "/"
							+ _vinfo.age, _vinfo));

				} while (mc.moveToNext());
				mc.close();
			} catch (Exception e) {

				throw e;
			} finally {
				mybd.close();
			}

			return retVoters;
		}

	}

	/**
	 * Returns the second and third columns of settings row 4, trimmed and joined by an asterisk,
	 * for example "A*B". Returns "0" when the row is missing or any step fails. If several rows
	 * match, the last one wins.
	 */
	public String getLicense() {
		String lic = "0";
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		try {
			Cursor mc = myDataBase
					.rawQuery("select * from tbl_settings where _id=4", null);
			if (mc.moveToFirst()) {
				do {
					lic = mc.getString(1).trim() + "*" + mc.getString(2).trim();

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {
			lic = "0";
		}
		return lic;

	}

	/**
	 * Returns true unless the trimmed vale of settings row 3 equals Inactive. A missing row or any
	 * error also leaves the result true.
	 */
	public boolean getAppValidity() {
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		boolean isActive = true;
		try {
			Cursor mc = myDataBase
					.rawQuery("select vale from tbl_settings where _id=3", null);
			if (mc.moveToFirst()) {
				do {
					if (mc.getString(0).trim().equals("Inactive"))
						isActive = false;
				} while (mc.moveToNext());
			}
			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return isActive;

	}

	/**
	 * Writes valm and vale of settings row 4, the row getLicense reads. Returns true whenever
	 * updateRecord does not throw, even if no row matched.
	 */
	public boolean saveLicense(String valm, String vale) {

		boolean lic = false;
		HashMap<String, String> setupdata = new HashMap<String, String>();
		setupdata.put("valm", valm);
		setupdata.put("vale", vale);

		try {
			updateRecord(setupdata, "tbl_settings", "_id=4");
			lic = true;
		} catch (Exception e) {
			lic = false;
		}
		return lic;

	}

	/**
	 * Builds the tbl_jat name for voter.jid, then a '#', then the tbl_occupation name for
	 * voter.oid. It reads the English columns for en-US and the local ones otherwise. With no jid
	 * match the text starts with only "#", and with no oid match the occupation part is left off,
	 * giving for example "Name#".
	 */
	public String getOtherData(VoterInfo voter) {
		String retval = null;

		SQLiteDatabase mybd = SQLiteDatabase.openDatabase(
				myContext.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		if (mybd == null)
			return null;
		else {
			try {
				String sqlQuery = "select jid,jatm,jate from tbl_jat where jid="
						+ voter.jid;
				Cursor mc = mybd.rawQuery(sqlQuery, null);
				if (mc == null || mc.getCount() < 1) {
					if (mc != null)
						mc.close();
					retval = "#";
				}
				else {
					mc.moveToFirst();
					do {
						if (MyConstants.curLang.equals("en-US")) {
							retval = mc.getString(2) + "#";
						} else {
							retval = mc.getString(1) + "#";
						}
					} while (mc.moveToNext());
					mc.close();
				}
				sqlQuery = "select oid,occum,occue from tbl_occupation where oid="
						+ voter.oid;
				mc = mybd.rawQuery(sqlQuery, null);
				if (mc == null || mc.getCount() < 1) {
					if (mc != null)
						mc.close();
					return retval;
				}
				else {
					mc.moveToFirst();
					do {
						if (MyConstants.curLang.equals("en-US")) {
							retval += mc.getString(2);
						} else {
							retval += mc.getString(1);
						}
					} while (mc.moveToNext());
					mc.close();
				}
			} catch (Exception e) {

				throw e;
			} finally {
				mybd.close();
			}

			return retval;
		}

	}

	/**
	 * Copies every map entry into ContentValues as a string and inserts it into table.
	 * SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as success.
	 * The shared handle is closed afterwards, so a caller that loops reopens it on each call.
	 */
	public boolean insertRecord(HashMap<String, String> setupdata, String table) {
		boolean updated = false;
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();
		ContentValues vals = new ContentValues();
		Set<String> keys = setupdata.keySet();
		Iterator<String> i = keys.iterator();
		String val = "";
		while (i.hasNext()) {
			val = (String) i.next();
			vals.put(val, setupdata.get(val));
		}

		updated = myDataBase.insert(table, null, vals) > 0l ? true : false;

		this.closeDatabase();

		return updated;
	}

	/**
	 * where is raw SQL with no bind arguments. Following SQLiteDatabase.delete, a null where
	 * removes every row. The result is true when at least one row was deleted.
	 */
	public boolean deleteRecord(String table, String where) {
		boolean updated = false;
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		updated = myDataBase.delete(table, where, null) > 0;

		this.closeDatabase();

		return updated;
	}

	/**
	 * Uses the same map-to-ContentValues copy as insertRecord, and returns true when at least one
	 * row changed. If update throws, closeDatabase is skipped and the exception is rethrown
	 * unchanged, so the handle stays open for the next call's isOpen check.
	 */
	public boolean updateRecord(HashMap<String, String> setupdata,
								String table, String where) throws Exception {
		boolean updated = false;
		try {
			if (myDataBase == null)
				this.openDataBase();

			if (!myDataBase.isOpen())
				this.openDataBase();
			ContentValues vals = new ContentValues();
			Set<String> keys = setupdata.keySet();
			Iterator<String> i = keys.iterator();
			String val = "";
			while (i.hasNext()) {
				val = (String) i.next();
				vals.put(val, setupdata.get(val));
			}

			updated = myDataBase.update(table, vals, where, null) > 0 ? true
					: false;

			this.closeDatabase();
		} catch (Exception e) {
			throw e;
		}

		return updated;

	}

	public String getMessage(int msgId) throws Exception {
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		String sql = "";
		String msg = "";
		try {

			// msgId 0 asks for the newest message. SQLite returns the msg of the row that holds
			// MAX(mid) when the aggregate is bare. On an empty table the aggregate still yields
			// one row with a null msg, so trim throws and that exception is rethrown.
			if (msgId == 0) {
				sql = "select MAX(mid),msg from tbl_msgs";

			} else {
				sql = "select msg from tbl_msgs where mid=" + msgId;
			}
			Cursor mc = myDataBase.rawQuery(sql, null);
			if (mc.moveToFirst()) {
				do {
					msg = mc.getString(mc.getColumnIndex("msg")).trim();

				} while (mc.moveToNext());
			}
			mc.close();
			this.closeDatabase();
		} catch (Exception e) {
			throw e;
		}
		return msg;
	}

	/**
	 * Builds one map per tbl_karykarta row, with kname as the name and _id under KEY_PARTID,
	 * KEY_SUBPART and KEY_ENGNAME. Like the other list builders, it returns null instead of an
	 * empty list when there are no rows. A failure partway through returns the entries added so
	 * far and skips closeDatabase.
	 */
	public List<HashMap<String, String>> getKarykartaData() {
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		List<HashMap<String, String>> aList = null;
		try {
			Cursor mc = myDataBase
					.rawQuery(
							"select kname,_id from tbl_karykarta",
							null);
			if (mc.moveToFirst()) {
				aList = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> hm = new HashMap<String, String>();

					hm.put(KEY_NAME, mc.getString(0).trim());
					hm.put(KEY_PARTID, mc.getString(1).trim());
					hm.put(KEY_SUBPART, mc.getString(1).trim());
					hm.put(KEY_FEMALE, "");
					hm.put(KEY_MALE, "");
					hm.put(KEY_ENGNAME, mc.getString(1).trim());

					aList.add(hm);

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * Uses jid as the id. Column 1 is the language-chosen name and fills both KEY_NAME and
	 * KEY_ENGNAME; for en-US both selected name columns are jate.
	 */
	public List<HashMap<String, String>> getJatData() {
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		List<HashMap<String, String>> aList = null;
		try {


			String sqlQuery = "";
			if (MyConstants.curLang.equals("en-US")) {
				sqlQuery = "Select jid,jate,jate from tbl_jat";
			} else {
				sqlQuery = "Select jid,jatm,jate from tbl_jat";
			}

			Cursor mc = myDataBase.rawQuery(sqlQuery,
					null);
			if (mc.moveToFirst()) {
				aList = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> hm = new HashMap<String, String>();

					hm.put(KEY_NAME, mc.getString(1).trim());
					hm.put(KEY_PARTID, mc.getString(0).trim());
					hm.put(KEY_SUBPART, mc.getString(0).trim());
					hm.put(KEY_FEMALE, "");
					hm.put(KEY_MALE, "");
					hm.put(KEY_ENGNAME, mc.getString(1).trim());

					aList.add(hm);

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * Lists villages from tbl_gaon sorted by English name. When all is true and the table has
	 * rows, an extra first entry with id "0" is added. Its English name is All; the en-US label is
	 * All, and other languages get the fixed local string.
	 */
	public List<HashMap<String, String>> getVillageData(boolean all) {
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		List<HashMap<String, String>> aList = null;
		try {
			String sqlQuery = "";
			if (MyConstants.curLang.equals("en-US")) {
				sqlQuery = "Select _id,egaon,egaon from tbl_gaon ORDER BY egaon";
			} else {
				sqlQuery = "Select _id,gaon,egaon from tbl_gaon ORDER BY egaon";
			}
			Cursor mc = myDataBase.rawQuery(sqlQuery,
					null);
			if (mc.moveToFirst()) {
				aList = new ArrayList<HashMap<String, String>>();
				if (all) {
					HashMap<String, String> hm = new HashMap<String, String>();
					if (MyConstants.curLang.equals("en-US")) {
						hm.put(KEY_NAME, "All");
					} else {
						hm.put(KEY_NAME, "सर्व");
					}

					hm.put(KEY_PARTID, "0");
					hm.put(KEY_SUBPART, "0");
					hm.put(KEY_ENGNAME, "All");
					hm.put(KEY_FEMALE, "");
					hm.put(KEY_MALE, "");

					aList.add(hm);
				}
				do {
					HashMap<String, String> hm = new HashMap<String, String>();

					hm.put(KEY_NAME, mc.getString(1).trim());
					hm.put(KEY_PARTID, mc.getString(0).trim());
					hm.put(KEY_SUBPART, mc.getString(0).trim());
					hm.put(KEY_ENGNAME, mc.getString(2).trim());
					hm.put(KEY_FEMALE, "");
					hm.put(KEY_MALE, "");

					aList.add(hm);

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * Builds one row per booth with two correlated counts of voters in that booth, one per sex
	 * value, aliased male and female. KEY_NAME reads "id:- name", for example "3:- X". Grouping
	 * uses tbl_voters.boothID from a LEFT JOIN, so polling rows with no voters all fall into one
	 * NULL group.
	 */
	public List<HashMap<String, String>> getListData() {
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		List<HashMap<String, String>> aList = null;
		try {
			String sqlQuery = "";
			if (MyConstants.curLang.equals("en-US")) {
				sqlQuery = "select tbl_polling._id,"
						+ "(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='पुरुष') as male,"
						+ "(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='स्त्री') as female,tbl_polling.epsname,tbl_polling.epsname "
						+ "from tbl_polling LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID GROUP BY tbl_voters.boothID "
						+ "ORDER BY tbl_voters.boothID";
			} else {
				sqlQuery = "select tbl_polling._id,"
						+ "(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='पुरुष') as male,"
						+ "(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='स्त्री') as female,tbl_polling.psname,tbl_polling.epsname "
						+ "from tbl_polling LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID GROUP BY tbl_voters.boothID "
						+ "ORDER BY tbl_voters.boothID";
			}
			Cursor mc = myDataBase.rawQuery(sqlQuery,
					null);
			if (mc.moveToFirst()) {
				aList = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> hm = new HashMap<String, String>();

					hm.put(KEY_NAME, mc.getString(0).trim() + ":- "
							+ mc.getString(3).trim());
					hm.put(KEY_PARTID, mc.getString(0).trim());
					hm.put(KEY_SUBPART, mc.getString(0).trim());
					hm.put(KEY_MALE, mc.getString(1).trim());
					hm.put(KEY_FEMALE, mc.getString(2).trim());
					hm.put(KEY_ENGNAME, mc.getString(4).trim());
					aList.add(hm);

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * Lists subparts in pid, then spid order, with the male and female counts stored on each
	 * subpart row. _id serves as both KEY_PARTID and KEY_SUBPART.
	 */
	public List<HashMap<String, String>> getAddresswiseData() {

		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();
		List<HashMap<String, String>> aList = null;
		try {
			String sqlQuery = "";
			if (MyConstants.curLang.equals("en-US")) {
				sqlQuery = "SELECT _id,pid,male,female,epartbname,epartbname from tbl_subparts ORDER BY pid,spid";
			} else {
				sqlQuery = "SELECT _id,pid,male,female,partbname,epartbname from tbl_subparts ORDER BY pid,spid";
			}

			Cursor mc = myDataBase.rawQuery(sqlQuery,
					null);
			if (mc.moveToFirst()) {
				aList = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> hm = new HashMap<String, String>();

					hm.put(KEY_NAME, mc.getString(4).trim());
					hm.put(KEY_PARTID, mc.getString(0).trim());
					hm.put(KEY_SUBPART, mc.getString(0).trim());
					hm.put(KEY_MALE, mc.getString(2).trim());
					hm.put(KEY_FEMALE, mc.getString(3).trim());
					hm.put(KEY_ENGNAME, mc.getString(5).trim());

					aList.add(hm);

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * Puts name under KEY_NAME and KEY_ENGNAME, the address under KEY_PARTID and the mobile under
	 * KEY_MALE. The id column is selected but not put into the map.
	 */
	public List<HashMap<String, String>> getNewVoterData() {
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		List<HashMap<String, String>> aList = null;
		try {
			Cursor mc = myDataBase.rawQuery(
					"select id,name,addr,mob from tbl_newvoters", null);
			if (mc.moveToFirst()) {
				aList = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> hm = new HashMap<String, String>();

					hm.put(KEY_NAME, mc.getString(1).trim());
					hm.put(KEY_PARTID, mc.getString(2).trim());
					hm.put(KEY_SUBPART, "");
					hm.put(KEY_FEMALE, "");
					hm.put(KEY_MALE, mc.getString(3).trim());
					hm.put(KEY_ENGNAME, mc.getString(1).trim());

					aList.add(hm);

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * instID becomes the id and institute the name. There is no language switch because the table
	 * has one name column.
	 */
	public List<HashMap<String, String>> getSchoolData() {
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		List<HashMap<String, String>> aList = null;
		try {
			Cursor mc = myDataBase
					.rawQuery(
							"select instID,institute from tbl_institute",
							null);
			if (mc.moveToFirst()) {
				aList = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> hm = new HashMap<String, String>();

					hm.put(KEY_NAME, mc.getString(1).trim());
					hm.put(KEY_PARTID, mc.getString(0).trim());
					hm.put(KEY_SUBPART, "");
					hm.put(KEY_FEMALE, "");
					hm.put(KEY_MALE, "");
					hm.put(KEY_ENGNAME, mc.getString(1).trim());

					aList.add(hm);

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * Groups voters by English surname with a voter count per group, largest first. For the local
	 * language, vsurname is a bare column, so SQLite takes it from one row of each group. The
	 * English surname goes under KEY_PARTID and KEY_ENGNAME as the stable key, and the count goes
	 * under KEY_MALE.
	 */
	public List<HashMap<String, String>> getSurnamewiseData() {
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		List<HashMap<String, String>> aList = null;
		try {
			String sqlQuery ="";
			if(MyConstants.curLang.equals("en-US")) {
				sqlQuery = "select esurname,COUNT(voterno),esurname as mainsurname from tbl_voters "
						+ "GROUP BY esurname ORDER BY COUNT(voterno) DESC";
			}else {
				sqlQuery = "select vsurname,COUNT(voterno),esurname as mainsurname from tbl_voters "
						+ "GROUP BY esurname ORDER BY COUNT(voterno) DESC";
			}
			Cursor mc = myDataBase
					.rawQuery(sqlQuery,
							null);
			if (mc.moveToFirst()) {
				aList = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> hm = new HashMap<String, String>();

					hm.put(KEY_NAME, mc.getString(0).trim());
					hm.put(KEY_PARTID, mc.getString(2).trim());
					hm.put(KEY_SUBPART, "");
					hm.put(KEY_FEMALE, "");
					hm.put(KEY_MALE, mc.getString(1).trim());
					hm.put(KEY_ENGNAME, mc.getString(2).trim());

					aList.add(hm);

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * The display name depends on the language. ename is always the id and the English name, and
	 * the nos column goes under KEY_MALE.
	 */
	public List<HashMap<String, String>> getDubarData() {
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		List<HashMap<String, String>> aList = null;
		try {
			Cursor mc = myDataBase.rawQuery(
					"SELECT ename,vname,nos FROM tbl_dubar", null);
			if (mc.moveToFirst()) {
				aList = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> hm = new HashMap<String, String>();

					if(MyConstants.curLang.equals("en-US")) {
					hm.put(KEY_NAME, mc.getString(0).trim());
					}else {
						hm.put(KEY_NAME, mc.getString(1).trim());
					}
					hm.put(KEY_PARTID, mc.getString(0).trim());
					hm.put(KEY_SUBPART, "");
					hm.put(KEY_FEMALE, "");
					hm.put(KEY_MALE, mc.getString(2).trim());
					hm.put(KEY_ENGNAME, mc.getString(0).trim());

					aList.add(hm);

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * Column 0 is the language-chosen name, oid is the id, and occue is always the English name.
	 */
	public List<HashMap<String, String>> getOccupationData() {
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		List<HashMap<String, String>> aList = null;
		try {

			String sqlQuery = "";
			if (MyConstants.curLang.equals("en-US")) {
				sqlQuery = "select occue,oid,occue from tbl_occupation";
			} else {
				sqlQuery = "select occum,oid,occue from tbl_occupation";
			}

			Cursor mc = myDataBase.rawQuery(sqlQuery,
					null);
			if (mc.moveToFirst()) {
				aList = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> hm = new HashMap<String, String>();

					hm.put(KEY_NAME, mc.getString(0).trim());
					hm.put(KEY_PARTID, mc.getString(1).trim());
					hm.put(KEY_SUBPART, mc.getString(1).trim());
					hm.put(KEY_FEMALE, "");
					hm.put(KEY_MALE, "");
					hm.put(KEY_ENGNAME, mc.getString(2).trim());

					aList.add(hm);

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * Uses each distinct native value for every key. The != '' test drops empty strings, and it
	 * drops NULLs too, because a comparison with NULL is never true in SQL.
	 */
	public List<HashMap<String, String>> getNativeData() {
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		List<HashMap<String, String>> aList = null;
		try {
			Cursor mc = myDataBase.rawQuery(
					"Select DISTINCT `native` from tbl_voters WHERE `native`!=''", null);
			if (mc.moveToFirst()) {
				aList = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> hm = new HashMap<String, String>();

					hm.put(KEY_NAME, mc.getString(0).trim());
					hm.put(KEY_PARTID, mc.getString(0).trim());
					hm.put(KEY_SUBPART, mc.getString(0).trim());
					hm.put(KEY_FEMALE, "");
					hm.put(KEY_MALE, "");
					hm.put(KEY_ENGNAME, mc.getString(0).trim());

					aList.add(hm);

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * aid is the id, column 1 is the language-chosen area name, and aenglish is the English name.
	 */
	public List<HashMap<String, String>> getNewAddressData() {
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		List<HashMap<String, String>> aList = null;

		try {


			String sqlQuery = "";

			if (MyConstants.curLang.equals("en-US")) {
				sqlQuery = "select aid,aenglish,aenglish from tbl_area";
			} else {
				sqlQuery = "select aid,aname,aenglish from tbl_area";
			}

			Cursor mc = myDataBase.rawQuery(sqlQuery,
					null);
			if (mc.moveToFirst()) {
				aList = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> hm = new HashMap<String, String>();

					hm.put(KEY_NAME, mc.getString(1).trim());
					hm.put(KEY_PARTID, mc.getString(0).trim());
					hm.put(KEY_SUBPART, mc.getString(0).trim());
					hm.put(KEY_FEMALE, "");
					hm.put(KEY_MALE, "");
					hm.put(KEY_ENGNAME, mc.getString(2).trim());

					aList.add(hm);

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * Returns 13 entries indexed 0 to 12: index 0 is the Today entry and 1 to 12 are the months in
	 * calendar order, with the index as the id. KEY_ENGNAME is always English. Only mr-IN gets
	 * separate local display names, and gu-IN and every other language show the English array. It
	 * never returns null.
	 */
	public List<HashMap<String, String>> getMonths() {
		List<HashMap<String, String>> aList = null;
		String[] month = null;
		String[] monthe = new String[13];
		if (MyConstants.curLang.equals("mr-IN")) {
			month = new String[13];
			month[0] = "आज";
			month[1] = "जानेवारी";
			month[2] = "फेब्रुवारी";
			month[3] = "मार्च";
			month[4] = "एप्रिल";
			month[5] = "मे";
			month[6] = "जून";
			month[7] = "जुलै";
			month[8] = "ऑगस्ट";
			month[9] = "सप्टेंबर";
			month[10] = "ऑक्टोबर";
			month[11] = "नोव्हेंबर";
			month[12] = "डिसेंबर";

			monthe[0] = "Today";
			monthe[1] = "January";
			monthe[2] = "February";
			monthe[3] = "March";
			monthe[4] = "April";
			monthe[5] = "May";
			monthe[6] = "June";
			monthe[7] = "July";
			monthe[8] = "August";
			monthe[9] = "September";
			monthe[10] = "October";
			monthe[11] = "November";
			monthe[12] = "December";
		} else if (MyConstants.curLang.equals("gu-IN")) {
			month = new String[13];
			month[0] = "Today";
			month[1] = "January";
			month[2] = "February";
			month[3] = "March";
			month[4] = "April";
			month[5] = "May";
			month[6] = "June";
			month[7] = "July";
			month[8] = "August";
			month[9] = "September";
			month[10] = "October";
			month[11] = "November";
			month[12] = "December";
			monthe = month;
		} else {
			month = new String[13];
			month[0] = "Today";
			month[1] = "January";
			month[2] = "February";
			month[3] = "March";
			month[4] = "April";
			month[5] = "May";
			month[6] = "June";
			month[7] = "July";
			month[8] = "August";
			month[9] = "September";
			month[10] = "October";
			month[11] = "November";
			month[12] = "December";
			monthe = month;
		}
		try {

			aList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < month.length; i++) {
				HashMap<String, String> hm = new HashMap<String, String>();

				hm.put(KEY_NAME, month[i]);
				hm.put(KEY_PARTID, String.valueOf(i));
				hm.put(KEY_SUBPART, String.valueOf(i));
				hm.put(KEY_FEMALE, "");
				hm.put(KEY_MALE, "");
				hm.put(KEY_ENGNAME, monthe[i]);

				aList.add(hm);
			}
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * Returns four fixed colours matched by index. The English name is the stored id whatever
	 * label is shown, so index 2 always stores Green. en-US and gu-IN show the English names, and
	 * every other language shows the local array, which is the opposite default from getMonths.
	 */
	public List<HashMap<String, String>> getColors() {
		List<HashMap<String, String>> aList = null;
		String[] colors = null;
		String[] colorse = { "Red", "Yellow", "Green", "Other" };
		if (MyConstants.curLang
				.equals("en-US"))
			colors = colorse;
		else if (MyConstants.curLang
				.equals("gu-IN"))
			colors = new String[] { "Red", "Yellow", "Green", "Other" };
		else
			colors = new String[] { "लाल", "पिवळा", "हिरवा", "इतर" };
		try {

			aList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < colors.length; i++) {
				HashMap<String, String> hm = new HashMap<String, String>();

				hm.put(KEY_NAME, colors[i]);
				hm.put(KEY_PARTID, colorse[i]);
				hm.put(KEY_SUBPART, colorse[i]);
				hm.put(KEY_FEMALE, "");
				hm.put(KEY_MALE, "");
				hm.put(KEY_ENGNAME, colorse[i]);

				aList.add(hm);
			}
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * Builds one row per pid, summing its subparts' male and female counts, with MAX(spid) under
	 * KEY_SUBPART and "pid:- name" as the label. A pid with no matching tbl_polling row has a null
	 * name, so trim throws and the list built so far is returned.
	 */
	public List<HashMap<String, String>> getPollingListData() {
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		List<HashMap<String, String>> aList = null;
		try {
			String sqlQuery = "";
			if (MyConstants.curLang.equals("en-US")) {
				sqlQuery = "SELECT MAX(tbl_subparts.spid),tbl_subparts.pid,SUM(tbl_subparts.male),"
						+ "SUM(tbl_subparts.female),tbl_polling.epsname,tbl_polling.epsname from tbl_subparts "
						+ "LEFT JOIN tbl_polling on tbl_subparts.pid=tbl_polling._id GROUP BY pid ORDER BY pid";
			} else {
				sqlQuery = "SELECT MAX(tbl_subparts.spid),tbl_subparts.pid,SUM(tbl_subparts.male),"
						+ "SUM(tbl_subparts.female),tbl_polling.psname,tbl_polling.epsname from tbl_subparts "
						+ "LEFT JOIN tbl_polling on tbl_subparts.pid=tbl_polling._id GROUP BY pid ORDER BY pid";
			}

			Cursor mc = myDataBase.rawQuery(sqlQuery,
					null);
			if (mc.moveToFirst()) {
				aList = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> hm = new HashMap<String, String>();

					hm.put(KEY_NAME, mc.getString(1).trim() + ":- "
							+ mc.getString(4).trim());
					hm.put(KEY_PARTID, mc.getString(1).trim());
					hm.put(KEY_SUBPART, mc.getString(0).trim());
					hm.put(KEY_MALE, mc.getString(2).trim());
					hm.put(KEY_FEMALE, mc.getString(3).trim());
					hm.put(KEY_ENGNAME, mc.getString(5).trim());

					aList.add(hm);

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * Returns an array sized to the row count with entries like "4-Name". An empty table gives a
	 * zero-length array, and null is returned only if the query itself fails.
	 */
	public String[] getAreaData() {
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		String[] aList = null;
		try {
			String sqlQuery = "";
			if (MyConstants.curLang.equals("en-US")) {
				sqlQuery = "select aid,aenglish from tbl_area";
			} else {
				sqlQuery = "select aid,aname from tbl_area";
			}

			Cursor mc = myDataBase.rawQuery(sqlQuery,
					null);
			aList = new String[mc.getCount()];
			if (mc.moveToFirst()) {
				int cnt = 0;
				do {

					aList[cnt++] = mc.getString(0).trim() + "-"
							+ mc.getString(1).trim();

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * Runs the caller's full SQL. Column 0 is the label and column 1 the integer male value, and
	 * column 2 is read as the female value when female is true. The result is sized to the row
	 * count, or null when there are no rows. Non-integer text makes parseInt throw, and the partly
	 * filled object is then returned.
	 */
	public graphCord getXYValues(String sqlQuery, boolean female) {
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();
		graphCord aList = null;
		try {

			Cursor mc = myDataBase.rawQuery(sqlQuery,
					null);
			if (mc.getCount() > 0)
				aList = new graphCord(mc.getCount());
			if (aList != null) {
				if (mc.moveToFirst()) {

					int cnt = 0;
					if (female) {
						do {
							aList.xLables[cnt] = mc.getString(0).trim();
							aList.maleVals[cnt] = Integer.parseInt(mc
									.getString(1).trim());
							aList.femaleVals[cnt] = Integer.parseInt(mc
									.getString(2).trim());

							cnt++;
						} while (mc.moveToNext());
					} else {
						do {
							aList.xLables[cnt] = mc.getString(0).trim();
							aList.maleVals[cnt] = Integer.parseInt(mc
									.getString(1).trim());

							cnt++;
						} while (mc.moveToNext());

					}
				}
			}
			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * Each entry is "vname vsurname*mobile" using the local-language name columns. Rows with an
	 * empty or NULL mobile are excluded by the SQL, and no match gives an empty list, not null.
	 */
	public List<String> getVotersWithMobile() {
		List<String> aList = new ArrayList<String>();
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		try {
			Cursor mc = myDataBase
					.rawQuery(
							"select vname,vsurname,mobile from tbl_voters where mobile!=''",
							null);
			if (mc.moveToFirst()) {

				do {

					aList.add(mc.getString(0).trim() + " "
							+ mc.getString(1).trim() + "*" + (mc.getString(2) == null ? ""
							: mc.getString(2)));

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * Flattens a synchData into one tbl_sync row. The field names and the values are each joined
	 * with '*', for example fields [a, b] become "a*b". The row also gets a timestamp, and the
	 * where value is whrValue when isString is set and _id otherwise.
	 */
	public boolean _localSync(synchData sync) {

		HashMap<String, String> hm = new HashMap<String, String>();

		hm.put("tbl", sync.tbl);
		String flds = "";
		for (int i = 0; i < sync.tabFields.size(); i++) {
			flds += "*" + sync.tabFields.get((i));
		}
		// The loop prefixes every item with '*', giving "*a*b", and the leading one is cut off
		// here. An empty list stays "".
		flds = flds.trim().startsWith("*") ? flds.substring(1) : flds;
		hm.put("tabFields", flds.trim());
		flds = "";
		for (int i = 0; i < sync.tabValues.size(); i++) {
			flds += "*" + sync.tabValues.get((i));
		}
		flds = flds.trim().startsWith("*") ? flds.substring(1) : flds;
		hm.put("tabValues", flds.trim());

		hm.put("laid", String.valueOf(sync.laid));
		hm.put("partid", String.valueOf(sync.partid));
		hm.put("pdfid", String.valueOf(sync.pdfid));
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		hm.put("updtOn", sdf.format(cal.getTime()));
		hm.put("whrField", sync.whrField);

		if (sync.isString)
			hm.put("whrVal", String.valueOf(sync.whrValue));
		else
			hm.put("whrVal", String.valueOf(sync._id));
		hm.put("queryType", sync.queryType);
		return insertRecord(hm, "tbl_sync");
	}

	/**
	 * Stamps updtOn on the object itself and then stores the whole object as fastjson JSON in
	 * tbl_sync2017, the table getLocalSynch reads back. Both timestamps come from the same
	 * Calendar instant, so they are equal.
	 */
	public boolean localSync(synchData sync) {

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		sync.updtOn = sdf.format(cal.getTime());
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("syncObj", JSON.toJSONString(sync));
		hm.put("updtOn", sdf.format(cal.getTime()));

		return insertRecord(hm, "tbl_sync2017");
	}

	/**
	 * Returns the vale of settings row 5 as an integer. ifnull turns a NULL into 0, and a missing
	 * row also leaves 0. Non-numeric text throws NumberFormatException, which is rethrown without
	 * the handle being closed.
	 */
	public Integer getsurveyGuyID() throws Exception {
		Integer mid = 0;
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		try {
			Cursor mc = myDataBase
					.rawQuery("select ifnull(vale,0) from tbl_settings where _id=5", null);
			if (mc.moveToFirst()) {
				do {
					mid = Integer.parseInt(mc.getString(0));
				} while (mc.moveToNext());

			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {
			throw e;
		}
		return mid;
	}

	/**
	 * Same as getsurveyGuyID, but it reads settings row 7.
	 */
	public Integer getMasterGuyID() throws Exception {
		Integer mid = 0;
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		try {
			Cursor mc = myDataBase
					.rawQuery("select ifnull(vale,0) from tbl_settings where _id=7", null);
			if (mc.moveToFirst()) {
				do {
					mid = Integer.parseInt(mc.getString(0));
				} while (mc.moveToNext());

			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {
			throw e;
		}
		return mid;
	}

	/**
	 * Parses each queued JSON object from column 1 and sets qid from column 0, so each item
	 * carries its queue row id. The re-serialized objects are joined with a fixed nine-character
	 * marker. Stripping the leading marker with substring(9) leaves "{…}marker{…}" for two rows,
	 * and an empty queue gives "".
	 */
	public String getLocalSynch() {
		Gson gson = new Gson();
		String sqlQuery = "";
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		try {
			Cursor mc = myDataBase.rawQuery(
					"select * from tbl_sync2017", null);
			if (mc.moveToFirst()) {
				do {
					synchData synch = JSON.parseObject(mc.getString(1).trim(),synchData.class);
					synch.qid=mc.getInt(0);
					sqlQuery += "##ETECH##" + JSON.toJSONString(synch);


				} while (mc.moveToNext());

			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {
			throw e;
		}
		return sqlQuery.startsWith("##ETECH##") ? sqlQuery.substring(9): sqlQuery;
	}

	/**
	 * Rebuilds synchData objects from the column-per-field tbl_sync rows and joins them with the
	 * same marker, serialized by Gson. If column 9 parses as an integer it becomes _id; otherwise
	 * isString is set and the text becomes whrValue.
	 */
	public String _getLocalSynch() {
		Gson gson = new Gson();
		String sqlQuery = "";
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		try {
			Cursor mc = myDataBase.rawQuery(
					"select * from tbl_sync", null);
			if (mc.moveToFirst()) {
				do {
					synchData synch = new synchData();
					synch.qid=Integer.parseInt(mc.getString(0).trim());
					synch.tbl = mc.getString(1).trim();
					synch.sendTabs = mc.getString(2).trim();
					synch.sendVals = mc.getString(3).trim();
					synch.laid = Integer.parseInt(mc.getString(4).trim());
					synch.partid = Integer.parseInt(mc.getString(5).trim());
					synch.pdfid = Integer.parseInt(mc.getString(6).trim());
					synch.updtOn = mc.getString(7).trim();
					synch.whrField = mc.getString(8).trim();
					try {
						synch._id = Integer.parseInt(mc.getString(9).trim());
					} catch (Exception e) {
						synch.isString = true;
						synch.whrValue = mc.getString(9).trim();
					}
					synch.queryType = mc.getString(10).trim();
					sqlQuery += "##ETECH##" + gson.toJson(synch);


				} while (mc.moveToNext());

			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {
			throw e;
		}
		return sqlQuery.startsWith("##ETECH##") ? sqlQuery.substring(9): sqlQuery;
	}

	/**
	 * Maps a rewritten field name (jid, oid, kid or aid) to its lookup table and returns the id of
	 * the row whose name matches in either language column. An unknown name or no match returns 0,
	 * and with several matches the last wins. It uses myDataBase without opening it, so the caller
	 * must already hold it open.
	 */
	private int getExistsID(String table, String name) {
		String sqlQuery = "";
		String[] args = null;
		int retval = 0;

		switch (table) {
			case "jid":
				sqlQuery = "select jid from tbl_jat where jatm=? or jate=?";
				args = new String[] { name, name };
				break;
			case "oid":
				sqlQuery = "select oid from tbl_occupation where occum=? or occue=?";
				args = new String[] { name, name };
				break;
			case "kid":
				sqlQuery = "select _id from tbl_karykarta where kname=?";
				args = new String[] { name };
				break;
			case "aid":
				sqlQuery = "select aid from tbl_area where aname=? or aenglish=?";
				args = new String[] { name, name };
				break;
		}

		if (!sqlQuery.isEmpty()) {
			Cursor mc = myDataBase.rawQuery(sqlQuery, args);
			if (mc.moveToFirst()) {
				do {
					retval = mc.getInt(0);
				} while (mc.moveToNext());
			}
			mc.close();
		}

		return retval;
	}

	/**
	 * Trims the name, doubles any embedded double quote and wraps the result in double quotes, so
	 * my"col becomes "my""col". A name taken from sync data is then always read as an identifier
	 * and not as SQL.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.trim().replace("\"", "\"\"") + "\"";
	}

	/**
	 * Each command is split on '#'. Only entries with exactly five parts are applied: part 2 is
	 * the synchData JSON and part 0 the queue id. Everything runs in one transaction, and the
	 * first failure is logged and stops the loop. The return value is the queue id of the last
	 * command that finished, or 0 if the first one failed.
	 */
	public int applyRemoteSync(String[] sqlCmds,boolean applyMobileAll) {

		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();
		myDataBase.beginTransaction();
		// These formats pad partid to 3 digits and pdfid to 4. With laid 7, partid 12 and pdfid 5
		// the baseref becomes 70120005.
		DecimalFormat form = new DecimalFormat("000");
		DecimalFormat dform = new DecimalFormat("0000");
		int qid = 0;
		String updStr = "";
		for (int counter = 0; counter < sqlCmds.length; counter++) {

			String sqlCmd = "";
			String whrQuery = "";
			String tabFlds = "";
			String tabVals = "";
			try {

				String[] partFlds = sqlCmds[counter].trim().split("\\#");

				if (partFlds.length == 5) {
					String[] args;
					synchData sync = JSON.parseObject(partFlds[2], synchData.class);
					if (sync.queryType.trim().equals("Update")) {
						// args is sized from tabValues and indexed by field position, so tabFields
						// and tabValues must have the same length.
						args = new String[sync.tabValues.size()];
						updStr = "";
						for (int i = 0; i < sync.tabFields.size(); i++) {
							// name fields are stored as lookup ids; add the name to its lookup table first
							String[] lookupArgs = null;
							switch (sync.tabFields.get(i)) {
								case "jat":
									sqlCmd = "INSERT INTO tbl_jat(jatm,jate) SELECT ?,? " +
											"WHERE NOT EXISTS(SELECT jid FROM tbl_jat WHERE jatm=? OR jate=?);";
									lookupArgs = new String[] { sync.tabValues.get(i).trim(), sync.tabValues.get(i).trim(),
											sync.tabValues.get(i).trim(), sync.tabValues.get(i).trim() };
									sync.tabFields.set(i, "jid");
									break;
								case "occupation":
									sqlCmd = "INSERT INTO tbl_occupation(occum,occue) SELECT ?,? " +
											"WHERE NOT EXISTS(SELECT oid FROM tbl_occupation WHERE occum=? OR occue=?);";
									lookupArgs = new String[] { sync.tabValues.get(i), sync.tabValues.get(i),
											sync.tabValues.get(i), sync.tabValues.get(i) };
									sync.tabFields.set(i, "oid");
									break;
								case "kname":
									sqlCmd = "INSERT INTO tbl_karykarta(kname) SELECT ? " +
											"WHERE NOT EXISTS(SELECT _id FROM tbl_karykarta WHERE kname=?);";
									lookupArgs = new String[] { sync.tabValues.get(i), sync.tabValues.get(i) };
									sync.tabFields.set(i, "kid");
									break;
								case "aname":
									sqlCmd = "INSERT INTO tbl_area(aname,aenglish) SELECT ?,? " +
											"WHERE NOT EXISTS(SELECT aid FROM tbl_area WHERE aname=? OR aenglish=?);";
									lookupArgs = new String[] { sync.tabValues.get(i), sync.tabValues.get(i),
											sync.tabValues.get(i), sync.tabValues.get(i) };
									sync.tabFields.set(i, "aid");
									break;
								default:
									sqlCmd = "";
									break;
							}
							if (!sqlCmd.isEmpty()) {
								myDataBase.execSQL(sqlCmd, lookupArgs);
								// After the insert-if-missing, the name value is swapped for its
								// lookup id. For example field jat with value X becomes field jid
								// with X's row id, so the update stores the id.
								sync.tabValues.set(i, String.valueOf(getExistsID(sync.tabFields.get(i).trim(), sync.tabValues.get(i).trim())));
							}
							if(updStr.isEmpty()){
								updStr = quoteIdentifier(sync.tabFields.get(i)) + "=?";
								args[i] = sync.tabValues.get(i).trim();
							}else {
								updStr += "," + quoteIdentifier(sync.tabFields.get(i)) + "=?";
								args[i] = sync.tabValues.get(i).trim();
							}
						}

						Object[] bindArgs = args;
						// With isString set, rows are matched on whrField and whrValue is bound as
						// the last argument. Otherwise rows are matched on the baseref built from
						// laid, partid and pdfid.
						if (sync.isString) {
							sqlCmd = "Update " + quoteIdentifier(sync.tbl) + " set " + updStr + " WHERE " + quoteIdentifier(sync.whrField) + "=?";
							bindArgs = new Object[args.length + 1];
							System.arraycopy(args, 0, bindArgs, 0, args.length);
							bindArgs[args.length] = sync.whrValue;
						} else
							sqlCmd = "Update " + quoteIdentifier(sync.tbl) + " set " + updStr + " WHERE baseref=" + getEnglish(String.valueOf(sync.laid)
									+ form.format(sync.partid) + dform.format(sync.pdfid));
						// A tbl_voters update runs only when its first field is boothID or
						// applyMobileAll is true; updates to other tables always run. A skipped
						// update still counts as done, so qid still advances past it.
						if(sync.tbl.equals("tbl_voters")){
							if(sync.tabFields.get(0).equals("boothID")) {
								myDataBase.execSQL(sqlCmd, bindArgs);
							}else if(applyMobileAll){
								myDataBase.execSQL(sqlCmd, bindArgs);
							}
						}else
							myDataBase.execSQL(sqlCmd, bindArgs);
					}else {
						// Builds INSERT … SELECT … WHERE NOT EXISTS with a match on every
						// non-blank field, so replaying the same command inserts only once. For
						// fields [a, b] and values [1, 2] the arguments bind as 1, 2, 1, 2: the
						// insert values first, then the where values.
						List<String> insertArgs = new ArrayList<String>();
						List<String> whrArgs = new ArrayList<String>();
						for (int i = 0; i < sync.tabFields.size(); i++) {
							if(!sync.tabFields.get(i).trim().equals("")) {
								whrQuery += whrQuery.isEmpty() ? quoteIdentifier(sync.tabFields.get(i)) + "=?" :
										" AND " + quoteIdentifier(sync.tabFields.get(i)) + "=?";
								whrArgs.add(sync.tabValues.get(i).trim());

								tabFlds += quoteIdentifier(sync.tabFields.get(i)) + ",";
								tabVals += "?,";
								insertArgs.add(sync.tabValues.get(i));
							}

						}
						if (whrQuery.endsWith(","))
							whrQuery = whrQuery.substring(0, whrQuery.length() - 1);
						if (tabFlds.endsWith(","))
							tabFlds = tabFlds.substring(0, tabFlds.length() - 1);
						if (tabVals.endsWith(","))
							tabVals = tabVals.substring(0, tabVals.length() - 1);
						sqlCmd = "INSERT INTO " + quoteIdentifier(sync.tbl) + "(" + tabFlds + ") SELECT " + tabVals + " " +
								"WHERE NOT EXISTS(SELECT " + tabFlds + " FROM " + quoteIdentifier(sync.tbl) + " WHERE " + whrQuery + ");";
						insertArgs.addAll(whrArgs);
						myDataBase.execSQL(sqlCmd, insertArgs.toArray());
					}
				}

				// qid is updated only after a command finishes. If part 0 is not a number, that
				// also counts as a failure and stops the loop.
				qid=Integer.parseInt(partFlds[0].trim());
			} catch (Exception e) {
				Log.e("DBERROR", e.toString());
				break;
			}

		}
		// The transaction is marked successful even after a break, so the commands before a
		// failure commit and the failed one and all later ones are left out.
		myDataBase.setTransactionSuccessful();
		myDataBase.endTransaction();
		myDataBase.close();
		return qid;

	}

	/**
	 * Returns distinct photo names from tbl_photos, or an empty list, not null, when there are
	 * none.
	 */
	public List<String> getSynchPhotos() {
		List<String> aList = new ArrayList<String>();
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		try {
			Cursor mc = myDataBase
					.rawQuery("select DISTINCT(photo) from tbl_photos", null);
			if (mc.moveToFirst()) {

				do {

					aList.add(mc.getString(0).trim());

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * Returns column 1 of the tbl_vimgs row whose id is vid, or "" when there is no row or any
	 * step fails.
	 */
	public String getVoterImg(int vid) {
		String image = "";
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		try {
			String sql = "select * from tbl_vimgs where id=" + vid;
			Cursor mc = myDataBase.rawQuery(sql, null);
			if (mc.moveToFirst()) {
				do {
					image = mc.getString(1).trim();
				} while (mc.moveToNext());

			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {
			image = "";
		}
		return image;
	}

	/**
	 * Groups the print log by pdate. The date is the name, the distinct voter ids joined by
	 * GROUP_CONCAT go under KEY_PARTID, and their count goes under KEY_MALE. A date printed for
	 * voters 3, 3 and 8 gives the count 2 and the ids 3 and 8.
	 */
	public List<HashMap<String, String>> printDetails() {

		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		List<HashMap<String, String>> aList = null;
		try {
			if(MyConstants.curLang.equals("en-US")){
			}

			Cursor mc = myDataBase.rawQuery(
					"select _id,pdate,COUNT(DISTINCT(voterid)) as count,GROUP_CONCAT(DISTINCT(voterid)) as vids from tbl_printDetails GROUP BY pdate",null);
			if (mc.moveToFirst()) {
				aList = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> hm = new HashMap<String, String>();

					hm.put(KEY_NAME, mc.getString(1).trim());
					hm.put(KEY_PARTID, mc.getString(3).trim());
					hm.put(KEY_SUBPART, "");
					hm.put(KEY_MALE, mc.getString(2).trim());
					hm.put(KEY_FEMALE, "");
					hm.put(KEY_ENGNAME, mc.getString(1).trim());

					aList.add(hm);

				} while (mc.moveToNext());
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return aList;
	}

	/**
	 * Returns column 2 of settings row 8. When the row is missing, it inserts one with an empty
	 * vale, so saveAPI's update later has a row to change.
	 */
	public String getSMSUrl() {
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		String apiUrl = "";
		try {
			Cursor mc = myDataBase.rawQuery("select * from tbl_settings where _id=8", null);
			boolean isDataThere = false;
			if (mc.moveToFirst()) {
				do {
					isDataThere = true;
					apiUrl = mc.getString(2).trim();
				} while (mc.moveToNext());
			}
			if (!isDataThere) {
				HashMap<String, String> setupdata = new HashMap<String, String>();
				setupdata.put("_id", "8");
				setupdata.put("valm", "smsUrl");
				setupdata.put("vale", "");
				try {
					insertRecord(setupdata, "tbl_settings");
				} catch (Exception e) {

				}
			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {
			apiUrl = "";
		}
		return apiUrl;
	}

	/**
	 * Writes vale of settings row 8. Returns true whenever updateRecord does not throw, even if no
	 * row matched.
	 */
	public boolean saveAPI(String api) {

		boolean lic = false;
		HashMap<String, String> setupdata = new HashMap<String, String>();
		setupdata.put("vale", api);

		try {
			updateRecord(setupdata, "tbl_settings", "_id=8");
			lic = true;
		} catch (Exception e) {
			lic = false;
		}
		return lic;

	}

	/**
	 * Reads id, name and status from columns 0 to 2 of each Active group. Returns an empty list,
	 * not null, when there are none.
	 */
	public ArrayList<groups> getGroups() {
		ArrayList<groups> retGroups = new ArrayList<groups>();
		if (myDataBase == null)
			this.openDataBase();

		if (!myDataBase.isOpen())
			this.openDataBase();

		try {
			String sql="select * from tbl_groups WHERE status='Active'";
			Cursor mc = myDataBase.rawQuery(sql, null);

			if (mc.moveToFirst()) {
				do {
					groups g = new groups();
					g.groupId=mc.getInt(0);
					g.groupName=mc.getString(1);
					g.status=mc.getString(2);
					retGroups.add(g);

				} while (mc.moveToNext());

			}

			mc.close();
			this.closeDatabase();
		} catch (Exception e) {

		}
		return retGroups;
	}

	/**
	 * Returns voters whose boothID lies in the inclusive range fromBooth to toBooth, so 3 to 5
	 * covers 3, 4 and 5. mobOnly further keeps only rows with a non-empty mobile. Results are
	 * ordered by _id as VoterInfo objects that include groupId, and null is returned when nothing
	 * matches.
	 */
	public ArrayList<VoterInfo> getGroupVoters(int fromBooth,int toBooth,boolean mobOnly) {

		String unselect = myContext.getResources().getString(R.string.titleSelect);
		SQLiteDatabase mybd = SQLiteDatabase.openDatabase(
				myContext.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		if (mybd == null)
			return null;
		else {
			ArrayList<VoterInfo> retVoters = new ArrayList<VoterInfo>();
			try {
				String sqlQuery="";
				if (MyConstants.curLang.equals("en-US"))
				{
					sqlQuery = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.esurname || ' ' || tbl_voters.ename || ' ' || tbl_voters.emname) as vname,"
							+ "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,"
							+ "tbl_voters.status,tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,"
							+ "tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,"
							+ "tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,"
							+ "tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,tbl_voters.native,tbl_voters.aid,"
							+ "tbl_voters.groupId, tbl_subparts.epartbname as partbname,tbl_polling.epsname as psname,tbl_voters.homelocation,"
							+ "tbl_voters.previousward,tbl_voters.previousserial from tbl_voters LEFT JOIN tbl_subparts "
							+ "on tbl_voters.spid=tbl_subparts._id LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
				}
				else
				{
					sqlQuery = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,(tbl_voters.vsurname || ' ' || tbl_voters.vname || ' ' || tbl_voters.vmname) as vname,"
							+ "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,"
							+ "tbl_voters.status,tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,"
							+ "tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,"
							+ "tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,tbl_voters.birthdate,"
							+ "tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,tbl_voters.native,tbl_voters.aid,"
							+ "tbl_voters.groupId, tbl_subparts.partbname,tbl_polling.psname,tbl_voters.homelocation,"
							+ "tbl_voters.previousward,tbl_voters.previousserial from tbl_voters LEFT JOIN tbl_subparts "
							+ "on tbl_voters.spid=tbl_subparts._id LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
				}

				if (mobOnly) {
					sqlQuery += " WHERE tbl_voters.boothID>=" + fromBooth + " AND tbl_voters.boothID<=" + toBooth + " AND mobile!=''";
				} else {
					sqlQuery += " WHERE tbl_voters.boothID>=" + fromBooth + " AND tbl_voters.boothID<=" + toBooth;
				}
				sqlQuery = sqlQuery.trim() + " ORDER BY tbl_voters._id";

				Cursor mc = mybd.rawQuery(sqlQuery, null);
				if (mc == null || mc.getCount() < 1) {
					if (mc != null)
						mc.close();
					return null;
				}
				mc.moveToFirst();
				do {
					VoterInfo _vinfo = new VoterInfo();
					_vinfo.vname = (mc.getString(mc.getColumnIndex("vname")));
					_vinfo.voterno = Integer.parseInt(mc.getString(mc
							.getColumnIndex("voterno")));

					_vinfo.partbname = (mc.getString(mc
							.getColumnIndex("partbname")));

					_vinfo.age = (mc.getString(mc.getColumnIndex("age")));

					_vinfo._id = Integer.parseInt(mc.getString(mc
							.getColumnIndex("_id")));
					_vinfo.adhar = mc
							.getString(mc.getColumnIndex("adhar")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("adhar")));
					_vinfo.aid = mc.getString(mc.getColumnIndex("aid")) == null ? 1
							: Integer.parseInt(mc.getString(mc
							.getColumnIndex("aid")));
					_vinfo.aniversary = mc.getString(mc
							.getColumnIndex("aniversary")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("aniversary")));

					_vinfo.baselaid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("baselaid")));
					_vinfo.basepartid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("basepartid")));

					_vinfo.baseserial = Integer.parseInt(mc.getString(mc
							.getColumnIndex("baseserial")));
					_vinfo.birthdate = mc.getString(mc
							.getColumnIndex("birthdate")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("birthdate")));
					_vinfo.blood = mc.getString(mc.getColumnIndex("blood")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("blood")));

					_vinfo.color = (mc.getString(mc.getColumnIndex("color")));
					_vinfo.aid = mc.getString(mc.getColumnIndex("aid"))==null?1:
							Integer.parseInt(mc.getString(mc
							.getColumnIndex("aid")));

					_vinfo.fid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("fid")));

					_vinfo.gid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("gid")));
					_vinfo.houseno = (mc.getString(mc.getColumnIndex("houseno")));
					_vinfo.housetype = mc.getString(mc
							.getColumnIndex("housetype")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("housetype")));

					_vinfo.isdead = (mc.getString(mc.getColumnIndex("isdead")));

					_vinfo.isvoted = (mc.getString(mc.getColumnIndex("isvoted")));
					_vinfo.jid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("jid")));

					_vinfo.kid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("kid")));
					_vinfo.mobile = mc.getString(mc.getColumnIndex("mobile")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("mobile")));

					_vinfo.nativePlace = mc.getString(mc
							.getColumnIndex("native")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("native")));
					_vinfo.newaddr = mc.getString(mc.getColumnIndex("newaddr")) == null ? unselect
							: (mc.getString(mc.getColumnIndex("newaddr")));

					_vinfo.oid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("oid")));

					_vinfo.photo = (mc.getString(mc.getColumnIndex("photo")));

					_vinfo.psid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("psid")));

					_vinfo.psname = (mc.getString(mc.getColumnIndex("psname")));

					_vinfo.rid = (mc.getString(mc.getColumnIndex("rid")));

					_vinfo.sex = (mc.getString(mc.getColumnIndex("sex")));

					_vinfo.spid = Integer.parseInt(mc.getString(mc
							.getColumnIndex("spid")));

					_vinfo.status = (mc.getString(mc.getColumnIndex("status")));

					_vinfo.vcard = (mc.getString(mc.getColumnIndex("vcard")));

					_vinfo.homelocation=(mc.getString(mc.getColumnIndex("homelocation"))==null?"":mc.getString(mc.getColumnIndex("homelocation")));
					_vinfo.previousward = (mc.getString(mc.getColumnIndex("previousward"))==null?_vinfo.psid:Integer.parseInt(mc.getString(mc.getColumnIndex("previousward"))));
					_vinfo.previousserial = (mc.getString(mc.getColumnIndex("previousserial"))==null?_vinfo.voterno:Integer.parseInt(mc.getString(mc.getColumnIndex("previousserial"))));

					_vinfo.groupId=mc.getInt(mc.getColumnIndex("groupId"));

					retVoters.add(_vinfo);

				} while (mc.moveToNext());
				mc.close();
			} catch (Exception e) {
				throw e;
			} finally {
				mybd.close();
			}

			return retVoters;
		}
	}

	/**
	 * Nothing is created here; the prebuilt file is opened directly by path through openDataBase.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * The version passed to the constructor stays 1, so this is never asked to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
