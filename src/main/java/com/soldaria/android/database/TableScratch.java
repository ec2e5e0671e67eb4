/*
 * Holds one row of app settings: locale, maximum upload, a configured flag, a file change log
 * string and a contact-sync flag. init seeds that row with empty strings and zeros when the table
 * is empty. The setters and getters then go through the base class's single-value helpers, with
 * each boolean stored as 1 or 0. clear empties the table and resets the shared instance.
 */
package com.soldaria.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldaria.android.utils.Ln;

public class TableScratch extends Table {
	private static TableScratch instance;
	
	private static final String TABLE_NAME = "tscratch";
	
	public static final String CL_LOCALE = "locale";
	public static final String CL_MAXUPLOAD = "maxupload";
	public static final String CL_CONFIGURED = "configured";
	public static final String CL_FILE_CHANGELOG = "filechangelog";
	public static final String CL_SYNC_CONTACTS = "synccontacts";
	
	private static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
			+ CL_LOCALE + " string not null,"
			+ CL_MAXUPLOAD + " string not null,"
			
			+ CL_CONFIGURED + " long not null,"
			
			+ CL_FILE_CHANGELOG + " string not null,"
			+ CL_SYNC_CONTACTS + " long not null);";
	
	private TableScratch(SQLiteDatabase database, boolean create) {
		super(database, TABLE_NAME, CREATE_TABLE, create);
	}
	
	public static TableScratch getTable(SQLiteDatabase database) {
		if (instance == null) {
			instance = new TableScratch(database, false);
		}
		return instance;
	}

	public static TableScratch createTable(SQLiteDatabase database) {
		if (instance == null) {
			instance = new TableScratch(database, true);
		}
		return instance;
	}

	@Override
	public void init() {
		Ln.v("TableScratch::init");
		
		Cursor c = null;

		try {
			// The try/finally closes the cursor even when the insert throws. If a row is already
			// present, init changes nothing.
			c = db.query(TABLE_NAME, null, null, null, null, null, null, null);
			if (c.getCount() == 0) {
				ContentValues cv = new ContentValues();
				cv.put(CL_LOCALE, "");
				cv.put(CL_MAXUPLOAD, "");
				cv.put(CL_CONFIGURED, 0);
				cv.put(CL_FILE_CHANGELOG, "");
				cv.put(CL_SYNC_CONTACTS, 0);
				db.insert(TABLE_NAME, null, cv);
			}
		} finally {
			if(c != null)
				c.close();
		}
	}
	
	public void clear() {
		db.delete(TABLE_NAME, null, null);
		instance = null;
	}
	
	public void setLocale(String Locale) {
		updateString(CL_LOCALE, Locale);
	}
	
	public void setMaxUpload(String MaxUpload) {
		updateString(CL_MAXUPLOAD, MaxUpload);
	}	
	
	/**
	 * Stores true as 1 and false as 0, and isConfigured reads the value back as true only when it
	 * is exactly 1.
	 */
	public void setConfigured(boolean configured) {
		updateLong(CL_CONFIGURED, configured ? 1 : 0);
	}
		
	public String getLocale() {
		return getString(CL_LOCALE);
	}

	public boolean isConfigured() {
		// A missing or closed database counts as not configured.
		return db != null && db.isOpen() && getLong(CL_CONFIGURED) == 1;
	}
	
	public String getMaxUpload() {
		return getString(CL_MAXUPLOAD);
	}
	
	public void setFileChangeLog(String fileChangeLog) {
		updateString(CL_FILE_CHANGELOG, fileChangeLog);
	}
	
	public String getFileChangeLog() {
		return getString(CL_FILE_CHANGELOG);
	}
	
	public void setSyncContacts(boolean sync) {
		updateLong(CL_SYNC_CONTACTS, sync ? 1 : 0);
	}
	
	/**
	 * Any stored value other than 1, including the seeded 0, reads as false. Unlike isConfigured,
	 * no open-database check is made first.
	 */
	public boolean isContactsSync() {
		return getLong(CL_SYNC_CONTACTS) == 1;
	}
}
