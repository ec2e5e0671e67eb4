/*
 * Represents one contact as a list of raw contacts and derives whole-contact values from them.
 * Hash strings and hash values are combined over the raw contacts, typed data entries are gathered
 * from each one, and SAB IDs and link templates are read from the Connect entries. Single-column
 * values, such as the display name, are read from the contact row through the base collection's
 * typed getters. getMetadata reads the stored metadata from the address book and overlays the
 * current, added and deleted raw contact IDs and their versions. getVersion builds on getMetadata,
 * so both require every raw contact to have an ID.
 */
package net.cp.contacts.impl;

import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Pair;

import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactMetadata;
import net.cp.contacts.abstraction.IDataId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.datatype.DataTypeException;
import net.cp.contacts.abstraction.datatype.IConnect;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IDataEntryId;

/**
 * A Contact consists of Raw Contacts. These Raw Contacts are related to the same person.
 */
public class CContact extends CDataIndexCollection<IRawContact> implements IContact
{
	private CContactId id;				// The id of the Contact
	
	public static final String ID = "_id";
	public static final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
	/**
	 * These are the Contacts table columns read for this contact; the getters below look up
	 * display_name, starred, has_phone_number, photo_id and last_time_contacted by these names.
	 * getProjection returns this same array.
	 */
	public static final String[] PROJECTION = {"_id", "display_name", "starred", "contact_status",
			"contact_status_icon", "contact_status_label", "contact_status_res_package", "contact_status_ts",
			"times_contacted", "has_phone_number", "contact_presence", "photo_id", "in_visible_group", "lookup",
			"last_time_contacted"};
			
	public CContact()
	{
		super();
		
	}
	
	@Override
	protected Collection<IRawContact> createCollection()
	{
		return new ArrayList<IRawContact>();
	}

	@Override
	public boolean isDataEqual(IContact another)
	{
		// Equality rests only on the summed hash values of the raw contacts, so two contacts with
		// the same raw-contact data compare equal whatever their IDs.
		return 		another != null
				&& 	this.getHashValue() == another.getHashValue();
	}

	@Override
	public String[] getProjection()
	{
		return PROJECTION;
	}
	
	/**
	 * Returns the Contact id.
	 * 
	 * @return the Contact id or null if no id is set.
	 */
	@Override
	public CContactId getId()
	{
		return id;
	}

	/**
	 * Sets the id of the Contact.
	 * The id is the reference to the Uri of the Contact.
	 * 
	 * @param id the Contact id
	 */
	public void setId(CContactId id)
	{
		this.id = id;
	}

	@Override
	public IDataId getDataId()
	{
		return this.id;
	}

	@Override
	public void setDataIdFromUri(Uri uri)
	{
		setId(new CContactId(uri));
	}
		
	@Override
	public Collection<IRawContact> getRawContacts()
	{
		return this.getDataIndexes();
	}
	
	
	@Override
	public String getHashString()
	{
		StringBuilder values = new StringBuilder();
		
		for(IRawContact rawContact : getRawContacts())
		{
			// Strings are joined in the raw contacts' iteration order, so the same raw contacts in
			// a different order give a different string. getHashValue does not depend on order.
			values.append(rawContact.getHashString());
		}
		return  values.toString();
	}

	@Override
	public int getHashValue()
	{
		// Summing makes the result independent of raw-contact order. The int sum wraps on
		// overflow, and a contact with no raw contacts hashes to 0.
		int hashValue = 0;
		for(IRawContact rawContact : getRawContacts())
		{
			hashValue += rawContact.getHashValue();
		}
		
		return hashValue;
	}

	@Override
	public String getDisplayName()
	{
		String displayName = null;
		try
		{
			// A DataTypeException is printed and null is returned, so callers must handle a null
			// name.
			displayName = this.getStringAt("display_name");
		}
		catch (DataTypeException e)
		{
			e.printStackTrace();
		}
		return displayName;
	}

	@Override
	public Long getPhotoId()
	{
		Long photoId = null;
		try 
		{
			photoId = this.getLongAt("photo_id");
		}
		catch (DataTypeException e)
		{
			e.printStackTrace();
		}
		return photoId;
	}
	
	@Override
	public boolean isStarred()
	{
		int isStarred = 0;
		try 
		{
			// If the read fails the value stays 0, and the contact reads as not starred. Any
			// positive stored value counts as starred.
			isStarred = this.getIntegerAt("starred");
		}
		catch (DataTypeException e)
		{
			e.printStackTrace();
		}
		return isStarred > 0;
	}

	@Override
	public Long getLastTimeContacted()
	{
		Long lastTimeContacted = null;
		try 
		{
			lastTimeContacted = this.getLongAt("last_time_contacted");
		}
		catch (DataTypeException e)
		{
			e.printStackTrace();
		}
		return lastTimeContacted;
	}
	
