package com.soldaria.midp.contacts.sync.impl.parsers;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.contacts.sync.impl.ApplinkErrorItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * pabErrorIds is never cleared, so failed ids accumulate over repeated parseDeleteErrors calls on
 * one parser.
 */
public class DeleteItemsParser extends BasicApplinkResponseParser {
	private ArrayList<String> pabErrorIds;
	
	/**
	 * constructor 
	 * @param response : json object of the response
	 * @param cmd : command string
	 */
	public DeleteItemsParser(JSONObject response, String cmd) {
		super(response, cmd);
		pabErrorIds = new ArrayList<String>();
	}

	/**
	 * parse the error entries of a delete response and return them as error items;
	 * the failed ids are collected as well
	 * @param ignoreCount : offset added to the error index in the log
	 */
	public ArrayList<ApplinkErrorItem> parseDeleteErrors(int ignoreCount) {
		JSONObject json;
		JSONArray errorArray;
		ArrayList<ApplinkErrorItem> parsedErrors = new ArrayList<ApplinkErrorItem>();
		
		// A missing or empty "error" array returns an empty list and adds no ids.
		errorArray = response.optJSONArray(JSON_ERROR);
		
		if (errorArray == null || errorArray.length() == 0) {
			Ln.d("no errors found in the response");
			return parsedErrors;
		} else {
			Ln.d("Found %d errors", errorArray.length());
		}
		
		for (int i = 0; i < errorArray.length(); i++) {
			// Entries that are not JSON objects are skipped and appear in neither the returned
			// list nor the id list.
			json = errorArray.optJSONObject(i);
			if (json != null) {
				ApplinkErrorItem pimObj = new ApplinkErrorItem();
				
				pimObj.setServerCode(json.optInt(JSON_SERVER_CODE, 0));
				pimObj.setMessage(json.optString(JSON_MESSAGE, ""));
				pimObj.setInformation(json.optString(JSON_INFORMATION, ""));
				pimObj.setResult(json.optInt(JSON_RESULT, 0));
				// A missing failedId is stored as "" in both the item and the id list.
				String id = json.optString(JSON_FAILED_ID, "");
				pimObj.setFailedId(id);
				pabErrorIds.add(id);
				
				// ignoreCount only shifts the logged index, e.g. ignoreCount 10 and i 2 log "Error
				// [12]".
				Ln.d("Error [%d] : DeleteContacts JSON error message", ignoreCount + i);
				Ln.d("Delete error %d", i);
				Ln.d("serverCode  : " + pimObj.getServerCode());
				Ln.d("message     : " + pimObj.getMessage());
				Ln.d("information : " + pimObj.getInformation());
				Ln.d("result      : " + pimObj.getResult());
				Ln.d("failedId    : " + pimObj.getFailedId());
				
				// save the parsed data
				parsedErrors.add(pimObj);
			}
		}
		
		return parsedErrors;
	}
	
	/**
	 * get the list of failed ids
	 */
	public ArrayList<String> getErrorIdList() {
		return pabErrorIds;
	}
}
