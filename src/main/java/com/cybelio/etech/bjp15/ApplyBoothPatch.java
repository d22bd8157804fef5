package com.cybelio.etech.bjp15;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class manages the Sqlite database related activities
 * 
 */

public class ApplyBoothPatch extends SQLiteOpenHelper {

    private static String DB_NAME = "mydb.db3";

    private SQLiteDatabase myDataBase; 

    Context myContext;
    
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    
    public ApplyBoothPatch(Context context) {
    	super(context, DB_NAME, null, 1);
        this.myContext = context;
    }	
	
    public boolean checkDataBase(){    	
    	String myPath = myContext.getDatabasePath(DB_NAME).getPath();
    	SQLiteDatabase db = null;
 
    	try{
    		db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	}catch(SQLiteException e){
    		// Database don't exist yet.
    	}
 
    	if(db != null){
    		db.close();
    	}
    	
    	return db != null ? true : false;
    }

    public boolean deleteDataBase(){
    	try{
    		String myPath = myContext.getDatabasePath(DB_NAME).getPath(); 		
    		return myContext.deleteDatabase(myPath);
    		
    	}catch(SQLiteException e){
    		// Database don't exist yet.
    	}
 
    	return false;    	
    }

    @Override
	public synchronized void close() {	    
		if(myDataBase != null)
		    myDataBase.close();
		super.close();
	}
 
	@Override
	public void onCreate(SQLiteDatabase db) {} // nothing to create
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    
    // It opens the database 
    public void openDataBase() throws SQLException{    	
        String myPath = myContext.getDatabasePath(DB_NAME).getPath();
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
    
    // It closes the database 
    public void closeDatabase(){    	
        myDataBase.close();   	
    }
	
}
