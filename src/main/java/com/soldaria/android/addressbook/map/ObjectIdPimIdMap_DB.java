package com.soldaria.android.addressbook.map;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.soldaria.android.utils.Ln;

/**
 * An implementation of {@link ObjectIdPimIdMapInterface}.
 * <p>Uses SQLiteDatabase for storage.</p>
 */
public class ObjectIdPimIdMap_DB extends ObjectIdPimIdMapBase {

    /**
     * The default name for storing the id mapping.
     */
    public static final String DEFAULT_STORAGE_NAME = "com.soldaria.android.ui.objpimidlookup";

    private static final String TABLE_NAME = "OBJECTIDPIMIDMAPPING";

    private static final int DB_VERSION = 2;

    SQLiteOpenHelper iDBHelper = null;

    SQLiteDatabase iDB = null;

    private String QUERY_COLUMNS[] = { LookupColumns.OBJID, LookupColumns.PIMID };
    private String iQueryArray[] = null;

    SQLiteStatement iCompiledInsertion = null;

    /**
     * The column definitions for the mapping db.
     */
    public static final class LookupColumns implements BaseColumns {
        /**
         * The Object Id column.
         */
        public static final String OBJID = "objId";
        /**
         * The PIM Id column.
         */
        public static final String PIMID = "pimId";

        private LookupColumns() {
        }
    }

    /**
     * Default constructor.
     */
    protected ObjectIdPimIdMap_DB() {
    }