	@Override
	public boolean hasPhoneNumber()
	{
		int hasPhoneNumber = 0;
		try 
		{
			// A failed read leaves 0, which is reported as having no phone number.
			hasPhoneNumber = this.getIntegerAt("has_phone_number");
		}
		catch (DataTypeException e)
		{
			e.printStackTrace();
		}
		return hasPhoneNumber > 0;
	}
	
	@Override
	public <T extends IDataEntry> Collection<T> getDataEntriesOfType(Class<T> datatypeClass, Collection<T> dataEntries)
	{
		// A collection passed in by the caller is appended to and returned, so results can
		// accumulate across calls. Passing null gets a fresh list.
		if(dataEntries == null)
		{
			dataEntries = new ArrayList<T>();
		}
		
		for(IRawContact rawContact : getRawContacts())
		{
			// Every raw contact adds its matching entries into the same collection, so the result
			// is grouped raw contact by raw contact.
			rawContact.getDataEntriesOfType(datatypeClass, dataEntries);
		}		
		return dataEntries;
	}
	
	@Override
	public String getVersion()
	{
		// The version is composed of the name source, the photo source and all Raw Contacts within this Contact,
		// so adding or removing a Raw Contact changes the version.
		
		IContactMetadata metadata = getMetadata();
		// getMetadata reads from the address book on every call. It throws IllegalStateException
		// if any raw contact has no ID yet.
		Pair<IRawContactId, IDataEntryId> nameRawContactIdDataIdPair = metadata.getNameSource();
		Pair<IRawContactId, IDataEntryId> photoRawContactIdDataIdPair = metadata.getPhotoSource();
		Collection<IRawContactId> allRawContactIds = metadata.getRawContactIds();
		
		StringBuffer versionBuffer = new StringBuffer();
		
		// -- Name Item
		if(nameRawContactIdDataIdPair != null && nameRawContactIdDataIdPair.first != null)
		{
			IRawContactId rawContactId = nameRawContactIdDataIdPair.first;
			// The full asString of the name source's raw contact ID is used. A missing name source
			// leaves this part empty.
			versionBuffer.append(rawContactId.asString());
		}
		
		versionBuffer.append(":-:");
		
		// -- Photo Item
		if(photoRawContactIdDataIdPair != null && photoRawContactIdDataIdPair.first != null)
		{
			IRawContactId rawContactId = photoRawContactIdDataIdPair.first;
			versionBuffer.append(rawContactId.asString());
		}

		versionBuffer.append(":-:");
		
		// -- Raw Contacts: the last path segment of each Raw Contact ID, comma separated
		if(allRawContactIds != null && allRawContactIds.size() > 0)
		{
			for(Iterator<IRawContactId> IRawContactIdIt = allRawContactIds.iterator(); IRawContactIdIt.hasNext(); )
			{
				IRawContactId rawContactId = IRawContactIdIt.next();
				
				if(rawContactId != null)
				{
					String sabId = rawContactId.asString();
					// Only the text after the last '/' is kept. With no '/', lastIndexOf returns
					// -1 and the whole string is kept.
					versionBuffer.append(sabId.substring(sabId.lastIndexOf('/')+1));
					if(IRawContactIdIt.hasNext())
					{
						versionBuffer.append(",");
					}
				}
			}
		}
		return versionBuffer.toString();
	}
	
	/**
	 * Maps each raw contact's ID to its version for createContactVersion. Raw contacts sharing an
	 * ID collapse to one entry, and the last one wins.
	 */
	private HashMap<IRawContactId, Long> getVersionHashMap()
	{
		HashMap<IRawContactId, Long> versionMap = new HashMap<IRawContactId, Long>();
		
		for(IRawContact rawContact : getRawContacts()) 
		{
			IRawContactId rawContactId = rawContact.getId();
			Long version = rawContact.getVersion();
			versionMap.put(rawContactId, version);
		}
		
		return versionMap;
	}
	
	/**
	 * Builds "checksum,id:version,...", where the checksum is the sum of every id and version. For
	 * {5→2, 9→3} the checksum is 5+2+9+3 = 19, giving "19,5:2,9:3" with the pairs in the map's key
	 * order. An empty map gives "0,".
	 */
	public static String createContactVersion(HashMap<IRawContactId, Long> rawContactVersionMap)
	{
		// Format: Checksum,RawId:Version(,RawId:Version)
		StringBuilder versionBuilder = new StringBuilder();
		
		boolean isFirst = true;
		long checksum = 0;
		
		
		for(IRawContactId rawContactId : rawContactVersionMap.keySet())
		{
			if(isFirst)
			{
				isFirst = false;
			}
			else
			{
				versionBuilder.append(',');
			}
			
			long id = rawContactId.getId();
			// Every key must map to a non-null version, because the value is unboxed to a long
			// here.
			long version = rawContactVersionMap.get(rawContactId);
			
			versionBuilder.append(id).append(':').append(version);
			
			checksum+=id + version;
		}
		
		// Placing the calculated checksum as the first element in the string.
		versionBuilder.insert(0, ',');
		versionBuilder.insert(0, checksum);
		versionBuilder.trimToSize();
		
		return versionBuilder.toString();
	}
	
