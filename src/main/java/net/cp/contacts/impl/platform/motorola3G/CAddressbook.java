/*
 * Adapts the shared address book to the motorola3G platform. It builds SQL selections that leave
 * out raw contacts of the default-contact-group account type, decides whether an account is the
 * phone's own, locates the ME contact and reads the owner profile. The ME lookup tries the
 * owner-id entry, then contact 1, then an intersection of the contacts holding the known PTNs. Its
 * first hit is stored in a static field, which later calls on any instance return directly. PTT
 * numbers are built as motorola3G CPTTNumber objects.
 */
package net.cp.contacts.impl.platform.motorola3G;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.SIMHelper;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.ServiceProperties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.cp.connect.nii.Application;
import net.cp.contacts.AccountInfo;
import net.cp.contacts.OwnerProfile;
import net.cp.contacts.OwnerProfile.OwnerProfileQuery;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.contacts.impl.CAddressbookBase;
import net.cp.contacts.impl.CContactId;
import net.cp.contacts.impl.datatype.CPTTType;
import net.cp.contacts.impl.platform.motorola3G.datatype.CPTTNumber;

/**
 * IAddressBook implementation for the motorola3G platform
 * 
 */
public class CAddressbook extends CAddressbookBase {
	/**
	 * Fixed contact 1, accepted as ME only when its phone numbers include every known PTN.
	 */
	private static final IContactId OWNER_ONE_ID_URI = new CContactId(
			Uri.parse("content://com.android.contacts/contacts/1"));
	/**
	 * Static cache shared by all instances. Once it is set, readMeContactId returns it without
	 * querying; a failed search leaves it null, so the next call searches again.
	 */
	private static IContactId ME_CONTACT_ID = null;

	public CAddressbook(Context context) {
		super(context);
	}

