package com.soldaria.midp.contacts.sync.impl.parsers;

import com.soldaria.android.utils.Ln;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base for the response parsers: keeps the response JSON and command name, plus the error fields
 * read from the first "error" entry.
 */
public class BasicApplinkResponseParser {
	// synccontacts common json fields
	public static final String JSON_SUCCESS 		= "success";
	public static final String JSON_ERROR 			= "error";
	public static final String JSON_COMMAND_ID 		= "commandId";
	public static final String JSON_RESULT 			= "result";
	public static final String JSON_MESSAGE 		= "message";
	public static final String JSON_INFORMATION 	= "information";
	public static final String JSON_SERVER_CODE 	= "serverCode";
	public static final String JSON_RESULTS 		= "results";
	
	// synccontacts ListAddressBook json fields
	public static final String JSON_ADDRESSBOOKS 	= "addressBooks";
	public static final String JSON_ADDRESSBOOK 	= "addressBook";
	public static final String JSON_ID 				= "id";
	public static final String JSON_NAME 			= "name";
	public static final String JSON_TYPE 			= "type";
	public static final String JSON_SYSTEM 			= "system";
	public static final String JSON_ATTRIBUTES 		= "attributes";
	public static final String JSON_CONTACTS 		= "contacts";
	public static final String JSON_GROUPS 			= "groups";	
	public static final String JSON_SYNC_KEY 		= "syncKey";
	public static final String JSON_NEXT_PAGE 		= "nextPage";
	public static final String JSON_ADDRESSBOOK_ID	= "@addressBookId";
	public static final String JSON_SYNC_ADAPTOR_ACC_NAME 	= "syncAdaptorAccountName";
	public static final String JSON_SYNC_ADAPTOR_SVC_NAME 	= "syncAdaptorServiceName";

	private static final String VALUE_FALSE = "false";
	private static final String VALUE_TRUE = "true";
	
	// List Changes json fields
	public static final String JSON_IS_AGGREGATED = "isAggregated";
	public static final String JSON_OP_TYPE = "opType";
	
	// ReadContacts json fields
	public static final String JSON_FAILED_ID 			= "failedId";
	public static final String JSON_DESTINATION_SET 	= "destinationSet";
	public static final String JSON_USERNAME 			= "username";
	public static final String JSON_SERVICENAME 		= "serviceName";
	public static final String JSON_DESTINATIONS 		= "destinations";
	public static final String JSON_IS_TRASH 			= "isTrash";
	
	// ExecuteBatch json fiedls
	public static final String JSON_RESPONSES = "responses";
	public static final String JSON_CODE = "code";

	// error json status
	private int errorResult;
	private String errorMsg;
	private String errorInfo;
	private int errorServerCode;

	protected JSONObject response;
	protected String applinkCommand;

	public BasicApplinkResponseParser(JSONObject response, String cmd) {
		this.response = response;
		applinkCommand = cmd;
		
		errorResult = 0;
		errorMsg = null;
		errorInfo = null;
		errorServerCode = 0;
	}
	
	/**
	 * checks for success field in response, returns false if it is not there
	 * @return true for success, false otherwise
	 */
	public boolean isSuccess() {
		String success;
		boolean ret = false;
		
		// A null or empty response counts as failure. A missing "success" field reads as "false",
		// and only a case-insensitive "true" passes.
		if (response != null && response.length() != 0) {
			success = response.optString(JSON_SUCCESS, VALUE_FALSE);
			Ln.d("isSuccess - cmd : %s returned %s", applinkCommand, success);
			ret = success.equalsIgnoreCase(VALUE_TRUE);
		}
		
		return ret;
	}
	
	/**
	 * Parse error json response in the form of [{ "serverCode":0, "message" : null, "information": null, "result": 0}]
	 * @return true for success, false otherwise
	 */
	private boolean parseErrorResponse() {
		JSONObject json;
		JSONArray errors;
		boolean ret = false;
		
		// Only the first entry of the error array is read and later entries are ignored. On any
		// failure the error fields keep their previous values, which are the constructor defaults
		// unless an earlier call filled them.
		if (response != null && response.length() != 0) {
			errors = response.optJSONArray(JSON_ERROR);
			if (errors != null && errors.length() != 0) {
				json = errors.optJSONObject(0);
				if (json != null && json.length() != 0) {
					errorResult = json.optInt(JSON_RESULT, 0);
					// A missing message or information field gives null, while a missing result or
					// serverCode gives 0.
					errorMsg = json.optString(JSON_MESSAGE, null);
					errorInfo = json.optString(JSON_INFORMATION, null);
					errorServerCode = json.optInt(JSON_SERVER_CODE, 0);
					ret = true;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * log the error data
	 * @param errorCode : error code
	 * @param method : command
	 * @param url : command url
	 */
	public void logError(int errorCode, String method, String url) {
		// The error body is parsed here, so the error getters return the constructor defaults (0
		// and null) until logError has run.
		if (!parseErrorResponse()) {
			Ln.d("Error [%d] : %s for [%s] Failed to parse JSON error response", errorCode, method, url);
		} else {
			Ln.d("Error [%d] : %s for [%s] JSON error message", errorCode, method, url);
			Ln.d("errorResult     : %s", getErrorResult());
			Ln.d("errorMsg        : %s", getErrorMsg());
			Ln.d("errorInfo       : %s", getErrorInfo());
			Ln.d("errorServerCode : %s", getErrorServerCode());
		}
	}
	
	/**
	 * @return the errorResult
	 */
	public int getErrorResult() {
		return errorResult;
	}
	
	/**
	 * @return the errorMsg
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * @return the errorInfo
	 */
	public String getErrorInfo() {
		return errorInfo;
	}

	/**
	 * @return the errorServerCode
	 */
	public int getErrorServerCode() {
		return errorServerCode;
	}
	
	/**
	 * return string of the key, default if the key is not in the map
	 * @param key : key
	 * @param def : default value
	 * @return value mapped by the key in the map else def
	 */
	public String getString(String key, String def) {
		String data;
		
		// A missing key yields def. Unlike isSuccess, this does not check for a null response.
		data = response.optString(key, null);
		return data != null ? data : def;
	}
}
