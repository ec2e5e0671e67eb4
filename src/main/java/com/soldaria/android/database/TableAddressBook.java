/*
 * Keeps one row per address book in the taddressbook SQLite table, pairing each address book id
 * with a sync account name, account type, service name, user name and numeric type, and converts
 * rows to and from TableAddressBookItem. One cached instance is handed out by getTable or
 * createTable, and every read and write goes through the db handle inherited from Table. Lookups
 * expect exactly one matching row. When a lookup finds more than one distinct row, it deletes
 * every row with the same key and returns null, so the caller sees the entry as absent and a later
 * addAddressBookItem can insert it again. getAllAddressBookItems turns the id, account and service
 * columns into a map keyed by account and service.
 */
package com.soldaria.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.contacts.sync.impl.TableAddressBookItem;

import java.util.HashMap;

public class TableAddressBook extends Table {
	private static final String TABLE_NAME = "taddressbook";
	/**
	 * Values stored in the abook_type column; getAggregateAddressBookId and
	 * getDefaultAddressBookId select rows by the aggregated and default values.
	 */
	public static final int 	CP_PAB_ABTYPE_OTHER = 0;
	public static final int		CP_PAB_ABTYPE_TRASHCAN = 1;
	public static final int		CP_PAB_ABTYPE_AGGREGATED = 2;
	public static final int		CP_PAB_ABTYPE_CLIENTSYNCADAPTOR = 3;
	public static final int		CP_PAB_ABTYPE_SERVERSYNCADAPTOR = 4;
	public static final int		CP_PAB_ABTYPE_CONNECTEDFRIENDS = 5;

	// Default Addressbook Type
	public static final int		CP_PAB_ABTYPE_DEFAULT = 10;
	
	// addressbook table column keys
	public static final String ABOOK_ID = "abook_id";
	public static final String ABOOK_NAME = "abook_name";
	public static final String SYNC_ACCOUNT_NAME = "sync_account_name";
	public static final String SYNC_ACCOUNT_TYPE = "sync_account_type";
	public static final String SYNC_SERVICE_NAME = "sync_service_name";
	public static final String SYNC_USER_NAME = "sync_user_name";
	public static final String ABOOK_TYPE = "abook_type";
	
	/**
	 * Text put in place of a null account name in the account-and-service lookup so the bound
	 * argument is never null; only rows that store this exact text match such a lookup.
	 */
	public static final String NULL_ACCOUNT_VALUE = "null";

	// table create statement
	private static final String CREATE_TABLE = "create table if not exists "+TABLE_NAME+" ("+ABOOK_ID+" text not null,"+ABOOK_NAME+" text,"+SYNC_ACCOUNT_NAME+" text,"+SYNC_ACCOUNT_TYPE+" text,"+SYNC_SERVICE_NAME+" text,"+SYNC_USER_NAME+" text,"+ABOOK_TYPE+" integer);";

	/**
	 * Shared instance created by the first getTable or createTable call; later calls return it
	 * unchanged and ignore their database argument.
	 */
	private static TableAddressBook instance = null;
	
	/**
	 * Private so instances only come from the two factory methods; fForceCreate goes to the Table
	 * base class together with the table name and create statement.
	 */
	private TableAddressBook(SQLiteDatabase database, boolean fForceCreate) {
		super(database, TABLE_NAME, CREATE_TABLE, fForceCreate);
	}
	
	/**
	 * Passes false as the force flag, but only when no instance exists yet.
	 */
	public static TableAddressBook getTable (SQLiteDatabase database) {
		if (instance == null) {
			instance = new TableAddressBook(database, false);
		}	
		return instance;
	}
	
	/**
	 * Same as getTable but passes true as the force flag; if either method already built the
	 * instance, it is returned as is and the flag has no effect.
	 */
	public static TableAddressBook createTable(SQLiteDatabase database) {
		if (instance == null) {
			instance = new TableAddressBook(database, true);
		}
		return instance;
	}
	
	/**
	 * Nothing is seeded for this table.
	 */
	@Override
	public void init() {
	}
	
