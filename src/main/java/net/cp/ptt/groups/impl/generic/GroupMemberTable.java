package net.cp.ptt.groups.impl.generic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import com.soldaria.android.utils.Ln;

import net.cp.ptt.groups.IContactName;
import net.cp.ptt.groups.IGroupId;
import net.cp.ptt.groups.IGroupMember;
import net.cp.ptt.groups.IPTTNumber;
import net.cp.ptt.groups.PTTGroupsException;

/**
 * One row per group member, tied to its group by GROUP_ID. Every create, delete and clear notifies
 * the registered table listeners afterwards.
 */
public class GroupMemberTable extends PTTListenableTable {
    /** Name of table */
    private static final String TABLE_NAME = "GROUPMEMBERS";

    /** Default name of the sqlite storage, used when no name is given. */
    public static final String DEFAULT_STORAGE_NAME = "com.example.android.ui.groupmembers";

    /**
     * Database version 
     */
    private static final int DB_VERSION = 2;

    /**
     * Table columns
     */
    public static final class LookupColumns {
        public static final String _ID         = "_id";
        public static final String GROUP_ID    = "groupId";
        public static final String CONTACT_NAME= "contactName";
        public static final String LABEL       = "label";
        public static final String PTT_NUMBER  = "pttNumber";
        public static final String TYPE        = "type";
        private LookupColumns() {
        }
    }

    /** List of columns for the query */
    private final String []QUERY_COLUMNS = new String[] {
        LookupColumns._ID,
        LookupColumns.CONTACT_NAME,
        LookupColumns.GROUP_ID,
        LookupColumns.LABEL,
        LookupColumns.TYPE,
        LookupColumns.PTT_NUMBER
    };

    /** List of arguments for the query */
    private String []iQueryArray = null;

    /** Helper for the group member data store. */
    SQLiteOpenHelper iDBHelper = null;

    /** Database holding the group member table.  Closed when this object is finalized. */
    SQLiteDatabase iDB = null;

    /** SQL Statements that are pre-compiled for performance reasons */
    SQLiteStatement iCompiledCreation = null;

    /**
     * Constructor
     * 
     * @hide
     */
    protected GroupMemberTable() {
    }

    /**
     * Constructor
     * 
     * @param aContext   - Context of application
     * @param aDbName    - Name of the database to interact with
     */
    public GroupMemberTable(Context aContext, String aDbName) {
        // One-slot argument array reused by every lookup and delete; each call overwrites slot 0
        // just before its query. Calls must not overlap, which PTTGroups ensures through its
        // synchronized methods.
        iQueryArray = new String[1];

        // A null name falls back to DEFAULT_STORAGE_NAME, so two tables built with null share one
        // database file.
        final String dbName = (aDbName == null) ? DEFAULT_STORAGE_NAME : aDbName;

        // getWritableDatabase opens the file at once, running onCreate or onUpgrade before onOpen.
        // The insert statement is therefore compiled before the constructor returns. Only the
        // database is kept, not the helper.
        this.iDB = new SQLiteOpenHelper(aContext, dbName, null, DB_VERSION) {
            // onOpen runs after any create or upgrade, so the table exists when the INSERT is
            // compiled against it.
            @Override
            public void onOpen(SQLiteDatabase aDB) {
                super.onOpen(aDB);

                // Pre-compile SQL statements
                iCompiledCreation = buildCreationStatement(aDB);
                iDB = aDB;
            }

            @Override
            public void onCreate(SQLiteDatabase aDB) {
                buildTable(aDB);
            }

            // _ID is INTEGER PRIMARY KEY, which makes it the rowid; executeInsert returns this
            // value.
            private void buildTable(SQLiteDatabase aDB) {
                final String columns = 
                      LookupColumns._ID         + " INTEGER PRIMARY KEY, " +
                      LookupColumns.GROUP_ID    + " INTEGER, " +
                      LookupColumns.CONTACT_NAME+ " TEXT, " +
                      LookupColumns.LABEL       + " TEXT, " +
                      LookupColumns.PTT_NUMBER  + " TEXT, " +
                      LookupColumns.TYPE        + " INTEGER ";

                final String CREATE_DB_TABLE = 
                    "CREATE TABLE " + 
                    TABLE_NAME + "(" +
                    columns + 
                    ")";

                aDB.execSQL(CREATE_DB_TABLE);
            }

            // Parameter order is 1 groupId, 2 contactName, 3 label, 4 pttNumber, 5 type. create()
            // binds by these indices, so a change here must be matched there.
            private SQLiteStatement buildCreationStatement(SQLiteDatabase aDB) {
                final String columns = 
                        LookupColumns.GROUP_ID     + " , " +
                        LookupColumns.CONTACT_NAME + " , " +
                        LookupColumns.LABEL        + " , " +
                        LookupColumns.PTT_NUMBER   + " , " +
                        LookupColumns.TYPE;

                final String VALUES = "?,?,?,?,?";

                final String CREATE_COMPILED = 
                    "INSERT INTO " + 
                    TABLE_NAME + " (" + 
                    columns + 
                    ") VALUES (" + 
                    VALUES + 
                    ");";

                return aDB.compileStatement(CREATE_COMPILED);
            }

            // Any version change drops the table and rebuilds it empty; no member rows are
            // migrated.
            @Override
            public void onUpgrade(SQLiteDatabase aDB, int aOldVersion, int aNewVersion) {
                Ln.w("Upgrading database from version " + aOldVersion + 
                        " to " + aNewVersion + ", which will destroy all old data");
                final String DROP = 
                        "DROP TABLE IF EXISTS " + TABLE_NAME;

                aDB.execSQL(DROP);
                onCreate(aDB);
            }
        }.getWritableDatabase();
    }

