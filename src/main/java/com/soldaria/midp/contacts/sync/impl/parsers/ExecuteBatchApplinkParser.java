package com.soldaria.midp.contacts.sync.impl.parsers;

import android.util.Pair;
import android.util.SparseArray;

import com.soldaria.android.utils.Ln;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps each ExecuteBatch response's commandId to a pair of its result code and detail text.
 */
public class ExecuteBatchApplinkParser extends BasicApplinkResponseParser {

	public ExecuteBatchApplinkParser(JSONObject response, String cmd) {
		super(response, cmd);
	}
	
	/**
	 * Returns an empty array when success is not "true" or "responses" is missing. Malformed
	 * entries are skipped one by one.
	 */
	public SparseArray<Pair<Integer, String>> parse() {
		JSONArray results;
		JSONObject json;
		String commandId;
		String errorCode;
		SparseArray<Pair<Integer, String>> opResults = new SparseArray<Pair<Integer,String>>();
		
		Ln.d("parseExecuteBatchResponse - ");
		if (isSuccess()) {
			results = response.optJSONArray(JSON_RESPONSES);
			if (results == null) {
				Ln.d("Failed to parse ExecuteBatch response");
				return opResults;
			}
			
			for (int i = 0; i < results.length(); i++) {
				json = results.optJSONObject(i);
				if (json == null) {
					Ln.d("Failed to parse ExecuteBatch response(index %d)", i);
					continue;
				}

				// commandId
				commandId = json.optString(JSON_COMMAND_ID, null);
				JSONArray resultArray = json.optJSONArray(JSON_RESULTS);
				if (commandId == null || resultArray == null) {
					Ln.d("Failed to parse ExecuteBatch response(index %d)", i);
					continue;
				}
				
				// result
				json = resultArray.optJSONObject(0);
				if (json == null) {
					Ln.d("Failed to parse ExecuteBatch response(index %d)", i);
					continue;
				}
				
				// error code
				errorCode = json.optString(JSON_CODE, null);
				if (errorCode == null) {
					Ln.d("Failed to parse ExecuteBatch response(index %d)", i);
					continue;
				}

				String info;
				// Code 0 pairs with the result id. Any other code pairs with message and
				// information joined by " : ", e.g. "x" and "y" give "x : y". Codes are parsed as
				// integers, and non-numeric text throws NumberFormatException out of parse.
				if (Integer.valueOf(errorCode) == 0) {
					info = json.optString(JSON_ID);
					if (info == null) {
						info = "";
					}
				} else {
					info = json.optString(JSON_MESSAGE);
					String information = json.optString(JSON_INFORMATION);
					
					if (info != null || information != null) {
						info += (" : " + information);
					} else {
						Ln.d("ExecuteBatch returned error code but no further information (index %d)", i);
						continue;
					}
				}
				
				// finally add to sparse array
				Pair<Integer, String> result = new Pair<Integer, String>(Integer.valueOf(errorCode), info);
				// Command ids must be numeric. A repeated commandId replaces the earlier pair.
				opResults.put(Integer.valueOf(commandId), result);
			} // for (int i = 0; i < results.length(); i++) 
		} // if (isSuccess())

		return opResults;
	}
}
