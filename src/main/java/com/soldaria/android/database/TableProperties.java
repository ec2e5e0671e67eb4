/*
 * Keeps a serialized property blob for each object, keyed by object ID alone, with the class ID
 * stored alongside. addProperties inserts a row, updateProperties overwrites the blob for a class
 * and object pair, getProperties returns all rows through the base class's enumeration, and
 * deleteObject removes one object's row. Access goes through a static instance that clear resets.
 */
package com.soldaria.android.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class TableProperties extends Table {
	private static TableProperties instance;

	private static final String TABLE_NAME = "tproperties";

	public static final String CL_CLASS_ID = "classid";
	public static final String CL_OBJECT_ID = "objectid";
	public static final String CL_PROPERTIES = "properties";

	/**
	 * Because objectid is the only primary key, two classes cannot both hold a row for the same
	 * object ID.
	 */
	private static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
			+ CL_CLASS_ID + " integer not null,"
			+ CL_OBJECT_ID + " integer not null,"
			+ CL_PROPERTIES + " blob,"
			+"primary key("+CL_OBJECT_ID+"));";

	private TableProperties(SQLiteDatabase database, boolean create) {
		super(database, TABLE_NAME, CREATE_TABLE, create);
	}

	public static TableProperties getTable(SQLiteDatabase database) {
		if (instance == null) {
			instance = new TableProperties(database, false);
		}
		return instance;
	}

	public static TableProperties createTable(SQLiteDatabase database) {
		if (instance == null) {
			instance = new TableProperties(database, true);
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
	
	public CursorEnumeration getProperties() {
		return getItems();
	}
	
	/**
	 * Returns 0 for a null blob without touching the table. Otherwise returns the row ID from
	 * insert, or -1 when the object ID already exists.
	 */
	public long addProperties(long classID, long objectID, byte[] properties) {
		long id = 0;
		if(properties != null) {
			ContentValues cv = new ContentValues();
			cv.put(CL_CLASS_ID, classID);
			cv.put(CL_OBJECT_ID, objectID);
			cv.put(CL_PROPERTIES, properties);
			id = db.insert(TABLE_NAME, null, cv);
		}
		return id;
	}
	
	/**
	 * A null blob is ignored, and no row is created when the class and object pair is not found.
	 */
	public void updateProperties(long classID, long objectID, byte[] properties) {
		if(properties != null) {
			ContentValues cv = new ContentValues();
			cv.put(CL_CLASS_ID, classID);
			cv.put(CL_OBJECT_ID, objectID);
			cv.put(CL_PROPERTIES, properties);
			db.update(TABLE_NAME, cv, CL_CLASS_ID + "=? AND " +CL_OBJECT_ID+ "=?", new String[]{ String.valueOf(classID), String.valueOf(objectID) });
		}
	}
	
	public long deleteObject(long classID, long objectID) {
		return db.delete(TABLE_NAME, CL_CLASS_ID + "=? AND " +CL_OBJECT_ID+ "=?", new String[]{ String.valueOf(classID), String.valueOf(objectID) });
	}
}
