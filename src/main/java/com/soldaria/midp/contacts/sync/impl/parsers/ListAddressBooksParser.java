package com.soldaria.midp.contacts.sync.impl.parsers;

import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.contacts.sync.impl.TableAddressBookItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser for the pab/ListAddressBooks response.
 */
public class ListAddressBooksParser extends BasicApplinkResponseParser {

	/**
	 * constructor 
	 * @param response : json object of the response
	 */
	public ListAddressBooksParser(JSONObject response) {
		super(response, "pab/ListAddressBooks");
	}
	
	/**
	 * parse the ListAddressBooks command response and return the address book items
	 * @return list of TableAddressBookItem objects
	 */
	public ArrayList<TableAddressBookItem> getList() {
		JSONObject json;
		JSONArray addrBooks;
		ArrayList<TableAddressBookItem> addrList = new ArrayList<TableAddressBookItem>();
		
		// A missing "addressBooks" array yields an empty list.
		addrBooks = response.optJSONArray(JSON_ADDRESSBOOKS);
		
		if (addrBooks != null) {
			for (int i = 0; i < addrBooks.length(); i++) {
				// addressbook
				json = addrBooks.optJSONObject(i);
				
				if (json == null) {
					Ln.d("Failed to parse addressBook (index %d)", i);
					continue;
				}

				// The id comes from the book object itself, while name, type and sync adaptor
				// names come from its attributes.
				String id = json.optString(JSON_ID, null);
				
				// attributes
				json = json.optJSONObject(JSON_ATTRIBUTES);
				
				if (json == null) {
					Ln.d("Failed to parse addressBook attributes (index %d)", i);
					continue;
				}

				// name & type
				String name = json.optString(JSON_NAME, null);
				int type = json.optInt(JSON_TYPE, -1);
				
				// Books lacking an id, name or type are skipped. Because -1 marks a missing type,
				// a book whose type is actually -1 is skipped too.
				if (name == null || id == null || type == -1) {
					Ln.d("Failed to parse addressBook values (index %d)", i);
					continue;
				}
				
				// sync adaptor account & service names
				String syncAdaptorAccountName = json.optString(JSON_SYNC_ADAPTOR_ACC_NAME, null);
				String syncAdaptorServiceName = json.optString(JSON_SYNC_ADAPTOR_SVC_NAME, null);
				
				// build the address book item
				TableAddressBookItem addrBook = new TableAddressBookItem();
				addrBook.setAddressBookId(id);
				addrBook.setAddressBookName(name);
				addrBook.setAddressBookType(type);
				addrBook.setSyncAdaptorAccountName(syncAdaptorAccountName);
				
				// Only types 3, 4 and 5 set an account type, and type 5 also replaces the account
				// name. Other types leave the account type unset.
				switch (type) {
				case 3:
					// account type is the part after the last '|' of the service name
					addrBook.setSyncAdaptorAccountType(syncAdaptorServiceName.substring(syncAdaptorServiceName.lastIndexOf('|') + 1));
					break;
				case 4:
					addrBook.setSyncAdaptorAccountType(Utils.connectAccountType());
					break;
				case 5:
					addrBook.setSyncAdaptorAccountName(Utils.getConnectionsAccountName());
					addrBook.setSyncAdaptorAccountType(Utils.connectAccountType());
					break;
				default:
					break;
				}
				
				addrBook.setSyncAdaptorServiceName(syncAdaptorServiceName);
				
				addrList.add(addrBook);
			} // for (int i = 0; i < addrBooks.length(); i++)
		} // if (addrBooks != null)
		
		return addrList;
	}
}
