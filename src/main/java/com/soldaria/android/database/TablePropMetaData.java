/*
 * Holds per-class property metadata: for each class and property ID, a type, a smart flag and a
 * smart size. addPropertiesMetaData writes one row per entry of a CogPropMetaData sparse array,
 * and getPropertiesMetaData returns the rows for one class as a cursor. The table has no key, so a
 * class's rows are only replaced if clear runs first.
 */
package com.soldaria.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldaria.midp.CogPropMetaData;
import com.soldaria.midp.SerializableSparseArray;

public class TablePropMetaData extends Table {
	private static TablePropMetaData instance;

	private static final String TABLE_NAME = "tpropmetadata";

	public static final String CL_CLASS_ID = "classid";
	public static final String CL_PROP_ID = "propid";
	public static final String CL_COG_TYPE = "cogtype";
	public static final String CL_SMART_FLAG = "smartflag";
	public static final String CL_SMART_SIZE = "versionid";	

	private static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
			+ CL_CLASS_ID + " integer not null,"
			+ CL_PROP_ID + " integer not null,"
			+ CL_COG_TYPE + " integer not null,"
			+ CL_SMART_FLAG + " integer not null,"
			+ CL_SMART_SIZE + " integer not null"
			+ ");";

	private TablePropMetaData(SQLiteDatabase database, boolean create) {
		super(database, TABLE_NAME, CREATE_TABLE, create);
	}

	public static TablePropMetaData getTable(SQLiteDatabase database) {
		if (instance == null) {
			instance = new TablePropMetaData(database, false);
		}
		return instance;
	}

	public static TablePropMetaData createTable(SQLiteDatabase database) {
		if (instance == null) {
			instance = new TablePropMetaData(database, true);
		}
		return instance;
	}

	@Override
	public void init() {
	}
	
	public void clear() {
		db.delete(TABLE_NAME, null, null);
		instance = null;
	}

	/**
	 * Runs a distinct query filtered on classid only, so identical rows inserted twice come back
	 * once.
	 */
	public Cursor getPropertiesMetaData(long classID) {
		return db.query(true, TABLE_NAME, null, CL_CLASS_ID + "=?", new String[]{ String.valueOf(classID) }, null, null, null, null);
	}
	
	public void addPropertiesMetaData(long classID, SerializableSparseArray<CogPropMetaData> data) {
		if(data != null) {
			// Walks the array by index and looks up each value by its key. For example, keys 3 and
			// 7 give two rows, both carrying the same classID. A null array writes nothing.
			for(int i = 0, size = data.size(); i < size; ++i) {
				ContentValues cv = new ContentValues();
				CogPropMetaData propMetadata = data.get(data.keyAt(i));
				cv.put(CL_CLASS_ID, classID);
				cv.put(CL_PROP_ID, propMetadata.getPropertyID());
				cv.put(CL_COG_TYPE, propMetadata.getCogType());
				cv.put(CL_SMART_FLAG, propMetadata.getSmartFlag());
				cv.put(CL_SMART_SIZE, propMetadata.getSmartSize());
				db.insert(TABLE_NAME, null, cv);
			}
		}
	}
}
