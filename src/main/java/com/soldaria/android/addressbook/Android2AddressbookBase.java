package com.soldaria.android.addressbook;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.midp.contacts.AndroidContact;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

import net.cp.contacts.MinimalContactDetails;
import net.cp.contacts.impl.CContactId;

/**
 * The native address book on the Android 2.0 contacts API (ContactsContract). A contact of this interface is a raw
 * contact: its identifier is the raw contact id. Names are written and read as structured names, phone numbers,
 * emails and the note by the base class; subclasses add the device's own fields (dispatch / PTT numbers).
 */
public class Android2AddressbookBase implements NativeAddressbookInterface {

	/** Mapping of contact field and attribute to the database type of the device's extra fields. */
	protected static final AttributeMapping ATTR_MAPPINGS = new AttributeMapping();

	/** Contact phone fields and the Phone.TYPE each is stored with; the first field of a type is the one read. */
	private static final int[][] PHONE_TYPES = { { AndroidContact.TEL_HOME, Phone.TYPE_HOME },
			{ AndroidContact.TEL_WORK, Phone.TYPE_WORK }, { AndroidContact.TEL_MOBILE_HOME, Phone.TYPE_MOBILE },
			{ AndroidContact.TEL_MOBILE_WORK, Phone.TYPE_WORK_MOBILE }, { AndroidContact.TEL_MOBILE_OTHER, Phone.TYPE_MOBILE },
			{ AndroidContact.TEL_FAX_HOME, Phone.TYPE_FAX_HOME }, { AndroidContact.TEL_FAX_WORK, Phone.TYPE_FAX_WORK },
			{ AndroidContact.TEL_FAX_OTHER, Phone.TYPE_OTHER_FAX }, { AndroidContact.TEL_OTHER, Phone.TYPE_OTHER } };

	/** Contact email fields and the Email.TYPE each is stored with. */
	private static final int[][] EMAIL_TYPES = { { AndroidContact.EMAIL_HOME, Email.TYPE_HOME },
			{ AndroidContact.EMAIL_WORK, Email.TYPE_WORK }, { AndroidContact.EMAIL_OTHER, Email.TYPE_OTHER } };

	/** The structured name columns of AndroidContact.NAME_FIELDS, in their order. */
	private static final String[] NAME_COLUMNS = { StructuredName.PREFIX, StructuredName.GIVEN_NAME,
			StructuredName.MIDDLE_NAME, StructuredName.FAMILY_NAME, StructuredName.SUFFIX };

	/** The note field of a contact. */
	private static final int NOTE = 108;

	protected final Context iContext;

	protected final ContentResolver iResolver;

	private final Map<AddressbookObserver, Android2AddressbookBase$ContactsObserver> iObservers =
			new HashMap<AddressbookObserver, Android2AddressbookBase$ContactsObserver>();

	public Android2AddressbookBase(Context context) {
		iContext = context;
		iResolver = context.getContentResolver();
	}

	@Override
	public void registerObserver(AddressbookObserver observer) {
		Android2AddressbookBase$ContactsObserver contentObserver =
				new Android2AddressbookBase$ContactsObserver(this, new Handler(Looper.getMainLooper()), observer);
		iObservers.put(observer, contentObserver);
		iResolver.registerContentObserver(Contacts.CONTENT_URI, true, contentObserver);
	}

	@Override
	public void deRegisterObserver(AddressbookObserver observer) {
		Android2AddressbookBase$ContactsObserver contentObserver = iObservers.remove(observer);
		if (contentObserver != null) {
			iResolver.unregisterContentObserver(contentObserver);
		}
	}

