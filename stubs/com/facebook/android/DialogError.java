package com.facebook.android;

/**
 * Stand-in for the old Facebook Android SDK's DialogError (com.facebook.android): a web dialog's page failed to load.
 */
public class DialogError extends Throwable {
	public DialogError(final String message, final int errorCode, final String failingUrl) {
		// Unlike the SDK, the code and URL go into the message, with no getters.
		super(message + " (" + errorCode + ", " + failingUrl + ")");
	}
}
