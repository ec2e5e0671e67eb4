/*
 * Keeps attribute name and value pairs per PIM id in their own SQLite table, with any number of
 * rows for each id. The shared instance comes from getTable or createTable, and the first of them
 * called decides whether the table is created. Pairs are added one at a time and read back
 * together into a caller's list; deleting a pimId removes all of its pairs.
 */
package com.soldaria.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.soldaria.android.utils.Ln;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TableSyncUpgrade extends Table{

	private static final String TABLE_NAME = "tsyncupgrade";
	private static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME
	+ " (" + BaseColumns._ID + " integer primary key autoincrement, "
	
	+ TableSyncUpgrade.PIM_ID + " text,"
	+ TableSyncUpgrade.ATTR_NAME + " text,"
	+ TableSyncUpgrade.ATTR_VALUE + " text"
	+ ");";
	
	/**
	 * Set once by getTable or createTable and never replaced, so the database passed to later
	 * calls is ignored.
	 */
	private static TableSyncUpgrade instance = null;
	
	/**
	 * This column contains the pimId to which the row belongs.
	 */
	public static final String PIM_ID = "pim_id";
	/**
	 * Columns to store the upgrade information as attribute name/value pairs
	 * for each pimId.
	 */
	public static final String ATTR_NAME = "attr_name";
	public static final String ATTR_VALUE = "attr_value";
	
	private TableSyncUpgrade(SQLiteDatabase _db, boolean createTable) {
		super(_db, TABLE_NAME, CREATE_TABLE, createTable);
	}
	
	public static TableSyncUpgrade getTable(SQLiteDatabase _db){
		if(instance == null)
			instance = new TableSyncUpgrade(_db, false);
		return instance;
	}
	
	public static TableSyncUpgrade createTable(SQLiteDatabase _db){
		if(instance == null){
			instance = new TableSyncUpgrade(_db, true);
		}
		return instance;
	}
	
	@Override
	public void init() {}
	
	/**
	 * Does not look for an existing attribute of the same name, so adding one twice stores two
	 * pairs; returns the new row id, or -1 if the insert fails.
	 */
	public long addAggregateDetails(String pimId, String attrName, String attrValue){
		ContentValues values = new ContentValues();
		values.put(TableSyncUpgrade.PIM_ID, pimId);
		values.put(TableSyncUpgrade.ATTR_NAME, attrName);
		values.put(TableSyncUpgrade.ATTR_VALUE, attrValue);
		return db.insert(TABLE_NAME, null, values);
	}

	/**
	 * Appends one pair per stored row to aggrInfo and returns true if at least one row was found;
	 * on false the list is untouched.
	 */
	public boolean getAggregateDetails(String pimId, List<NameValuePair> aggrInfo) {
		Cursor cursor = null;
		
		Ln.d("getAggregateDetails - pimId : %s", pimId);
		
		try {
			String[] selectionArguments = new String[] { String
					.valueOf(pimId) };
			// _ID is part of the null projection, so distinct cannot merge repeated pairs, and no
			// ORDER BY is given, so pairs come back in whatever order SQLite returns them.
			cursor = db.query(true, TABLE_NAME, null,
					PIM_ID + "=?", selectionArguments, null, null, null,
					null);

			if (cursor == null) {
				return false;
			}

			if (cursor.moveToFirst() == false) {
				return false;
			}
			
			do {
				String attrName = cursor.getString(cursor
						.getColumnIndex(TableSyncUpgrade.ATTR_NAME));
				String attrVal = cursor.getString(cursor
						.getColumnIndex(TableSyncUpgrade.ATTR_VALUE));
				
				aggrInfo.add(new BasicNameValuePair(attrName, attrVal));
				
			} while (cursor.moveToNext());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}
	
	public int deletePIMObject(String pimId){
		String[] whereArgs = {pimId};
		// Removes every pair stored for this pimId and returns how many rows went.
		return db.delete(TABLE_NAME, PIM_ID + "=?", whereArgs);
	}

	public void clear() {
		db.delete(TABLE_NAME, null, null);
	}

}
