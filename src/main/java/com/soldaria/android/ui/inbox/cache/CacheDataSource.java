/*
 * Wraps a SQLite table of notification ids, each stored with the time it was first recorded.
 * Callers must call open before any query because the database handle is set there, and call close
 * afterwards. Lookups, inserts, deletes and full reads all go through cursorToCacheItem, which
 * maps the id and timestamp columns into a CacheItem.
 */
package com.soldaria.android.ui.inbox.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.soldaria.android.ui.inbox.cache.CacheDBHelper.CacheItem;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.List;

/**
 * Data source for the notification read cache database.
 */
public class CacheDataSource {
	// Database fields
	private SQLiteDatabase database;
	private CacheDBHelper dbHelper;
	/**
	 * Column order matters: cursorToCacheItem reads index 0 as the id and index 1 as the
	 * timestamp.
	 */
	private String[] allColumns = { "id", "timestamp" };
	private Context context;

	protected CacheDataSource(Context context) {
		this.context = context;
		dbHelper = new CacheDBHelper(context);
	}
	
	protected void open() {
		database = dbHelper.getWritableDatabase();
	}

	protected void close() {
		dbHelper.close();
	}
	
	/**
	 * Returns the existing row if the id is already stored, so repeated calls do not insert
	 * duplicates. If the lookup itself throws SQLiteException, it gives null and inserts nothing.
	 */
	protected CacheItem createCacheItem(String userID) {
		CacheItem newCacheItem = null;
		try {
			newCacheItem = getCacheItem(userID);
			if ( newCacheItem != null ) {
				Ln.d("Already present in cache %s", userID);
				return newCacheItem;
			}
		}
		catch (SQLiteException ex) {
			Ln.d("Item not in DB %s", userID);
			return newCacheItem;
		}
		
		ContentValues values = new ContentValues();
		values.put("id", userID);
		// The timestamp is stored as a string of current epoch milliseconds.
		values.put("timestamp", String.valueOf(System.currentTimeMillis()));
		long insertId = database.insertOrThrow("notfCacheTable", null, values);
		if ( insertId >= 0 ) {
			// Reads the inserted row back so the returned item holds exactly what the table
			// stored.
			Cursor cursor = database.query("notfCacheTable", allColumns, "id = ?", new String[] { userID }, null, null, null);
			cursor.moveToFirst();
			newCacheItem = cursorToCacheItem(cursor);
			cursor.close();
			Ln.d("Inserted new item in cache OK %s", userID);
		}
		else {
			Ln.d("Could not insert new item in cache %s", userID);
		}
		
		return newCacheItem;
	}

	/**
	 * Gives null when no row matches; at most the first matching row is used.
	 */
	protected CacheItem getCacheItem(String notifId) {
		CacheItem cacheItem = null;
		Cursor cursor = database.query("notfCacheTable", allColumns, "id = ?", new String[] { notifId }, null, null, null);
		
		if ( !cursor.moveToFirst() ) {
			cursor.close();
			Ln.d("ID %s not in cache", notifId);
			return null; // Not present in cache
		}
		
		cursor.moveToFirst();
		cacheItem = cursorToCacheItem(cursor);
		cursor.close();
		Ln.d("ID %s in cache @ %s", notifId, cacheItem.getTimestamp());
		return cacheItem;
	}

	protected boolean existsCacheItem(String notifId) {
		return getCacheItem(notifId) != null;
	}

	protected void deleteCacheItem(CacheItem cacheItem) {
		String id = cacheItem.getId();
		Ln.d("CacheItem deleted with id: %s", id);
		database.delete("notfCacheTable", "id = ?", new String[] { id });
	}

	/**
	 * Walks every row, and gives an empty list when the table has no rows.
	 */
	protected List<CacheItem> getAllCacheItems() {
		List<CacheItem> notifications = new ArrayList<CacheItem>();

		Cursor cursor = database.query("notfCacheTable", allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			CacheItem cacheItem = cursorToCacheItem(cursor);
			notifications.add(cacheItem);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		Ln.d("Total number of items in cache %d", notifications.size());
		return notifications;
	}

	/**
	 * Gives null for a null or empty cursor, or when the current row cannot supply both columns.
	 */
	private CacheItem cursorToCacheItem(Cursor cursor) {
		CacheItem cacheItem = null;

		if (cursor==null || cursor.getCount()==0 || cursor.getColumnCount()==0) {
			Ln.d("Cursor row is empty");
		} else {
			try {
				cacheItem = new CacheItem();
				cacheItem.setId(cursor.getString(0));
				cacheItem.setTimestamp(cursor.getString(1));
			} catch (CursorIndexOutOfBoundsException ex) {
				Ln.d("Cursor row is empty or does not contain needed data");
				cacheItem = null;
			}
		}
		
		return cacheItem;
	}
}
