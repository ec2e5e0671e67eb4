/*
 * Keeps one row of per-install values in a SQLite table: user and device IDs, a state, a sequence
 * number, the next object ID and four address strings. A single shared instance comes from
 * getTable or createTable. init seeds the row when the table is empty. The typed getters and
 * setters then read and write that row through the Table base-class helpers, so init has to run
 * before the first read.
 */
package com.soldaria.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldaria.android.utils.Ln;

/**
 * This table stores default information such as
 * UserID and DeviceID.
 */
public class TableDefault extends Table {
	private static TableDefault instance;

	private static final String TABLE_NAME = "tdefault";

	public static final String CL_USER_ID = "userid";
	public static final String CL_DEVICE_ID = "deviceid";
	public static final String CL_STATE = "state";
	public static final String CL_SEQ_ID = "seq";
	public static final String CL_OBJECT_ID = "objectid";
	public static final String CL_IP_UP = "ipup";
	public static final String CL_IP_DOWN = "ipdown";
	public static final String CL_IP_FILE = "ipfile";
	public static final String CL_IP_AUTH = "ipauth";

	private static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
			+ CL_USER_ID + " integer not null,"
			
			+ CL_DEVICE_ID + " integer not null,"
			+ CL_STATE + " integer not null,"
			+ CL_SEQ_ID + " integer not null,"
			+ CL_OBJECT_ID + " not null, "
			+ CL_IP_DOWN +" text not null, "
			+ CL_IP_UP +" text not null, "
			+ CL_IP_FILE +" text not null, "
			+ CL_IP_AUTH +" text not null);"
			;
	
	private TableDefault(SQLiteDatabase database, boolean create) {
		super(database, TABLE_NAME, CREATE_TABLE, create);
	}

	/**
	 * Builds the instance lazily with the create flag false, while createTable passes true.
	 * Whichever runs first fixes the flag, and later calls return the same object and ignore their
	 * database argument.
	 */
	public static TableDefault getTable(SQLiteDatabase database) {
		if (instance == null) {
			instance = new TableDefault(database, false);
		}
		return instance;
	}

	public static TableDefault createTable(SQLiteDatabase database) {
		if (instance == null) {
			instance = new TableDefault(database, true);
		}
		return instance;
	}

	@Override
	public void init() {
		Ln.v("TableDefault::init");

		// Reads every row only to count them. A row of zeros and empty strings is inserted only
		// when the count is zero, so a second init call adds nothing.
		Cursor c = db.query(tableName, null, null, null, null, null, null, null);
		if (c.getCount() == 0) {
			ContentValues cv = new ContentValues();
			cv.put(CL_USER_ID, 0);
			cv.put(CL_DEVICE_ID, 0);
			cv.put(CL_STATE, 0);
			cv.put(CL_SEQ_ID, 0);
			cv.put(CL_OBJECT_ID, 0);
			cv.put(CL_IP_UP, "");
			cv.put(CL_IP_DOWN, "");
			cv.put(CL_IP_FILE, "");
			cv.put(CL_IP_AUTH, "");
			db.insert(tableName, null, cv);
		}
		c.close();
	}
	
	/**
	 * Deletes every row but keeps the shared instance, so a later init call is what puts a default
	 * row back.
	 */
	public void clear() {
		db.delete(TABLE_NAME, null, null);
	}
	
	public long getState() {
		return getLong(CL_STATE);
	}
	
	/**
	 * The first argument is used as the column name, such as CL_IP_UP or CL_IP_AUTH. The update
	 * has no where clause, so it writes that column in every row.
	 */
	public void setIP(String database, String IP) {
		ContentValues cv = new ContentValues();
		cv.put(database, IP);
		db.update(tableName, cv, null, null);
	}
	
	public void setUserID(long userID) {
		updateLong(CL_USER_ID, userID);
	}
	
	public void setDeviceID(long deviceID) {
		updateLong(CL_DEVICE_ID, deviceID);
	}
	
	public void setState(long state) {
		updateLong(CL_STATE, state);
	}
	
	public void setSeqID(long seq) {
		updateLong(CL_SEQ_ID, seq);
	}
	
	public void setNextObjectID(long ID) {
		updateLong(CL_OBJECT_ID, ID);
	}
	
	public long getNextObjectID() {
		return getLong(CL_OBJECT_ID);
	}
	
	public long getUserID() {
		return getLong(CL_USER_ID);
	}
	
	public long getDeviceID() {
		return getLong(CL_DEVICE_ID);
	}
	
	public long getSeqID() {
		return getLong(CL_SEQ_ID);
	}
	
	public String getIP(String database) {
		return getString(database);
	}
}
