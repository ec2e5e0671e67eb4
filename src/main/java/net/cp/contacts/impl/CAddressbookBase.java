package net.cp.contacts.impl;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import com.soldaria.android.addressbook.SourceInfo;
import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.database.Table;
import com.soldaria.android.utils.Ln;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.cp.connect.nii.Application;
import net.cp.contacts.AccountInfo;
import net.cp.contacts.MinimalContactDetails;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.ITransactionFactory;
import net.cp.contacts.abstraction.datatype.IEmail;

public class CAddressbookBase implements IAddressbook {

	/** Id of the unknown name string */
	public static final int UNKNOWN_NAME_ID = R.string.unknown_name;

	protected static final String EMAIL_ADDRESS = Email.DATA;

	static final String TYPE_CONNECT_ACCOUNT = "com.soldaria.android.ui/contact_identifier";
	private static final String AUTH_ACCOUNT_TYPE = Application.getInstance().getApplicationContext().getString(R.string.authenticator_account_type);
	private static final int NUM_AGREGATION_RETRIES = 3;
	private static final boolean PTT_CALLING_ENABLED = Capabilities.isEnabled("PTTCalling");
	private static String PTT_BITS_SELECTION = "";
	private static String[] PTT_BITS_ARGS;

	public static final Uri IDEN_OWNER_ID_URI = Uri.parse("content://com.android.contacts/me/owner_id");

	private static final boolean USING_LOOKUP_URIS = false;

	private static boolean supportsDisplayName = false;
	private static boolean supportsDisplayNameSource = false;

	private static boolean checkNonSyncableContacts = false;

	static {
		try {
			ITransactionFactory trFactory = Implementations.getTransactionFactory();
			trFactory.initialise();
			HashMap<String, Object> values = trFactory.getPttKeyValues();
			PTT_BITS_ARGS = new String[values.size()];
			Iterator<Map.Entry<String, Object>> it = values.entrySet().iterator();
			int i = 0;
			while (it.hasNext()) {
				Map.Entry<String, Object> entry = it.next();
				PTT_BITS_SELECTION += entry.getKey() + "=?";
				if (i < values.size() - 1) {
					PTT_BITS_SELECTION += " AND ";
				}
				PTT_BITS_ARGS[i] = String.valueOf(entry.getValue());
				i++;
			}
		} catch (Exception e) {
			Ln.e(e, "Error calculating PTT number selection");
		}
	}

	protected Context iContext = null;

	private ContentObserver iCurrentObserver = null;

	protected static SparseArray<String> emailLocalisedSupportedTypes = null;

	protected static IEmail empty_email;
	private IContactId meContactId = null;
	private boolean meContactSupported = true;

	protected ContentResolver iResolver;

	static HashMap<String, Integer> sourceValues;

	public static final String NAME_VERIFIED = "name_verified";

	public static final String DISPLAY_NAME_SOURCE = "display_name_source";

	public static final String RAW_CONTACT_DISPLAY_NAME = "display_name";

	static {
		sourceValues = new HashMap<String, Integer>();
		sourceValues.put(StructuredName.CONTENT_ITEM_TYPE, 40);
		sourceValues.put(Nickname.CONTENT_ITEM_TYPE, 30);
		sourceValues.put(Organization.CONTENT_ITEM_TYPE, 20);
		sourceValues.put(Phone.CONTENT_ITEM_TYPE, 10);
		sourceValues.put(Email.CONTENT_ITEM_TYPE, 0);
	}

	/**
	 * Constructor
	 * @param context The context used to reach the contacts provider.
	 */
	public CAddressbookBase(Context context) {
		iContext = context;
		iResolver = context.getContentResolver();

		supportsDisplayName = supportDisplayName();

		supportsDisplayNameSource = supportDisplayNameSource();
		
		checkNonSyncableContacts = false;
	}

	/**
	 * Read a list of all contacts
	 * @param aListOfContacts The collection to receive the contacts
	 * @return the number of contact ids read
	 */
	@Override
	public int readListOfAllContactIds(Collection<IContactId> aListOfContacts) {

		CursorEnumeration enumCursor = getContactIds();
		int ixCount = 0;

		Cursor contactCursor = null;
		while (enumCursor.hasMoreElements()) {
			try {
				contactCursor = enumCursor.nextElement();
				if (contactCursor != null && contactCursor.moveToFirst()) {
					for (int i = 0; i < contactCursor.getCount(); i++) {

						long id = contactCursor.getLong(0);

						final CContactId contactId = createContactID(id, contactCursor.getString(1));

						aListOfContacts.add(contactId);

						contactCursor.moveToNext();
						ixCount++;
					}
				}
			} finally {
				if (contactCursor != null) {
					contactCursor.close();
				}
			}
		}
		Ln.d("Read " + ixCount + " contactids");
		return ixCount;
	}

