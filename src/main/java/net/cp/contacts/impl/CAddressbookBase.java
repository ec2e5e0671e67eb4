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

import com.soldaria.android.R;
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
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.graphics.Bitmap;
import android.provider.ContactsContract.Data;
import android.util.Pair;
import net.cp.contacts.abstraction.IAddressbook$AddressbookObserver;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactMetadata;
import net.cp.contacts.abstraction.IDataId;
import net.cp.contacts.abstraction.IDataIndex;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IDataEntryId;
import net.cp.contacts.impl.datatype.CPhoto;
import net.cp.contacts.impl.datatype.CStructuredName;
import android.content.ContentValues;
import android.provider.BaseColumns;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.DisplayNameSources;
import java.util.Arrays;
import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.impl.datatype.CConnect;
import net.cp.contacts.impl.datatype.CEmail;
import net.cp.contacts.impl.datatype.CEvent;
import net.cp.contacts.impl.datatype.CGroupMembership;
import net.cp.contacts.impl.datatype.CIM;
import net.cp.contacts.impl.datatype.CNickname;
import net.cp.contacts.impl.datatype.CNote;
import net.cp.contacts.impl.datatype.COrganization;
import net.cp.contacts.impl.datatype.CPhone;
import net.cp.contacts.impl.datatype.CSocial;
import net.cp.contacts.impl.datatype.CStructuredPostal;
import net.cp.contacts.impl.datatype.CWebsite;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentUris;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import com.soldaria.android.ui.base.UIHelper;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import net.cp.contacts.OwnerProfile;
import net.cp.contacts.abstraction.datatype.INickname;
import net.cp.contacts.abstraction.datatype.IOrganization;
import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.contacts.abstraction.datatype.IStructuredName;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.Groups;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import net.cp.contacts.abstraction.IGroupId;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds;
import java.util.Set;
import net.cp.contacts.GroupDetails;
import net.cp.contacts.abstraction.IGroup;
import net.cp.contacts.abstraction.datatype.IGroupMembership;
import com.soldaria.android.utils.CursorComparer;
import net.cp.contacts.abstraction.datatype.IEvent;
import net.cp.contacts.abstraction.datatype.IIM;
import net.cp.contacts.abstraction.datatype.IStructuredPostal;
import net.cp.contacts.abstraction.datatype.IWebsite;
import net.cp.contacts.basic.BasicEmail;
import net.cp.contacts.basic.BasicRawContact;
import android.accounts.Account;
import android.annotation.TargetApi;
import android.os.Build;
import android.provider.ContactsContract.Profile;
import com.soldaria.android.user.UserAccount;
import com.soldaria.midp.ServiceProperties;

/**
 * Base class for addressbook providers.
 * Contains common methods used to get or modify contacts.
 */
public class CAddressbookBase implements IAddressbook {

	/** Id of the unknown name string */
	public static final int UNKNOWN_NAME_ID = R.string.unknown_name;

	/**
	 * Column of an email data row that holds the address; it has the same value as Email.DATA.
	 */
	protected static final String EMAIL_ADDRESS = Email.DATA;

	static final String TYPE_CONNECT_ACCOUNT = "com.soldaria.android.ui/contact_identifier";
	/**
	 * Name of our account type
	 */
	private static final String AUTH_ACCOUNT_TYPE = Application.getInstance().getApplicationContext().getString(R.string.authenticator_account_type);
	private static final int NUM_AGREGATION_RETRIES = 3;
	/**
	 * Read once at class load. It decides whether readMinimalContacts runs setPTTBits, and it
	 * shifts the bit positions used for the has-phone, recommended and account filter bits.
	 */
	private static final boolean PTT_CALLING_ENABLED = Capabilities.isEnabled("PTTCalling");
	/**
	 * Built by the static block below from the transaction factory's PTT key/value map as "key1=?
	 * AND key2=?", with the matching values stored in PTT_BITS_ARGS in the same order. setPTTBits
	 * passes both straight to a data query.
	 */
	private static String PTT_BITS_SELECTION = "";
	private static String[] PTT_BITS_ARGS;

	/**
	 * Queried by readMeContactId, which takes the first column of the first row as the ME contact
	 * id. If that query throws, this instance stops trying to read the ME contact.
	 */
	public static final Uri IDEN_OWNER_ID_URI = Uri.parse("content://com.android.contacts/me/owner_id");

	private static final boolean USING_LOOKUP_URIS = false;

	/**
	 * The field is static, so the probe run by the most recent constructor decides the answer for
	 * every instance. It is read through supportsMarkDefaultName(), which chooses between the
	 * name_verified path and the primary structured-name path.
	 */
	private static boolean supportsDisplayName = false;
	/**
	 * Determines whether system supports setting default names
	 */
	private static boolean supportsDisplayNameSource = false;

	/**
	 * The field is static: each constructor resets it to false and setCheckNonSyncableContacts
	 * sets it to true. readRawContacts uses it to choose between the query for all raw contacts
	 * and the query for syncable ones.
	 */
	private static boolean checkNonSyncableContacts = false;

	static {
		// Builds the PTT selection once. For a map {A=1, B=x}, iteration gives "A=? AND B=?" with
		// args ["1","x"]. The AND is appended after every entry except the last, and each value is
		// stored at the same position as its term, so terms and args stay paired whatever order
		// the HashMap iterates in.
		try {
			ITransactionFactory trFactory = Implementations.getTransactionFactory();
			// initialise() runs before the key/value map is read; checkIfPTTType later reads the
			// same map again for each data row.
			trFactory.initialise();
			HashMap<String, Object> values = trFactory.getPttKeyValues();
			// The args array is sized to the map before the loop fills index i, so a map with n
			// entries gives exactly n placeholders and n values.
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
			// A failure is only logged. The selection and args keep whatever was built before the
			// exception.
			Ln.e(e, "Error calculating PTT number selection");
		}
	}

	/**
	 * Device context
	 */
	protected Context iContext = null;

	/**
	 * Holds the single observer registered by registerObserver. A second registration replaces the
	 * reference, and deRegisterObserver unregisters whatever is held here, whatever observer it is
	 * given.
	 */
	private ContentObserver iCurrentObserver = null;

	/**
	 * Filled lazily by buildBasicEmailInfo from the first email entry the transaction factory
	 * creates. It maps an email type code to its localised label and is shared by all instances.
	 */
	protected static SparseArray<String> emailLocalisedSupportedTypes = null;

	/**
	 * Created once on first use in buildBasicEmailInfo. It is used only to reach
	 * getLocalisedSupportedTypes.
	 */
	protected static IEmail empty_email;
	/**
	 * Cache for readMeContactId. Once it is non-null the provider is not queried again for this
	 * instance.
	 */
	private IContactId meContactId = null;
	/**
	 * Cleared when reading the owner id throws. After that, readMeContactId returns the cached
	 * value without querying, which is normally null.
	 */
	private boolean meContactSupported = true;

	/**The connection to the contacts DB*/
	protected ContentResolver iResolver;

	/** Priority of each data mimetype as a source for a raw contact's display name */
	static HashMap<String, Integer> sourceValues;

	/**
	 * Raw contacts column that updateNameSource sets to 1. findNameSourceDataEntryRawContact reads
	 * it to prefer a verified raw contact as the name source, and supportDisplayName includes it
	 * in its probe.
	 */
	public static final String NAME_VERIFIED = "name_verified";

	public static final String DISPLAY_NAME_SOURCE = "display_name_source";

	public static final String RAW_CONTACT_DISPLAY_NAME = "display_name";

	static {
		// Scores used by getDisplayName: structured name 40, nickname 30, organization 20, phone
		// 10 and email 0. A primary row adds 1. Because the gaps are 10, a primary phone (11)
		// still loses to any nickname (30), so the primary flag only decides between rows of the
		// same mime type.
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
		// The context serves string resources and the resolver serves every provider call made by
		// this instance.
		iContext = context;
		iResolver = context.getContentResolver();

		// Each construction runs both probe queries again and overwrites the static flags, so
		// every instance reports the capabilities found by the latest construction.
		supportsDisplayName = supportDisplayName();

		supportsDisplayNameSource = supportDisplayNameSource();
		
		// Because the field is static, a new instance also turns the non-syncable option off for
		// instances that already exist.
		checkNonSyncableContacts = false;
	}