    /**
     * Constructor
     * 
     * @param aContext   - Context of application
     */
    public GroupMemberTable(Context aContext) {
        this(aContext, null);
    }

    /**
     * Finalize
     * 
     * @hide
     */
    @Override
    protected void finalize() {
        try {
            if (iDB != null) {
                iDB.close();
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Retrieve the number of entries in the data store associated with the 
     * given group id.
     *
     * @param aGroupId    - Id of the group with associated members
     *
     * @return long The number of members in the given group
     */
    public long getNumMembers(IGroupId aGroupId) {
        // Counts by fetching every matching row and taking the cursor count. Returns 0 when the
        // group has no members.
        final SQLiteDatabase db = this.getDatabase();
        // The id is passed as text; SQLite applies the column's INTEGER affinity to it before
        // comparing. A null aGroupId throws NullPointerException here.
        this.iQueryArray[0] = aGroupId.toString();

        Cursor cursor = null;
        try {
            final String where = LookupColumns.GROUP_ID + "=?";
            cursor = db.query(
                    TABLE_NAME,
                    QUERY_COLUMNS,
                    where,
                    iQueryArray,
                    null, // groupBy
                    null, // having
                    null);// orderBy

            return (cursor != null) ? cursor.getCount() : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists all the group members associated with the given group id,
     *
     * @param aGroupId    - Id of the group with associated members
     * @param aList       - List that gets populated with group members
     *
     * @return long The number of members placed into the given list
     */
    public long listGroupMembers(final IGroupId aGroupId, final Collection<IGroupMember> aList) {
        final SQLiteDatabase db = this.getDatabase();

        long numberOfGroupMembers = 0;
        this.iQueryArray[0] = aGroupId.toString();

        Cursor cursor = null;
        try {
            final String where = LookupColumns.GROUP_ID + "=?";
            cursor = db.query(
                    TABLE_NAME,
                    QUERY_COLUMNS,
                    where,
                    iQueryArray,
                    null, // groupBy
                    null, // having
                    null);// orderBy

            // With no matching rows, aList is left untouched and 0 is returned.
            if ((cursor == null) || (cursor.getCount() <= 0) || (false == cursor.moveToFirst())) { 
                return 0;
            }

            // Create a list of group members (one db row per member)
            do {
                // Null label or contact name columns come back as null strings in the member.
                // Results are appended to aList, which is never cleared.
                final IGroupMember member =  new GroupMember(
                    cursor.getString(cursor.getColumnIndex(LookupColumns.LABEL)),
                    new ContactName(
                        cursor.getString(cursor.getColumnIndex(LookupColumns.CONTACT_NAME))),
                    new PTTNumber(
                        cursor.getString(cursor.getColumnIndex(LookupColumns.PTT_NUMBER)),
                        new PTTType(
                            cursor.getLong(cursor.getColumnIndex(LookupColumns.TYPE)))));

                aList.add(member);
                numberOfGroupMembers++;

            } while (cursor.moveToNext());

            return numberOfGroupMembers;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists all the group id's associated with a given contact name.
     *
     * @param aContactName - Name of the contact that is in one or more groups
     * @param aList        - List that gets populated with group id's having the associated group member!
     *
     * @return long The number of groups placed into the given list
     */
    public long getGroupIds(IContactName aContactName, Collection<IGroupId> aList) {
        // Adds one id per matching row, so a contact stored twice in one group yields that id
        // twice. The PTT number overload removes duplicates instead.
        final SQLiteDatabase db = this.getDatabase();

        long numberOfGroups = 0;
        this.iQueryArray[0] = aContactName.toString();

        Cursor cursor = null;
        try {
            final String where = LookupColumns.CONTACT_NAME + "=?";
            cursor = db.query(
                    TABLE_NAME,
                    QUERY_COLUMNS,
                    where,
                    iQueryArray,
                    null, // groupBy
                    null, // having
                    null);// orderBy

            if ((cursor == null) || (false == cursor.moveToFirst())) {
                return 0;
            }

            // Create a list of group ids (since in this case, 1 db row has 1 group id)
            do {
                final IGroupId groupId =  new GroupId(
                        cursor.getLong(
                        cursor.getColumnIndex(LookupColumns.GROUP_ID)));

                aList.add(groupId);
                numberOfGroups++;

            } while (cursor.moveToNext());

            return numberOfGroups;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists all the group id's associated with a given ptt number.
     *
     * @param aPttNumber - PTT number of a member that is in one or more groups
     * @param aList        - List that gets populated with group id's having the associated group member!
     *
     * @return long The number of groups placed into the given list
     */
    public long getGroupIds(IPTTNumber aPttNumber, Collection<IGroupId> aList) {
        final SQLiteDatabase db = this.getDatabase();

        this.iQueryArray[0] = aPttNumber.toString();

        Cursor cursor = null;
        try {
            final String where = LookupColumns.PTT_NUMBER + "=?";
            cursor = db.query(
                    TABLE_NAME,
                    QUERY_COLUMNS,
                    where,
                    iQueryArray,
                    null, // groupBy
                    null, // having
                    null);// orderBy

            if ((cursor == null) || (false == cursor.moveToFirst())) {
                return 0;
            }

            // Collect the distinct group ids, keeping their order
            final Set<IGroupId> idSet = new LinkedHashSet<IGroupId>();

            do {
                final Long aId = cursor.getLong(
                        cursor.getColumnIndex(LookupColumns.GROUP_ID));
                final IGroupId groupId =  new GroupId(aId);

                idSet.add(groupId);

            } while (cursor.moveToNext());

            aList.addAll(idSet);

            // Returns the number of distinct ids, not the number of rows. For example, 3 rows
            // across groups 7, 7 and 9 return 2.
            return idSet.size();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Create group members within the data store for the given group!
     *
     * Note that this method only creates the data store entries for the group members.
     * 
     * @param aGroupId    - Group Id of the group being created
     * @param aMembers    - List of group members to initiate.
     *
     * @return long Return the row id of the last member inserted, or 0 if none
     */
    public long create(IGroupId aGroupId, Collection<IGroupMember> aMembers) throws PTTGroupsException {
        // Stays 0 when aMembers is null or empty, or when every member is null.
        long rowId = 0;

        if (aMembers != null) {
            // Create relationships to group ids
            for (IGroupMember m : aMembers) {
                // Cleared for each member so that a column left unbound (contact, label, type) is
                // inserted as NULL. Without this it would carry over the previous member's value.
                iCompiledCreation.clearBindings();

                if (m != null) {
                    // Checked only once a non-null member is seen. A null group id with no members
                    // passes. Rows inserted for earlier members stay if a later member throws,
                    // since no transaction wraps the loop.
                    if (aGroupId == null) {
                        throw new PTTGroupsException("undefined: groupId", null);
                    }

                    // Verify not-null constraints
                    final IPTTNumber p = m.getPTTNumber();
                    if (p == null) {
                        throw new PTTGroupsException("undefined: ptt number", null);
                    }

                    final Long id = aGroupId.toLong();
                    iCompiledCreation.bindLong(1, id);

                    final IContactName c = m.getContactName();
                    if ((c != null) && (c.toString() != null)) {
                        // we have a binding
                        iCompiledCreation.bindString(2, c.toString());
                    }
                    final String l = m.getLabel();
                    if (l != null) {
                        // we have a binding
                        iCompiledCreation.bindString(3, l);
                    }

                    iCompiledCreation.bindString(4, p.toString());

                    if (p.getType() != null) {
                        iCompiledCreation.bindLong(5, p.getType().toLong());
                    }

                    rowId = iCompiledCreation.executeInsert();
                }
            }
        }

        // Sent even when nothing was inserted, but not when an exception left the loop.
        notifyListenersOfChange(new PTTTableEvent(PTTTableEvent.MEMBER_TABLE));

        return rowId;
    }

    /**
     * Removes all members of the given group from the data store.
     *
     * @param aGroupId Group id whose members are deleted from the data store.
     */
    public void delete(IGroupId aGroupId) {
        // Listeners are notified even when no rows matched.
        this.iQueryArray[0] = aGroupId.toString();

        final SQLiteDatabase db = this.getDatabase();
        final String where = LookupColumns.GROUP_ID + "=?";
        db.delete(TABLE_NAME, where, iQueryArray);

        notifyListenersOfChange(new PTTTableEvent(PTTTableEvent.MEMBER_TABLE));
    }

    /**
     * Clear the entire data store of all entries.
     */
    public void clear() {
        final SQLiteDatabase db = this.getDatabase();
        // A null where clause deletes every row; the table itself remains.
        db.delete(TABLE_NAME, null, null);

        notifyListenersOfChange(new PTTTableEvent(PTTTableEvent.MEMBER_TABLE));
    }

    /**
     * Returns a string representation of this view data.
     *
     * @return string The string containing data
     */
    @Override
    public String toString() {
        // Produces one line per row, "id : group : label : contact : number : type", with no
        // trailing newline. For example, a row with no label or contact prints "3 : 7 : null :
        // null : 1234 : 0". Any exception is swallowed, and the text built so far is returned.
        final SQLiteDatabase db = this.getDatabase();
        final StringBuilder sb = new StringBuilder();

        Cursor cursor = null;

        try
        {
            cursor = db.query(TABLE_NAME,
                    QUERY_COLUMNS,
                    null, // where
                    null, // whereArgs
                    null, // groupBy
                    null, // having
                    null); // orderBy
    
            if ((cursor != null) && (true == cursor.moveToFirst())) {
                do {
                    final long recordId      = cursor.getLong(cursor.getColumnIndex(LookupColumns._ID));
                    final long groupId       = cursor.getLong(cursor.getColumnIndex(LookupColumns.GROUP_ID));
                    final String labelName   = cursor.getString(cursor.getColumnIndex(LookupColumns.LABEL));
                    final String contactName = cursor.getString(cursor.getColumnIndex(LookupColumns.CONTACT_NAME));
                    final String pttNumber   = cursor.getString(cursor.getColumnIndex(LookupColumns.PTT_NUMBER));
                    final String number      = cursor.getString(cursor.getColumnIndex(LookupColumns.TYPE));
    
                    sb.append(recordId).append(" : ")
                      .append(groupId).append(" : ")
                      .append(labelName).append(" : ")
                      .append(contactName).append(" : ")
                      .append(pttNumber).append(" : ")
                      .append(number);
    
                    // The newline goes only between rows.
                    if (!cursor.isLast()) {
                        sb.append("\n");
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sb.toString();
    }

    /**
     * @return SQLiteDatabase The database for this sqlite class.
     */
    private SQLiteDatabase getDatabase() {
        return this.iDB;
    }
}
