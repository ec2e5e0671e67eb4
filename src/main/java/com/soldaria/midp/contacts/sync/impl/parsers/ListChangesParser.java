package com.soldaria.midp.contacts.sync.impl.parsers;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.contacts.sync.impl.PABAggregateContact;
import com.soldaria.midp.contacts.sync.impl.PABGroup;
import com.soldaria.midp.contacts.sync.impl.PABItem;
import com.soldaria.midp.contacts.sync.impl.PABRawContact;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListChangesParser extends BasicApplinkResponseParser {

	/**
	 * constructor 
	 * @param response : json object of the response
	 */
	public ListChangesParser(JSONObject response) {
		super(response, "pab/ListChanges");
	}

	/**
	 * get the updated sync key
	 * @return sync key
	 */
	public String getSyncKey() {
		// A missing syncKey yields "0".
		return response.optString(JSON_SYNC_KEY, "0");
	}

	/**
	 * get the next page index
	 * @return next page index, -1 if there is none
	 */
	public int getSyncPageIndex() {
		// -1 is the same default TableSyncItem starts with.
		return response.optInt(JSON_NEXT_PAGE, -1);
	}
	
	/**
	 * parse the json response from ListChanges command and create PABRawContact/PABAggregateContact 
	 * items for the contact and return the list of contact items
	 * @param contactList : list of contact items
	 * @param startUsersABId : addressbook id whose contacts become PABAggregateContact items
	 */
	public void getContacts(ArrayList<PABItem> contactList, String startUsersABId) {
		JSONObject json;
		JSONArray contacts, array;
		String itemId;
		int opType;
		PABItem pimObj;
		
		contacts = response.optJSONArray(JSON_CONTACTS);
		
		if (contacts == null || contacts.length() == 0) {
			Ln.d("no contacts found in the response");
			return;
		} else {
			Ln.d("Found %d contacts", contacts.length());
		}
			
		for (int i = 0; i < contacts.length(); i++) {
			json = contacts.optJSONObject(i);
			
			if (json != null) {
				// get id & op type
				itemId = json.optString(JSON_ID);
				// A missing id reads as "" and a missing opType as 0.
				opType = json.optInt(JSON_OP_TYPE);
				
				// look for attributes
				json = json.optJSONObject(JSON_ATTRIBUTES);
				
				// Contacts without attributes or without an @addressBookId array are skipped.
				if (json == null) {
					continue;
				}

				// Get the addressbook id		
				JSONArray abIDArray = json.optJSONArray(JSON_ADDRESSBOOK_ID);
				if (abIDArray == null) {
					Ln.d("Couldn't find an AddressBook Id for this contact, skipping to next contact");
					continue;
				}

				// get the 1st addressbook id
				String abID = abIDArray.optString(0, "");
				
				if (abID.equalsIgnoreCase(startUsersABId)) {
					pimObj = new PABAggregateContact();
				} else {
					pimObj = new PABRawContact();
				}
				
				pimObj.setAddressBookId(abID);
				pimObj.setItemId(itemId);
				pimObj.setOperationType(opType);

				// check each key
				JSONArray names = json.names();
				
				if (names != null) {
					// write the fields
					for (int j = 0; j < names.length(); j++) {
						String key = names.optString(j);
		
						// get the value
						array = json.optJSONArray(key);
						if (array != null) {
							for (int k = 0; k < array.length(); k++) {
								String value = array.optString(k);
								if (value != null && value.length() != 0) {
									pimObj.setAttribute(key, value);
								}
							}
						}
					}
				}
				
				contactList.add(pimObj);
			}
		}
	}
	
	/**
	 * parse the json response from listchanges command and create PABGroup items for the groups 
	 * and add to the group list
	 * @param contactList : list the group items are added to
	 */
	public void getGroups(ArrayList<PABItem> contactList) {
		JSONObject json;
		JSONArray groups, array;
		String id;
		int opType;
		PABItem pimObj;
		
		groups = response.optJSONArray(JSON_GROUPS);
		
		if (groups == null || groups.length() == 0) {
			Ln.d("no groups found in the response");
			return;
		} else {
			Ln.d("Found %d groups", groups.length());
		}
		
		for (int i = 0; i < groups.length(); i++) {
			json = groups.optJSONObject(i);
			if (json != null) {
				id = json.optString(JSON_ID);
				opType = json.optInt(JSON_OP_TYPE);
				json.optString(JSON_SYSTEM);
				
				json = json.optJSONObject(JSON_ATTRIBUTES);
				
				if (json == null) {
					continue;
				}
				
				// Get the addressbook id
				JSONArray abIDArray = json.optJSONArray(JSON_ADDRESSBOOK_ID);
				if (abIDArray == null) {
					Ln.d("Couldn't find an AddressBook Id for this group, skipping to next contact");
					continue;
				}
				
				// get the 1st addressbook id
				String abID = abIDArray.optString(0, "");
				
				pimObj = new PABGroup();
				pimObj.setAddressBookId(abID);
				pimObj.setItemId(id);
				pimObj.setOperationType(opType);

				// check each key
				JSONArray names = json.names();
				
				if (names != null) {
					// write the fields
					for (int j = 0; j < names.length(); j++) {
						String key = names.optString(j);
						
						// get the value
						array = json.optJSONArray(key);
						if (array != null) {
							for (int k = 0; k < array.length(); k++) {
								String value = array.optString(k);
								if (value != null && value.length() != 0) {
									pimObj.setAttribute(key, value);
								}
							}
						}
					}
				}
				
				contactList.add(pimObj);
			}
		}
	}
}