	/**
	 * Looks up the single entry for an account and sync service pair, returning null when nothing
	 * matches or when the pair matches more than one distinct row.
	 */
	public TableAddressBookItem getAddressBookItem(String syncAccountName, String syncAdaptorServiceName) {
		TableAddressBookItem item = null;
		Cursor cur = null;
		Ln.d("getAddressBookItem - syncAccountName : %s, syncServiceName : %s", syncAccountName, syncAdaptorServiceName);

		
		// Todo: Any way to remove this null fudge?
		if (syncAccountName == null) {
			// A null account name becomes the text "null", so the query below and the duplicate
			// cleanup both match rows stored with that text.
			syncAccountName = NULL_ACCOUNT_VALUE;	 
		}
		
		try {			
			String clausestring = SYNC_ACCOUNT_NAME+"=? AND "+SYNC_SERVICE_NAME+"=?";
			String[] clauseargs = {syncAccountName, syncAdaptorServiceName};			
		    // Distinct query over all columns: rows identical in every column collapse into one,
		    // so only rows that differ somewhere count as duplicates below.
		    cur = db.query(true, TABLE_NAME, null, clausestring, clauseargs, null, null, null, null);
		    if(cur != null && cur.moveToFirst()) {
		    	// With more than one row, e.g. two rows for account "a" and service "s" with
		    	// different ids, every row for that pair is deleted and null is returned, the same
		    	// result as not found.
		    	if (cur.getCount() != 1) {
		    		deleteObject(syncAccountName, syncAdaptorServiceName);
		    		Ln.d("There's more than 1 item returned");
		    		return item;
		    	}

		    	// Columns are read by name through getColumnIndex, so the column order in the
		    	// table does not matter.
		    	item = new TableAddressBookItem();
		    	item.setAddressBookId(cur.getString(cur.getColumnIndex(ABOOK_ID)));
		    	item.setAddressBookName(cur.getString(cur.getColumnIndex(ABOOK_NAME)));
		    	item.setSyncAdaptorAccountName(cur.getString(cur.getColumnIndex(SYNC_ACCOUNT_NAME)));
		    	item.setSyncAdaptorAccountType(cur.getString(cur.getColumnIndex(SYNC_ACCOUNT_TYPE)));
		    	item.setSyncAdaptorServiceName(cur.getString(cur.getColumnIndex(SYNC_SERVICE_NAME)));
		    	item.setSyncAdaptorUserName(cur.getString(cur.getColumnIndex(SYNC_USER_NAME)));
		    	item.setAddressBookType(cur.getInt(cur.getColumnIndex(ABOOK_TYPE)));

				Ln.d("getAddressBookItem - ");
				Ln.d("AddressBook Id    : %s", item.getAddressBookId());
				Ln.d("AddressBook Name  : %s", item.getAddressBookName());
				Ln.d("Sync Account Name : %s", item.getSyncAdaptorAccountName());
				Ln.d("Sync Account Type : %s", item.getSyncAdaptorAccountType());
				Ln.d("Sync Service Name : %s", item.getSyncAdaptorServiceName());
				Ln.d("Sync User Name    : %s", item.getSyncAdaptorUserName());
				Ln.d("AddressBook Type  : %d", item.getAddressBookType());
		    }
		    else {
				Ln.d("cur is null, or no first object");
		    }
		} finally {
			// Closing in finally releases the cursor on the early duplicate return and on
			// exceptions as well.
			if (cur != null) {
			    cur.close();
			}
		}
		
		return item;
	}
	
