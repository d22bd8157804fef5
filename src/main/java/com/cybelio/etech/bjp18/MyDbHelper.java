/*
 * Gives access to an SQLite file of voter records kept in the app's database directory under
 * DB_NAME, with queries, edits, lookup lists and sync-queue handling over it. Most methods share
 * the myDataBase connection: they reopen it when it is null or closed, run one query or statement,
 * and close it again before returning, so a call normally leaves no connection open. The
 * voter-list readers (getAllVoters, getFamily, getGroupVoters, getOtherData) open a separate
 * connection of their own and close it in a finally block instead. Lookup readers return rows as
 * maps that all carry the same six KEY_ keys, choosing English or other-language columns from
 * MyConstants.curLang. Local edits are queued in sync tables and read back as text joined by
 * "##ETECH##", while applyRemoteSync applies incoming changes inside one transaction.
 */
package com.cybelio.etech.bjp18;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cybelio.etech.bjp18.sampark.groups;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MyDbHelper extends SQLiteOpenHelper {
	/**
	 * Resolved through Context.getDatabasePath, so every connection opened here points at the same
	 * file; the helper superclass is also given this name.
	 */
	private static String DB_NAME = "sqdb.db3";
	/**
	 * The six KEY_ constants are the map keys used by every list returned below; each entry
	 * carries all six, with "" for keys a table has nothing for.
	 */
	static final String KEY_ENGNAME = "engname";
	static final String KEY_FEMALE = "female";
	static final String KEY_MALE = "male";
	static final String KEY_NAME = "ename";
	static final String KEY_PARTID = "pid";
	static final String KEY_SUBPART = "spid";
	/**
	 * Shared connection for most methods. openDataBase fills it lazily and closeDatabase closes it
	 * before those methods return, so it usually holds a closed object between calls. getExistsID
	 * uses it without opening it, so that method only works while a caller such as applyRemoteSync
	 * keeps it open.
	 */
	private SQLiteDatabase myDataBase;
	Context myContext;

	/**
	 * Version 1 and a null cursor factory go to the helper. onCreate and onUpgrade are empty and
	 * the openDatabase calls below pass no create flag, so the file must already exist with its
	 * tables.
	 */
	public MyDbHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}

	public boolean checkDataBase() {
		// Opening read-only without CREATE_IF_NECESSARY throws SQLiteException when the file is
		// absent. That exception is swallowed and leaves checkDB null. A successful open is closed
		// at once, so the result is true only when the file exists and can be opened.
		SQLiteDatabase checkDB = null;
		try {
			String myPath = myContext.getDatabasePath(DB_NAME).getPath();
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// Database does't exist yet.
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	public boolean deleteDataBase() {
		// Any SQLiteException is swallowed and false is returned whether or not the file was
		// removed, so the return value says nothing about the outcome.
		try {
			String myPath = myContext.getDatabasePath(DB_NAME).getPath();
			myContext.deleteDatabase(myPath);
		} catch (SQLiteException e) {
		}
		return false;
	}

	@Override
	public synchronized void close() {
		if (myDataBase != null) {
			myDataBase.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void openDataBase() throws SQLException {
		// Opens the file read-write without creating it and replaces whatever the field held. A
		// missing or unreadable file surfaces as an exception to the caller.
		String myPath = myContext.getDatabasePath(DB_NAME).getPath();
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	public void closeDatabase() {
		// Closes without a null check, so it must follow a successful openDataBase. The field
		// keeps the closed object, which is why callers test isOpen() as well as null before
		// reuse.
		myDataBase.close();
	}

	// Converts Devanagari digits to ASCII digits.
	public String getEnglish(String val) {
		// Each of the ten replacements maps one Devanagari digit to its ASCII counterpart and
		// leaves every other character alone. For example "१२a" becomes "12a", and ASCII input
		// comes back unchanged. A null argument throws NullPointerException at this first replace.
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
		return val;
	}

	/**
	 * With an empty path, copies psid into boothID for every voter. Otherwise it reads booth rows
	 * from the database file at filepath, rebuilds the local tbl_polling from them, and assigns
	 * each booth's id to the voters in its range. It returns false on every path, so callers
	 * cannot learn success from the result.
	 */
	public boolean applybooth(String filepath) {
		if (filepath.isEmpty()) {
			if (myDataBase == null) {
				openDataBase();
			}
			if (!myDataBase.isOpen()) {
				openDataBase();
			}
			// Without a source file, each voter's boothID becomes its own psid, so the LEFT JOINs
			// on boothID in the voter queries then match tbl_polling rows by psid.
			myDataBase.execSQL("update tbl_voters set boothID=psid");
			closeDatabase();
		} else {
			// The source file is opened read-write although it is only read. openDatabase throws
			// when it cannot open the file, so that failure propagates out of this method rather
			// than reaching the null check.
			SQLiteDatabase sqdb = SQLiteDatabase.openDatabase(filepath, null,
					SQLiteDatabase.OPEN_READWRITE);
			if (sqdb != null) {
				if (myDataBase == null) {
					openDataBase();
				}
				if (!myDataBase.isOpen()) {
					openDataBase();
				}

				try {
					Cursor cursor;
					HashMap<String, String> hashList = new HashMap<String, String>(
							3);
					HashMap<String, String> updList = new HashMap<String, String>(
							1);
					// Only source rows whose ward column equals 8 are taken.
					String sql = "select * from tbl_polling WHERE ward=8";
					cursor = sqdb.rawQuery(sql, null);
					// The local tbl_polling is cleared whether or not the source query returned
					// rows. An empty source therefore leaves it empty and updates no voter.
					boolean hasRows = cursor.moveToFirst();
					myDataBase.execSQL("Delete from tbl_polling");
					if (hasRows) {
						do {
							hashList.clear();
							updList.clear();
							// Source columns are read by position: 0 is the booth id, 1 and 2 the
							// two names, 3 the psid, and 4 and 5 the first and last voter numbers
							// of the range. The numeric ones go through getEnglish so that
							// Devanagari digits become ASCII before they serve as ids or are
							// pasted into SQL.
							hashList.put("_id",
									getEnglish(cursor.getString(0)));
							hashList.put("psname", cursor.getString(1));
							hashList.put("epsname", cursor.getString(2));
							// insertRecord and updateRecord each reopen the shared connection if
							// needed and close it after their single statement, so every loop pass
							// opens and closes the database twice.
							insertRecord(hashList, "tbl_polling");

							updList.put("boothID",
									getEnglish(cursor.getString(0)));
							// Example: a source row with booth id "७", psid "12" and range "1" to
							// "850" inserts tbl_polling _id 7, then updates boothID to 7 for
							// voters with psid=12 AND voterno>=1 AND voterno<=850.
							updateRecord(
									updList,
									"tbl_voters",
									"psid="
											+ getEnglish(cursor.getString(3))
											+ " AND voterno>="
											+ getEnglish(cursor.getString(4))
											+ " AND voterno<="
											+ getEnglish(cursor.getString(5)));
						} while (cursor.moveToNext());
					}
					cursor.close();
					closeDatabase();
				} catch (Exception e) {
					Log.e("DBERROR", e.toString());
					if (myDataBase.isOpen()) {
						closeDatabase();
					}
				} finally {
					sqdb.close();
				}
			}
		}
		return false;
	}

	/**
	 * Returns true only when tbl_voters has a boothID column and the first tbl_polling row, if
	 * any, has a non-empty second column. When the column is missing it is added and false is
	 * returned, so the first call on an older file changes its schema. Exceptions are swallowed
	 * and the method returns whatever isexists held at that point.
	 */
	public boolean checkboothApplies() {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		boolean isexists = false;
		try {
			Cursor cursor;
			String sql = "PRAGMA table_info(tbl_voters);";
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					sql = cursor.getString(1).trim();
					if (sql.equals("boothID")) {
						isexists = true;
						break;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			if (!isexists) {
				myDataBase
						.execSQL("alter TABLE tbl_voters add column boothID INTEGER");
			} else {
				sql = "select * from tbl_polling";
				cursor = myDataBase.rawQuery(sql, null);
				// Only the first tbl_polling row is checked, and an empty tbl_polling leaves the
				// result true.
				if (cursor.moveToFirst()) {
					sql = cursor.getString(1).trim();
					if (sql.isEmpty()) {
						isexists = false;
					}
				}
				cursor.close();
			}
			closeDatabase();
		} catch (Exception e) {
		}
		return isexists;
	}

	/**
	 * Reads one page of at most 2000 voters starting at offset, joined with their sub-part and
	 * booth names. Each row is wrapped in a voterData that holds a display label and the full
	 * VoterInfo. It uses its own connection, closed in finally. whereClause is pasted into the SQL
	 * as given and must not be null. Returns null, not an empty list, when no row matches.
	 */
	public ArrayList getAllVoters(int offset, String whereClause,
			boolean orderbyalpha) {
		String titleselect = myContext.getResources().getString(R.string.titleSelect);
		// NO_LOCALIZED_COLLATORS carries no read-only bit, so this connection is read-write.
		// addColumns relies on that when it alters the table from the catch block below.
		SQLiteDatabase sqdb = SQLiteDatabase.openDatabase(
				myContext.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		if (sqdb == null) {
			return null;
		}
		ArrayList alVoters = new ArrayList();

		try {
			Cursor cursor;
			String sql = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,";
			// Only "en-US" reads the English name columns and the English sub-part and booth
			// names; every other language reads the v-prefixed name columns. The three name parts
			// are joined with single spaces into the alias vname. In SQLite a null part makes the
			// whole concatenation null.
			if (MyConstants.curLang.equals("en-US")) {
				sql = sql
						+ "(tbl_voters.esurname || ' ' || tbl_voters.ename || ' ' || tbl_voters.emname) as vname,"
						+ "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,"
						+ "tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,"
						+ "tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,"
						+ "tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,"
						+ "tbl_voters.native,tbl_voters.aid, tbl_subparts.epartbname as partbname,tbl_polling.epsname as psname,tbl_voters.homelocation,"
						+ "tbl_voters.previousward,tbl_voters.previousserial from tbl_voters";
			} else {
				sql = sql
						+ "(tbl_voters.vsurname || ' ' || tbl_voters.vname || ' ' || tbl_voters.vmname) as vname,"
						+ "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,"
						+ "tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,"
						+ "tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,"
						+ "tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,"
						+ "tbl_voters.native,tbl_voters.aid, tbl_subparts.partbname,tbl_polling.psname,tbl_voters.homelocation,"
						+ "tbl_voters.previousward,tbl_voters.previousserial from tbl_voters";
			}
			// The LEFT JOINs keep voters whose spid or boothID has no match; for those voters
			// partbname and psname come back null.
			sql += " LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id"
					+ " LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
			if (!whereClause.equals("")) {
				sql += " WHERE " + whereClause.trim();
			}
			// Alphabetical order always uses the English name columns, even when the displayed
			// name comes from the other set.
			if (orderbyalpha) {
				sql += " ORDER BY tbl_voters.esurname,tbl_voters.ename,tbl_voters.emname";
			} else {
				sql += " ORDER BY tbl_voters._id";
			}
			// Example: offset 4000 gives "LIMIT 4000,2000", which returns rows 4001 to 6000 in the
			// chosen order.
			sql = sql + " LIMIT " + offset + "," + 2000;
			cursor = sqdb.rawQuery(sql, null);
			if (cursor == null || cursor.getCount() < 1) {
				if (cursor != null) {
					cursor.close();
				}
				return null;
			}

			VoterInfo voter;
			int i = 0;
			cursor.moveToFirst();
			do {
				voter = new VoterInfo();
				// Columns are looked up by name, so their order in the SELECT does not matter.
				// Integer fields are parsed from text with Integer.parseInt, so a null voterno,
				// _id, base field, fid, gid, jid, kid, oid, psid or spid throws and reaches the
				// catch. Nullable text fields fall back to the titleSelect resource string
				// instead.
				voter.vname = cursor.getString(cursor.getColumnIndex("vname"));
				voter.voterno = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("voterno")));
				voter.partbname = cursor.getString(cursor
						.getColumnIndex("partbname"));
				voter.age = cursor.getString(cursor.getColumnIndex("age"));
				voter._id = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("_id")));
				voter.adhar = cursor.getString(cursor.getColumnIndex("adhar")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("adhar"));
				// A null aid defaults to 1. The same assignment is repeated further down with the
				// same result.
				voter.aid = cursor.getString(cursor.getColumnIndex("aid")) == null ? 1
						: Integer.parseInt(cursor.getString(cursor
								.getColumnIndex("aid")));
				voter.aniversary = cursor.getString(cursor
						.getColumnIndex("aniversary")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("aniversary"));
				voter.baselaid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("baselaid")));
				voter.basepartid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("basepartid")));
				voter.baseserial = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("baseserial")));
				voter.birthdate = cursor.getString(cursor
						.getColumnIndex("birthdate")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("birthdate"));
				voter.blood = cursor.getString(cursor.getColumnIndex("blood")) == null ?titleselect
						: cursor.getString(cursor.getColumnIndex("blood"));
				voter.color = cursor.getString(cursor.getColumnIndex("color"));
				voter.aid = cursor.getString(cursor.getColumnIndex("aid")) == null ? 1
						: Integer.parseInt(cursor.getString(cursor
								.getColumnIndex("aid")));
				voter.fid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("fid")));
				voter.gid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("gid")));
				voter.houseno = cursor.getString(cursor
						.getColumnIndex("houseno"));
				voter.housetype = cursor
						.getString(cursor.getColumnIndex("housetype")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("housetype"));
				voter.isdead = cursor.getString(cursor.getColumnIndex("isdead"));
				voter.isvoted = cursor
						.getString(cursor.getColumnIndex("isvoted"));
				voter.jid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("jid")));
				voter.kid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("kid")));
				voter.mobile = cursor.getString(cursor.getColumnIndex("mobile")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("mobile"));
				voter.nativePlace = cursor.getString(cursor
						.getColumnIndex("native")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("native"));
				voter.newaddr = cursor.getString(cursor
						.getColumnIndex("newaddr")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("newaddr"));
				voter.oid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("oid")));
				voter.photo = cursor.getString(cursor.getColumnIndex("photo"));
				voter.psid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("psid")));
				voter.psname = cursor.getString(cursor.getColumnIndex("psname"));
				voter.rid = cursor.getString(cursor.getColumnIndex("rid"));
				voter.sex = cursor.getString(cursor.getColumnIndex("sex"));
				voter.spid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("spid")));
				voter.status = cursor.getString(cursor.getColumnIndex("status"));
				voter.vcard = cursor.getString(cursor.getColumnIndex("vcard"));
				// A null homelocation becomes "", not the titleSelect text used for the other
				// optional fields.
				voter.homelocation = cursor.getString(cursor
						.getColumnIndex("homelocation")) == null ? "" : cursor
						.getString(cursor.getColumnIndex("homelocation"));

				// A voter without previousward or previousserial gets its current psid and
				// voterno. These are the same values addColumns writes when it creates those
				// columns.
				voter.previousward = cursor.getString(cursor
						.getColumnIndex("previousward")) == null ? voter.psid
						: Integer.parseInt(cursor.getString(cursor
								.getColumnIndex("previousward")));
				voter.previousserial = cursor.getString(cursor
						.getColumnIndex("previousserial")) == null ? voter.voterno
						: Integer.parseInt(cursor.getString(cursor
								.getColumnIndex("previousserial")));

				// Label example: psid 12 and voterno 345 give "12/345". With
				// MyConstants.useAssembly and baselaid 210 the label becomes "210/12/345". The
				// voterData also receives the sub-part name, the id and "sex/age".
				String vval = voter.psid + "/" + voter.voterno;
				if (MyConstants.useAssembly) {
					vval = voter.baselaid + "/" + voter.psid + "/"
							+ voter.voterno;
				}
				voterData vdata = new voterData(voter.vname, vval,
						voter.partbname, voter._id, voter.sex + "/" + voter.age,
						voter);
				// add(i, ...) with i equal to the current size appends, so the list keeps cursor
				// order.
				alVoters.add(i, vdata);
				i++;
			} while (cursor.moveToNext());
			cursor.close();

		} catch (Exception e) {
			// Older databases lack the previous ward/serial columns: add them and retry
			try {
				// Only the SQLite error for a missing previousward column is handled: addColumns
				// adds both columns and the whole query reruns through a recursive call that opens
				// its own connection. Any other exception, including one that is not an
				// SQLiteException and so fails the cast, is rethrown as the original e.
				if (!((SQLiteException) e)
						.getMessage()
						.startsWith("no such column: tbl_voters.previousward")) {
					throw e;
				}
				if (addColumns(sqdb)) {
					return getAllVoters(offset, whereClause, orderbyalpha);
				}
			} catch (Exception e1) {
				throw e;
			}
		} finally {
			// Runs after any recursive retry has returned, so each call level closes only the
			// connection it opened itself.
			sqdb.close();
		}
		return alVoters;
	}

	/**
	 * Adds previousward and previousserial, then seeds them from psid and voterno for every row.
	 * The statements run without a transaction, and failures are rethrown. The method either
	 * returns true or throws, and statements that succeeded before a failure stay applied.
	 */
	private boolean addColumns(SQLiteDatabase sqdb) {
		try {
			sqdb.execSQL("alter TABLE tbl_voters add column previousward INTEGER");
			sqdb.execSQL("alter TABLE tbl_voters add column previousserial INTEGER");
			sqdb.execSQL("update tbl_voters set previousward=psid,previousserial=voterno");
			return true;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns the other voters that share family id fid, leaving out the voter whose _id is vid,
	 * as voterData entries labelled "psid/voterno" whatever useAssembly is. Connection handling
	 * matches getAllVoters, but there is no paging, no ORDER BY and no previousward or
	 * previousserial. Returns null when there are no other members. Exceptions are rethrown after
	 * the connection is closed.
	 */
	public ArrayList getFamily(int fid, int vid) {
		String titleselect = myContext.getResources().getString(R.string.titleSelect);
		SQLiteDatabase sqdb = SQLiteDatabase.openDatabase(
				myContext.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		if (sqdb == null) {
			return null;
		}
		ArrayList alFamily = new ArrayList();

		try {
			Cursor cursor;
			String sql = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,";
			if (MyConstants.curLang.equals("en-US")) {
				sql = sql
						+ "(tbl_voters.esurname || ' ' || tbl_voters.ename || ' ' || tbl_voters.emname) as vname,"
						+ "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,"
						+ "tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,"
						+ "tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,"
						+ "tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,"
						+ "tbl_voters.native,tbl_voters.aid, tbl_subparts.epartbname as partbname,tbl_polling.epsname as psname,tbl_voters.homelocation from tbl_voters";
			} else {
				sql = sql
						+ "(tbl_voters.vsurname || ' ' || tbl_voters.vname || ' ' || tbl_voters.vmname) as vname,"
						+ "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,"
						+ "tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,"
						+ "tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,"
						+ "tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,"
						+ "tbl_voters.native,tbl_voters.aid, tbl_subparts.partbname,tbl_polling.psname,tbl_voters.homelocation from tbl_voters";
			}
			sql += " LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id"
					+ " LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
			// Example: fid 57 and vid 1200 give WHERE tbl_voters.fid=57 AND tbl_voters._id!=1200.
			// This clause is never empty, so the check below always appends it.
			String whereClause = "tbl_voters.fid=" + fid
					+ " AND tbl_voters._id!=" + vid;
			if (!whereClause.equals("")) {
				sql += " WHERE " + whereClause.trim();
			}
			cursor = sqdb.rawQuery(sql, null);
			if (cursor == null || cursor.getCount() < 1) {
				if (cursor != null) {
					cursor.close();
				}
				return null;
			}

			VoterInfo voter;
			int i = 0;
			cursor.moveToFirst();
			do {
				voter = new VoterInfo();
				voter.vname = cursor.getString(cursor.getColumnIndex("vname"));
				voter.voterno = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("voterno")));
				voter.partbname = cursor.getString(cursor
						.getColumnIndex("partbname"));
				voter.age = cursor.getString(cursor.getColumnIndex("age"));
				voter._id = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("_id")));
				voter.adhar = cursor.getString(cursor.getColumnIndex("adhar")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("adhar"));
				// Unlike getAllVoters, aid is parsed here with no null default, so a null aid
				// throws and the exception is rethrown.
				voter.aid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("aid")));
				voter.aniversary = cursor.getString(cursor
						.getColumnIndex("aniversary")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("aniversary"));
				voter.baselaid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("baselaid")));
				voter.basepartid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("basepartid")));
				voter.baseserial = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("baseserial")));
				voter.birthdate = cursor.getString(cursor
						.getColumnIndex("birthdate")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("birthdate"));
				voter.blood = cursor.getString(cursor
						.getColumnIndex("blood")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("blood"));
				voter.color = cursor.getString(cursor.getColumnIndex("color"));
				voter.aid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("aid")));
				voter.fid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("fid")));
				voter.gid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("gid")));
				voter.houseno = cursor.getString(cursor
						.getColumnIndex("houseno"));
				voter.housetype = cursor
						.getString(cursor.getColumnIndex("housetype")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("housetype"));
				voter.isdead = cursor.getString(cursor.getColumnIndex("isdead"));
				voter.isvoted = cursor
						.getString(cursor.getColumnIndex("isvoted"));
				voter.jid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("jid")));
				voter.kid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("kid")));
				voter.mobile = cursor.getString(cursor.getColumnIndex("mobile")) == null? titleselect
						: cursor.getString(cursor.getColumnIndex("mobile"));
				voter.nativePlace = cursor.getString(cursor
						.getColumnIndex("native")) == null? titleselect
						: cursor.getString(cursor.getColumnIndex("native"));
				voter.newaddr = cursor.getString(cursor
						.getColumnIndex("newaddr")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("newaddr"));
				voter.oid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("oid")));
				voter.photo = cursor.getString(cursor.getColumnIndex("photo"));
				voter.psid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("psid")));
				voter.psname = cursor.getString(cursor.getColumnIndex("psname"));
				voter.rid = cursor.getString(cursor.getColumnIndex("rid"));
				voter.sex = cursor.getString(cursor.getColumnIndex("sex"));
				voter.spid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("spid")));
				voter.status = cursor.getString(cursor.getColumnIndex("status"));
				voter.vcard = cursor.getString(cursor.getColumnIndex("vcard"));
				voter.homelocation = cursor.getString(cursor
						.getColumnIndex("homelocation")) == null ? "" : cursor
						.getString(cursor.getColumnIndex("homelocation"));

				voterData vdata = new voterData(voter.vname, voter.psid + "/"
						+ voter.voterno, voter.partbname, voter._id, voter.sex
						+ "/" + voter.age, voter);
				alFamily.add(i, vdata);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
		} catch (Exception e) {
			throw e;
		} finally {
			sqdb.close();
		}
		return alFamily;
	}

	/**
	 * Returns "0" when tbl_settings row 4 is missing or any step fails. Otherwise it returns the
	 * trimmed second and third columns joined by "*". saveLicense writes valm and vale of this
	 * same row.
	 */
	public String getLicense() {
		String license = "0";
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		try {
			Cursor cursor;
			String sql = "select * from tbl_settings where _id=4";
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					license = cursor.getString(1).trim() + "*"
							+ cursor.getString(2).trim();
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {
			license = "0";
		}
		return license;
	}

	/**
	 * Defaults to valid: returns false only when the trimmed vale of tbl_settings row 3 equals
	 * "Inactive" exactly, case included. A missing row, a null value or a failed query all give
	 * true.
	 */
	public boolean getAppValidity() {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		boolean validapp = true;
		try {
			Cursor cursor;
			String sql = "select vale from tbl_settings where _id=3";
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					sql = cursor.getString(0).trim();
					if (sql.equals("Inactive")) {
						validapp = false;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {

		}
		return validapp;
	}

	/**
	 * Writes name to valm and license to vale of row 4. It returns true whenever updateRecord does
	 * not throw, even if no row 4 exists and nothing changed, because the update count is not
	 * checked.
	 */
	public boolean saveLicense(String name, String license) {
		HashMap<String, String> saveval = new HashMap<String, String>();
		saveval.put("valm", name);
		saveval.put("vale", license);
		try {
			updateRecord(saveval, "tbl_settings", "_id=4");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Builds "jat#occupation" text for the voter, taking the third (English) or second column
	 * according to curLang. Both found gives e.g. "A#B"; no tbl_jat row gives "#B"; no occupation
	 * row leaves the text ending at "#". Only the last matching row of each lookup counts. It uses
	 * its own connection, closed in finally.
	 */
	public String getOtherData(VoterInfo voter) {
		SQLiteDatabase sqdb = SQLiteDatabase.openDatabase(
				myContext.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		if (sqdb == null) {
			return null;
		}
		String data = "";
		try {
			Cursor cursor;
			String sql = "select jid,jatm,jate from tbl_jat where jid="
					+ voter.jid;
			cursor = sqdb.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() >= 1) {
				cursor.moveToFirst();
				do {
					if (MyConstants.curLang.equals("en-US")) {
						data = cursor.getString(2) + "#";
					} else {
						data = cursor.getString(1) + "#";
					}
				} while (cursor.moveToNext());
				cursor.close();
			} else {
				if (cursor != null) {
					cursor.close();
				}
				data = "#";
			}

			sql = "select oid,occum,occue from tbl_occupation where oid="
					+ voter.oid;
			cursor = sqdb.rawQuery(sql, null);
			if (cursor == null || cursor.getCount() < 1) {
				if (cursor != null) {
					cursor.close();
				}
				return data;
			}
			cursor.moveToFirst();
			do {
				if (MyConstants.curLang.equals("en-US")) {
					data += cursor.getString(2);
				} else {
					data += cursor.getString(1);
				}
			} while (cursor.moveToNext());
			cursor.close();

		} catch (Exception e) {
			throw e;
		} finally {
			sqdb.close();
		}
		return data;
	}

	/**
	 * Copies every map entry into ContentValues as text and inserts one row. It returns true when
	 * insert yields a row id above 0, and false when insert returns -1 on failure. The shared
	 * connection is left closed afterwards.
	 */
	public boolean insertRecord(HashMap<String, String> insertValues,
			String tblName) {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		ContentValues itemValues = new ContentValues();
		String itemKey;
		for (Object item : insertValues.keySet()) {
			itemKey = item.toString();
			itemValues.put(itemKey, insertValues.get(itemKey));
		}
		boolean isIns = myDataBase.insert(tblName, null, itemValues) > 0;
		closeDatabase();
		return isIns;
	}

	/**
	 * whereClause is used as written, with no arguments; a null clause deletes every row of
	 * tblName. Returns true when at least one row was removed, and closes the shared connection
	 * afterwards.
	 */
	public boolean deleteRecord(String tblName, String whereClause) {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		boolean isDel = myDataBase.delete(tblName, whereClause, null) > 0;
		closeDatabase();
		return isDel;
	}

	/**
	 * Follows insertRecord's pattern: values are bound as text, whereClause goes in as written
	 * with no selection arguments, and the shared connection is closed afterwards. Returns true
	 * only when at least one row changed; failures are rethrown to the caller.
	 */
	public boolean updateRecord(HashMap<String, String> updateValues,
			String tblName, String whereClause) throws Exception {
		try {
			if (myDataBase == null) {
				openDataBase();
			}
			if (!myDataBase.isOpen()) {
				openDataBase();
			}
			ContentValues itemValues = new ContentValues();

			for (String item : updateValues.keySet()) {
				itemValues.put(item, updateValues.get(item));
			}
			boolean isUpd = myDataBase.update(tblName, itemValues, whereClause,
					null) > 0;

			closeDatabase();
			return isUpd;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * For mid 0, SQLite's bare-column rule with MAX takes msg from the row with the highest mid;
	 * otherwise the row with that mid is read. Returns the trimmed text of the last row read, or
	 * "" when none exists. Errors are rethrown.
	 */
	public String getMessage(int mid) throws Exception {
		String message = "";
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		try {
			Cursor cursor;
			String sql = "select msg from tbl_msgs where mid=" + mid;
			if (mid == 0) {
				sql = "select msg,MAX(mid) from tbl_msgs";
			}
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					message = cursor.getString(0).trim();
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {
			throw e;
		}
		return message;
	}

	/**
	 * One entry per tbl_karykarta row: kname is the display name and its _id fills pid, spid and
	 * engname. Like the list readers below, this returns null when the table is empty or the query
	 * fails. A failure part-way returns the entries already added.
	 */
	public List<HashMap<String, String>> getKarykartaData() {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		List<HashMap<String, String>> data = null;
		try {
			Cursor cursor;
			String sql = "select kname,_id from tbl_karykarta";
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				data = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put(KEY_NAME, cursor.getString(0).trim());
					item.put(KEY_PARTID, cursor.getString(1).trim());
					item.put(KEY_SUBPART, cursor.getString(1).trim());
					item.put(KEY_MALE, "");
					item.put(KEY_FEMALE, "");
					item.put(KEY_ENGNAME, cursor.getString(1).trim());
					data.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * jid fills pid and spid. In en-US mode the English name jate is selected for both name
	 * positions. Otherwise jatm is displayed and engname also holds jatm, because both keys read
	 * column 1.
	 */
	public List<HashMap<String, String>> getJatData() {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		List<HashMap<String, String>> data = null;
		try {
			Cursor cursor;
			String sql = "Select jid,jatm,jate from tbl_jat";
			if (MyConstants.curLang.equals("en-US")) {
				sql = "Select jid,jate,jate from tbl_jat";
			}
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				data = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put(KEY_NAME, cursor.getString(1).trim());
					item.put(KEY_PARTID, cursor.getString(0).trim());
					item.put(KEY_SUBPART, cursor.getString(0).trim());
					item.put(KEY_MALE, "");
					item.put(KEY_FEMALE, "");
					item.put(KEY_ENGNAME, cursor.getString(1).trim());
					data.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * Sorted by egaon in both languages. With addAll, an extra first entry with id "0" and the
	 * display name "All" (or its Devanagari counterpart outside en-US) is placed at the start. It
	 * is added only when the table has rows, so an empty table still returns null.
	 */
	public List<HashMap<String, String>> getVillageData(boolean addAll) {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		List<HashMap<String, String>> data = null;
		try {
			Cursor cursor;
			String sql = "Select _id,gaon,egaon from tbl_gaon";
			if (MyConstants.curLang.equals("en-US")) {
				sql = "Select _id,egaon,egaon from tbl_gaon";
			}
			sql += " ORDER BY egaon";
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				data = new ArrayList<HashMap<String, String>>();
				if (addAll) {
					HashMap<String, String> item = new HashMap<String, String>();
					if (MyConstants.curLang.equals("en-US")) {
						item.put(KEY_NAME, "All");
					} else {
						item.put(KEY_NAME, "सर्व");
					}
					item.put(KEY_PARTID, "0");
					item.put(KEY_SUBPART, "0");
					item.put(KEY_ENGNAME, "All");
					item.put(KEY_MALE, "");
					item.put(KEY_FEMALE, "");
					data.add(item);
				}
				do {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put(KEY_NAME, cursor.getString(1).trim());
					item.put(KEY_PARTID, cursor.getString(0).trim());
					item.put(KEY_SUBPART, cursor.getString(0).trim());
					item.put(KEY_ENGNAME, cursor.getString(2).trim());
					item.put(KEY_MALE, "");
					item.put(KEY_FEMALE, "");
					data.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * One entry per group, with male and female counts from correlated subqueries on the sex
	 * column. pid and spid hold the booth id, ename is "id:- name" (e.g. "7:- X"), and engname is
	 * the English name. Grouping is on tbl_voters.boothID after the LEFT JOIN, so booths with no
	 * voters share one group whose key is NULL and only one of them is listed.
	 */
	public List<HashMap<String, String>> getListData() {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		List<HashMap<String, String>> data = null;
		try {
			Cursor cursor;
			String sql = "select tbl_polling._id,(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='पुरुष') as male,"
					+ "(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='स्त्री') as female,"
					+ "tbl_polling.psname,tbl_polling.epsname"
					+ " from tbl_polling LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID"
					+ " GROUP BY tbl_voters.boothID ORDER BY tbl_voters.boothID";
			if (MyConstants.curLang.equals("en-US")) {
				sql = "select tbl_polling._id,(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='पुरुष') as male,"
						+ "(select COUNT(_id) from tbl_voters where tbl_voters.boothID=tbl_polling._id and sex='स्त्री') as female,"
						+ "tbl_polling.epsname,tbl_polling.epsname"
						+ " from tbl_polling LEFT JOIN tbl_voters on tbl_polling._id=tbl_voters.boothID"
						+ " GROUP BY tbl_voters.boothID ORDER BY tbl_voters.boothID";
			}
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				data = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put(KEY_NAME,
							cursor.getString(0).trim() + ":- "
									+ cursor.getString(3).trim());
					item.put(KEY_PARTID, cursor.getString(0).trim());
					item.put(KEY_SUBPART, cursor.getString(0).trim());
					item.put(KEY_MALE, cursor.getString(1).trim());
					item.put(KEY_FEMALE, cursor.getString(2).trim());
					item.put(KEY_ENGNAME, cursor.getString(4).trim());
					data.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * Lists every sub-part ordered by pid then spid, using the stored male and female counts. pid
	 * and spid both carry the sub-part's _id, not its pid column.
	 */
	public List<HashMap<String, String>> getAddresswiseData() {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		List<HashMap<String, String>> data = null;
		try {
			Cursor cursor;
			String sql = "SELECT _id,pid,male,female,partbname,epartbname from tbl_subparts ORDER BY pid,spid";
			if (MyConstants.curLang.equals("en-US")) {
				sql = "SELECT _id,pid,male,female,epartbname,epartbname from tbl_subparts ORDER BY pid,spid";
			}
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				data = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put(KEY_NAME, cursor.getString(4).trim());
					item.put(KEY_PARTID, cursor.getString(0).trim());
					item.put(KEY_SUBPART, cursor.getString(0).trim());
					item.put(KEY_MALE, cursor.getString(2).trim());
					item.put(KEY_FEMALE, cursor.getString(3).trim());
					item.put(KEY_ENGNAME, cursor.getString(5).trim());
					data.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * The shared keys are reused for other fields here: pid carries the address and male the
	 * mobile number. The id column is read but not placed in the map. A null addr or mob makes
	 * trim throw, which ends the list at that row.
	 */
	public List<HashMap<String, String>> getNewVoterData() {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		List<HashMap<String, String>> data = null;
		try {
			Cursor cursor;
			String sql = "select id,name,addr,mob from tbl_newvoters";
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				data = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put(KEY_NAME, cursor.getString(1).trim());
					item.put(KEY_PARTID, cursor.getString(2).trim());
					item.put(KEY_SUBPART, "");
					item.put(KEY_MALE, cursor.getString(3).trim());
					item.put(KEY_FEMALE, "");
					item.put(KEY_ENGNAME, cursor.getString(1).trim());
					data.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * instID goes to pid, and institute fills both name keys; spid, male and female are "".
	 */
	public List<HashMap<String, String>> getSchoolData() {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		List<HashMap<String, String>> data = null;
		try {
			Cursor cursor;
			String sql = "select instID,institute from tbl_institute";
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				data = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put(KEY_NAME, cursor.getString(1).trim());
					item.put(KEY_PARTID, cursor.getString(0).trim());
					item.put(KEY_SUBPART, "");
					item.put(KEY_MALE, "");
					item.put(KEY_FEMALE, "");
					item.put(KEY_ENGNAME, cursor.getString(1).trim());
					data.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * Counts voters per English surname, largest group first. male holds the count and pid the
	 * English surname. Outside en-US the displayed name is vsurname taken from one row of each
	 * group, since it is neither grouped nor aggregated.
	 */
	public List<HashMap<String, String>> getSurnamewiseData() {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		List<HashMap<String, String>> data = null;
		try {
			Cursor cursor;
			String sql = "select vsurname,COUNT(voterno),esurname as mainsurname from tbl_voters GROUP BY esurname ORDER BY COUNT(voterno) DESC";
			if (MyConstants.curLang.equals("en-US")) {
				sql = "select esurname,COUNT(voterno),esurname as mainsurname from tbl_voters GROUP BY esurname ORDER BY COUNT(voterno) DESC";
			}
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				data = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put(KEY_NAME, cursor.getString(0).trim());
					item.put(KEY_PARTID, cursor.getString(2).trim());
					item.put(KEY_SUBPART, "");
					item.put(KEY_MALE, cursor.getString(1).trim());
					item.put(KEY_FEMALE, "");
					item.put(KEY_ENGNAME, cursor.getString(2).trim());
					data.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * ename shows the ename column in en-US mode and the vname column otherwise. pid and engname
	 * always hold ename, and male holds the nos value.
	 */
	public List<HashMap<String, String>> getDubarData() {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		List<HashMap<String, String>> data = null;
		try {
			Cursor cursor;
			String sql = "SELECT ename,vname,nos FROM tbl_dubar";
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				data = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> item = new HashMap<String, String>();
					if (MyConstants.curLang.equals("en-US")) {
						item.put(KEY_NAME, cursor.getString(0).trim());
					} else {
						item.put(KEY_NAME, cursor.getString(1).trim());
					}
					item.put(KEY_PARTID, cursor.getString(0).trim());
					item.put(KEY_SUBPART, "");
					item.put(KEY_MALE, cursor.getString(2).trim());
					item.put(KEY_FEMALE, "");
					item.put(KEY_ENGNAME, cursor.getString(0).trim());
					data.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {

		}
		return data;
	}
	
	/**
	 * oid goes to pid and spid. In en-US the English name occue fills both name keys; otherwise
	 * ename gets occum and engname gets occue.
	 */
	public List<HashMap<String, String>> getOccupationData() {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		List<HashMap<String, String>> data = null;
		try {
			Cursor cursor;
			String sql = "select occum,oid,occue from tbl_occupation";
			if (MyConstants.curLang.equals("en-US")) {
				sql = "select occue,oid,occue from tbl_occupation";
			}
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				data = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put(KEY_NAME, cursor.getString(0).trim());
					item.put(KEY_PARTID, cursor.getString(1).trim());
					item.put(KEY_SUBPART, cursor.getString(1).trim());
					item.put(KEY_MALE, "");
					item.put(KEY_FEMALE, "");
					item.put(KEY_ENGNAME, cursor.getString(2).trim());
					data.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {

		}
		return data;
	}
	
	/**
	 * One entry per voter row, not per distinct value, so a place shared by many voters repeats.
	 * All four text keys carry the same trimmed value. A null native makes trim throw, which ends
	 * the list at that row.
	 */
	public List<HashMap<String, String>> getNativeData() {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		List<HashMap<String, String>> data = null;
		try {
			Cursor cursor;
			String sql = "Select `native` from tbl_voters";
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				data = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put(KEY_NAME, cursor.getString(0).trim());
					item.put(KEY_PARTID, cursor.getString(0).trim());
					item.put(KEY_SUBPART, cursor.getString(0).trim());
					item.put(KEY_MALE, "");
					item.put(KEY_FEMALE, "");
					item.put(KEY_ENGNAME, cursor.getString(0).trim());
					data.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {

		}
		return data;
	}
	
	/**
	 * aid goes to pid and spid. ename shows aenglish in en-US and aname otherwise, while engname
	 * always holds aenglish.
	 */
	public List<HashMap<String, String>> getNewAddressData() {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		List<HashMap<String, String>> data = null;
		try {
			Cursor cursor;
			String sql = "select aid,aname,aenglish from tbl_area";
			if (MyConstants.curLang.equals("en-US")) {
				sql = "select aid,aenglish,aenglish from tbl_area";
			}
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				data = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put(KEY_NAME, cursor.getString(1).trim());
					item.put(KEY_PARTID, cursor.getString(0).trim());
					item.put(KEY_SUBPART, cursor.getString(0).trim());
					item.put(KEY_MALE, "");
					item.put(KEY_FEMALE, "");
					item.put(KEY_ENGNAME, cursor.getString(2).trim());
					data.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {

		}
		return data;
	}		

	/**
	 * Builds thirteen entries without touching the database. Index 0 is "Today" and indexes 1 to
	 * 12 are January to December; pid and spid hold the index as text, so March gets "3". Only
	 * mr-IN gets Devanagari display names, and engname is always English. Both arrays are read at
	 * index i, so they must keep the same length.
	 */
	public List<HashMap<String, String>> getMonths() {
		String[] smonth;
		String[] emonth;
		if (MyConstants.curLang.equals("mr-IN")) {
			smonth = new String[] { "आज", "जानेवारी", "फेब्रुवारी", "मार्च",
					"एप्रिल", "मे", "जून", "जुलै", "ऑगस्ट", "सप्टेंबर", "ऑक्टोबर",
					"नोव्हेंबर", "डिसेंबर" };
			emonth = new String[] { "Today", "January", "February", "March",
					"April", "May", "June", "July", "August", "September",
					"October", "November", "December" };
		} else if (MyConstants.curLang.equals("gu-IN")) {
			smonth = new String[] { "Today", "January", "February", "March",
					"April", "May", "June", "July", "August", "September",
					"October", "November", "December" };
			emonth = new String[] { "Today", "January", "February", "March",
					"April", "May", "June", "July", "August", "September",
					"October", "November", "December" };
		} else {
			smonth = new String[] { "Today", "January", "February", "March",
					"April", "May", "June", "July", "August", "September",
					"October", "November", "December" };
			emonth = new String[] { "Today", "January", "February", "March",
					"April", "May", "June", "July", "August", "September",
					"October", "November", "December" };
		}
		List<HashMap<String, String>> data = null;
		try {
			data = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < smonth.length; i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put(KEY_NAME, smonth[i]);
				item.put(KEY_PARTID, String.valueOf(i));
				item.put(KEY_SUBPART, String.valueOf(i));
				item.put(KEY_MALE, "");
				item.put(KEY_FEMALE, "");
				item.put(KEY_ENGNAME, emonth[i]);
				data.add(item);
			}
		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * Four fixed entries whose pid, spid and engname always carry the English colour name. ename
	 * is the Devanagari name unless curLang is en-US or gu-IN. The two arrays are indexed
	 * together, so they must keep the same order and length.
	 */
	public List<HashMap<String, String>> getColors() {
		String pid[] = { "Red", "Yellow", "Green", "Other" };
		String[] mcolors = { "लाल", "पिवळा", "हिरवा", "इतर" };
		if (MyConstants.curLang.equals("en-US")) {
			mcolors = new String[] { "Red", "Yellow", "Green", "Other" };
		} else if (MyConstants.curLang.equals("gu-IN")) {
			mcolors = new String[] { "Red", "Yellow", "Green", "Other" };
		}
		List<HashMap<String, String>> data = null;
		try {
			data = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < mcolors.length; i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put(KEY_NAME, mcolors[i]);
				item.put(KEY_PARTID, pid[i]);
				item.put(KEY_SUBPART, pid[i]);
				item.put(KEY_MALE, "");
				item.put(KEY_FEMALE, "");
				item.put(KEY_ENGNAME, pid[i]);
				data.add(item);
			}
		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * Aggregates tbl_subparts per pid. spid holds the highest spid, male and female hold the
	 * summed stored counts, and ename is "pid:- booth name" taken from the LEFT JOINed
	 * tbl_polling.
	 */
	public List<HashMap<String, String>> getPollingListData() {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		List<HashMap<String, String>> data = null;
		try {
			Cursor cursor;
			String sql = "SELECT MAX(tbl_subparts.spid),tbl_subparts.pid,SUM(tbl_subparts.male),SUM(tbl_subparts.female),tbl_polling.psname,tbl_polling.epsname"
					+ " from tbl_subparts LEFT JOIN tbl_polling on tbl_subparts.pid=tbl_polling._id GROUP BY pid ORDER BY pid";
			if (MyConstants.curLang.equals("en-US")) {
				sql = "SELECT MAX(tbl_subparts.spid),tbl_subparts.pid,SUM(tbl_subparts.male),SUM(tbl_subparts.female),tbl_polling.epsname,tbl_polling.epsname"
						+ " from tbl_subparts LEFT JOIN tbl_polling on tbl_subparts.pid=tbl_polling._id GROUP BY pid ORDER BY pid";
			}
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				data = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put(KEY_NAME,
							cursor.getString(1).trim() + ":- "
									+ cursor.getString(4).trim());
					item.put(KEY_PARTID, cursor.getString(1).trim());
					item.put(KEY_SUBPART, cursor.getString(0).trim());
					item.put(KEY_MALE, cursor.getString(2).trim());
					item.put(KEY_FEMALE, cursor.getString(3).trim());
					item.put(KEY_ENGNAME, cursor.getString(5).trim());
					data.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * Returns "aid-name" strings such as "3-X" in table order. The array is sized from the cursor
	 * count, so an empty table yields an empty array rather than null; null comes only from a
	 * failure before the array is created.
	 */
	public String[] getAreaData() {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		String[] data = null;
		try {
			Cursor cursor;
			String sql = "select aid,aname from tbl_area";
			if (MyConstants.curLang.equals("en-US")) {
				sql = "select aid,aenglish from tbl_area";
			}
			cursor = myDataBase.rawQuery(sql, null);
			data = new String[cursor.getCount()];
			if (cursor.moveToFirst()) {
				int i = 0;
				do {
					data[i] = cursor.getString(0).trim() + "-"
							+ cursor.getString(1).trim();
					i++;
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * Runs the caller's SQL as given and fills a graphCord created with the row count. Column 0
	 * becomes the x label and column 1 the first value series; with isbar, column 2 becomes the
	 * second series. Value columns are parsed with Integer.parseInt, so they must hold whole
	 * numbers. Returns null when there are no rows or on any error.
	 */
	public graphCord getXYValues(String query, boolean isbar) {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		graphCord gc = null;
		try {
			Cursor cursor = myDataBase.rawQuery(query, null);
			int j = 0;
			if (cursor.getCount() > 0) {
				gc = new graphCord(cursor.getCount());
			}
			if (gc != null && cursor.moveToFirst()) {
				if (isbar) {
					do {
						gc.xLables[j] = cursor.getString(0).trim();
						gc.maleVals[j] = Integer.parseInt(cursor.getString(1)
								.trim());
						gc.femaleVals[j] = Integer.parseInt(cursor.getString(2)
								.trim());
						j++;
					} while (cursor.moveToNext());
				} else {
					do {
						gc.xLables[j] = cursor.getString(0).trim();
						gc.maleVals[j] = Integer.parseInt(cursor.getString(1)
								.trim());
						j++;
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {

		}
		return gc;
	}

	/**
	 * Returns "name surname*mobile" for each voter whose mobile differs from '', e.g. "A B*123".
	 * Null mobiles are excluded by the SQL, since NULL != '' is not true. Only the other-language
	 * name columns are used.
	 */
	public List<String> getVotersWithMobile()
	{
		List<String> mobiles = new ArrayList<String>();
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		
		try
		{

			Cursor cur=myDataBase.rawQuery("select vname,vsurname,mobile from tbl_voters where mobile!=''", null);
			if(cur.moveToFirst())
			{
				String mobile = "";
				do
				{
					mobile=cur.getString(0).trim()+" "+cur.getString(1).trim()+"*"+(cur.getString(2)==null? "" : cur.getString(2));
					mobiles.add(mobile);
				}while(cur.moveToNext());
			}
			cur.close();
			closeDatabase();
		}
		catch(Exception e)
		{
			
		}

		return mobiles;
	}
	
	/**
	 * Flattens a sync record into one tbl_sync row. Field names and values are each joined with
	 * "*", so fields [a, b] become "a*b". whrVal holds whrValue for string keys and _id otherwise,
	 * and updtOn holds the current local time as yyyy-MM-dd HH:mm:ss. _getLocalSynch reads these
	 * columns back by position.
	 */
	public boolean _localSync(synchData sdata)
	{
		HashMap<String,String> hmap=new HashMap<String, String>();
			
		hmap.put("tbl",sdata.tbl);
		String strField="";
		for(int i=0;i<sdata.tabFields.size();i++)
		{
			strField=strField+"*"+sdata.tabFields.get(i);
		}
		
		// The joined text starts with "*" whenever the list is non-empty, so that first character
		// is dropped; an empty list stays "".
		hmap.put("tabFields", (strField.trim().startsWith("*") ? strField.substring(1) : strField).trim());
		
		String strValues="";
		for(int i=0;i<sdata.tabValues.size();i++)
		{
			strValues=strValues+"*"+sdata.tabValues.get(i);
		}
		hmap.put("tabValues", (strValues.trim().startsWith("*") ? strValues.substring(1) : strValues).trim());
		
		hmap.put("laid", String.valueOf(sdata.laid));
		hmap.put("partid", String.valueOf(sdata.partid));
		hmap.put("pdfid", String.valueOf(sdata.pdfid));
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		hmap.put("updtOn",sdf.format(cal.getTime()));
		hmap.put("whrField", sdata.whrField);
		if(sdata.isString)
		{
			hmap.put("whrVal", String.valueOf(sdata.whrValue));
		}
		else
		{
			hmap.put("whrVal", String.valueOf(sdata._id));
		}
		hmap.put("queryType", sdata.queryType);
		return insertRecord(hmap, "tbl_sync");
	}
	
	/**
	 * Stamps the record with the current time, serialises the whole object to JSON with fastjson,
	 * and queues it as one tbl_sync2017 row. getLocalSynch reads the JSON back from the second
	 * column and the queue id from the first. Returns insertRecord's result.
	 */
	public boolean localSync(synchData syncObj)
	{
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		syncObj.updtOn=sdf.format(cal.getTime());
		
		HashMap<String, String> mHsData=new HashMap<String, String>();
		mHsData.put("syncObj", JSON.toJSONString(syncObj));
		mHsData.put("updtOn",sdf.format(cal.getTime()));
		return insertRecord(mHsData, "tbl_sync2017");
	}
	
	/**
	 * Reads tbl_settings row 5, where ifnull turns a null vale into 0. Returns 0 when the row is
	 * missing. A non-numeric value makes parseInt throw, and that exception is rethrown.
	 */
	public Integer getsurveyGuyID() throws Exception
	{
		Integer usrID = 0;
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		try {
			String sql = "select ifnull(vale,0) from tbl_settings where _id=5";
			Cursor cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					usrID = Integer.parseInt(cursor.getString(0));
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {
			throw e;
		}
		return usrID;
	}
	
	/**
	 * Same as getsurveyGuyID, but reads tbl_settings row 7.
	 */
	public Integer getMasterGuyID() throws Exception
	{
		Integer usrID = 0;
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		try {
			String sql = "select ifnull(vale,0) from tbl_settings where _id=7";
			Cursor cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					usrID = Integer.parseInt(cursor.getString(0));
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {
			throw e;
		}
		return usrID;
	}	
	
	/**
	 * Concatenates every queued tbl_sync2017 record as JSON, each prefixed by "##ETECH##", then
	 * drops the first 9-character prefix. Rows A and B give "A##ETECH##B", and an empty queue
	 * gives "". Each object's qid is overwritten with the row's first column before it is
	 * serialised. Errors are rethrown.
	 */
	public String getLocalSynch()
	{
		String locdata = "";
		Gson gson = new Gson();
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		try {
			Cursor cursor;
			String sql = "select * from tbl_sync2017";
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					synchData obj = JSON.parseObject(cursor.getString(1).trim(), synchData.class);
					obj.qid = cursor.getInt(0);
					locdata += "##ETECH##" + JSON.toJSONString(obj);
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {
			throw e;
		}
		if (locdata.startsWith("##ETECH##")) {
			locdata = locdata.substring(9);
		}
		return locdata;
	}	
	
	/**
	 * Rebuilds objects from tbl_sync rows by column positions 0 to 10 and serialises them with
	 * Gson, joined with "##ETECH##" in the same way as getLocalSynch. The "*"-joined field and
	 * value text stays whole in sendTabs and sendVals rather than being split back into lists.
	 * Errors are rethrown.
	 */
	public String _getLocalSynch()
	{
		String locdata="";
		Gson gson = new Gson();
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		try {
			Cursor cursor;
			String sql = "select * from tbl_sync";
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					synchData obj = new synchData();
					sql=cursor.getString(0).trim();
					obj.qid=Integer.parseInt(sql);
					sql=cursor.getString(1).trim();
					obj.tbl=sql;
					sql=cursor.getString(2).trim();
					obj.sendTabs=sql;
					sql=cursor.getString(3).trim();
					obj.sendVals=sql;
					sql=cursor.getString(4).trim();
					obj.laid=Integer.parseInt(sql);
					sql=cursor.getString(5).trim();
					obj.partid=Integer.parseInt(sql);
					sql=cursor.getString(6).trim();
					obj.pdfid=Integer.parseInt(sql);
					sql=cursor.getString(7).trim();
					obj.updtOn=sql;
					sql=cursor.getString(8).trim();
					obj.whrField=sql;
					// Column 9 decides the key type: numeric text becomes _id, and anything else
					// sets isString and is kept as whrValue. This matches the choice _localSync
					// made when writing whrVal.
					try
					{
						sql=cursor.getString(9).trim();
						obj._id=Integer.parseInt(sql);
					}
					catch(Exception e)
					{
						obj.isString=true;
						sql=cursor.getString(9).trim();
						obj.whrValue=sql;
					}
					sql=cursor.getString(10).trim();
					obj.queryType=sql;
					locdata+="##ETECH##"+gson.toJson(obj);
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {
			throw e;
		}
		if(locdata.startsWith("##ETECH##"))
		{
			locdata=locdata.substring(9);
		}
		return locdata;
	}
	
	/**
	 * Maps a lookup field to its table and returns the id of the last row whose name matches fval
	 * in either language column; kid checks kname only. Returns 0 when nothing matches or fld is
	 * not one of the four handled names. Values are bound as arguments, not pasted into the SQL.
	 */
	private int getExistsID(String fld,String fval)
	{
		Cursor cursor;
		String sql = "";
		String[] sqlArgs = null;
		switch(fld)
		{
			case "oid":
				sql="select oid from tbl_occupation where occum=? or occue=?";
				sqlArgs=new String[]{fval,fval};
				break;				
			case "jid":
				sql="select jid from tbl_jat where jatm=? or jate=?";
				sqlArgs=new String[]{fval,fval};
				break;
			case "kid":
				sql="select _id from tbl_karykarta where kname=?";
				sqlArgs=new String[]{fval};
				break;
			case "aid":
				sql="select aid from tbl_area where aname=? or aenglish=?";
				sqlArgs=new String[]{fval,fval};
				break;
		}
		int orgID=0;
		if(!sql.isEmpty())
			{
				cursor = myDataBase.rawQuery(sql, sqlArgs);
				if(cursor.moveToFirst())
				{
					do
					{
						orgID=cursor.getInt(0);
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
		return orgID;
		}

	/**
	 * Trims the name, doubles any embedded double quote and wraps it in double quotes, so the text
	 * is read as one SQL identifier. For example, a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name)
	{
		return "\"" + name.trim().replace("\"", "\"\"") + "\"";
	}
	
	/**
	 * Applies a batch of remote sync entries in one transaction on the shared connection and
	 * returns the id of the last entry processed, or 0 if none. An entry is applied only when
	 * splitting on "#" gives exactly five parts: part 2 is synchData JSON and part 0 is the entry
	 * id. "Update" records rewrite existing rows; any other queryType inserts a row unless an
	 * identical one exists. The connection is closed at the end.
	 */
	public int applyRemoteSync(String[] svals,boolean forceUpdate)
	{
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		myDataBase.beginTransaction();
		int qid=0;
		// Zero-pad the part id to three digits and the pdf id to four when the baseref key is
		// built below.
		DecimalFormat df = new DecimalFormat("000");
		DecimalFormat pdfformt = new DecimalFormat("0000");
		for(int s=0;s<svals.length;s++)
		{
			String flds="";
			String whr="";
			String vals="";
			try
			{
				// Splitting on "#" means the JSON in part 2 must contain no "#"; otherwise the
				// part count is not five and the entry is skipped.
				String[] param = svals[s].trim().split("\\#");
				if(param.length==5)
				{
					synchData sdata = JSON.parseObject(param[2], synchData.class);
					if(sdata.queryType.trim().equals("Update"))
					{
						// args is sized from tabValues but filled by tabFields position, so the
						// two lists must have the same length.
						String[] args=new String[sdata.tabValues.size()];
						String str="";
						for(int v=0;v<sdata.tabFields.size();v++)
						{
							String sqlquery="";
							String[] insArgs=null;
							// Names sent as text are stored in their lookup tables and replaced by their ids
							switch(sdata.tabFields.get(v))
							{
								case "jat":
									sqlquery="INSERT INTO tbl_jat(jatm,jate) SELECT ?,?"+
											" WHERE NOT EXISTS(SELECT jid FROM tbl_jat WHERE jatm=? OR jate=?);";
									insArgs=new String[]{sdata.tabValues.get(v).trim(),sdata.tabValues.get(v).trim(),sdata.tabValues.get(v).trim(),sdata.tabValues.get(v).trim()};
									sdata.tabFields.set(v,"jid");
									break;
								case "occupation":
									sqlquery="INSERT INTO tbl_occupation(occum,occue) SELECT ?,?"+
											" WHERE NOT EXISTS(SELECT oid FROM tbl_occupation WHERE occum=? OR occue=?);";
									insArgs=new String[]{sdata.tabValues.get(v),sdata.tabValues.get(v),sdata.tabValues.get(v),sdata.tabValues.get(v)};
									sdata.tabFields.set(v,"oid");
									break;
								case "kname":
									sqlquery="INSERT INTO tbl_karykarta(kname) SELECT ?"+
											" WHERE NOT EXISTS(SELECT _id FROM tbl_karykarta WHERE kname=?);";
									insArgs=new String[]{sdata.tabValues.get(v),sdata.tabValues.get(v)};
									sdata.tabFields.set(v,"kid");
									break;
								case "aname":
									sqlquery="INSERT INTO tbl_area(aname,aenglish) SELECT ?,?"+
											" WHERE NOT EXISTS(SELECT aid FROM tbl_area WHERE aname=? OR aenglish=?);";
									insArgs=new String[]{sdata.tabValues.get(v),sdata.tabValues.get(v),sdata.tabValues.get(v),sdata.tabValues.get(v)};
									sdata.tabFields.set(v,"aid");
									break;
							}
							if(!sqlquery.isEmpty())
							{
								// The conditional insert adds the name to its lookup table only
								// when neither language column already holds it. getExistsID then
								// looks up the id under the new field name, and that id replaces
								// the name in tabValues. Example: field "jat" with value "X"
								// becomes field "jid" with the id of the tbl_jat row whose jatm or
								// jate is "X".
								myDataBase.execSQL(sqlquery,insArgs);
								sdata.tabValues.set(v, String.valueOf(getExistsID(sdata.tabFields.get(v).trim(),sdata.tabValues.get(v).trim())));
							}
							// Each field adds "name"=? to the SET list, with its value bound at
							// the same index; fields [mobile, jid] give "mobile"=?,"jid"=?.
							if(str.isEmpty())
							{
								str=quoteIdentifier(sdata.tabFields.get(v))+"=?";
								args[v]=sdata.tabValues.get(v).trim();
							}
							else
							{
								str=str+","+quoteIdentifier(sdata.tabFields.get(v))+"=?";
								args[v]=sdata.tabValues.get(v).trim();
							}
						}
						String sqlquery="";
						if(sdata.isString)
						{
							// With a string key, the WHERE compares whrField with whrValue, which
							// is bound as the extra last argument.
							sqlquery="Update "+quoteIdentifier(sdata.tbl)+" set "+str+" WHERE "+quoteIdentifier(sdata.whrField)+"=?";
							String[] updArgs=Arrays.copyOf(args,args.length+1);
							updArgs[args.length]=String.valueOf(sdata.whrValue);
							args=updArgs;
						}
						else
						{
							// Otherwise rows are matched on baseref, built from laid, the
							// three-digit part id and the four-digit pdf id: laid 12, partid 5 and
							// pdfid 37 give baseref=120050037. getEnglish turns any Devanagari
							// digits in the formatted text into ASCII before the number is pasted
							// into the SQL.
							sqlquery="Update "+quoteIdentifier(sdata.tbl)+" set "+str+" WHERE baseref="+getEnglish(String.valueOf(sdata.laid)+df.format(sdata.partid)+pdfformt.format(sdata.pdfid));
						}
						// For tbl_voters the update runs only when the first field is boothID or
						// forceUpdate is set. Otherwise nothing is written, yet the entry's id
						// still counts as processed. Updates to other tables always run.
						if(sdata.tbl.equals("tbl_voters"))
						{
							if(sdata.tabFields.get(0).equals("boothID"))
							{
								myDataBase.execSQL(sqlquery,args);
							}
							else if(forceUpdate)
							{
								myDataBase.execSQL(sqlquery,args);
							}
						}
						else
						{
							myDataBase.execSQL(sqlquery,args);
						}
					}
					else
					{
						List<String> valArgs=new ArrayList<String>();
						List<String> whrArgs=new ArrayList<String>();
						// Fields with blank names are left out of both the column list and the
						// duplicate check. Each kept field adds a quoted column name, a ? to the
						// SELECT, and "field"=? to the WHERE, joined by AND.
						for(int i=0;i<sdata.tabFields.size();i++)
						{
							if(!sdata.tabFields.get(i).trim().isEmpty())
							{
							if(whr.isEmpty())
							{
								whr=quoteIdentifier(sdata.tabFields.get(i))+"=?";
							}
							else
							{
								whr=whr+" AND "+quoteIdentifier(sdata.tabFields.get(i))+"=?";
							}
							whrArgs.add(sdata.tabValues.get(i).trim());
							flds=flds+quoteIdentifier(sdata.tabFields.get(i))+",";
							vals=vals+"?,";
							valArgs.add(sdata.tabValues.get(i));
							}
						}
						if(whr.endsWith(",")){whr=whr.substring(0,whr.length()-1);}
						if(flds.endsWith(",")){flds=flds.substring(0,flds.length()-1);}
						if(vals.endsWith(",")){vals=vals.substring(0,vals.length()-1);}
						// Example: fields [a, b] with values [1, 2] on table t give INSERT INTO
						// "t"("a","b") SELECT ?,? WHERE NOT EXISTS(SELECT "a","b" FROM "t" WHERE
						// "a"=? AND "b"=?) with arguments 1,2,1,2. The WHERE binds trimmed values
						// while the inserted values are used as sent.
						String sql="INSERT INTO "+quoteIdentifier(sdata.tbl)+"("+flds+") SELECT "+vals+""+
							" WHERE NOT EXISTS(SELECT "+flds+" FROM "+quoteIdentifier(sdata.tbl)+" WHERE "+whr+");";
						// values of the SELECT come first, then those of the WHERE clause
						valArgs.addAll(whrArgs);
						myDataBase.execSQL(sql,valArgs.toArray());
					}
				}
				// The id is taken after the entry is applied, so it advances only past entries
				// that did not throw. Entries with another part count also advance it when part 0
				// is a number.
				qid=Integer.parseInt(param[0].trim());
			}
			catch(Exception e)
			{
				// The first failing entry stops the loop. The transaction is still marked
				// successful below, so every entry before it is committed and the later ones are
				// not applied.
				Log.e("DBERROR", e.toString());
				break;
			}
		}
		myDataBase.setTransactionSuccessful();
		myDataBase.endTransaction();
		// Closes the shared connection directly rather than through closeDatabase.
		myDataBase.close();
		return qid;
	}
	
	/**
	 * Returns each distinct tbl_photos value, trimmed. The list is empty, never null, when there
	 * are none or the query fails.
	 */
	public List<String> getSynchPhotos()
	{
		List<String> photos = new ArrayList<String>();
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		
		try
		{

			Cursor cur=myDataBase.rawQuery("select DISTINCT(photo) from tbl_photos", null);
			if(cur.moveToFirst())
			{
				String photo = "";
				do
				{
					photo=cur.getString(0).trim();
					photos.add(photo);
				}while(cur.moveToNext());
			}
			cur.close();
			closeDatabase();
		}
		catch(Exception e)
		{
			
		}

		return photos;
	}
	
	/**
	 * Returns the trimmed second column of the tbl_vimgs row whose id is vid, or "" when there is
	 * no such row or anything fails.
	 */
	public String getVoterImg(int vid) {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		String data = "";
		try {
			Cursor cursor;
			String sql = "select * from tbl_vimgs where id=" + vid;
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					data = cursor.getString(1).trim();
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {
			data = "";
		}
		return data;
	}
	
	/**
	 * One entry per print date: ename and engname hold pdate, male holds the number of distinct
	 * voter ids printed that day, and pid holds those ids as GROUP_CONCAT's comma-separated list,
	 * e.g. "12,15,40".
	 */
	public List<HashMap<String, String>> printDetails() {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		List<HashMap<String, String>> data = null;
		try {
			Cursor cursor;
			String sql = "select _id,pdate,COUNT(DISTINCT(voterid)) as count,GROUP_CONCAT(DISTINCT(voterid)) as vids from tbl_printDetails GROUP BY pdate";
			if (MyConstants.curLang.equals("en-US")) {
			}
			cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				data = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put(KEY_NAME, cursor.getString(1).trim());
					item.put(KEY_PARTID, cursor.getString(3).trim());
					item.put(KEY_SUBPART, "");
					item.put(KEY_MALE, cursor.getString(2).trim());
					item.put(KEY_FEMALE, "");
					item.put(KEY_ENGNAME, cursor.getString(1).trim());
					data.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {

		}
		return data;
	}	
	
	/**
	 * Returns the trimmed third column of tbl_settings row 8, or "" if the row is missing or
	 * anything fails. When the row is missing, it also inserts row 8 with valm "smsUrl" and an
	 * empty vale, so that saveAPI, which only updates, finds a row later. Insert errors are
	 * ignored.
	 */
	public String getSMSUrl() {
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		String data = "";
		try {
			Cursor cursor;
			String sql = "select * from tbl_settings where _id=8";
			cursor = myDataBase.rawQuery(sql, null);
			boolean isapi=false;
			if (cursor.moveToFirst()) {
				isapi=true;
				do {
					data = cursor.getString(2).trim();
				} while (cursor.moveToNext());
			}
			if(!isapi)
			{
				HashMap<String,String> insval=new HashMap<String, String>();
				insval.put("_id", "8");
				insval.put("valm", "smsUrl");
				insval.put("vale", "");
				try
				{
					insertRecord(insval, "tbl_settings");
				}
				catch(Exception e){}
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {
			data = "";
		}
		return data;
	}
	
	/**
	 * Stores vale in row 8. Returns true whenever updateRecord does not throw, even when row 8 did
	 * not exist and nothing changed; getSMSUrl is what creates that row.
	 */
	public boolean saveAPI(String vale) {
		HashMap<String, String> saveval = new HashMap<String, String>();
		saveval.put("vale", vale);
		try {
			updateRecord(saveval, "tbl_settings", "_id=8");
			return true;
		} catch (Exception e) {
		}
		return false;
	}	
	
	/**
	 * Reads active groups by column position: 0 is the id, 1 the name and 2 the status. Returns an
	 * empty list, never null, when there are none or the query fails.
	 */
	public ArrayList<groups> getGroups()
	{
		ArrayList<groups> groupslist=new ArrayList<groups>();
		String sql="";
		if (myDataBase == null) {
			openDataBase();
		}
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		
		try
		{
			sql="select * from tbl_groups WHERE status='Active'";
			Cursor cur=myDataBase.rawQuery(sql, null);
			if(cur.moveToFirst())
			{
				do
				{
					groups group = new groups();
					group.groupId=cur.getInt(0);
					group.groupName=cur.getString(1);
					group.status=cur.getString(2);
					groupslist.add(group);
				}while(cur.moveToNext());
			}
			cur.close();
			closeDatabase();
		}
		catch(Exception e)
		{
			
		}

		return groupslist;
	}	
	
	/**
	 * Reads every voter whose boothID lies between fromBooth and toBooth inclusive, ordered by
	 * _id; 3 and 5 cover booths 3, 4 and 5. With withMobile, only voters whose mobile differs from
	 * '' are kept. Unlike getAllVoters it returns bare VoterInfo objects with groupId, has no row
	 * limit, and does not add missing previousward columns, so on an older file the query fails
	 * and is rethrown. Returns null when no voter matches.
	 */
	public ArrayList<VoterInfo> getGroupVoters(int fromBooth,int toBooth,boolean withMobile) {
		String titleselect = myContext.getResources().getString(R.string.titleSelect);
		SQLiteDatabase sqdb = SQLiteDatabase.openDatabase(
				myContext.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		if (sqdb == null) {
			return null;
		}
		ArrayList<VoterInfo> alVoters = new ArrayList<VoterInfo>();

		try {
			Cursor cursor;
			String sql = "select tbl_voters._id,tbl_voters.spid,tbl_voters.psid,";
			if (MyConstants.curLang.equals("en-US")) {
				sql = sql
						+ "(tbl_voters.esurname || ' ' || tbl_voters.ename || ' ' || tbl_voters.emname) as vname,"
						+ "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,"
						+ "tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,"
						+ "tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,"
						+ "tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,"
						+ "tbl_voters.native,tbl_voters.aid,tbl_voters.groupId, tbl_subparts.epartbname as partbname,tbl_polling.epsname as psname,tbl_voters.homelocation,"
						+ "tbl_voters.previousward,tbl_voters.previousserial from tbl_voters";
			} else {
				sql = sql
						+ "(tbl_voters.vsurname || ' ' || tbl_voters.vname || ' ' || tbl_voters.vmname) as vname,"
						+ "tbl_voters.houseno,tbl_voters.voterno,tbl_voters.sex,tbl_voters.age,tbl_voters.vcard,tbl_voters.photo,tbl_voters.status,"
						+ "tbl_voters.isdead,tbl_voters.mobile,tbl_voters.color,tbl_voters.isvoted,tbl_voters.fid,tbl_voters.blood,tbl_voters.jid,"
						+ "tbl_voters.oid,tbl_voters.housetype,tbl_voters.newaddr,tbl_voters.rid,tbl_voters.kid,tbl_voters.gid,tbl_voters.adhar,"
						+ "tbl_voters.birthdate,tbl_voters.baselaid,tbl_voters.basepartid,tbl_voters.baseserial,tbl_voters.matchedPMC,tbl_voters.aniversary,"
						+ "tbl_voters.native,tbl_voters.aid,tbl_voters.groupId, tbl_subparts.partbname,tbl_polling.psname,tbl_voters.homelocation,"
						+ "tbl_voters.previousward,tbl_voters.previousserial from tbl_voters";
			}
			sql += " LEFT JOIN tbl_subparts on tbl_voters.spid=tbl_subparts._id"
					+ " LEFT JOIN tbl_polling on tbl_voters.boothID=tbl_polling._id";
			if(withMobile)
			{
				sql=sql+" WHERE tbl_voters.boothID>="+fromBooth+" AND tbl_voters.boothID<="+toBooth+" AND mobile!=''";
			}
			else
			{
				sql=sql+" WHERE tbl_voters.boothID>="+fromBooth+" AND tbl_voters.boothID<="+toBooth;
			}
			sql=sql.trim() + " ORDER BY tbl_voters._id";		
			
			cursor = sqdb.rawQuery(sql, null);
			if (cursor == null || cursor.getCount() < 1) {
				if (cursor != null) {
					cursor.close();
				}
				return null;
			}

			VoterInfo voter;
			cursor.moveToFirst();
			do {
				voter = new VoterInfo();
				voter.vname = cursor.getString(cursor.getColumnIndex("vname"));
				voter.voterno = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("voterno")));
				voter.partbname = cursor.getString(cursor
						.getColumnIndex("partbname"));
				voter.age = cursor.getString(cursor.getColumnIndex("age"));
				voter._id = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("_id")));
				voter.adhar = cursor.getString(cursor.getColumnIndex("adhar")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("adhar"));
				voter.aid = cursor.getString(cursor.getColumnIndex("aid")) == null ? 1
						: Integer.parseInt(cursor.getString(cursor
								.getColumnIndex("aid")));
				voter.aniversary = cursor.getString(cursor
						.getColumnIndex("aniversary")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("aniversary"));
				voter.baselaid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("baselaid")));
				voter.basepartid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("basepartid")));
				voter.baseserial = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("baseserial")));
				voter.birthdate = cursor.getString(cursor
						.getColumnIndex("birthdate")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("birthdate"));
				voter.blood = cursor.getString(cursor
						.getColumnIndex("blood")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("blood"));
				voter.color = cursor.getString(cursor.getColumnIndex("color"));
				voter.aid = cursor.getString(cursor.getColumnIndex("aid")) == null ? 1
						: Integer.parseInt(cursor.getString(cursor
								.getColumnIndex("aid")));
				voter.fid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("fid")));
				voter.gid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("gid")));
				voter.houseno = cursor.getString(cursor
						.getColumnIndex("houseno"));
				voter.housetype = cursor
						.getString(cursor.getColumnIndex("housetype")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("housetype"));
				voter.isdead = cursor.getString(cursor.getColumnIndex("isdead"));
				voter.isvoted = cursor
						.getString(cursor.getColumnIndex("isvoted"));
				voter.jid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("jid")));
				voter.kid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("kid")));
				voter.mobile = cursor.getString(cursor.getColumnIndex("mobile")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("mobile"));
				voter.nativePlace = cursor.getString(cursor
						.getColumnIndex("native")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("native"));
				voter.newaddr = cursor.getString(cursor
						.getColumnIndex("newaddr")) == null ? titleselect
						: cursor.getString(cursor.getColumnIndex("newaddr"));
				voter.oid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("oid")));
				voter.photo = cursor.getString(cursor.getColumnIndex("photo"));
				voter.psid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("psid")));
				voter.psname = cursor.getString(cursor.getColumnIndex("psname"));
				voter.rid = cursor.getString(cursor.getColumnIndex("rid"));
				voter.sex = cursor.getString(cursor.getColumnIndex("sex"));
				voter.spid = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("spid")));
				voter.status = cursor.getString(cursor.getColumnIndex("status"));
				voter.vcard = cursor.getString(cursor.getColumnIndex("vcard"));
				voter.homelocation = cursor.getString(cursor
						.getColumnIndex("homelocation")) == null ? "" : cursor
						.getString(cursor.getColumnIndex("homelocation"));

				voter.previousward = cursor.getString(cursor
						.getColumnIndex("previousward")) == null ? voter.psid
						: Integer.parseInt(cursor.getString(cursor
								.getColumnIndex("previousward")));
				voter.previousserial = cursor.getString(cursor
						.getColumnIndex("previousserial")) == null ? voter.voterno
						: Integer.parseInt(cursor.getString(cursor
								.getColumnIndex("previousserial")));
				voter.groupId=cursor.getInt(cursor.getColumnIndex("groupId"));
				alVoters.add(voter);
			} while (cursor.moveToNext());
			cursor.close();
		} catch (Exception e) {
			throw e;
		} finally {
			sqdb.close();
		}
		return alVoters;
	}	
	
}
