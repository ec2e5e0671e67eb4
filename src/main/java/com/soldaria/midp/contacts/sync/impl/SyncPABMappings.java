package com.soldaria.midp.contacts.sync.impl;

import android.content.ContentUris;
import android.provider.ContactsContract;
import android.util.Pair;

import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.database.TableSyncChangelog;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.MemoryUtils;
import com.soldaria.midp.CRE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactMetadata;
import net.cp.contacts.abstraction.IGroup;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.ITransactionFactory;
import net.cp.contacts.abstraction.datatype.IConnect;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IDataEntryId;
import net.cp.contacts.abstraction.datatype.IEmail;
import net.cp.contacts.abstraction.datatype.IEvent;
import net.cp.contacts.abstraction.datatype.IIM;
import net.cp.contacts.abstraction.datatype.INote;
import net.cp.contacts.abstraction.datatype.IOrganization;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.contacts.abstraction.datatype.IPhoto;
import net.cp.contacts.abstraction.datatype.ISocial;
import net.cp.contacts.abstraction.datatype.IStructuredName;
import net.cp.contacts.abstraction.datatype.IStructuredPostal;
import net.cp.contacts.abstraction.datatype.IWebsite;
import net.cp.ptt.groups.IGroupId;
import net.cp.ptt.groups.IGroupInfo;
import net.cp.ptt.groups.IGroupMember;
import net.cp.ptt.groups.IPTTGroups;
import net.cp.ptt.groups.PTTGroupsException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class is used to map contacts and groups between the PAB attributes
 * and the PIM address book.
 *
 */
public class SyncPABMappings {
	/**
	 * This separator joins a PAB id and a PIM id into one linked value. For example, PAB id "p7"
	 * and PIM id "5" give "p7/cnt/PIM-5".
	 */
	private static final String PIM_ID_SEPARATOR = "/cnt/PIM-";
	/**
	 * Both fields are read once, when the class is loaded. CRE and Implementations must therefore
	 * be ready before any method here is first called.
	 */
	private static TableSyncChangelog tableSyncChangelog =
		CRE.getInstance().getTableSyncChangelog();
	private static ITransactionFactory transactionFactory =
		Implementations.getTransactionFactory();

	/**********************************************************************
	 *
	 * 								Contacts
	 *
	 **********************************************************************/

	/**
	 * Convert an IRawContact to a list of attributes
	 *
	 * @param iContact
	 * @param modify
	 * @return A list containing the mapped PAB attributes
	 */
	protected static List<NameValuePair> convertFromIRawContact( IRawContact iContact,
		Boolean modify ) {
		// modify must not be null, since toString() is called on it here. The same rule applies to
		// every convertFrom method.
		Ln.d( "convertFromIRawContact - modify [%s]",
			modify.toString() );
		Collection<IDataEntry> dataEntries  = iContact.getDataEntries();
		Ln.d( "found %d dataEntries",
			dataEntries.size() );
		PABRawContact pabRawContactAttrs = new PABRawContact();
		// Map the basic parameters
		pabRawContactAttrs.setItemId( iContact.getId().asString() );
		mapFromStructuredName( pabRawContactAttrs, iContact.getDataEntriesOfType( IStructuredName.class, null ));
		mapFromStructuredPostal( pabRawContactAttrs, iContact.getDataEntriesOfType( IStructuredPostal.class, null ));
		mapFromPhone( pabRawContactAttrs, iContact.getDataEntriesOfType( IPhone.class, null ));
		mapFromEmail( pabRawContactAttrs, iContact.getDataEntriesOfType( IEmail.class, null ));
		mapFromWeb( pabRawContactAttrs, iContact.getDataEntriesOfType( IWebsite.class, null ));
		mapFromIM( pabRawContactAttrs, iContact.getDataEntriesOfType( IIM.class, null ));
		mapFromOrg( pabRawContactAttrs, iContact.getDataEntriesOfType( IOrganization.class, null ));
		mapFromNote( pabRawContactAttrs, iContact.getDataEntriesOfType( INote.class, null ));
		mapFromEvents( pabRawContactAttrs, iContact.getDataEntriesOfType( IEvent.class, null ));
		mapFromPTTNumbers( pabRawContactAttrs, iContact.getDataEntriesOfType( IPTTNumber.class, null ));
		// Photos are sent only when the PhotoSync capability is on. With it off, nothing
		// photo-related is added, not even an empty photo marker.
		if( Capabilities.isEnabled( "PhotoSync" )) {
			mapFromPhoto( pabRawContactAttrs, iContact.getDataEntriesOfType( IPhoto.class, null ));
		}

		// Return a list of them...
		return pabRawContactAttrs.toNameValuePairList( modify );
	}

	/**
	 * Convert an IContact's aggregation metadata to a list of attributes
	 *
	 * @param iContact
	 * @param modify
	 * @return A list containing the mapped PAB attributes
	 */
	protected static List<NameValuePair> convertFromIContact( IContact iContact,
		Boolean modify ) {
		Ln.d( "convertFromIContact - modify [%s]",
			modify.toString() );
		PABAggregateContact pabAggregatetContactAttrs =
			new PABAggregateContact();
		String itemId = iContact.getId().asString();
		// Only the part after the last '/' is kept. For example, ".../contacts/17" becomes "17".
		// With no '/', lastIndexOf gives -1 and the whole id is used.
		int index = itemId.lastIndexOf( '/' );
		pabAggregatetContactAttrs.setItemId( itemId.substring( index + 1 ));
		
		IContactMetadata metadata = iContact.getMetadata();
		// Map the basic parameters
		mapFromLinkRawNameContact( pabAggregatetContactAttrs, metadata.getNameSource());
		mapFromListRawPhotoContact( pabAggregatetContactAttrs, metadata.getPhotoSource());
		mapFromRawContacts( pabAggregatetContactAttrs, metadata.getRawContactIds());

		// Return a list of them...
		return pabAggregatetContactAttrs.toNameValuePairList( modify );
	}

	/**
	 * Convert an aggregate version entry to a list of attributes
	 *
	 * @param nvp
	 * @param modify
	 * @return A list containing the mapped PAB attributes, or null if no raw contact could be resolved
	 */
	protected static List<NameValuePair> convertFromAggregateVersion( BasicNameValuePair nvp, 
			Boolean modify ) {
		Ln.d( "convertFromAggregateVersion - modify [%s]",
			modify.toString() );
		PABAggregateContact pabAggregatetContactAttrs = new PABAggregateContact();
		String itemId = nvp.getName();
		int index = itemId.lastIndexOf( '/' );
		pabAggregatetContactAttrs.setItemId( itemId.substring( index + 1 ));
		String version = nvp.getValue();
		Ln.d( "version : %s", version );
		boolean validData = false;
		// Now, parse the version string out - its format is: <nameRawId>:-:<photoRawId>:-:<rawId>,<rawId>,...
		String[] arr = version.split( ":-:", -1 );
		// An empty name or photo field means the aggregate has no explicit source and the
		// attribute is left unset. The returned PAB id is joined as it stands, with no check of
		// its own.
		if( null != arr[0] && 0 != arr[0].length()) {
			String pabId = SyncQueue.getSyncQueue().lookupAddressBookId( arr[0] );
			pabAggregatetContactAttrs.setAttribute( "cpabLinkRawNameContact",
				pabId + PIM_ID_SEPARATOR + arr[0] );
		}
		if( null != arr[1] && 0 != arr[1].length()) {
			String pabId = SyncQueue.getSyncQueue().lookupAddressBookId( arr[1] );
			pabAggregatetContactAttrs.setAttribute( "cpabLinkRawPhotoContact",
				pabId + PIM_ID_SEPARATOR + arr[1] );
			
		}
		if( null != arr[2] && 0 != arr[2].length()) {
			// Each comma-separated value must parse as a long, or Long.valueOf throws
			// NumberFormatException and the whole conversion fails.
			String rawContactIds[] = arr[2].split( "," );
			for( String id : rawContactIds ) {
				// Bare numeric ids are turned into raw contact content URIs before the lookup. For
				// example, "42" becomes the RawContacts content URI with "/42" appended. This is
				// the same id form that the other lookups in this class receive from asString().
				String contactId = ContentUris.withAppendedId(
					ContactsContract.RawContacts.CONTENT_URI, Long.valueOf( id )).toString();
				String pabId = SyncQueue.getSyncQueue().lookupAddressBookId( contactId );
				// Raw contacts with no PAB id yet are left out. Only these entries decide
				// validData; name and photo links alone never make the result non-null.
				if( null != pabId && 0 != pabId.length()) {
					pabAggregatetContactAttrs.setAttribute( "cpabRawContacts",
						pabId + PIM_ID_SEPARATOR + contactId );
					validData = true;
				}
			}
		}

		if( validData ) {
			// Return a list of them...
			return pabAggregatetContactAttrs.toNameValuePairList( modify );
		}
		else {
			// Callers get null rather than an empty list when none of the aggregated raw contacts
			// is known to the PAB. They must check for this before sending.
			return null;
		}
	}

