/*
 * Huawei-specific address book built on CAddressbookBase. It treats an account as the phone
 * account when it matches the transaction factory's default name and type. It finds the "me"
 * contact through the raw contact with the Huawei my-contact account type and caches its id in a
 * static. Before delegating updateContacts to the base class, it turns deleted and changed PTT
 * numbers into batched provider operations, each pairing a PTT row with a companion phone row
 * labelled PTT1 or PTT2. New PTT numbers get such a companion phone entry appended to the raw
 * contact's entries.
 */
package net.cp.contacts.impl.platform.huawei;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import net.cp.contacts.AccountInfo;
import net.cp.contacts.OwnerProfile;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IDataIndex;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.abstraction.datatype.IPTTType;
import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.contacts.impl.CAddressbookBase;
import net.cp.contacts.impl.CDataIndex;
import net.cp.contacts.impl.CRawContact;
import net.cp.contacts.impl.CRawContactId;
import net.cp.contacts.impl.datatype.CPTTType;
import net.cp.contacts.impl.datatype.CPhone;
import net.cp.contacts.impl.platform.huawei.datatype.CPTTNumber;

@SuppressWarnings("deprecation")
public class CAddressbook extends CAddressbookBase
{
	/**
	 * These codes are understood only by the switch in createOperationBuilder; any other value
	 * makes it return null.
	 */
	private static final int	OP_TYPE_UPDATE				= 1;
	private static final int	OP_TYPE_DELETE				= 2;
	public static final String	HUAWEI_ME_ACCOUNT_TYPE	= "com.android.huawei.mycontact";

	public CAddressbook(Context context)
	{
		super(context);
	}

	@Override
	public boolean isPhoneAccount(AccountInfo account)
	{
		boolean isPhone = false;
		if (account != null)
		{
			String defaultName = Implementations.getTransactionFactory().getDefaultPhoneAccountName();
			String defaultType = Implementations.getTransactionFactory().getDefaultPhoneAccountType();

			// This is a null-safe equality test, in which two nulls count as a match. Each name
			// and type must match for the default pair to be accepted.
			boolean nameMatch = (defaultName == null && account.getAccountName() == null) || (defaultName != null && defaultName.equals(account.getAccountName()));
			boolean typeMatch = (defaultType == null && account.getAccountType() == null) || (defaultType != null && defaultType.equals(account.getAccountType()));

			// When the default pair does not match, the base class check still decides.
			isPhone = (nameMatch && typeMatch) || super.isPhoneAccount(account);
		}

		return isPhone;
	}

	/**
	 * The cache is static, so it is shared by every instance. Once it is set, later calls skip the
	 * query, and nothing in this class resets it.
	 */
	private static IContactId	ME_CONTACT_ID;

