/*
 * Holds the application version string in the single-column tapp table, reached through one cached
 * instance from getTable or createTable. init seeds a row with an empty string when the table is
 * empty, setVersion adds a row through the base class insert, and getVersion reads the version
 * from the last row of a distinct query.
 */
package com.soldaria.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldaria.android.utils.Ln;

public class TableApp extends Table {
	private static final String TABLE_NAME = "tapp";
	public static final String CL_VERSION = "version";

	// table create statement
	private static final String CREATE_TABLE = "create table "+TABLE_NAME+" ("+CL_VERSION+" text not null);";

	/**
	 * deleteVersion clears this so the next factory call builds a new instance.
	 */
	private static TableApp instance = null;

	private TableApp(SQLiteDatabase database, boolean fForceCreate) {
		super(database, TABLE_NAME, CREATE_TABLE, fForceCreate);
	}

	public static TableApp getTable (SQLiteDatabase database) {
		if (instance == null) {
			instance = new TableApp(database, false);
		}
		return instance;
	}
	
	public static TableApp createTable(SQLiteDatabase database) {
		if (instance == null) {
			instance = new TableApp(database, true);
		}
		return instance;
	}
	
	@Override
	public void init() {
		Ln.v("TableApp::init");
		Cursor cur = null;
		try {			
		    cur = db.query(this.tableName, null, null, null, null, null, null, null);
		    // Seeds one row with an empty version so that getVersion returns "" rather than null
		    // on a fresh table.
		    if (cur.getCount() == 0) {
		    	ContentValues newValues = new ContentValues();
				newValues.put(CL_VERSION, "");
				db.insert(this.tableName, null, newValues);
		    }	    	    
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}
	
	public long setVersion(String version) {
		ContentValues newValues = new ContentValues();
		newValues.put(CL_VERSION, version);
		// Todo: is this insert querying for existing rows and replacing?
		return this.insert(newValues);	
	}
	
	/**
	 * Deletes all version rows and drops the cached instance; returns true when at least one row
	 * was removed.
	 */
	public boolean deleteVersion() {
		instance = null;
		return db.delete(this.tableName, null, null) > 0;
	}
	
	public String getVersion() {

    	String version = null;
    	
		Cursor cur = null;
		try {			
			cur = db.query(true, this.tableName, new String[] {CL_VERSION}, null, null, null, null, null, null);
			
		    // Reads the last row; with no rows the result stays null.
		    if(cur != null && cur.moveToLast()) {
		    	version = cur.getString(0);
		    }
		} finally {
			if (cur != null) {
			    cur.close();
			}
		}
		
		return version;
	}

	public void clear() {
		db.delete(TABLE_NAME, null, null);
	}
}