	/**
	 * Looks up by address book id under the same rules as the account lookup: null when absent,
	 * and when more than one distinct row shares the id, every such row is deleted and null is
	 * returned.
	 */
	public TableAddressBookItem getAddressBookItem(String addressBookId) {
		TableAddressBookItem item = null;
		Cursor cur = null;
		Ln.d("getAddressBookItem - addressBookId : %s", addressBookId);

		
		try {			
			String clausestring = ABOOK_ID+"=?";			
			String[] clauseargs = {addressBookId};			
		    cur = db.query(true, TABLE_NAME, null, clausestring, clauseargs, null, null, null, null);
		    if(cur != null && cur.moveToFirst()) {
		    	if (cur.getCount() != 1) {
		    		deleteObject(addressBookId);
		    		Ln.d("There's more than 1 item returned");
		    		return item;
		    	}

		    	item = new TableAddressBookItem();
		    	item.setAddressBookId(cur.getString(cur.getColumnIndex(ABOOK_ID)));
		    	item.setAddressBookName(cur.getString(cur.getColumnIndex(ABOOK_NAME)));
		    	item.setSyncAdaptorAccountName(cur.getString(cur.getColumnIndex(SYNC_ACCOUNT_NAME)));
		    	item.setSyncAdaptorAccountType(cur.getString(cur.getColumnIndex(SYNC_ACCOUNT_TYPE)));
		    	item.setSyncAdaptorServiceName(cur.getString(cur.getColumnIndex(SYNC_SERVICE_NAME)));
		    	item.setSyncAdaptorUserName(cur.getString(cur.getColumnIndex(SYNC_USER_NAME)));
		    	item.setAddressBookType(cur.getInt(cur.getColumnIndex(ABOOK_TYPE)));

				Ln.d("getAddressBookItem - ");
				Ln.d("AddressBook Id    : %s", item.getAddressBookId());
				Ln.d("AddressBook Name  : %s", item.getAddressBookName());
				Ln.d("Sync Account Name : %s", item.getSyncAdaptorAccountName());
				Ln.d("Sync Account Type : %s", item.getSyncAdaptorAccountType());
				Ln.d("Sync Service Name : %s", item.getSyncAdaptorServiceName());
				Ln.d("Sync User Name    : %s", item.getSyncAdaptorUserName());
				Ln.d("AddressBook Type  : %d", item.getAddressBookType());
		    }
		    else {
				Ln.d("cur is null, or no first object");
		    }
		} finally {
			if (cur != null) {
			    cur.close();
			}
		}
		
		return item;
	}

	/**
	 * Maps "account|service" to address book id for each row whose three values are all non-empty;
	 * e.g. account "a", service "s", id "7" gives key "a|s" mapped to "7".
	 */
	public HashMap<String, String> getAllAddressBookItems() {
		Cursor cur = null;

		Ln.d("getAllAddressBookItems - ");

		HashMap<String, String> retVal = new HashMap<String, String>();
		
		try {			
		    // Non-distinct query of only the three columns the map needs.
		    cur = db.query(TABLE_NAME, new String[] {ABOOK_ID, SYNC_ACCOUNT_NAME, SYNC_SERVICE_NAME}, null, null, null, null, null);
		    if(cur != null && cur.moveToFirst()) {
		    	// The loop counts rows instead of testing moveToNext, so each path through the
		    	// body must advance the cursor exactly once.
		    	for(int i = 0; i < cur.getCount(); i++) {
		    		String addressBookId = cur.getString(cur.getColumnIndex(ABOOK_ID));
		    		String syncAdaptorAccountName = cur.getString(cur.getColumnIndex(SYNC_ACCOUNT_NAME));
		    		String syncAdaptorServiceName = cur.getString(cur.getColumnIndex(SYNC_SERVICE_NAME));
		    	    
		    		// Skips rows with a null or empty id, account or service, but still moves the
		    		// cursor before continue.
		    		if(addressBookId == null || addressBookId.length() == 0 ||
		    				syncAdaptorAccountName == null || syncAdaptorAccountName.length() == 0 ||
		    				syncAdaptorServiceName == null || syncAdaptorServiceName.length() == 0) {
		    			cur.moveToNext();
		    			continue;
		    		}
		    		
		    		// When two rows produce the same key, the later row's id replaces the earlier
		    		// one.
		    		retVal.put(syncAdaptorAccountName + "|" + syncAdaptorServiceName, addressBookId);
		    		cur.moveToNext();
		    	}
		    }
		} finally {
			if (cur != null) {
			    cur.close();
			}
		}
		
		return retVal;		
	}
	
