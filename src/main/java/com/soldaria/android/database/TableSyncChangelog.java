/*
 * Stores one changelog row per synced contact item in an SQLite table: its PIM id with a matching
 * PAB id, version, hash, photo state, owning address book and retry count. A single shared
 * instance comes from getTable or createTable, and whichever runs first decides whether the table
 * is created. Lookups by PIM or PAB id copy one row into a TableSyncChangelogItem, and delete
 * every matching row instead when the id is duplicated. The getAllIds variants sort ids by type
 * and can leave out rows of connected address books, which getAddressBookConnectedStatus finds by
 * asking SyncQueue about each address book id stored here.
 */
package com.soldaria.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.contacts.sync.impl.SyncQueue;
import com.soldaria.midp.contacts.sync.impl.TableAddressBookItem;
import com.soldaria.midp.contacts.sync.impl.TableSyncChangelogItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TableSyncChangelog extends Table {

	private static final String TABLE_NAME = "tsyncchangelog";
	/**
	 * The "if not exists" clause lets this run against an existing table. VERSION is text but is
	 * parsed with Integer.valueOf for raw contacts and groups in the map based getAllIds().
	 * PHOTO_PARTIAL is declared text, yet a byte array is put into it and read back with getBlob;
	 * SQLite keeps blob values as blobs whatever the column affinity.
	 */
	private static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME
			+ " (" + BaseColumns._ID + " integer primary key autoincrement, "

			+ TableSyncChangelog.TYPE + " integer,"
			+ TableSyncChangelog.PIM_ID + " text,"
			+ TableSyncChangelog.PAB_ID + " text,"
			+ TableSyncChangelog.VERSION + " text,"
			+ TableSyncChangelog.HASH + " integer,"
			+ TableSyncChangelog.PHOTO_SIZE + " text,"
			+ TableSyncChangelog.PHOTO_PARTIAL + " text,"
			+ TableSyncChangelog.PHOTO_URL + " text,"
			+ TableSyncChangelog.AB_ID + " text,"
			+ TableSyncChangelog.LOOKUP_URI + " text,"
			+ TableSyncChangelog.RETRY_COUNT + " integer,"
			+ TableSyncChangelog.CHECK_FOR_PHOTO + " integer"
		+ ");";

	/**
	 * Set once by getTable or createTable and never replaced, so the database passed to any later
	 * call is ignored.
	 */
	private static TableSyncChangelog instance = null;

	/**
	 * Codes stored in TYPE; the getAllIds variants switch on them and only log any other value.
	 */
	public static final int TYPE_RAW_CONTACT = 1;
	public static final int TYPE_AGGREGATE_CONTACT = 2;
	public static final int TYPE_GROUP = 3;

	/**
	 * type values have to be gotten from TYPE_RAW_CONTACT, TYPE_AGGREGATE_CONTACT and TYPE_GROUP,
	 * version and pim_id are text type.
	 */
	public static final String TYPE = "type";
	public static final String PIM_ID = "pim_id";
	public static final String PAB_ID = "pab_id";
	public static final String VERSION = "version";
	public static final String HASH = "hash";

	public static final String PHOTO_SIZE = "photo_size";
	public static final String PHOTO_PARTIAL = "photo_partial";
	public static final String PHOTO_URL = "photo_url";

	/**
	 * the addressbook id the changelog row belongs to.
	 */
	public static final String AB_ID = "ab_id";

	public static final String LOOKUP_URI = "lookup_uri";

	/**
	 * only rows with a retry count of 0 are returned by the map based getAllIds().
	 */
	public static final String RETRY_COUNT = "retry_count";

	/**
	 * rows with this set to 1 are returned by getAllItemsToPhotoCheck().
	 */
	public static final String CHECK_FOR_PHOTO = "check_for_photo";

	private TableSyncChangelog(SQLiteDatabase _db, boolean createTable) {
		super(_db, TABLE_NAME, CREATE_TABLE, createTable);
	}

	/**
	 * Builds the shared instance without asking Table to create the table when none exists yet;
	 * otherwise returns the existing one unchanged.
	 */
	public static TableSyncChangelog getTable(SQLiteDatabase _db){
		if(instance == null)
			instance = new TableSyncChangelog(_db, false);
		return instance;
	}

	/**
	 * Asks Table to create the table only if no instance exists yet; if getTable ran first, that
	 * instance is returned and no creation happens here.
	 */
	public static TableSyncChangelog createTable(SQLiteDatabase _db){
		if(instance == null){
			instance = new TableSyncChangelog(_db, true);
		}
		return instance;
	}

	@Override
	public void init() {
	}

	public void clear() {
		// A null where clause matches every row, so the whole changelog is emptied.
		db.delete(TABLE_NAME, null, null);
	}

	/**
	 * Returns a fully populated item for the single row with this PIM id, or null when there is no
	 * row or more than one.
	 */
	public TableSyncChangelogItem getChangelogFromPIMId(String pimId) {
		TableSyncChangelogItem changelogItem = null;
		Cursor cursor = null;

		Ln.d("getChangelogFromPIMId - pimId : %s", pimId);

		try {
			String[] selectionArguments = new String[] { String
					.valueOf(pimId) };
			// With a null projection every column, _ID included, is selected, so the distinct flag
			// cannot fold duplicate rows and any repeated pimId reaches the count check below.
			cursor = db.query(true, TABLE_NAME, null,
					PIM_ID + "=?", selectionArguments, null, null, null,
					null);

			if (cursor == null) {
				return changelogItem;
			}

			if (cursor.moveToFirst() == false) {
				return changelogItem;
			}

			// Duplicates are treated as corrupt: every row with this pimId is deleted and null is
			// returned, so the caller sees the item as absent. For example, two rows with pimId
			// "7" are both removed and the next add starts fresh.
			if (cursor.getCount() != 1) {
				Ln.d("Multiple items with the same id [%s], deleting them....", pimId);
				deletePIMObject(pimId);
				return changelogItem;
			}

			changelogItem = new TableSyncChangelogItem();

			changelogItem.setType(cursor.getInt(cursor
					.getColumnIndex(TableSyncChangelog.TYPE)));
			changelogItem.setPimId(cursor.getString(cursor
					.getColumnIndex(TableSyncChangelog.PIM_ID)));
			changelogItem.setPabId(cursor.getString(cursor
					.getColumnIndex(TableSyncChangelog.PAB_ID)));
			changelogItem.setVersion(cursor.getString(cursor
					.getColumnIndex(TableSyncChangelog.VERSION)));
			changelogItem.setHash(cursor.getInt(cursor
					.getColumnIndex(TableSyncChangelog.HASH)));
			changelogItem.setPhotoSize(cursor.getString(cursor
					.getColumnIndex(TableSyncChangelog.PHOTO_SIZE)));
			changelogItem.setPhotoPartial(cursor.getBlob(cursor
					.getColumnIndex(TableSyncChangelog.PHOTO_PARTIAL)));
			changelogItem.setPhotoUrl(cursor.getString(cursor
					.getColumnIndex(TableSyncChangelog.PHOTO_URL)));
			changelogItem.setAddressbookId(cursor.getString(cursor
					.getColumnIndex(TableSyncChangelog.AB_ID)));
			changelogItem.setLookupUri(cursor.getString(cursor
					.getColumnIndex(TableSyncChangelog.LOOKUP_URI)));
			changelogItem
					.setRetryCount(cursor.getInt(cursor
							.getColumnIndex(TableSyncChangelog.RETRY_COUNT)));

			// addChangelogItem stores the flag as 1 or 0; any value other than 1 reads back as
			// false.
			if (cursor.getInt(cursor
					.getColumnIndex(TableSyncChangelog.CHECK_FOR_PHOTO)) == 1) {
				changelogItem.setCheckForPhoto(true);
			} else {
				changelogItem.setCheckForPhoto(false);
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return changelogItem;

	}

	/**
	 * Same as getChangelogFromPIMId but keyed on PAB_ID; duplicate rows are deleted through
	 * deletePABObject without a log line.
	 */
	public TableSyncChangelogItem getChangelogFromPABId(String pabId) {
		TableSyncChangelogItem changelogItem = null;
		Cursor cursor = null;

		Ln.d("getChangelogFromPABId - pabId : %s", pabId);

		try {
			String[] selectionArguments = new String[] { String
					.valueOf(pabId) };
			cursor = db.query(true, TABLE_NAME, null,
					PAB_ID + "=?", selectionArguments, null, null, null,
					null);

			if (cursor == null) {
				return changelogItem;
			}

			if (cursor.moveToFirst() == false) {
				return changelogItem;
			}

			if (cursor.getCount() != 1) {
				deletePABObject(pabId);
				return changelogItem;
			}

			changelogItem = new TableSyncChangelogItem();

			changelogItem.setType(cursor.getInt(cursor
					.getColumnIndex(TableSyncChangelog.TYPE)));
			changelogItem.setPimId(cursor.getString(cursor
					.getColumnIndex(TableSyncChangelog.PIM_ID)));
			changelogItem.setPabId(cursor.getString(cursor
					.getColumnIndex(TableSyncChangelog.PAB_ID)));
			changelogItem.setVersion(cursor.getString(cursor
					.getColumnIndex(TableSyncChangelog.VERSION)));
			changelogItem.setHash(cursor.getInt(cursor
					.getColumnIndex(TableSyncChangelog.HASH)));
			changelogItem.setPhotoSize(cursor.getString(cursor
					.getColumnIndex(TableSyncChangelog.PHOTO_SIZE)));
			changelogItem.setPhotoPartial(cursor.getBlob(cursor
					.getColumnIndex(TableSyncChangelog.PHOTO_PARTIAL)));
			changelogItem.setPhotoUrl(cursor.getString(cursor
					.getColumnIndex(TableSyncChangelog.PHOTO_URL)));
			changelogItem.setAddressbookId(cursor.getString(cursor
					.getColumnIndex(TableSyncChangelog.AB_ID)));
			changelogItem.setLookupUri(cursor.getString(cursor
					.getColumnIndex(TableSyncChangelog.LOOKUP_URI)));
			changelogItem
					.setRetryCount(cursor.getInt(cursor
							.getColumnIndex(TableSyncChangelog.RETRY_COUNT)));

			if (cursor.getInt(cursor
					.getColumnIndex(TableSyncChangelog.CHECK_FOR_PHOTO)) == 1) {
				changelogItem.setCheckForPhoto(true);
			} else {
				changelogItem.setCheckForPhoto(false);
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return changelogItem;

	}
	/**
	 * Always inserts a new row without checking for an existing pimId, so adding the same item
	 * twice creates a duplicate that the lookups above will then delete. res is the new row id, or
	 * -1 if the insert fails, not a row count.
	 */
	public long addChangelogItem(TableSyncChangelogItem changeLogItem) {
		ContentValues values = new ContentValues();

		values.put(TableSyncChangelog.TYPE, changeLogItem.getType());
		values.put(TableSyncChangelog.PIM_ID, changeLogItem.getPimId());
		values.put(TableSyncChangelog.PAB_ID, changeLogItem.getPabId());
		values.put(TableSyncChangelog.VERSION, changeLogItem.getVersion());
		values.put(TableSyncChangelog.HASH, changeLogItem.getHash());
		values.put(TableSyncChangelog.PHOTO_SIZE, changeLogItem.getPhotoSize());
		values.put(TableSyncChangelog.PHOTO_PARTIAL, changeLogItem.getPhotoPartial());
		values.put(TableSyncChangelog.PHOTO_URL, changeLogItem.getPhotoUrl());
		values.put(TableSyncChangelog.AB_ID, changeLogItem.getAddressbookId());
		values.put(TableSyncChangelog.LOOKUP_URI, changeLogItem.getLookupUri());
		values.put(TableSyncChangelog.RETRY_COUNT, changeLogItem.getRetryCount());
		// Stored as 1 or 0 so the "=1" filter in getAllItemsToPhotoCheck and the ==1 read-back
		// agree.
		values.put(TableSyncChangelog.CHECK_FOR_PHOTO, changeLogItem.getCheckForPhoto() ? 1 : 0);

		Ln.d("addChangelogItem - ");
		Ln.d("type            : %d", changeLogItem.getType());
		Ln.d("pimId           : %s", changeLogItem.getPimId());
		Ln.d("pabId           : %s", changeLogItem.getPabId());
		Ln.d("version         : %s", changeLogItem.getVersion());
		Ln.d("hash            : %d", changeLogItem.getHash());
		Ln.d("photo size      : %s", changeLogItem.getPhotoSize());
		Ln.d("photo partial   : %s", Arrays.toString(changeLogItem.getPhotoPartial()));
		Ln.d("lookup uri      : %s", changeLogItem.getLookupUri());
		Ln.d("retry count     : %d", changeLogItem.getRetryCount());
		Ln.d("check for photo : %b", changeLogItem.getCheckForPhoto());
		Ln.d("photo url       : %s", changeLogItem.getPhotoUrl());
		Ln.d("Addressbook Id  : %s", changeLogItem.getAddressbookId());

		long res = db.insert(TABLE_NAME, null, values);
		Ln.i("Insert Changelog item with PimId=%s - %d rows modified", changeLogItem.getPimId(), res);

		return res;
	}

	/**
	 * Overwrites the columns of every row whose PIM_ID matches and returns how many rows changed;
	 * 0 means no row had that pimId, and nothing is inserted in that case.
	 */
	public int updateChangelogItem(TableSyncChangelogItem changeLogItem) {
		ContentValues values = new ContentValues();

		//Add all the new values (same code as in addChangelogItem())
		values.put(TableSyncChangelog.TYPE, changeLogItem.getType());
		values.put(TableSyncChangelog.PIM_ID, changeLogItem.getPimId());
		values.put(TableSyncChangelog.PAB_ID, changeLogItem.getPabId());
		values.put(TableSyncChangelog.VERSION, changeLogItem.getVersion());
		values.put(TableSyncChangelog.HASH, changeLogItem.getHash());
		values.put(TableSyncChangelog.PHOTO_SIZE, changeLogItem.getPhotoSize());
		values.put(TableSyncChangelog.PHOTO_PARTIAL, changeLogItem.getPhotoPartial());
		values.put(TableSyncChangelog.PHOTO_URL, changeLogItem.getPhotoUrl());
		values.put(TableSyncChangelog.AB_ID, changeLogItem.getAddressbookId());
		values.put(TableSyncChangelog.LOOKUP_URI, changeLogItem.getLookupUri());
		values.put(TableSyncChangelog.RETRY_COUNT, changeLogItem.getRetryCount());
		values.put(TableSyncChangelog.CHECK_FOR_PHOTO, changeLogItem.getCheckForPhoto() ? 1 : 0);

		boolean checkForPhoto = changeLogItem.getCheckForPhoto();
		// For a raw contact at version "2" with no photo check and no photo URL, the four photo
		// columns are left as already stored. Example: type 1, version "2", check false, url ""
		// writes only type, ids, version, hash, address book id, lookup uri and retry count.
		// getVersion() must not be null here or equals throws.
		if(changeLogItem.getVersion().equals("2")
				&& !checkForPhoto
				&& Strings.isEmpty(changeLogItem.getPhotoUrl())
				&& changeLogItem.getType() == TYPE_RAW_CONTACT){

			Ln.d("Not updating change-log on contact id update reply with regard to contact photo");
			values.remove(TableSyncChangelog.PHOTO_SIZE);
			values.remove(TableSyncChangelog.PHOTO_PARTIAL);
			values.remove(TableSyncChangelog.PHOTO_URL);
			values.remove(TableSyncChangelog.CHECK_FOR_PHOTO);
		}

		Ln.d("updateChangelogItem - ");
		Ln.d("type            : %d", changeLogItem.getType());
		Ln.d("pimId           : %s", changeLogItem.getPimId());
		Ln.d("pabId           : %s", changeLogItem.getPabId());
		Ln.d("version         : %s", changeLogItem.getVersion());
		Ln.d("hash            : %d", changeLogItem.getHash());
		Ln.d("photo size      : %s", changeLogItem.getPhotoSize());
		Ln.d("photo partial   : %s", Arrays.toString(changeLogItem.getPhotoPartial()));
		Ln.d("lookup uri      : %s", changeLogItem.getLookupUri());
		Ln.d("retry count     : %d", changeLogItem.getRetryCount());
		Ln.d("check for photo : %b", changeLogItem.getCheckForPhoto());
		Ln.d("photo url       : %s", changeLogItem.getPhotoUrl());
		Ln.d("Addressbook Id  : %s", changeLogItem.getAddressbookId());

		// The pimId both selects the row and is written back, so an item whose PIM id has changed
		// matches no row.
		String[] whereArgs = {changeLogItem.getPimId()};
		int res = db.update(TABLE_NAME, values, PIM_ID + "=?", whereArgs);
		Ln
				.i("Updated Changelog item with PimId=%s - %d rows modified", changeLogItem
						.getPimId(), res);

		return res;
	}

	/**
	 * Appends to the caller's lists without clearing them. Unlike the map variant, rows of every
	 * retry count are included and the connected-book filter always applies.
	 */
	public void getAllIds(ArrayList<String> aggregateIds,
			ArrayList<String> rawContactIds, ArrayList<String> groupIds) {
		Cursor cursor = null;

		String[] projection = {
				TableSyncChangelog.PIM_ID,
				TableSyncChangelog.TYPE,
				TableSyncChangelog.AB_ID
		};

		// Computed before the main query; it opens and closes its own cursor on the same table.
		Set<String> connectedAddressBooks = getAddressBookConnectedStatus();

		try {
			cursor = db.query(TABLE_NAME, projection, null, null, null, null,
					null);

			if (cursor == null) {
				return;
			}

			if (!cursor.moveToFirst()) {
				return;
			}

			// The loop runs by count, so every path, including the skip below, must call
			// moveToNext once or the same row would be read again.
			for (int i=0; i<cursor.getCount(); i++) {

				/* Skip rows that belong to a connected address book */
				String addressbookId = cursor.getString(cursor.getColumnIndex(TableSyncChangelog.AB_ID));
				// The set never holds null, so rows with no address book id are kept.
				if(connectedAddressBooks.contains(addressbookId)){
					cursor.moveToNext();
					continue;
				}

				String pimId = cursor.getString(cursor.getColumnIndex(TableSyncChangelog.PIM_ID));
				int type = cursor.getInt(cursor.getColumnIndex(TableSyncChangelog.TYPE));

				switch (type) {

				case TableSyncChangelog.TYPE_AGGREGATE_CONTACT:
						aggregateIds.add(pimId);
						break;

				case TableSyncChangelog.TYPE_RAW_CONTACT:
						rawContactIds.add(pimId);
						break;

				case TableSyncChangelog.TYPE_GROUP:
						groupIds.add(pimId);
						break;


				default:
					Ln.d("Unknown sync item type in the database - %d", type);

				}

				cursor.moveToNext();
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}


	/**
	 * Fills four maps from rows with a retry count of 0. Raw contacts and ordinary groups map
	 * pimId to an integer version, aggregates are keyed by lookup URI instead of pimId, and PTT
	 * groups keep the version as text. A repeated key keeps the value of the last row read.
	 */
	public void getAllIds(HashMap<String, String> aggregateList, HashMap<String, Integer> rawContactList, HashMap<String, Integer> groupList, HashMap<String, String> pttGroupList){
		Cursor cursor = null;

		String[] projection = {
				TableSyncChangelog.PIM_ID,
				TableSyncChangelog.LOOKUP_URI,
				TableSyncChangelog.TYPE,
				TableSyncChangelog.AB_ID,
				TableSyncChangelog.VERSION,
				TableSyncChangelog.RETRY_COUNT
		};

		// SQLite accepts "==" as equality. A NULL retry count does not compare equal to 0, so such
		// rows are not returned.
		String selection = TableSyncChangelog.RETRY_COUNT + "==0";
		String[] selectionArgs = null;

		// When the non-syncable check is on, rows of connected address books are returned too.
		if (!Implementations.getAddressBookV2().getCheckNonSyncableContacts()) {

			Set<String> connectedAddressBooks = getAddressBookConnectedStatus();

			// One "AB_ID!=?" test per connected id keeps placeholders and arguments equal in
			// number. Example: connected ids {"a","b"} give "retry_count==0 AND ab_id!=? AND
			// ab_id!=?" with args ["a","b"]. A row with a null AB_ID fails such a test in SQL, so
			// it is left out whenever at least one connected book exists.
			for (int index = 0; index < connectedAddressBooks.size(); index++) {
				selection += " AND " + TableSyncChangelog.AB_ID + "!=?";
			}

			selectionArgs = connectedAddressBooks.toArray(new String[0]);
		}

		try {
			cursor = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null,
					null);

			if (cursor == null) {
				return;
			}

			if (!cursor.moveToFirst()) {
				return;
			}

			// The projection is fixed, so column indexes are looked up once outside the loop.
			final int pimIdColIdx = cursor.getColumnIndex(TableSyncChangelog.PIM_ID);
			final int lookupUriColIdx = cursor.getColumnIndex(TableSyncChangelog.LOOKUP_URI);
			final int typeColIdx = cursor.getColumnIndex(TableSyncChangelog.TYPE);
			final int versionColIdx = cursor.getColumnIndex(TableSyncChangelog.VERSION);

			final int len = cursor.getCount();
			Ln.d("Changelog query returned %d results", len);

			for(int i=0; i<len; i++){
				final String pimId = cursor.getString(pimIdColIdx);
				final String lookupUri = cursor.getString(lookupUriColIdx);
				final int type = cursor.getInt(typeColIdx);
				final String version = cursor.getString(versionColIdx);

	            switch (type) {

	            case TableSyncChangelog.TYPE_RAW_CONTACT:
	                // Integer.valueOf throws NumberFormatException if the stored version is not a
	                // decimal number.
	                rawContactList.put(pimId, Integer.valueOf(version));
	                break;

	            case TableSyncChangelog.TYPE_AGGREGATE_CONTACT:
	                aggregateList.put(lookupUri, version);
	                break;

	            case TableSyncChangelog.TYPE_GROUP:
	            	// Group ids beginning with "PTT_" go to pttGroupList with their version as
	            	// text; a null pimId would throw here.
	            	if (pimId.startsWith("PTT_")) {
	            		pttGroupList.put(pimId, version);
	            	} else {
	            		groupList.put(pimId, Integer.valueOf(version));
	            	}
	                break;

	            default:
	                Ln.d("Unknown sync item type in the database - %d", type);

	            }
			    cursor.moveToNext();
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * This method returns the set of all connected address-book ids,
	 * i.e. those whose sync adaptor account type is the connect account type.
	 */
	private Set<String> getAddressBookConnectedStatus(){
		Cursor cursor = null;

		Ln.d("getAddressBookConnectedStatus");

		Set<String> connectedAddressBooks = new HashSet<String>();

		try {
			// Only address book ids that appear in this table are considered, so a book with no
			// changelog rows never appears in the result.
			cursor = db.rawQuery("SELECT DISTINCT " + AB_ID + " FROM " + TABLE_NAME, null);

			if (cursor == null) {
				return connectedAddressBooks;
			}

			if (!cursor.moveToFirst()) {
				return connectedAddressBooks;
			}

			for(int i=0; i<cursor.getCount(); i++){

				String addressbookId = cursor.getString(cursor.getColumnIndex(TableSyncChangelog.AB_ID));

				// a null id is ignored, we simply move to the next item
				if(addressbookId == null){
					Ln.d("AddressBook at cursor position %d has null id: ignore it for connection status", cursor.getPosition());
					cursor.moveToNext();
					continue;
				}

				TableAddressBookItem addressbook = SyncQueue.getSyncQueue().getAddressBookById(addressbookId);

				// An id unknown to SyncQueue, or one whose account type is null or differs from
				// Utils.connectAccountType() ignoring case, counts as not connected.
				if (addressbook != null) {

					String syncAdaptorType = addressbook.getSyncAdaptorAccountType();

					Ln.d("getAddressBookConnectedStatus - syncAdaptorType is : %s", syncAdaptorType);

					if ((syncAdaptorType != null) && (syncAdaptorType.equalsIgnoreCase(Utils.connectAccountType()))) {
						connectedAddressBooks.add(addressbookId);
					}
				}

			    cursor.moveToNext();
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		Ln.d("getAddressBookConnectedStatus: %s", connectedAddressBooks);

		return connectedAddressBooks;
	}




	/**
	 * Returns a map containing all ids in the ChangeLog DataBase
	 * @return HashMap<PIM_ID><PAB_ID>
	 */
	public HashMap<String, String> getAllIds(){

		HashMap<String, String> ids = new HashMap<String, String>();
		Cursor cursor = null;

		String[] projection = {PIM_ID, PAB_ID};

		try {
			// Retrieve all the ids from the changelog
			cursor = db.query(TABLE_NAME, projection, null, null, null, null, null);

			if (cursor == null) {
				return ids;
			}

			if (!cursor.moveToFirst()) {
				return ids;
			}

			for (int i=0; i<cursor.getCount(); i++) {
				String pimId = cursor.getString(cursor.getColumnIndex(PIM_ID));
				String pabId = cursor.getString(cursor.getColumnIndex(PAB_ID));


                // Rows where either id is null or empty are skipped; retry count and address book
                // are not checked here.
                if ((pimId == null) || (pimId.length() == 0) ||
                        (pabId == null) || (pabId.length() == 0)) {
						cursor.moveToNext();
						continue;
				}

				// A pimId seen twice keeps the PAB id of the last row read.
				ids.put(pimId, pabId);

                cursor.moveToNext();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return ids;
	}

	/**
	 * Returns a fully populated item for every row flagged for a photo check, or an empty list,
	 * never null.
	 */
	public ArrayList<TableSyncChangelogItem> getAllItemsToPhotoCheck(){
		Ln.d("getAllItemsToPhotoCheck -");

		Cursor cursor = null;
		ArrayList<TableSyncChangelogItem> changelogItems = new ArrayList<TableSyncChangelogItem>();

		// Matches only rows stored with exactly 1, as addChangelogItem and updateChangelogItem
		// write it.
		String selection = TableSyncChangelog.CHECK_FOR_PHOTO + "=1";

		try{
			cursor = db.query(true, TABLE_NAME, null, selection, null, null, null, null, null);

			if (cursor == null) {
				return changelogItems;
			}

			if (cursor.moveToFirst() == false) {
				return changelogItems;
			}

			for(int i=0; i<cursor.getCount(); i++){

				TableSyncChangelogItem changelogItem = new TableSyncChangelogItem();

				changelogItem.setType(cursor.getInt(cursor
						.getColumnIndex(TableSyncChangelog.TYPE)));
				changelogItem.setPimId(cursor.getString(cursor
						.getColumnIndex(TableSyncChangelog.PIM_ID)));
				changelogItem.setPabId(cursor.getString(cursor
						.getColumnIndex(TableSyncChangelog.PAB_ID)));
				changelogItem.setVersion(cursor.getString(cursor
						.getColumnIndex(TableSyncChangelog.VERSION)));
				changelogItem.setHash(cursor.getInt(cursor
						.getColumnIndex(TableSyncChangelog.HASH)));
				changelogItem.setPhotoSize(cursor.getString(cursor
						.getColumnIndex(TableSyncChangelog.PHOTO_SIZE)));
				changelogItem.setPhotoPartial(cursor.getBlob(cursor
						.getColumnIndex(TableSyncChangelog.PHOTO_PARTIAL)));
				changelogItem.setPhotoUrl(cursor.getString(cursor
						.getColumnIndex(TableSyncChangelog.PHOTO_URL)));
				changelogItem.setAddressbookId(cursor.getString(cursor
						.getColumnIndex(TableSyncChangelog.AB_ID)));
				changelogItem.setLookupUri(cursor.getString(cursor
						.getColumnIndex(TableSyncChangelog.LOOKUP_URI)));
				changelogItem
						.setRetryCount(cursor.getInt(cursor
								.getColumnIndex(TableSyncChangelog.RETRY_COUNT)));

				if (cursor.getInt(cursor
						.getColumnIndex(TableSyncChangelog.CHECK_FOR_PHOTO)) == 1) {
					changelogItem.setCheckForPhoto(true);
				} else {
					changelogItem.setCheckForPhoto(false);
				}

				changelogItems.add(changelogItem);

			    cursor.moveToNext();
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		Ln.d("getAllItemsToPhotoCheck - Found %d items to check...", changelogItems.size());
		return changelogItems;
	}

	/**
	 * Removes every row with this pimId and returns how many were removed; getChangelogFromPIMId
	 * relies on this to clear duplicates.
	 */
	public int deletePIMObject(String pimId){
		String[] whereArgs = {pimId};
		return db.delete(TABLE_NAME, PIM_ID + "=?", whereArgs);
	}

	/**
	 * Runs one delete per id and sums the counts, so a repeated id adds 0 the second time; an
	 * empty collection returns 0 and logs.
	 */
	public int deletePIMObjects(Collection<String> pimIds){
		int ndeleted = 0;
		Iterator<String> iterator = pimIds.iterator();
		while(iterator.hasNext()){
			String[] whereArgs = {iterator.next()};
			ndeleted+= db.delete(TABLE_NAME, PIM_ID + "=?", whereArgs);
        }
        if(ndeleted == 0){
            Ln.d("Attempted to delete PIM objs %s resulted in no deletions", pimIds);
        }
		return ndeleted;
	}

	/**
	 * Removes every row with this pabId and returns the count; getChangelogFromPABId uses it to
	 * clear duplicates.
	 */
	public int deletePABObject(String pabId){
		String[] whereArgs = {pabId};
		return db.delete(TABLE_NAME, PAB_ID + "=?", whereArgs);
	}

	/**
	 * One delete per id with the counts summed; repeated ids in the list add 0 after the first.
	 */
	public int deletePABObjects(ArrayList<String> pabIds){
		int ndeleted = 0;
		for(String id : pabIds){
			String[] whereArgs = {id};
			ndeleted+= db.delete(TABLE_NAME, PAB_ID + "=?", whereArgs);
		}
		return ndeleted;
	}

	/**
	 * Same as the list overload, for callers that hold a set of PAB ids.
	 */
	public int deletePABObjects(Set<String> pabIds){
		int ndeleted = 0;
		for(String id : pabIds){
			String[] whereArgs = {id};
			ndeleted+= db.delete(TABLE_NAME, PAB_ID + "=?", whereArgs);
		}
		return ndeleted;
	}
}