	@Override
	public int readListOfAllMinContacts(Collection<MinimalContactDetails> aListOfContacts) {

		Uri contentUri = ContactsContract.Contacts.CONTENT_URI;

		String[] projection = new String[]
		{ Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME };

		String selection = validContactsSelection();

		String order = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC ";

		Cursor cursor = null;
		int ixCount = 0;

		try {

			cursor = iResolver.query(contentUri, projection, selection, null /* selection args */, order);

			// Do we have any results??
			int colContactId = cursor != null ? cursor.getColumnIndex(Contacts._ID) : 0;
			int colLookupKey = cursor != null ? cursor.getColumnIndex(Contacts.LOOKUP_KEY) : 0;
			int colName = cursor != null ? cursor.getColumnIndex(Contacts.DISPLAY_NAME) : 0;

			if (cursor != null) {
				for (; cursor.moveToNext(); ixCount++) {
					long id = cursor.getLong(colContactId);
					String key = cursor.getString(colLookupKey);
					String name = cursor.getString(colName);
					aListOfContacts.add(new MinimalContactDetails(createContactID(id, key), name));
				}
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Ln.d("Read " + ixCount + " contactids");
		return ixCount;
	}

	@Override
	public int readListOfAllBasicContactWithAccountInfo(Collection<MinimalContactDetails> aListOfContacts, AccountInfo account) {
		String name = account.getAccountName();
		String type = account.getAccountType();

		Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
		String[] contactProjection = new String[]
		{ Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME };
		String contactSelection = validContactsSelection();

		Uri accountUri = ContactsContract.RawContacts.CONTENT_URI;
		String[] accountProjection = new String[]
		{ RawContacts.CONTACT_ID };

		String accountSelection = "";

		ArrayList<String> aListSelectionArgs = new ArrayList<String>();
		if (name != null) {
			accountSelection += RawContacts.ACCOUNT_NAME + "=?";
			aListSelectionArgs.add(name);
		} else {
			accountSelection += RawContacts.ACCOUNT_NAME + " IS NULL";
		}

		if (type != null) {
			accountSelection += " AND " + RawContacts.ACCOUNT_TYPE + "=?";
			aListSelectionArgs.add(type);
		} else {
			accountSelection += " AND " + RawContacts.ACCOUNT_TYPE + " IS NULL";
		}

		final String[] accountSelectionArgs = aListSelectionArgs.toArray(new String[0]);

		String contactOrder = Contacts._ID + " ASC";
		String accountOrder = RawContacts.CONTACT_ID + " ASC";

		Cursor contactsCursor = null;
		Cursor accountsCursor = null;
		int ixCount = 0;
		try {
			contactsCursor = iResolver.query(contactUri, contactProjection, contactSelection, null, contactOrder);
			accountsCursor = iResolver.query(accountUri, accountProjection, accountSelection, accountSelectionArgs, accountOrder);

			// Get all contacts
			if (contactsCursor != null && accountsCursor != null && accountsCursor.moveToFirst()) {
				int colID = contactsCursor.getColumnIndex(Contacts._ID);
				int colLookup = contactsCursor.getColumnIndex(Contacts.LOOKUP_KEY);
				int colName = contactsCursor.getColumnIndex(Contacts.DISPLAY_NAME);
				int colAccID = accountsCursor.getColumnIndex(RawContacts.CONTACT_ID);

				while (contactsCursor.moveToNext() && !accountsCursor.isAfterLast()) {

					long id = contactsCursor.getLong(colID);
					long id2;
					String key = contactsCursor.getString(colLookup);
					String name2 = contactsCursor.getString(colName);

					do {

						id2 = accountsCursor.getLong(colAccID);
						if (id2 == id) {
							aListOfContacts.add(new MinimalContactDetails(createContactID(id, key), name2));
							ixCount++;
							break;
						}

					} while ((id2 <= id) && (id2 != -1) && accountsCursor.moveToNext());

				}

			}
		} finally {
			if (contactsCursor != null) {
				contactsCursor.close();
			}
			if (accountsCursor != null) {
				accountsCursor.close();
			}
		}
		Ln.d("Read " + ixCount + " contactids");
		return ixCount;
	}

	/** Read a list of all phone contacts
	 * @return the contacts that have a raw contact in a phone account
	 */
	@Override
	public List<MinimalContactDetails> readPhoneContacts() {
		Cursor idsCursor = null;

		LongSparseArray<String> contactNamesMap = new LongSparseArray<String>();
		try {

			final String[] contactBasicProjection =
			{ Contacts._ID, Contacts.DISPLAY_NAME };

			idsCursor = iResolver.query(ContactsContract.Contacts.CONTENT_URI, contactBasicProjection, null, null, RawContacts._ID + " ASC");

			if (idsCursor != null) {
				int idCol = idsCursor.getColumnIndexOrThrow(Contacts._ID);
				int displayNameCol = idsCursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);

				while (idsCursor.moveToNext()) {
					Long cId = idsCursor.getLong(idCol);
					String dispName = idsCursor.getString(displayNameCol);
					contactNamesMap.b(cId, dispName);
				}
			}
		} finally {
			if (idsCursor != null) {
				idsCursor.close();
			}
		}

		List<MinimalContactDetails> phoneContacts = new ArrayList<MinimalContactDetails>();
		Cursor minimalContactsCursor = null;
		try {
			String[] projection = new String[]
			{ RawContacts._ID, RawContacts.CONTACT_ID, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE };
			String selection = RawContacts.DELETED + "=? AND " + rawContactsSelectionExcludeDCGroups();
			String[] selectionArgs = new String[]
			{ "0" };
			Ln.d("read all phone contacts with selection: ", selection);
			minimalContactsCursor = iResolver
					.query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, selectionArgs, RawContacts.CONTACT_ID + " ASC");

			if (minimalContactsCursor != null) {
				int colContactID = minimalContactsCursor.getColumnIndexOrThrow(RawContacts.CONTACT_ID);
				int colAccountName = minimalContactsCursor.getColumnIndexOrThrow(RawContacts.ACCOUNT_NAME);
				int colAccountType = minimalContactsCursor.getColumnIndexOrThrow(RawContacts.ACCOUNT_TYPE);

				while (minimalContactsCursor.moveToNext()) {
					Long cId = minimalContactsCursor.getLong(colContactID);
					String accountName = minimalContactsCursor.getString(colAccountName);
					String accountType = minimalContactsCursor.getString(colAccountType);
					AccountInfo accountInfo = new AccountInfo(accountName, accountType);
					if (isPhoneAccount(accountInfo)) {
						String dispName = contactNamesMap.get(cId);
						if (dispName != null) {
							phoneContacts.add(new MinimalContactDetails(new CContactId(cId), dispName));
							contactNamesMap.c(cId);
						}
					}
				}
			}

		} finally {
			if (minimalContactsCursor != null) {
				minimalContactsCursor.close();
			}
		}

		return phoneContacts;
	}

