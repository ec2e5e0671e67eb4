/*
 * Stores group records (id, member count, name) in an SQLite table and notifies listeners after
 * every write. The constructor opens the database at once, and the helper's onOpen compiles the
 * insert and replace statements, so create and update depend on construction having completed. The
 * query methods share one column list and a one-slot argument array, and close their Cursors in
 * finally blocks. Each write is followed by a change event sent through PTTListenableTable.
 */
package net.cp.ptt.groups.impl.generic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.Collection;

import com.soldaria.android.utils.Ln;

import net.cp.ptt.groups.IGroupId;
import net.cp.ptt.groups.IGroupInfo;

public class GroupIdTable extends PTTListenableTable {

  public static final String DEFAULT_STORAGE_NAME = "com.soldaria.android.ui.groupid";
  
  private static final String TABLE_NAME = "GROUPID";
  
  /**
   * Raising this value makes onUpgrade drop and recreate the table on existing installs,
   * discarding stored groups.
   */
  private final static int DB_VERSION = 2;

  public static final class LookupColumns  {
    public static final String _ID = "_id";
    public static final String NUM_MEMBERS = "numMembers";
    public static final String NAME = "name";

    private LookupColumns() {
    }
  }

  // Database members
  SQLiteOpenHelper iDBHelper = null;
  SQLiteDatabase   iDB = null;
  private String[] QUERY_COLUMNS = { LookupColumns._ID , LookupColumns.NAME, LookupColumns.NUM_MEMBERS  };
  /**
   * One-element argument array shared by contains, getGroupInfo and delete; each overwrites slot 0
   * just before its query, so the array holds whatever the last call put there.
   */
  private String[] iQueryArray = null;
  SQLiteStatement iCompiledInsertion = null;
  SQLiteStatement iCompiledCreation = null;

  protected GroupIdTable() {}
  
  public GroupIdTable(Context context, String storage) {
    
    iQueryArray = new String[1];
    
    String dbStorage = storage;
    
    // A null storage name falls back to DEFAULT_STORAGE_NAME, so the one-argument constructor and
    // a null name open the same database file.
    if ( storage == null ) {
      dbStorage = DEFAULT_STORAGE_NAME;
    }
    
    // getWritableDatabase opens or creates the file, running onCreate or onUpgrade as needed and
    // then onOpen, which also assigns iDB; the database it returns is stored here as well.
    iDB = new SQLiteOpenHelper(context, dbStorage, null, DB_VERSION) {

      @Override
      public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        iCompiledCreation = buildCreationStatement(db);
        iCompiledInsertion = buildInsertionStatement(db);
        iDB = db;
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
        buildTable(db);
      }

      private void buildTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // A column declared INTEGER PRIMARY KEY is SQLite's rowid alias, so an insert that omits
        // _id receives a fresh id.
        sql.append("CREATE TABLE ").append(TABLE_NAME).append("(").append(
            LookupColumns._ID).append(" INTEGER PRIMARY KEY, ").append(
            LookupColumns.NUM_MEMBERS).append(" INTEGER, ").append(LookupColumns.NAME).append(" TEXT ").append(")");

        db.execSQL(sql.toString());
      }
      
      private SQLiteStatement buildInsertionStatement(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // REPLACE removes any existing row with the same _id before inserting, so this statement
        // both creates and overwrites; its parameters are 1 numMembers, 2 name, 3 _id, in that
        // order.
        sql.append("REPLACE INTO ").append(TABLE_NAME).append(" (").append(
            LookupColumns.NUM_MEMBERS).append(" , ").append(
                LookupColumns.NAME).append(" , ").append(
                    LookupColumns._ID).append(") VALUES (").append(
                        "?").append(",").append(
                            "?").append(",").append(
                                "?").append(");");

        return db.compileStatement(sql.toString());
      }

