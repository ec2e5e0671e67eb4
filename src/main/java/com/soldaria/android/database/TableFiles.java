/*
 * Stores file references attached to object properties, one row per object, file and property,
 * filled from CogFilePointerData. addProperty inserts a row, updateProperty rewrites the rows for
 * an object and property pair, getProperties reads them back as a cursor, and deleteObject removes
 * all rows of an object. Access goes through one static instance. clear both empties the table and
 * drops that instance, so the next getTable builds a new one.
 */
package com.soldaria.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldaria.midp.CogFilePointerData;

public class TableFiles extends Table {
	private static TableFiles instance;

	private static final String TABLE_NAME = "tfiles";

	public static final String CL_FILE_ID = "fileid";
	public static final String CL_OBJECT_ID = "objectid";
	public static final String CL_PROP_ID = "propid";
	public static final String CL_PATH = "path";
	public static final String CL_URL = "url";
	public static final String CL_MIME = "mime";
	public static final String CL_NAME = "name";
	public static final String CL_SIZE = "size";
	public static final String CL_FILE_FOLLOWS = "filefollows";

	/**
	 * Because of the composite primary key, inserting the same object, file and property triple a
	 * second time fails instead of adding a duplicate row.
	 */
	private static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
			+ CL_OBJECT_ID + " integer not null,"
			+ CL_FILE_ID + " integer not null,"
			+ CL_PROP_ID + " integer not null,"
			+ CL_PATH + " text,"
			+ CL_URL + " text,"
			+ CL_MIME + " text,"
			+ CL_NAME + " text,"
			+ CL_SIZE + " integer,"
			+ CL_FILE_FOLLOWS + " integer,"
			+"primary key("+CL_OBJECT_ID+", "+CL_FILE_ID+", "+CL_PROP_ID+"));";

	private TableFiles(SQLiteDatabase database, boolean create) {
		super(database, TABLE_NAME, CREATE_TABLE, create);
	}

	public static TableFiles getTable(SQLiteDatabase database) {
		if (instance == null) {
			instance = new TableFiles(database, false);
		}
		return instance;
	}

	public static TableFiles createTable(SQLiteDatabase database) {
		if (instance == null) {
			instance = new TableFiles(database, true);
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
	 * Runs a distinct query that matches the first argument against objectid and the second
	 * against propid. The returned cursor is left open for the caller.
	 */
	public Cursor getProperties(long classID, long objectID) {
		return db.query(true, TABLE_NAME, null, CL_OBJECT_ID + "=? AND " +CL_PROP_ID+ "=?", new String[]{ String.valueOf(classID), String.valueOf(objectID) }, null, null, null, null);
	}
	
	public void addProperty(long objectID, long propID, CogFilePointerData data) {
		if(data != null) {
			ContentValues cv = new ContentValues();
			
			cv.put(CL_OBJECT_ID, objectID);
			cv.put(CL_FILE_ID, data.getFileID());
			cv.put(CL_PROP_ID, propID);
			cv.put(CL_PATH, data.getPath());
			cv.put(CL_URL, data.getUrl());
			cv.put(CL_MIME, data.getMime());
			cv.put(CL_NAME, data.getName());
			cv.put(CL_SIZE, data.getSize());
			cv.put(CL_FILE_FOLLOWS, data.fileFollowesFlag());
			
			db.insert(TABLE_NAME, null, cv);
		}
	}
	
	/**
	 * Path and name are written only when non-empty, so a null or empty value keeps what is
	 * already stored. Every other column is overwritten. Because the match uses only objectid and
	 * propid, fileid is also rewritten in each matching row.
	 */
	public void updateProperty(long objectID, long propID, CogFilePointerData data) {
		if(data != null) {
			ContentValues cv = new ContentValues();
			
			cv.put(CL_OBJECT_ID, objectID);
			cv.put(CL_FILE_ID, data.getFileID());
			cv.put(CL_PROP_ID, propID);
			if(data.getPath() != null && data.getPath().length() > 0)
				cv.put(CL_PATH, data.getPath());
			cv.put(CL_URL, data.getUrl());
			cv.put(CL_MIME, data.getMime());
			if(data.getName() != null && data.getName().length() > 0)
				cv.put(CL_NAME, data.getName());
			cv.put(CL_SIZE, data.getSize());
			cv.put(CL_FILE_FOLLOWS, data.fileFollowesFlag());
			
			db.update(TABLE_NAME, cv, CL_OBJECT_ID + "=? AND " +CL_PROP_ID+ "=?", new String[]{ String.valueOf(objectID), String.valueOf(propID) });
		}
	}

	public long deleteObject(long classID, long objectID) {
		return db.delete(TABLE_NAME, CL_OBJECT_ID + "=?", new String[]{ String.valueOf(objectID) });
	}
}