	@Override
	public IContactId readMeContactId() throws AddressbookException
	{
		IContactId meContactId = null;
		Cursor cursor = null;
		if (ME_CONTACT_ID != null)
		{
			Ln.d("ME contact (cached): %s", ME_CONTACT_ID);
			meContactId = ME_CONTACT_ID;
		}
		else
		{
			Ln.d("Reading ME contact - account type: %s", HUAWEI_ME_ACCOUNT_TYPE);
			try
			{
				// With no resolver, the method returns null and caches nothing.
				if (iResolver != null)
				{
					String[] projection = new String[] { RawContacts._ID, RawContacts.ACCOUNT_TYPE };
					String selection = RawContacts.ACCOUNT_TYPE + "=?";
					String[] selectionArgs = new String[] { HUAWEI_ME_ACCOUNT_TYPE };
					cursor = iResolver.query(RawContacts.CONTENT_URI, projection, selection, selectionArgs, null);
					// Only the first matching row is used, because of the break. When there are no
					// rows, null is returned and nothing is cached, so the next call queries
					// again.
					while (cursor.moveToNext())
					{
						long meRawId = cursor.getLong(cursor.getColumnIndex(RawContacts._ID));
						CRawContactId rawContactId = new CRawContactId(meRawId);
						// The me id is the aggregated contact id of that raw contact, read back
						// through the shared address book implementation.
						IRawContact meRawContact = Implementations.getAddressBookV2().read(rawContactId);
						meContactId = meRawContact.getAggregatedContactId();
						Ln.i("Contact ME found (account_type: %s) %s", HUAWEI_ME_ACCOUNT_TYPE, meContactId);
						ME_CONTACT_ID = meContactId;
						break;
					}
				}
			}
			catch (AddressbookException e)
			{
				// Only AddressbookException is wrapped here; the finally block closes the cursor
				// whether or not the read succeeded.
				throw new AddressbookException("Error reading ME contact", e);
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}

		return meContactId;
	}

	@Override
	public void updateContacts(Collection<IContact> contacts) throws AddressbookException
	{
		List<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();
		for (IContact contact : contacts)
		{
			for (IRawContact rawContact : contact.getRawContacts())
			{
				Collection<IDataEntry> dataEntries = rawContact.getDataEntries();
				// The cast requires every raw contact to be a CRawContact.
				HashSet<IDataEntry> deletedEntries = ((CRawContact) rawContact).getDeletedItems();

				List<IDataEntry> newPTTs = new ArrayList<IDataEntry>();
				List<IDataEntry> deletedPTTs = new ArrayList<IDataEntry>();

				// Each deleted PTT number adds two delete operations. The entries are removed from
				// the deleted set only after the loop, because removing them while iterating the
				// same set would break the iteration.
				for (IDataEntry dataEntry : deletedEntries)
				{
					if (dataEntry instanceof IPTTNumber)
					{
						Ln.d("ptt number will be deleted: %s", ((IPTTNumber) dataEntry).getNumber());
						deletedPTTs.add(dataEntry);
						opsList.addAll(createPttOperations(rawContact, (IPTTNumber) dataEntry, OP_TYPE_DELETE));
					}
				}
				deletedEntries.removeAll(deletedPTTs);

				for (IDataEntry dataEntry : dataEntries)
				{
					if (dataEntry instanceof IPTTNumber)
					{
						// A new PTT number gets a companion phone entry, which is collected and
						// appended after the loop so that dataEntries is not modified while it is
						// being iterated.
						if (dataEntry.isNew())
							newPTTs.add((CPhone) createPttPhoneEntry((IPTTNumber) dataEntry));
						// The changed flag is cleared and update operations are queued. An entry
						// that is both new and changed gets a companion entry and updates.
						if (dataEntry.isChanged())
						{
							((CDataIndex) dataEntry).setChanged(false);
							opsList.addAll(createPttOperations(rawContact, (IPTTNumber) dataEntry, OP_TYPE_UPDATE));
						}
					}
				}
				for (IDataEntry entry : newPTTs)
					dataEntries.add(entry);
			}
		}
		// The batch runs only when PTT operations were queued, while the base update runs
		// afterwards in every case that does not throw.
		if (!opsList.isEmpty())
		{
			// Execute
			try
			{
				// The cast holds because opsList was created as an ArrayList. Each operation must
				// produce a result, for example 4 requested and 3 results fails. The mismatch
				// exception is itself caught below, logged and wrapped again.
				ContentProviderResult[] iCPR = iResolver.applyBatch(ContactsContract.AUTHORITY, (ArrayList<ContentProviderOperation>) opsList);
				final int iUpdated = iCPR.length;
				final int iRequested = opsList.size();
				if (iUpdated != iRequested)
				{
					Ln.w("Batch update of %s ops resulted in %s actual updates - no match so update failed", iRequested, iUpdated);
					throw new AddressbookException("Contact not updated", null);
				}
			}
			catch (Exception e)
			{
				// Any failure ends the method here, so super.updateContacts is not reached.
				Ln.e(e, "Could not apply batch operations:" + e.getMessage());
				throw new AddressbookException(e);
			}
		}
		super.updateContacts(contacts);
	}

	/**
	 * @param rawContact
	 * @param pttNumber
	 * @returns Phone and PTT operations combined.
	 */
	private List<ContentProviderOperation> createPttOperations(IRawContact rawContact, IPTTNumber pttNumber, int iOpType)
	{
		// Two operations are built against the same PTT data URI: one selects the PTT row by raw
		// id, PTT mimetype and type, and the other selects the phone row by raw id, phone mimetype
		// and companion label. For raw id 42 with PTT type 0, the arguments are {"42", PTT
		// mimetype, "0"} and {"42", phone mimetype, "PTT1"}. pttNumber.getType() must be non-null.
		List<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
		String iRawId = rawContact.getId().getId() + "";
		Uri iDataUri = null;

		// PTT entry
		iDataUri = CPTTNumber.PTT_DATA_CONTENT_URI;
		ContentProviderOperation.Builder pttOpsBuilder = createOperationBuilder(pttNumber, iDataUri, ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + "=?",
				new String[] { iRawId, "vnd.android.cursor.item/ptt", pttNumber.getType().toInteger() + "" }, iOpType);
		opList.add(pttOpsBuilder.build());

		// Phone entry
		IPhone pttPhone = createPttPhoneEntry(pttNumber);
		// For an update, the phone row takes its values from the freshly built companion entry,
		// which holds the number and the PTT1/PTT2 label.
		ContentProviderOperation.Builder phoneFalseOpsBuilder = createOperationBuilder(pttPhone, iDataUri, ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Phone.LABEL + "=?",
				new String[] { iRawId, "vnd.android.cursor.item/phone_v2", pttPhone.getLabel() }, iOpType);
		opList.add(phoneFalseOpsBuilder.build());

		return opList;
	}

	private ContentProviderOperation.Builder createOperationBuilder(IDataIndex dataEntry, Uri dataUri, String selectionString, String[] selectionArgs, int iOpType)
	{
		ContentProviderOperation.Builder retBuilder = null;
		// An update copies every key of the entry except the contact id column and skips Bitmap
		// values. A delete carries only the selection. The default case returns before
		// withSelection is called, which would otherwise fail on a null builder.
		switch (iOpType)
		{
			case OP_TYPE_UPDATE:
				retBuilder = ContentProviderOperation.newUpdate(dataUri);
				for (String key : dataEntry.getKeys())
				{
					if (!key.equals(ContactsContract.RawContactsEntity.CONTACT_ID))
					{
						Object value = dataEntry.getObjectAt(key);
						if (!(value instanceof Bitmap))
							retBuilder.withValue(key, value);
					}
				}
				break;
			case OP_TYPE_DELETE:
				retBuilder = ContentProviderOperation.newDelete(dataUri);
				break;
			default:
				return null;
		}
		retBuilder.withSelection(selectionString, selectionArgs);

		return retBuilder;
	}

	/**
	 * PTT type 0 gives label "PTT1" with phone type 0; any other value gives "PTT2" with phone
	 * type 1. setType runs after the label, so its value is the last type written.
	 */
	private IPhone createPttPhoneEntry(IPTTNumber pttNumber)
	{
		IPhone pttPhoneEntry = null;
		try
		{
			// If the factory cannot be obtained, the failure is logged and null is returned.
			pttPhoneEntry = Implementations.getTransactionFactory().createPhone();

			pttPhoneEntry.setNumber(pttNumber.getNumber());
			// A null PTT type leaves the entry with only the number, with no label or type.
			IPTTType iPTTType = pttNumber.getType();
			if (iPTTType != null)
			{
				int iValue = iPTTType.toInteger();
				if (iValue == 0)
				{
					pttPhoneEntry.setCustomTypeWithLabel("PTT1");
					pttPhoneEntry.setType(0);
				}
				else
				{
					pttPhoneEntry.setCustomTypeWithLabel("PTT2");
					pttPhoneEntry.setType(1);
				}
			}
		}
		catch (TransactionFactoryException e)
		{
			Ln.w(e, "Error getting transaction factory...");
		}
		return pttPhoneEntry;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public OwnerProfile getUserProfileOnAndrid4Device(Context context)
	{
		OwnerProfile agpProfile = null;

		// The query fetches the profile's email, name, phone, photo and PTT data rows, primary
		// rows first. The Email.MIMETYPE constant is the shared data mimetype column, so the five
		// alternatives test the same column.
		ContentResolver cr = context.getContentResolver();

		// Retrieve the Email, Name, Phone, Photo and PTT rows
		Cursor profileCursor = cr.query(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
				ContactsContract.Contacts.Data.CONTENT_DIRECTORY), OwnerProfile.OwnerProfileQuery.PROJECTION,
				ContactsContract.CommonDataKinds.Email.MIMETYPE + "=? OR " + ContactsContract.CommonDataKinds.Email.MIMETYPE +
						"=? OR " + ContactsContract.CommonDataKinds.Email.MIMETYPE + "=? OR " +
						ContactsContract.CommonDataKinds.Email.MIMETYPE + "=? OR " + ContactsContract.CommonDataKinds.Email.MIMETYPE + "=?",
				new String[] {
						ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
						ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE,
						"vnd.android.cursor.item/ptt" }, ContactsContract.CommonDataKinds.Email.IS_PRIMARY + " DESC");
		// A profile object is always returned, and it stays empty when the cursor has no rows.
		agpProfile = new OwnerProfile();

		// It's possible that we don't have an entry, account for thats
		while(profileCursor.moveToNext())
		{
			// Columns are read by position in OwnerProfileQuery.PROJECTION, with index 7 as the
			// mimetype, so these indices must change with that projection.
			String dataType = profileCursor.getString(7);
			// Email
			if (dataType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE))
				agpProfile.addPossibleEmail(profileCursor.getString(0), profileCursor.getInt(1) > 0);
			// Name
			else if (dataType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE))
				agpProfile.addPossibleName(profileCursor.getString(3) + " " + profileCursor.getString(2));
			// Phone number
			else if (dataType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE))
				agpProfile.addPossiblePhoneNumber(profileCursor.getString(4), profileCursor.getInt(5) > 0);
			// Photo
			else if (dataType.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE))
				agpProfile.addPossiblePhoto(Uri.parse(profileCursor.getString(6)));
			// PTT
			else if (dataType.equals("vnd.android.cursor.item/ptt"))
			{
				// PTT numbers come from column 0 with the primary flag from column 5, and empty
				// numbers are skipped.
				String pttNumber = profileCursor.getString(0);
				if (Strings.notEmpty(pttNumber))
					agpProfile.addPossiblePTTNumber(pttNumber, profileCursor.getInt(5) > 0);
			}
		}
		profileCursor.close();

		return agpProfile;
	}

	@Override
	public IPTTNumber createPTTNumber(String number, int type)
	{
		// The entry is built directly as a CPTTNumber, without going through the transaction
		// factory or its initialisation check.
		CPTTNumber pttNumber = new CPTTNumber();
		pttNumber.setNumber(number);
		pttNumber.setType(new CPTTType(type));
		return pttNumber;
	}
}
