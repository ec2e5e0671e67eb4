package com.soldaria.midp.contacts.sync.impl;

import android.net.Uri;

import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * contactMap holds three string lists keyed by the constants below. Each entry is a changelog id
 * that is resolved through SyncQueue.
 */
public class PABAggregateContact extends PABItem {
	
	private static final String CPABAGG_LINK_RAW_NAMECONTACT = "cpabLinkRawNameContact";
	private static final String CPABAGG_LINK_RAW_PHOTOCONTACT = "cpabLinkRawPhotoContact";
	private static final String CPABAGG_RAW_CONTACTS = "cpabRawContacts";
	
	/**
	 * All three lists are created empty, so getRawContacts finds an empty list rather than a
	 * missing key.
	 */
	public PABAggregateContact() {
		super();
		
		// Now initialise the HashMap - with empty
		contactMap.put(PABAggregateContact.CPABAGG_LINK_RAW_NAMECONTACT, new ArrayList<String>());
		contactMap.put(PABAggregateContact.CPABAGG_LINK_RAW_PHOTOCONTACT, new ArrayList<String>());
		contactMap.put(PABAggregateContact.CPABAGG_RAW_CONTACTS, new ArrayList<String>());
	}
	
	/**
	 * Treats the attribute value as a changelog id and turns that item's PIM id into a raw contact
	 * id. Returns null if the attribute, the changelog item or its PIM id is missing or empty.
	 */
	public IRawContactId getSourceId(String field) {
		IRawContactId rawId = null;
		
		String sourceId = getAttribute(field);
		if ((sourceId == null) || (sourceId.length() == 0)) return rawId;
		
		TableSyncChangelogItem item = SyncQueue.getSyncQueue().getPABChangelogItem(sourceId);
		if (item == null) return rawId;
		
		String uriStr = item.getPimId();
		if ((uriStr == null) || (uriStr.length() == 0)) return rawId;
		
		rawId = transactionFactory.createRawContactID(Uri.parse(uriStr));
		
		return rawId;
	}
	
	
	public Collection<IRawContact> getRawContacts() {
		Collection<IRawContact> rawContacts = new ArrayList<IRawContact>(); 
		
		// if we haven't got any raw contact IDs return the empty collection
		ArrayList<String> list = this.contactMap.get(PABAggregateContact.CPABAGG_RAW_CONTACTS);
		
		if ((list == null) || (list.size() == 0)) return rawContacts;
		
		// Entries that are empty, have no changelog item, or fail to read are skipped, so the
		// result can be shorter than the list.
		for (int ii = 0; ii < list.size(); ++ii) {
			String rawId = list.get(ii);
			if ((rawId == null) || (rawId.length() == 0)) continue;
			
			Ln.d("Have a raw Id of [%s]", rawId);
			
			// so we have a Id of the slot record, next p/u the record and get the uri
			TableSyncChangelogItem item = SyncQueue.getSyncQueue().getPABChangelogItem(rawId);
			if (item != null) {
				String pimId = item.getPimId();
				
				Ln.d("Have a pim raw Id of [%s]", pimId);
				
				// Create android compatible abstract ID
				try {
					IRawContactId entityId = transactionFactory.createRawContactID(Uri.parse(pimId));
					IRawContact rawContact = addressBook.read(entityId);
					
					rawContacts.add(rawContact);
				}
				catch (Exception e) {
					Ln.d("Unable to read in IRawContact");
					e.printStackTrace();
				}
			}
		}
		
		return rawContacts;
	}

    /**
     * return this contact as a List of NameValuePair fields
     * so it can be easily transmitted to the server..
     */
    public List<NameValuePair> toNameValuePairList(Boolean addKey) {
        // cpabClientPIMID always comes first, followed by the three lists in a fixed order.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        
        nvps.add(new BasicNameValuePair("cpabClientPIMID", getItemId()));
        
        this.generateValues(nvps, PABAggregateContact.CPABAGG_LINK_RAW_NAMECONTACT, addKey);
 
        this.generateValues(nvps, PABAggregateContact.CPABAGG_LINK_RAW_PHOTOCONTACT, addKey);

        this.generateValues(nvps, PABAggregateContact.CPABAGG_RAW_CONTACTS, addKey);
        
        return nvps;
    }
    
