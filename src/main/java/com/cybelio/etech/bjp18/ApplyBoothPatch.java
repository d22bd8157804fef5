/*
 * Works with the SQLite file mydb.db3 in the app's database directory: it checks that the file
 * exists, deletes it, and opens it read-write. It uses direct SQLiteDatabase calls, and onCreate
 * and onUpgrade are empty, so no schema is built or migrated here. openDataBase stores the handle
 * that closeDatabase and close later release.
 */
package com.cybelio.etech.bjp18;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class ApplyBoothPatch extends SQLiteOpenHelper
{

    private static String DB_NAME = "mydb.db3";

    private SQLiteDatabase myDataBase;

    Context myContext;

    /**
     * Constructor
     * Keeps a reference to the passed context.
     */
    public ApplyBoothPatch(Context context) {

        // Schema version 1 is passed to the helper; with onUpgrade empty, a version change would
        // run no migration.
        super(context, DB_NAME, null, 1);
        this.myContext = context;
    }
    /**
     * Check if the database already exists by trying to open it read-only.
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDataBase(){

        SQLiteDatabase checkDB = null;

        String myPath;
        try{


            myPath =myContext.getDatabasePath(DB_NAME).getPath();
            // Opening read-only does not create a missing file. A missing file throws
            // SQLiteException, which leaves checkDB null and makes the method return false.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        }catch(SQLiteException e){

            //database doesn't exist yet.

        }

        if(checkDB != null){

            checkDB.close();

        }

        return checkDB != null ? true : false;
    }

    public boolean deleteDataBase()
    {

        String myPath;
        try{


            myPath =myContext.getDatabasePath(DB_NAME).getPath();
            // Returns the result of the Context delete, or false if an SQLiteException is thrown.
            return myContext.deleteDatabase(myPath);

        }catch(SQLiteException e){

        }

        return false;
    }

    @Override
    public synchronized void close()
    {

        // Needed because close can run even if openDataBase was never called.
        if(myDataBase != null)
            myDataBase.close();

        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) 
    {
    	
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
    	
    }
    
    public void openDataBase() throws SQLException{
        String myPath =myContext.getDatabasePath(DB_NAME).getPath();
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
    public void closeDatabase() {
        // Requires a prior successful openDataBase; otherwise myDataBase is null.
        myDataBase.close();
    }
}
