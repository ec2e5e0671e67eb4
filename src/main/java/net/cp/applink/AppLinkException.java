package net.cp.applink;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error of an AppLink request: an HTTP error status, or a response the server marked as failed.
 */
public class AppLinkException extends Exception {
	private static final long serialVersionUID = 1L;

	// HTTP status of the failed request, -1 when there was no status line
	private final int statusCode;

	// Body of the failed response, if any
	private final String failedResponse;

	public AppLinkException(String message) {
		// -1 means there was no HTTP status.
		this(-1, message, null);
	}

	public AppLinkException(String message, String failedResponse) {
		this(-1, message, failedResponse);
	}

	public AppLinkException(int statusCode, String message, String failedResponse) {
		super(message);
		this.statusCode = statusCode;
		this.failedResponse = failedResponse;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getFailedResponse() {
		return failedResponse;
	}

	/**
	 * The failed response parsed as a JSON object.
	 */
	public JSONObject getFailedJSONObject() throws JSONException {
		// The body is parsed on each call. JSONException is thrown when it is not a JSON object.
		return new JSONObject(failedResponse);
	}
}