	/**
	 * Returns the full item for the single row whose type is CP_PAB_ABTYPE_AGGREGATED, or null
	 * when there is none; when several distinct rows have that type, all of them are deleted and
	 * null is returned.
	 */
	public TableAddressBookItem getAggregateAddressBookId() {
		TableAddressBookItem item = null;
		Cursor cur = null;

		Ln.d("getAggregateAddressBookId - ");

		try {			
			// The type value is written into the clause text instead of being bound as an
			// argument.
			String clausestring = ABOOK_TYPE + "=\"" + CP_PAB_ABTYPE_AGGREGATED + "\"";
			
		    cur = db.query(true, TABLE_NAME, null, clausestring, null, null, null, null, null);
		    if(cur != null && cur.moveToFirst()) {
		    	if (cur.getCount() != 1) {
		    		deleteObject(CP_PAB_ABTYPE_AGGREGATED);
		    		return item;
		    	}

		    	item = new TableAddressBookItem();
		    	item.setAddressBookId(cur.getString(cur.getColumnIndex(ABOOK_ID)));
		    	item.setAddressBookName(cur.getString(cur.getColumnIndex(ABOOK_NAME)));
		    	item.setSyncAdaptorAccountName(cur.getString(cur.getColumnIndex(SYNC_ACCOUNT_NAME)));
		    	item.setSyncAdaptorAccountType(cur.getString(cur.getColumnIndex(SYNC_ACCOUNT_TYPE)));
		    	item.setSyncAdaptorServiceName(cur.getString(cur.getColumnIndex(SYNC_SERVICE_NAME)));
		    	item.setSyncAdaptorUserName(cur.getString(cur.getColumnIndex(SYNC_USER_NAME)));
		    	item.setAddressBookType(cur.getInt(cur.getColumnIndex(ABOOK_TYPE)));
		    }
		} finally {
			if (cur != null) {
			    cur.close();
			}
		}
		
		return item;
	}
	
	/**
	 * Works like getAggregateAddressBookId but for type CP_PAB_ABTYPE_DEFAULT: returns the full
	 * item, or deletes every default row and returns null when more than one exists.
	 */
	public TableAddressBookItem getDefaultAddressBookId() {
		TableAddressBookItem item = null;
		Cursor cur = null;

		Ln.d("getDefaultAddressBookId - ");

		try {			
			String clausestring = ABOOK_TYPE + "=\"" + CP_PAB_ABTYPE_DEFAULT + "\"";
			
		    cur = db.query(true, TABLE_NAME, null, clausestring, null, null, null, null, null);
		    if(cur != null && cur.moveToFirst()) {
		    	if (cur.getCount() != 1) {
		    		deleteObject(CP_PAB_ABTYPE_DEFAULT);
		    		return item;
		    	}

		    	item = new TableAddressBookItem();
		    	item.setAddressBookId(cur.getString(cur.getColumnIndex(ABOOK_ID)));
		    	item.setAddressBookName(cur.getString(cur.getColumnIndex(ABOOK_NAME)));
		    	item.setSyncAdaptorAccountName(cur.getString(cur.getColumnIndex(SYNC_ACCOUNT_NAME)));
		    	item.setSyncAdaptorAccountType(cur.getString(cur.getColumnIndex(SYNC_ACCOUNT_TYPE)));
		    	item.setSyncAdaptorServiceName(cur.getString(cur.getColumnIndex(SYNC_SERVICE_NAME)));
		    	item.setSyncAdaptorUserName(cur.getString(cur.getColumnIndex(SYNC_USER_NAME)));
		    	item.setAddressBookType(cur.getInt(cur.getColumnIndex(ABOOK_TYPE)));
		    }
		} finally {
			if (cur != null) {
			    cur.close();
			}
		}
		
		return item;
	}

	
	/**
	 * Inserts the item unless a row with its id already exists. In that case it returns 0 and
	 * writes nothing; otherwise it returns the row id from SQLiteDatabase.insert, which is -1 on
	 * failure.
	 */
	public long addAddressBookItem(TableAddressBookItem item) {
		// This check can delete rows: if several distinct rows already share the id, they are
		// deleted, null comes back, and the insert goes ahead, leaving one row.
		if (getAddressBookItem(item.getAddressBookId()) != null) {
			return 0;
		}
		
		ContentValues values = new ContentValues();
		values.put(ABOOK_ID, item.getAddressBookId());
		values.put(ABOOK_NAME, item.getAddressBookName());
		values.put(SYNC_ACCOUNT_NAME, item.getSyncAdaptorAccountName());
		values.put(SYNC_ACCOUNT_TYPE, item.getSyncAdaptorAccountType());
		values.put(SYNC_SERVICE_NAME, item.getSyncAdaptorServiceName());
		values.put(SYNC_USER_NAME, item.getSyncAdaptorUserName());
		values.put(ABOOK_TYPE, item.getAddressBookType());

		Ln.d("addAddressBookItem - ");
		Ln.d("AddressBook Id    : %s", item.getAddressBookId());
		Ln.d("AddressBook Name  : %s", item.getAddressBookName());
		Ln.d("Sync Account Name : %s", item.getSyncAdaptorAccountName());
		Ln.d("Sync Account Type : %s", item.getSyncAdaptorAccountType());
		Ln.d("Sync Service Name : %s", item.getSyncAdaptorServiceName());
		Ln.d("Sync User Name    : %s", item.getSyncAdaptorUserName());
		Ln.d("AddressBook Type  : %d", item.getAddressBookType());

		return db.insert(TABLE_NAME, null, values);
	}