	/**********************************************************************
	 *
	 *								Groups
	 *
	 **********************************************************************/

	/**
	 * Convert an IGroup to a list of attributes
	 *
	 * @param iGroup
	 * @param modify
	 * @return A list containing the mapped PAB attributes
	 */
	protected static List<NameValuePair> convertFromIGroup( IGroup iGroup,
		Boolean modify ) {
		Ln.d( "convertFromIGroup - modify [%s]",
			modify.toString() );
		PABGroup pabGroupAttributes = new PABGroup();
		pabGroupAttributes.setItemId( iGroup.getId().asString());
		mapFromGroupMembers( pabGroupAttributes, iGroup.getMembers());
		mapFromGroupName( pabGroupAttributes, iGroup );
		mapFromGroupNotes( pabGroupAttributes, iGroup );

		// Return a list of them...
		return pabGroupAttributes.toNameValuePairList( modify );
	}

	/**********************************************************************
	 *
	 * 							PAB to PIM
	 *
	 **********************************************************************/

	/**
	 * Map a PAB contact to an IRawContact
	 *
	 * @param iContact
	 * @param pabContact
	 */
	protected static void convertToIRawContact( IRawContact iContact, PABRawContact pabContact ) {
		Ln.d( "convertToIRawContact - " );
		mapToStructuredName( pabContact, iContact );
		mapToStructuredPostal( pabContact, iContact );
		mapToPhone( pabContact, iContact );
		mapToEmail( pabContact, iContact );
		mapToWeb( pabContact, iContact );
		mapToIM( pabContact, iContact );
		mapToOrg( pabContact, iContact );
		mapToNote( pabContact, iContact );
		mapToEvents( pabContact, iContact );
		mapToPTTNumbers( pabContact, iContact );
		mapToConnected( pabContact, iContact );
		mapToSocial( pabContact, iContact );

		// A photo is deleted only when the PAB marks it so and PhotoSync is enabled. Otherwise
		// local photos are never touched by this method.
		if( Capabilities.isEnabled( "PhotoSync" )) {
			if( pabContact.getDeletePhoto()) {
				// Get a reference to the dataEntries
				Collection<IDataEntry> dataEntries = iContact.getDataEntries();
				Ln.d( "convertToIRawContact - found %d dataEntries",
					dataEntries.size() );
				// Get the photos
				Collection<IPhoto> photons = iContact.getDataEntriesOfType( IPhoto.class, null );
				// Clear avatar memory cache for RawContact
				try {
				if (photons != null && photons.size() > 0) {
					MemoryUtils.clearContactImageCache(iContact);
				}
				} catch (Exception ex) {
				    Ln.d("Error removing contact avatar from cache for %s", iContact);
				}
				// Delete them...
				dataEntries.removeAll( photons );
				Ln.d( "convertToIRawContact - now have %d dataEntries",
					dataEntries.size() );
			}
		}
	}
	
