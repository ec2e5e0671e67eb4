package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the old Facebook Android SDK's Facebook (com.facebook.android, facebook-android-sdk 3.x): Facebook and
 * its servers are not rebuilt. The account registered here ({@link #register}) is the one signed in to Facebook on the
 * phone: authorize grants the app an access token for it at once, and cancels when none is registered.
 */
public class Facebook {
	/** The access tokens granted, with the account each is for */
	static final Map<String, JSONObject> sTokens = new ConcurrentHashMap<String, JSONObject>();
	private static JSONObject sAccount;

	private String mAccessToken;
	private long mAccessExpires;

	/** Any application id is granted. */
	public Facebook(final String appId) {
	}

	/**
	 * Signs an account in to Facebook on the phone (its id and name), in place of any before.
	 */
	public static void register(final String id, final String name) throws Exception {
		sAccount = new JSONObject().put("id", id).put("name", name);
	}

	public void authorize(final Activity activity, final String[] permissions, final DialogListener listener) {
		final JSONObject account = sAccount;
		if (account == null) {
			listener.onCancel();
			return;
		}
		mAccessToken = UUID.randomUUID().toString();
		mAccessExpires = System.currentTimeMillis() + 3600000L;
		sTokens.put(mAccessToken, account);
		final Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", "3600");
		// The listener is told before authorize returns, on the caller's thread, not after
		// Facebook's activity ends.
		listener.onComplete(values);
	}

	/** Nothing to do: authorize answers at once, without an activity of Facebook's. */
	public void authorizeCallback(final int requestCode, final int resultCode, final Intent data) {
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(final String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(final long time) {
		mAccessExpires = time;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
