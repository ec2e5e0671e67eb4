package com.soldaria.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Enumeration;

/**
 * The base of the tables of the app's database. Each subclass wraps one
 * SQLite table; the single-row tables (settings such as TableDefault and
 * TableScratch) keep one value per column, read and written by column name.
 */
public abstract class Table {

	/**
	 * The largest number of rows read by one query; longer results are
	 * read in chunks of this size.
	 */
	public static final int MAX_DB_RESULT_CHUNK_SIZE = 100;

	protected final SQLiteDatabase db;
	protected final String tableName;

	/**
	 * @param database the database that holds the table
	 * @param tableName the name of the table
	 * @param createSql the statement that creates the table
	 * @param create true to run the create statement
	 */
	protected Table(SQLiteDatabase database, String tableName, String createSql, boolean create) {
		this.db = database;
		this.tableName = tableName;
		if (create) {
			db.execSQL(createSql);
		}
	}

	/**
	 * Fills the table with its initial rows, where it has any.
	 */
	public abstract void init();

	public long insert(ContentValues values) {
		return db.insert(tableName, null, values);
	}

	public long queryRowCount() {
		return DatabaseUtils.queryNumEntries(db, tableName);
	}

	/**
	 * @return all rows of the table, in chunks
	 */
	public CursorEnumeration getItems() {
		return new CursorEnumeration();
	}

	/**
	 * @return the value of the column in the table's first row, or null if there is none
	 */
	protected String getString(String column) {
		Cursor cur = db.query(tableName, new String[] { column }, null, null, null, null, null, "1");
		try {
			return cur.moveToFirst() ? cur.getString(0) : null;
		} finally {
			cur.close();
		}
	}

	/**
	 * @return the value of the column in the table's first row, or 0 if there is none
	 */
	protected long getLong(String column) {
		Cursor cur = db.query(tableName, new String[] { column }, null, null, null, null, null, "1");
		try {
			return cur.moveToFirst() ? cur.getLong(0) : 0;
		} finally {
			cur.close();
		}
	}

	protected void updateString(String column, String value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		db.update(tableName, cv, null, null);
	}

	protected void updateLong(String column, long value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		db.update(tableName, cv, null, null);
	}

	/**
	 * Enumerates the rows of the table, one cursor of at most
	 * MAX_DB_RESULT_CHUNK_SIZE rows at a time; the caller closes each cursor.
	 */
	public class CursorEnumeration implements Enumeration<Cursor> {

		private final long iSize = queryRowCount();

		private long iFrom = 0;

		public boolean hasMoreElements() {
			return iFrom < iSize;
		}

		public Cursor nextElement() {
			Cursor cur = db.query(tableName, null, null, null, null, null, "rowid", iFrom + ", " + MAX_DB_RESULT_CHUNK_SIZE);
			iFrom += MAX_DB_RESULT_CHUNK_SIZE;
			return cur;
		}
	}
}
