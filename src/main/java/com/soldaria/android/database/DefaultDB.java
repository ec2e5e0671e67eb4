/*
 * Keeps a single shared SQLite database and hands out a wrapper object for each of its tables.
 * getDB opens the database on first use. SQLiteOpenHelper then calls onCreate for a new file and
 * onOpen on every open, and these callbacks fill the table fields, which is why open must call
 * getWritableDatabase before touching any table. The DB record methods map onto one value in the
 * scratch table, and getObject runs a raw join over the objects and properties tables.
 */
package com.soldaria.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

public class DefaultDB implements DB {

    private static final String DATABASE_NAME = "shozu.db";
    private static final String TABLE_DEFAULT = "tdefault";
    private static final int DATABASE_VERSION = 1;

    private final Context mCtx;
    /**
     * Shared instance, created by getDB and cleared by deleteDB.
     */
    private static DefaultDB instance = null;

    private SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;


    /**
     * Table wrappers, assigned by the helper callbacks during open. getDB also reassigns
     * tableChangeLog on every call.
     */
    TableApp tableApp;
    TableDefault tableDefault;
    TableScratch tableScratch;
    TableChangeLog tableChangeLog;
    TableClasses tableClasses;
    TablePropMetaData tablePropMetaData;
    TableObjects tableObjects;
    TableProperties tableProperties;
    TableFiles tableFiles;
    TableSync tableSync;
    TableSyncChangelog tableSyncChangelog;
    TableAddressBook tableAddressBook;
    TableSyncUpgrade tableSyncUpgrade;


	public TableScratch getTableScratch() {
		return tableScratch;
	}


	private DefaultDB(Context ctx){
    	mCtx=ctx;
    }

    /**
     * Later calls ignore ctx and return the existing instance. Each call still runs
     * TableChangeLog.createOrUpgradeTable on the open database and replaces tableChangeLog with
     * the result.
     */
    public static DefaultDB getDB(Context ctx)
    {
    	if (instance==null)
    	{
    		instance = new DefaultDB(ctx);
    		instance.open();
    	}
    	instance.tableChangeLog = TableChangeLog.createOrUpgradeTable(instance.mDb);
    	return instance;
    }


    public TableApp getTableApp(){
    	return tableApp;
    }

    public TableDefault getTableDefault(){
    	return tableDefault;
    }

    public TableChangeLog getTableChangeLog() {
    	return tableChangeLog;
    }

    public TableObjects getTableObjects() {
    	return tableObjects;
    }

    public TablePropMetaData getTablePropMetaData() {
    	return tablePropMetaData;
    }

    public TableClasses getTableClasses() {
    	return tableClasses;
    }


    public TableProperties getTableProperties() {
    	return tableProperties;
    }

    public TableFiles getTableFiles(){
    	return tableFiles;
    }

    public TableSync getTableSync() {
    	return tableSync;
    }

    public TableSyncChangelog getTableSyncChangelog(){
    	return tableSyncChangelog;
    }

    public TableAddressBook getTableAddressBook(){
    	return tableAddressBook;
    }

    public TableSyncUpgrade getTableSyncUpgrade(){
    	return tableSyncUpgrade;
    }


