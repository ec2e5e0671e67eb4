package com.soldaria.android.ui.gamification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldaria.android.ui.gamification.BadgeProvider.BadgeItem;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.List;

/**
 * Local cache of the badges the server sent (nextel/sab/UpdateBadgeResources) that the
 * resources of the application do not define: id, name, description, timestamp, icon and
 * display order of each badge, in a SQLite database.
 */
public class BadgeDB {
	private static final String DATABASE_NAME = "badges.db";
	/**
	 * Raising the version runs onUpgrade, which drops the table, so every cached badge is lost.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_BADGES = "badges";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_TS = "ts";
	private static final String KEY_ICON = "icon";
	/**
	 * "order" is an SQL keyword, hence badge_order.
	 */
	private static final String KEY_ORDER = "badge_order";

	/**
	 * The icon is left out so reading items does not load the blobs; getBadgeIcon reads it alone.
	 * toItem reads these columns by index, so their order matters.
	 */
	private static final String[] ITEM_COLUMNS = { KEY_ID, KEY_NAME, KEY_DESCRIPTION, KEY_TS, KEY_ORDER };

	private final DatabaseHelper mHelper;
	private SQLiteDatabase mDatabase;

	public BadgeDB(Context context) {
		mHelper = new DatabaseHelper(context);
	}

	/**
	 * Opens the database for reading and writing.
	 */
	public BadgeDB open() {
		// Must be called before any query; after close() mDatabase is null until open() runs
		// again.
		mDatabase = mHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mHelper.close();
		mDatabase = null;
	}

	/**
	 * @return the badge with the id, or null when the database does not hold it
	 */
	public BadgeItem getBadge(String id) {
		Cursor c = mDatabase.query(TABLE_BADGES, ITEM_COLUMNS, KEY_ID + "=?", new String[] { id }, null, null, null);
		try {
			// id is the primary key, so at most one row matches.
			return c.moveToFirst() ? toItem(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * @return the icon image of the badge with the id, or null
	 */
	public byte[] getBadgeIcon(String id) {
		Cursor c = mDatabase.query(TABLE_BADGES, new String[] { KEY_ICON }, KEY_ID + "=?", new String[] { id }, null, null, null);
		try {
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * @return every badge of the database, by display order
	 */
	public List<BadgeItem> getAllBadges() {
		List<BadgeItem> badges = new ArrayList<BadgeItem>();
		// Ascending badge_order; rows with equal order come back in no set order.
		Cursor c = mDatabase.query(TABLE_BADGES, ITEM_COLUMNS, null, null, null, null, KEY_ORDER);
		try {
			while (c.moveToNext()) {
				badges.add(toItem(c));
			}
		} finally {
			c.close();
		}
		return badges;
	}

	/**
	 * Stores the badges, replacing those with the same ids.
	 */
	public void insertBadges(List<BadgeDatabaseItem> items) {
		// One transaction, so the list is stored whole or not at all.
		mDatabase.beginTransaction();
		try {
			for (BadgeDatabaseItem item : items) {
				ContentValues values = new ContentValues();
				values.put(KEY_ID, item.id);
				values.put(KEY_NAME, item.name);
				values.put(KEY_DESCRIPTION, item.description);
				values.put(KEY_TS, item.ts);
				values.put(KEY_ICON, item.icon);
				values.put(KEY_ORDER, item.order);
				// Replacing on the primary key rewrites the whole row, so a null icon in the item
				// clears the stored one.
				mDatabase.insertWithOnConflict(TABLE_BADGES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			// Without this, endTransaction rolls everything back; an exception in the loop skips
			// it.
			mDatabase.setTransactionSuccessful();
			Ln.d("Stored %d badges", items.size());
		} finally {
			mDatabase.endTransaction();
		}
	}

	private static BadgeItem toItem(Cursor c) {
		// Indices follow ITEM_COLUMNS: id, name, description, ts, badge_order.
		return new BadgeItem(c.getString(0), c.getString(1), c.getString(2), c.getLong(3), c.getInt(4));
	}

	/**
	 * A badge as the database stores it.
	 */
	public static class BadgeDatabaseItem {
		String id;
		String name;
		String description;
		long ts;
		byte[] icon;
		int order;

		public void setId(String id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setTs(long ts) {
			this.ts = ts;
		}

		public void setIcon(byte[] icon) {
			this.icon = icon;
		}

		public void setOrder(int order) {
			this.order = order;
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_BADGES + " (" + KEY_ID + " TEXT PRIMARY KEY, " + KEY_NAME + " TEXT, "
					+ KEY_DESCRIPTION + " TEXT, " + KEY_TS + " INTEGER, " + KEY_ICON + " BLOB, " + KEY_ORDER + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading keeps no data: the table is dropped and created empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BADGES);
			onCreate(db);
		}
	}
}