	/**
	 * Read a list of contact ids
	 * @param aListOfContacts The collection to receive the contacts
	 * @return the number of contact ids added
	 */
	@Override
	public int readListOfContactIds(HashSet<IContactId> aListOfContacts, String accountType, String accountName, String pttNumber) {
		Cursor cursor = null;
		int ixCount = 0;

		try {
			Uri uri = ContactsContract.RawContacts.CONTENT_URI;
			String[] projection = new String[]
			{ RawContacts.CONTACT_ID };

			StringBuilder buffer = new StringBuilder();
			ArrayList<String> args = new ArrayList<String>();

			if ((accountType != null) && (accountType.length() > 0)) {
				buffer.append(RawContacts.ACCOUNT_TYPE);
				buffer.append("=? AND ");
				args.add(accountType);
			}
			if ((accountName != null) && (accountName.length() > 0)) {
				buffer.append(RawContacts.ACCOUNT_NAME);
				buffer.append("=? AND ");
				args.add(accountName);
			}
			if ((pttNumber != null) && (pttNumber.length() > 0)) {
				buffer.append(RawContacts.SYNC1);
				buffer.append("=? AND ");
				args.add(pttNumber);
			}
			buffer.append(RawContacts.DELETED);
			buffer.append("=?");
			args.add("0");

			String selection = buffer.toString();
			String[] selectionArgs = new String[args.size()];
			args.toArray(selectionArgs);

			cursor = iResolver.query(uri, projection, selection, selectionArgs, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					CContactId contactId = new CContactId(cursor.getLong(0));
					if (aListOfContacts.add(contactId)) {
						ixCount++;
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ixCount;
	}

	@Override
	public int readListOfRawContactIdsFromAccount(HashSet<IRawContactId> contactsList, String accountType, String accountName) {
		Cursor cursor = null;
		int ixCount = 0;
		try {
			Uri uri = ContactsContract.RawContacts.CONTENT_URI;
			String[] projection = new String[]
			{ RawContacts._ID };

			StringBuilder buffer = new StringBuilder();
			ArrayList<String> args = new ArrayList<String>();

			if ((accountType != null) && (accountType.length() > 0)) {
				buffer.append(RawContacts.ACCOUNT_TYPE);
				buffer.append("=? AND ");
				args.add(accountType);
			}
			if ((accountName != null) && (accountName.length() > 0)) {
				buffer.append(RawContacts.ACCOUNT_NAME);
				buffer.append("=? AND ");
				args.add(accountName);
			}
			buffer.append(RawContacts.DELETED);
			buffer.append("=?");
			args.add("0");

			String selection = buffer.toString();
			String[] selectionArgs = new String[args.size()];
			args.toArray(selectionArgs);

			cursor = iResolver.query(uri, projection, selection, selectionArgs, null);
			long id;

			if (cursor != null) {
				while (cursor.moveToNext()) {
					id = cursor.getLong(cursor.getColumnIndex(RawContacts._ID));
					IRawContactId rawContactId = Implementations.getTransactionFactory().createRawContactID(id);
					if (contactsList.add(rawContactId)) {
						ixCount++;
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ixCount;
	}

	@Override
	public ArrayList<MinimalContactDetails> readMinimalContacts() {
		ArrayList<MinimalContactDetails> contactList = new ArrayList<MinimalContactDetails>(Table.MAX_DB_RESULT_CHUNK_SIZE);

		LongSparseArray<MinimalContactDetails> mFilterBitsMap = new LongSparseArray<MinimalContactDetails>();
		String[] projection = new String[]
		{ Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Contacts.PHOTO_ID };
		int index = 0;
		int recommendedContactBitIndex = 3;
		if (PTT_CALLING_ENABLED) {
			index = 1;
		} else {
			recommendedContactBitIndex = 2;
		}
		final String order = Contacts.DISPLAY_NAME;

		Cursor minContactCursor = null;

		try {
			CursorEnumeration minContacts = createMinimalContactsCursorEnumeration(projection, order);
			while (minContacts.hasMoreElements()) {
				try {
					minContactCursor = minContacts.nextElement();

					int contactCount = minContactCursor.getCount();
					minContactCursor.moveToFirst();

					for (int i = 0; i < contactCount; i++) {
						long contactID = minContactCursor.getLong(0);
						MinimalContactDetails details = new MinimalContactDetails();
						details.setContactId(new CContactId(contactID));
						details.setDisplayName(minContactCursor.getString(1));

						// Set device contact filter bit.
						if (minContactCursor.getInt(2) > 0) {
							details.getFilterBits().set(index);
						}

						if (minContactCursor.getString(3) != null) {
							details.setHasPhoto(true);
						}

						contactList.add(details);
						mFilterBitsMap.b(contactID, details);

						minContactCursor.moveToNext();

					}

				} catch (Exception e) {
					Ln.e(e, "Failed to read minimal contacts!");
				} finally {
					try {
						minContactCursor.close();
					} catch (Exception e) {
						// the cursor may be missing or already closed
					}
				}
			}
		} catch (Exception e) {
			Ln.e(e, "Failed to read minimal contacts!");
		} finally {
			try {
				minContactCursor.close();
			} catch (Exception e) {
				// the cursor may be missing or already closed
			}
		}

		if (mFilterBitsMap != null && mFilterBitsMap.size() > 0) {
			if (PTT_CALLING_ENABLED) {
				setPTTBits(mFilterBitsMap);
			}
			setRecommendedBits(mFilterBitsMap, recommendedContactBitIndex);
			setAccountBits(mFilterBitsMap);
		}

		return contactList;
	}

	private boolean containsWritableContact(long pContactID) {
		boolean ret = false;
		try {
			SourceInfo[] sources = getRawContactInfo(pContactID, false);
			for (int i = 0; i < sources.length && !ret; i++) {
				if (!sources[i].isReadonly()) {
					ret = true;
				} else {
					ret = false;
				}
			}
		} catch (AddressbookException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