	@Override
	protected String validContactsSelection() {
		Uri uri = ContactsContract.RawContacts.CONTENT_URI;
		String[] columns = new String[] { ContactsContract.RawContacts.CONTACT_ID };
		// account type of the default contact group (string resource)
		String[] selectionArgs = new String[] { ServiceProperties.getInstance()
				.getResources()
				.getString(R.string.dc_group_account_type) };
		// A set, so a contact id that appears on several raw contacts is listed once.
		Set<Long> invalidContactIds = new HashSet<Long>();
		Cursor cur = null;

		try {
			// The account type is bound as a selection argument rather than written into the SQL.
			cur = this.iResolver.query(uri, columns,
					ContactsContract.RawContacts.ACCOUNT_TYPE + "=?",
					selectionArgs, null);
			if (cur != null && cur.moveToFirst()) {

				int col_index = cur
						.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
				do {
					Long id = cur.getLong(col_index);
					if (id != null)
						invalidContactIds.add(id);
				} while (cur.moveToNext());
			}

		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		// Example: ids 3 and 7 give "_id NOT IN (3,7)", though set order is not fixed. With no ids
		// the result is "_id NOT IN ()".
		StringBuilder sb = new StringBuilder(
				ContactsContract.RawContacts._ID + " NOT IN (");
		Iterator iter = invalidContactIds.iterator();

		while (iter.hasNext()) {
			sb.append((Long) iter.next() + ",");
		}
		// Drops the trailing comma left by the loop; this is skipped when nothing was appended.
		if (invalidContactIds.size() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(")");

		return sb.toString();
	}

	@Override
	public boolean isPhoneAccount(AccountInfo accountInfo) {
		if (accountInfo != null) {

			boolean accountMatch = false;

			String phoneAccountName = Implementations.getTransactionFactory()
					.getDefaultPhoneAccountName();
			String phoneAccountType = Implementations.getTransactionFactory()
					.getDefaultPhoneAccountType();

			// Name and type each match when both sides are null or equal. Both must match,
			// otherwise the base class decides.
			if (phoneAccountName == null && accountInfo.getAccountName() == null)
				accountMatch = true;
			else if (phoneAccountName != null
					&& phoneAccountName.equals(accountInfo.getAccountName()))
				accountMatch = true;

			boolean typeMatch = false;

			if (phoneAccountType == null && accountInfo.getAccountType() == null)
				typeMatch = true;
			else if (phoneAccountType != null
					&& (phoneAccountType.equals(accountInfo.getAccountType())))
				typeMatch = true;

			return (accountMatch && typeMatch) || super.isPhoneAccount(accountInfo);
		}
		// A null account is never a phone account, and the base class is not consulted.
		return false;
	}

	@Override
	protected String rawContactsSelectionExcludeDCGroups() {
		// The resource value is written into the SQL between single quotes, giving NOT
		// (account_type='value'), unlike validContactsSelection, which binds it as an argument.
		return "NOT ("
				+ ContactsContract.RawContacts.ACCOUNT_TYPE
				+ "='"
				+ 
				ServiceProperties.getInstance().getResources()
						.getString(R.string.dc_group_account_type)
				+ "')";
	}

	/**
	 * Get the ID of the ME contact. The 'me/owner_id' entry is tried first.
	 * Otherwise the well known ME id is checked against the known PTNs, and
	 * finally the contacts holding all known PTNs are intersected and the
	 * first one is taken.
	 */
	@Override
	public IContactId readMeContactId() throws AddressbookException {
		if (ME_CONTACT_ID != null) {
			Ln.d("ME contact (cached): %s", ME_CONTACT_ID);
			return ME_CONTACT_ID;
		}

		/* First try traditional 'me' approach */
		Cursor cur = null;
		try {
			// Any failure here, including a null cursor, is caught and logged and the search moves
			// on. The first column is taken as the raw id.
			cur = iResolver.query(IDEN_OWNER_ID_URI, null, null, null, null);
			if (cur.moveToFirst() && cur.getColumnCount() > 0) {
				long rawId = cur.getLong(0);
				Uri lookupUri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, rawId);
				String id = getLookupKey(lookupUri);
				IContactId contactId = createContactID(rawId, id);
				if (contactId != null) {
					ME_CONTACT_ID = contactId;
					return contactId;
				}
			}
		} catch (Exception ex) {
			Ln.d("ME contact not available at 'me/owner_id'");
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		/* Haven't been able to determine it at me/owner_id, lets do a walk */
		List<String> ctnList = new ArrayList<String>();
		// A dual-SIM device contributes every PTN from the SIM data; any other device contributes
		// only its MSISDN.
		if (Capabilities.isEnabled("DualSIMDevice")) {
			SIMHelper simhelper = new SIMHelper(Application.getInstance()
					.getApplicationContext());
			ctnList.addAll(simhelper.getSIMData().getPtnList());
		} else {
			ctnList.add(Utils.getMSISDN(false));
		}

		/* First check the well known ME id to see if it matches */
		// try to get the info for well known me id and check if it matches any
		// for the PTN
		try {
			IContact meWellKnown = Implementations.getAddressBookV2().read(
					OWNER_ONE_ID_URI);
			if (meWellKnown != null) {
				List<IPhone> phNums = new ArrayList<IPhone>();
				meWellKnown.getDataEntriesOfType(IPhone.class, phNums);
				List<String> wellKnownNumbers = new ArrayList<String>();
				for (IPhone ph : phNums) {
					wellKnownNumbers.add(ph.getNumber());
				}

				// Numbers are compared as exact strings. With an empty PTN list containsAll is
				// true, so contact 1 is taken whenever it exists.
				if (wellKnownNumbers.containsAll(ctnList)) {
					Ln.i(
							"Contact at %s is ME: %s. Contains known PTNs %s",
							OWNER_ONE_ID_URI, meWellKnown, ctnList);
					ME_CONTACT_ID = OWNER_ONE_ID_URI;
					return OWNER_ONE_ID_URI;
				} else {
					Ln.i(
							"Contact at %s is not ME. Does not contain known PTNs %s",
							OWNER_ONE_ID_URI, ctnList);
				}
			}
		} catch (Throwable t) {
			// Unlike the owner-id step, an error here aborts the lookup instead of falling through
			// to the walk.
			throw new AddressbookException(t);
		}

		/* Finally walk through the addressbook to find ME */
		if (ctnList.size() == 0) {
			// With no PTNs, this point is only reached when contact 1 could not be read.
			Ln.i("ME Contact not found (no PTNs known)");
			ME_CONTACT_ID = null;
			return null;
		}

		// Keeps only the contacts holding every PTN: the first PTN's ids seed the set and each
		// later one narrows it. Example: A gives {4, 9} and B gives {9, 12}, leaving {9}.
		Set<Long> contactIds = new HashSet<Long>();
		boolean firstCtn = true;
		for (String ctn : ctnList) {
			List<Long> ids1 = getContactIDsForPhone(ctn);
			if (firstCtn) {
				contactIds.addAll(ids1);
				firstCtn = false;
			} else {
				contactIds.retainAll(ids1);
			}
		}

		if (contactIds.size() > 0) {
			// If several contacts remain, whichever one the set iterator yields first is used.
			IContactId contactId = new CContactId((contactIds.iterator()
					.next()));
			if (contactId != null) {
				ME_CONTACT_ID = contactId;
				Ln.i("Contact %s is ME (based on PTNs: %s)", contactId,
						contactIds);
				return ME_CONTACT_ID;
			}
		}

		Ln.i("No ME contact could be found");

		return null;
	}

	/**
	 * Returns the contact id of every phone row whose data1 equals the number exactly, one entry
	 * per row, so a contact can repeat. The list is empty when there is no resolver.
	 */
	private List<Long> getContactIDsForPhone(String phoneContact) {
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		String[] params = new String[] { phoneContact };
		List<Long> contactIds = new ArrayList<Long>();

		if (iResolver != null) {

			// Fetch all contacts which have the CTN in the phonebook
			Cursor phones = iResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					projection, "data1=?", params, null);

			while (phones.moveToNext()) {
				contactIds.add(phones.getLong(phones
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
			}
			phones.close();
		}
		return contactIds;
	}

	@Override
	@TargetApi(14)
	public OwnerProfile getUserProfileOnAndrid4Device(Context context) {
		// Reads the profile's email, name, phone and photo data rows, primary rows first because
		// of the is_primary DESC ordering. Values are taken by fixed position in
		// OwnerProfileQuery.PROJECTION.
		final ContentResolver contentResolver = context.getContentResolver();

		// Query the data rows of the owner profile
		final Cursor c = contentResolver.query(Uri.withAppendedPath(
				ContactsContract.Profile.CONTENT_URI, "data"), OwnerProfileQuery.PROJECTION,
				"mimetype=? OR mimetype=? OR mimetype=? OR mimetype=?",
				new String[] { "vnd.android.cursor.item/email_v2",
						"vnd.android.cursor.item/name",
						"vnd.android.cursor.item/phone_v2",
						"vnd.android.cursor.item/photo" },
				"is_primary DESC");

		OwnerProfile meInfo = new OwnerProfile();
		while (c.moveToNext()) {
			final String contentItemMimeType = c.getString(7);

			if (contentItemMimeType.equals("vnd.android.cursor.item/email_v2")) {
				meInfo.addPossibleEmail(c.getString(0), c.getInt(1) > 0);
			} else if (contentItemMimeType
					.equals("vnd.android.cursor.item/name")) {
				// The name is built from column 3, a space, then column 2.
				meInfo.addPossibleName(c.getString(3) + " " + c.getString(2));
			} else if (contentItemMimeType
					.equals("vnd.android.cursor.item/phone_v2")) {
				final String number = c.getString(4);
				// The phone type is looked up by column name rather than by position.
				final int typeValue = c.getInt(c.getColumnIndex("data2"));

				// phone type 100 marks a PTT number
				if (typeValue == 100) {
					meInfo.addPossiblePTTNumber(number, c.getInt(5) > 0);
				} else {
					meInfo.addPossiblePhoneNumber(number, c.getInt(5) > 0);
				}
			} else if (contentItemMimeType
					.equals("vnd.android.cursor.item/photo")) {
				meInfo.addPossiblePhoto(Uri.parse(c.getString(6)));
			}
		}
		// Close the cursor. Done with it now.
		c.close();
		return meInfo;
	}

	@Override
	public IPTTNumber createPTTNumber(String number, int typeValue) {
		CPTTNumber pttNumber = new CPTTNumber();
		// The raw typeValue is wrapped in a new CPTTType before being set.
		pttNumber.setNumber(number);
		pttNumber.setType(new CPTTType(typeValue));
		return pttNumber;
	}
}