	/**
	 * Overwrites every column of all rows with the item's id (the id is rewritten with the same
	 * value) and returns how many rows changed; 0 means no row had that id, and nothing is
	 * inserted.
	 */
	public int updateAddressBookItem(TableAddressBookItem item) {
		ContentValues values = new ContentValues();
		values.put(ABOOK_ID, item.getAddressBookId());
		values.put(ABOOK_NAME, item.getAddressBookName());
		values.put(SYNC_ACCOUNT_NAME, item.getSyncAdaptorAccountName());
		values.put(SYNC_ACCOUNT_TYPE, item.getSyncAdaptorAccountType());
		values.put(SYNC_SERVICE_NAME, item.getSyncAdaptorServiceName());
		values.put(SYNC_USER_NAME, item.getSyncAdaptorUserName());
		values.put(ABOOK_TYPE, item.getAddressBookType());

		Ln.d("updateAddressBookItem - ");
		Ln.d("AddressBook Id    : %s", item.getAddressBookId());
		Ln.d("AddressBook Name  : %s", item.getAddressBookName());
		Ln.d("Sync Account Name : %s", item.getSyncAdaptorAccountName());
		Ln.d("Sync Account Type : %s", item.getSyncAdaptorAccountType());
		Ln.d("Sync Service Name : %s", item.getSyncAdaptorServiceName());
		Ln.d("Sync User Name    : %s", item.getSyncAdaptorUserName());
		Ln.d("AddressBook Type  : %d", item.getAddressBookType());

		String clausestring = ABOOK_ID + "=?";
		String[] clauseargs = {item.getAddressBookId()};

		return db.update(TABLE_NAME, values, clausestring, clauseargs);
	}

	/**
	 * Deletes every row but keeps the table and the cached instance.
	 */
	public void clear() {
		db.delete(TABLE_NAME, null, null);
	}

	/**
	 * Removes all rows with this id and returns the count; String.valueOf turns a null id into the
	 * text "null".
	 */
	public int deleteObject(String addressBookId) {
		String clausestring = ABOOK_ID + "=?";
		String[] clauseargs = {String.valueOf(addressBookId)};
		return db.delete(TableAddressBook.TABLE_NAME, clausestring, clauseargs);
	}
	
	/**
	 * Removes all rows for the account and service pair; unlike the lookup, this does not replace
	 * a null account name.
	 */
	public int deleteObject(String syncAdaptorAccountName, String syncAdaptorServiceName) {
		String clausestring = SYNC_ACCOUNT_NAME + "=? AND "+SYNC_SERVICE_NAME+"=?";
		String[] clauseargs = {syncAdaptorAccountName, syncAdaptorServiceName};
		return db.delete(TableAddressBook.TABLE_NAME, clausestring, clauseargs);
	}

	/**
	 * Removes every row of the given type, bound as its decimal text; the type lookups call this
	 * when a type has more than one row.
	 */
	public int deleteObject(int addressBookType) {
		String clausestring = ABOOK_TYPE + "=?";
		String[] clauseargs = {String.valueOf(addressBookType)};
		return db.delete(TableAddressBook.TABLE_NAME, clausestring, clauseargs);
	}
}