      private SQLiteStatement buildCreationStatement(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // Leaves _id out so SQLite assigns the next row id; its parameters are 1 numMembers, 2
        // name.
        sql.append("INSERT INTO ").append(TABLE_NAME).append(" (").append(
            LookupColumns.NUM_MEMBERS).append(" , ").append(
                LookupColumns.NAME).append(") VALUES (").append(
                        "?").append(",").append(
                            "?").append(");");

        return db.compileStatement(sql.toString());
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion,
          int newVersion) {
        Ln.w("Upgrading database from version " + oldVersion + " to "
            + newVersion + ", which will destroy all old data");
        // Drops the table whatever the two versions are and rebuilds it empty through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
      }
    }.getWritableDatabase();
  }
  
  public GroupIdTable( Context context ) {
    this(context, null);
  }
  
  @Override
  protected void finalize() {
    try {
      // Runs when the object is garbage collected, closing the database; any failure is only
      // printed.
      if (iDB != null) {
          iDB.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public boolean contains( String name ) {
    SQLiteDatabase db = getDatabase();

    Cursor query = null;
    boolean retStat = false;

    // For example, contains("Team") binds "Team" to name=?, and any matching row, even several
    // rows with the same name, gives true.
    iQueryArray[0] = name;

    try {
      query = db.query(TABLE_NAME, QUERY_COLUMNS, LookupColumns.NAME
          + "=?", iQueryArray, null, null, null);

      if (query != null) {
        int count = query.getCount();
        if (count > 0) {
          retStat = true;
        }
      }
    } 
    finally {
      if (query != null) {
        query.close();
      }
    }
    
    return retStat;
  }
 
  
  public IGroupInfo getGroupInfo( IGroupId groupId ) {
    SQLiteDatabase db = getDatabase();
    GroupInfo retInfo = null;
    Cursor query = null;
      
    // The id is bound as decimal text, so id 42 queries _id=? with "42"; when no row matches, the
    // result stays null.
    iQueryArray[0] = groupId.toString();

    try {
      
      query = db.query(TABLE_NAME, QUERY_COLUMNS, LookupColumns._ID
          + "=?", iQueryArray, null, null, null);

      if (query != null && true == query.moveToFirst()) {
          retInfo = new GroupInfo(
              query.getString(query.getColumnIndex(LookupColumns.NAME)),
              query.getLong(query.getColumnIndex(LookupColumns.NUM_MEMBERS)),
              new GroupId(query.getLong(query.getColumnIndex(LookupColumns._ID))) );
        }
      
    } 
    finally {
        if (query != null) {
          query.close();
        }
    }
    
    return retInfo;
  }
  
  
  public long create(Long numMembers, String name) {
    // numMembers is unboxed here, so a null Long throws NullPointerException before anything is
    // written.
    iCompiledCreation.bindLong(1, numMembers);
    if (name != null) {
  	  iCompiledCreation.bindString(2, name);
    } else {
    	iCompiledCreation.bindNull(2);
    }
    // executeInsert returns the row id SQLite assigned, or -1 if the insert failed.
    long retStat = iCompiledCreation.executeInsert();
    // Clearing the bindings after each run keeps one call's values out of the next use of this
    // shared statement.
    iCompiledCreation.clearBindings();

    // Listeners are notified after the statement runs, whatever its result.
    PTTTableEvent evt = new PTTTableEvent(0);
    notifyListenersOfChange(evt);

    return retStat;
  }

  public long update(IGroupId groupId, Long numMembers, String name) {
    // update if id exists, else create
    long retStat = 0;

    iCompiledInsertion.bindLong(1, numMembers);
    if (name != null) {
      iCompiledInsertion.bindString(2, name);
    } else {
      iCompiledInsertion.bindNull(2);
    }
    // For example, update(id 7, 3L, "Ops") binds 3, "Ops", 7; if row 7 exists it is replaced,
    // otherwise a row with id 7 is created, and 7 is returned.
    iCompiledInsertion.bindLong(3, groupId.toLong());

    retStat = iCompiledInsertion.executeInsert();
    iCompiledInsertion.clearBindings();

    PTTTableEvent evt = new PTTTableEvent(0);
    notifyListenersOfChange(evt);
    
    return retStat;
  }


  public void delete(IGroupId groupId) {
    SQLiteDatabase db = getDatabase();
    iQueryArray[0] = groupId.toString();
    // Deleting an id that is not stored removes nothing but still notifies listeners.
    db.delete(TABLE_NAME, LookupColumns._ID + "=?", iQueryArray);
    
    PTTTableEvent evt = new PTTTableEvent(0);
    notifyListenersOfChange(evt);
  }
  
  
  public void clear() {
    SQLiteDatabase db = getDatabase();
    db.delete(TABLE_NAME, null, null);
    
    PTTTableEvent evt = new PTTTableEvent(0);
    notifyListenersOfChange(evt);
  }
  
  
  public long count() {
    SQLiteDatabase db = getDatabase();
    Cursor query = null;
    long retStat = 0;

    try {
      query = db.query(TABLE_NAME, QUERY_COLUMNS, null, null, null,
              null, null);

      if (query != null) {
        retStat = query.getCount();
      }
      
    } 
    finally {
        if (query != null) {
          query.close();
        }
    }

    return retStat;
  }

  public long listGroupIds(Collection<IGroupId> iList) {
    SQLiteDatabase db = getDatabase();
    Cursor query = null;
    long retStat = 0;

    try {
      query = db.query(TABLE_NAME, QUERY_COLUMNS, null, null, null,
        null, null);

      // moveToFirst is false on an empty table, which leaves the collection untouched and the
      // result 0.
      if (query != null && true == query.moveToFirst()) {

        do {
          IGroupId item = new GroupId(query.getLong(query.getColumnIndex(LookupColumns._ID)));
          iList.add(item);
        } while (query.moveToNext());

        // The count is set only after the loop ends, so an exception while reading ends the method
        // with 0, and ids already added stay in the collection.
        retStat = query.getCount();
      }
      
    } catch (Exception e) {
    }
    finally {
        if (query != null) {
          query.close();
        }
    }

    return retStat;
  }


  public long listGroupInfo(Collection<IGroupInfo> iList) {
    Cursor query = null;
    SQLiteDatabase db = getDatabase();
    long retStat = 0;
    
    try {
      query = db.query(TABLE_NAME, QUERY_COLUMNS, null, null, null,
              null, null);

      if (query != null && true == query.moveToFirst()) {
        
        do {
          IGroupInfo item = new GroupInfo(
              query.getString(query.getColumnIndex(LookupColumns.NAME)),
              query.getLong(query.getColumnIndex(LookupColumns.NUM_MEMBERS)),
              new GroupId(query.getLong(query.getColumnIndex(LookupColumns._ID))) );

          iList.add(item);

        } while (query.moveToNext());

      }
      
    } catch (Exception e) {
    }
    finally {
      if (query != null) {
        query.close();
      }
    }
    
    return retStat;
  }


  @Override
  public String toString() {
    Cursor query = null;
    SQLiteDatabase db = getDatabase();
    StringBuilder builder = new StringBuilder();

    try {
      query = db.query(TABLE_NAME, QUERY_COLUMNS,null, null, null,
              null, null);

      if (query != null && true == query.moveToFirst()) {
        do {
          builder.append(query.getLong(query.getColumnIndex(LookupColumns._ID))).append(" : ");
          builder.append(query.getString(query.getColumnIndex(LookupColumns.NAME))).append(" : ");
          builder.append(query.getLong(query.getColumnIndex(LookupColumns.NUM_MEMBERS))).append(" : ");

          // Checking isLast before moving puts a newline between rows but none after the last;
          // rows (1, A, 3) and (2, B, 5) give "1 : A : 3 : ", a newline, then "2 : B : 5 : ".
          if (false == query.isLast()) {
            builder.append("\n");
            query.moveToNext();
          } else {
            break;
          }
        } while (true);
      }
    } catch (Exception e) {
    }
    finally {
      if (query != null) {
        query.close();
      }
    }
    
    return builder.toString();
  }
  
    
  /**
   * Returns the database opened in the constructor, or null when the protected constructor was
   * used.
   */
  private SQLiteDatabase getDatabase() {
    return iDB;
  }

}