    /**
     * Constructor.
     * 
     * @param storageName
     *            If null, {@link #DEFAULT_STORAGE_NAME} will be used for the
     *            storageName.
     */
    public ObjectIdPimIdMap_DB(Context context, String storageName) {
            iQueryArray = new String[1];
        if (storageName == null) {
            storageName = DEFAULT_STORAGE_NAME;
        }

        iDB = new SQLiteOpenHelper(context, storageName, null, DB_VERSION) {
            @Override
            public void onOpen(SQLiteDatabase db) {
                super.onOpen(db);
                iCompiledInsertion = buildInsertionStatement(db);
                iDB = db;
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                buildTable(db);
            }

            private void buildTable(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + LookupColumns.OBJID
                        + " INTEGER, " + LookupColumns.PIMID + " TEXT, "
                        + " UNIQUE(" + LookupColumns.PIMID + ")" + ")");
                // pure PIM Ids all have the object Id -1: only the others are unique
                db.execSQL("CREATE UNIQUE INDEX " + TABLE_NAME + "_" + LookupColumns.OBJID + " ON " + TABLE_NAME
                        + "(" + LookupColumns.OBJID + ") WHERE " + LookupColumns.OBJID + " >= 0");
            }

            private SQLiteStatement buildInsertionStatement(SQLiteDatabase db) {
                return db.compileStatement("INSERT OR REPLACE INTO " + TABLE_NAME + " ("
                        + LookupColumns.OBJID + " , " + LookupColumns.PIMID + ") " + "VALUES ("
                        + "?" + "," + "?" + ");");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                Ln.i("Upgrading database from version " + oldVersion + " to " + newVersion
                        + ", which will destroy all old data");

                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                onCreate(db);
            }

        }.getWritableDatabase();
    }

    /**
     * Constructor using the default storage name.
     * @param context The app context
     */
    public ObjectIdPimIdMap_DB(Context context) {
        this(context, null);
    }

    /**
     * Closes the database.
     */
    protected void finalize() {
        try {
            if (iDB != null)
                iDB.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if the object Id is there in the map.
     * 
     * @param objectId
     *            The object Id whose mapping needs to be checked
     * @return True, if present, false otherwise.
     */
    public boolean contains(Long objectId) {
        SQLiteDatabase db = getDatabase();

        iQueryArray[0] = Long.toString(objectId.longValue());
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, QUERY_COLUMNS, LookupColumns.OBJID + "=?", iQueryArray, null,
                    null, null);
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Check if the PIM Id is there in the map.
     * 
     * @param pimId
     *            The PIM Id whose mapping needs to be checked
     * @return True, if present, false otherwise.
     */
    public boolean contains(String pimId) {
        SQLiteDatabase db = getDatabase();

        iQueryArray[0] = pimId;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, QUERY_COLUMNS, LookupColumns.PIMID + "=?", iQueryArray,
                    null, null, null);
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Get the corresponding object Id.
     * 
     * @param pimId
     *            The PIM is whose corresponding object Id is required.
     * @return The corresponding object Id or null if it doesn't exist in the
     *         table.
     */
    public Long getObjectId(String pimId) {
        SQLiteDatabase db = getDatabase();
        Long returnValue = null;
        iQueryArray[0] = pimId;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, QUERY_COLUMNS, LookupColumns.PIMID + "=?", iQueryArray,
                    null, null, null);
            if (cursor.moveToFirst() == true) {
                returnValue = cursor.getLong(cursor.getColumnIndex(LookupColumns.OBJID));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnValue;
    }

    /**
     * Get the corresponding PIM ID.
     * 
     * @param objectId
     *            The object Id whose corresponding PIM Id is required.
     * @return The corresponding PIM Id or null, if one doesn't exist in the
     *         table.
     */
    public String getPIMId(Long objectId) {
        SQLiteDatabase db = getDatabase();
        String returnValue = null;
        iQueryArray[0] = Long.toString(objectId.longValue());
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, QUERY_COLUMNS, LookupColumns.OBJID + "=?", iQueryArray,
                    null, null, null);
            if (cursor.moveToFirst() == true) {
                returnValue = cursor.getString(cursor.getColumnIndex(LookupColumns.PIMID));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnValue;
    }

    /**
     * Adds an Object Id / PIM Id to the map.
     * 
     * @param objectId
     *            The Object Id. Use -1 for pure PIM Ids.
     * @param pimId
     *            The PIM Id
     */
    public void put(Long objectId, String pimId) {
        iCompiledInsertion.bindLong(1, objectId.longValue());
        iCompiledInsertion.bindString(2, pimId);
        iCompiledInsertion.execute();
        iCompiledInsertion.clearBindings();
    }

    /**
     * Adds an Object Id / PIM Id to the map.
     * 
     * @param objectIdArray
     *            The Object Id array, can be null if they just fill an array
     *            slot.
     * @param pimIdArray
     *            The PIM Id array.<br>
     *            Entries will be added as long as the arrays returns non-null
     *            entries.
     * 
     */
    public void put(Long[] objectIdArray, String[] pimIdArray) {
        throw new UnsupportedOperationException(
                "We really should try to implement this, but no time now!");
    }

    /**
     * Removes an object Id / PIM Id mapping.
     * 
     * @param objectId
     *            The object Id whose mapping needs to be removed.
     */
    public void remove(Long objectId) {
        iQueryArray[0] = Long.toString(objectId.longValue());
        getDatabase().delete(TABLE_NAME, LookupColumns.OBJID + "=?", iQueryArray);
    }

    /**
     * Removes a PIM Id / object Id mapping.
     * 
     * @param pimId
     *            The pim Id whose mapping needs to be removed.
     */
    public void remove(String pimId) {
        iQueryArray[0] = pimId;
        getDatabase().delete(TABLE_NAME, LookupColumns.PIMID + "=?", iQueryArray);
    }

    /**
     * Removes all mappings.
     */
    public void removeAll() {
        getDatabase().delete(TABLE_NAME, null, null);
    }

    /**
     * Returns the number of entries in the lookup table.
     * @return Long Number of entries in table
     */
    public long count() {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, QUERY_COLUMNS, LookupColumns.OBJID , null, null,
                    null, null);
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }
    /**
     * Streams out the current contents of this lookup table.
     */
    public String toString() {
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase();
        StringBuilder sb = new StringBuilder();
        try {
            cursor = db.query(TABLE_NAME, QUERY_COLUMNS, null, null, null, null, null);
            if (cursor.moveToFirst() == true) {
                do {
                    sb.append(cursor.getLong(cursor.getColumnIndex(LookupColumns.OBJID)));
                    sb.append(" : ");
                    sb.append(cursor.getString(cursor.getColumnIndex(LookupColumns.PIMID)));
                    if (cursor.isLast() == false) {
                        sb.append("\n");
                        cursor.moveToNext();
                    } else {
                        break;
                    }
                } while (true);
            }
        } catch (Exception e){
            // do nothing
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sb.toString();
    }

    private SQLiteDatabase getDatabase() {
        return iDB;
    }
}