	/**
	 * Read a list of all contacts
	 * @param aListOfContacts The collection to receive the contacts
	 * @return the number of contact ids read
	 */
	@Override
	public int readListOfAllContactIds(Collection<IContactId> aListOfContacts) {

		// Walks the chunked enumeration from getContactIds, which projects _id and lookup key
		// sorted by _id, and turns each row into a CContactId. Each chunk's cursor is closed in
		// the finally before the next chunk is fetched. The count returned is the number of rows
		// read, not the number of distinct ids the collection ends up holding.
		CAddressbookBase$CursorEnumeration enumCursor = getContactIds();
		int ixCount = 0;

		Cursor contactCursor = null;
		while (enumCursor.hasMoreElements()) {
			try {
				contactCursor = enumCursor.nextElement();
				// A null or empty chunk is skipped. Otherwise the loop starts at moveToFirst, runs
				// getCount() times and advances after each row.
				if (contactCursor != null && contactCursor.moveToFirst()) {
					for (int i = 0; i < contactCursor.getCount(); i++) {

						long id = contactCursor.getLong(0);

						// createContactID ignores the lookup key, so only the numeric column
						// decides the id.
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

		// Reads every contact allowed by validContactsSelection(), which is null in this class and
		// so allows all of them. The contacts are ordered by display name with localized collation
		// and each becomes a MinimalContactDetails of id and name.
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
				// ixCount is incremented by the for-update after each row, so it ends equal to the
				// number of rows added; a null cursor gives 0.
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
		// Finds the contacts that have at least one raw contact in the given account. It merges
		// two queries sorted the same way: contacts by _id ascending and the account's raw
		// contacts by contact_id ascending. Each contact is added at most once, in _id order.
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
		// A null name or type is matched with IS NULL instead of a bound argument. Example: name
		// "a" with a null type gives "account_name=? AND account_type IS NULL" with args ["a"].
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

				// Trace with contacts 1, 2, 5 and raw contact ids 2, 2, 5. For contact 1 the raw
				// cursor sits on 2, which is larger, so the inner loop exits without moving. For
				// contact 2 it matches and breaks without moving. For contact 5 it steps past 2
				// and 2 and then matches 5. The raw cursor only moves forward, so the whole merge
				// is a single pass.
				while (contactsCursor.moveToNext() && !accountsCursor.isAfterLast()) {

					long id = contactsCursor.getLong(colID);
					long id2;
					String key = contactsCursor.getString(colLookup);
					String name2 = contactsCursor.getString(colName);

					// The inner loop stops on a match, when the raw contact id passes the current
					// contact id, or at the end of the raw cursor. A raw row that passed the
					// contact stays current for the next contact.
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
		// Works in two passes. The first maps every contact id to its display name. The second
		// scans non-deleted raw contacts that also pass rawContactsSelectionExcludeDCGroups(), in
		// contact_id order, and keeps a contact when one of its raw contacts is in a phone account
		// according to isPhoneAccount.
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
					contactNamesMap.put(cId, dispName);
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
					// The map entry is deleted once used. A contact with several phone-account raw
					// contacts therefore appears only once, at the point of its first such raw
					// contact, and raw contacts whose contact was not returned by the first query
					// are skipped.
					if (isPhoneAccount(accountInfo)) {
						String dispName = contactNamesMap.get(cId);
						if (dispName != null) {
							phoneContacts.add(new MinimalContactDetails(new CContactId(cId), dispName));
							contactNamesMap.delete(cId);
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
		// Collects the contact ids of non-deleted raw contacts that match each filter given. Null
		// or empty filters are left out of the selection. Only ids the set did not already hold
		// are counted, because HashSet.add returns false for an equal element.
		Cursor cursor = null;
		int ixCount = 0;

		try {
			Uri uri = ContactsContract.RawContacts.CONTENT_URI;
			String[] projection = new String[]
			{ RawContacts.CONTACT_ID };

			StringBuilder buffer = new StringBuilder();
			ArrayList<String> args = new ArrayList<String>();

			// Each filter appends its own trailing " AND ", so "deleted=?" always closes the
			// clause. Example: type "t", a null name and PTT number "5" give "account_type=? AND
			// sync1=? AND deleted=?" with args ["t","5","0"].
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
		// Same filter building as readListOfContactIds, but it returns raw contact ids created by
		// the transaction factory. Only ids newly added to the set are counted, and with no
		// filters every non-deleted raw contact is read.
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
		// Builds one minimal contact per row from chunked contact cursors, in display-name order.
		// The same objects are indexed by contact id in mFilterBitsMap so the later bit-setting
		// passes can mark them in place. A failure inside a chunk is logged and the remaining
		// chunks are still read.
		ArrayList<MinimalContactDetails> contactList = new ArrayList<MinimalContactDetails>(Table.MAX_DB_RESULT_CHUNK_SIZE);

		LongSparseArray<MinimalContactDetails> mFilterBitsMap = new LongSparseArray<MinimalContactDetails>();
		String[] projection = new String[]
		{ Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Contacts.PHOTO_ID };
		// The filter-bit layout depends on PTT. With PTT enabled, bit 0 is PTT, 1 has-phone, 2 the
		// connected account, 3 recommended and other accounts start at 4. Without PTT, bit 0 is
		// has-phone, 1 the connected account, 2 recommended and other accounts start at 3.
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
			CAddressbookBase$CursorEnumeration minContacts = createMinimalContactsCursorEnumeration(projection, order);
			while (minContacts.hasMoreElements()) {
				try {
					minContactCursor = minContacts.nextElement();

					int contactCount = minContactCursor.getCount();
					minContactCursor.moveToFirst();

					for (int i = 0; i < contactCount; i++) {
						// Columns are read by position, matching the projection: 0 id, 1 display
						// name, 2 has-phone count and 3 photo id.
						long contactID = minContactCursor.getLong(0);
						MinimalContactDetails details = new MinimalContactDetails();
						details.setContactId(new CContactId(contactID));
						details.setDisplayName(minContactCursor.getString(1));

						// Set device contact filter bit.
						if (minContactCursor.getInt(2) > 0) {
							details.getFilterBits().set(index);
						}

						// A non-null photo id is enough to mark the contact as having a photo; the
						// image itself is not loaded here.
						if (minContactCursor.getString(3) != null) {
							details.setHasPhoto(true);
						}

						contactList.add(details);
						mFilterBitsMap.put(contactID, details);

						minContactCursor.moveToNext();

					}

				} catch (Exception e) {
					Ln.e(e, "Failed to read minimal contacts!");
				} finally {
					// The cursor is closed after every chunk. The outer finally closes the last
					// one again, and any exception from closing is swallowed.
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

		// Bits are set only when at least one contact was read. Each pass queries the provider and
		// looks contacts up in the map, ignoring ids that are not in it.
		if (mFilterBitsMap != null && mFilterBitsMap.size() > 0) {
			if (PTT_CALLING_ENABLED) {
				setPTTBits(mFilterBitsMap);
			}
			setRecommendedBits(mFilterBitsMap, recommendedContactBitIndex);
			setAccountBits(mFilterBitsMap);
		}

		return contactList;
	}

	/**
	 * True as soon as one source of the contact is not read-only, and the loop stops there.
	 * getRawContactInfo in this class throws, and the exception is caught and printed here, so the
	 * result stays false unless an override returns sources.
	 */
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

	//=========================================================
	// MISC
	//=========================================================

	public boolean contactExists(IContactId aContactId) throws AddressbookException
	{
		// Checks that the contact row exists and also that it has a writable source, so an
		// existing contact whose sources are all read-only gives false. A null URI gives false
		// without a query. Any exception, including a missing _id column, is rethrown as
		// AddressbookException naming the URI.
		Uri lookupUri= ((CContactId)aContactId).getUri();
		if (lookupUri != null)
		{
			Cursor cursor = null;
			try
			{
				String[] projection= {ContactsContract.Contacts._ID};
				cursor= iResolver.query(lookupUri, projection, null, null, null);
				if ((cursor != null)&&(cursor.moveToFirst()))
				{
					return containsWritableContact(cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID)));
				}
			}
			catch (Exception e)
			{
				throw new AddressbookException("contentResolverQueryFailed. LookupURI: " + lookupUri, e);
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
		return false;
	}

	//=========================================================
	// IContactId Management
	//=========================================================

	public CContactId update(IContactId aContactId)
	{
		// Delegates to the static form, which only casts; no provider lookup happens.
		return update(aContactId, iResolver);
	}

	/**
	 * Returns the given IContactId as a CContactId.
	 * @param aContactId the IContactId, must be of, or compatible with CContactId.
	 * @param aResolver the resolver to use
	 * @return the same id as a CContactId
	 */
	public static CContactId update(IContactId aContactId, ContentResolver aResolver)
    {
		// Only a cast: the resolver is not used, null stays null, and any other IContactId
		// implementation throws ClassCastException.
		return (CContactId)aContactId;
	}

	//=========================================================
	// Persistence
	//=========================================================

	/**
	 * Creates a new aggregated contact using the details in the specified raw contacts.
	 * @param aRawContact  The raw contact to create
	 * @return The ID of the newly created contact
	 * @throws AddressbookException
	 */
	public IContactId createNew(IRawContact aRawContact) throws AddressbookException
	{
		// Wraps the raw contact in a one-element list and returns the single id produced by the
		// batch form.
		ArrayList<IRawContact> theList= new ArrayList<IRawContact>(1);
		theList.add(aRawContact);
		return createNew(theList).iterator().next();
	}

	/**
	 * Creates a new aggregated contact using the details in the specified raw contacts.
	 * @param aRawContactList The list of raw contacts to insert
	 * @return The list of IDs of the newly created contacts in an arbitrary order.
	 * @throws AddressbookException
	 */
	public Collection<IContactId> createNew(Collection<IRawContact> aRawContactList) throws AddressbookException
	{
		// The whole batch is rejected before any write if one raw contact is not new. All raw
		// contacts are then inserted in one batch through updateRawContacts, and the returned ids
		// come from each raw contact's getAggregatedContactId in the order of the input
		// collection.
		for (IRawContact theRawContact : aRawContactList)
		{
			if (!theRawContact.isNew())
			{
				throw new AddressbookException(
						"Raw contact that is not new passed to createNew(). URI = " + theRawContact.getId().asString(), null);
			}
		}

		updateRawContacts(aRawContactList);

		ArrayList<IContactId> theContactIds= new ArrayList<IContactId>(aRawContactList.size());
		for (IRawContact theRawContact : aRawContactList)
		{
			theContactIds.add(theRawContact.getAggregatedContactId());
		}
		return theContactIds;
	}

	public void updateMetadata(IContactMetadata aMetadata) throws AddressbookException
	{
		ArrayList<IContactMetadata> theList= new ArrayList<IContactMetadata>(1);
		theList.add(aMetadata);
		updateMetadata(theList);
	}

	public void updateMetadata(Collection<IContactMetadata> aMetadataList) throws AddressbookException
	{
		// Starts the pass counter at 0; the private overload counts retries from there.
		updateMetadata(aMetadataList, 0);
	}

	private void updateMetadata(Collection<IContactMetadata> aMetadataList, int aNum) throws AddressbookException
	{
		// Queues aggregation exceptions and primary sources for all metadata in one batch and
		// applies it. It then rereads each contact to see whether the provider now groups exactly
		// the intended raw contacts. Mismatches get their intended list restored and go through
		// again. Starting from 0, ++aNum gives 1 and 2 for the two retries and 3 stops, so at most
		// three passes run. Any exception is wrapped in AddressbookException.
		try
		{
			//collect the contact ids
			HashSet<IContactId> theContactIdSet = new HashSet<IContactId>();
			for (IContactMetadata theMetadata : aMetadataList)
			{
				theContactIdSet.add(theMetadata.getId());
			}

			//ops for the batch update
			ArrayList<ContentProviderOperation> theOps = new ArrayList<ContentProviderOperation>();
			Ln.d("updateMetadatas(" + theContactIdSet + ", " + aNum + ")");
			for (IContactMetadata theMetadata : aMetadataList)
			{
				Collection<IRawContactId> theRawContactIds = theMetadata.getRawContactIds();
				final CContactMetadata theExpectedMetadata = (CContactMetadata)theMetadata;
				// A metadata with no raw contacts left only has its id cleared, and no operations
				// are queued for it.
				if (theRawContactIds.isEmpty())
				{
					//aggregate contacts are deleted if there are no more raw contacts
					theExpectedMetadata.setId(null);
				}
				else
				{
					//Store the intended Aggregation List
					updateAggregation(theExpectedMetadata,theOps, theContactIdSet);
					updateSources(theExpectedMetadata, theOps);
				}
			}
			if (!theOps.isEmpty())
			{
				ContentProviderResult[] theResults = iResolver.applyBatch(ContactsContract.AUTHORITY,theOps);
				// An empty result array for a non-empty batch counts as failure.
				if (theResults.length <= 0)
				{
					throw new AddressbookException("Contact Aggregation not updated", null);
				}
			}

			ArrayList<IContactMetadata> theExtraList = new ArrayList<IContactMetadata>();
			for (IContactMetadata theMetadata : aMetadataList)
			{
				if (!theMetadata.getRawContactIds().isEmpty())
				{
					//Get the intended aggregation list.
					HashSet<IRawContactId> theExpectedRawContactIds = new HashSet<IRawContactId>(theMetadata.getRawContactIds());

					//read the metadata.
					final CContactMetadata theExpectedMetadata = (CContactMetadata)theMetadata;
					// readMetadata refills this metadata object with what the provider now holds.
					// The contact is found through the first of its original raw contacts, because
					// aggregation may have changed the contact id.
					readMetadata(getAggregatedContactIdForRawContact(theExpectedMetadata.getOriginalItems().iterator().next()),theExpectedMetadata);

					Collection<IRawContactId> theActualRawContactIds = theExpectedMetadata.getRawContactIds();
					// The comparison is by size and containment. After a mismatch the intended ids
					// are put back into the reread object, so the retry asks for the same grouping
					// again.
					if (!checkDataIdsEqual(theExpectedRawContactIds, theActualRawContactIds))
					{
						//if aggregation is unsatisfied, restore the intended raw contacts and retry
						theActualRawContactIds.clear();
						theActualRawContactIds.addAll(theExpectedRawContactIds);
						theExtraList.add(theExpectedMetadata);
					}
				}
			}

			if (!theExtraList.isEmpty())
			{
				if (3 > ++aNum)
				{
					updateMetadata(theExtraList, aNum);  //retry
				}
			}
		}
		catch (Exception e)
		{
			throw new AddressbookException("Contact Metadata not updated", e);
		}
	}

	private boolean checkDataIdsEqual(Collection<? extends IDataId> aIds1, Collection<? extends IDataId> aIds2)
	{
		// Equal sizes are required first. Then every id of the first collection must be found with
		// the second collection's contains, and the loop stops at the first one missing.
		boolean isEqual= (aIds1.size() == aIds2.size());
		if (isEqual)
		{
			for (IDataId aId1 : aIds1)
			{
				if (!aIds2.contains(aId1))
				{
					isEqual= false;
					break;
				}
			}
		}
		return isEqual;

	}

	/**
	 * Runs only when the raw contact list changed. It queues KEEP_SEPARATE between each added raw
	 * contact and the other raw contacts of the contact it currently belongs to, KEEP_TOGETHER
	 * between each added raw contact and each original one, and KEEP_SEPARATE between every listed
	 * raw contact and each removed one. Operations are only appended to aOps; nothing is applied
	 * here.
	 */
	private void updateAggregation(CContactMetadata aMetadata, ArrayList<ContentProviderOperation> aOps, HashSet<IContactId> aContactIdSet) throws AddressbookException
	{
		if (aMetadata.haveRawContactsChanged())
		{
			//REGENERATE EXCEPTIONS
			Collection<IRawContactId> theChangedRawContactIds = aMetadata.getRawContactIds();
			Collection<IRawContactId> theAddedRawContactIds = aMetadata.getAddedItems();
			Collection<IRawContactId> theDeletedRawContactIds = aMetadata.getOriginalItems(); //used to regenerate exceptions.

			// Throws when no original raw contact is left, because each added raw contact is tied
			// to the originals below.
			if (theDeletedRawContactIds.size() <= 0)
			{
				//sanity check for regenerating seperate exceptions.
				throw new AddressbookException("Cannot aggregate into a contact that has none of its original raw contacts left!", null);
			}

			//Detect and fix any changes in aggregation.
			HashMap<IContactId,IContactMetadata> theCachedMetadataMap = new HashMap<IContactId, IContactMetadata>();
			// For each added raw contact, the contact it belongs to now is read, at most once per
			// contact id thanks to the cache. Contacts that are already in this batch are not read
			// at all.
			for (IRawContactId theAddedRawContactId : theAddedRawContactIds)
			{
				final IContactId theRecentContactId = getAggregatedContactIdForRawContact(theAddedRawContactId);
				if (!aContactIdSet.contains(theRecentContactId)) //does everything exist?
				{
					//read a the contact from disk only if necessary
					IContactMetadata theRecentMetadata = theCachedMetadataMap.get(theRecentContactId);
					if (theRecentMetadata == null)
					{
						theRecentMetadata = readMetaData(theRecentContactId);
						theCachedMetadataMap.put(theRecentContactId, theRecentMetadata);
					}

					for (IRawContactId theRecentRawId : theRecentMetadata.getRawContactIds())//start stitching them together
					{
						//Only separate raw contact if it wasn't part of the edit, and is not equal to one that was
						if ((!theAddedRawContactId.isDataEqual(theRecentRawId))&&(!theAddedRawContactIds.contains(theRecentRawId)))
						{
							addAggregationExceptionOp(aOps, ContactsContract.AggregationExceptions.TYPE_KEEP_SEPARATE, theAddedRawContactId.getId(), theRecentRawId.getId());
						}
					}
				}
			}

			//regenerate together exceptions
			for (IRawContactId theNewRawContact : theAddedRawContactIds)
			{
				// Example: adding raw contact 9 to a contact whose originals are 3 and 4 queues
				// KEEP_TOGETHER for (9,3) and (9,4). A pair whose ids are data-equal is skipped.
				for (IRawContactId theOldRawContact: theDeletedRawContactIds)
				{
					if (!theOldRawContact.isDataEqual(theNewRawContact))
					{
						addAggregationExceptionOp(aOps, ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER, theNewRawContact.getId(), theOldRawContact.getId());
					}
				}
			}

			//regenerate separate exceptions
			for (IRawContactId theNewRawContact : theChangedRawContactIds)
			{
				// Every raw contact in the current list, original or added, is kept separate from
				// each raw contact removed from the list.
				for (IRawContactId theStaleRawContact : aMetadata.getDeletedItems())
				{
					addAggregationExceptionOp(aOps, ContactsContract.AggregationExceptions.TYPE_KEEP_SEPARATE, theStaleRawContact.getId(), theNewRawContact.getId());
				}
			}
		}
		//WE DO NOT CHANGE EXCEPTIONS FOR "UN-AGGREGATED" RAW CONTACTS
	}

	private void addAggregationExceptionOp(ArrayList<ContentProviderOperation> aOps, int aType, long aRawContact1Id, long aRawContact2Id)
	{
		// Aggregation exception rows are written with an update operation that carries both raw
		// ids and the type. The pair is used in the order the caller gives it.
		ContentProviderOperation.Builder theOp = ContentProviderOperation.newUpdate(ContactsContract.AggregationExceptions.CONTENT_URI);
		theOp.withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, aRawContact1Id);
		theOp.withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, aRawContact2Id);
		theOp.withValue(ContactsContract.AggregationExceptions.TYPE, aType);
		aOps.add(theOp.build());
		Ln.d("Aggregation Op:" + (aType == ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER? "TOGETHER" : "SEPERATE") + ", " + aRawContact1Id + ", " + aRawContact2Id);
	}


	private void updateSources(CContactMetadata aMetadata, ArrayList<ContentProviderOperation> aOps) throws AddressbookException
	{
		// Only sources flagged as changed are touched. With the raw-contact display_name column
		// supported, the name source is set by marking its raw contact name_verified; otherwise
		// the chosen structured name row is made primary and super-primary.
		if (aMetadata.isNameSourceChanged())
		{
			Pair<IRawContactId, IDataEntryId> theNameSource = aMetadata.getNameSource();
			if (theNameSource != null)
			{
				if (supportsMarkDefaultName()) {
					updateNameSource(aMetadata, theNameSource.first, aOps);
				} else {
					updateSource(aMetadata, CStructuredName.MIMETYPE, theNameSource.first, theNameSource.second, aOps);
				}
			}
		}

		if (aMetadata.isPhotoSourceChanged())
		{
			// Every super-primary photo row of the contact is reset first, so at most the chosen
			// photo ends up flagged. If no photo row can be found for the chosen source, the reset
			// still goes through.
			clearSources(aMetadata.getId(), CPhoto.MIMETYPE, aOps); //remove the previous primary photo
			Pair<IRawContactId,IDataEntryId> thePhotoSource = aMetadata.getPhotoSource();
			if (thePhotoSource != null)
			{
				try
				{
					updateSource(aMetadata,CPhoto.MIMETYPE, thePhotoSource.first, thePhotoSource.second, aOps);
				}
				catch (AddressbookException e)
				{
					//ignore this, we remove the "primary" photo. So if there is only one photo, it gets removed by accident.
				}
			}
		}
	}

	private void updateSource(CContactMetadata aMetadata, String aMimetype, IRawContactId aRawContactId, IDataEntryId aPrimarySourceId, ArrayList<ContentProviderOperation> aOps) throws AddressbookException
	{
		try
		{
			// At least one of the two ids is required; the IllegalArgumentException is wrapped by
			// the catch below.
			if ((aRawContactId == null) && (aPrimarySourceId == null))
			{
				throw new IllegalArgumentException("Raw Contact ID or Data Entry ID must be set");
			}

			// Without a data entry id, the raw contact is read with a mime-type selection and its
			// first matching row becomes the source.
			if (aPrimarySourceId == null)
			{
				//find the first field
				Collection<IDataEntry> theFields = readRawContact(aRawContactId, null, Data.MIMETYPE+"=?", new String[]{aMimetype},null).getDataEntries();
				Iterator<IDataEntry> theFieldIterator = theFields.iterator();
				if (theFieldIterator.hasNext())
				{
					aPrimarySourceId = theFieldIterator.next().getId();
				}
			}
			if (aPrimarySourceId != null)
			{
				// The chosen row gets IS_PRIMARY and IS_SUPER_PRIMARY set to 1 through an update
				// on its own URI. When no row is found, AddressbookException is thrown, and the
				// catch wraps it again with the mime type.
				final ContentProviderOperation.Builder theOpBuilder = ContentProviderOperation.newUpdate(aPrimarySourceId.getUri());
				theOpBuilder.withValue(Data.IS_PRIMARY, 1);
				theOpBuilder.withValue(Data.IS_SUPER_PRIMARY, 1);
				aOps.add(theOpBuilder.build());
			}
			else
			{
				throw new AddressbookException("Raw Contact has no fields of type: " + aMimetype + " so can't be used as the source",null);
			}
		}
		catch (Exception e)
		{
			throw new AddressbookException("Contact source not updated for type:" + aMimetype, e);
		}
	}

	private void updateNameSource(CContactMetadata aMetadata, IRawContactId aRawContactId, ArrayList<ContentProviderOperation> aOps) throws AddressbookException
	{
		try
		{
			// Queues an update of the raw contact row setting name_verified to 1. A null id
			// throws, and the error is wrapped in AddressbookException.
			if (aRawContactId == null)
			{
				throw new IllegalArgumentException("Raw Contact ID must be set");
			}
			final ContentProviderOperation.Builder theOpBuilder = ContentProviderOperation.newUpdate(aRawContactId.getUri());
			theOpBuilder.withValue("name_verified", 1);
			aOps.add(theOpBuilder.build());
		}
		catch (Exception e)
		{
			throw new AddressbookException("Contact name source not updated for type", e);
		}
	}

	private void clearSources(IContactId aId, String aMimetype, ArrayList<ContentProviderOperation> aOps) throws AddressbookException
	{
		Cursor returnedCursor = null;
		try
		{
			// Queues a reset of IS_PRIMARY and IS_SUPER_PRIMARY to 0 for each of the contact's
			// rows of this mime type whose IS_SUPER_PRIMARY is not 0. The cursor is only read
			// here; the resets take effect when the caller applies the batch.
			returnedCursor = getSourceDataEntryCursor(aId, aMimetype);
			if (returnedCursor != null)
			{
				while (returnedCursor.moveToNext())
				{
					ContentProviderOperation.Builder theOpBuilder = ContentProviderOperation.newUpdate(new CDataEntryId(returnedCursor.getLong(returnedCursor.getColumnIndex(Data._ID))).getUri());
					theOpBuilder.withValue(Data.IS_PRIMARY, 0);
					theOpBuilder.withValue(Data.IS_SUPER_PRIMARY, 0);
					aOps.add(theOpBuilder.build());
				}
			}
		}
		catch (Exception e)
		{
			throw new AddressbookException("Unable to clear primary/super_primary fields of type " + aMimetype + " for: " + aId.asString(), e);
		}
		finally
		{
			if (returnedCursor != null)
			{
				returnedCursor.close();
			}
		}
	}

	public void update(IContact aContact) throws AddressbookException
	{
		// Wraps the contact in a one-element list for updateContacts.
		ArrayList<IContact> theList= new ArrayList<IContact>(1);
		theList.add(aContact);
		updateContacts(theList);
	}

	public void updateContacts(Collection<IContact> aContactList) throws AddressbookException
	{
		// Puts the operations for every raw contact of every contact into one batch and commits
		// it. Metadata for all the contacts is then written together. Aggregation may give a
		// contact a new id, so each contact whose metadata id differs is moved to the new id, and
		// so are its raw contacts.
		ArrayList<ContentProviderOperation> theOps = new ArrayList<ContentProviderOperation>();
		Collection<IRawContact> theRawContactList = new ArrayList<IRawContact>();
		//---- get the ops (and updated keys in the AbstractDataIndex's)
		for (IContact theContact : aContactList)
		{
			for (IRawContact theRawContact : theContact.getRawContacts())
			{
				theRawContactList.add(theRawContact);
				updateRawContactOps((CRawContact)theRawContact, theOps);
			}
		}

		commitRawContactUpdate(theRawContactList, theOps);

		//---- update metadata.
		ArrayList<IContactMetadata> theMetadataList= new ArrayList<IContactMetadata>();
		for (IContact theContact : aContactList)
		{
			theMetadataList.add(theContact.getMetadata());
		}
		updateMetadata(theMetadataList);
		// The i-th metadata was added for the i-th contact of the same iteration over
		// aContactList.
		int i= 0;
		for (IContact theContact : aContactList)
		{
			CContact theInternalContact= (CContact)theContact;
			CContactId theOldContactId= theInternalContact.getId();
			CContactId theNewContactId= (CContactId)theMetadataList.get(i++).getId();
			if (!theOldContactId.isDataEqual(theNewContactId))
			{
				theInternalContact.setId(theNewContactId);
				for (IRawContact theRawContact : theContact.getRawContacts())
				{
					((CRawContact)theRawContact).setAggregatedContactId(theNewContactId);
					((CRawContact)theRawContact).resetChangedStates();
				}
			}
			// Resetting afterwards makes the saved state the new baseline for change tracking.
			theInternalContact.resetChangedStates();
		}
	}

	public void updateRawContacts(Collection<IRawContact> aRawContactList) throws AddressbookException
	{
		// All raw contacts share one batch, so they are written together or the commit throws.
		ArrayList<ContentProviderOperation> theOps = new ArrayList<ContentProviderOperation>();
		//---- get the ops (and updated keys in the AbstractDataIndex's)
		for (IRawContact theRawContact : aRawContactList)
		{
			updateRawContactOps((CRawContact)theRawContact, theOps);
		}

		commitRawContactUpdate(aRawContactList, theOps);
	}

	public void update(IRawContact aRawContact) throws AddressbookException
	{
		ArrayList<IRawContact> theArray= new ArrayList<IRawContact>(1);
		theArray.add(aRawContact);
		updateRawContacts(theArray);
	}

	private void updateRawContactOps(CRawContact aRawContact, ArrayList<ContentProviderOperation> aOps)
	{
		// Appends, in order: the raw contact's own insert or update if it is new or changed, an
		// insert or update for each new or changed data entry, and a delete for each removed
		// entry. commitRawContactUpdate walks the results in this same order.
		int theRawContactReference = -1;
		ContentProviderOperation.Builder theOpBuilder = createOperationBuilder(aRawContact, RawContacts.CONTENT_URI);
		if (theOpBuilder != null)
		{
			//-- if it is a new operation, we need it to be a backreferense for children.
			if (aRawContact.isNew())
			{
				// Example: with 5 operations already queued, the new raw contact's insert sits at
				// index 5, and each of its data inserts takes RAW_CONTACT_ID from result 5,
				// because the id does not exist before the batch runs.
				theRawContactReference = aOps.size();
			}
			aOps.add(theOpBuilder.build());
		}
		//---- data ops
		for (IDataEntry theDataEntry : aRawContact.getDataEntries())
		{
			theOpBuilder = createOperationBuilder(theDataEntry, Data.CONTENT_URI);
			if (theOpBuilder != null)
			{
				if (theRawContactReference > -1)
				{
					theOpBuilder.withValueBackReference(Data.RAW_CONTACT_ID, theRawContactReference);
				}
				else
				{
					// An existing raw contact already has an id, so its data rows are tied to that
					// id directly.
					theOpBuilder.withValue(Data.RAW_CONTACT_ID, aRawContact.getId().getId());
				}
				aOps.add(theOpBuilder.build());
			}
		}
		//---- deleted data
		createDeletionOps(aRawContact, aOps);
	}

	private void commitRawContactUpdate(Collection<IRawContact> aRawContactList, ArrayList<ContentProviderOperation> aOps) throws AddressbookException
	{

		// Applies the whole batch at once and requires one result per operation. The results are
		// then walked with j in the order updateRawContactOps created the operations. Each index
		// that used a result gets its new id and is re-read, and every raw contact has its changed
		// states reset.
		if (!aOps.isEmpty())
		{
			try
			{
				ContentProviderResult[] theResults = iResolver.applyBatch(ContactsContract.AUTHORITY,aOps);
				if (theResults.length != aOps.size())
				{
					Ln.w("Batch update of %s ops resulted in %s actual updates - no match so update failed", aOps.size(), theResults.length);
					throw new AddressbookException("Contact not updated", null);
				}
				int j= 0;
				for (IRawContact theInternalRawContact : aRawContactList)
				{
					final CRawContact theInternalContact = (CRawContact)theInternalRawContact;
					//inserts and updates have results associated with them. Deletes do not.
					if (j < theResults.length && updateDataIndexWithResult(theInternalContact, theResults[j]))
					{
						j++;
					}
					for (IDataEntry theDataEntryTmp : theInternalContact.getDataEntries())
					{
						if (j < theResults.length && updateDataIndexWithResult((CDataEntryBase)theDataEntryTmp, theResults[j]))
						{
							j++;
						}
					}
					// Deletes give nothing to store, so their results are stepped over by count.
					// Example: a changed raw contact with two changed data rows and one deletion
					// uses results j, j+1 and j+2, and j+3 is skipped.
					j += theInternalContact.getDeletedItems().size();
					theInternalContact.resetChangedStates();
				}
			}
			catch (Exception e)
			{
				Ln.e(e, "Could not apply batch operations:" + e.getMessage());
				throw new AddressbookException(e);
			}
		}
	}

	/**
	* Only update if there was a change or is a new entity, if so we need to update uri in index from ContentProviderResult.
	* Returns true if the ContentProviderResult should have contained valid data (and it was not an update and thus no data)
	*/
	private boolean updateDataIndexWithResult(CDataIndex aDataIndex, ContentProviderResult aResult)
	{
		// A new index takes its id from the result URI. New or changed indexes are then re-read so
		// that columns filled by the provider are loaded. The return value tells the caller
		// whether this index used a result and j should advance; unchanged indexes return false
		// and use none.
		boolean theChanged = aDataIndex.isNew() || aDataIndex.isChanged();
		if (theChanged)
		{
			aDataIndex.setChanged(false);
		}
		if (aDataIndex.isNew())
		{
			aDataIndex.setDataIdFromUri(aResult.uri);
		}

		if (theChanged)
		{
			fillCDataIndexWithRow(aDataIndex);
		}

		return theChanged;
	}

	private void createDeletionOps(CDataIndexCollection<? extends IDataIndex> aDataIndexCollection, ArrayList<ContentProviderOperation> aOps)
	{
		// One delete per removed item, addressed by that item's URI; nothing is queued when there
		// are none.
		for (IDataIndex theDataIndex : aDataIndexCollection.getDeletedItems())
		{
			aOps.add(ContentProviderOperation.newDelete(theDataIndex.getUri()).build());
		}
	}

	/**
	 * returns the opertionBuilder of the IDataIndex, the opBuilders is to be inserted into a arrayList of opBuilders for applyBatch.
	 * DO NOT USE THIS METHOD FOR DELETE OPERATION, use createDeletionOps()
	 * @param aDataIndex
	 * @param aUri Uri of the corresponding database
	 * @return the builder, or null if the index is neither new nor changed
	 */
	private ContentProviderOperation.Builder createOperationBuilder(IDataIndex aDataIndex, Uri aUri)
	{
		ContentProviderOperation.Builder theOpBuilder;
		// New indexes become inserts at aUri and changed ones updates at their own URI. Unchanged
		// ones return null, so they use no operation and no result slot. This matches how
		// commitRawContactUpdate counts results.
		if (aDataIndex.isNew())
		{
			theOpBuilder = ContentProviderOperation.newInsert(aUri);
		}
		else if (aDataIndex.isChanged())
		{
			theOpBuilder = ContentProviderOperation.newUpdate(aDataIndex.getDataId().getUri());
		}
		else
		{
			return null; //done, no changes
		}

		//---- for update and insert, copy the values already held in the index into the builder
		for (String theFieldName : aDataIndex.getKeys())
		{
			// contact_id is never written back, and Bitmap values are left out of the builder.
			if (!theFieldName.equals("contact_id"))
			{
				Object theFieldValue= aDataIndex.getObjectAt(theFieldName);
				if (theFieldValue instanceof Bitmap)
				{
					continue; // bitmaps are not written to the builder
				}
				theOpBuilder.withValue(theFieldName, theFieldValue);
			}
		}
		return theOpBuilder;
	}

	//=========================================================
	// Getters and setters
	//=========================================================

	public CContactId getAggregatedContactIdForRawContact(IRawContactId aContactId) throws AddressbookException
	{
		// Delegates with the raw contact's URI.
		return getAggregatedContactIdForRawContact(aContactId.getUri());
	}

	private CContactId getAggregatedContactIdForRawContact(Uri aUri) throws AddressbookException
	{
		// Reads the contact_id of the raw contact at aUri. A missing row throws
		// AddressbookException. Callers use it after writes, when aggregation may have moved the
		// raw contact to another contact.
		String[] theProjection= {RawContacts.CONTACT_ID};

		Cursor theCursor= null;
		try
		{
			theCursor= iResolver.query(aUri, theProjection,null, null, null);
			if ((theCursor != null)&&(theCursor.moveToFirst()))
			{
				long theNewRawContactId = theCursor.getLong(theCursor.getColumnIndexOrThrow(RawContacts.CONTACT_ID));
				return new CContactId(theNewRawContactId);
			}
			else
			{
				throw new AddressbookException("Could not find newly created raw contact", null);
			}
		}
		finally
		{
			if (theCursor != null)
			{
				theCursor.close();
			}

		}
	}

	/**
	* returns a list of ids for all raw contacts from an aggregated contact
	* @param aId
	* @return
	*/
	protected ArrayList<Long> getRawContactIds(IContactId aId)
	{
		// Returns the _id of every non-deleted raw contact of the contact, in provider order. An
		// unknown contact gives an empty list.
		ArrayList<Long> theResult= new ArrayList<Long>();
		Cursor theCursor= null;
		try
		{
			//---- get all the raw contacts associated with the contact
			Uri theUri= RawContacts.CONTENT_URI;
			String[] theProjection= new String[]{RawContacts._ID};
			String theSelection= RawContacts.CONTACT_ID + "=? AND " + RawContacts.DELETED + "=0";
			String[] theSelectionArgs= new String[]{aId.getId() + ""};

			theCursor= iResolver.query(theUri, theProjection, theSelection, theSelectionArgs, null);

			while ((theCursor != null)&&(theCursor.moveToNext()))
			{
				theResult.add(theCursor.getLong(0));
			}
		}
		finally
		{
			if (theCursor != null)
			{
				theCursor.close();
			}
		}
		return theResult;
	}

	/**
	* unregisters the current observer on the displayed data
	* @param aObserver
	*/
	public void deRegisterObserver(IAddressbook$AddressbookObserver aObserver)
	{
		// Unregisters the observer stored by registerObserver; aObserver is not used.
		iResolver.unregisterContentObserver(iCurrentObserver);               // remove dirty observer
	}

	public void delete(IContactId aContactId)
	{
		// Deletes through the contact's own URI. A null id is ignored.
		if (aContactId !=null)
		{
			Uri theUri = aContactId.getUri();
			iResolver.delete(theUri, null, null);
		}
	}

	public IContact read(IContactId aContactId)
	{
		// Reads the contact row into a CContact, then every non-deleted raw contact of it together
		// with all of its data rows through readRawContact. Changed states are reset at the end,
		// so the freshly read object counts as unmodified. The result is null only when the cast
		// gives null.
		CContact theContact= null;
		CContactId theUpdatedId= (CContactId)update(aContactId);
		if (theUpdatedId != null)
		{
			Ln.d("mContactId to be read: %s", theUpdatedId.getUri());
			theContact= new CContact();
			theContact.setId(theUpdatedId);
			fillCDataIndexWithRow(theContact);
			Collection<IRawContact> theRawContacts = theContact.getRawContacts();

			final String theSelection = RawContacts.CONTACT_ID + "=? AND " + RawContacts.DELETED + "=0";
			final String[] theSelectionArgs= {String.valueOf(aContactId.getId())};
			Cursor theCursor= null;
			try
			{
				// CRawContact.PROJECTION supplies the raw contact columns, and each row is read
				// while the cursor is positioned on it.
				theCursor= iResolver.query(RawContacts.CONTENT_URI, CRawContact.PROJECTION, theSelection,theSelectionArgs, null);
				if ((theCursor != null)&&(theCursor.moveToFirst()))
				{
					do
					{
						theRawContacts.add(readRawContact(theCursor, null));
					}
					while (theCursor.moveToNext());
				}
			}
			finally
			{
				if (theCursor != null)
					theCursor.close();
			}
		}
		else
		{
			Ln.d("mContactId null");
		}

		if (theContact != null)
			theContact.resetChangedStates();

		return theContact;
	}

	public CContactMetadata readMetaData(IContactId aContactId) throws AddressbookException
	{
		// Reads into a new metadata object.
		return readMetadata(aContactId, null);
	}
//</editor-fold>

    /**
     * Reads the metadata of the contact: its raw contact ids with their versions,
     * and its name and photo source.
     *
     * @throws AddressbookException
     */
    private CContactMetadata readMetadata(IContactId aId, CContactMetadata aMetadata) throws AddressbookException {
        // Fills either a new metadata object or the given one, which is cleared first. It loads
        // the contact's non-deleted raw contact ids and a map of each raw contact's VERSION, then
        // the name and photo source rows. resetChangedStates at the end makes the result the
        // baseline that later edits are compared with.
        Cursor cursor = null;
        CContactId contactId = (CContactId) update(aId);
        CContactMetadata metadata = aMetadata == null ? new CContactMetadata() : aMetadata;
        if (aMetadata != null) {
            metadata.getRawContactIds().clear();
            metadata.resetChangedStates();
        }
        metadata.setId(contactId);

        try {
            String[] projection = {RawContacts._ID, RawContacts.VERSION};

            String selection = RawContacts.CONTACT_ID + "=? AND "
                    + RawContacts.DELETED + "=0";
            String[] selectionArgs = {String.valueOf(contactId.getId())};
            cursor = iResolver.query(RawContacts.CONTENT_URI, projection,
                    selection, selectionArgs, null);

            if (cursor != null) {
                int rawContactIdColumn = cursor.getColumnIndex(RawContacts._ID);
                int versionColumn = cursor.getColumnIndex(RawContacts.VERSION);
                Collection<IRawContactId> rawContactIds = metadata.getRawContactIds();
                HashMap<IRawContactId, Long> versionMap = new HashMap<IRawContactId, Long>();
                while (cursor.moveToNext()) {
                    long rawContactId = cursor.getLong(rawContactIdColumn);
                    CRawContactId cRawContactId = new CRawContactId(rawContactId);
                    rawContactIds.add(cRawContactId);

                    long version = cursor.getLong(versionColumn);
                    versionMap.put(cRawContactId, version);
                }

                metadata.setVersion(versionMap);
            }
        } catch (Exception e) {
            throw new AddressbookException("Unable to read metadata for: " + contactId.asString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The sources are read after the raw contact cursor is closed, and each lookup runs its
        // own queries.
        metadata.setNameSource(findNameSourceDataEntry(contactId));
        metadata.setPhotoSource(findPhotoSourceDataEntry(contactId));
        metadata.resetChangedStates();
        return metadata;
    }

    /**
     * Takes the contact's PHOTO_ID, which is the data row of its photo, and pairs it with the raw
     * contact that owns that row. A zero or missing photo id gives null.
     */
    private Pair<IRawContactId, IDataEntryId> findPhotoSourceDataEntry(IContactId aContactId) {
        Pair<IRawContactId, IDataEntryId> nameSource = null;
        Uri photoUri = aContactId.getUri();

        String[] projection = {Contacts.PHOTO_ID};
        Cursor photoIdCursor = null;
        try {
            photoIdCursor = iResolver.query(photoUri, projection, null, null, null);
            if (photoIdCursor != null && photoIdCursor.moveToFirst()) {
                int columnIndex = photoIdCursor.getColumnIndex(Contacts.PHOTO_ID);
                long datarowId = photoIdCursor.getLong(columnIndex);
                if (datarowId > 0) {
                    long rawContactId = lookupRawContactIdFromDataRowId(datarowId);
                    IRawContactId rawContactIdObject = Implementations.getTransactionFactory().createRawContactID(rawContactId);
                    IDataEntryId dataEntryId = new CDataEntryId(datarowId);
                    nameSource = new Pair<IRawContactId, IDataEntryId>(rawContactIdObject, dataEntryId);
                }
            }
        } finally {
            if (photoIdCursor != null) {
                photoIdCursor.close();
            }
        }


        return nameSource;
    }

    /**
     * Looks for the dataEntry that corresponds to the name source of a contact. Returns null if no Source element was found
     *
     * @throws AddressbookException
     */
    private Pair<IRawContactId, IDataEntryId> findNameSourceDataEntry(IContactId aContactId) throws AddressbookException {
        // Runs only when the contacts table has display_name_source. The contact's source kind is
        // turned into a mime type and the matching row is searched for. An
        // IllegalArgumentException from the query is logged and the result is null.
        Pair<IRawContactId, IDataEntryId> nameSource = null;
        if (supportsDisplayNameSource()) {
            Uri nameSourceUri = aContactId.getUri();

            String[] projection = {Contacts.DISPLAY_NAME_SOURCE};
            Cursor nameSourceCursor = null;
            try {
                nameSourceCursor = iResolver.query(nameSourceUri, projection, null, null, null);
                if (nameSourceCursor != null && nameSourceCursor.moveToFirst()) {
                    int nameSourceIndex = nameSourceCursor.getColumnIndex(Contacts.DISPLAY_NAME_SOURCE);
                    int nameSourceValue = nameSourceCursor.getInt(nameSourceIndex);
                    String sourceMIME = getMIMETYPEFromSource(nameSourceValue);
                    nameSource = findNameSourceDataEntry(aContactId, sourceMIME, nameSourceValue);
                }
            } catch (IllegalArgumentException e) {
                Ln.d(e);
            } finally {
                if (nameSourceCursor != null) {
                    nameSourceCursor.close();
                }
            }
        }
        return nameSource;
    }

    /**
     * Returns the corresponding MIMETYPE given the display name source
     */
    private String getMIMETYPEFromSource(int aSource) {
        // Maps the display-name source kinds email, nickname, organization, phone and structured
        // name to their data mime types. Any other value gives an empty string.
        String MIMEType = "";
        switch (aSource) {
            case DisplayNameSources.EMAIL:
                MIMEType = Email.CONTENT_ITEM_TYPE;
                break;
            case DisplayNameSources.NICKNAME:
                MIMEType = Nickname.CONTENT_ITEM_TYPE;
                break;
            case DisplayNameSources.ORGANIZATION:
                MIMEType = Organization.CONTENT_ITEM_TYPE;
                break;
            case DisplayNameSources.PHONE:
                MIMEType = Phone.CONTENT_ITEM_TYPE;
                break;
            case DisplayNameSources.STRUCTURED_NAME:
                MIMEType = CStructuredName.MIMETYPE;
                break;
            default:
                break;
        }
        return MIMEType;
    }

    private Pair<IRawContactId, IDataEntryId> findNameSourceDataEntry(IContactId aContactId, String aMIMEType, int aDisplayNameSource) throws AddressbookException {
        // With the raw-contact display_name column, the contact's id and display name are read and
        // matched against its raw contacts. Without it, the first super-primary row of the mime
        // type is taken.
        Pair<IRawContactId, IDataEntryId> nameSource = null;
        if (supportsMarkDefaultName()) {
            Uri displayNameUri = aContactId.getUri();
            String[] projection = {Contacts._ID, Contacts.DISPLAY_NAME};

            Cursor displayNameCursor = null;
            try {
                displayNameCursor = iResolver.query(displayNameUri, projection, null, null, null);
                if (displayNameCursor != null && displayNameCursor.moveToFirst()) {
                    int displayNameIndex = displayNameCursor.getColumnIndex(Contacts.DISPLAY_NAME);
                    int contactIdIndex = displayNameCursor.getColumnIndex(Contacts._ID);

                    long contactId = displayNameCursor.getLong(contactIdIndex);
                    String displayName = displayNameCursor.getString(displayNameIndex);
                    nameSource = findNameSourceDataEntryRawContact(contactId, displayName, aMIMEType, aDisplayNameSource);
                }
            } finally {
                if (displayNameCursor != null) {
                    displayNameCursor.close();
                }
            }
        } else {
            nameSource = findSourceDataEntry(aContactId, aMIMEType);
        }
        return nameSource;
    }

    private Pair<IRawContactId, IDataEntryId> findNameSourceDataEntryRawContact(long aContactId, String aDisplayName, String aMIMEType, int aDisplayNameSource) {
        // Searches the contact's raw contacts whose display_name_source equals the contact's for
        // one whose display_name_primary equals the contact's display name. Verified raw contacts
        // are preferred, then any raw contact is accepted. rawContactId stays -1 until one is
        // found, and then its data row is looked up.
        long rawContactId = -1;

        Pair<IRawContactId, IDataEntryId> nameSource = null;
        Uri rawContactUri = RawContacts.CONTENT_URI;
        String[] projection = {RawContacts._ID, NAME_VERIFIED, RawContacts.DISPLAY_NAME_PRIMARY};
        String selection = RawContacts.CONTACT_ID + "=? AND "
                + RawContacts.DISPLAY_NAME_SOURCE + "=?";
        String[] selectionArgs = {Long.toString(aContactId), Integer.toString(aDisplayNameSource)};

        Cursor rawContactCursor = null;

        try {
            rawContactCursor = iResolver.query(rawContactUri, projection, selection, selectionArgs, null);
            // Prefer a raw contact whose name was verified
            while (rawContactCursor != null && rawContactCursor.moveToNext() && rawContactId < 0) {
                int idIndex = rawContactCursor.getColumnIndex(NAME_VERIFIED);
                int displayNamePrimaryIndex = rawContactCursor.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY);
                int rawContactIdIndex = rawContactCursor.getColumnIndex(RawContacts._ID);

                int idNameVerified = rawContactCursor.getInt(idIndex);
                String columnDisplayNamePrimary = rawContactCursor.getString(displayNamePrimaryIndex);
                if (idNameVerified != 0 && columnDisplayNamePrimary.equals(aDisplayName)) {
                    rawContactId = rawContactCursor.getLong(rawContactIdIndex);
                }
            }

            // Otherwise take the first raw contact with a matching display name
            if (rawContactCursor != null && rawContactId < 0 && rawContactCursor.moveToFirst()) {
                do {
                    int columnDisplayNameIndex = rawContactCursor.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY);
                    int rawContactIdIndex = rawContactCursor.getColumnIndex(RawContacts._ID);

                    String columnDisplayName = rawContactCursor.getString(columnDisplayNameIndex);
                    if (columnDisplayName != null && columnDisplayName.equals(aDisplayName)) {
                        rawContactId = rawContactCursor.getLong(rawContactIdIndex);
                    }
                } while (rawContactCursor.moveToNext() && rawContactId < 0);
            }

            if (rawContactId >= 0) {
                nameSource = findNameSourceDataEntryData(rawContactId, aMIMEType, aDisplayName);
            }
        } finally {
            if (rawContactCursor != null) {
                rawContactCursor.close();
            }
        }
        return nameSource;
    }

    /**
     * Returns the first row of the raw contact with that mime type whose DATA1 equals the display
     * name. For structured names DATA1 holds the display name; for other kinds it holds the main
     * value, such as the number or address.
     */
    private Pair<IRawContactId, IDataEntryId> findNameSourceDataEntryData(long rawContactId, String dataMIME, String aDisplayName) {
        Pair<IRawContactId, IDataEntryId> nameSource = null;
        Uri dataUri = Data.CONTENT_URI;
        String[] projection = {Data.DATA1, Data._ID};
        String selection = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
        String[] selectionArgs = {Long.toString(rawContactId), dataMIME};

        Cursor dataCursor = null;

        try {
            dataCursor = iResolver.query(dataUri, projection, selection, selectionArgs, null);
            boolean found = false;
            while (dataCursor != null && dataCursor.moveToNext() && !found) {
                int columnIndex = dataCursor.getColumnIndex(Data.DATA1);
                String columnDisplayName = dataCursor.getString(columnIndex);
                if (columnDisplayName != null && columnDisplayName.equals(aDisplayName)) {
                    int idIndex = dataCursor.getColumnIndex(Data._ID);
                    IRawContactId aRawContactId = new CRawContactId(rawContactId);
                    IDataEntryId dataEntryId = new CDataEntryId(dataCursor.getLong(idIndex));
                    nameSource = new Pair<IRawContactId, IDataEntryId>(aRawContactId, dataEntryId);
                    found = true;
                }
            }
        } finally {
            if (dataCursor != null) {
                dataCursor.close();
            }
        }

        return nameSource;
    }

    /**
     * Finds the first source DataEntry that corresponds to the given aMIMEType
     *
     * @throws AddressbookException
     */
    private Pair<IRawContactId, IDataEntryId> findSourceDataEntry(IContactId aContactId, String aMIMEType) throws AddressbookException {

        // Pairs the first super-primary row of the mime type with its raw contact, or returns null
        // when there is none. Query failures become AddressbookException.
        Pair<IRawContactId, IDataEntryId> sourceElement = null;
        IContactId contactId = aContactId;
        Cursor cursor = null;
        try {
            cursor = getSourceDataEntryCursor(contactId, aMIMEType);
            if (cursor != null && cursor.moveToFirst()) {
                int dataIdIndex = cursor.getColumnIndex(Data._ID);
                int rawContactIdIndex = cursor.getColumnIndex(Data.RAW_CONTACT_ID);
                IDataEntryId dataEntryId = new CDataEntryId(cursor.getLong(dataIdIndex));
                IRawContactId rawContactId = new CRawContactId(cursor.getLong(rawContactIdIndex));
                sourceElement = new Pair<IRawContactId, IDataEntryId>(rawContactId, dataEntryId);
            }
        } catch (Exception e) {
            throw new AddressbookException("Unable to read metadata for: " + contactId.asString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sourceElement;
    }

    private Cursor getSourceDataEntryCursor(IContactId aContactId, String aMIMEType) {
        // Selects _id and raw_contact_id of the contact's data rows of one mime type whose
        // IS_SUPER_PRIMARY is not 0. The caller owns the cursor and must close it.
        String[] projection = {Data._ID, Data.RAW_CONTACT_ID};
        String selection = Data.CONTACT_ID + "=? AND " + Data.IS_SUPER_PRIMARY + "!=? AND " + Data.MIMETYPE + "=?";
        String[] selectionArgs = {String.valueOf(aContactId.getId()), "0", aMIMEType};

        Cursor cursor = iResolver.query(Data.CONTENT_URI, projection,
                selection, selectionArgs, null);
        return cursor;
    }

    @Override
    public IRawContact read(IRawContactId theRawContactId) throws AddressbookException {
        // Reads into a new CRawContact with all data rows.
        return readRawContact(theRawContactId, null);
    }

    private CRawContact readRawContact(IRawContactId theRawContactId, CRawContact aContact) {
        return readRawContact(theRawContactId, aContact, null, null, null);
    }

    /**
     * Queries the raw contact row by its URI and hands the positioned cursor to the cursor-based
     * reader, together with an optional extra data selection. When the row is not found, aContact
     * is returned unchanged, which may be null.
     */
    private CRawContact readRawContact(IRawContactId theRawContactId, CRawContact aContact, String theSelection, String[] theSelectionArgs, String theSortOrder) {
        CRawContact contact = aContact;

        Cursor cursor = null;
        try {
            cursor = iResolver.query(theRawContactId.getUri(), CRawContact.PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contact = readRawContact(cursor, contact, theSelection, theSelectionArgs, theSortOrder);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contact;
    }

    private CRawContact readRawContact(Cursor aRawCursor, CRawContact aContact) {
        return readRawContact(aRawCursor, aContact, null, null, null);
    }

    /**
     * Reads a raw contact from the given cursor
     *
     * @param aRawCursor - the cursor should be positioned at the contact that should be read
     * @param aContact - An already existing CRawcontact object. This method is
     * allowed to change the given object if it is not null. If it is null, it will create and return a CRawContact object.
     */
    private CRawContact readRawContact(Cursor aRawCursor, CRawContact aContact, String theSelection, String[] theSelectionArgs, String theSortOrder) {
        // Fills the raw contact from the current row, marks it read-only through isReadOnly on its
        // account, then loads its data rows. An extra selection is joined after raw_contact_id=?,
        // and its arguments are shifted one place so the raw id comes first.
        int rawContactIdIndex = aRawCursor.getColumnIndexOrThrow(RawContacts._ID);
        long rawContactId = aRawCursor.getLong(rawContactIdIndex);

        CRawContact contact = aContact == null ? new CRawContact() : aContact;
        contact.setId(new CRawContactId(rawContactId));
        fillCDataIndexWithRow(contact, aRawCursor);

        Collection<IDataEntry> dataEntries = contact.getDataEntries();

        contact.setIsReadOnly(isReadOnly(getAccountInfo(contact)));

        // Example: selection "mimetype=?" with args [m] for raw contact 12 gives "raw_contact_id=?
        // AND mimetype=?" with ["12", m].
        String selection = theSelection == null ? "raw_contact_id=?" : "raw_contact_id=? AND " + theSelection;
        String[] selectionArgs;

        if (theSelectionArgs == null) {
            selectionArgs = new String[]{"" + contact.getId().getId()};
        } else {
            ArrayList<String> args = new ArrayList<String>(Arrays.asList(theSelectionArgs));

            args.add(0, String.valueOf(contact.getId().getId()));
            selectionArgs = new String[args.size()];
            args.toArray(selectionArgs);
        }
        Cursor cursor = null;
        try {
            cursor = iResolver.query(Data.CONTENT_URI, CDataEntryBase.PROJECTION, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                CDataEntryBase entry;
                do {
                    entry = readDataEntry(cursor);
                    if (entry != null) {
                        if (entry instanceof IEmail) {
                            IEmail email = (IEmail) entry;
                            // An email without a valid type is stored as "other"
                            if (email.getType() == -1) {
                                // The new type is written to the provider at once, outside any
                                // batch, and the entry is re-read only if a row was updated.
                                ContentValues values = new ContentValues();
                                values.put(Email.TYPE, Email.TYPE_OTHER);
                                int updatedRows = iResolver.update(email.getUri(), values, null, null);
                                if (updatedRows > 0) {
                                    fillCDataIndexWithRow(entry);
                                }
                            }
                        }
                        dataEntries.add(entry);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reset last, so the loaded rows, including re-read emails, do not count as changes.
        contact.resetChangedStates();

        return contact;
    }

    /**
     * Creates the typed entry for the current data row. A row that matches every PTT key/value
     * pair becomes a PTT number; otherwise the class is chosen by mime type, including two custom
     * mime types for the social and connect entries. Rows of any other mime type give null and are
     * dropped by the caller. The entry gets the row id and every column except _id.
     */
    private CDataEntryBase readDataEntry(Cursor aCursor) {
        CDataEntryBase dataEntry = null;

        CDataEntryId dataEntryId = null;
        int idIndex = aCursor.getColumnIndexOrThrow(Data._ID);
        long id = aCursor.getLong(idIndex);
        int mimeTypeIndex = aCursor.getColumnIndexOrThrow(Data.MIMETYPE);
        String mimeType = aCursor.getString(mimeTypeIndex);
        dataEntryId = new CDataEntryId(id);
        IPTTNumber pttNumber = checkIfPTTType(aCursor, dataEntryId);

        if (pttNumber != null) {
            dataEntry = (CDataEntryBase) pttNumber;
        } else {
            if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                dataEntry = new CPhone();
            } else if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                dataEntry = new CStructuredName();
            } else if (mimeType.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                dataEntry = new CStructuredPostal();
            } else if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                dataEntry = new CEmail();
            } else if (mimeType.equals(Im.CONTENT_ITEM_TYPE)) {
                dataEntry = new CIM();
            } else if (mimeType.equals(Note.CONTENT_ITEM_TYPE)) {
                dataEntry = new CNote();
            } else if (mimeType.equals(Organization.CONTENT_ITEM_TYPE)) {
                dataEntry = new COrganization();
            } else if (mimeType.equals(Website.CONTENT_ITEM_TYPE)) {
                dataEntry = new CWebsite();
            } else if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
                dataEntry = new CPhoto();
            } else if (mimeType.equals("vnd.android.cursor.item/vnd.soldaria.connectsocial.android.social")) {
                dataEntry = new CSocial();
            } else if (mimeType.equals(Nickname.CONTENT_ITEM_TYPE)) {
                dataEntry = new CNickname();
            } else if (mimeType.equals(GroupMembership.CONTENT_ITEM_TYPE)) {
                dataEntry = new CGroupMembership();
            } else if (mimeType.equals("vnd.android.cursor.item/vnd.soldaria.connectsocial.android.connect")) {
                dataEntry = new CConnect();
            } else if (mimeType.equals(Event.CONTENT_ITEM_TYPE)) {
                dataEntry = new CEvent();
            }
        }


        if (dataEntry != null) {
            dataEntry.setId(dataEntryId);
            fillCDataIndexWithRow(dataEntry, aCursor);
        }
        return dataEntry;
    }

    /**
     * Returns a PTT number if every PTT key/value pair of the transaction factory matches the
     * current row of the cursor, otherwise null.
     */
    private IPTTNumber checkIfPTTType(Cursor aCursor, CDataEntryId aDataEntryId) {
        // Compares each configured column's string value with the configured value as a string,
        // and stops at the first difference. A transaction factory error is printed and gives
        // null, so the row is read as an ordinary entry.
        IPTTNumber pttNumber = null;
        String customValue = null;
        ITransactionFactory transactionFactory = null;

        try {
            transactionFactory = Implementations.getTransactionFactory();
            Map<String, Object> pttKeyValues = transactionFactory.getPttKeyValues();
            Iterator<Map.Entry<String, Object>> iterator = pttKeyValues.entrySet().iterator();
            boolean found = true;
            while (iterator.hasNext() && found) {
                Map.Entry<String, Object> keyValue = iterator.next();
                int index = aCursor.getColumnIndex(keyValue.getKey());
                String columnValue = aCursor.getString(index);
                Object value = keyValue.getValue();
                customValue = "" + value;
                found = columnValue != null && columnValue.equals(customValue);
            }

            if (found) {
                pttNumber = transactionFactory.createPTTNumber();
                ((CDataEntryBase) pttNumber).setId(aDataEntryId);
            }
        } catch (TransactionFactoryException e) {
            e.printStackTrace();
        }

        return pttNumber;
    }

    /**
     * Re-reads an index's own row using its URI and projection. It does nothing when the id, URI
     * or projection is missing or the row is gone.
     */
    private void fillCDataIndexWithRow(CDataIndex aIndex) {
        if (aIndex.getDataId() != null && aIndex.getDataId().getUri() != null && aIndex.getProjection() != null) {
            Cursor cursor = null;
            try {
                cursor = iResolver.query(aIndex.getDataId().getUri(), aIndex.getProjection(), null, null, null);
                if (cursor.moveToFirst()) {
                    fillCDataIndexWithRow(aIndex, cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Copies all column values except the _id column to the corresponding DataIndex fields
     * and marks the index as unchanged
     */
    private void fillCDataIndexWithRow(CDataIndex aIndex, Cursor aCursor) {
        // The two loops copy every column before and after _id. Example: columns [data1, _id,
        // data2] fill data1 and data2. With no _id column, getColumnIndex gives -1, the first loop
        // runs zero times and the second starts at 0, so every column is copied.
        String[] columnNames = aCursor.getColumnNames();
        int idColumnIndex;
        idColumnIndex = aCursor.getColumnIndex(BaseColumns._ID);
        boolean isPhoto = aIndex instanceof CPhoto;
        Object value;
        for (int i = 0; i < idColumnIndex; i++) {
            value = getObject(aCursor, i, columnNames[i], isPhoto);
            aIndex.setObjectAt(columnNames[i], value);
        }

        for (int i = idColumnIndex + 1, length = columnNames.length; i < length; i++) {
            value = getObject(aCursor, i, columnNames[i], isPhoto);
            aIndex.setObjectAt(columnNames[i], value);
        }
        aIndex.setChanged(false);
    }

    /**
     * Photo blobs are read as byte arrays only for CPhoto and the Photo.PHOTO column; every other
     * value is read as a string. A read that throws gives null.
     */
    private Object getObject(Cursor aCursor, int aColumnIndex, String aColumnName, boolean aIsPhoto) {
        Object value = null;
        if (aIsPhoto && aColumnName.equalsIgnoreCase(Photo.PHOTO)) {
            try {
                value = aCursor.getBlob(aColumnIndex);
            } catch (Exception e) {
            }
        } else {
            try {
                value = aCursor.getString(aColumnIndex);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * Joins the two contacts given by their ids.
     *
     * @return The id of the joined contact.
     * @throws AddressbookException
     */
    @Override
    public IContactId joinContacts(IContactId aJoiningId, IContactId aJoinedId) throws AddressbookException {
        // Queues KEEP_TOGETHER for every pair of a joining and a joined raw contact, applies them,
        // and returns the contact the first joining raw contact now belongs to. If the joining
        // contact has no raw contacts but the joined one does, the joined id is returned. With
        // both empty, the joining id is returned and nothing is written.
        IContactId contactId = aJoiningId;

        try {
            ArrayList<Long> joiningRawIds = getRawContactIds(aJoiningId);
            ArrayList<Long> joinedRawIds = getRawContactIds(aJoinedId);
            if (!joiningRawIds.isEmpty() && !joinedRawIds.isEmpty()) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                // Example: joining raws [1,2] and joined raws [5] give the pairs (5,1) and (5,2),
                // because the joined id is passed first.
                addAggregationExceptionOps(joiningRawIds, joinedRawIds, ops, AggregationExceptions.TYPE_KEEP_TOGETHER);

                if (!ops.isEmpty()) {
                    ContentProviderResult[] results = iResolver.applyBatch(ContactsContract.AUTHORITY, ops);
                    if (results.length <= 0) {
                        throw new AddressbookException("Unable to join contacts: " + aJoiningId.asString() + ", " + aJoinedId.asString(), null);
                    }
                }

                contactId = getAggregatedContactIdForRawContact(new CRawContactId(joiningRawIds.get(0)));
            } else if (!joinedRawIds.isEmpty()) {
                contactId = aJoinedId;
            }
        } catch (Exception e) {
            throw new AddressbookException("Unable to join contacts: " + aJoiningId.asString() + ", " + aJoinedId.asString(), e);
        }


        return contactId;
    }

    @Override
    public Collection<IContactId> splitContact(IContactId contactId) throws AddressbookException {
        try {
        	
            // Passing the same list twice creates a KEEP_SEPARATE exception for every ordered pair
            // of different raw contacts; raws 4 and 7 give (7,4) and (4,7). The contact of each
            // raw contact is then read, so the result has one id per raw contact in
            // getRawContactIds order, and it repeats an id if some raw contacts are still grouped.
            ArrayList<Long> ids = getRawContactIds(contactId);
            
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            
            addAggregationExceptionOps(ids, ids, operations, ContactsContract.AggregationExceptions.TYPE_KEEP_SEPARATE);
            
            if (!operations.isEmpty()) {
                if(0>= this.iResolver.applyBatch(ContactsContract.AUTHORITY, operations).length)
                	throw new AddressbookException("Unable to split contact: " + contactId, null);
            }
            // Create result
            ArrayList<IContactId> cids = new ArrayList<IContactId>(ids.size());
            for (Long mid : ids) {
                cids.add(getAggregatedContactIdForRawContact(new CRawContactId(mid)));
            }
            return cids;
        } catch (Exception ex) {
            throw new AddressbookException("Unable to split contacts: " + contactId.asString(), ex);
        }
    }

    @Override
    public IContactId splitContact(IContactId contactId, IRawContactId rawContactId) throws AddressbookException {
        try {
            // Removes one raw contact from a contact. It must belong to the contact and must not
            // be the only one. KEEP_SEPARATE exceptions are queued between it and each remaining
            // raw contact. The remaining contact's id is read through the first remaining raw
            // contact and also written into the given CContactId's URI.
            ArrayList<Long> ids = getRawContactIds(contactId);
            // getId() is autoboxed to Long, so indexOf compares by value; remove(offset) then
            // removes by position because offset is an int.
            int offset = ids.indexOf(rawContactId.getId());
            if (offset < 0) {
                throw new AddressbookException("The provided aggregated contact foes not contain the provided raw contact", null);
            }
           
            ids.remove(offset);
            if (ids.isEmpty()) {
                throw new AddressbookException("You cannot remove the last raw contact from an aggregated contact", null);
            }
            ArrayList<Long> splitid = new ArrayList<Long>();
            splitid.add(rawContactId.getId());
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            addAggregationExceptionOps(ids, splitid, operations, ContactsContract.AggregationExceptions.TYPE_KEEP_SEPARATE);
            if (!operations.isEmpty()) {
                if(0>= this.iResolver.applyBatch(ContactsContract.AUTHORITY, operations).length)
                	throw new AddressbookException("Unable to split contact: " + contactId + ", " + rawContactId, null);
            }
            IContactId newid = getAggregatedContactIdForRawContact(new CRawContactId(ids.get(0)));
            ((CContactId) contactId).setUri(newid.getUri());
            return newid;
        } catch (Exception ex) {
            throw new AddressbookException("Unable to split contacts: " + contactId.asString() + ", " + rawContactId, ex);
        }
    }

    /**
     * Pairs every id of the first list with every different id of the second, passing the second
     * list's id first. Pairs of a raw contact with itself are skipped.
     */
    private void addAggregationExceptionOps(ArrayList<Long> ids1, ArrayList<Long> ids2, ArrayList<ContentProviderOperation> operations, int type) {
        for (Long l1 : ids1) {
        	
            for (Long l2 : ids2) {
                if (!l1.equals(l2)) {
                    addAggregationExceptionOp(operations, type, l2, l1);
                }
            }
        }
    }

    /**
     * Returns the lookup key of the contact at contactUri, and throws AddressbookException when
     * the row is missing.
     */
    protected String getLookupKey(Uri contactUri) throws AddressbookException {

        Cursor c = null;
        try {
            String columns[] = {ContactsContract.Contacts.LOOKUP_KEY};
            c = this.iResolver.query(contactUri, columns, null, null, null);
            if (c.moveToFirst()) {
                return c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
            } else {
                throw new AddressbookException("Could not find contact with contactUri: " + contactUri, null);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public boolean isMeContactId(IContactId id) throws AddressbookException {
        // False when no ME contact is known; otherwise compares the id with the cached ME id.
        IContactId meId = this.readMeContactId();
        return (meId != null) ? meId.equals(id) : false;
    }

    @Override
    public IContactId readMeContactId() throws AddressbookException {

        // Queries only while the feature is still enabled and nothing is cached. An exception
        // disables further attempts for this instance.
        if (true == this.meContactSupported && null == this.meContactId) {

        	Cursor cursor = null;
            try {
                cursor = this.iResolver.query(CAddressbookBase.IDEN_OWNER_ID_URI, null, null, null, null);

                // An empty result, or one without columns, leaves meContactId null, and since only
                // exceptions disable the lookup the query runs again on the next call.
                if (!cursor.moveToFirst() || cursor.getColumnCount() <= 0) {
                    // nothing to do here
                } else {
                	long bfid = cursor.getLong(0);
                    // The first column is taken as the contact id. The lookup key is fetched as
                    // well, but createContactID does not use it.
                    meContactId = CAddressbookBase.createContactID(bfid,getLookupKey(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bfid)) );
                    
                    if(meContactId.equals("")) {
                    	meContactId = null;
                    }
                }
            } catch (Exception ex) {
                this.meContactSupported = false;
                Ln.d("Exception encountered while reading ME contact:"+ex.getMessage() );

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if(meContactId == null) {
				Ln.d("Could not read ME contact ID");
			}
        }
        Ln.d("ME contact ID: %s", meContactId);
        return meContactId;
    }

    @Override
    public List<IRawContactId> readMeRawContactIds() throws AddressbookException {
        IContactId meId = this.readMeContactId();

        List<IRawContactId> rawContacts = new java.util.ArrayList<IRawContactId>();
        
        if (meId != null) {
        	List<Long> meIds = getRawContactIds(meId);

            if (meIds != null) {
                for (Long meid : meIds) {
                    rawContacts.add(new CRawContactId(meid));
                }
            }
        }  
        return rawContacts;
    }

    /**
     * Returns the PTT numbers of the ME contact, or those of the owner profile if the ME contact has none;
     * null if neither has any.
     */
	@Override
	public Collection<IPTTNumber> readMeContactPTTs() throws AddressbookException {
		// Reads the ME contact through the addressbook from Implementations and collects its PTT
		// entries. If it has none, each possible PTT number of the owner profile is turned into a
		// PTT number, and numbers the addressbook cannot create are skipped. If the profile lists
		// numbers but none could be created, the empty list is returned. Returns null when neither
		// source gives a number, and any Throwable becomes AddressbookException.
		Collection<IPTTNumber> pttList = new ArrayList<IPTTNumber>();
        try {
            IContactId contactId = Implementations
                    .getAddressBookV2().readMeContactId();
            if(contactId != null) {
                Implementations.getAddressBookV2()
                        .read(contactId)
                        .getDataEntriesOfType(IPTTNumber.class, pttList);
                if (!pttList.isEmpty()) {
                    return pttList;
                }
            }

            OwnerProfile ownProfile = this.getUserProfileOnAndrid4Device(iContext);
            if(ownProfile != null) {
              List<String> pttNumbers = ownProfile.possiblePTTNumbers();
              if(pttNumbers.size()> 0) {
                    for (String number : pttNumbers) {
                        IPTTNumber ptt = Implementations
                                .getAddressBookV2().createPTTNumber(
                                        number, 2);
                        if(ptt != null) {
                            pttList.add(ptt);
                        }
                    }
                    Ln.i("ME ptts from Profile %s", pttList);
                    return pttList;
              }
            }
        } catch (Throwable e) {
            throw new AddressbookException(e);
        }

        return null;
	}

    /** Observer */
    @Override
	public void registerObserver(IAddressbook$AddressbookObserver observer) {
        // Wraps the caller's observer and watches the contacts URI with descendants included, so
        // changes under it are reported too.
        iCurrentObserver = new CAddressbookBase$ContactsObserver(this, null, observer);
        this.iResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, iCurrentObserver);
    }

    /* GET CONTACT IDS */
    protected CAddressbookBase$CursorEnumeration getContactIds() {
        // Chunked enumeration over _id and lookup key, sorted by _id.
        return createCursorEnumeration(new String[]{
        		"_id", ContactsContract.Contacts.LOOKUP_KEY
        }, "_id");
    }

    /* GET CONTACT IDS AND DISPLAY NAME */
    protected CAddressbookBase$CursorEnumeration getContactIdsAndDisplayname() {
        // Chunked enumeration over _id, lookup key and display name, sorted by localized display
        // name.
        return createCursorEnumeration(new String[]{
        		"_id", ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME
        }, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC ");
    }

    private CAddressbookBase$CursorEnumeration createCursorEnumeration(final String projection[], final String sortKey) {
        // Every chunked read in this class goes through CAddressbookBase$ContactsChunkEnumeration
        // with the given projection and sort.
        return new CAddressbookBase$ContactsChunkEnumeration(this, projection, sortKey);
    }

    /**
     * Count contacts in Addressbook
     * 
     * @return Return value is always!!! non negative
     */
    public long queryContactCount() {
    	// Asks the contacts URI for the _COUNT column and returns the value in its first row. A
    	// null cursor or no rows gives 0.
    	String columns[] = {BaseColumns._COUNT};

        Cursor c = null;
        try {
            c = this.iResolver.query(ContactsContract.Contacts.CONTENT_URI, columns, null, null, null);
            if (c != null) {
                long numContacts = 0;
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        numContacts = c.getLong(0);
                    }
                }
                return numContacts;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }


    @Override
    public Bitmap loadContactPhoto(IContactId contactId) {
        // Builds the contact URI from the numeric id and opens the contact's photo stream. Without
        // a photo, the shared blank avatar is returned.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Long.toString(contactId.getId()));
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(iResolver, uri);
        if (input != null) {
            return BitmapFactory.decodeStream(input);
        } else {
            return UIHelper.getBlankListAvatarBitmap();
        }
    }

    @Override
	public Bitmap loadRawContactPhoto(IRawContactId rawId) {
        // Among the raw contact's photo rows, the first with IS_PRIMARY set wins and ends the
        // scan; until then the first non-empty blob is kept. Example: rows [empty, B, primary C]
        // give C, and rows [empty, B] give B. A missing or undecodable image falls back to the
        // blank avatar.
        Bitmap bitmap = null;
        final Uri uri = ContactsContract.Data.CONTENT_URI;
        final String[] projection = new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO, ContactsContract.Data.IS_PRIMARY};
        final String[] selectionArgs = new String[]{Long.toString(rawId.getId()), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
        Cursor cursor = null;
        try {
            cursor = this.iResolver.query(uri, projection, ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.Photo.MIMETYPE + "=?", selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                final int photoColumn = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Photo.PHOTO);
                final int defaultColumn = cursor.getColumnIndexOrThrow(ContactsContract.Data.IS_PRIMARY);
                byte[] image = null;
                while (cursor.moveToNext()) {
                    if (cursor.getInt(defaultColumn) > 0) {
                        image = cursor.getBlob(photoColumn);

                        break;
                    } else if (image == null || image.length == 0) {
                        image = cursor.getBlob(photoColumn);
                    }
                }
                if (image != null && image.length > 0) {
                    bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(image));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return (bitmap == null) ? UIHelper.getBlankListAvatarBitmap() : bitmap;
    }

    @Override
	public void saveContactPhoto(IContactId id, Bitmap photo) throws AddressbookException {
        // Photo saving is not available in this class; both forms throw.
        throw new AddressbookException("not implemented", null);
    }

    @Override
	public void saveContactPhoto(IRawContactId id, Bitmap photo) throws AddressbookException {
        throw new AddressbookException("not implemented", null);
    }

    /* INTERNALS */
    protected ContentProviderOperation createInsertOperation(String type, HashMap<String, Object> data, long rawContactId) {
    	// Builds an insert of a data row of the given mime type for an existing raw contact id.
    	// Every map entry becomes a column value.
    	ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValue(ContactsContract.Data.MIMETYPE, type);
        builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);

        for (String key : data.keySet()) {
            Object obj = data.get(key);
            builder.withValue(key, obj);
        }
        return builder.build();
    }

    /**
     * Deletes the raw contact's data rows, narrowed by mime type and constraints, through the
     * general form below.
     */
    protected ContentProviderOperation createDataDeleteOperation(IRawContactId rawId, String dataType, HashMap<String, Object[]> dataConstraints) {
        ArrayList<String> params = new ArrayList<String>();
        params.add(rawId.asString());
        return createDataDeleteOperation(ContactsContract.Data.RAW_CONTACT_ID + "=?", params, dataType, dataConstraints);
    }

    protected ContentProviderOperation createDataDeleteOperation(String ids, ArrayList<String> params, String dataType, HashMap<String, Object[]> dataConstraints) {
    	// Example: "raw_contact_id=?", type T and constraints {data2: [1, 2]} give
    	// "raw_contact_id=? AND mimetype=? AND (data2=? OR data2=?)". Values of all constraint
    	// keys are joined with OR inside one group. params is extended in place, so the caller's
    	// list gains the type and constraint values.
    	String where = ids;
    	
        if (dataType != null) {
            where += (" AND " + ContactsContract.Data.MIMETYPE + "=?");
            params.add(dataType);
        }
        if (dataConstraints != null) {
            boolean init = false;
            for (String key : dataConstraints.keySet()) {
                Object[] values = dataConstraints.get(key);
                for (Object value : values) {
                    params.add(value.toString());
                    where += ((init == false) ? " AND (" : " OR ");
                    init = true;
                    where += key + "=?";
                }
            }
            if (init) {
                where += ")";
            }
        }
        return ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI).withSelection(where, params.toArray(new String[params.size()])).build();
    }

    protected long getContactID(IContactId id) throws AddressbookException {
        // update() only casts, so the returned value is the id passed in.
        IContactId cid = this.update(id);
        if (cid == null) {
            throw new AddressbookException("Could not find contact with uri: " + id.asString(), null);
        }
        return cid.getId();
    }

    protected SourceInfo[] getRawContactInfo(long meContactId) throws AddressbookException {
        // Delegates with forUpdateOnly set to true; in this class both forms end in
        // AddressbookException.
        return getRawContactInfo(meContactId, true);
    }

    protected SourceInfo[] getRawContactInfo(long meContactId, boolean forUpdateOnly) throws AddressbookException {
        throw new AddressbookException("not implemented", null);
    }

    protected Cursor getRawContactData(long[] acceptedRawIds) {
        // Example: ids [3,8] give "raw_contact_id=? OR raw_contact_id=?" with ["3","8"]; all
        // columns are returned, sorted by data _id. The caller closes the cursor.
        String in = "";
        String[] values = new String[acceptedRawIds.length];
        for (int i = 0; i < acceptedRawIds.length; i++) {
            in += (((i == 0) ? "" : " OR ") + ContactsContract.Data.RAW_CONTACT_ID + "=?");
            values[i] = Long.toString(acceptedRawIds[i]);
        }
        return this.iResolver.query(ContactsContract.Data.CONTENT_URI, null, in, values, ContactsContract.Data._ID + " ASC");
    }

    protected static Uri getLookupUri(String lookupKey) {
        // The key is parsed as a URI string.
        return Uri.parse(lookupKey);
    }

    protected static CContactId createContactID(long id, String lookupKey) {
        // Builds the id from the numeric id only; the lookup key is not used.
        return new CContactId(id);
    }

    @Override
    public void deleteRawContacts(Collection<IRawContactId> toDeleteRawContacts) throws AddressbookException {
        // Deletes each raw contact by its URI in one batch. Null input does nothing, and a failed
        // batch is rethrown as AddressbookException.
        if (toDeleteRawContacts != null) {
            final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            createDeleteOps(toDeleteRawContacts, ops);
            try {
                this.iResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception ex) {
                throw new AddressbookException("Failed to apply batch delete ops", ex);
            }
        }
    }

    protected void createDeleteOps(Collection<IRawContactId> toDelete, ArrayList<ContentProviderOperation> ops) {
        for (IRawContactId id : toDelete) {
            ops.add(ContentProviderOperation.newDelete(id.getUri()).build());
        }
    }

  
	@Override
	public String getProviderName(AccountInfo account) {
		// A null account gives account_unknown, and phone and SIM accounts give fixed labels. Any
		// other account takes the label of the authenticator registered for its type.
		if (account == null) {
			return this.iContext.getString(R.string.account_unknown);
		} else if (this.isPhoneAccount(account)) {
			return this.iContext.getString(R.string.account_phone);
		} else if (this.isSimAccount(account)) {
			return this.iContext.getString(R.string.account_sim);
		} else {

			String package_label = null;

			PackageManager pm = this.iContext.getPackageManager();
			AccountManager mgr = (AccountManager) this.iContext.getSystemService(Context.ACCOUNT_SERVICE);
			AuthenticatorDescription[] types = mgr.getAuthenticatorTypes();
			
			boolean found = false;
			// The loop ends at the first authenticator whose type equals the account type. Its
			// label is loaded from that package's resources, and a failure is logged.
			for (int i = 0; i < types.length && !found; i++) {
				found = types[i].type.equals(account.getAccountType());
				if (found) {
					try {
						package_label = pm.getResourcesForApplication(types[i].packageName).getString(types[i].labelId);
					} catch (Throwable e) {
						Ln.e(e, "getRawContactInfo()");
					}
				}
			}

			// Falls back to the account type, and then to the account_unknown string when that is
			// empty too.
			if (package_label == null || package_label.length() < 1) {
				package_label = account.getAccountType();
			}
			if (package_label == null || package_label.length() < 1) {
				package_label = this.iContext.getString(R.string.account_unknown);
			}
			return package_label;
		}
	}
    

    @Override
	public boolean isReadOnly(AccountInfo account) {
        // SIM accounts are read-only. Any other account is writable unless a sync adapter for the
        // contacts authority is registered for its type and does not support uploading. An account
        // type with no such adapter counts as writable.
        boolean isReadOnly = true;
        
        if (!this.isSimAccount(account)) {
            SyncAdapterType[] syncs = ContentResolver.getSyncAdapterTypes();
            boolean found = false;
            isReadOnly = false;
            
            for (int i = 0; i < syncs.length && !found; i++) {
            	found = (syncs[i].accountType!=null && syncs[i].accountType.equals(account.getAccountType()) && isContactSyncAdapter(syncs[i]));
                if (found) {
                    isReadOnly = !syncs[i].supportsUploading();
                }
            }
        }
        return isReadOnly;
    }


	private boolean isContactSyncAdapter(SyncAdapterType st) {
		// Only adapters for the contacts authority count.
		return (st.authority!=null && st.authority.equals(ContactsContract.AUTHORITY));
	}
    
	@Override
	public IStructuredName getDefaultMeContactName() {
		// No default name in this class.
		return null;
	}
	
    /**
     * Read social ID from contacts
     *
     * @return IContactId
     */
	@Override
	public IContactId readSocialContactId(String accId, String clientID) {
		// Scans every data row of the custom social mime type and returns the contact of the first
		// row whose data1 equals accId and whose data2 equals clientID. It returns null when
		// nothing matches or the factory fails.
		final String MIMETYPE = "vnd.android.cursor.item/vnd.soldaria.connectsocial.android.social";
		final String DISPLAY1 = "data1";
		final String LOCAPP_2 = "data2";
		
		String[] projection =
		    {
			ContactsContract.Data.CONTACT_ID,
			DISPLAY1,
			LOCAPP_2,
		    };

		String selection =
		    ContactsContract.Data.MIMETYPE + "=?";

		
		String[] selectionArgs =
		    {
			MIMETYPE
		    };

		Cursor cursor =
		    this.iResolver.query( ContactsContract.Data.CONTENT_URI,
								   projection,
								   selection,
								   selectionArgs,
								   null) ;
		IContactId contactID = null;
		try {
			if((cursor!=null) && cursor.moveToFirst())
				for(;;) {
					String data1 = cursor.getString(cursor.getColumnIndex(DISPLAY1));
					String data2 = cursor.getString(cursor.getColumnIndex(LOCAPP_2));
					
					Long   fid  = cursor.getLong	  (cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
					
		            if( data1!=null && data2!=null &&
		            	data1.equals(accId) && data2.equals(clientID))
					{
						try {
							contactID = Implementations.
								getTransactionFactory().
								createContactID(fid);	
						} catch (TransactionFactoryException e) {
							e.printStackTrace();
						}
					}
				   // Stops after the last row or as soon as an id has been created.
				   if(!(cursor.moveToNext() && contactID==null))
					   break;
				}
		} finally {
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return contactID;
	}
	
	@Override
	public String getRawContactDisplayableName(IRawContactId id) {
		// Tries the raw contact's display_name_primary column first, then reads the raw contact
		// and takes the best structured name, nickname, organization, phone and email, in that
		// order. Each step runs only while name is null, so an empty string from the column skips
		// them and ends in the account_unknown fallback.
		String name = getDisplayNameFromRawContactDisplayNameColumn(id);

		if (name == null || name.length() < 1) {
			
			try {
				IRawContact contact = read(id);
				
				if(null== name)
					name = getBestDisplayNameFromStructuredNames(contact.getDataEntriesOfType(IStructuredName.class,null));
				
            	if(null== name)
                    name = getBestDisplayNameFromNicknames(contact.getDataEntriesOfType(INickname.class,null));
            	
                if(null== name)
                    name = getBestDisplayNameFromOrganizations(contact.getDataEntriesOfType(IOrganization.class,null));
				
				if(null== name)
					name = getBestDisplayNameFromPhones(contact.getDataEntriesOfType(IPhone.class,null));

                if(null== name)
                    name = getBestDisplayNameFromEmails(contact.getDataEntriesOfType(IEmail.class,null));

            } catch (AddressbookException e) {
                e.printStackTrace();
            }
		}
		
		if (name == null || name.length() < 1) {
			name = this.iContext.getString(R.string.account_unknown);
		}
		
		return name;
	}

	/**
	 * Default display name
	 */
	@Override
	public String getContactDisplayableName(IContact aContact) 
	{
		// Tries the contact's display name column, then the entries already held by the contact
		// object in the order structured name, nickname, organization, phone and email. Nothing is
		// re-read here. An empty string from the column skips the chain, and no_name is the last
		// fallback.
		String displayableName = getDisplayNameFromContactDisplayNameColumn(aContact.getId());
		if(displayableName == null || displayableName.length() < 1) {
			if(displayableName == null){
				displayableName = getBestDisplayNameFromStructuredNames(
					aContact.getDataEntriesOfType(IStructuredName.class, null));
			}
			if(displayableName == null){
				displayableName = getBestDisplayNameFromNicknames(
					aContact.getDataEntriesOfType(INickname.class, null));
			}
			if(displayableName == null){
				displayableName = getBestDisplayNameFromOrganizations(
					aContact.getDataEntriesOfType(IOrganization.class, null));
			}
			if(displayableName == null){
				displayableName = getBestDisplayNameFromPhones(
					aContact.getDataEntriesOfType(IPhone.class, null));
			}
			if(displayableName == null){
				displayableName = getBestDisplayNameFromEmails(
					aContact.getDataEntriesOfType(IEmail.class, null));
			}
		}
		if(displayableName == null || displayableName.length()<1){
			//If no name found, fall back to the default name
			displayableName = iContext.getString(R.string.no_name);
		}
		return displayableName;
	}
	
	/**
	 * Reads the display name from a existing raw contact id.
	 * @param aId The Raw contact id
	 * @return The string with the display name or null if there is none
	 */
	protected String getDisplayNameFromRawContactDisplayNameColumn(IRawContactId aId) 
	{
		// Returns null when the row is missing or the provider rejects the column; only
		// IllegalArgumentException is caught.
		String displayableName = null;
		Cursor cursor = null;
		try {
			// Query the display_name column; fails if it is not available
			cursor = iResolver.query(
				aId.getUri(), 
				new String[] {RawContacts.DISPLAY_NAME_PRIMARY},
				null, 
				null,
				null);
			if (cursor != null && cursor.moveToFirst()) {
	            displayableName = cursor.getString(cursor.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY));
			}
		
		} catch (IllegalArgumentException e) {
			// It fails, and it doesn't matter
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return displayableName;	
	}

	/**
	 * Reads the display name from a existing contact id.
	 * @param aId The contact id
	 * @return The string with the display name or null if there is none
	 */
	protected String getDisplayNameFromContactDisplayNameColumn(IContactId aId) 
	{
		// Returns null when the row is missing or the provider rejects the column; only
		// IllegalArgumentException is caught.
		String displayableName = null;
		Cursor cursor = null;
		try {
			// Query the display_name column; fails if it is not available
			cursor = iResolver.query(
				aId.getUri(), 
				new String[] {Contacts.DISPLAY_NAME},
				null, 
				null,
				null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
	            displayableName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
			}
		
		} catch (IllegalArgumentException e) {
			// It fails, and it doesn't matter
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return displayableName;	
	}

	/**
	 * @param aNames Raw structured names
	 * @return The best structured name available
	 */
	protected String getBestDisplayNameFromStructuredNames(Collection<IStructuredName> aNames) 
	{
		// The first loop has no break, so with several primary names the last one iterated wins.
		// Only when no primary entry has a non-empty name does the second loop take the first
		// non-empty one. Example: [A plain, B primary, C primary] gives C.
		String displayableName = null;
		// Look for primary names
		for(IStructuredName name : aNames){
			String tmpDisplayName = name.getDisplayName();
			if(name.isPrimary() && (tmpDisplayName != null && tmpDisplayName.length() > 0)){
				displayableName = tmpDisplayName;
			}
		}
		if(displayableName==null){
			// If there is no primary names, get the first available name
			for(IStructuredName name : aNames){
				String tmpDisplayName = name.getDisplayName();
				if(tmpDisplayName != null && tmpDisplayName.length() > 0){
					displayableName = tmpDisplayName;
					break;
				}			
			}
		}	
		return displayableName;
	}
	
	/**
	 * @param aNicknames Raw nicknames
	 * @return The best nickname available
	 */
	protected String getBestDisplayNameFromNicknames(Collection<INickname> aNicknames) 
	{
		// Same rule as for structured names: the last primary non-empty nickname wins, otherwise
		// the first non-empty one, otherwise null.
		String displayableName = null;
		// Look for primary names
		for(INickname name : aNicknames){
			String nickname = name.getNickname();
			if(name.isPrimary() && (nickname != null && nickname.length() > 0)){
				displayableName = nickname;
			}
		}
		if(displayableName==null){
			// If there is no primary names, get the first available name
			for(INickname name : aNicknames){
				String nickname = name.getNickname();
				if(nickname != null && nickname.length() > 0){
					displayableName = nickname;
					break;
				}			
			}
		}	
		return displayableName;	
	}

		
	/**
	 * @param aOrganizations Raw organization
	 * @return The best organization available
	 */
	protected String getBestDisplayNameFromOrganizations(Collection<IOrganization> aOrganizations) 
	{
		// The last primary organization with a non-empty company name wins, otherwise the first
		// non-empty one, otherwise null.
		String displayableName = null;
		// Look for primary organizations
		for(IOrganization org : aOrganizations){
			String orgName = org.getCompanyName();
			if(org.isPrimary() && (orgName != null && orgName.length() > 0)){
				displayableName = orgName;
			}
		}
		if(displayableName==null){
			// If there is no primary organization, get the first available
			for(IOrganization org : aOrganizations){
				String orgName = org.getCompanyName();
				if(orgName != null && orgName.length() > 0){
					displayableName = orgName;
					break;
				}			
			}
		}	
		return displayableName;	
	}

	/**
	 * @param aPhones Standard phones
	 * @return The best phone number available
	 */
	protected String getBestDisplayNameFromPhones(Collection<IPhone> aPhones) 
	{
		// The last primary non-empty number wins, otherwise the first non-empty number, otherwise
		// null.
		String displayableName = null;
		// Look for primary names
		for(IPhone phone : aPhones){
			String tmpDisplayName = phone.getNumber();
			if(phone.isPrimary() && (tmpDisplayName != null && tmpDisplayName.length() > 0)){
				displayableName = tmpDisplayName;
			}
		}
		if(displayableName==null){
			// If there is no primary names, get the first available number
			for(IPhone phone : aPhones){
				String number = phone.getNumber();
				if(number != null && number.length() > 0){
					displayableName = number;
					break;
				}			
			}
		}	
		return displayableName;	
	}


	/**
	 * @param aEmails Standard emails
	 * @return The best email available
	 */
	protected String getBestDisplayNameFromEmails(Collection<IEmail> aEmails) 
	{
		// The last primary non-empty address wins, otherwise the first non-empty address,
		// otherwise null.
		String displayableName = null;
		// Look for primary names
		for(IEmail email : aEmails){
			String address = email.getAddress();
			if(email.isPrimary() && (address != null && address.length() > 0)){
				displayableName = address;
			}
		}
		if(displayableName==null){
			// If there is no primary names, get the first available email
			for(IEmail email : aEmails){
				String address = email.getAddress();
				if(address != null && address.length() > 0){
					displayableName = address;
					break;
				}			
			}
		}	
		return displayableName;	
	}

	private boolean supportDisplayName() 
	{
		// A probe: a query naming display_name and name_verified on raw contacts throws
		// IllegalArgumentException when the provider lacks either column, which counts as
		// unsupported. Only that exception is caught, and the cursor is never read.
		Cursor cursor = null;
		try {
			// Check if display_name column is available
			cursor = iResolver.query(
				RawContacts.CONTENT_URI, 
				new String[] {Contacts.DISPLAY_NAME, NAME_VERIFIED},
				null, 
				null,
				null);
			return true;
		} catch (IllegalArgumentException e) {
			Ln.w("Device doesn't support display_name column");
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private boolean supportDisplayNameSource() 
	{
		// Same probe for display_name_source on the contacts table.
		Cursor cursor = null;
        try {
            // Check if display_name_source column is available
            cursor = iResolver.query(
                Contacts.CONTENT_URI,
                new String[] {Contacts.DISPLAY_NAME_SOURCE},
                null,
                null,
                null);
            return true;
        } catch (IllegalArgumentException e) {
            Ln.w("Device doesn't support display_name_source column");
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
	}

	/**
	 * Finds out whether this device supports the display_name column in the raw contacts table.
	 */
	@Override
	public boolean supportsMarkDefaultName() 
	{
		return supportsDisplayName;
	}

	/**
	 * Finds out whether this device supports the display_name_source column in the contacts table.
	 */
	@Override
	public boolean supportsDisplayNameSource() 
	{
		return supportsDisplayNameSource;
	}

	/**
	 * Starts to consider non syncable contacts.
	 */
	@Override
	public void setCheckNonSyncableContacts() 
	{
		// Static, so every instance is affected until the next constructor resets it.
		checkNonSyncableContacts = true;
	}

	/**
	 * Indicates if non syncable contacts should be considered or not
	 */
	@Override
	public boolean getCheckNonSyncableContacts() 
	{
		return checkNonSyncableContacts;
	}

	/**
	 * Selection restricting the queried contacts to valid ones; none in the base class.
	 * @return The selection string
	 */
	protected String validContactsSelection(){
		// A null value means no restriction in the queries that use it.
		return null;
	}

	/**
	 * Gets a displayable name for the account.
	 * @param aAccount The account
	 * @return The displayable name for the account
	 */
	@Override
	public String getDisplayableAccountName(AccountInfo aAccount) 
	{
		// Phone accounts give phone_name and SIM accounts sim_name. Other accounts give their
		// account name when it is non-empty, and anything else gives no_name.
		String dispName = iContext.getString(R.string.no_name);
		if(isPhoneAccount(aAccount)){
			dispName = iContext.getString(R.string.phone_name);
		}else if(isSimAccount(aAccount)){
			dispName = iContext.getString(R.string.sim_name);
		}else if(aAccount.getAccountName() != null && aAccount.getAccountName().length()>0){
			dispName = aAccount.getAccountName();
		}
		return dispName;
	}

	/**
	 * Gets the account icons for every raw contact. If it is phone or SIM account, then match the correct icon
	 * @param contact The contact
	 * @return The account info and icon of each raw contact
	 */
	@Override
	public ArrayList<Pair<AccountInfo, Bitmap>> getContactsAccountIcons(IContact contact) 
	{
		// One pair per raw contact, in the contact's order. The account comes from the addressbook
		// returned by Implementations and the icon from getAccountIcon of this instance.
		ArrayList<Pair<AccountInfo, Bitmap>> list = new ArrayList<Pair<AccountInfo, Bitmap>>();
		Collection<IRawContact> collRawContacts = contact.getRawContacts();
		IAddressbook addressbook = Implementations.getAddressBookV2();
		for(IRawContact iRawContact : collRawContacts){
			// Get account info fom raw contact
			AccountInfo accountInfo = addressbook.getAccountInfo(iRawContact);
			// Get account icon from account info
			Bitmap bitmap = this.getAccountIcon(accountInfo);	
			// Append icon and account info to the list
			Pair<AccountInfo, Bitmap> pair = new Pair<AccountInfo, Bitmap>(accountInfo, bitmap);
			list.add(pair);
		}

		return list;
	}

	/**
	 * Gets a displayable icon for the account
	 * @param aAccount The account
	 * @return The displayable icon for the account
	 */
	@Override
	public Bitmap getAccountIcon(AccountInfo aAccount) 
	{
		// Tries in order the phone icon, the SIM icon, the icon for the google_account_types list
		// and the icon of the authenticator for the account type. Two account types then override
		// the result, and the default account icon is used when nothing was found. Resource errors
		// from the factory are logged and the next step runs.
		Bitmap iconDrawable = null;

		//Check if account is phone
		if(iconDrawable == null && this.isPhoneAccount(aAccount)){
			try {
				// Get drawable resource
				int icon_id = Implementations.getTransactionFactory().getDefaultPhoneAccountPhotoResourceId();
				// convert to bitmap
				iconDrawable= ((BitmapDrawable) iContext.getResources().getDrawable(icon_id)).getBitmap();
			} catch (TransactionFactoryException e) {
				Ln.w(e, "Error getting phone account icon from: %s",aAccount);
			}
		}

		//Check if account is SIM
		if(iconDrawable == null && this.isSimAccount(aAccount)){
			try {
				// Get drawable resource
				int icon_id = Implementations.getTransactionFactory().getDefaultSimAccountPhotoResourceId();
				// convert to bitmap
				iconDrawable= ((BitmapDrawable) iContext.getResources().getDrawable(icon_id)).getBitmap();
			} catch (TransactionFactoryException e) {
				e.printStackTrace();
			}
		}

		//Check if account is google
		if(iconDrawable == null && this.isGoogleAccount(aAccount)){
			// Get bitmap for google account
			iconDrawable = BitmapFactory.decodeResource(
					Application.getInstance().getResources(), 
					R.drawable.google_icon_for_sync);
		}

		// Try get icon for other account
		AccountManager accMan = AccountManager.get(iContext);
		PackageManager packageMgr = iContext.getPackageManager();

		// Try get account icon
		if (iconDrawable == null) {
			// Takes the icon of the first authenticator whose type equals the account type. When
			// that package's resources cannot be loaded, its application icon is tried instead and
			// the loop continues.
			for (AuthenticatorDescription authenDesc : accMan
					.getAuthenticatorTypes()) {
				if (authenDesc.type.equals(aAccount.getAccountType())) {
					// Match account type
					try {
						Resources resources = packageMgr.getResourcesForApplication(authenDesc.packageName);	
						Drawable drawable = resources.getDrawable(authenDesc.iconId);
						iconDrawable = ((BitmapDrawable) drawable).getBitmap();
						break;
					} catch (PackageManager.NameNotFoundException e) {
						try {
							Ln.w(e, "Error getting bitmap from id %s for %s", authenDesc.iconId, authenDesc);
							if (iconDrawable == null) {
								Drawable icon = packageMgr.getApplicationIcon(authenDesc.packageName);
								iconDrawable = ((BitmapDrawable) icon).getBitmap();
								Ln.d("Defaulting to app icon for %s", authenDesc);
							}
						} catch (PackageManager.NameNotFoundException e2) {
							Ln.w(e2, "Error getting bitmap for %s", authenDesc);
						}						
					}
				}
			}
		}

		// Use the destination icon for the connect account type
		String accountType = Utils.connectAccountType();
		// For the connect account type, Utils.getDestinationIcon replaces the icon and receives
		// the one found so far.
		if (aAccount.getAccountType() != null && 
			aAccount.getAccountType().equals(accountType)) 
		{
			iconDrawable = Utils.getDestinationIcon(aAccount, iconDrawable);
		}

		// One fixed account type literal always gets the phone account icon, overriding earlier
		// results.
		if (Strings.notEmpty(aAccount.getAccountType()) && aAccount.getAccountType().equals("com.android.huawei.mycontact")) {
			try {
				// Get drawable resource
				int icon_id = Implementations.getTransactionFactory().getDefaultPhoneAccountPhotoResourceId();
				// convert to bitmap
				iconDrawable= ((BitmapDrawable) iContext.getResources().getDrawable(icon_id)).getBitmap();
			} catch (TransactionFactoryException e) {
				Ln.w(e, "Error getting phone account icon from: %s",aAccount);
			}
		}

		// Last fallback, so a non-null bitmap is always returned.
		if (iconDrawable== null) {
			Ln.d("Could not determine icon for contact, using default android one - acc name: %s / acc type: %s", aAccount.getAccountName(), aAccount.getAccountType());
			iconDrawable = ((BitmapDrawable) iContext.getResources().getDrawable(R.drawable.ic_account_default)).getBitmap();
		}

		return iconDrawable;
	}

	/**
	 * Checks if the account is a google one
	 * @param aAccount The account to verify
	 * @return True if the account is a google one. False if none
	 */
	private boolean isGoogleAccount(AccountInfo aAccount) 
	{
		// True when the account type equals an entry of the google_account_types string array. A
		// null account or an empty type gives false.
		String accountType = null;
		if(aAccount != null){
			accountType = aAccount.getAccountType();
			String[] googleAccTypes = iContext.getResources().getStringArray(R.array.google_account_types);
			if (!Strings.isEmpty(accountType)) {
				for(String type : googleAccTypes){
					if(accountType.equals(type)) {
						// Supported google account types to sync
						return true;
					}
				}
			}
		}
		return false;
	}



	/**
	 * Checks if the account is a phone account
	 * @param aAccount The account to verify
	 * @return True if the account is a phone account. False if none
	 */
	@Override
	public boolean isPhoneAccount(AccountInfo aAccount)
	{
		// Returns true at the first rule that matches: the default phone account name and type
		// both equal (null matches null), the name is in phone_account_names, the type is in
		// phone_account_types, a "type:name" entry of phone_account_type_name_pairs equals both,
		// or the type matches a pattern of phone_account_type_patterns. A null account gives
		// false.
		if(aAccount != null){
			String accountName = aAccount.getAccountName();
			String accountType = aAccount.getAccountType();	
		
			// Get phone information from transaction factory
			String phoneAccountName = Implementations.getTransactionFactory().getDefaultPhoneAccountName();
			String phoneAccountType = Implementations.getTransactionFactory().getDefaultPhoneAccountType();	

			String[] supportedNames = iContext.getResources().getStringArray(R.array.phone_account_names);
			String[] supportedTypes = iContext.getResources().getStringArray(R.array.phone_account_types);
			String[] supportedTypeNamePairs = iContext.getResources().getStringArray(R.array.phone_account_type_name_pairs);
			String[] supportedTypePatterns = iContext.getResources().getStringArray(R.array.phone_account_type_patterns);

			// Check default account info first
			boolean isValidAccount = 
					(phoneAccountName == null && accountName == null) ||
					(phoneAccountName != null && phoneAccountName.equals(accountName));

			boolean isValidAccountType = 
					(phoneAccountType == null && accountType == null) ||
					(phoneAccountType != null && phoneAccountType.equals(accountType));

			boolean isPhoneAccount = isValidAccount && isValidAccountType;

			// Check supported account names
			for(String name : supportedNames){
				// Every loop checks the flag first, so once any rule has matched the remaining
				// lists are skipped.
				if(isPhoneAccount){
					break;
				}
				if(name.equals(accountName)){
					isPhoneAccount = true;
				}	 
			}
			
			// Check supported account types
			for(String type : supportedTypes){
				if(isPhoneAccount){
					break;
				}
				if(type.equals(accountType)){
					isPhoneAccount = true;
				}	 
			}
			
			// Check supported type-name pairs
			for(String typeNamePair : supportedTypeNamePairs){
				if(isPhoneAccount){
					break;
				}
				// Entries are split on ':' and used only when there are exactly two parts; "t:n"
				// matches type t with name n.
				String[] parts = typeNamePair.split(":");
				if(parts.length == 2){
					String name = parts[1];
					String type = parts[0];
					if(name.equals(accountName) && type.equals(accountType)){
						isPhoneAccount = true;
					}
				}	 
			}
			
			// Check supported type patterns (i.e: com.example.% -> com.example.phone)
			for(String typePattern : supportedTypePatterns){
				if(isPhoneAccount){
					break;
				}
				if(accountType != null){
					// '%' becomes the regex ".*", and matches() needs the whole type to match.
					// Other regex characters keep their meaning, so in "com.example.%" each dot
					// matches any character.
					typePattern = typePattern.replace("%", ".*");
					if(accountType.matches(typePattern)){
						isPhoneAccount = true;
					}	
				}
			}
			
			return isPhoneAccount;
		}
		return false;
	}
	
	/**
	 * Checks if the account is a SIM account
	 * @param aAccount The account to verify
	 * @return True if the account is a SIM account. False if none
	 */
	@Override
	public boolean isSimAccount(AccountInfo aAccount)
	{
		// Same five rules as isPhoneAccount, checked in the same order, but against the SIM
		// defaults and the sim_account_* resource arrays.
		if(aAccount != null){
			
			String accountName = aAccount.getAccountName();
			String accountType = aAccount.getAccountType();	
			
			// Get sim information from transaction factory
			String simAccountName = Implementations.getTransactionFactory().getDefaultSimAccountName();
			String simAccountType = Implementations.getTransactionFactory().getDefaultSimAccountType();	
				
			// Get supported values from resources
			String[] supportedNames = iContext.getResources().getStringArray(R.array.sim_account_names);
			String[] supportedTypes = iContext.getResources().getStringArray(R.array.sim_account_types);
			String[] supportedTypeNamePairs = iContext.getResources().getStringArray(R.array.sim_account_type_name_pairs);
			String[] supportedTypePatterns = iContext.getResources().getStringArray(R.array.sim_account_type_patterns);

			// Check default account info first
			boolean isValidAccount = 
					(simAccountName == null && accountName == null) ||
					(simAccountName != null && simAccountName.equals(accountName));
			boolean isValidAccountType = 
					(simAccountType == null && accountType == null) ||
					(simAccountType != null && simAccountType.equals(accountType));

			boolean isSimAccount = isValidAccount && isValidAccountType;
					
			// Check supported account names
			for(String name : supportedNames){
				if(isSimAccount){
					break;
				}
				if(name.equals(accountName)){
					isSimAccount = true;
				}	 
			}
			// Check supported account types
			for(String type : supportedTypes){
				if(isSimAccount){
					break;
				}
				if(type.equals(accountType)){
					isSimAccount = true;
				}	 
			}
			// Check supported type-name pairs
			for(String typeNamePair : supportedTypeNamePairs){
				if(isSimAccount){
					break;
				}
				// Entries are split on ':' and used only when there are exactly two parts; "t:n"
				// matches type t with name n.
				String[] parts = typeNamePair.split(":");
				if(parts.length == 2){
					String name = parts[1];
					String type = parts[0];
					if(name.equals(accountName) && type.equals(accountType)){
						isSimAccount = true;
					}
				}	 
			}
			// Check supported type patterns (i.e: com.example.% -> com.example.sim)
			for(String typePattern : supportedTypePatterns){
				if(isSimAccount){
					break;
				}
				if(accountType != null){
					// '%' becomes ".*" and the whole type must match the pattern.
					typePattern = typePattern.replace("%", ".*");
					if(accountType.matches(typePattern)){
						isSimAccount = true;
					}	
				}
			}
			return isSimAccount;
		}
		return false;
	}


	@Override
	public AccountInfo readAccountInfo(IRawContactId aRawContactId) 
	{
		// Returns the account name and type from the raw contact row, or null when the row is not
		// found. Both parts may be null for a raw contact without an account.
		AccountInfo accountInfo = null;
		Uri uri = aRawContactId.getUri();
		Cursor cursor = null;
		String accName = null;
		String accType = null;
		try {
		cursor = iResolver.query(uri,
					new String[] {	RawContacts.ACCOUNT_NAME,
									RawContacts.ACCOUNT_TYPE },
					null,
					null,
					null);

		if(cursor != null && cursor.moveToFirst()){
			accName = cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_NAME));
			accType = cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE));
			accountInfo = new AccountInfo(accName, accType);
		}
		
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return accountInfo;
	}

	/**
	 * Read account info from the given group id
	 * @param aGroupId The group id
	 * @return The account info of the group, or null if it can't be read
	 */
	@Override
	public AccountInfo readAccountInfo(IGroupId aGroupId) 
	{
		// Returns the account name and type from the group row, or null when the row is not found.
		AccountInfo accountInfo = null;
		Uri uri = aGroupId.getUri();
		Cursor cursor = null;
		String accName = null;
		String accType = null;
		try {
		cursor = iResolver.query(uri,
					new String[] {	
							Groups.ACCOUNT_NAME,
							Groups.ACCOUNT_TYPE 
								},
					null,
					null,
					null);

		if(cursor != null && cursor.moveToFirst()){
			accName = cursor.getString(cursor.getColumnIndex(Groups.ACCOUNT_NAME));
			accType = cursor.getString(cursor.getColumnIndex(Groups.ACCOUNT_TYPE));
			accountInfo = new AccountInfo(accName, accType);
		}
		
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return accountInfo;
	}

	@Override
	public AccountInfo getAccountInfo(IRawContact aRawContact) 
	{
		// Built from the values held by the raw contact object; no query is made.
		String accName = aRawContact.getAccountName();
		String accType = aRawContact.getAccountType();
		return new AccountInfo(accName, accType);		
	}



	/**
	 * Gets the sync account identity from this raw contact id
	 * @param aRawContactId The raw contact id
	 * @return The identity as "provider-account", or null if the account info can't be read
	 */
	@Override
	public String getSyncAccountIdentity(IRawContactId aRawContactId) 
	{
		// Example: provider label X and account name N give "X-N". A null part, or one equal to
		// the no_name string, is written as "null", so an account with no name gives "X-null".
		String accountIdentity = null;
		AccountInfo accInfo = this.readAccountInfo(aRawContactId); 
		if(accInfo != null){
			String provider = getProviderNameForSyncIdentity(accInfo);
			if(provider == null || provider.equals(iContext.getString(R.string.no_name))){
				provider = "null";
			}
			String accountName = getAccountNameForSyncIdentity(accInfo);
			if(accountName == null || accountName.equals(iContext.getString(R.string.no_name))){
				accountName = "null";
			}
			accountIdentity = provider + "-" + accountName;
		}	
		return accountIdentity;
	}


	@Override
	public String getSyncAccountIdentity(IGroupId groupId) {
		// Same format as the raw contact form, but parts equal to the account_unknown string are
		// written as "null" here.
		String syncAccountIdentity = null;
		// identity will be provider-accountname 
		AccountInfo accountInfo = readAccountInfo(groupId);
		if (accountInfo != null) {
			String provider = getProviderNameForSyncIdentity(accountInfo);
			if ((provider == null) || (provider.equals(iContext.getString(R.string.account_unknown)))) {
				provider = "null"; //$NON-NLS-1$
			}
			String account = getAccountNameForSyncIdentity(accountInfo);
			if ((account == null) || (account.equals(iContext.getString(R.string.account_unknown)))) {
				account = "null"; //$NON-NLS-1$
			}
			syncAccountIdentity = provider + "-" + account; //$NON-NLS-1$
		}
		return syncAccountIdentity;
	}

	
	private String getProviderNameForSyncIdentity(AccountInfo accountInfo) {
		// Same label as getProviderName.
		return getProviderName(accountInfo);
	}

	private String getAccountNameForSyncIdentity(AccountInfo accountInfo) {
		// Same text as getDisplayableAccountName.
		return getDisplayableAccountName(accountInfo);
	}


	@Override
	public Collection<IGroupId> readListOfGroupIds(Collection<IGroupId> groupIds) {
		// Adds the id of every non-deleted group, sorted by title, to the given collection, or to
		// a new list when it is null, and returns that collection.
		if (groupIds == null)
			groupIds = new ArrayList<IGroupId>();

		Uri groupUri = Groups.CONTENT_URI;
		String[] projection = { Groups._ID };
		String selection = Groups.DELETED + " =?";  //$NON-NLS-1$
		String[] selectionArgs = { "0" }; //$NON-NLS-1$
		String sortOrder = Groups.TITLE + " ASC";  //$NON-NLS-1$
		Cursor cursor = null;
		try {
			cursor = iResolver.query(groupUri, projection, selection, selectionArgs,
					sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				int nameIdx = cursor.getColumnIndex(Groups._ID);
				do {
					Long id = cursor.getLong(nameIdx);
					if (id != null) {
						groupIds.add(new CGroupId(id));
					}
					// Stop at the end
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupIds;
		
	}

	@Override
	public Collection<IGroupId> readListOfPhoneGroupIds(
			Collection<IGroupId> groupIds) {
		// Same as readListOfGroupIds, but only groups whose account is a phone account according
		// to isPhoneAccount are added.
		if (groupIds == null)
			groupIds = new ArrayList<IGroupId>();

		Uri groupUri = Groups.CONTENT_URI;
		String[] projection = { Groups._ID, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE };
		String selection = Groups.DELETED + " =?";  //$NON-NLS-1$
		String[] selectionArgs = { "0" }; //$NON-NLS-1$
		String sortOrder = Groups.TITLE + " ASC";  //$NON-NLS-1$
		Cursor cursor = null;
		try {
			cursor = iResolver.query(groupUri, projection, selection, selectionArgs,
					sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				int idColumnIdx = cursor.getColumnIndex(Groups._ID);
				int accountNameColumnIdx = cursor.getColumnIndex(Groups.ACCOUNT_NAME);
				int accountTypeColumnIdx = cursor.getColumnIndex(Groups.ACCOUNT_TYPE);
				do {
					String accountName = cursor.getString(accountNameColumnIdx);
					String accountType = cursor.getString(accountTypeColumnIdx);
					
					AccountInfo info = new AccountInfo(accountName, accountType);
					if (isPhoneAccount(info)) {
						Long id = cursor.getLong(idColumnIdx);
						if (id != null) {
							groupIds.add(new CGroupId(id));
						}
					}
					// Stop at the end
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupIds;
	}


	@Override
	public IGroup read(IGroupId groupId) {
		// Loads the group row, then the raw contacts whose membership rows point at this group;
		// the set removes duplicate raw ids. Each member is read in full, and members that fail to
		// read are left out.
		CGroup group = new CGroup();
		group.setId(groupId);
		fillCDataIndexWithRow(group);
		
		// members are IRawContacts, not contacts
		Set<Long> rawContactIds = new HashSet<Long>();
		
		Uri dataUri = ContactsContract.Data.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.RAW_CONTACT_ID };
		String selection = ContactsContract.Data.MIMETYPE + " =? AND " + GroupMembership.GROUP_ROW_ID + " =?"; //$NON-NLS-1$
		String[] selectionArgs = new String[] { GroupMembership.CONTENT_ITEM_TYPE,
				Long.toString(groupId.getId()) };
		
		Cursor cursor = null;
		try {
			cursor = iResolver.query(dataUri, projection, selection, selectionArgs, null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				do {
					int columnIndex = cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
					Long id = cursor.getLong(columnIndex);
					if (id != null) {
						rawContactIds.add(id);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		Collection<IRawContact> groupMembers = group.getMembers();
		
		// Retrieve the contacts which are members
		
		Iterator<Long> iterator = rawContactIds.iterator();
		while (iterator.hasNext()) {
			long id = iterator.next();
			// A URI is built from each raw id before the raw contact is read.
			Uri uri = Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, Long.toString(id));
			CRawContactId rawContactId = new CRawContactId(uri);
			
			try {
				IRawContact rawContact = read(rawContactId);
				
				groupMembers.add(rawContact);
				
			} catch (AddressbookException e) {
				// It's fine - just ignore the member and carry on
				e.printStackTrace();
			}
		}
		
		group.resetChangedStates();
		
		return group;
	}

	@Override
	public IGroup update(IGroup group) throws AddressbookException {
		// Writes the group row if it is new or changed. It adds membership entries for added
		// members and removes this group's entries from removed members, saves those raw contacts
		// through updateRawContacts, and returns the group read back from the provider.
		CGroup item = (CGroup) group;
		
		Ln.i("updating group: %s (members: %d) ", group.getTitle(), group.getMembers().size());
		
		IGroupId postId = null;

		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        updateGroupOps(item, batch);
        
        if (!batch.isEmpty()) {
        	try {
				ContentProviderResult[] results = iResolver.applyBatch(ContactsContract.AUTHORITY, batch);
				// Only an insert returns a URI, so a result URI means a new group row; otherwise
				// the group keeps its old id.
				if ((results.length > 0) && (results[0].uri != null)) {
					postId = new CGroupId(results[0].uri);
				}
			} catch (Exception e) {
				Ln.w(e, "Exception during update(IGroup group) in CAddressbook");  //$NON-NLS-1$
				throw new AddressbookException(e);
			}
        	
        }    
        
        // Need to find the associated group ID
        if (postId == null) {
        	// The actual ID for group hasn't necessarily changed
        	postId = group.getId();
        	Ln.i("Group using old id - new group row not inserted %s", postId);
        }
        else {
        	Ln.i("Group using new id - new group row inserted %s", postId);
        }
        
        if (postId == null) {
        	Ln.w("Problem during update of group in CAddressbook: no postId");
        	throw new AddressbookException("Problem during update(IGroup group) in CAddressbook: no postId", null);
        }
        
        // Update the group member associations
        
        Collection<IRawContact> addedItems = item.getAddedItems();
        Ln.d("Group members: %s", addedItems.size());
        for (IRawContact rawContact : addedItems) {
        	// Each added member gets a membership entry for the group, which updateRawContacts
        	// saves below.
        	IGroupMembership groupMembership = new CGroupMembership(postId);
        	rawContact.getDataEntries().add(groupMembership);
        	Ln.v("Group addedItem: %s", rawContact.getId());
        }
        
        Collection<IRawContact> deletedItems = item.getDeletedItems();
        Ln.d("Group deletedItems: %s", deletedItems.size());
        for (IRawContact rawContact : deletedItems) {
        	Ln.v("Group deletedItem: %s", rawContact.getId());
        	Collection<IDataEntry> dataEntries = rawContact.getDataEntries();
        	Collection<IDataEntry> deletedEntries = new ArrayList<IDataEntry>();
            for (IDataEntry dataEntry : dataEntries) {
				if (dataEntry instanceof IGroupMembership) {
					IGroupMembership groupMembership = (IGroupMembership) dataEntry;
					// The membership's group row id is compared with the group id narrowed by
					// Utils.safeLongToInt.
					if (groupMembership.getGroupRowId() == Utils.safeLongToInt(postId.getId())) {
						deletedEntries.add(groupMembership);
					}
				}
			}
            dataEntries.removeAll(deletedEntries);
        }

        // The set means a raw contact object that is both added and removed is written once.
        Collection<IRawContact> itemsToUpdate = new HashSet<IRawContact>();
        itemsToUpdate.addAll(addedItems);
        itemsToUpdate.addAll(deletedItems);
        
        updateRawContacts(itemsToUpdate);
		
        item.resetChangedStates();
        
        // Read back so that the members and ids reflect the saved state.
        IGroup refreshedGroup = read(postId);
        
        Ln.i("Updated group members size: %s", refreshedGroup.getMembers().size());

        return refreshedGroup;
	}

	private void updateGroupOps(CGroup item, ArrayList<ContentProviderOperation> operationList) {
	    // No operation is queued when the group is neither new nor changed.
	    ContentProviderOperation.Builder builder = createOperationBuilder(item, ContactsContract.Groups.CONTENT_URI);
	    if (builder != null) {
	    	ContentProviderOperation op = builder.build();
	        operationList.add(op);
	    }
	}
	
	@Override
	public void delete(IGroupId groupId) throws AddressbookException {
		// Wraps the id in a one-element list for deleteGroups.
		ArrayList<IGroupId> groups = new ArrayList<IGroupId>(1);
		groups.add(groupId);
		deleteGroups(groups);
	}


	@Override
	public void deleteGroups(Collection<IGroupId> groupIds) throws AddressbookException {
		// Deletes each group by its URI in one batch. Null input does nothing, and a failed batch
		// is rethrown as AddressbookException.
		if (groupIds != null) {
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			createGroupDeleteOps(groupIds, operationList);
	        try {
				iResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
			} catch (Exception e) {
				throw new AddressbookException("Failed to apply batch delete ops", e); //$NON-NLS-1$
			} 
		}
	}

	protected void createGroupDeleteOps(Collection<IGroupId> groupIds, ArrayList<ContentProviderOperation> operationList) {
		Iterator<IGroupId> iterator = groupIds.iterator();
		while (iterator.hasNext()) {
			IGroupId groupId = iterator.next();
			ContentProviderOperation op = ContentProviderOperation.newDelete(groupId.getUri()).build();
			operationList.add(op);
		}
	}

	@Override
	public Collection<GroupDetails> readListOfGroupDetails(Collection<GroupDetails> details, boolean isPhoneAccountsOnly) {
		// Chooses between the phone-account listing and the listing of all groups; a null
		// collection is replaced by a new list.
		Collection<GroupDetails> groupDetails = details;
		if (groupDetails == null)
			groupDetails = new ArrayList<GroupDetails>();
		
		if (isPhoneAccountsOnly) {
			readListOfPhoneGroupDetails(groupDetails);
		}
		else {
			readListOfAllGroupDetails(groupDetails);
		}
		
		return groupDetails;
	}
	
	@Override
	public Collection<GroupDetails> readListOfAllGroupDetails(Collection<GroupDetails> details) {
		// Uses the summary URI to get member counts. Only groups that are not deleted and are
		// visible are listed, sorted by upper-cased title.
		Collection<GroupDetails> groupDetails = details;
		if (groupDetails == null)
			groupDetails = new ArrayList<GroupDetails>();

		Uri groupUri = Groups.CONTENT_SUMMARY_URI;
		String[] projection = { Groups._ID, Groups.TITLE, Groups.NOTES, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE, Groups.SUMMARY_COUNT  };
		String selection = Groups.DELETED + " =? AND " + Groups.GROUP_VISIBLE + " =?";  //$NON-NLS-1$
		String[] selectionArgs = { "0", "1" }; //$NON-NLS-1$
		String sortOrder = "UPPER(" + Groups.TITLE + ") ASC";  //$NON-NLS-1$
		Cursor cursor = null;
		try {
			cursor = iResolver.query(groupUri, projection, selection, selectionArgs,
					sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				int nameIdx = cursor.getColumnIndex(Groups._ID);
				int titleIdx = cursor.getColumnIndex(Groups.TITLE);
				int notesIdx = cursor.getColumnIndex(Groups.NOTES);
				int accountNameIdx = cursor.getColumnIndex(Groups.ACCOUNT_NAME);
				int accountTypeIdx = cursor.getColumnIndex(Groups.ACCOUNT_TYPE);
				int countIdx = cursor.getColumnIndex(Groups.SUMMARY_COUNT);
				do {
					Long id = cursor.getLong(nameIdx);
					String title = cursor.getString(titleIdx);
					String notes = cursor.getString(notesIdx);
					String accountName = cursor.getString(accountNameIdx);
					String accountType = cursor.getString(accountTypeIdx);
					Integer memberCount = cursor.getInt(countIdx);

					if ((id != null) && (memberCount != null)) {
						IGroupId groupId = new CGroupId(id);
						GroupDetails groupDetail = new GroupDetails(groupId, title, notes, accountName, accountType, memberCount);
						groupDetails.add(groupDetail);
					}
					// Stop at the end
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupDetails;
	}

	@Override
	public Collection<GroupDetails> readListOfPhoneGroupDetails(Collection<GroupDetails> details) {
		// Unlike the listing of all groups, visibility is not required here; groups are filtered
		// by isPhoneAccount instead.
		Collection<GroupDetails> groupDetails = details;
		if (groupDetails == null)
			groupDetails = new ArrayList<GroupDetails>();

		Uri groupUri = Groups.CONTENT_SUMMARY_URI;
		String[] projection = { Groups._ID, Groups.TITLE, Groups.NOTES, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE, Groups.SUMMARY_COUNT  };
		String selection = Groups.DELETED + " =?";  //$NON-NLS-1$
		String[] selectionArgs = { "0" }; //$NON-NLS-1$
		String sortOrder = "UPPER(" + Groups.TITLE + ") ASC";  //$NON-NLS-1$
		Cursor cursor = null;
		try {
			cursor = iResolver.query(groupUri, projection, selection, selectionArgs,
					sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				int nameIdx = cursor.getColumnIndex(Groups._ID);
				int titleIdx = cursor.getColumnIndex(Groups.TITLE);
				int notesIdx = cursor.getColumnIndex(Groups.NOTES);
				int accountNameIdx = cursor.getColumnIndex(Groups.ACCOUNT_NAME);
				int accountTypeIdx = cursor.getColumnIndex(Groups.ACCOUNT_TYPE);
				int countIdx = cursor.getColumnIndex(Groups.SUMMARY_COUNT);
				do {
					String accountName = cursor.getString(accountNameIdx);
					String accountType = cursor.getString(accountTypeIdx);
					
					AccountInfo info = new AccountInfo(accountName, accountType);
					if (isPhoneAccount(info)) {
						Long id = cursor.getLong(nameIdx);
						String title = cursor.getString(titleIdx);
						String notes = cursor.getString(notesIdx);
						Integer memberCount = cursor.getInt(countIdx);

						if ((id != null) && (memberCount != null)) {
							IGroupId groupId = new CGroupId(id);
							GroupDetails groupDetail = new GroupDetails(groupId, title, notes, accountName, accountType, memberCount);
							groupDetails.add(groupDetail);
						}
					}
					// Stop at the end
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupDetails;
	}

	
	
	@Override
	public GroupDetails readGroupDetails(IGroupId groupId) {
		// Selects the one non-deleted group with that id, and returns null when it is missing or
		// deleted.
		GroupDetails groupDetails = null;

		Uri groupUri = Groups.CONTENT_SUMMARY_URI;
		String[] projection = { Groups._ID, Groups.TITLE, Groups.NOTES, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE, Groups.SUMMARY_COUNT  };
		String selection = Groups.DELETED + " =? AND " + Groups._ID + " =?";  //$NON-NLS-1$
		String[] selectionArgs = { "0", "" + groupId.getId() }; //$NON-NLS-1$
		String sortOrder = "UPPER(" + Groups.TITLE + ") ASC";  //$NON-NLS-1$
		Cursor cursor = null;
		try {
			cursor = iResolver.query(groupUri, projection, selection, selectionArgs,
					sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				int nameIdx = cursor.getColumnIndex(Groups._ID);
				int titleIdx = cursor.getColumnIndex(Groups.TITLE);
				int notesIdx = cursor.getColumnIndex(Groups.NOTES);
				int accountNameIdx = cursor.getColumnIndex(Groups.ACCOUNT_NAME);
				int accountTypeIdx = cursor.getColumnIndex(Groups.ACCOUNT_TYPE);
				int countIdx = cursor.getColumnIndex(Groups.SUMMARY_COUNT);
				do {
					Long id = cursor.getLong(nameIdx);
					String title = cursor.getString(titleIdx);
					String notes = cursor.getString(notesIdx);
					String accountName = cursor.getString(accountNameIdx);
					String accountType = cursor.getString(accountTypeIdx);
					Integer memberCount = cursor.getInt(countIdx);

					if ((id != null) && (memberCount != null)) {
						IGroupId gId = new CGroupId(id);
						groupDetails = new GroupDetails(gId, title, notes, accountName, accountType, memberCount);
					}
					// Stop at the end
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupDetails;
	}

	@Override
	public GroupDetails readBasicGroupDetailsIfPhoneAccount(IGroupId groupId) {
		// Same lookup as readGroupDetails, but details are returned only when the group's account
		// is a phone account. Notes are empty and the member count is 0, since neither is read.
		GroupDetails groupDetails = null;
		
		Uri groupUri = Groups.CONTENT_SUMMARY_URI;
		String[] projection = { Groups._ID, Groups.TITLE, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE  };
		String selection = Groups.DELETED + " =? AND " + Groups._ID + " =?";  //$NON-NLS-1$
		String[] selectionArgs = { "0", "" + groupId.getId() }; //$NON-NLS-1$
		String sortOrder = "UPPER(" + Groups.TITLE + ") ASC";  //$NON-NLS-1$
		Cursor cursor = null;
		try {
			cursor = iResolver.query(groupUri, projection, selection, selectionArgs,
					sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				int nameIdx = cursor.getColumnIndex(Groups._ID);
				int titleIdx = cursor.getColumnIndex(Groups.TITLE);
				int accountNameIdx = cursor.getColumnIndex(Groups.ACCOUNT_NAME);
				int accountTypeIdx = cursor.getColumnIndex(Groups.ACCOUNT_TYPE);
				do {
					Long id = cursor.getLong(nameIdx);
					String title = cursor.getString(titleIdx);
					String accountName = cursor.getString(accountNameIdx);
					String accountType = cursor.getString(accountTypeIdx);

					if (id != null) {
						IGroupId gId = new CGroupId(id);
						
						AccountInfo info = new AccountInfo(accountName, accountType);
						if (isPhoneAccount(info)) {
							groupDetails = new GroupDetails(gId, title, "", accountName, accountType, 0); //$NON-NLS-1$
						}
					}
					// Stop at the end
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupDetails;
	}



	/**
	 * Gets the group's minimal details for all contacts belonging to a group. 
	 * Includes all raw contact details with the same aggregate id
	 * @param groupId The contacts group id
	 * @return the list of contact details
	 */
	@Override
	public List<MinimalContactDetails> readGroupContacts(IGroupId groupId) {
		// Reads the membership rows of the group (data1 holds the group row id for this mime type)
		// and builds a contact id and display name from each, sorted by name. A contact with
		// several member raw contacts is added once, because contains is checked with
		// MinimalContactDetails equality.
		if (groupId == null)
			throw new IllegalArgumentException("groupId is null"); //$NON-NLS-1$

		String[] projection = new String[] {
				ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.RAW_CONTACT_ID,
				ContactsContract.Data.DISPLAY_NAME, };

		String[] selectionArgs = new String[] {
				GroupMembership.CONTENT_ITEM_TYPE, 
				String.valueOf(groupId.getId()) };

		List<MinimalContactDetails> detailsList = new ArrayList<MinimalContactDetails>();
		Cursor cursor = null;
		try {
			cursor = iResolver.query(ContactsContract.Data.CONTENT_URI, projection,
					"mimetype=? AND data1 =?", selectionArgs, "display_name COLLATE LOCALIZED ASC ");   //$NON-NLS-1$ //$NON-NLS-2$
			
			if (cursor != null) {
				int idIndex =  cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID);

				int nameIndex =  cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME);

				while (cursor.moveToNext()) {
					Long rawId = cursor.getLong(idIndex);
					String displayName = cursor.getString(nameIndex);

					MinimalContactDetails details = new MinimalContactDetails(new CContactId(rawId), displayName);
					if (!detailsList.contains(details))
						detailsList.add(details);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return detailsList;
	}

	/**
	 * Creates a group
	 * @param name The groupname
	 * @param members  Contacts which will be members (can be null)
	 * @return uri of group created
	 */
	@Override
	public Uri createGroup(String name, List<MinimalContactDetails> members) {
		// Inserts a visible group under the default phone account of the transaction factory, then
		// adds the members using the new row's id.
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, name);
		values.put(Groups.GROUP_VISIBLE, "1");   //$NON-NLS-1$
		values.put(Groups.ACCOUNT_NAME, Implementations.getTransactionFactory().getDefaultPhoneAccountName());

		String accountType = Implementations.getTransactionFactory().getDefaultPhoneAccountType();
		values.put(Groups.ACCOUNT_TYPE, accountType);
		
		Uri uri = iResolver.insert(Groups.CONTENT_URI, values);
		if (uri == null) {
			Ln.e("Couldn't create group with name %s", name);   //$NON-NLS-1$
		}

		long groupId = ContentUris.parseId(uri);
		addMembersToGroup(members, groupId);
		return uri;
	}

	/**
	 * Updates a group associated with text etc
	 * @param group The group to update
	 * @param membersToAdd Contacts to be added (can be null)
	 * @param membersToRemove Contacts to be removed (can be null)
	 */
	@Override
	public void updateGroup(IGroup group, List<MinimalContactDetails> membersToAdd,
			List<MinimalContactDetails> membersToRemove) {
		// A null title leaves the name unchanged, and member lists that are null or empty are
		// skipped. Each write goes straight to the resolver in its own call.
		if (group != null) {
			long groupId = group.getId().getId();
			String newName = group.getTitle();
			Uri uri = ContentUris.withAppendedId(Groups.CONTENT_URI, groupId);
			if (newName != null) {
				ContentValues values = new ContentValues();
				values.put(Groups.TITLE, newName);
				iResolver.update(uri, values, null, null);
			}

			// Add group members
			if (membersToAdd != null && membersToAdd.size() > 0) {
				addMembersToGroup(membersToAdd, groupId);
			}
			// Remove group members
			if (membersToRemove != null && membersToRemove.size() > 0) {
				removeMembersFromGroup(membersToRemove, groupId);
			}
		}
	}

	/**
	 * Adds members to group. Ignores if rawContactIDs come from another accounttype
	 * @param members The members to add
	 * @param groupId The id of the group to add to
	 */
	private void addMembersToGroup(List<MinimalContactDetails> members, long groupId) {
		// may return more than one rawcontact id for each contact if they are in different accounts
		List<Long> rawContactIDs = readRawContactIDsWithPhoneType(members);
		// Each raw contact gets its own batch: an assertion that no membership row links it to the
		// group, then the insert. When the assertion fails, the batch throws
		// OperationApplicationException and nothing is inserted, so an existing member is left as
		// it is and the remaining members are still processed.
		for (Long rawContactId : rawContactIDs) {
			try {
				ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
				// Build an assert operation to ensure the contact is not already in the group
				ContentProviderOperation.Builder builder = ContentProviderOperation
				.newAssertQuery(Data.CONTENT_URI);
				builder.withSelection(Data.RAW_CONTACT_ID + "=? AND "
						+ Data.MIMETYPE + "=? AND "
						+ CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?",
						new String[] { String.valueOf(rawContactId),
						CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
						String.valueOf(groupId) });
				builder.withExpectedCount(0);
				operationList.add(builder.build());
				// Add operation to add the contact to the group
				ContentProviderOperation.Builder builder2 = ContentProviderOperation
				.newInsert(Data.CONTENT_URI);
				builder2.withValue(Data.RAW_CONTACT_ID, rawContactId);
				builder2.withValue(Data.MIMETYPE,CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
				builder2.withValue(CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
				operationList.add(builder2.build());
				if (!operationList.isEmpty()) {
					iResolver.applyBatch(ContactsContract.AUTHORITY, operationList);						
				}
			} catch (RemoteException e) {
				Ln.e(e,	"Problem persisting user edits for raw contact ID %s",   //$NON-NLS-1$
						String.valueOf(rawContactId));

			} catch (OperationApplicationException e) {
				/**
				 * Assert fail means no row updates & so no need to rollback.
				 * Contact is already in group.
				 */
				Ln.w("Assert failed in adding raw contact ID %s ."  //$NON-NLS-1$
						+ " Already exists in group %s", //$NON-NLS-1$
						String.valueOf(rawContactId), String.valueOf(groupId), e);
			}
		}
	}
	
	/**
	 * Removes members from group. Ignores if rawContactIDs come from another accounttype
	 * @param members The members to remove
	 * @param groupId The id of the group to remove from
	 */
	private void removeMembersFromGroup(List<MinimalContactDetails> members, long groupId) {
		// Deletes this group's membership row for each phone-account raw contact of the members,
		// one delete call per raw contact.
		List<Long> rawContactIDs = readRawContactIDsWithPhoneType(members);
		for (Long rawContactId : rawContactIDs) {
			/**
			 * Delete data row of type group membership and for the required
			 * group.
			 */
			iResolver.delete(ContactsContract.Data.CONTENT_URI, "raw_contact_id=? AND "  //$NON-NLS-1$
					+ Data.MIMETYPE + "=? AND "   //$NON-NLS-1$
					+ CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?",  //$NON-NLS-1$
					new String[] { String.valueOf(rawContactId),
					CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
					String.valueOf(groupId)} );
		}	
	}

	/**
	 * Reads raw contact ids from a list of contact details. Will filter out accounttypes for non-phone memberships.
	 * @param members the list of the contactDetails of contacts to search for
	 * @return the actual rawContactIDs for each contactID in the group
	 */
	private List<Long> readRawContactIDsWithPhoneType(List<MinimalContactDetails> members) {
		// Reads all raw contacts of the given contacts and keeps only those in phone accounts, so
		// one contact may give several ids or none. Null or empty input gives an empty list
		// without a query.
		List<Long> ids = new ArrayList<Long>();
		if (members != null && members.size() > 0) {
			Uri rawContactUri = ContactsContract.RawContacts.CONTENT_URI;
			String[] projection = new String[] { ContactsContract.RawContacts._ID,
					ContactsContract.RawContacts.ACCOUNT_TYPE,
					ContactsContract.RawContacts.ACCOUNT_NAME};
			
			String selection = getRawContactsQuerySelection(members);
			
			Cursor cursor = null;
			try {
				cursor = iResolver.query(rawContactUri, projection, selection, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String accType = cursor.getString(1);
						String accName = cursor.getString(2);	
						
						AccountInfo accountInfo = new AccountInfo(accName, accType);					
						if (isPhoneAccount(accountInfo)) {
							Long id = cursor.getLong(0);
							ids.add(id);
						}
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ids;
	}

	/**
	 * Builds a selection matching the contact ids of the given contacts.
	 */
	private String getRawContactsQuerySelection(List<MinimalContactDetails> contacts)
	{
		// Example: contacts 3 and 8 give "contact_id IN (3,8)". The ids are written into the text
		// rather than bound as arguments.
		StringBuilder selection = new StringBuilder();
		selection.append(Data.CONTACT_ID + " IN (");
		boolean first = true;
		for (MinimalContactDetails details : contacts)
		{
			if (first) first = false;
			else selection.append(",");
			selection.append(details.getContactIDAsLong());
		}
		return selection.append(")").toString();
	}

	@Override
	public int readBasicContact(IGroupId groupId, Collection<MinimalContactDetails> result)
	{
		// Works in two phases. The first collects the distinct contact ids of the group's
		// membership rows. The second reads those contacts' ids and names sorted by upper-cased
		// name, and adds one entry per contact to result. The count returned is the number of
		// entries added.
		if (groupId == null) throw new IllegalArgumentException("groupId is null");
		int count = 0;
		Collection<Long> contactIDs = new HashSet<Long>();
		{
			Uri dataQueryUri = ContactsContract.Data.CONTENT_URI;
			String[] projection = { ContactsContract.Data.CONTACT_ID };
			String selection = ContactsContract.Data.MIMETYPE + "=?"
							+ " AND " + GroupMembership.GROUP_ROW_ID + " =?";
			String[] selectionArgs = { GroupMembership.CONTENT_ITEM_TYPE,
									Long.toString(groupId.getId()) };
			Cursor dataQueryCursor = null;
			try
			{
				dataQueryCursor = iResolver.query(dataQueryUri, projection, selection, selectionArgs, null);
				if (dataQueryCursor != null)
				{
					int contactIdColumn = dataQueryCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
					while (dataQueryCursor.moveToNext())
					{
						Long basicContactId = dataQueryCursor.getLong(contactIdColumn);
						if (basicContactId != null) contactIDs.add(basicContactId);
					}
				}
			}
			finally
			{
				if (dataQueryCursor != null) dataQueryCursor.close();
			}
		}
		{
			StringBuilder contactIDsSb = new StringBuilder();
			contactIDsSb.append(Contacts._ID);
			contactIDsSb.append(" IN (");
			for (Long contactID : contactIDs)
			{
				contactIDsSb.append(contactID + ",");
			}
			// The trailing comma is removed only when there is at least one id: ids 3 and 8 give
			// "_id IN (3,8,)" before and "_id IN (3,8)" after. With no ids the selection is "_id
			// IN ()".
			if (contactIDs.size() > 0) contactIDsSb.deleteCharAt(contactIDsSb.length() - 1);
			contactIDsSb.append(")");
			Uri contactsQueryUri = ContactsContract.Contacts.CONTENT_URI;
			String[] projection = { Contacts._ID, Contacts.DISPLAY_NAME };
			String selection = contactIDsSb.toString();
			String[] selectionArgs = null;
			String sortOrder = "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC";
			Cursor contactsQueryCursor = null;
			try
			{
				contactsQueryCursor = iResolver.query(contactsQueryUri, projection, selection, selectionArgs, sortOrder);
				if (contactsQueryCursor != null)
				{
					int contactIdColumn = contactsQueryCursor.getColumnIndex(Contacts._ID);
					int displayNameColumn = contactsQueryCursor.getColumnIndex(Contacts.DISPLAY_NAME);
					while (contactsQueryCursor.moveToNext())
					{
						Long basicContactID = contactsQueryCursor.getLong(contactIdColumn);
						String basicContactDisplayName = contactsQueryCursor.getString(displayNameColumn);
						if (basicContactID != null)
						{
							Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Long.toString(basicContactID));
							CContactId contactId = new CContactId(uri);
							result.add(new MinimalContactDetails(contactId, basicContactDisplayName));
							count++;
						}
					}
				}
			}
			finally
			{
				if (contactsQueryCursor != null) contactsQueryCursor.close();
			}
		}
		return count;
	}

	@Override
	public boolean isContactMemberOfGroup(IContactId contactId, IGroupId groupId)
	{
		// True when any membership data row links the group to any raw contact of the contact.
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String[] projection = {ContactsContract.Data._ID};

		String selection = Data.MIMETYPE + "=?" + " AND "
			+ GroupMembership.GROUP_ROW_ID + "=?"
			+ " AND "
			+ Data.CONTACT_ID + "=?";
		String[] selectionArgs = new String[] {GroupMembership.CONTENT_ITEM_TYPE, "" + groupId.getId(), ""
			+ contactId.getId()};

		String sortOrder = null;

		Cursor cursor = null;
		try
		{
			cursor = iResolver.query(uri, projection, selection, selectionArgs, sortOrder);
			if ((cursor != null) && cursor.moveToFirst())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	@Override
	public boolean isRawContactMemberOfGroup(IRawContactId rawContactId, IGroupId groupId)
	{
		// True when a membership data row links the group to this raw contact.
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String[] projection = {ContactsContract.Data._ID};

		String selection = Data.MIMETYPE + "=?" + " AND "
			+ GroupMembership.GROUP_ROW_ID + "=?"
			+ " AND "
			+ Data.RAW_CONTACT_ID + "=?";
		String[] selectionArgs = new String[] {GroupMembership.CONTENT_ITEM_TYPE, "" + groupId.getId(), ""
			+ rawContactId.getId()};

		String sortOrder = null;

		Cursor cursor = null;
		try
		{
			cursor = iResolver.query(uri, projection, selection, selectionArgs, sortOrder);
			if ((cursor != null) && cursor.moveToFirst())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	@Override
	public void addToGroup(IRawContactId rawContactId, IGroupId groupId)
	{
		// Inserts a membership data row directly, without checking for an existing one.
		ContentValues values = new ContentValues();
		values.put(GroupMembership.RAW_CONTACT_ID, rawContactId.getId());
		values.put(GroupMembership.GROUP_ROW_ID, groupId.getId());
		values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
		iContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}

	@Override
	public int readListOfAllBasicEmail(Collection<BasicEmail> result)
	{
		// Steps through all email data rows, sorted by contact_id, together with all contacts,
		// sorted by _id, using CursorComparer. Only results of BOTH produce an entry, and entries
		// with an empty address are dropped. The count returned is the number of entries added.
		Implementations.getTransactionFactory();
		Uri dataQueryUri = ContactsContract.Data.CONTENT_URI;
		String[] dataQueryProjection =
		{
			Data.CONTACT_ID, Data._ID, Email.DATA, Email.TYPE, Email.LABEL
		};
		String dataQuerySelection = Data.MIMETYPE + "=?";
		String[] dataQuerySelectionArgs =
		{
			Email.CONTENT_ITEM_TYPE
		};
		String dataQuerySortOrder = Data.CONTACT_ID + " ASC";
		Uri contactsQueryUri = ContactsContract.Contacts.CONTENT_URI;
		String[] contactsQueryProjection =
		{
				Contacts._ID, Contacts.DISPLAY_NAME
		};
		String contactsQuerySelection = null;
		String[] contactsQuerySelectionArgs = null;
		String contactsQuerySortOrder = Contacts._ID + " ASC";
		int indexReturn = 0;
		Cursor emailDataQueryCursor = null;
		Cursor contactsQueryCursor = null;
		try
		{
			emailDataQueryCursor = iResolver.query(dataQueryUri, dataQueryProjection, dataQuerySelection,
				dataQuerySelectionArgs, dataQuerySortOrder);
			contactsQueryCursor = iResolver.query(contactsQueryUri, contactsQueryProjection, contactsQuerySelection,
				contactsQuerySelectionArgs, contactsQuerySortOrder);

			if ((emailDataQueryCursor != null) && (contactsQueryCursor != null))
			{
				int dataId			=	emailDataQueryCursor.getColumnIndex(Data._ID);
				int dataData 		= 	emailDataQueryCursor.getColumnIndex(Email.DATA);
				int dataType 		= 	emailDataQueryCursor.getColumnIndex(Email.TYPE);
				int dataLabel		= 	emailDataQueryCursor.getColumnIndex(Email.LABEL);

				int contactsId		= contactsQueryCursor.getColumnIndex(Contacts._ID);
				int contactsDisplayName	=	contactsQueryCursor.getColumnIndex(Contacts.DISPLAY_NAME);

				for(CursorComparer.Result r : new CursorComparer(contactsQueryCursor, Contacts._ID, emailDataQueryCursor, Data.CONTACT_ID))
				{
					switch(r)
					{
						case BOTH:
						{
							BasicEmail em = buildBasicEmailInfo(emailDataQueryCursor, contactsQueryCursor, dataId, dataData, dataType, dataLabel, contactsId, contactsDisplayName);
							if (em != null)
							{
								result.add(em);
								indexReturn++;
							}
						}
						break;
						default:
						break;
					}
				}
			}
		}
		finally
		{
			if (emailDataQueryCursor != null) emailDataQueryCursor.close();
			if (contactsQueryCursor != null) contactsQueryCursor.close();
		}

		return indexReturn;
	}

	/**
	 * Builds a basic email entry from the current rows of the email data cursor and the contacts cursor.
	 *
	 * @return the entry, or null if the email address is empty
	 */
	protected BasicEmail buildBasicEmailInfo(Cursor dataQueryCursor, Cursor contactsQueryCursor, int dataIdIndex,
		int dataDataIndex, int dataTypeIndex, int dataLabelIndex, int contactsIdIndex, int contactsDisplayNameIndex)
				{
		{
			// The email prototype and its label map are created once and kept in static fields. A
			// factory failure is swallowed and they stay null.
			if (empty_email == null)
			{
				try
				{
					empty_email = Implementations.getTransactionFactory().createEmail();
					emailLocalisedSupportedTypes = empty_email.getLocalisedSupportedTypes();
				}
				catch (TransactionFactoryException e)
				{
				}

			}
			long dataId = dataQueryCursor.getLong(dataIdIndex);
			long contactsId = contactsQueryCursor.getLong(contactsIdIndex);
			String contactsDisplayName = contactsQueryCursor.getString(contactsDisplayNameIndex);
			Uri contactsUri =
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactsId);
			CContactId contactId = new CContactId(contactsUri);

			Uri dataUri =
				ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
			CDataEntryId dataEntryId = new CDataEntryId(dataUri);

			String data1Data = dataQueryCursor.getString(dataDataIndex);
			int data2Type = dataQueryCursor.getInt(dataTypeIndex);
			// For TYPE_CUSTOM the stored label is used; for any other type, the localised label of
			// that type code from emailLocalisedSupportedTypes.
			String data3Label = (data2Type == Email.TYPE_CUSTOM) ?
					dataQueryCursor.getString(dataLabelIndex) :
						emailLocalisedSupportedTypes.get(data2Type);

							BasicEmail em = null;
							if (data1Data != null && data1Data.length() > 0) em = new BasicEmail(dataEntryId,
								data1Data, data3Label, contactId, contactsDisplayName);
							return em;
						}
		}

	@Override
	public int readListOfBasicRawContact(Collection<BasicRawContact> result)
	{
		// With the raw-contact display name column the name is read directly; otherwise it is
		// computed from the data rows.
		if (supportsMarkDefaultName())
		{
			return readListOfBasicRawContactWithDisplayNameColumn(result);
		}
		else
		{
			return readListOfBasicRawContactWithOutDisplayNameColumn(result);
		}
	}

	protected int readListOfBasicRawContactWithDisplayNameColumn(Collection<BasicRawContact> result)
	{
		// Reads non-deleted raw contacts with their account and display_name_primary, sorted by
		// name with localized collation, and adds one BasicRawContact per row.
		Ln.d("readListOfBasicRawContactWithDisplayNameColumn");
		int indexReturn = 0;
		Uri rawQueryUri = RawContacts.CONTENT_URI;
		String[] rawQueryProjection =
			{ RawContacts._ID, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE,
				RawContacts.DISPLAY_NAME_PRIMARY };
		String[] rawQuerySelectionArgs = { "0" };

		// rawContactsSelectionExcludeDCGroups adds a further restriction; in this class it is an
		// empty NOT IN list.
		String rawSelection = RawContacts.DELETED + "=?"
					+ " AND " + rawContactsSelectionExcludeDCGroups();

		Ln.d("selection: " + rawSelection);
		String rawQuerySortOrder = RawContacts.DISPLAY_NAME_PRIMARY+" COLLATE LOCALIZED ASC ";
		Cursor rawQueryCursor = null;
		try
		{
			rawQueryCursor = iResolver.query(rawQueryUri, rawQueryProjection, rawSelection,
				rawQuerySelectionArgs, rawQuerySortOrder);

			if (rawQueryCursor != null)
			{
				Ln.d("cursor Count: " + rawQueryCursor.getCount());

				int rawIdColumn = rawQueryCursor.getColumnIndexOrThrow(RawContacts._ID);
				int rawAccountNameColumn = rawQueryCursor.getColumnIndexOrThrow(RawContacts.ACCOUNT_NAME);
				int rawAccountTypeColumn = rawQueryCursor.getColumnIndexOrThrow(RawContacts.ACCOUNT_TYPE);
				int rawDisplayNameColumn = rawQueryCursor.getColumnIndexOrThrow(RawContacts.DISPLAY_NAME_PRIMARY);

				while (rawQueryCursor.moveToNext())
				{
					Long rawId = rawQueryCursor.getLong(rawIdColumn);
					String accountName = rawQueryCursor.getString(rawAccountNameColumn);
					String accountType = rawQueryCursor.getString(rawAccountTypeColumn);
					String displayName = rawQueryCursor.getString(rawDisplayNameColumn);

					if (rawId != null)
					{
						Uri uri = Uri.withAppendedPath(RawContacts.CONTENT_URI, Long.toString(rawId));
						CRawContactId rawContactId = new CRawContactId(uri);

						result.add(new BasicRawContact(rawContactId, displayName, accountName, accountType));
						indexReturn++;
					}
				}
			}
		}
		finally
		{
			if (rawQueryCursor != null) rawQueryCursor.close();
		}

		return indexReturn;
	}

	protected int readListOfBasicRawContactWithOutDisplayNameColumn(Collection<BasicRawContact> result)
	{
		// Walks raw contacts and all data rows, both sorted by raw contact id, and picks each name
		// with getDisplayName, which moves the shared data cursor past that raw contact's rows.
		// The walk stops at the end of either cursor.
		Ln.d("readListOfBasicRawContactWithOutDisplayNameColumn");
		int indexReturn = 0;
		Uri rawQueryUri = RawContacts.CONTENT_URI;
		String[] rawQueryProjection = { RawContacts._ID, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE };
		String[] rawQuerySelectionArgs = { "0" };

		String rawSelection = RawContacts.DELETED + "=?"
						+ " AND " + rawContactsSelectionExcludeDCGroups();

		String rawQuerySortOrder = RawContacts._ID + " ASC";

		// Data and Cursor build
		Uri dataQueryUri = ContactsContract.Data.CONTENT_URI;
		String[] dataQueryProjection = { Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.IS_PRIMARY, Data.DATA1 };

		// Sorted by raw contact id so it can be walked alongside the raw contacts cursor
		String dataQuerySortOrder = Data.RAW_CONTACT_ID + " ASC";

		Ln.d("rawSelection: " + rawSelection);

		Cursor dataQueryCursor = null;
		Cursor rawQueryCursor = null;
		try
		{
			rawQueryCursor = iResolver.query(rawQueryUri, rawQueryProjection, rawSelection, rawQuerySelectionArgs, rawQuerySortOrder);
			dataQueryCursor = iResolver.query(dataQueryUri, dataQueryProjection, null, null, dataQuerySortOrder);

			if ( (rawQueryCursor != null) && (dataQueryCursor != null) && dataQueryCursor.moveToFirst() )
			{
				Ln.d("rawCursor: " + rawQueryCursor.getCount());
				Ln.d("dataCursor: " + dataQueryCursor.getCount());

				int rawIdColumn = rawQueryCursor.getColumnIndexOrThrow(RawContacts._ID);
				int rawAccountNameColumn = rawQueryCursor.getColumnIndexOrThrow(RawContacts.ACCOUNT_NAME);
				int rawAccountTypeColumn = rawQueryCursor.getColumnIndexOrThrow(RawContacts.ACCOUNT_TYPE);
				int dataRawIdColumn = dataQueryCursor.getColumnIndexOrThrow(Data.RAW_CONTACT_ID);
				int dataMimetypeColumn = dataQueryCursor.getColumnIndexOrThrow(Data.MIMETYPE);
				int dataIsPrimaryColumn = dataQueryCursor.getColumnIndexOrThrow(Data.IS_PRIMARY);
				int dataDisplay_nameColumn = dataQueryCursor.getColumnIndexOrThrow(Data.DATA1);

				while (rawQueryCursor.moveToNext() && !dataQueryCursor.isAfterLast())
				{
					Long rawId = rawQueryCursor.getLong(rawIdColumn);
					String accountName = rawQueryCursor.getString(rawAccountNameColumn);
					String accountType = rawQueryCursor.getString(rawAccountTypeColumn);

					if (rawId != null)
					{
						Uri uri = Uri.withAppendedPath(RawContacts.CONTENT_URI, Long.toString(rawId));
						CRawContactId rawContactId = new CRawContactId(uri); // get displayName from data record

						String displayName = getDisplayName(dataQueryCursor, rawId, dataRawIdColumn,
							dataMimetypeColumn, dataIsPrimaryColumn, dataDisplay_nameColumn);
						result.add(new BasicRawContact(rawContactId, displayName, accountName, accountType));
						indexReturn++;
					}
				}
			}
		}
		finally
		{
			if (rawQueryCursor != null) rawQueryCursor.close();
			if (dataQueryCursor != null) dataQueryCursor.close();
		}

		Ln.d("result: " + indexReturn);
		return indexReturn;
	}

	/**
	 * Reads the data rows of one raw contact from a cursor sorted by raw contact id and returns
	 * the highest scoring non-empty value according to sourceValues. The cursor is left on the
	 * first row of a later raw contact, or past the end, and account_unknown is returned when
	 * nothing scores.
	 */
	private final String getDisplayName(Cursor dataCursor, long rawID, int columnRawContactIdIndex, int columnMimetypeIndex,
		int columnIsPrimaryIndex, int columnData1Index)
	{
		class NameCandidate
		{
			String data;
			int sourceValue;

			NameCandidate(int sourceValue, String name)
			{
				this.sourceValue = sourceValue;
				this.data = name;
			}
		}

		boolean databaseEntryIsValid = true;
		NameCandidate nameCandidate = null;

		while (databaseEntryIsValid) // Until we have gone through all the dataCursor
		{
			// Rows of raw contacts missing from the raw cursor, whether deleted or excluded, are
			// stepped over here.
			if (dataCursor.getLong(columnRawContactIdIndex) < rawID)
			{
				databaseEntryIsValid = dataCursor.moveToNext();
			}
			else if (dataCursor.getLong(columnRawContactIdIndex) > rawID)
			{
				// A higher raw id belongs to a later raw contact, so the cursor stays on that row
				// for the next call.
				databaseEntryIsValid = false;
			}
			else
			{
				String mimetype = dataCursor.getString(columnMimetypeIndex);

				if (sourceValues.containsKey(mimetype))
				{
					int sourceValue = sourceValues.get(mimetype);
					if (dataCursor.getInt(columnIsPrimaryIndex) > 0)
					{
						sourceValue++;
					}

					String data = dataCursor.getString(columnData1Index);
					// Blank values never become the name
					if(data != null && data.length() > 0)
					{
						// Strictly greater, so on a tie the first row seen keeps its place.
						// Example: a plain nickname (30) and a primary phone (11) give the
						// nickname.
						if (nameCandidate == null || sourceValue > nameCandidate.sourceValue)
						{
							nameCandidate = new NameCandidate(sourceValue, data);
						}
					}
				}
				databaseEntryIsValid = dataCursor.moveToNext();
			}
		}

		// Fallback name resource when no candidate was found
		return (nameCandidate != null) ?
						nameCandidate.data :
						iContext.getString(R.string.account_unknown);
	}

	/**
	 * Extra selection on raw contacts, combined with the deleted filter; subclasses may override it.
	 */
	protected String rawContactsSelectionExcludeDCGroups()
	{
		// An empty NOT IN list, so in this class no raw contact is excluded by it.
		return RawContacts._ID + " NOT IN()";
	}

	@Override
	public <T extends IDataEntry> Collection<T> getSyncableDataEntriesOfType(IContact contact,
		Class<T> type, Collection<T> result)
	{
		// Collects the syncable entries of each raw contact into one result, created when null.
		if (result == null) result = new ArrayList<T>();

		for (IRawContact rawContact : contact.getRawContacts())
		{
			getSyncableDataEntriesOfType(rawContact, type, result);
		}

		return result;
	}

	@Override
	public <T extends IDataEntry> Collection<T> getSyncableDataEntriesOfType(IRawContact rawContact,
	        Class<T> type, Collection<T> result)
    {
	    if (result == null) result = new ArrayList<T>();

		// Branches are tested in order with type.isAssignableFrom, so a type that is a supertype
		// of IPhone takes the phone branch. Each branch keeps only the entries whose type code is
		// in the list for that interface in the factory's syncable type map.
		HashMap syncableTypeMap = Implementations.getTransactionFactory().getSyncableTypeMap();
		// IPhone
		if (type.isAssignableFrom(IPhone.class))
		{
            // if type not supported -> Other (or Other fax for fax numbers)
			Collection<IPhone> phoneDataEntries = rawContact.getDataEntriesOfType(IPhone.class, null);
		    ArrayList<?> types = (ArrayList<?>) syncableTypeMap.get(IPhone.class);

	        for (IPhone dataEntry : phoneDataEntries)
			{
				// Types not in the list are changed on the entry itself: home and work fax become
				// other fax, and anything else becomes other. Every phone is then returned.
				if(!types.contains(dataEntry.getType()))
				{
					if( (dataEntry.getType() == Phone.TYPE_FAX_HOME) ||
						(dataEntry.getType() == Phone.TYPE_FAX_WORK) )
					{
						dataEntry.setType(Phone.TYPE_OTHER_FAX);
					}
					else
					{
						dataEntry.setType(Phone.TYPE_OTHER); // not supported -> put into other
					}
				}
               	result.add((T)dataEntry);
			}

		}
		// IPTTNumber
		else if (type.isAssignableFrom(IPTTNumber.class))
		{
			Collection<IPTTNumber> pttDataEntries = rawContact.getDataEntriesOfType(IPTTNumber.class, null);
		    ArrayList<?> types = (ArrayList<?>) syncableTypeMap.get(IPTTNumber.class);

	        for (IPTTNumber dataEntry : pttDataEntries)
			{
				// Only PTT numbers whose type code is in the syncable list are kept.
				if( (types.contains(dataEntry.getType().toInteger())) )
				{
						result.add((T)dataEntry);
				}
			}
		}
		// IStructuredPostal
		else if (type.isAssignableFrom(IStructuredPostal.class))
		{
			boolean mainSet = false, mailSet = false, workSet = false;

			Collection<IStructuredPostal> addressDataEntries = rawContact.getDataEntriesOfType(IStructuredPostal.class, null);

	   		for (IStructuredPostal postalDataEntry : addressDataEntries)
	   		{
		   		// Only home, work and other addresses are returned; any other type is dropped.
		   		switch(postalDataEntry.getType())
		   		{
					case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
		   				result.add((T)postalDataEntry);
			   			if(!mainSet) mainSet = true;
						break;
					case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
			   			result.add((T)postalDataEntry);
				   		if(!workSet) workSet = true;
						break;
					case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
				   		result.add((T)postalDataEntry);
				   		if(!mailSet) mailSet = true;
						break;
		   		}
	   		}
		}
		else if (type.isAssignableFrom(IEmail.class))
		{
			Collection<IEmail> addressDataEntries = rawContact.getDataEntriesOfType(IEmail.class, null);
		    ArrayList<?> types = (ArrayList<?>) syncableTypeMap.get(IEmail.class);

	        for (IEmail dataEntry : addressDataEntries)
			{
			    // Emails whose type is not in the syncable list are dropped.
			    if( (types.contains(dataEntry.getType())) )
			    {
			    	result.add((T)dataEntry);
			    }
			}
		}
		else if (type.isAssignableFrom(IEvent.class))
		{
			Collection<IEvent> eventDataEntries = rawContact.getDataEntriesOfType(IEvent.class, null);
		    ArrayList<?> types = (ArrayList<?>) syncableTypeMap.get(IEvent.class);

	        for (IEvent dataEntry : eventDataEntries)
			{
			    // Events whose type is not in the syncable list are dropped.
			    if( (types.contains(dataEntry.getType())) )
			    {
			    	result.add((T)dataEntry);
			    }
			}
        }
	    else if (type.isAssignableFrom(IWebsite.class))
	    {
			Collection<IWebsite> websiteDataEntries = rawContact.getDataEntriesOfType(IWebsite.class, null);
		    ArrayList<?> types = (ArrayList<?>) syncableTypeMap.get(IWebsite.class);

	        for (IWebsite dataEntry : websiteDataEntries)
			{
			    // Websites whose type is not in the syncable list are dropped.
			    if( (types.contains(dataEntry.getType())) )
			    {
			    	result.add((T)dataEntry);
			    }
			}
	    }
	    else if (type.isAssignableFrom(IOrganization.class))
	    {
			Collection<IOrganization> orgDataEntries = rawContact.getDataEntriesOfType(IOrganization.class, null);

	        for (IOrganization dataEntry : orgDataEntries)
			{
				// Only the first organization is returned.
				result.add((T)dataEntry);
	            break; // we need only one
			}
	    }
        else if (type.isAssignableFrom(IGroupMembership.class))
        {
			Collection<IGroupMembership> memberships = rawContact.getDataEntriesOfType(IGroupMembership.class, null);
			for (IGroupMembership dataEntry : memberships)
			{
				IGroupId gId = Implementations.getTransactionFactory().createGroupID(dataEntry.getGroupRowId());

				// Only memberships of groups in phone accounts are returned; the group of each
				// membership is looked up with one query.
				if (readBasicGroupDetailsIfPhoneAccount(gId) != null)
				{
					result.add((T)dataEntry); // only memberships of phone account groups are kept
				}
			}
		}
        else if (type.isAssignableFrom(IIM.class))
        {
			Collection<IIM> imDataEntries = rawContact.getDataEntriesOfType(IIM.class, null);
		    ArrayList<?> types = (ArrayList<?>) syncableTypeMap.get(IIM.class);

	        for (IIM im : imDataEntries)
	        {
	        	Integer protocol = null;

	        	try
	        	{
	        		// The protocol is parsed as an integer. A non-numeric protocol leaves null,
	        		// which is then looked up in the list like any other value.
	        		protocol = Integer.valueOf(im.getProtocol());
	        	}
	        	catch(NumberFormatException e)
	        	{

	        	}

			    if( (types.contains(protocol)) )
			    {
		        	result.add((T)im);
			    }
	        }
        }
		else
		{
			// Types with no branch of their own are returned unfiltered.
			Collection<T> dataEntriesOfType = rawContact.getDataEntriesOfType(type, null);
			result.addAll(dataEntriesOfType);
		}

	    return result;
    }
    
    @Override
    public int readListOfAllSyncableContactIds(Collection<IContactId> iContactList)
    {
        // Adds the contact ids of non-deleted raw contacts whose account type is null, or neither
        // this app's type nor the second excluded type. Only ids not already present are counted.
        int result = 0;
        Cursor cursor = null;
        try
        {
            final Uri uriContacts = RawContacts.CONTENT_URI;
            final String[] asFields = {
                    ContactsContract.RawContacts.CONTACT_ID
            };

            final String[] arrayValues = {
                "0",
                AUTH_ACCOUNT_TYPE,
                "com.motorola.qchat.contactsExtension" // exclude QChat contacts
            };

            // The ISNULL term is needed because NOT IN on a null account type does not evaluate to
            // true in SQL, so raw contacts without an account would otherwise be left out.
            final String stringConditionQuery =
            		    RawContacts.DELETED + "=? AND "
                      + "(" + RawContacts.ACCOUNT_TYPE + " ISNULL OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + " NOT IN (?, ?))";
            String sortString = null;

            cursor = iResolver.query(uriContacts,asFields, stringConditionQuery, arrayValues, sortString);

            while(cursor.moveToNext())
            {
                final long lContactID = cursor.getLong(0);
                final IContactId iContactId = new CContactId(lContactID);
                if( !iContactList.contains(iContactId) && iContactList.add(iContactId) )
                {
                    result++;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }
    
    @Override
    public int readListOfAllPhoneGroupIds(HashMap<String, Integer> iContactGroupList)
    {
        // Maps the URI string of each non-deleted phone-account group to its version, and returns
        // the number of groups added.
        int result = 0;
        Uri contentUri = Groups.CONTENT_URI;
        String accountNameStr = Groups.ACCOUNT_NAME;
        String accountTypeStr = Groups.ACCOUNT_TYPE;

        String projection[] = { Groups._ID, accountNameStr, accountTypeStr,
                Groups.VERSION };
        String selection = Groups.DELETED + " =?";
        String selectionArgs[] = { "0" };

        String sortOrder = Groups.TITLE + " ASC";

        Cursor cursor = null;
        try {
            cursor = iResolver.query(contentUri, projection, selection,
                    selectionArgs, sortOrder);

            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }

            int idIndex = cursor.getColumnIndex(Groups._ID);
            int accountNameIndex = cursor.getColumnIndex(accountNameStr);
            int accountTypeIndex = cursor.getColumnIndex(accountTypeStr);
            int versionIndex = cursor.getColumnIndex(Groups.VERSION);

            do {
                String accountName = cursor.getString(accountNameIndex);
                String accountType = cursor.getString(accountTypeIndex);
                int version = cursor.getInt(versionIndex);

                AccountInfo accountInfo = new AccountInfo(accountName,
                        accountType);
                // continue in a do-while jumps to the moveToNext condition, so skipped groups
                // still advance the cursor.
                if (!isPhoneAccount(accountInfo)) {
                    continue;
                }
                Long groupId = cursor.getLong(idIndex);
                if (groupId != null) {
                    Uri afterUri = ContentUris.withAppendedId(Groups.CONTENT_URI, groupId);
                    iContactGroupList.put(afterUri.toString(), version);
                    result++;
                }

            } while (cursor.moveToNext());

        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }
    
    @Override
    public int readListOfAllContactIds(HashMap<String,String> iContactList)
    {
        // Maps each contact id string to "<name source raw id>:-:<photo raw id>:-:<comma-separated
        // raw ids>". A field is empty when it is unknown or not supported. The two-column
        // projection is used when display_name_source is missing.
        int result = 0;
        final String[] asFields;
        if(supportsDisplayNameSource())
        {
            asFields = new String[] {
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.DISPLAY_NAME_SOURCE
            };
        }
        else
        {
            asFields = new String[] {
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.PHOTO_ID
            };
        }
        CAddressbookBase$CursorEnumeration contactsCursorEnum = createCursorEnumeration(asFields, ContactsContract.Contacts._ID);
        Cursor cursor = null;
        while (contactsCursorEnum.hasMoreElements()) 
        {
            try
            {
                cursor = contactsCursorEnum.nextElement();
                if (cursor != null && cursor.moveToFirst() ) 
                {
                    for (int i = 0; i < cursor.getCount(); i++) 
                    {
                        final long lContactID = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        final String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        final long lPhotoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                        final IContactId iContactId = createContactID(lContactID, lookupKey);
                        final String sInfo;
                        // The name source is looked up only when both optional columns are
                        // supported; it is the raw contact id string of that source, or empty.
                        if(supportsDisplayNameSource() && supportsMarkDefaultName())
                        {
                            
                            final String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            final int displayNameSource = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_SOURCE));

                            final String mimeType = getMIMETYPEFromSource(displayNameSource);
                            Pair<IRawContactId, IDataEntryId> result1 = findNameSourceDataEntryRawContact(lContactID, displayName, mimeType, displayNameSource);
                            if(result1 != null && result1.first != null)
                            {
                                sInfo = result1.first.asString();
                            }
                            else
                            {
                                sInfo = "";
                            }
                        }
                        else
                        {
                            sInfo = "";
                        }

                        // PHOTO_ID is 0 for a contact without a photo, and the lookup returns 0
                        // when no data row has that id, which leaves the photo field empty.
                        long lRawContactID = lookupRawContactIdFromDataRowId(lPhotoId);
                        String iPhotoId = "";
                        if(lRawContactID != 0)
                        {
                            IRawContactId iRawContactId = Implementations.getTransactionFactory().createRawContactID(lRawContactID);
                            iPhotoId = iRawContactId.asString();
                        }// No need for else, photoId remains "" if photoid has not been set.
                        // Example: name source raw 12, no photo and raws 12 and 15 give "<12 as
                        // string>:-::-:12,15", where the first field is asString() of the raw
                        // contact id.
                        final StringBuffer sbInfo = new StringBuffer();
                        sbInfo.append(sInfo).append(":-:");
                        sbInfo.append(iPhotoId).append(":-:");
                        sbInfo.append(readAllRawContacts(iContactId));
                        iContactList.put(iContactId.asString(), sbInfo.toString());
                        result++;
                        cursor.moveToNext();
                    }
                }
            } 
            finally 
            {
                if (cursor != null) 
                {
                    cursor.close();
                }
            }
        }
        Ln.d("Read "+result+" contactids");
        return result;
    }
    
    @Override
    public boolean isConnectedContact(IContactId iContactId)
    {
        // True when a non-deleted raw contact of the contact has the account name from
        // Utils.getConnectionsAccountName(); the account type is not checked. Each raw contact
        // costs one more query for its account.
        if (iContactId == null) 
        {
            throw new IllegalArgumentException("contactId must not be null");
        }
        boolean bIsConnectedContact = false;
        final Uri uriContacts = RawContacts.CONTENT_URI;
        final String[] asFields = {
            ContactsContract.RawContacts._ID
        };
        final String[] arrayValues = {
                "0",
                Long.toString(iContactId.getId())
        };
        final String stringConditionQuery =
                RawContacts.DELETED + "=? AND " + RawContacts.CONTACT_ID + "=?";
        String sortString = null;
        Cursor cursor = null;
        Ln.d("isConnectedContact - ");
        try 
        {
            cursor = iResolver.query(uriContacts,asFields, stringConditionQuery, arrayValues, sortString);
            if (cursor != null) 
            {
                final int  nRawContactRowIDCol = cursor.getColumnIndex(ContactsContract.RawContacts._ID);
                while(cursor.moveToNext() && !bIsConnectedContact)
                {
                    final long lRawContactRowID = cursor.getLong(nRawContactRowIDCol);
                    final IRawContactId iRawContactId = Implementations.getTransactionFactory().createRawContactID(lRawContactRowID);
                    final AccountInfo accountInfo = readAccountInfo(iRawContactId);
                    if(accountInfo != null 
                            &&  (Utils.getConnectionsAccountName().equals(accountInfo.getAccountName())))
                    {
                        bIsConnectedContact = true;
                    }
                }
            }
        } 
        finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }
        return bIsConnectedContact;
    }
    
    @Override
    public String readAllRawContacts(IContactId iContactId)
    {
        // Returns the contact's non-deleted raw contact ids separated by commas, such as "12,15",
        // or an empty string when there are none.
        if (iContactId == null) 
        {
            throw new IllegalArgumentException("contactId must not be null");
        }
        final Uri uriContacts = RawContacts.CONTENT_URI;
        final String[] asFields = {
            ContactsContract.RawContacts._ID
        };
        final String[] arrayValues = {
                "0",
                Long.toString(iContactId.getId())
        };
        final String stringConditionQuery =
                RawContacts.DELETED + "=? AND " + RawContacts.CONTACT_ID + "=?";
        String sortString = null;
        Cursor cursor = null;
        final StringBuffer sbRawContacts = new StringBuffer();
        try
        {
            cursor = iResolver.query(uriContacts,asFields, stringConditionQuery, arrayValues, sortString);
            if(cursor != null)
            {
                final int  nRawContactRowIDCol = cursor.getColumnIndex(ContactsContract.RawContacts._ID);
       
                while(cursor.moveToNext())
                {
                    sbRawContacts.append(cursor.getLong(nRawContactRowIDCol));
                    if(!cursor.isLast())
                    {
                        sbRawContacts.append(",");
                    }
                }
            }
        } finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }
        return sbRawContacts.toString();
    }
    
    @Override
    public int readAllSyncableRawContacts(IContactId iContactId, Collection<IRawContact> iRawContactList)
    {
        // Reads in full each non-deleted raw contact of the contact whose account type is null, or
        // neither this app's type nor the second excluded type. They are appended in provider
        // order, and the number read is returned.
        int result = 0;
        if (iContactId == null) 
        {
            throw new IllegalArgumentException("contactId must not be null");
        }
        if(iRawContactList == null)
        {
            throw new IllegalArgumentException("collection must not be null");
        }
        final Uri uriContacts = RawContacts.CONTENT_URI;
        final String[] asFields = {
            ContactsContract.RawContacts._ID
        };
        final String[] arrayValues = {
                "0",
                Long.toString(iContactId.getId()),
                AUTH_ACCOUNT_TYPE,
                "com.motorola.qchat.contactsExtension" // exclude QChat contacts
        };
        final String stringConditionQuery =
            RawContacts.DELETED + "=? AND " + RawContacts.CONTACT_ID + "=? AND "
          + "(" + RawContacts.ACCOUNT_TYPE + " ISNULL OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + " NOT IN (?, ?))";
        String sortString = null;
        Cursor cursor = null;
        try 
        {
            cursor = iResolver.query(uriContacts, asFields, stringConditionQuery, arrayValues, sortString);
            if(cursor != null)
            {
                final int  nRawContactRowIDCol = cursor.getColumnIndex(ContactsContract.RawContacts._ID);
                while(cursor.moveToNext())
                {
                    final long lRawContactRowID = cursor.getLong(nRawContactRowIDCol);
                    final CRawContactId iRawContactId = new CRawContactId(lRawContactRowID);
                    iRawContactList.add(readRawContact(iRawContactId, null));
                    result++;
                }
            }
        }
        finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    @Override
    public int readRawContacts(HashMap<String,Integer> iRawContactbList)
    {
        int result = 0;
        Ln.d("readRawContacts : checkNonSyncableContacts is - "+checkNonSyncableContacts);
        
        // Chooses the query by the static checkNonSyncableContacts flag; both fill the map with
        // raw id string to version.
        result = (checkNonSyncableContacts) ? readAllRawContacts(iRawContactbList) 
                                            : readAllSyncableRawContacts(iRawContactbList);
        return result;
    }
    
    private int readAllRawContacts(HashMap<String,Integer> iRawContactbList)
    {
        // Only the second excluded type is filtered out here, so raw contacts of this app's own
        // account type are included.
        int result = 0;
        Ln.d("readAllRawContacts - ");
        if (iRawContactbList == null) 
        {
            throw new IllegalArgumentException("map must not be null");
        }
        final Uri uriContacts = RawContacts.CONTENT_URI;
        final String[] asFields = {
            ContactsContract.RawContacts._ID,
            ContactsContract.RawContacts.VERSION
        };
        final String[] arrayValues = {
                "0",
                "com.motorola.qchat.contactsExtension" // exclude QChat contacts
        };
        final String stringConditionQuery =
            RawContacts.DELETED + "=? AND "
          + "(" + RawContacts.ACCOUNT_TYPE + " ISNULL OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + " <> ?)";
        String sortString = null;
        Cursor cursor = null;
        try 
        {
            cursor = iResolver.query(uriContacts, asFields, stringConditionQuery, arrayValues, sortString);
            if(cursor != null)
            {
                while(cursor.moveToNext())
                {
                    final long lRawContactRowID = cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
                    final IRawContactId iRawContactId = Implementations.getTransactionFactory().createRawContactID(lRawContactRowID);
                    final int nVersion = cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts.VERSION));
                    iRawContactbList.put(iRawContactId.asString(),nVersion);
                    result++;
                }
            }
        }
        finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }
    
    private int readAllSyncableRawContacts(HashMap<String,Integer> iRawContactbList)
    {
        // Same map as readAllRawContacts, but this app's own account type is excluded too.
        int result = 0;
        Ln.d("readAllSyncableRawContacts");
        if (iRawContactbList == null) 
        {
            throw new IllegalArgumentException("map must not be null");
        }
        final Uri uriContacts = RawContacts.CONTENT_URI;
        final String[] asFields = {
            ContactsContract.RawContacts._ID,
            ContactsContract.RawContacts.VERSION
        };
        final String[] arrayValues = {
                "0",
                AUTH_ACCOUNT_TYPE,
                "com.motorola.qchat.contactsExtension" // exclude QChat contacts
        };
        final String stringConditionQuery =
            RawContacts.DELETED + "=? AND "
          + "(" + RawContacts.ACCOUNT_TYPE + " ISNULL OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + " NOT IN (?, ?))";
        String sortString = null;
        Cursor cursor = null;
        try 
        {
            cursor = iResolver.query(uriContacts, asFields, stringConditionQuery, arrayValues, sortString);
            if(cursor != null)
            {
                while(cursor.moveToNext())
                {
                    final long lRawContactRowID = cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
                    final IRawContactId iRawContactId = Implementations.getTransactionFactory().createRawContactID(lRawContactRowID);
                    final int nVersion = cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts.VERSION));
                    iRawContactbList.put(iRawContactId.asString(),nVersion);
                    result++;
                }
            }
        }
        finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }
    
    @Override
    public long lookupRawContactIdFromDataRowId(long dataId)
    {
        // Returns the raw contact id that owns the data row, or 0 when the query gives no row.
        final Uri uri = ContactsContract.Data.CONTENT_URI;
        final String[] projection = new String[] {
                ContactsContract.Data.RAW_CONTACT_ID
        };
        final String[] selectionArgs = new String[] {
                "" + dataId
        };
        final String selectionCondition = ContactsContract.Data._ID + "=?";
        final String sortString = ContactsContract.Data.CONTACT_ID + " ASC";
        Cursor cursor = null;

        try
        {
            cursor = iResolver.query(uri, projection, selectionCondition, selectionArgs, sortString);
            if (cursor == null) 
            {
                return 0;
            }
            if (!cursor.moveToFirst()) 
            {
                return 0;
            }
            long result = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
            return result;
        } 
        finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }
    }
    
    private CAddressbookBase$CursorEnumeration createMinimalContactsCursorEnumeration(final String[] asFields, final String sortString)
    {
        // The field list is passed both as projection and as the fourth constructor argument.
        CAddressbookBase$CursorEnumeration contactsCursorEnum = 
                new CAddressbookBase$MinimalContactsChunkEnumeration(this, asFields, sortString, asFields);
        return contactsCursorEnum;
    }
    
    @Override
    public void moveConnectContactsToNewAccount(String oldAccountName, 
            String newAccountName, String accountType)
    {
        // Changes the account name of every raw contact with the old name and the given type in
        // one update call; the type stays the same.
        final Uri uriContacts = RawContacts.CONTENT_URI;
        final ContentValues cValues = new ContentValues();
        cValues.put(RawContacts.ACCOUNT_NAME, newAccountName);
        cValues.put(RawContacts.ACCOUNT_TYPE, accountType);
        final String where = RawContacts.ACCOUNT_NAME + "=?" 
                            + " AND " + RawContacts.ACCOUNT_TYPE + "=?";
        final String[] selectionArgs = new String[]{oldAccountName, accountType};
        iResolver.update(uriContacts, cValues, where, selectionArgs);
    }    
    
    /**
     * Sets filter bit 0 for every contact matched by the PTT selection.
     * @param detailsPTT
     */
    public synchronized void setPTTBits(LongSparseArray<MinimalContactDetails> detailsPTT)
    {
        // Queries data rows with the PTT selection built at class load and sets bit 0 for each
        // contact found in the map. A contact with several matching rows is simply set again.
        final String[] asFields = {ContactsContract.Data.CONTACT_ID};
       
        Cursor cursor = null;
        try 
        {
            cursor = iResolver.query(ContactsContract.Data.CONTENT_URI, asFields, PTT_BITS_SELECTION, PTT_BITS_ARGS, ContactsContract.Data.DISPLAY_NAME + " ASC");
            if (cursor != null && cursor.getCount() > 0) 
            {
                cursor.moveToFirst();
                do 
                {
                    MinimalContactDetails details = detailsPTT.get(cursor.getLong(0));
                                if (details != null) 
                        {
                            // index 0 wanted
                            details.getFilterBits().set(0);
                        }   
                    
                } 
                while (cursor.moveToNext());
            }
        } 
        finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }
        
    }
    
    /**
     * Sets the account filter bits for every account of our account type,
     * the connected account getting its own index.
     * @param detailsPTT
     */
    private synchronized void setAccountBits(LongSparseArray<MinimalContactDetails> detailsPTT)
    {
        // Each account of this app's type gets its own bit: the connections account takes the
        // fixed connected index, and every other account takes the next free index in the order
        // AccountManager returns them. Example with PTT enabled and accounts [A, connections, B]:
        // A gets 4, connections 2, B 5.
        int connectedContactsIndex = 2; // target index for connected contacts
        // string resource holding the auth account type
        String accountType = ServiceProperties.getInstance().getResources().getString(R.string.authenticator_account_type);
        String accountName = Utils.getConnectionsAccountName();
        
        AccountManager accountManager = 
                (AccountManager) Application.getInstance().getApplicationContext().getSystemService(Context.ACCOUNT_SERVICE);
        Account[] existingAccounts = accountManager.getAccountsByType(accountType);
        
        int nextFilterBitIndex;
        if (PTT_CALLING_ENABLED) {
            nextFilterBitIndex = 4;
        } else {
            // skip 0 and 2 
            nextFilterBitIndex = 3;
            connectedContactsIndex = 1;
        }
        
        Ln.d("About to set account FilterBits for existing accounts %s", Arrays.toString(existingAccounts));
        for (Account account : existingAccounts) {
            String currentAccountName = account.name;
            if (!currentAccountName.equals(accountName)) {
                Ln.d("Configuring account FilterBits for account %s at index: %d", currentAccountName, nextFilterBitIndex);
                setAccountFilterBits(detailsPTT, currentAccountName,
                        accountType, nextFilterBitIndex);
                nextFilterBitIndex += 1;
            } else {
                Ln.d("Configuring connected account FilterBits for account %s at index: %d", currentAccountName, connectedContactsIndex);
                setAccountFilterBits(detailsPTT, currentAccountName,
                        accountType, connectedContactsIndex);
            }
        }
    }
    
    private void setAccountFilterBits(LongSparseArray<MinimalContactDetails> detailsPTT, String accountName, 
            String accountType, int filterBitIndex) {
                
        // The account is given as query parameters on the raw contacts URI, which the contacts
        // provider uses to limit the rows to that account.
        Uri contentUri = ContactsContract.RawContacts.CONTENT_URI
                .buildUpon()
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                .build();
        String[] projection = new String[] { ContactsContract.RawContacts.CONTACT_ID };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor cursor = null;
        try 
        {
            cursor = iResolver.query(contentUri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.getCount() > 0) 
            {
                cursor.moveToFirst();
                do 
                {
                    MinimalContactDetails details = detailsPTT.get(cursor.getLong(0));
                        if (details != null) 
                        {
                            details.getFilterBits().set(filterBitIndex);
                            Ln.d("Set FilterBit for Account %s for contact %s", accountName, details);
                        }           
                } 
                while (cursor.moveToNext());
            }
        } 
        finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }
    }
    
    /**
     * Set recommended bits
     * 
     * @param detailsRecommended
     * @param filterBitIndex
     */
    private void setRecommendedBits(LongSparseArray<MinimalContactDetails> detailsRecommended, int filterBitIndex)
    {
        // Recommended ids come from UserAccount as strings and must parse as longs; ids of
        // contacts not in the map are ignored.
        Set<String> recommendedContactIds = UserAccount.get().getRecommendedContactIdsAsStrings();
        if(recommendedContactIds != null)
        {
            for(String iRecommendId:recommendedContactIds)
            {
                MinimalContactDetails details = detailsRecommended.get(Long.parseLong(iRecommendId));
                    if (details != null) 
                    {
                        details.getFilterBits().set(filterBitIndex);
                    }           
            }
        }
    }
    
    @Override
    public void addGmailContactToMyContactsGroup(IRawContactId iRawContactId, String gmailAccount)
    {
        // Finds the non-deleted groups of the given account that have the fixed account type and
        // title literals, and adds the raw contact to each one through addToGroup, which does not
        // check for an existing membership.
        final Uri uri = ContactsContract.Groups.CONTENT_URI;
        final String[] projection = new String[] {
                ContactsContract.Groups._ID
        };
        final String selectionCondition = ContactsContract.Groups.DELETED + " =? AND "
                                        + ContactsContract.Groups.ACCOUNT_NAME + " = ? AND "
                                        + ContactsContract.Groups.ACCOUNT_TYPE + " = ? AND "
                                        + ContactsContract.Groups.TITLE + " = ?";
        final String[] selectionArgs = new String[] {
                "0", gmailAccount, "com.google", "System Group: My Contacts"
        };

        final String sortString = ContactsContract.Groups.TITLE + " ASC";
        Cursor cursor = null;

        try
        {
            cursor = iResolver.query(uri, projection, selectionCondition, selectionArgs, sortString);
            if (cursor != null && cursor.getCount() > 0 )
            {
                if (cursor.moveToFirst())
                {
                    // Contacts._ID and Groups._ID are both "_id", so the group id column is found.
                    final int idIndex = cursor.getColumnIndex(Contacts._ID);
                    do
                    {
                        Long groupId = cursor.getLong(idIndex);
                        if (groupId !=null)
                        {
                            addToGroup(iRawContactId, new CGroupId(groupId));
                        }
                    } while (cursor.moveToNext());
                }
            }
        }
        finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }

    }

    @Override
    public List<AccountInfo> getRawContactAccountInfoList(IContactId iContactId)
    {
        // Takes the contact id from the id's URI and returns the account of each of its raw
        // contacts, deleted ones included, in provider order. An entry is null when that raw
        // contact's account cannot be read. This query uses the resolver of Utils.getContext()
        // rather than iResolver.
        List<AccountInfo> accountList = new ArrayList<AccountInfo>();
        String contactIdStr = Long.toString(ContentUris.parseId(iContactId.getUri()));
        if (contactIdStr != null)
        {
            final Uri uriContacts = RawContacts.CONTENT_URI;
            final String[] asFields = {
                    ContactsContract.RawContacts._ID
            };
            final String[] arrayValues = {
                    contactIdStr
            };
            final String stringConditionQuery = RawContacts.CONTACT_ID + "=?";

            String sortString = null;
            Cursor cursor = null;

            try
            {
                cursor = Utils.getContext().getContentResolver().query(uriContacts,asFields, stringConditionQuery, arrayValues, sortString);
                if (cursor != null && cursor.moveToFirst())
                {
                    do 
                    {
                        Long rowId = cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
                        if (rowId != null)
                        {
                            IRawContactId iRawContactId = Implementations.getTransactionFactory().createRawContactID(rowId);
                            accountList.add(readAccountInfo(iRawContactId));
                        }
                    } while (cursor.moveToNext());   
                }
            } finally
            {
                if (cursor != null)
                {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        return accountList;
    }

    /**
     * request person information from the Android 4+ enhanced 'profile contact'
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public OwnerProfile getUserProfileOnAndrid4Device(Context context)
    {
        // Reads the owner profile's email, name, phone and photo rows, primary rows first, and
        // adds each to an OwnerProfile according to the mime type at position 7. Positions follow
        // OwnerProfile.OwnerProfileQuery.PROJECTION: 0 and 1 for emails with their primary flag, 3
        // and 2 joined by a space for names, 4 and 5 for numbers with their flag, and 6 for a
        // photo URI.
        ContentResolver rc=context.getContentResolver();
        Uri baseUri=
                Uri.withAppendedPath(Profile.CONTENT_URI,
                        Contacts.Data.CONTENT_DIRECTORY);

        Cursor cursor=
                rc.query(baseUri,
                        OwnerProfile.OwnerProfileQuery.PROJECTION,
                        Contacts.Data.MIMETYPE+"=? OR "
                        +Contacts.Data.MIMETYPE+"=? OR "
                        +Contacts.Data.MIMETYPE+"=? OR "
                        +Contacts.Data.MIMETYPE+"=?",
                        new String[] { Email.CONTENT_ITEM_TYPE,
                                StructuredName.CONTENT_ITEM_TYPE,
                                Phone.CONTENT_ITEM_TYPE,
                                Photo.CONTENT_ITEM_TYPE },
                        Contacts.Data.IS_PRIMARY+ " DESC");
        OwnerProfile myAcount=new OwnerProfile();
        while (cursor.moveToNext()) {
            String mimeType=
                    cursor.getString(7);
            if (mimeType.equals(Email.CONTENT_ITEM_TYPE))
                myAcount.addPossibleEmail(cursor.getString(0),
                        cursor.getInt(1)>0);
            else if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE))
                myAcount.addPossibleName(cursor.getString(3)+" "+
                        cursor.getString(2));
            else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE))
                myAcount.addPossiblePTTNumber(cursor.getString(4),
                        cursor.getInt(5)>0);
            else if (mimeType.equals(Photo.CONTENT_ITEM_TYPE))
                myAcount.addPossiblePhoto(Uri.parse(
                        cursor.getString(6)));
        }
        cursor.close();
        return myAcount;
    }
        
    @Override
    public IPTTNumber createPTTNumber(String pttNumber, int accountIndex)
    {
        // not supported by default
        Ln.i("PTTNumber not supported for current device");
        // This class never creates a PTT number, and readMeContactPTTs skips the null result.
        return null;
    }

}