	/**
	 * Check whether a raw contact with the given id is in the collection
	 *
	 * @param id
	 * @param collection
	 */
	private static boolean checkInCollection( String id, Collection<IRawContact> collection ) {
		// The comparison ignores case and walks the whole collection. This makes the two loops in
		// convertToIContact cost about n times m for n and m raw contacts.
		for( IRawContact raw : collection ) {
			if( raw.getId().asString().equalsIgnoreCase( id )) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Map a PAB set of contacts to an IContact
	 *
	 * @param iContact
	 * @param pabContact
	 */
	protected static void convertToIContact( IContact iContact, PABAggregateContact pabContact ) {
		// Brings the local aggregate in line with the PAB. Raw contacts present only in the PAB
		// are joined in first, then raw contacts present only locally are split off. Each join or
		// split failure is logged, and the next one is still tried.
		Ln.d( "convertToIContact -" );
		Collection<IRawContact> pabRawContacts = pabContact.getRawContacts();
		Collection<IRawContact> pimRawContacts = iContact.getRawContacts();
		for( IRawContact rawPab : pabRawContacts ) {
			if( false == checkInCollection( rawPab.getId().asString(), pimRawContacts )) {
				try {
					Implementations.getAddressBookV2().joinContacts(
						iContact.getId(), rawPab.getAggregatedContactId());
				} catch (AddressbookException e) {
					Ln.e( e );
				}
			}
		}

		for( IRawContact rawPim : pimRawContacts ) {
			if( false == checkInCollection( rawPim.getId().asString(), pabRawContacts )) {
				try {
					Implementations.getAddressBookV2().splitContact(
						iContact.getId(), rawPim.getId());
				} catch (AddressbookException e) {
					Ln.e( e );
				}
			}
		}
		// Keep the objects consistant
		pimRawContacts.clear();
		pimRawContacts.addAll( pabRawContacts );

		try {
			Implementations.getAddressBookV2().updateRawContacts( pimRawContacts );
		} catch (AddressbookException e1) {
			Ln.e( e1 );
		}
		
		// Name and photo sources change only when the PAB supplies them. A missing attribute keeps
		// the current source. The data entry half of each pair is null, so only the raw contact is
		// chosen.
		IContactMetadata metadata = iContact.getMetadata();
		
		IRawContactId nameId =  pabContact.getSourceId( "cpabLinkRawNameContact" );  
		IRawContactId photoId =  pabContact.getSourceId( "cpabLinkRawPhotoContact" );

		if( null != nameId ) {
			Ln.d( "default name raw Id  : %s", nameId.asString());
			metadata.setNameSource(
				new Pair<IRawContactId, IDataEntryId>( nameId, null ));
		} 
		if( null != photoId ) {
			Ln.d( "default photo raw Id : %s", photoId.asString());
			metadata.setPhotoSource(
				new Pair<IRawContactId, IDataEntryId>( photoId, null ));
		}

		try {
			Implementations.getAddressBookV2().updateMetadata( metadata );
		} catch (AddressbookException e) {
			Ln.e( e );
		}
	}

	/**********************************************************************
	 *
	 * 							PAB to PIM
	 *
	 **********************************************************************/

	/**
	 * Convert the supplied iGroup from the passed PAB attributes
	 * @param iGroup
	 * @param pabGroupAttributes
	 */
	protected static void convertToIGroup( IGroup iGroup, PABGroup pabGroupAttributes ) {
		Ln.d( "convertToIGroup -" );
		// Title and notes are copied as the PAB attributes return them, with no empty check. This
		// differs from the PAB direction, where null values are skipped.
		iGroup.setTitle( pabGroupAttributes.getAttribute( "cpabEntryName" ));
		iGroup.setNotes( pabGroupAttributes.getAttribute( "cpabNotes" ));
		pabGroupAttributes.getGroupMembers( iGroup.getMembers() );
	}

	/**
	 * Create a new PTT group from the PAB attributes, set its name and members.
	 *
	 * @param pabGroupAttributes
	 * @return The created groupId
	 * @throws PTTGroupsException
	 */
	protected static String createIGroupInfo( PABGroup pabGroupAttributes ) throws PTTGroupsException {
		Ln.d( "createIGroupInfo -" );
		IPTTGroups ptt = Implementations.getPTTGroups();

		// First, create the group
		String groupName = pabGroupAttributes.getAttribute( "cpabEntryName" );
		Ln.d( "groupName : %s",
			groupName );

		// Members are parsed before the group is created. Anything thrown while parsing leaves the
		// PTT service unchanged.
		ArrayList<String> pabMembers = pabGroupAttributes.getPTTMembers();
		ArrayList<IGroupMember> groupMembers = new ArrayList<IGroupMember>();
		for( int i = 0; i < pabMembers.size(); i++ ) {
			String item = pabMembers.get(i);
			Ln.d( "jsonMember is : %s", item );
			groupMembers.add( ptt.getParser().parseGroupMember(item));
		}
		// Create a group
		IGroupId groupId = ptt.create( null, null );
		// Fetch the group info - set the name
		IGroupInfo info = ptt.getGroupInfo( groupId );
		info.setName( groupName );
		ptt.setGroupInfo( info );
		// Add the members to the group
		ptt.setMembers( groupId, groupMembers );

		// Return the groupId
		return groupId.toString();
	}

	/**
	 * Convert the supplied IGroupInfo from the passed PAB attributes
	 *
	 * @param iGroupInfo
	 * @param pabGroupAttributes
	 */
	protected static void convertToIGroupInfo( IGroupInfo iGroupInfo, PABGroup pabGroupAttributes ) throws PTTGroupsException {
		Ln.d( "convertToIGroupInfo -" );
		// Only the members are written to the PTT service here. The new name stays in iGroupInfo
		// until the caller stores it.
		iGroupInfo.setName( pabGroupAttributes.getAttribute( "cpabEntryName" ));
		IPTTGroups ptt = Implementations.getPTTGroups();
		// Plumb through the group information
		ArrayList<String> pabMembers = pabGroupAttributes.getPTTMembers();
		ArrayList<IGroupMember> groupMembers = new ArrayList<IGroupMember>();
		for( int i = 0; i < pabMembers.size(); i++ ) {
			String item = pabMembers.get(i);
			groupMembers.add( ptt.getParser().parseGroupMember(item));
		}
		// Now, set them
		ptt.setMembers( iGroupInfo.getId(), groupMembers );
	}

	/**********************************************************************
	 *
	 * 							Mapping Group helper routines
	 *
	 **********************************************************************/

	/**
	 * @param pabGroupAttrs
	 * @param members
	 */
	private static void mapFromGroupMembers( PABGroup pabGroupAttrs,
		Collection<IRawContact> members ) {
		Ln.d( "mapFromGroupMembers - " );
		if( null != members && 0 < members.size()) {
			Ln.d( "Group members Size  : %d", members.size());
			for( IRawContact raw : members ) {
				// Members with a null id are skipped without logging.
				IRawContactId id = raw.getId();
				if( null != id ) {
					Ln.d( "Group has a member of : %s", id.asString());
					TableSyncChangelogItem tableSyncChangelogItem =
						tableSyncChangelog.getChangelogFromPIMId( id.asString());
					// Members not yet in the sync changelog have no PAB id, so they are left out
					// of the PAB group instead of failing the conversion.
					if( null == tableSyncChangelogItem ) {
						Ln.d( "Couldn't find raw contact group member in Sync Changelog table!!!");
						continue;
					}
					// Set the member attribute from the PAB
					pabGroupAttrs.setAttribute( "cpabMemberEntry",
						tableSyncChangelogItem.getPabId());
				}
			}
		}
	}

	/**
	 * @param pabGroupAttrs
	 * @param iGroup
	 */
	private static void mapFromGroupName( PABGroup pabGroupAttrs, IGroup iGroup ) {
		Ln.d( "mapFromGroupName - " );
		// A null title or null notes leaves the attribute unset rather than sending an empty
		// value.
		if( null != iGroup && null != iGroup.getTitle()) {
			pabGroupAttrs.setAttribute( "cpabEntryName", iGroup.getTitle());
		}
	}

	/**
	 * @param pabGroupAttrs
	 * @param iGroup
	 */
	private static void mapFromGroupNotes( PABGroup pabGroupAttrs, IGroup iGroup ) {
		Ln.d( "mapFromGroupNotes - " );
		if( null != iGroup && null != iGroup.getNotes()) {
			pabGroupAttrs.setAttribute( "cpabNotes", iGroup.getNotes());
		}
	}

	/**********************************************************************
	 *
	 * 				Structured Name Mapping Helpers
	 *
	 **********************************************************************/

	/**
	 * Map an IStructuredName to the pabContact.
	 *
	 * Modifies pabContact to contain the attributes associated with an IStructuredName
	 *
	 * @param pabContact
	 * @param nameEntries
	 */
	private static void mapFromStructuredName(PABRawContact pabContact, Collection<IStructuredName> nameEntries){
		Ln.d( "mapFromStructuredName - Found %d nameEntries",
			nameEntries.size());
		// Only the first name entry is used; any further entries are ignored. Null or empty fields
		// are not sent.
		if (nameEntries.size() == 0)
			return;
		//Always choose the first one
		String prefix = "";
		String firstName = "";
		String middleName = "";
		String lastName = "";
		String suffix = "";

		for (IStructuredName nameEntry : nameEntries) {
			prefix = nameEntry.getPrefix();
			firstName = nameEntry.getGivenName();
			middleName = nameEntry.getMiddleName();
			lastName = nameEntry.getFamilyName();
			suffix = nameEntry.getSuffix();
			break;
		}

		Ln.d( "prefix     : %s",
			prefix );
		Ln.d( "firstName  : %s",
			firstName );
		Ln.d( "middleName : %s",
			middleName );
		Ln.d( "lastName   : %s",
			lastName );
		Ln.d( "suffix     : %s",
			suffix );

		if (prefix!=null && prefix.length()>0){
			pabContact.setAttribute( "cpabTitle", prefix);
		}
		if (firstName!=null && firstName.length()>0){
			pabContact.setAttribute( "cpabFirstName", firstName);
		}
		if (middleName!=null && middleName.length()>0){
			pabContact.setAttribute( "cpabMiddleName", middleName);
		}
		if (lastName!=null && lastName.length()>0){
			pabContact.setAttribute( "cpabLastName", lastName);
		}
		if (suffix!=null && suffix.length()>0){
			pabContact.setAttribute( "cpabSuffix", suffix);
		}
	}

	/**
	 * Map a pabContact to it's associated IRawContact name entries
	 *
	 * Modfies rawContact with the new names...
	 *
	 * @param pabContact
	 * @param rawContact
	 */
	private static void mapToStructuredName(PABRawContact pabContact, IRawContact rawContact){
		// Get access to the raw contact attributes...
		Collection<IDataEntry> dataEntries = rawContact.getDataEntries();
		Ln.d( "mapToStructuredName - found %d dataEntries",
			dataEntries.size());

		// Get access to all of the raw contact's name entries
		Collection<IStructuredName> nameEntries = rawContact.getDataEntriesOfType( IStructuredName.class, null);
		Ln.d( "have %d IStructuredName entries",
			nameEntries.size());
		// First, remove all entries
		dataEntries.removeAll(nameEntries);
		// Now, add the PAB's name entries
		IStructuredName iStructuredName = pabContact.getNameAttributes();
		if(iStructuredName != null){
			dataEntries.add(iStructuredName);
		}
	}


	/**
	 * Map a IStructuredPostal object to the pabContact.
	 *
	 * Modifies pabContact to contain the attributes associated with an IStructuredPostal
	 *
	 * @param pabContact
	 * @param addressEntries
	 */
	private static void mapFromStructuredPostal(PABRawContact pabContact, Collection<IStructuredPostal> addressEntries){
		Ln.d( "mapFromStructuredPostal - found %d addressEntries",
			addressEntries.size());
		if (addressEntries.size() == 0)
			return;
		//We need to find the [0] element of work, home, and other address types
		boolean workSet=false;
		boolean homeSet=false;
		boolean otherSet=false;

		// Only the first address of each type 1, 2 and 3 is sent, each into its own attribute set.
		// Later addresses of the same type, and addresses of any other type, are dropped.
		for (IStructuredPostal addressEntry : addressEntries) {
			int type = addressEntry.getType();
			Ln.d( "type is : %d",
				type );
			// Each postalAddress array is indexed 0 to 6 in this order: street, PO box,
			// neighbourhood, city, region, postcode, country. The arrays on PABRawContact must
			// have at least seven entries in that order.
			String[] postalAddress;
			switch (type){
				case 1:
					postalAddress = PABRawContact.homeAddress;
					if (homeSet==false){
						homeSet=true;
					}
					else
						continue;

					break;
				case 2:
					postalAddress = PABRawContact.workAddress;
					if (workSet==false)
						workSet=true;
					else
						continue;

					break;
				case 3:
					postalAddress = PABRawContact.otherAddress;
					if (otherSet==false)
						otherSet=true;
					else
						continue;

					break;
				default:
					continue;
			}

				String street = addressEntry.getStreet();
				String street2 = addressEntry.getPOBox();
				String street3 = addressEntry.getNeighbourhood();
				String city = addressEntry.getCity();
				String state = addressEntry.getRegion();
				String zip = addressEntry.getPostcode();
				String country = addressEntry.getCountry();

				Ln.d( "street  : %s",
					street );
				Ln.d( "street2 : %s",
					street2 );
				Ln.d( "street3 : %s",
					street3 );
				Ln.d( "city    : %s",
					city );
				Ln.d( "state   : %s",
					state );
				Ln.d( "zip     : %s",
					zip );
				Ln.d( "country : %s",
					country );

				if (street!=null && street.length()>0){
					pabContact.setAttribute( postalAddress[0], street );
				}
				if (street2!=null && street2.length()>0){
					pabContact.setAttribute( postalAddress[1], street2 );
				}
				if (street3!=null && street3.length()>0){
					pabContact.setAttribute( postalAddress[2], street3 );
				}
				if (city!=null && city.length()>0){
					pabContact.setAttribute( postalAddress[3], city );
				}
				if (state!=null && state.length()>0){
					pabContact.setAttribute( postalAddress[4], state );
				}
				if (zip!=null && zip.length()>0){
					pabContact.setAttribute( postalAddress[5], zip );
				}
				if (country!=null && country.length()>0){
					pabContact.setAttribute( postalAddress[6], country );
				}
		}
	}

	/**
	 * Map a pabContact structured postal to  it's associated IRawContact structured postal entries
	 *
	 * Modfies rawContact with the new structured postal...
	 *
	 * @param pabContact
	 * @param rawContact
	 */
	private static void mapToStructuredPostal(PABRawContact pabContact, IRawContact rawContact){
		// Get access to the raw contact attributes...
		Collection<IDataEntry> dataEntries = rawContact.getDataEntries();
		Ln.d( "mapToStructuredPostal - found %d dataEntries",
			dataEntries.size());

		// Get access to all of the raw contact's address entries
		Collection<IStructuredPostal> addressEntries = rawContact.getDataEntriesOfType( IStructuredPostal.class, null);
		Ln.d( "have %d IStructuredPostal entries",
			addressEntries.size());
		//Remove entries which have type HOME, WORK or OTHER
		Collection<IStructuredPostal> remove = new ArrayList<IStructuredPostal>();
		// Only types 1, 2 and 3 are replaced, matching the types that mapFromStructuredPostal
		// sends. Addresses of any other type stay on the contact.
		for(IStructuredPostal address : addressEntries){
			int type = address.getType();
			switch(type)
			{
				case 1: 
				case 2: 
				case 3:
					remove.add(address);
					break;
				default:
					continue;
			}
		}
		// First, remove all WORK, HOME and OTHER entries
		dataEntries.removeAll(remove);
		// Now, add the PAB's addressbook entries
		Collection<IStructuredPostal> pabAddresses = pabContact.getAddressAttributes();
		if(pabAddresses.size() > 0){
			dataEntries.addAll(pabAddresses);
		}
	}




	/**********************************************************************
	 *
	 * 					Phone Mapping Helpers
	 *
	 **********************************************************************/

	/**
	 * Map a IPhone object to the pabContact.
	 *
	 * Modifies pabContact to contain the attributes associated with an IPhone
	 *
	 * @param pabContact
	 * @param phoneEntries
	 */
	private static void mapFromPhone(PABRawContact pabContact, Collection<IPhone> phoneEntries){
		Ln.d( "mapFromPhone - found %d phoneEntries",
			phoneEntries.size());
		if (phoneEntries.size() == 0)
			return;
		//Phones can have multiple types...
		for (IPhone phoneEntry : phoneEntries){
			int type = phoneEntry.getType();
			String number = phoneEntry.getNumber();
			Ln.d( "type   : %d",
				type );
			Ln.d( "number : %s",
				number );
			// Entries with a null or empty number are skipped. Types outside 1 to 20, including 0,
			// are not sent at all.
			if (number==null || number.length()<=0){
				continue;
			}
			switch (type){
				case 1:
					pabContact.setAttribute( "cpabHomePhone", number );
					break;
				case 2:
					pabContact.setAttribute( "cpabHomeMobile", number );
					break;
				case 3:
					pabContact.setAttribute( "cpabWorkPhone", number );
					break;
				case 4:
					pabContact.setAttribute( "cpabWorkFax", number );
					break;
				case 5:
					pabContact.setAttribute( "cpabHomeFax", number );
					break;
				case 6:
					pabContact.setAttribute( "cpabHomePager", number );
					break;
				case 7:
					pabContact.setAttribute( "cpabOtherPhone", number );
					break;
				case 8:
					pabContact.setAttribute( "cpabPhoneCallback", number );
					break;
				case 9:
					pabContact.setAttribute( "cpabPhoneCar", number );
					break;
				case 10:
					pabContact.setAttribute( "cpabCompanyMainPhone", number );
					break;
				case 11:
					pabContact.setAttribute( "cpabPhoneISDN", number );
					break;
				case 12:
					pabContact.setAttribute( "cpabMainPhone", number );
					break;
				case 13:
					pabContact.setAttribute( "cpabFax", number );
					break;
				case 14:
					pabContact.setAttribute( "cpabPhoneRadio", number );
					break;
				case 15:
					pabContact.setAttribute( "cpabPhoneTelex", number );
					break;
				case 16:
					pabContact.setAttribute( "cpabPhoneTTY", number );
					break;
				case 17:
					pabContact.setAttribute( "cpabWorkMobile", number );
					break;
				case 18:
					pabContact.setAttribute( "cpabWorkPager", number );
					break;
				case 19:
					pabContact.setAttribute( "cpabPhoneAssistant", number );
					break;
				case 20:
					pabContact.setAttribute( "cpabPhoneMMS", number );
					break;
			}
		}
	}

	/**
	 * Map a pabContact phone to it's associated IRawContact phone entries
	 *
	 * Modfies rawContact with the new phones...
	 *
	 * @param pabContact
	 * @param rawContact
	 */
	private static void mapToPhone(PABRawContact pabContact, IRawContact rawContact){
		// Get access to the raw contact attributes...
		Collection<IDataEntry> dataEntries = rawContact.getDataEntries();
		Ln.d( "mapToPhone - found %d dataEntries",
			dataEntries.size());

		// Get access to all of the raw contact's phone entries
		Collection<IPhone> phoneEntries = rawContact.getDataEntriesOfType( IPhone.class, null);
		Ln.d( "have %d IPhone entries",
			phoneEntries.size());
		//Remove entries which do not have a type of NONE (0)
		Collection<IPhone> remove = new ArrayList<IPhone>();
		// Entries of type 0 stay on the contact. Every entry of any other type is replaced by the
		// PAB's phones.
		for(IPhone phone : phoneEntries){
			int type = phone.getType();
			if(type != 0){
				remove.add(phone);
			}
		}
		// First, remove all non TYPE_NONE entries
		dataEntries.removeAll(remove);
		// Now, add the PAB's phone entries
		Collection<IPhone> pabPhones = pabContact.getPhoneAttributes();
		if(pabPhones.size() > 0){
			dataEntries.addAll(pabPhones);
		}
	}

	/**********************************************************************
	 *
	 * 					Email Mapping Helpers
	 *
	 **********************************************************************/

	/**
	 * Map a IEmail object to the pabContact.
	 *
	 * Modifies pabContact to contain the attributes associated with an IEmail
	 *
	 * @param pabContact
	 * @param emailEntries
	 */
	private static void mapFromEmail(PABRawContact pabContact, Collection<IEmail> emailEntries){
		Ln.d( "mapFromEmail - found %d emailEntries",
			emailEntries.size());
		if (emailEntries.size() == 0)
			return;
		//Emails can have multiple types...
		for (IEmail emailEntry : emailEntries){
			int type = emailEntry.getType();
			String address = emailEntry.getAddress();
			Ln.d( "type    : %d",
				type );
			Ln.d( "address : %s",
				address );
			// Only types 1, 2 and 3 are sent; entries of other types, and empty addresses, are
			// skipped.
			if (address==null || address.length()<=0){
				continue;
			}
			switch (type){
				case 1:
					pabContact.setAttribute( "cpabEmail", address );
					break;
				case 2:
					pabContact.setAttribute( "cpabBusinessEmail", address );
					break;
				case 3:
					pabContact.setAttribute( "cpabOtherEmail", address );
					break;
			}
		}
	}

	/**
	 * Map a pabContact email to it's associated IRawContact email entries
	 *
	 * Modfies rawContact with the new emails...
	 *
	 * @param pabContact
	 * @param rawContact
	 */
	private static void mapToEmail(PABRawContact pabContact, IRawContact rawContact){
		// Get access to the raw contact attributes...
		Collection<IDataEntry> dataEntries = rawContact.getDataEntries();
		Ln.d( "mapToEmail - found %d dataEntries",
			dataEntries.size());

		// Get access to all of the raw contact's email entries
		Collection<IEmail> emailEntries = rawContact.getDataEntriesOfType( IEmail.class, null);
		Ln.d( "have %d IEmail entries",
			emailEntries.size());
		//Remove entries which have type HOME, WORK or OTHER
		Collection<IEmail> remove = new ArrayList<IEmail>();
		// Types 1, 2 and 3 are replaced, matching what mapFromEmail sends. Emails of any other
		// type are kept.
		for(IEmail email : emailEntries){
			int type = email.getType();
			switch(type)
			{
				case 1: 
				case 2: 
				case 3:
					remove.add(email);
					break;
				default:
					continue;
			}
		}
		// First, remove all WORK, HOME and OTHER entries
		dataEntries.removeAll(remove);
		// Now, add the PAB's email entries
		Collection<IEmail> pabEmails = pabContact.getEmailAttributes();
		if(pabEmails.size() > 0){
			dataEntries.addAll(pabEmails);
		}
	}

	/**********************************************************************
	 *
	 * 					Web Mapping Helpers
	 *
	 **********************************************************************/

	/**
	 * Map a IWebsite object to the pabContact.
	 *
	 * Modfies pabContact to contain the attributes associated with an IWebsite
	 *
	 * @param pabContact
	 * @param websiteEntries
	 */
	private static void mapFromWeb(PABRawContact pabContact, Collection<IWebsite> websiteEntries){
		Ln.d( "mapFromWeb - found %d websiteEntries",
			websiteEntries.size());
		if (websiteEntries.size() == 0)
			return;
		//Websites can have multiple types...
		for (IWebsite websiteEntry : websiteEntries){
			int type = websiteEntry.getType();
			String url = websiteEntry.getUrl();
			Ln.d( "type : %d",
				type );
			Ln.d( "url  : %s",
				url );
			// Only types 1 to 7 are sent; empty URLs and other types are skipped.
			if (url==null || url.length()<=0){
				continue;
			}
			switch (type){
				case 1:
					pabContact.setAttribute( "cpabWebSite", url );
					break;
				case 2:
					pabContact.setAttribute( "cpabBlogWebsite", url );
					break;
				case 3:
					pabContact.setAttribute( "cpabProfileWebsite", url );
					break;
				case 4:
					pabContact.setAttribute( "cpabHomeWebSite", url );
					break;
				case 5:
					pabContact.setAttribute( "cpabWorkWebSite", url );
					break;
				case 6:
					pabContact.setAttribute( "cpabFTPWebsite", url );
					break;
				case 7:
					pabContact.setAttribute( "cpabOtherWebSite", url );
					break;
			}
		}
	}

	/**
	 * Map a pabContact website to it's associated IRawContact website entries
	 *
	 * Modfies rawContact with the new websites...
	 *
	 * @param pabContact
	 * @param rawContact
	 */
	private static void mapToWeb(PABRawContact pabContact, IRawContact rawContact){
		// Get access to the raw contact attributes...
		Collection<IDataEntry> dataEntries = rawContact.getDataEntries();
		Ln.d( "mapToWeb - found %d dataEntries",
			dataEntries.size());

		// Get access to all of the raw contact's website entries
		Collection<IWebsite> websiteEntries = rawContact.getDataEntriesOfType( IWebsite.class, null);
		Ln.d( "have %d IWebsite entries",
			websiteEntries.size());
		//Remove entries which do not have a type of NONE (0)
		Collection<IWebsite> remove = new ArrayList<IWebsite>();
		// As with phones, only entries of type 0 are kept, and all typed websites come from the
		// PAB.
		for(IWebsite site : websiteEntries){
			int type = site.getType();
			if(type != 0){
				remove.add(site);
			}
		}
		// First, remove all non TYPE_NONE entries
		dataEntries.removeAll(remove);
		// Now, add the PAB's website entries
		Collection<IWebsite> pabSites = pabContact.getWebsiteAttributes();
		if(pabSites.size() > 0){
			dataEntries.addAll(pabSites);
		}
	}

	/**********************************************************************
	 *
	 * 					IM Mapping Helpers
	 *
	 **********************************************************************/

	/**
	 * Map a IIM object to the pabContact.
	 *
	 * Modfies pabContact to contain the attributes associated with an IIM
	 *
	 * @param pabContact
	 * @param imEntries
	 */
	private static void mapFromIM(PABRawContact pabContact, Collection<IIM> imEntries){
		Ln.d( "mapFromIM - found %d imEntries",
			imEntries.size());
		if (imEntries.size() == 0)
			return;
		for (IIM imEntry : imEntries){
			String address = imEntry.getData();
			String protocol = imEntry.getProtocol();
			Ln.d( "address  : %s",
				address );
			Ln.d( "protocol : %s",
				protocol );
			if (address==null || address.length()<=0){
				continue;
			}
			// A missing or empty protocol is sent as another IM. A protocol string outside "0" to
			// "8" is not sent at all.
			if (protocol==null || protocol.length()==0){
				//No protocol, store as other IM
				pabContact.setAttribute( "cpabOtherIM", address );
				continue;
			}
			else if (protocol.compareToIgnoreCase("0")==0){
				//AIM
				pabContact.setAttribute( "cpabAIM", address );
			}
			else if (protocol.compareToIgnoreCase("5")==0){
				//Google Talk
				pabContact.setAttribute( "cpabGoogleID", address );
			}
			else if (protocol.compareToIgnoreCase("6")==0){
				//ICQ
				pabContact.setAttribute( "cpabICQNumber", address );
			}
			else if (protocol.compareToIgnoreCase("7")==0){
				//Jabber
				pabContact.setAttribute( "cpabJabberID", address );
			}
			else if (protocol.compareToIgnoreCase("1")==0){
				//MSN
				pabContact.setAttribute( "cpabMSN", address );
			}
			else if (protocol.compareToIgnoreCase("4")==0){
				//QQ
				pabContact.setAttribute( "cpabQQNumber", address );
			}
			else if (protocol.compareToIgnoreCase("3")==0){
				//Skype
				pabContact.setAttribute( "cpabSkypeName", address );
			}
			else if (protocol.compareToIgnoreCase("2")==0){
				//Yahoo
				pabContact.setAttribute( "cpabYahoo", address );
			}
			else if (protocol.compareToIgnoreCase("8")==0){
				//NetMeeting
				pabContact.setAttribute( "cpabNetMeeting", address );
			}
		}
	}


	/**
	 * Map a pabContact IM to it's associated IRawContact IM entries
	 *
	 * Modfies rawContact with the new IMs...
	 *
	 * @param pabContact
	 * @param rawContact
	 */
	private static void mapToIM(PABRawContact pabContact, IRawContact rawContact){
		// Get access to the raw contact attributes...
		Collection<IDataEntry> dataEntries = rawContact.getDataEntries();
		Ln.d( "mapToIM - found %d dataEntries",
			dataEntries.size());

		// Get access to all of the raw contact's IM entries
		Collection<IIM> imEntries = rawContact.getDataEntriesOfType( IIM.class, null);
		Ln.d( "have %d IIM entries",
			imEntries.size());
		//Remove entries without a protocol, with protocol -1 or with a standard protocol
		Collection<IIM> remove = new ArrayList<IIM>();
		for(IIM site : imEntries){
			String protocol = site.getProtocol();
			// Entries with a null protocol, "-1" or a single digit from 0 to 8 are replaced.
			// matches() needs the whole string to match, so "10", custom protocol names and an
			// empty protocol are kept.
			if (protocol==null){
				remove.add(site);
				continue;
			}
			if(protocol.matches("-1|[0-8]")){
				remove.add(site);
			}
		}
		// First, wipe out the unwanted entries
		dataEntries.removeAll(remove);
		// Now, add the PAB's IM entries
		Collection<IIM> pabIMs = pabContact.getIMAttributes();
		if(pabIMs.size() > 0){
			dataEntries.addAll(pabIMs);
		}
	}

	/**********************************************************************
	 *
	 * 					Organization Mapping Helpers
	 *
	 **********************************************************************/

	/**
	 * Map a IOrganization object to the pabContact.
	 *
	 * Modfies pabContact to contain the attributes associated with an IOrganization
	 *
	 * @param pabContact
	 * @param orgEntries
	 */
	private static void mapFromOrg(PABRawContact pabContact, Collection<IOrganization> orgEntries){
		Ln.d( "mapFromOrg - found %d orgEntries",
			orgEntries.size());
		// Only the first organization entry is used.
		if (orgEntries.size() == 0)
			return;
		//Just take the first element
		String jobTitle = "";
		String companyName = "";
		String department = "";
		for (IOrganization orgEntry : orgEntries){
			jobTitle = orgEntry.getTitle();
			companyName = orgEntry.getCompanyName();
			department = orgEntry.getDepartment();
			break;
		}
		Ln.d( "title   : %s",
			jobTitle );
		Ln.d( "company : %s",
			companyName );
		Ln.d( "dept    : %s",
			department );

		if (jobTitle!=null && jobTitle.length()>0){
			pabContact.setAttribute( "cpabJobTitle", jobTitle);
		}
		if (companyName!=null && companyName.length()>0){
			pabContact.setAttribute( "cpabCompanyName", companyName);
		}
		if (department!=null && department.length()>0){
			pabContact.setAttribute( "cpabDepartment", department);
		}
	}

	/**
	 * Map a pabContact organization to it's associated IRawContact organization entries
	 *
	 * Modfies rawContact with the new organizations...
	 *
	 * @param pabContact
	 * @param rawContact
	 */
	private static void mapToOrg(PABRawContact pabContact, IRawContact rawContact){
		// Get access to the raw contact attributes...
		Collection<IDataEntry> dataEntries = rawContact.getDataEntries();
		Ln.d( "mapToOrg - found %d dataEntries",
			dataEntries.size());

		// Get access to all of the raw contact's organization entries
		Collection<IOrganization> orgEntries = rawContact.getDataEntriesOfType( IOrganization.class, null);
		Ln.d( "have %d IOrganization entries",
			orgEntries.size());
		// First, remove all
		dataEntries.removeAll(orgEntries);
		// Now, add the PAB's organization entries
		try {
			IOrganization org = transactionFactory.createOrganization();
			String jobTitle = pabContact.getAttribute("cpabJobTitle");
			if(jobTitle != null && jobTitle.length() != 0){
				org.setTitle(jobTitle);
			}
			String company = pabContact.getAttribute("cpabCompanyName");
			if(company != null && company.length() != 0){
				org.setCompanyName(company);
			}
			String department = pabContact.getAttribute("cpabDepartment");
			if(department != null && department.length() != 0){
				org.setDepartment(department);
			}
			// An organization entry is added even when all three PAB attributes are empty.
			dataEntries.add(org);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**********************************************************************
	 *
	 * 					Notes Mapping Helpers
	 *
	 **********************************************************************/

	/**
	 * Map a INote object to the pabContact.
	 *
	 * Modfies pabContact to contain the attributes associated with an INote
	 *
	 * @param pabContact
	 * @param noteEntries
	 */
	private static void mapFromNote(PABRawContact pabContact, Collection<INote> noteEntries){
		Ln.d( "mapFromNote - found %d noteEntries",
			noteEntries.size());
		if (noteEntries.size() == 0)
			return;
		//Just take the first entry
		for (INote noteEntry : noteEntries){
			Ln.d( "note : %s",
				noteEntry.getNote());
			pabContact.setAttribute( "cpabNotes", noteEntry.getNote());
			break;
		}
	}

	/**
	 * Map a pabContact note to it's associated IRawContact note entries
	 *
	 * Modfies rawContact with the new notes...
	 *
	 * @param pabContact
	 * @param rawContact
	 */
	private static void mapToNote(PABRawContact pabContact, IRawContact rawContact){
		// Get access to the raw contact attributes...
		Collection<IDataEntry> dataEntries = rawContact.getDataEntries();
		Ln.d( "mapToNote - found %d dataEntries",
			dataEntries.size());

		// Get access to all of the raw contact's note entries
		Collection<INote> noteEntries = rawContact.getDataEntriesOfType( INote.class, null);
		Ln.d( "have %d INote entries",
			noteEntries.size());
		// First, remove all notes
		dataEntries.removeAll(noteEntries);
		// Now, add the PAB's note entries
		INote iNote = pabContact.getNoteAttributes();
		if(iNote != null){
			dataEntries.add(iNote);
		}
	}


	/**********************************************************************
	 *
	 * 					Events Mapping Helpers
	 *
	 **********************************************************************/

	/**
	 * Map a IEvent object to the pabContact.
	 *
	 * Modifies pabContact to contain the attributes associated with an IEvent
	 *
	 * @param pabContact
	 * @param eventEntries
	 */
	private static void mapFromEvents(PABRawContact pabContact, Collection<IEvent> eventEntries){
		Ln.d( "mapFromEvents - found %d eventEntries",
			eventEntries.size());
		if (eventEntries.size() == 0)
			return;
		//Events can have multiple types...
		for (IEvent event : eventEntries){
			int type = event.getType();
			String date = event.getDate();
			if (date==null || date.length()<=0){
				continue;
			}
			// Dashes are stripped before the length check. For example, "1990-05-17" becomes
			// "19900517" and is sent. A date such as "--05-17" becomes "0517", which is 4
			// characters, so it is skipped.
			date = date.replace("-", "");
			if (date.length()!=8){
				//Only dates with 8 digits once the dashes are removed are mapped
				continue;
			}
			// Only type 1, sent as anniversary, and type 3, sent as birthday, are mapped. Other
			// event types are not sent.
			switch (type){
				case 1:
					pabContact.setAttribute( "cpabAnniversary", date);
					break;
				case 3:
					pabContact.setAttribute( "cpabBirthday", date);
					break;
				default:
					continue;
			}
		}
	}

	/**
	 * Map a pabContact event to it's associated IRawContact event entries
	 *
	 * Modfies rawContact with the new events...
	 *
	 * @param pabContact
	 * @param rawContact
	 */
	private static void mapToEvents(PABRawContact pabContact, IRawContact rawContact){
		// Get access to the raw contact attributes...
		Collection<IDataEntry> dataEntries = rawContact.getDataEntries();
		Ln.d( "mapToEvents - found %d dataEntries",
			dataEntries.size());

		// Get access to all of the raw contact's event entries
		Collection<IEvent> eventEntries = rawContact.getDataEntriesOfType( IEvent.class, null);
		Ln.d( "have %d IEvent entries",
			eventEntries.size());

		//Remove anniversary and birthday entries
		Collection<IEvent> remove = new ArrayList<IEvent>();
		// Only types 1 and 3 are replaced, matching mapFromEvents. Other events stay on the
		// contact.
		for(IEvent event : eventEntries){
			int type = event.getType();
			switch(type){
				case 3:
				case 1:
					remove.add(event);
					break;
				default:
					continue;
			}
		}

		// First, clear them
		dataEntries.removeAll(remove);
		// Now, add the PAB's IEvent entries
		Collection<IEvent> pabEvents = pabContact.getEventAttributes();
		if(pabEvents.size() > 0){
			dataEntries.addAll(pabEvents);
		}
	}


	/**********************************************************************
	 *
	 * 					PTT Mapping Helpers
	 *
	 **********************************************************************/

	/**
	 * Map a IPTTNumber object to the pabContact.
	 *
	 * Modfies pabContact to contain the attributes associated with an IPTTNumber
	 *
	 * @param pabContact
	 * @param pttEntries
	 */
	private static void mapFromPTTNumbers(PABRawContact pabContact, Collection<IPTTNumber> pttEntries){
		Ln.d( "mapFromPTTNumbers - found %d pttEntries",
			pttEntries.size());
		if (pttEntries.size() == 0)
			return;
		for (IPTTNumber pttEntry : pttEntries){
			// getType() is converted with toInteger(). 0 is sent as other, 1 as home and 2 as
			// work, and any other value is skipped.
			int type = pttEntry.getType().toInteger();
			String number = pttEntry.getNumber();
			if (number==null || number.length()<=0){
				continue;
			}
			switch (type){
				case 1:
					pabContact.setAttribute( "cpabPTTHome", number);
					break;
				case 2:
					pabContact.setAttribute( "cpabPTTWork", number);
					break;
				case 0:
					pabContact.setAttribute( "cpabPTTOther", number);
					break;
			}
		}
	}


	/**
	 * Map a pabContact ptt number to it's associated IRawContact ptt entries
	 *
	 * Modfies rawContact with the new PTT numbers...
	 *
	 * @param pabContact
	 * @param rawContact
	 */
	private static void mapToPTTNumbers(PABRawContact pabContact, IRawContact rawContact){
		// Get access to the raw contact attributes...
		Collection<IDataEntry> dataEntries = rawContact.getDataEntries();
		Ln.d( "mapToPTTNumbers - found %d dataEntries",
			dataEntries.size());

		// Get access to all of the raw contact's ptt entries
		Collection<IPTTNumber> pttEntries = rawContact.getDataEntriesOfType( IPTTNumber.class, null);
		Ln.d( "have %d IPTTNumber entries",
			pttEntries.size());
		//Remove entries which are HOME, WORK or OTHER
		Collection<IPTTNumber> remove = new ArrayList<IPTTNumber>();
		// Types 0, 1 and 2 are replaced, matching what mapFromPTTNumbers sends. PTT numbers of
		// other types are kept.
		for(IPTTNumber site : pttEntries){
			int type = site.getType().toInteger();
			switch(type){
				case 1:
				case 2:
				case 0:
					remove.add(site);
					break;
				default:
					continue;
			}
		}
		// First, delete the entries
		dataEntries.removeAll(remove);
		// Now, add the PAB's entries
		Collection<IPTTNumber> pttNums = pabContact.getPttAttributes();
		if(pttNums.size() > 0){
			dataEntries.addAll(pttNums);
		}
	}

	/**********************************************************************
	 * 				
	 * 					Connected Friend Mapping Helpers
	 *               
	 **********************************************************************/

	/**
	 * Map a pabContact connected friend to it's associated IRawContact connected friend entry
	 *
	 * Modfies rawContact with the new connected friend...
	 *
	 * @param pabContact
	 * @param rawContact
	 */
	private static void mapToConnected(PABRawContact pabContact, IRawContact rawContact){
		// Get access to the raw contact attributes...
		Collection<IDataEntry> dataEntries = rawContact.getDataEntries();
		Ln.d( "mapToConnected - found %d dataEntries",
			dataEntries.size());

		// Get access to all of the raw contact's friend request entries
		Collection<IConnect> connectedFriendEntry = rawContact.getDataEntriesOfType( IConnect.class, null);
		Ln.d( "have %d IConnect entries",
			connectedFriendEntry.size());
		// Remove the all entries
		dataEntries.removeAll(connectedFriendEntry);
		// Now, add the PAB's friend request entry
		IConnect pabInvites = pabContact.getConnectedFriendAttributes();
		if(pabInvites != null){
			dataEntries.add(pabInvites);
		}
	} 
	
	/**********************************************************************
	 * 				
	 * 					Social Mapping Helpers
	 *               
	 **********************************************************************/

	/**
	 * Map a pabContact social profile & status to it's associated IRawContact social entry
	 *
	 * Modfies rawContact with the new profile & status...
	 *
	 * @param pabContact
	 * @param rawContact
	 */
	private static void mapToSocial(PABRawContact pabContact, IRawContact rawContact){
		// Get access to the raw contact attributes...
		Collection<IDataEntry> dataEntries = rawContact.getDataEntries();
		Ln.d( "mapToSocial - found %d dataEntries",
			dataEntries.size());

		// Get access to all of the raw contact's social entries
		Collection<ISocial> socialEntry = rawContact.getDataEntriesOfType( ISocial.class, null);
		Ln.d( "have %d ISocial entries",
			socialEntry.size());
		// Remove the all entries
		dataEntries.removeAll(socialEntry);
		// Now, add the PAB's social profile & status entry
		ISocial pabSocial = pabContact.getSocialAttributes();
		if(pabSocial != null){
			dataEntries.add(pabSocial);
		}
	}

	/**********************************************************************
	 *
	 *			Photo Mapping Helpers
	 *
	 **********************************************************************/


	/**
	 * Map a IPhoto object to the pabRawContact.
	 *
	 * Modifies pabRawContact to contain the attributes for an IPhoto
	 *
	 * @param pabRawContact
	 * @param photoEntries
	 */
	private static void mapFromPhoto(PABRawContact pabRawContact, Collection<IPhoto> photoEntries){
		Ln.d( "mapFromPhoto - found %d photoEntries",
			photoEntries.size());
		// With no photo entry, an empty photo is sent explicitly instead of sending nothing.
		if (photoEntries.size() == 0){
			pabRawContact.setEmptyPhoto();
			return;
		}
		byte[] photo = null;
		// The loop has no break, so the last photo entry is used. This differs from names,
		// organizations and notes, where the first entry is used.
		for (IPhoto photoEntry : photoEntries){
			photo = photoEntry.getPhoto();
		}
		if (photo == null || photo.length == 0){
			pabRawContact.setEmptyPhoto();
		}
		else {
			//See if partially or completely the same
			TableSyncChangelogItem changelog = tableSyncChangelog.getChangelogFromPIMId( pabRawContact.getItemId() );
			if (changelog != null){
				String oldSize = changelog.getPhotoSize();
				String photoSize = String.valueOf(photo.length);
				if (oldSize.equalsIgnoreCase(photoSize)){
					//Photo file size is the same
					byte[] oldPartial = changelog.getPhotoPartial();
					byte[] newPartial = generatePhotoPartial( photo );
					if (Arrays.equals(oldPartial, newPartial)){
						//It's the same, do nothing
					}
				}
			}
		}
	}

	/** 
	 * This method is responsible for taking a byte[] of image data and converting it to a smaller byte[].
	 * This is used to generate a portion of the contact image to be used in comparison to check 
	 * for photo changes for contacts
	 * @param photo Byte array of the image data
	 * @return Byte array of image data to be used as hash to compare with other images
	 */
	public static byte[] generatePhotoPartial(byte[] photo) {
		Ln.d( "generatePhotoPartial - ");
		// A null or empty photo gives null, never an empty array.
		if( photo == null || photo.length == 0 ){
			photo = null;
		}
		else {
			// Photos of 16 bytes or fewer are returned as the same array. Longer photos give a
			// 16-byte array made of the first 8 and last 8 bytes. For example, a 100-byte photo
			// gives bytes 0 to 7 followed by bytes 92 to 99. Two photos of equal length that
			// differ only in the middle produce equal partials.
			if (photo.length > 16){
				byte[] photoPartial = new byte[16];
				//First 8 bytes will be the first 8 bytes of the image
				System.arraycopy(photo, 0, photoPartial, 0, 8);
				//Last 8 bytes will be the last 8 bytes of the image
				System.arraycopy(photo, photo.length-8, photoPartial, 8, 8);
				photo = photoPartial;
			}
		}
		return photo;
	}

	/**********************************************************************
	 *
	 * 	Aggregate Mapping Helpers
	 *
	 **********************************************************************/

	/**
	 * Map an IContactMetadata name source for the pabAggregateContact
	 *
	 * Modifies pabContact to contain the raw contact providing the name
	 *
	 * @param pabContact
	 * @param nameSource
	 */
	private static void mapFromLinkRawNameContact( PABAggregateContact pabContact, Pair<IRawContactId, IDataEntryId> nameSource ) {
		Ln.d( "mapFromLinkRawNameContact - ");
		// Nothing is set when the metadata has no name source or no raw contact id in it.
		if( null != nameSource && null != nameSource.first ) {
			String rawContactId = nameSource.first.asString();
			String pabId = SyncQueue.getSyncQueue().lookupAddressBookId( rawContactId );
			pabContact.setAttribute( "cpabLinkRawNameContact",
				pabId + PIM_ID_SEPARATOR + rawContactId );
		}
	}

	/**
	 * Map an IContactMetadata photo source for the pabAggregateContact
	 *
	 * Modifies pabContact to contain the raw contact providing the photo
	 *
	 * @param pabContact
	 * @param photoSource
	 */
	private static void mapFromListRawPhotoContact( PABAggregateContact pabContact, Pair<IRawContactId, IDataEntryId> photoSource ) {
		Ln.d( "mapFromListRawPhotoContact - ");
		// Nothing is set when the metadata has no photo source or no raw contact id in it.
		if( null != photoSource && null != photoSource.first ) {
			String rawContactId = photoSource.first.asString();
			String pabId = SyncQueue.getSyncQueue().lookupAddressBookId( rawContactId );
			pabContact.setAttribute( "cpabLinkRawPhotoContact",
				pabId + PIM_ID_SEPARATOR + rawContactId );
		}
	}

	/**
	 * Map the IContactMetadata raw contact ids for the pabAggregateContact
	 *
	 * Modifies pabContact to contain the aggregated raw contacts
	 *
	 * @param pabContact
	 * @param rawContactIds
	 */
	private static void mapFromRawContacts( PABAggregateContact pabContact, Collection<IRawContactId> rawContactIds ) {
		Ln.d( "mapFromRawContacts - ");
		if( null != rawContactIds && 0 < rawContactIds.size()) {
			Ln.d( "Raw Contacts Size  : %d", rawContactIds.size());
			for( IRawContactId id : rawContactIds ) {
				if( null != id ) {
					String rawContactId = id.asString();
					// The lookup here is given the id object, while the name and photo helpers
					// pass the id string.
					String pabId = SyncQueue.getSyncQueue().lookupAddressBookId( id );
					pabContact.setAttribute( "cpabRawContacts",
						pabId + PIM_ID_SEPARATOR + rawContactId );
				}
			}
		}
	}
}
