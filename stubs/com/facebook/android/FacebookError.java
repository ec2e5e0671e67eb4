package com.facebook.android;

/**
 * Stand-in for the old Facebook Android SDK's FacebookError (com.facebook.android): an error that Facebook answered.
 */
public class FacebookError extends RuntimeException {
	/**
	 * Only the message constructor: no error type or code, unlike the SDK.
	 */
	public FacebookError(final String message) {
		super(message);
	}
}
