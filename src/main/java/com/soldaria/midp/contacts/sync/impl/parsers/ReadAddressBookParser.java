/*
 * Reads the name and id from the address book object of a ReadAddressBook response, returning an
 * empty string when that object is absent.
 */
package com.soldaria.midp.contacts.sync.impl.parsers;

import org.json.JSONObject;

public class ReadAddressBookParser extends BasicApplinkResponseParser {

	/**
	 * constructor 
	 * @param response : json object of the response
	 */
	public ReadAddressBookParser(JSONObject response) {
		super(response, "pab/ReadAddressBook");
	}
	
	public String getName() {
		JSONObject json;

		json = response.optJSONObject(JSON_ADDRESSBOOK);
		return json != null ? json.optJSONObject(JSON_ATTRIBUTES).optString(JSON_NAME) : "";
	}
	
	public String getId() {
		JSONObject json = response.optJSONObject(JSON_ADDRESSBOOK);
		
		// optString without a default yields an empty string when the id key is missing.
		return json != null ? json.optString(JSON_ID) : "";
	}
}