    /**
     * For operation 1 the aggregate is found through the first raw contact, and any other value
     * parses pimId as the contact URI. The aggregate id is returned only for operation 1.
     * Otherwise, or after any exception, the result is null.
     */
    public String handlePIMItem(String pimId, String pabId, int operation) {
    	Ln.d("handlePIMItem - (Aggregate)");
		
		Ln.d("pimId [%s], pabId [%s], opType [%d]", pimId, pabId, operation);
		
		IContact contact = null;
		String id = null;
		
		try {
			// If this is an Add operation, we do not have the aggregate contact id, so we need to get one of the raw contacts
			
			if (operation == 1) {
				// get the aggregated contact id from any of the raw ids in this contact
				Collection<IRawContact> rawContacts = getRawContacts();
				if (rawContacts != null && rawContacts.size()==0){
					Ln.d("No raw contacts associated with this aggregate add received from the server, returning!");
					return null;
				}
				// Only the first raw contact that could be read is used to locate the aggregate.
				Iterator<IRawContact> iter = rawContacts.iterator();
				IRawContact firstRawContact = (IRawContact)iter.next();
				Ln.d("first raw contact Id is : %s",firstRawContact.getId().asString());

				// read in the IContact object
				contact = addressBook.read(firstRawContact.getAggregatedContactId());
				id = contact.getId().asString();
				Ln.d("Got a aggregate contact Id of %s", id);
			}
			else {
				
				// We have the aggregate id
				IContactId contactId = transactionFactory.createContactID(Uri.parse(pimId));
				contact = addressBook.read(contactId);
				
			}
			
			if (contact != null) {
				
				// Populate the IContact object with the values in this aggregate contact object
				SyncPABMappings.convertToIContact(contact, this);
	
				// Ok update the PIM IContact with the information received from the server, hopefully we
				// won't get any exceptions!
				addressBook.update(contact);
				
				// The changelog is written only after the update succeeds. An exception from
				// update skips this step.
				this.updateChangelogItem(contact, pabId, operation);
								
			}
			else {
				Ln.d("Still haven't got a IContact object, nothing else we can do so returning");
			}
		}
		catch(Exception e) {
			Ln.d("Exception caught in handlePIMContact (Aggregate)");
			e.printStackTrace();
		}
		
		return id;
    }
        
    private void updateChangelogItem(IContact contact, String pabId, int operation) {
		Ln.d("updateChangelogItem - ");
		
		TableSyncChangelogItem item = null;
		boolean addItem = false;

		// Only operation 2 reuses an existing changelog item looked up by pabId. Otherwise, or
		// when none is found, a new item is added.
		if (operation == 2) {
			item = SyncQueue.getSyncQueue().getPABChangelogItem(pabId);
		}
		
		if (item == null) {
			item = new TableSyncChangelogItem();
			addItem = true;
		}
		
		// Dont forget to update the changelog!
		String uri = contact.getId().asString();
		// 47 is the '/' character, so the PIM id is the last path segment. For example, "a/b/123"
		// gives "123". With no slash, -1 + 1 = 0 keeps the whole string.
		String pimId = uri.substring(uri.lastIndexOf(47)+1);
		
		// Version, hash, retry count and the photo fields are overwritten on every write, whether
		// the item is added or updated.
		item.setType(2);
		item.setPimId(pimId);
		item.setPabId(pabId);
        item.setVersion(String.valueOf(contact.getVersion()));
        item.setHash(contact.getHashValue());
        item.setPhotoSize("0");
        item.setPhotoPartial(null);
        item.setPhotoUrl("");
        item.setAddressbookId(SyncQueue.getSyncQueue().lookupAggregateAddressBookId());
        item.setLookupUri(uri);
        item.setRetryCount(0);
        item.setCheckForPhoto(false);
        
        if (addItem) {
        	SyncQueue.getSyncQueue().addChangelogItem(item);
        }
        else {
        	SyncQueue.getSyncQueue().updateChangelogItem(item);
        }
	}
}
