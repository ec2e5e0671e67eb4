/*
 * Records change events in the tchangelog2 table, one row per event holding event id, event type,
 * class id, object id and property id, plus an autoincrement _id. The first getTable or
 * createOrUpgradeTable call builds the single instance. It then copies rows from the older
 * tchangelog table, if that table exists, into the new table and drops the old one. Callers add
 * rows with addChange, read them with getAllLogs, and remove them by _id or by event id.
 */
package com.soldaria.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldaria.android.utils.Ln;

public class TableChangeLog extends Table {
	private static final String TABLE_NAME = "tchangelog2";
	private static final String OLD_TABLE_NAME = "tchangelog";	
	public static final String CL_CLASS_ID = "classid";
	public static final String CL_OBJECT_ID = "objectid";
	public static final String CL_PROP_ID = "propid";
	public static final String CL_EVENT_TYPE = "eventtype";
	public static final String CL_EVENT_ID = "eventid";

	// change log table create statement
	private static final String CREATE_TABLE = "create table if not exists "+TABLE_NAME+" ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"+ CL_EVENT_ID +" integer,"+CL_EVENT_TYPE+" integer not null,"+CL_CLASS_ID+" integer not null,"+CL_OBJECT_ID+" integer not null,"+CL_PROP_ID+" integer not null );";

	private static TableChangeLog instance = null;

	/**
	 * Always passes true as the force flag to the base class; the create statement uses "if not
	 * exists".
	 */
	private TableChangeLog(SQLiteDatabase database) {
		super(database, TABLE_NAME, CREATE_TABLE, true);
		Ln.d("created new changelog table");
	}
	
	public static TableChangeLog getTable (SQLiteDatabase database) {
		// The first access through either method runs the migration.
		return createOrUpgradeTable(database);
	}
	
	public static TableChangeLog createOrUpgradeTable(SQLiteDatabase database) {
		if (instance == null) {
			Ln.d("creating new changelog table");
			instance = new TableChangeLog(database);
			instance.doTableUpgrade();
		}
		return instance;
	}
	
	/**
	 * Runs once per constructed instance; any Throwable is logged and swallowed, so table access
	 * goes on even if copying fails.
	 */
	private void doTableUpgrade() 
	{		
		Cursor cur = null;
		Cursor oldTableCur = null;
		try {			
			
			//check for old changelog table..
			String oldTableCheck = "select DISTINCT tbl_name from sqlite_master where tbl_name = '"+OLD_TABLE_NAME+"'";
			oldTableCur = db.rawQuery(oldTableCheck, null);
			 
			// sqlite_master holds a row for the old table only if that table exists.
			if (oldTableCur != null && oldTableCur.getCount() > 0){
				cur = db.query(true, OLD_TABLE_NAME, null, null, null, null, null, null, null);
				//get the entries from the old table, and populate the new table...
				if (cur != null) {
					int count = cur.getCount();
					Ln.d("CogChangeLog:: old entries: " + count);
					
				    if(count > 0) {
				    	cur.moveToFirst();
		
				    	for(int i=0; i < count; ++i) {
				    		// Every row except those with event type 17 is re-added through
				    		// addChange with its old event id; _id values are assigned anew.
				    		int type = cur.getInt(cur.getColumnIndex(CL_EVENT_TYPE));
				    		long classId = cur.getLong(cur.getColumnIndex(CL_CLASS_ID));
				    		long objectID = cur.getLong(cur.getColumnIndex(CL_OBJECT_ID));
				    		long eventID = cur.getLong(cur.getColumnIndex(CL_EVENT_ID));
				    		long propId = cur.getLong(cur.getColumnIndex(CL_PROP_ID));
				    		
				    		Ln.d("old changeLog entry classid: %d type: %d objectID: %d",classId, type, objectID);
				    		
				    		// update events (type 17) are not carried over
				    		if (type != 17)
				    			addChange(eventID, type, classId, objectID, propId);
				    		else
		    					Ln.d("dropped update event classid: " +classId + " type: " +
		    							type + " objectID: " + objectID + " eventID: " + eventID);
		    					
				    		
				    		cur.moveToNext();
		    			}
				    	// The old table is dropped only after a non-empty copy; an empty old table
				    	// stays in place and is checked again the next time an instance is built.
				    	db.execSQL("DROP TABLE IF EXISTS "+OLD_TABLE_NAME);
				    }
				} 
			}
		} catch(Throwable t) {
			Ln.e(t,"CogChangeLog:: failed to copy old entries:"); 
		} finally {
			if (oldTableCur != null) {
				oldTableCur.close();
			}
			if (cur != null) {
				cur.close();
			}
		}
	}

	@Override
	public void init() {
	}

	public void clear() {
		db.delete(TABLE_NAME, null, null);
		// Dropping the instance makes the next getTable build a new one and run the migration
		// check again.
		instance = null;
	}
	
	/**
	 * Returns an open cursor over all distinct rows; the caller must close it.
	 */
	public Cursor getAllLogs() {
		return db.query(true, TABLE_NAME, null, null, null, null, null, null, null);
	}
	
	public void addChange(long eventid, int type, long classId, long objID, long propID) {
		ContentValues values = new ContentValues();
		values.put(CL_EVENT_ID, eventid);
		values.put(CL_EVENT_TYPE, type);
		values.put(CL_CLASS_ID, classId);
		values.put(CL_OBJECT_ID, objID);	
		values.put(CL_PROP_ID, propID);	
		
		db.insert(TABLE_NAME, null, values);	
	}
	
	/**
	 * The overload is chosen by the argument's static type: a long removes the row with that _id,
	 * while an int goes to the event-id version below.
	 */
	public void removeChange(long id) {
		String clausestring = "_id=?";
		String[] clauseargs = {String.valueOf(id)};
		db.delete(this.tableName, clausestring, clauseargs);
	}
	
	/**
	 * Removes every row with this event id.
	 */
	public void removeChange(int eventid) {
		String clausestring = CL_EVENT_ID + "=?";
		String[] clauseargs = {String.valueOf(eventid)};
		db.delete(this.tableName, clausestring, clauseargs);
	}
}
