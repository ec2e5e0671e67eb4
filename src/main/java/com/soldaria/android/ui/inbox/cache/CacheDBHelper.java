package com.soldaria.android.ui.inbox.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the notifications the user has read (table notfCacheTable: id, timestamp).
 */
public class CacheDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "notfcache.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "notfCacheTable";

	public CacheDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the primary key, so each notification is stored at most once.
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, timestamp TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every cached item and recreates the table rather than migrating it.
		drop(db);
	}

	/**
	 * Removes every cached item (on logout).
	 */
	public void drop() {
		SQLiteDatabase db = getWritableDatabase();
		drop(db);
		// The helper is closed after the drop; the next getWritableDatabase call opens it again.
		close();
	}

	private void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		// The table is recreated at once, so it exists again after every drop.
		onCreate(db);
	}

	/**
	 * A read notification: its id and when it was read.
	 */
	public static class CacheItem {
		private String id;
		private String timestamp;

		public CacheItem() {
		}

		public CacheItem(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}

		@Override
		public boolean equals(Object o) {
			// Items are equal only when both have the same non-null id; the timestamp is ignored.
			return o instanceof CacheItem && id != null && id.equals(((CacheItem) o).id);
		}

		@Override
		public int hashCode() {
			return id == null ? 0 : id.hashCode();
		}

		@Override
		public String toString() {
			return "CacheItem [id=" + id + ", timestamp=" + timestamp + "]";
		}
	}
}
