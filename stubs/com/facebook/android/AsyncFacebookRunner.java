package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Stand-in for the old Facebook Android SDK's AsyncFacebookRunner (com.facebook.android): a Graph API request in the
 * background. Only "me" is answered: the account (id and name) that the access token was granted for by the
 * {@link Facebook} stand-in.
 */
public class AsyncFacebookRunner {
	private final Facebook mFacebook;

	public AsyncFacebookRunner(final Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				final JSONObject account = mFacebook.getAccessToken() == null ? null : Facebook.sTokens.get(mFacebook.getAccessToken());
				// No network: unlike the SDK, the IOException, FileNotFound and MalformedURL
				// callbacks never fire.
				if (account == null || !"me".equals(graphPath)) {
					listener.onFacebookError(new FacebookError("Invalid OAuth access token or request: " + graphPath), null);
				} else {
					listener.onComplete(account.toString(), null);
				}
			}
		}.start();
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
