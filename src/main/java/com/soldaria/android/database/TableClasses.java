/*
 * Stores a version number per class id in the tclasses table, reached through one cached instance
 * from getTable or createTable. addClass appends a row, getClassVersion reads the version for a
 * class id, and clear empties the table and drops the instance so the next factory call builds a
 * new one.
 */
package com.soldaria.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TableClasses extends Table {
	private static final String TABLE_NAME = "tclasses";
	public static final String CL_CLASS_ID = "classid";
	public static final String CL_VERSION = "versionid";

	// classes table create statement
	private static final String CREATE_TABLE = "create table "+TABLE_NAME+" ("+CL_CLASS_ID+" integer not null,"+CL_VERSION+" integer not null);";

	private static TableClasses instance = null;

	private TableClasses(SQLiteDatabase database, boolean fForceCreate) {
		super(database, TABLE_NAME, CREATE_TABLE, fForceCreate);
	}

	public static TableClasses getTable (SQLiteDatabase database) {
		if (instance == null) {
			instance = new TableClasses(database, false);
		}
		return instance;
	}
	
	public static TableClasses createTable(SQLiteDatabase database) {
		if (instance == null) {
			instance = new TableClasses(database, true);
		}
		return instance;
	}
	
	@Override
	public void init() {
	}

	public void clear() {
		db.delete(TABLE_NAME, null, null);
		instance = null;
	}
	
	public Cursor getClasses() {
		return db.query(true, TABLE_NAME, null, null, null, null, null, null, null);
	}
	
	/**
	 * Returns the version from the first distinct row with this class id, or 0 when none exists;
	 * addClass never replaces earlier rows, so repeated adds for one id can leave several rows.
	 */
	public long getClassVersion(long classGUID) {
		Cursor cur = null;
		try {
			String clausestring = CL_CLASS_ID + "=?";
			String[] clauseargs = {String.valueOf(classGUID)};
			cur = db.query(true, TABLE_NAME, new String[] {CL_VERSION}, clausestring, clauseargs, null, null, null, null);
			if (!cur.moveToFirst()) {
				return 0;
			}
			return cur.getLong(cur.getColumnIndex(CL_VERSION));
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}
	
	public void addClass(long classGuid, long version) {
		ContentValues values = new ContentValues();
		values.put(CL_CLASS_ID, classGuid);
		values.put(CL_VERSION, version);
		
		db.insert(TABLE_NAME, null, values);
	}
}
