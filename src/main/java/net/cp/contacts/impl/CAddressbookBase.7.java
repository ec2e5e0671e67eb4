package net.cp.contacts.impl;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.SparseArray;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.CursorComparer;
import com.soldaria.android.utils.Ln;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import net.cp.contacts.MinimalContactDetails;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IGroupId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IEmail;
import net.cp.contacts.abstraction.datatype.IEvent;
import net.cp.contacts.abstraction.datatype.IGroupMembership;
import net.cp.contacts.abstraction.datatype.IIM;
import net.cp.contacts.abstraction.datatype.IOrganization;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.contacts.abstraction.datatype.IStructuredPostal;
import net.cp.contacts.abstraction.datatype.IWebsite;
import net.cp.contacts.basic.BasicEmail;
import net.cp.contacts.basic.BasicRawContact;

public class CAddressbookBase implements IAddressbook
{

	protected Context iContext;
	protected ContentResolver iResolver;

	protected static IEmail 								empty_email;
	protected static SparseArray<String> 	emailLocalisedSupportedTypes;

	/** Priority of each data mimetype as a source for a raw contact's display name */
	static HashMap<String, Integer> sourceValues;

	/**
	 * Builds a selection matching the contact ids of the given contacts.
	 */
	private String getRawContactsQuerySelection(List<MinimalContactDetails> contacts)
	{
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
		ContentValues values = new ContentValues();
		values.put(GroupMembership.RAW_CONTACT_ID, rawContactId.getId());
		values.put(GroupMembership.GROUP_ROW_ID, groupId.getId());
		values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
		iContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}

	@Override
	public int readListOfAllBasicEmail(Collection<BasicEmail> result)
	{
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
		Ln.d("readListOfBasicRawContactWithDisplayNameColumn");
		int indexReturn = 0;
		Uri rawQueryUri = RawContacts.CONTENT_URI;
		String[] rawQueryProjection =
			{ RawContacts._ID, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE,
				RawContacts.DISPLAY_NAME_PRIMARY };
		String[] rawQuerySelectionArgs = { "0" };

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
			if (dataCursor.getLong(columnRawContactIdIndex) < rawID)
			{
				databaseEntryIsValid = dataCursor.moveToNext();
			}
			else if (dataCursor.getLong(columnRawContactIdIndex) > rawID)
			{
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
						iContext.getString(2131231456);
	}

	/**
	 * Extra selection on raw contacts, combined with the deleted filter; subclasses may override it.
	 */
	protected String rawContactsSelectionExcludeDCGroups()
	{
		return RawContacts._ID + " NOT IN()";
	}

	@Override
	public <T extends IDataEntry> Collection<T> getSyncableDataEntriesOfType(IContact contact,
		Class<T> type, Collection<T> result)
	{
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

		HashMap syncableTypeMap = Implementations.getTransactionFactory().getSyncableTypeMap();
		// IPhone
		if (type.isAssignableFrom(IPhone.class))
		{
            // if type not supported -> Other (or Other fax for fax numbers)
			Collection<IPhone> phoneDataEntries = rawContact.getDataEntriesOfType(IPhone.class, null);
		    ArrayList<?> types = (ArrayList<?>) syncableTypeMap.get(IPhone.class);

	        for (IPhone dataEntry : phoneDataEntries)
			{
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
			Collection<T> dataEntriesOfType = rawContact.getDataEntriesOfType(type, null);
			result.addAll(dataEntriesOfType);
		}

	    return result;
    }
}
