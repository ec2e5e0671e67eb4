/*
 * Records which objects exist, each with a class ID, object ID, a cogtime value and a state, in a
 * table without a primary key. Rows are written by addObject, changed by updateObject and removed
 * by deleteObject. All of these go through one shared instance that clear discards.
 */
package com.soldaria.android.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class TableObjects extends Table {
	private static TableObjects instance;

	private static final String TABLE_NAME = "tobjects";

	public static final String CL_CLASS_ID = "classid";
	public static final String CL_OBJECT_ID = "objectid";
	public static final String CL_COG_TIME = "cogtime";
	public static final String CL_STATE = "state";

	private static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
			+ CL_CLASS_ID + " integer not null,"
			+ CL_OBJECT_ID + " integer not null,"
			+ CL_COG_TIME + " integer not null,"
			+ CL_STATE + " integer not null"
			+ ");";

	private TableObjects(SQLiteDatabase database, boolean create) {
		super(database, TABLE_NAME, CREATE_TABLE, create);
	}

	public static TableObjects getTable(SQLiteDatabase database) {
		if (instance == null) {
			instance = new TableObjects(database, false);
		}
		return instance;
	}

	public static TableObjects createTable(SQLiteDatabase database) {
		if (instance == null) {
			instance = new TableObjects(database, true);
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

	/**
	 * Returns the new row ID, or -1 if SQLite rejects the insert. Nothing prevents a second row
	 * with the same object ID.
	 */
	public long addObject(long classID, long objectID, long cogTime, long state) {
		ContentValues cv = new ContentValues();
		cv.put(CL_CLASS_ID, classID);
		cv.put(CL_OBJECT_ID, objectID);
		cv.put(CL_COG_TIME, cogTime);
		cv.put(CL_STATE, state);
		return db.insert(TABLE_NAME, null, cv);
	}
	
	/**
	 * Matches on objectid only, so classID is written into the row rather than used to select it.
	 * Returns the number of changed rows, which is 0 when the object was never added.
	 */
	public long updateObject(long classID, long objectID, long cogTime, long state) {
		ContentValues cv = new ContentValues();
		cv.put(CL_CLASS_ID, classID);
		cv.put(CL_OBJECT_ID, objectID);
		cv.put(CL_COG_TIME, cogTime);
		cv.put(CL_STATE, state);
		return db.update(TABLE_NAME, cv, CL_OBJECT_ID + "=?", new String[] { String.valueOf(objectID) });
	}

	public long deleteObject(long classID, long objectID) {
		return db.delete(TABLE_NAME, CL_CLASS_ID + "=? AND " + CL_OBJECT_ID + "=?", new String[] { String.valueOf(classID), String.valueOf(objectID) });
	}
}
