package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the device's contacts provider (AOSP ContactsProvider2, authority {@code com.android.contacts}), which
 * Robolectric does not have. An in-memory SQLite database holds raw contacts, data rows, groups, settings and
 * aggregation exceptions; contacts are aggregated from them after every change: one contact per raw contact, except
 * raw contacts joined by a KEEP_TOGETHER exception. Deleting a raw contact of an account marks it deleted and dirty
 * (sync adapters and local raw contacts delete it outright); changes made by callers that are not sync adapters
 * bump the version and set the dirty flag. The owner profile is kept in the same tables, apart from the rest.
 */
public class ContactsProvider2 extends ContentProvider {

	private static final int CONTACTS = 1, CONTACTS_ID = 2, CONTACTS_ID_DATA = 3, CONTACTS_ID_PHOTO = 4,
			CONTACTS_LOOKUP = 5, CONTACTS_LOOKUP_ID = 6, CONTACTS_FILTER = 7, RAW_CONTACTS = 10, RAW_CONTACTS_ID = 11,
			DATA = 20, DATA_ID = 21, PHONES = 22, GROUPS = 30, GROUPS_ID = 31, GROUPS_SUMMARY = 32, SETTINGS = 40,
			AGGREGATION_EXCEPTIONS = 50, PROFILE = 60, PROFILE_DATA = 61, PROFILE_RAW_CONTACTS = 62;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "contacts", CONTACTS);
		MATCHER.addURI(a, "contacts/#", CONTACTS_ID);
		MATCHER.addURI(a, "contacts/#/data", CONTACTS_ID_DATA);
		MATCHER.addURI(a, "contacts/#/photo", CONTACTS_ID_PHOTO);
		MATCHER.addURI(a, "contacts/lookup/*", CONTACTS_LOOKUP);
		MATCHER.addURI(a, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
		MATCHER.addURI(a, "contacts/filter/*", CONTACTS_FILTER);
		MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACTS_ID);
		MATCHER.addURI(a, "data", DATA);
		MATCHER.addURI(a, "data/#", DATA_ID);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "groups", GROUPS);
		MATCHER.addURI(a, "groups/#", GROUPS_ID);
		MATCHER.addURI(a, "groups_summary", GROUPS_SUMMARY);
		MATCHER.addURI(a, "settings", SETTINGS);
		MATCHER.addURI(a, "aggregation_exceptions", AGGREGATION_EXCEPTIONS);
		MATCHER.addURI(a, "profile", PROFILE);
		MATCHER.addURI(a, "profile/data", PROFILE_DATA);
		MATCHER.addURI(a, "profile/raw_contacts", PROFILE_RAW_CONTACTS);
	}

	/**
	 * The status and presence columns of these views are always NULL here, while the real provider
	 * fills them from status updates.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT,"
			+ " account_type TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0,"
			+ " deleted INTEGER NOT NULL DEFAULT 0, name_verified INTEGER NOT NULL DEFAULT 0, display_name TEXT,"
			+ " display_name_source INTEGER NOT NULL DEFAULT 0, sync1 TEXT, is_profile INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
			+ " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
			+ " is_super_primary INTEGER NOT NULL DEFAULT 0, data_version INTEGER NOT NULL DEFAULT 0, data1 TEXT,"
			+ " data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT,"
			+ " data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT)",
		"CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
			+ " sourceid TEXT, version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0, title TEXT,"
			+ " notes TEXT, system_id TEXT, deleted INTEGER NOT NULL DEFAULT 0, group_visible INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE agg_exceptions (type INTEGER NOT NULL, raw_contact_id1 INTEGER NOT NULL,"
			+ " raw_contact_id2 INTEGER NOT NULL, UNIQUE (raw_contact_id1, raw_contact_id2))",
		"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name_raw_contact_id INTEGER, display_name TEXT,"
			+ " display_name_source INTEGER NOT NULL DEFAULT 0, photo_id INTEGER, photo_uri TEXT, lookup TEXT,"
			+ " starred INTEGER NOT NULL DEFAULT 0, has_phone_number INTEGER NOT NULL DEFAULT 0,"
			+ " in_visible_group INTEGER NOT NULL DEFAULT 1, times_contacted INTEGER NOT NULL DEFAULT 0,"
			+ " last_time_contacted INTEGER, is_profile INTEGER NOT NULL DEFAULT 0)",
		"CREATE VIEW view_contacts AS SELECT contacts.*, NULL AS contact_status, NULL AS contact_status_icon,"
			+ " NULL AS contact_status_label, NULL AS contact_status_res_package, NULL AS contact_status_ts,"
			+ " NULL AS contact_presence FROM contacts",
		"CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id, raw_contacts.account_name"
			+ " AS account_name, raw_contacts.account_type AS account_type, raw_contacts.sourceid AS sourceid,"
			+ " raw_contacts.version AS version, raw_contacts.dirty AS dirty, raw_contacts.deleted AS deleted,"
			+ " raw_contacts.sync1 AS sync1, raw_contacts.is_profile AS is_profile, contacts.display_name AS display_name,"
			+ " contacts.display_name_source AS display_name_source, contacts.lookup AS lookup, contacts.photo_id AS"
			+ " photo_id, contacts.photo_uri AS photo_uri, contacts.in_visible_group AS in_visible_group,"
			+ " contacts.has_phone_number AS has_phone_number, groups.sourceid AS group_sourceid, NULL AS status,"
			+ " NULL AS status_ts"
			+ " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id"
			+ " LEFT JOIN contacts ON raw_contacts.contact_id = contacts._id LEFT JOIN groups ON data.mimetype = '"
			+ GroupMembership.CONTENT_ITEM_TYPE + "' AND groups._id = data.data1",
		"CREATE VIEW view_groups_summary AS SELECT groups.*, (SELECT COUNT(DISTINCT r.contact_id) FROM data d"
			+ " JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE d.mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE
			+ "' AND d.data1 = groups._id AND r.deleted = 0) AS summ_count, (SELECT COUNT(DISTINCT r.contact_id)"
			+ " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN contacts c ON r.contact_id = c._id"
			+ " WHERE d.mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE + "' AND d.data1 = groups._id"
			+ " AND r.deleted = 0 AND c.has_phone_number = 1) AS summ_phones FROM groups",
	};

	/** Display name sources by mimetype, as ContactsContract.DisplayNameSources ranks them. */
	private static final Map<String, Integer> NAME_SOURCES = new HashMap<String, Integer>();
	static {
		NAME_SOURCES.put(StructuredName.CONTENT_ITEM_TYPE, 40);
		NAME_SOURCES.put(Nickname.CONTENT_ITEM_TYPE, 35);
		NAME_SOURCES.put(Organization.CONTENT_ITEM_TYPE, 30);
		NAME_SOURCES.put(Phone.CONTENT_ITEM_TYPE, 20);
		NAME_SOURCES.put(Email.CONTENT_ITEM_TYPE, 10);
	}

	private SQLiteDatabase mDb;
	private boolean mInBatch;
	private final Map<String, Set<String>> mColumns = new HashMap<String, Set<String>>();

	@Override
	public boolean onCreate() {
		mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : SCHEMA) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		for (String table : new String[] { "raw_contacts", "data", "groups", "settings" }) {
			Set<String> columns = new HashSet<String>();
			Cursor c = mDb.rawQuery("PRAGMA table_info(" + table + ")", null);
			while (c.moveToNext()) {
				columns.add(c.getString(1));
			}
			c.close();
			mColumns.put(table, columns);
		}
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// This gives null for every URI, while the real provider returns the MIME type of its
		// contacts, raw contacts, data and groups.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		int match = MATCHER.match(uri);
		switch (match) {
			case CONTACTS:
			case PROFILE:
				qb.setTables("view_contacts");
				qb.appendWhere("is_profile=" + (match == PROFILE ? 1 : 0));
				break;
			case CONTACTS_ID:
			case CONTACTS_LOOKUP:
			case CONTACTS_LOOKUP_ID:
				qb.setTables("view_contacts");
				qb.appendWhere("_id=" + contactId(uri, match));
				break;
			case CONTACTS_FILTER:
				qb.setTables("view_contacts");
				// Only a substring of the display name counts here, while the real provider also
				// matches other name parts, emails and phone numbers.
				qb.appendWhere("is_profile=0 AND display_name LIKE ");
				qb.appendWhereEscapeString("%" + uri.getLastPathSegment() + "%");
				break;
			case CONTACTS_ID_DATA:
				qb.setTables("view_data");
				qb.appendWhere("contact_id=" + uri.getPathSegments().get(1));
				break;
			case CONTACTS_ID_PHOTO:
				qb.setTables("view_data");
				qb.appendWhere("_id=(SELECT photo_id FROM contacts WHERE _id=" + uri.getPathSegments().get(1) + ")");
				break;
			case RAW_CONTACTS:
			case PROFILE_RAW_CONTACTS:
				qb.setTables("raw_contacts");
				qb.appendWhere("is_profile=" + (match == PROFILE_RAW_CONTACTS ? 1 : 0));
				break;
			case RAW_CONTACTS_ID:
				qb.setTables("raw_contacts");
				qb.appendWhere("_id=" + ContentUris.parseId(uri));
				break;
			case DATA:
			case PROFILE_DATA:
				qb.setTables("view_data");
				qb.appendWhere("is_profile=" + (match == PROFILE_DATA ? 1 : 0));
				break;
			case DATA_ID:
				qb.setTables("view_data");
				qb.appendWhere("_id=" + ContentUris.parseId(uri));
				break;
			case PHONES:
				qb.setTables("view_data");
				qb.appendWhere("is_profile=0 AND mimetype='" + Phone.CONTENT_ITEM_TYPE + "'");
				break;
			case GROUPS:
				qb.setTables("groups");
				break;
			case GROUPS_ID:
				qb.setTables("groups");
				qb.appendWhere("_id=" + ContentUris.parseId(uri));
				break;
			case GROUPS_SUMMARY:
				qb.setTables("view_groups_summary");
				break;
			case SETTINGS:
				qb.setTables("settings");
				break;
			case AGGREGATION_EXCEPTIONS:
				qb.setTables("agg_exceptions");
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String accountName = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME);
		if (accountName != null) {
			boolean where = match != GROUPS && match != GROUPS_SUMMARY && match != SETTINGS && match != AGGREGATION_EXCEPTIONS;
			qb.appendWhere((where ? " AND " : "") + "account_name=" + sql(accountName) + " AND account_type IS "
					+ sql(uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE)));
		}
		if (projection != null) {
			projection = projection.clone();
			for (int i = 0; i < projection.length; i++) {
				if ("_count".equals(projection[i])) {
					projection[i] = "COUNT(*) AS _count";
				}
			}
		}
		try {
			Cursor cursor = qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;
		} catch (SQLiteException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** The id of the contact the contact or lookup URI stands for, -1 if none. */
	private long contactId(Uri uri, int match) {
		if (match == CONTACTS_ID) {
			return ContentUris.parseId(uri);
		}
		String key = uri.getPathSegments().get(2);
		if (match == CONTACTS_LOOKUP_ID && count("contacts", "_id=? AND lookup=?", ContentUris.parseId(uri), key) > 0) {
			return ContentUris.parseId(uri);
		}
		// the contact may have been joined or split since: find it by one of its raw contacts
		for (String part : key.split("\\.")) {
			Long id = longOf("SELECT contact_id FROM raw_contacts WHERE deleted=0 AND _id=?", part.substring(1));
			if (id != null) {
				return id;
			}
		}
		return -1;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		boolean sync = isSyncAdapter(uri);
		ContentValues v = new ContentValues(values);
		Uri result;
		switch (MATCHER.match(uri)) {
			case RAW_CONTACTS:
			case PROFILE_RAW_CONTACTS:
				v = columnsOf("raw_contacts", v);
				v.remove("contact_id");
				v.put("version", 1);
				if (!sync) {
					v.put("dirty", 1);
				}
				v.put("is_profile", MATCHER.match(uri) == PROFILE_RAW_CONTACTS ? 1 : 0);
				result = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
						mDb.insertOrThrow("raw_contacts", null, v));
				break;
			case DATA:
			case PHONES:
				if (MATCHER.match(uri) == PHONES) {
					v.put("mimetype", Phone.CONTENT_ITEM_TYPE);
				}
				resolveGroupSourceId(v);
				v = columnsOf("data", v);
				composeName(v, null);
				long id = mDb.insertOrThrow("data", null, v);
				touchRawContacts("SELECT raw_contact_id FROM data WHERE _id=" + id, sync);
				result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
				break;
			case GROUPS:
				v = columnsOf("groups", v);
				v.put("version", 1);
				if (!sync) {
					v.put("dirty", 1);
				}
				result = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, mDb.insertOrThrow("groups", null, v));
				break;
			case SETTINGS:
				v = columnsOf("settings", v);
				String where = "account_name IS " + sql(v.getAsString("account_name")) + " AND account_type IS "
						+ sql(v.getAsString("account_type"));
				if (mDb.update("settings", v, where, null) == 0) {
					mDb.insertOrThrow("settings", null, v);
				}
				result = ContactsContract.Settings.CONTENT_URI;
				break;
			default:
				throw new UnsupportedOperationException("Cannot insert into " + uri);
		}
		changed();
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		boolean sync = isSyncAdapter(uri);
		int count = 0;
		switch (MATCHER.match(uri)) {
			case RAW_CONTACTS:
			case RAW_CONTACTS_ID: {
				ContentValues v = columnsOf("raw_contacts", values);
				v.remove("_id");
				v.remove("contact_id");
				v.remove("version");
				v.remove("is_profile");
				if (!sync) {
					v.put("dirty", 1);
				}
				for (long id : ids("raw_contacts", uri, selection, selectionArgs)) {
					if (v.size() > 0) {
						mDb.update("raw_contacts", v, "_id=" + id, null);
					}
					mDb.execSQL("UPDATE raw_contacts SET version=version+1 WHERE _id=" + id);
					count++;
				}
				break;
			}
			case DATA:
			case DATA_ID:
			case PHONES: {
				ContentValues given = new ContentValues(values);
				resolveGroupSourceId(given);
				given = columnsOf("data", given);
				given.remove("_id");
				given.remove("raw_contact_id");
				given.remove("data_version");
				for (long id : ids("view_data", uri, selection, selectionArgs)) {
					ContentValues v = new ContentValues(given);
					composeName(v, id);
					if (v.size() > 0) {
						mDb.update("data", v, "_id=" + id, null);
					}
					mDb.execSQL("UPDATE data SET data_version=data_version+1 WHERE _id=" + id);
					touchRawContacts("SELECT raw_contact_id FROM data WHERE _id=" + id, sync);
					count++;
				}
				break;
			}
			case GROUPS:
			case GROUPS_ID: {
				ContentValues v = columnsOf("groups", values);
				v.remove("_id");
				v.remove("version");
				if (!sync) {
					v.put("dirty", 1);
				}
				for (long id : ids("groups", uri, selection, selectionArgs)) {
					mDb.update("groups", v, "_id=" + id, null);
					mDb.execSQL("UPDATE groups SET version=version+1 WHERE _id=" + id);
					count++;
				}
				break;
			}
			case SETTINGS:
				count = mDb.update("settings", columnsOf("settings", values), selection, selectionArgs);
				break;
			case AGGREGATION_EXCEPTIONS: {
				long id1 = values.getAsLong(AggregationExceptions.RAW_CONTACT_ID1);
				long id2 = values.getAsLong(AggregationExceptions.RAW_CONTACT_ID2);
				String[] pair = { String.valueOf(Math.min(id1, id2)), String.valueOf(Math.max(id1, id2)) };
				mDb.delete("agg_exceptions", "raw_contact_id1=? AND raw_contact_id2=?", pair);
				int type = values.getAsInteger(AggregationExceptions.TYPE);
				if (type != AggregationExceptions.TYPE_AUTOMATIC) {
					ContentValues v = new ContentValues();
					v.put("type", type);
					v.put("raw_contact_id1", pair[0]);
					v.put("raw_contact_id2", pair[1]);
					mDb.insertOrThrow("agg_exceptions", null, v);
				}
				count = 1;
				break;
			}
			default:
				throw new UnsupportedOperationException("Cannot update " + uri);
		}
		changed();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		boolean sync = isSyncAdapter(uri);
		int match = MATCHER.match(uri);
		int count = 0;
		switch (match) {
			case CONTACTS_ID:
			case CONTACTS_LOOKUP:
			case CONTACTS_LOOKUP_ID:
				selection = "contact_id=" + contactId(uri, match);
				selectionArgs = null;
				// fall through: a contact is deleted with its raw contacts
			case RAW_CONTACTS:
			case RAW_CONTACTS_ID:
				for (long id : ids("raw_contacts", uri, selection, selectionArgs)) {
					if (sync || count("raw_contacts", "_id=? AND account_name IS NULL", id) > 0) {
						mDb.delete("data", "raw_contact_id=" + id, null);
						mDb.delete("agg_exceptions", "raw_contact_id1=" + id + " OR raw_contact_id2=" + id, null);
						mDb.delete("raw_contacts", "_id=" + id, null);
					} else {
						mDb.execSQL("UPDATE raw_contacts SET deleted=1, dirty=1, version=version+1 WHERE _id=" + id);
					}
					count++;
				}
				break;
			case DATA:
			case DATA_ID:
				for (long id : ids("view_data", uri, selection, selectionArgs)) {
					touchRawContacts("SELECT raw_contact_id FROM data WHERE _id=" + id, sync);
					mDb.delete("data", "_id=" + id, null);
					count++;
				}
				break;
			case GROUPS:
			case GROUPS_ID:
				for (long id : ids("groups", uri, selection, selectionArgs)) {
					if (sync) {
						mDb.delete("data", "mimetype=? AND data1=?",
								new String[] { GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(id) });
						mDb.delete("groups", "_id=" + id, null);
					} else {
						mDb.execSQL("UPDATE groups SET deleted=1, dirty=1, version=version+1 WHERE _id=" + id);
					}
					count++;
				}
				break;
			case SETTINGS:
				count = mDb.delete("settings", selection, selectionArgs);
				break;
			default:
				throw new UnsupportedOperationException("Cannot delete " + uri);
		}
		changed();
		return count;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		mDb.beginTransaction();
		mInBatch = true;
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			mInBatch = false;
			changed();
			mDb.setTransactionSuccessful();
			return results;
		} finally {
			mInBatch = false;
			mDb.endTransaction();
		}
	}

	private static String sql(String value) {
		return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
	}

	private static boolean isSyncAdapter(Uri uri) {
		return "true".equals(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
	}

	/** The values whose keys are columns of the table; the rest (read-only columns read back) are dropped. */
	private ContentValues columnsOf(String table, ContentValues values) {
		ContentValues v = new ContentValues();
		for (String key : values.keySet()) {
			if (mColumns.get(table).contains(key)) {
				v.putObject(key, values.get(key));
			}
		}
		return v;
	}

	/** Ids of the rows of the table (or view) selected by the URI's id, if any, and the selection. */
	private List<Long> ids(String table, Uri idUri, String selection, String[] selectionArgs) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		int match = idUri == null ? UriMatcher.NO_MATCH : MATCHER.match(idUri);
		if (match == RAW_CONTACTS_ID || match == DATA_ID || match == GROUPS_ID) {
			qb.appendWhere("_id=" + ContentUris.parseId(idUri));
		} else if (match == PHONES) {
			qb.appendWhere("mimetype='" + Phone.CONTENT_ITEM_TYPE + "'");
		}
		List<Long> ids = new ArrayList<Long>();
		Cursor c = qb.query(mDb, new String[] { "_id" }, selection, selectionArgs, null, null, null);
		while (c.moveToNext()) {
			ids.add(c.getLong(0));
		}
		c.close();
		return ids;
	}

	private long count(String table, String where, Object... args) {
		String[] s = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			s[i] = String.valueOf(args[i]);
		}
		return DatabaseUtils.queryNumEntries(mDb, table, where, s);
	}

	private Long longOf(String sql, String arg) {
		Cursor c = mDb.rawQuery(sql, new String[] { arg });
		try {
			return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : null;
		} finally {
			c.close();
		}
	}

	/** Membership rows given by the group's source id point at the group's row. */
	private void resolveGroupSourceId(ContentValues v) {
		String sourceId = v.getAsString(GroupMembership.GROUP_SOURCE_ID);
		if (sourceId != null && v.get(GroupMembership.GROUP_ROW_ID) == null) {
			v.put(GroupMembership.GROUP_ROW_ID, longOf("SELECT _id FROM groups WHERE sourceid=?", sourceId));
		}
	}

	/**
	 * A structured name's display name follows its parts, unless it is itself the value being set: on insert when it
	 * is missing, on update when a part changes and the display name does not.
	 */
	private void composeName(ContentValues v, Long dataId) {
		String[] parts = { StructuredName.PREFIX, StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME,
				StructuredName.FAMILY_NAME, StructuredName.SUFFIX };
		ContentValues row = new ContentValues();
		if (dataId != null) {
			Cursor c = mDb.query("data", null, "_id=" + dataId, null, null, null, null);
			if (c.moveToFirst()) {
				for (String column : new String[] { "mimetype", StructuredName.DISPLAY_NAME }) {
					row.put(column, c.getString(c.getColumnIndex(column)));
				}
				for (String part : parts) {
					row.put(part, c.getString(c.getColumnIndex(part)));
				}
			}
			c.close();
		}
		row.putAll(v);
		if (!StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString("mimetype"))) {
			return;
		}
		String displayName = row.getAsString(StructuredName.DISPLAY_NAME);
		boolean partChanged = dataId == null;
		if (dataId != null) {
			for (String part : parts) {
				partChanged |= v.containsKey(part);
			}
			if (v.containsKey(StructuredName.DISPLAY_NAME) && !eq(displayName, oldValue(dataId, StructuredName.DISPLAY_NAME))) {
				return;
			}
		}
		StringBuilder name = new StringBuilder();
		for (String part : parts) {
			String value = row.getAsString(part);
			if (value != null && value.trim().length() > 0) {
				name.append(name.length() > 0 ? " " : "").append(value.trim());
			}
		}
		if (partChanged && name.length() > 0 && (dataId != null || displayName == null || displayName.length() == 0)) {
			v.put(StructuredName.DISPLAY_NAME, name.toString());
		}
	}

	private String oldValue(long dataId, String column) {
		Cursor c = mDb.rawQuery("SELECT " + column + " FROM data WHERE _id=" + dataId, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** A change to a raw contact's data is a change to the raw contact. */
	private void touchRawContacts(String idQuery, boolean sync) {
		mDb.execSQL("UPDATE raw_contacts SET version=version+1" + (sync ? "" : ", dirty=1") + " WHERE _id IN (" + idQuery + ")");
	}

	/** After a change (or a whole batch) the contacts are aggregated again and observers told. */
	private void changed() {
		if (mInBatch) {
			return;
		}
		aggregate();
		for (Uri uri : new Uri[] { ContactsContract.Contacts.CONTENT_URI, ContactsContract.RawContacts.CONTENT_URI,
				ContactsContract.Data.CONTENT_URI, ContactsContract.Groups.CONTENT_URI }) {
			// No sync is requested here, while the real provider asks for one after changes made
			// by callers that are not sync adapters.
			getContext().getContentResolver().notifyChange(uri, null, false);
		}
	}

	/**
	 * The real provider also joins raw contacts automatically when their names, phones or emails
	 * match. Here only KEEP_TOGETHER exceptions join them.
	 */
	private void aggregate() {
		// raw contacts joined by KEEP_TOGETHER exceptions form one contact; each other raw contact is a contact
		Map<Long, Long> parent = new TreeMap<Long, Long>();
		Map<Long, Long> oldContact = new HashMap<Long, Long>();
		Cursor c = mDb.rawQuery("SELECT _id, contact_id FROM raw_contacts WHERE deleted=0", null);
		while (c.moveToNext()) {
			parent.put(c.getLong(0), c.getLong(0));
			oldContact.put(c.getLong(0), c.isNull(1) ? null : c.getLong(1));
		}
		c.close();
		c = mDb.rawQuery("SELECT raw_contact_id1, raw_contact_id2 FROM agg_exceptions WHERE type="
				+ AggregationExceptions.TYPE_KEEP_TOGETHER, null);
		while (c.moveToNext()) {
			if (parent.containsKey(c.getLong(0)) && parent.containsKey(c.getLong(1))) {
				parent.put(root(parent, c.getLong(0)), root(parent, c.getLong(1)));
			}
		}
		c.close();
		Map<Long, List<Long>> groups = new TreeMap<Long, List<Long>>();
		for (Long id : parent.keySet()) {
			Long root = root(parent, id);
			if (!groups.containsKey(root)) {
				groups.put(root, new ArrayList<Long>());
			}
			groups.get(root).add(id);
		}
		mDb.execSQL("UPDATE raw_contacts SET contact_id=NULL WHERE deleted=1");
		Set<Long> kept = new HashSet<Long>();
		for (List<Long> members : groups.values()) {
			Long contactId = null;
			for (Long raw : members) {
				Long old = oldContact.get(raw);
				if (contactId == null && old != null && !kept.contains(old) && count("contacts", "_id=?", old) > 0) {
					contactId = old;
				}
			}
			if (contactId == null) {
				ContentValues v = new ContentValues();
				v.putNull("display_name");
				contactId = mDb.insertOrThrow("contacts", null, v);
			}
			kept.add(contactId);
			String in = members.toString().replace('[', '(').replace(']', ')');
			mDb.execSQL("UPDATE raw_contacts SET contact_id=" + contactId + " WHERE _id IN " + in);
			updateContact(contactId, members, in);
		}
		mDb.execSQL("DELETE FROM contacts WHERE _id NOT IN (SELECT contact_id FROM raw_contacts WHERE deleted=0)");
	}

	private static Long root(Map<Long, Long> parent, Long id) {
		while (!parent.get(id).equals(id)) {
			id = parent.get(id);
		}
		return id;
	}

	/** Computes the contact's columns from its raw contacts and their data. */
	private void updateContact(long contactId, List<Long> members, String in) {
		for (Long raw : members) {
			String bestName = null;
			int bestSource = 0;
			Cursor c = mDb.rawQuery("SELECT mimetype, data1 FROM data WHERE raw_contact_id=" + raw
					+ " AND data1 IS NOT NULL AND data1 != '' ORDER BY is_primary DESC, _id", null);
			while (c.moveToNext()) {
				Integer source = NAME_SOURCES.get(c.getString(0));
				if (source != null && source > bestSource) {
					bestSource = source;
					bestName = c.getString(1);
				}
			}
			c.close();
			ContentValues v = new ContentValues();
			v.put("display_name", bestName);
			v.put("display_name_source", bestSource);
			mDb.update("raw_contacts", v, "_id=" + raw, null);
		}
		ContentValues v = new ContentValues();
		Cursor c = mDb.rawQuery("SELECT _id, display_name, display_name_source, is_profile FROM raw_contacts WHERE _id IN "
				+ in + " ORDER BY name_verified DESC, display_name_source DESC, _id", null);
		c.moveToFirst();
		v.put("name_raw_contact_id", c.getLong(0));
		v.put("display_name", c.getString(1));
		v.put("display_name_source", c.getInt(2));
		v.put("is_profile", c.getInt(3));
		c.close();
		Long photoId = longOf("SELECT _id FROM data WHERE mimetype=? AND data15 IS NOT NULL AND raw_contact_id IN " + in
				+ " ORDER BY is_super_primary DESC, is_primary DESC, _id LIMIT 1", Photo.CONTENT_ITEM_TYPE);
		v.put("photo_id", photoId);
		String photoUri = photoId == null ? null : ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
				contactId).buildUpon().appendPath(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY).toString();
		v.put("photo_uri", photoUri);
		StringBuilder lookup = new StringBuilder();
		for (Long raw : members) {
			// The key is 'r' followed by each raw contact id, joined by dots: raw contacts 3 and 7
			// give "r3.r7". The real provider builds keys from source ids and names, so keys made
			// here do not match its keys.
			lookup.append(lookup.length() > 0 ? "." : "").append('r').append(raw);
		}
		v.put("lookup", lookup.toString());
		v.put("has_phone_number", count("data", "mimetype=? AND raw_contact_id IN " + in, Phone.CONTENT_ITEM_TYPE) > 0 ? 1 : 0);
		// visible when a raw contact is in a visible group, or in no group and local or shown ungrouped for its account
		v.put("in_visible_group", count("raw_contacts r", "r._id IN " + in + " AND (EXISTS (SELECT 1 FROM data d JOIN groups g"
				+ " ON d.data1=g._id WHERE d.raw_contact_id=r._id AND d.mimetype=? AND g.group_visible=1) OR (NOT EXISTS"
				+ " (SELECT 1 FROM data d WHERE d.raw_contact_id=r._id AND d.mimetype=?) AND (r.account_name IS NULL OR"
				+ " EXISTS (SELECT 1 FROM settings s WHERE s.account_name=r.account_name AND s.account_type=r.account_type"
				+ " AND s.ungrouped_visible=1))))", GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.CONTENT_ITEM_TYPE) > 0 ? 1 : 0);
		mDb.update("contacts", v, "_id=" + contactId, null);
	}
}