	/**
	 * @return the number of visible contacts
	 */
	long queryContactCount() throws AddressbookException {
		Cursor c = iResolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID },
				Contacts.IN_VISIBLE_GROUP + " = '1'", null, null);
		if (c == null) {
			throw new AddressbookException("Could not count the contacts", null);
		}
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Override
	public ArrayList<MinimalContactDetails> readMinimalContacts(Observer progress) {
		ArrayList<MinimalContactDetails> result = new ArrayList<MinimalContactDetails>();
		try {
			CursorEnumeration chunks = new Android2AddressbookBase$VisibleContactsChunkEnumeration(this,
					new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, Contacts.DISPLAY_NAME);
			while (chunks.hasMoreElements()) {
				Cursor c = chunks.nextElement();
				try {
					while (c != null && c.moveToNext()) {
						result.add(new MinimalContactDetails(new CContactId(c.getLong(0)), c.getString(1)));
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}
				if (progress != null) {
					progress.update(null, result.size());
				}
			}
		} catch (AddressbookException e) {
			Ln.e(e, "Could not read the minimal contacts");
		}
		return result;
	}

	@Override
	public ArrayList<String> readListOfAllContactIds() throws AddressbookException {
		Cursor c = iResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				RawContacts.DELETED + "=0", null, RawContacts._ID);
		if (c == null) {
			throw new AddressbookException("Could not read the contact ids", null);
		}
		ArrayList<String> ids = new ArrayList<String>(c.getCount());
		try {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return ids;
	}

	@Override
	public boolean contactExists(String ci) throws AddressbookException {
		return contactExistsWithId(ci) != null && containsWritableContact(Long.parseLong(ci));
	}

	/**
	 * @return whether the raw contact may be written to
	 */
	protected boolean containsWritableContact(final long rawContactId) {
		try {
			for (SourceInfo info : getRawContactInfo(rawContactId, false)) {
				if (!info.isReadonly()) {
					return true;
				}
			}
		} catch (AddressbookException e) {
			Ln.w(e, "Could not read the source of %d", rawContactId);
		}
		return false;
	}

	@Override
	public String contactExistsWithId(String rawContactId) {
		try {
			return getContactRevision(rawContactId) != null ? rawContactId : null;
		} catch (AddressbookException e) {
			return null;
		}
	}

	@Override
	public String getContactRevision(String rawContactId) throws AddressbookException {
		Cursor c = iResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts.VERSION },
				RawContacts._ID + "=? AND " + RawContacts.DELETED + "=0", new String[] { rawContactId }, null);
		if (c == null) {
			throw new AddressbookException("Could not read the revision of " + rawContactId, null);
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * @return the source (account, version, owner) of the raw contact
	 */
	SourceInfo[] readSourceInfo(String rawContactId) throws AddressbookException {
		return getRawContactInfo(Long.parseLong(rawContactId), false);
	}

	/**
	 * @param forUpdateOnly only the sources that may be written to
	 * @return the source (account, version, owner) of the raw contact, none if it does not exist
	 */
	protected SourceInfo[] getRawContactInfo(long rawContactId, boolean forUpdateOnly) throws AddressbookException {
		Cursor c = iResolver.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId),
				new String[] { RawContacts.VERSION, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE }, null, null, null);
		if (c == null) {
			throw new AddressbookException("Could not read the source of " + rawContactId, null);
		}
		try {
			if (!c.moveToFirst()) {
				return new SourceInfo[0];
			}
			String accountType = c.getString(2);
			boolean readonly = accountType != null && !isWritableAccountType(accountType);
			if (readonly && forUpdateOnly) {
				return new SourceInfo[0];
			}
			boolean ours = accountType != null && accountType.equals(iContext.getString(R.string.authenticator_account_type));
			return new SourceInfo[] { new SourceInfo(rawContactId, ours, c.getLong(0), c.getString(1), accountType, readonly) };
		} finally {
			c.close();
		}
	}

	/** An account's contacts may be written when its contacts sync adapter uploads changes, or it has none. */
	private static boolean isWritableAccountType(String accountType) {
		for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
			if (accountType.equals(type.accountType) && ContactsContract.AUTHORITY.equals(type.authority)) {
				return type.supportsUploading();
			}
		}
		return true;
	}

	@Override
	public AndroidContact read(String ci, AndroidContact contactResult) throws AddressbookException {
		AndroidContact contact = contactResult != null ? contactResult : new AndroidContact(null);
		long rawContactId = Long.parseLong(ci);
		Cursor c = iResolver.query(Data.CONTENT_URI, null, Data.RAW_CONTACT_ID + "=?", new String[] { ci }, Data._ID);
		if (c == null) {
			throw new AddressbookException("Could not read contact " + ci, null);
		}
		try {
			while (c.moveToNext()) {
				String mimetype = c.getString(c.getColumnIndexOrThrow(Data.MIMETYPE));
				if (!readNameFields(mimetype, c, contact, rawContactId)) {
					readExtraFields(mimetype, c, contact, rawContactId);
				}
			}
		} finally {
			c.close();
		}
		contact.setUID(ci);
		contact.setRevision(getContactRevision(ci));
		return contact;
	}

	@Override
	public AndroidContact update(AndroidContact contact) throws AddressbookException {
		long rawContactId = Long.parseLong(contact.getUID());
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(createDataDeleteOperation(rawContactId, StructuredName.CONTENT_ITEM_TYPE, null));
		ops.addAll(createNameInsertOperations(contact));
		HashMap<Long, AndroidContact> updateValueSet = new HashMap<Long, AndroidContact>();
		updateValueSet.put(rawContactId, contact);
		ops.addAll(createExtraUpdateOperations(rawContactId, updateValueSet));
		try {
			iResolver.applyBatch(ContactsContract.AUTHORITY, ops);
			contact.setRevision(getContactRevision(contact.getUID()));
		} catch (Exception e) {
			throw new AddressbookException("Could not update contact " + contact.getUID(), e);
		}
		return contact;
	}

	@Override
	public AndroidContact createNew(AndroidContact contact) throws AddressbookException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_NAME, null).withValue(RawContacts.ACCOUNT_TYPE, null).build());
		ops.addAll(createNameInsertOperations(contact));
		ops.addAll(createExtraInsertOperations(contact));
		try {
			ContentProviderResult[] results = iResolver.applyBatch(ContactsContract.AUTHORITY, ops);
			contact.setUID(String.valueOf(ContentUris.parseId(results[0].uri)));
		} catch (Exception e) {
			throw new AddressbookException("Could not create contact", e);
		}
		contact.setRevision(getContactRevision(contact.getUID()));
		return contact;
	}

	@Override
	public void delete(AndroidContact contact) throws AddressbookException {
		delete(contact.getUID());
	}

	@Override
	public void delete(String rawId) throws AddressbookException {
		if (iResolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, Long.parseLong(rawId)), null, null) == 0) {
			throw new AddressbookException("Could not delete contact " + rawId, null);
		}
	}

	@Override
	public Bitmap loadContactPhoto(final long id) {
		Cursor c = iResolver.query(Data.CONTENT_URI, new String[] { Photo.PHOTO },
				Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
				new String[] { String.valueOf(id), Photo.CONTENT_ITEM_TYPE }, Data.IS_PRIMARY + " DESC");
		if (c == null) {
			return null;
		}
		try {
			byte[] photo = c.moveToFirst() ? c.getBlob(0) : null;
			return photo == null ? null : BitmapFactory.decodeByteArray(photo, 0, photo.length);
		} finally {
			c.close();
		}
	}

	@Override
	public Bitmap loadContactPhoto(AndroidContact contact) {
		return loadContactPhoto(Long.parseLong(contact.getUID()));
	}

	@Override
	public void saveContactPhoto(String contact, Bitmap photo) throws AddressbookException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		ContentValues values = new ContentValues();
		values.put(Photo.PHOTO, bytes.toByteArray());
		String where = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
		String[] args = { contact, Photo.CONTENT_ITEM_TYPE };
		try {
			if (iResolver.update(Data.CONTENT_URI, values, where, args) == 0) {
				values.put(Data.RAW_CONTACT_ID, contact);
				values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
				iResolver.insert(Data.CONTENT_URI, values);
			}
		} catch (Exception e) {
			throw new AddressbookException("Could not save the photo of " + contact, e);
		}
	}

	@Override
	public void saveContactPhoto(AndroidContact contact, Bitmap photo) throws AddressbookException {
		saveContactPhoto(contact.getUID(), photo);
	}

	/**
	 * Adds a value read from the database to a contact field.
	 */
	protected void addString(AndroidContact c, int field, int attributes, String value, long rawContactId) {
		c.addString(field, attributes, value, rawContactId);
	}

	/**
	 * @return the operation inserting a data row of the mimetype with the values into the contact's raw contact, or
	 * into the raw contact inserted first in the batch when the contact is new
	 */
	protected ContentProviderOperation createInsertOperation(String mimetype, HashMap<String, Object> values, AndroidContact c) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValue(Data.MIMETYPE, mimetype);
		String uid = c.getUID();
		if (uid == null || uid.length() == 0) {
			builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
		} else {
			builder.withValue(Data.RAW_CONTACT_ID, Long.parseLong(uid));
		}
		for (Map.Entry<String, Object> value : values.entrySet()) {
			builder.withValue(value.getKey(), value.getValue());
		}
		return builder.build();
	}

	/**
	 * @return the operations inserting each value of the contact field whose attributes map to a database type
	 * (ATTR_MAPPINGS) as a data row of the mimetype, with the value and type in the given columns
	 */
	protected ArrayList<ContentProviderOperation> createInsertOperations(String mimetype, AndroidContact c, int field,
			String valueColumn, String typeColumn) {
		ArrayList<ContentProviderOperation> out = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < c.countValues(field); i++) {
			int attributes = c.getAttributes(field, i);
			// PTT numbers are mapped under the PTT phone field of their location, other fields under themselves
			int key = field;
			int attr = field;
			if (field == AndroidContact.PTT_TEL) {
				key = (attributes & 512) != 0 ? AndroidContact.TEL_PTT_WORK
						: (attributes & 8) != 0 ? AndroidContact.TEL_PTT_HOME : AndroidContact.TEL_PTT_OTHER;
				attr = attributes;
			}
			int type;
			try {
				type = ATTR_MAPPINGS.getDbAttr(key, attr);
			} catch (IllegalArgumentException e) {
				continue; // no database type for it: a subclass writes it, if at all
			}
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put(valueColumn, c.getString(field, i));
			values.put(typeColumn, type);
			out.add(createInsertOperation(mimetype, values, c));
		}
		return out;
	}

	/**
	 * @param constraints columns and the values (an array) the rows to delete may have in them; a row matching any
	 * of them is deleted. All rows of the mimetype when there are none.
	 * @return the operation deleting the raw contact's data rows of the mimetype
	 */
	protected ContentProviderOperation createDataDeleteOperation(long rawContactId, String mimetype,
			HashMap<String, ? extends Object> constraints) {
		StringBuilder where = new StringBuilder(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?");
		ArrayList<String> args = new ArrayList<String>();
		args.add(String.valueOf(rawContactId));
		args.add(mimetype);
		if (constraints != null && !constraints.isEmpty()) {
			String or = " AND (";
			for (Map.Entry<String, ? extends Object> constraint : constraints.entrySet()) {
				for (Object value : (Object[]) constraint.getValue()) {
					where.append(or).append(constraint.getKey()).append("=?");
					args.add(String.valueOf(value));
					or = " OR ";
				}
			}
			where.append(")");
		}
		return ContentProviderOperation.newDelete(Data.CONTENT_URI)
				.withSelection(where.toString(), args.toArray(new String[args.size()])).build();
	}

	/**
	 * @return the operations inserting the contact's name as a structured name
	 */
	protected ArrayList<ContentProviderOperation> createNameInsertOperations(AndroidContact c) {
		ArrayList<ContentProviderOperation> out = new ArrayList<ContentProviderOperation>();
		HashMap<String, Object> values = new HashMap<String, Object>();
		for (int i = 0; i < NAME_COLUMNS.length; i++) {
			if (c.countValues(AndroidContact.NAME_FIELDS[i]) > 0) {
				values.put(NAME_COLUMNS[i], c.getString(AndroidContact.NAME_FIELDS[i], 0));
			}
		}
		if (!values.isEmpty()) {
			out.add(createInsertOperation(StructuredName.CONTENT_ITEM_TYPE, values, c));
		}
		return out;
	}

	/**
	 * Reads a structured name row into the contact's name fields.
	 * @return whether the row was a name
	 */
	protected boolean readNameFields(String mimetype, Cursor cursor, AndroidContact c, long rawContactId) {
		if (!mimetype.equals(StructuredName.CONTENT_ITEM_TYPE)) {
			return false;
		}
		for (int i = 0; i < NAME_COLUMNS.length; i++) {
			c.addString(AndroidContact.NAME_FIELDS[i], 0, cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMNS[i])),
					rawContactId);
		}
		return true;
	}

	/**
	 * @return the operations inserting the contact's phone numbers, emails and note
	 */
	protected ArrayList<ContentProviderOperation> createExtraInsertOperations(AndroidContact c) {
		ArrayList<ContentProviderOperation> out = new ArrayList<ContentProviderOperation>();
		addTypedInserts(out, c, PHONE_TYPES, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, Phone.TYPE);
		addTypedInserts(out, c, EMAIL_TYPES, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, Email.TYPE);
		if (c.countValues(NOTE) > 0) {
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put(Note.NOTE, c.getString(NOTE, 0));
			out.add(createInsertOperation(Note.CONTENT_ITEM_TYPE, values, c));
		}
		return out;
	}

	private void addTypedInserts(ArrayList<ContentProviderOperation> out, AndroidContact c, int[][] types,
			String mimetype, String valueColumn, String typeColumn) {
		for (int[] fieldType : types) {
			for (int i = 0; i < c.countValues(fieldType[0]); i++) {
				HashMap<String, Object> values = new HashMap<String, Object>();
				values.put(valueColumn, c.getString(fieldType[0], i));
				values.put(typeColumn, fieldType[1]);
				out.add(createInsertOperation(mimetype, values, c));
			}
		}
	}

	/**
	 * @param updateValueSet the contact to write into each raw contact
	 * @return the operations replacing the raw contact's phone numbers, emails and note with the contact's
	 */
	protected ArrayList<ContentProviderOperation> createExtraUpdateOperations(long rawId,
			HashMap<Long, AndroidContact> updateValueSet) {
		ArrayList<ContentProviderOperation> out = new ArrayList<ContentProviderOperation>();
		for (String mimetype : new String[] { Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE, Note.CONTENT_ITEM_TYPE }) {
			out.add(createDataDeleteOperation(rawId, mimetype, null));
		}
		out.addAll(createExtraInsertOperations(updateValueSet.get(rawId)));
		return out;
	}

	/**
	 * Reads a phone, email or note row into the contact.
	 * @return whether the row was one of them
	 */
	protected boolean readExtraFields(String mimetype, Cursor cursor, AndroidContact c, long rawContactId) {
		String value = cursor.getString(cursor.getColumnIndexOrThrow(Data.DATA1));
		int[][] types = mimetype.equals(Phone.CONTENT_ITEM_TYPE) ? PHONE_TYPES
				: mimetype.equals(Email.CONTENT_ITEM_TYPE) ? EMAIL_TYPES : null;
		if (types != null) {
			int type = cursor.getInt(cursor.getColumnIndexOrThrow(Data.DATA2));
			int field = types[types.length - 1][0];
			for (int i = types.length - 1; i >= 0; i--) {
				if (types[i][1] == type) {
					field = types[i][0];
				}
			}
			addString(c, field, 0, value, rawContactId);
			return true;
		}
		if (mimetype.equals(Note.CONTENT_ITEM_TYPE)) {
			addString(c, NOTE, 0, value, rawContactId);
			return true;
		}
		return false;
	}
}
