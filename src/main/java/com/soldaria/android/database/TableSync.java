/*
 * Stores the contact-sync key and page index in a single row. init inserts a default row with key
 * "0" and page index -1 when the table is empty. updateSyncDetails overwrites that row, and
 * getSyncDetails reads it into a TableSyncItem. Unlike the other tables, clear leaves a fresh
 * default row behind and keeps the shared instance.
 */
package com.soldaria.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.contacts.sync.impl.TableSyncItem;

public class TableSync extends Table {

	/**
	 * Table that saves the sync key and the page index.
	 */

	private static TableSync instance;
	private static final String TABLE_NAME = "tsync";
	public static final String SYNC_KEY = "sync_key";
	public static final String PAGE_INDEX = "page_index";
	private static final String DEFAULT_SYNC_KEY = "0";
	private static final int DEFAULT_SYNC_PAGE_INDEX = -1;

	/**
	 * "if not exists" lets this statement run against a database that already has the table.
	 */
	private static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" + SYNC_KEY + " text not null," + PAGE_INDEX + " integer" + ");";


	private TableSync(SQLiteDatabase database, boolean useOld) {
		super(database, TABLE_NAME, CREATE_TABLE, useOld);
	}

	/**
	 * Both factories construct with the flag set to true, so the two behave the same.
	 */
	public static TableSync getTable(SQLiteDatabase database) {
		if (instance == null)
			instance = new TableSync(database, true);
		return instance;
	}

	public static TableSync createTable(SQLiteDatabase database) {
		if (instance == null)
			instance = new TableSync(database, true);
		return instance;
	}

	@Override
	public void init() {
		Ln.d("TableSync - init");
		Cursor cursor = null;
		try {
			cursor = db.query(this.tableName, null, null, null, null, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() == 0) {
					ContentValues initialValues = new ContentValues();
					initialValues.put(SYNC_KEY, DEFAULT_SYNC_KEY);
					initialValues.put(PAGE_INDEX, DEFAULT_SYNC_PAGE_INDEX);
					db.insert(tableName, null, initialValues);
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Has no where clause, so every row gets the new key and index. Returns the number of changed
	 * rows, which is 0 if the table is empty.
	 */
	public int updateSyncDetails(String syncKey, int pageIndex) {
		ContentValues args = new ContentValues();
		args.put(SYNC_KEY, syncKey);
		args.put(PAGE_INDEX, pageIndex);
		return db.update(TABLE_NAME, args, null, null);
	}

	public TableSyncItem getSyncDetails() {
		Cursor cursor = null;
		Ln.d("getSyncDetails - ");
		try {
			cursor = db.query(true, TABLE_NAME, new String[] { SYNC_KEY, PAGE_INDEX }, null, null, null, null, null, null);
			if (cursor == null)
				return null;

			// Returns null when there is no row. When there are several rows, the table is reset
			// to one default row and null is returned, so the next call yields key "0" and page
			// index -1.
			if (!cursor.moveToFirst()) {
				return null;
			}
			else if (cursor.getCount() != 1) {
				// More than one record should never happen; reset the table
				clear();
				return null;
			}
			else {
				TableSyncItem syncDetails = new TableSyncItem();
				syncDetails.setSyncKey(cursor.getString(cursor.getColumnIndex(SYNC_KEY)));
				syncDetails.setPageIndex(cursor.getInt(cursor.getColumnIndex(PAGE_INDEX)));
				return syncDetails;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public void clear() {
		db.delete(tableName, null, null);
		ContentValues initialValues = new ContentValues();
		initialValues.put(SYNC_KEY, DEFAULT_SYNC_KEY);
		initialValues.put(PAGE_INDEX, DEFAULT_SYNC_PAGE_INDEX);
		db.insert(TABLE_NAME, null, initialValues);
	}
}