	@Override
	public CContactMetadata getMetadata()
	{
		// This default, which carries only the ID, is kept when reading the stored metadata throws
		// AddressbookException.
		CContactMetadata metadata = new CContactMetadata();
		metadata.setId(id);
		
		try
		{
			metadata = (CContactMetadata) Implementations.getAddressBookV2().readMetaData(id);
		}
		catch(AddressbookException e)
		{
			e.printStackTrace();
		}
		
		// Update the raw contact items list within the metadata
		Collection<IRawContactId> rawContactIdCollection = metadata.getRawContactIds();
		
		for(IRawContact rawContactObject : getRawContacts())
		{
			IRawContactId rawContactId = rawContactObject.getId();
			if(rawContactId != null)
			{
				// The current raw contact IDs are added to whatever IDs the stored metadata
				// already holds.
				rawContactIdCollection.add(rawContactId);
			}
			else
				throw new IllegalStateException("You can't get the metadata from an IContact which contains uncommited Raw Contacts. Please update this IContact first.");
		}
		
		// Reset the changes
		metadata.resetChangedStates();
		
		// Update the delete items list within the metadata
		HashSet<IRawContactId> deletedItems = metadata.getDeletedItems();
		
		// This runs after resetChangedStates, so the reset happens before this contact's pending
		// removals and additions are recorded. Each raw contact needs an ID, or
		// IllegalStateException is thrown.
		for(IRawContact iRawContact : getDeletedItems())
		{
			IRawContactId rawContactId = iRawContact.getId();
			if(rawContactId != null)
			{
				deletedItems.add(rawContactId);
			}
			else
				throw new IllegalStateException("You can't get the metadata from an IContact which contains uncommited Raw Contacts. Please update this IContact first.");
		}
		
		// Update the added items list within the metadata
		HashSet<IRawContactId> addedItems = metadata.getAddedItems();
		
		for(IRawContact iRawContact : getAddedItems())
		{
			IRawContactId rawContactId = iRawContact.getId();
			if(rawContactId != null)
			{
				addedItems.add(rawContactId);
			}
			else
				throw new IllegalStateException("You can't get the metadata from an IContact which contains uncommited Raw Contacts. Please update this IContact first.");
		}
		
		// Update the version HashMap
		metadata.setVersion(getVersionHashMap());

		return metadata;
	}
	
	@Override
	public Pair<String, String> getSABID()
	{
		List<Pair<String, String>> sabIds = getSABIDs();
		
		if(sabIds != null && sabIds.size() != 0)
		{
			// Only the first usable SAB ID is returned, or null when there is none.
			return sabIds.get(0);
		}
		return null;
	}
	
	@Override
	public String getConnectionPrivacyTemplate()
	{
		List<String> connectionPrivacyTemplates = getConnectionPrivacyTemplates();
		
		if(connectionPrivacyTemplates != null && connectionPrivacyTemplates.size() != 0)
		{
			// Returns the first non-empty link template, or null when there is none.
			return connectionPrivacyTemplates.get(0);
		}
		return null;
	}

	@Override
	public List<Pair<String, String>> getSABIDs()
	{		
		// Make a list with the SABID
		List<Pair<String, String>> SABIdList = new ArrayList<Pair<String, String>>();
		
		// Get the SABIDs
		Collection<IConnect> connectDataEntries = getDataEntriesOfType(IConnect.class, null);
		if(connectDataEntries != null)
		{
			for(IConnect connect : connectDataEntries)
			{
				String sabId = connect.getProfileSID();
				// Only IDs containing '@' are kept. "abc@dom" becomes the pair ("abc", "dom"), and
				// any text after a second '@' is dropped.
				if(!Strings.isEmpty(sabId) && sabId.contains("@"))
				{
					// The SAB ID and SAB Domain are separated by an "@" sign
					String[] splitSABID = sabId.split("@"); 
					SABIdList.add(new Pair<String, String>(splitSABID[0], splitSABID[1]));
				}
			}
		}
		
		return SABIdList;
	}

	@Override
	public List<String> getConnectionPrivacyTemplates()
	{
		List<String> privacyTemplates = new ArrayList<String>();
		
		// Get the link templates of the Connect data entries
		Collection<IConnect> connectDataEntries = getDataEntriesOfType(IConnect.class, null);
		if(connectDataEntries != null)
		{
			for(IConnect connect : connectDataEntries)
			{
				String linkTemplate = connect.getLinkTemplate();
				// Empty templates are skipped, so the list has one entry for each Connect entry
				// that has a template.
				if(!Strings.isEmpty(linkTemplate))
				{
					privacyTemplates.add(linkTemplate);
				}
			}
		}
		
		return privacyTemplates;
	}
}