    /**
     * Sets the table fields of its outer DefaultDB from the SQLiteOpenHelper callbacks. It opens
     * DATABASE_NAME at DATABASE_VERSION using Utils.getContext(); the context parameter is not
     * used.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

    	DefaultDB outer;

    	DatabaseHelper(DefaultDB containingInstance,Context context) {
            super(Utils.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
            outer=containingInstance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	outer.tableApp = TableApp.createTable(db);
        	outer.tableDefault = TableDefault.createTable(db);
        	outer.tableScratch = TableScratch.createTable(db);
        	outer.tableChangeLog = TableChangeLog.createOrUpgradeTable(db);
        	outer.tableClasses = TableClasses.createTable(db);
        	outer.tablePropMetaData = TablePropMetaData.createTable(db);
        	outer.tableObjects = TableObjects.createTable(db);
        	outer.tableProperties = TableProperties.createTable(db);
        	outer.tableFiles = TableFiles.createTable(db);
        	outer.tableSync = TableSync.createTable(db);
        	outer.tableSyncChangelog = TableSyncChangelog.createTable(db);
        	outer.tableAddressBook = TableAddressBook.createTable(db);
        	outer.tableSyncUpgrade = TableSyncUpgrade.createTable(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
        	outer.tableApp = TableApp.getTable(db);
        	outer.tableDefault = TableDefault.getTable(db);
        	outer.tableScratch = TableScratch.getTable(db);
        	outer.tableChangeLog = TableChangeLog.getTable(db);
        	outer.tableClasses = TableClasses.getTable(db);
        	outer.tablePropMetaData = TablePropMetaData.getTable(db);
        	outer.tableObjects = TableObjects.getTable(db);
        	outer.tableProperties = TableProperties.getTable(db);
        	outer.tableFiles = TableFiles.getTable(db);
        	outer.tableSync = TableSync.getTable(db);
        	outer.tableSyncChangelog = TableSyncChangelog.createTable(db);
        	outer.tableAddressBook = TableAddressBook.createTable(db);
        	outer.tableSyncUpgrade = TableSyncUpgrade.createTable(db);
        	super.onOpen(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Ln.w("Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS "+TABLE_DEFAULT);
            onCreate(db);
        }
    }

    /**
     * The helper and the database handle are each created once and then reused.
     * getWritableDatabase must run before the init calls, because it triggers onCreate and onOpen,
     * which set tableDefault, tableApp, tableScratch and tableSync.
     */
    private DefaultDB open()  {

        if (mDbHelper==null)
        	mDbHelper = new DatabaseHelper(this,mCtx);
        if (mDb==null)
        	mDb = mDbHelper.getWritableDatabase();

        tableDefault.init();
        tableApp.init();
        tableScratch.init();
        tableSync.init();

        return this;

    }

    @Override
    public void close() {
        if (mDb!=null)
        	mDb.close();
        if (mDbHelper!=null)
        	mDbHelper.close();
    }



	public int addStringRecord(String s) {
		return 0;
	}

	public int addLongRecord(long l) {
		return 0;
	}

	@Override
	public void setRecord(int RecordId, byte[] data) {
		setStringRecord(RecordId, new String(data));
	}

	public String getStringRecord(int record) {
		return tableScratch.getFileChangeLog();
	}

	public long getLongRecord(int record) {
		return 0;
	}

	@Override
	public byte[] getRecord(int RecordId) {
		return tableScratch.getFileChangeLog().getBytes();
	}

	public void setStringRecord(int record, String data) {
		tableScratch.setFileChangeLog(data);
	}

	public void setLongRecord(int record, long data) {

	}


	public void deleteDB() {
		deleteDB(DATABASE_NAME);
	}


	@Override
	public void deleteDB(String filename) {

		tableDefault.clear();
		tableScratch.clear();
    	tableChangeLog.clear();
    	tableClasses.clear();
    	tablePropMetaData.clear();
    	tableObjects.clear();
    	tableProperties.clear();
    	tableFiles.clear();
    	tableSync.clear();
    	tableSyncChangelog.clear();
    	tableAddressBook.clear();
    	tableSyncUpgrade.clear();

		if(instance!=null){
			instance=null;
		}
	}


	@Override
	public int addNewRecord(byte[] data) {
		return 0;
	}


	@Override
	public void deleteRecord(int RecordId) {

	}


	public void setUserID(long userID) {

	}


	/**
	 * Joins tobjects with tproperties on objectid for one class id and one object id. For classID
	 * 3 and oID 42 the query ends "tobjects.classid = 3 and tobjects.objectid=42 order by
	 * tobjects.objectid". The caller owns the returned Cursor and must close it.
	 */
	public Cursor getObject(long classID, long oID) {
    	String select;


    	Ln.v("DefaultDB::getObject");

    	select = "select tobjects.objectid,tobjects.cogtime,tobjects.state,tproperties.properties"
    			+ " from tobjects,tproperties where tobjects.objectid = tproperties.objectid "
    			+ "and tobjects.classid = " +classID+
    			" and tobjects.objectid="+oID + " order by tobjects.objectid";

    	return mDb.rawQuery(select, null);

	}


}
