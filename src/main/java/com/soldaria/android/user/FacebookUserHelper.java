/*
 * Drives a Facebook login and a "me" profile request on behalf of an Activity. Each request shows
 * a dim dialog, restores a saved token and expiry from default shared preferences, and authorizes
 * first if the session is not valid. The asynchronous "me" response is parsed into a string map,
 * optionally given an avatar URL, and passed to the listener. Every outcome is posted through one
 * Handler by the call* methods, which dismiss the spinner and skip the listener once cancelRequest
 * has set the cancelled flag. authorizeCallback relays activity results to the SDK's authorize
 * flow.
 */
package com.soldaria.android.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.soldaria.android.R;
import com.soldaria.android.configuration.Environments;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.midp.util.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUserHelper implements SNUserHelper {

	/**
	 * Read once, when the class is loaded, from the current environment's social network
	 * configuration.
	 */
	private static final String APP_ID = Environments.getInstance().getCurrentEnvironment().getSocialNetworkConfiguration().getFacebookId();

	// Permissions requested when authorizing the Facebook application
	private static final String[] permissions = new String[] { "email", "read_stream", "publish_stream" };
	public static final String FACEBOOK = "Facebook";

	/**
	 * One SDK instance per helper; it keeps the access token between requests.
	 */
	private final Facebook facebook = new Facebook(APP_ID);
	/**
	 * Bound to the thread that constructs this helper, so every listener callback runs on that
	 * thread's looper.
	 */
	private final Handler mHandler = new Handler();
	private Dialog mDimDialog;
	private AsyncFacebookRunner mAsyncRunner;
	private SharedPreferences mPrefs;
	ProgressDialog mSpinner;
	/**
	 * Set by cancelRequest; checked after authorization and in each posted callback before the
	 * listener is called.
	 */
	boolean cancelled;

	static String getUrlFacebookUserAvatar(final String facebookId) {
		// A Facebook id of 42 yields the graph host path ending in /42/picture.
		return "http://graph.facebook.com/" + facebookId + "/picture";
	}

	@Override
	public void requestUserId(final Activity activity, final BaseSnRequestListener listener) {
		// Same flow as requestUserProfile, but without adding avatar_url.
		requestUserProfile(activity, listener, false);
	}

	@Override
	public void requestUserProfile(final Activity activity, final BaseSnRequestListener listener) {
		requestUserProfile(activity, listener, true);
	}

	private void initSpinner(final Activity activity) {
		mSpinner = new ProgressDialog(activity);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage(activity.getString(R.string.dialog_checking_credentials));
	}

	private void createDimDialog(final Activity activity) {
		mDimDialog = new Dialog(activity, R.style.Dialog_Transparent_Dim);
		// A 1x1 content view keeps the dialog itself tiny, so only its dimming effect shows.
		final LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(1, 1);
		final View currView = new View(activity);
		mDimDialog.setContentView(currView, parms);
	}

	private void initAndShowDimDialog(final Activity activity) {
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(mDimDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The dialog is shown before the copied attributes with wrap-content size are applied to
		// its window.
		mDimDialog.show();
		mDimDialog.getWindow().setAttributes(lp);
	}

	public void requestUserProfile(final Activity activity, final BaseSnRequestListener listener, final boolean requestAvatarUrl) {
		Util.clearCookies(activity);
		// Each request builds a fresh spinner and dim dialog, replacing those of any earlier call.
		initSpinner(activity);
		createDimDialog(activity);
		initAndShowDimDialog(activity);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		final String access_token = mPrefs.getString("access_token", null);
		// 0 stands for no stored expiry, so the SDK keeps its own default in that case.
		final long expires = mPrefs.getLong("access_expires", 0);
		if (access_token != null) {
			facebook.setAccessToken(access_token);
		}
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}
		// A valid restored session skips the login dialog and goes straight to the profile
		// request.
		if (!facebook.isSessionValid()) {
			Ln.d("Authorizing Facebook Application...");
			facebook.authorize(activity, permissions, new DialogListener() {
				@Override
				public void onComplete(final Bundle values) {
					Ln.d("Authorized Facebook app. Login cancelled: %b", cancelled);
					// After a cancel the profile is not fetched, though the dim dialog is still
					// dismissed.
					if (!cancelled) {
						getProfileInformation(listener, requestAvatarUrl);
					}
					dismissDimDialog();
				}

				@Override
				public void onFacebookError(final FacebookError e) {
					Ln.w(e, "Facebook login error %s", e);
					dismissDimDialog();
					callOnSnError(listener);
				}

				@Override
				public void onError(final DialogError e) {
					Ln.w(e, "Facebook DialogError %s", e);
					dismissDimDialog();
					callOnSnError(listener);
				}

				@Override
				public void onCancel() {
					dismissDimDialog();
					Ln.d("Facebook authorize onCancel");
				}
			});
		} else {
			getProfileInformation(listener, requestAvatarUrl);
			// The request is asynchronous, so the dim dialog goes away right after it is started;
			// the spinner covers the wait.
			dismissDimDialog();
		}
	}

	final void getProfileInformation(final BaseSnRequestListener listener, final boolean requestAvatarUrl) {
		Ln.d("Requesting Facebook profile...");
		// Dismissed by whichever call* runnable handles the outcome.
		mSpinner.show();
		// Results arrive through this listener and are relayed to the caller through mHandler.
		mAsyncRunner = new AsyncFacebookRunner(facebook);
		mAsyncRunner.request("me", new RequestListener() {

			@Override
			public void onComplete(final String response, final Object state) {
				// An empty body is reported as a social-network error, not a connection error.
				if (Strings.isEmpty(response)) {
					Ln.e("Request facebook profile error: empty response");
					callOnSnError(listener);
					return;
				}
				// Parse failures still produce a map, possibly without id, and are passed on as
				// success.
				final HashMap<String, String> profileData = parseProfileData(response);
				if (requestAvatarUrl) {
					final String urlUserAvatar = getUrlFacebookUserAvatar(profileData.get("id"));
					if (urlUserAvatar != null) {
						profileData.put("avatar_url", urlUserAvatar);
					}
				}
				// The id is stored in UserAccount before the listener is notified.
				UserAccount.setFacebookId(profileData.get("id"));
				callOnRequestProfileSuccess(listener, profileData);
			}

			@Override
			public void onIOException(final IOException e, final Object state) {
				Ln.w(e, "Facebook Profile request error %s", e);
				callOnConnectionError(listener);
			}

			@Override
			public void onFileNotFoundException(final FileNotFoundException e, final Object state) {
				Ln.w(e, "Facebook Profile request error %s", e);
				callOnConnectionError(listener);
			}

			@Override
			public void onMalformedURLException(final MalformedURLException e, final Object state) {
				Ln.w(e, "Facebook Profile request error %s", e);
				callOnConnectionError(listener);
			}

			// Errors from the API itself count as social-network errors, unlike the I/O and URL
			// failures above.
			public void onFacebookError(final FacebookError e, final Object state) {
				Ln.w(e, "Facebook Profile request error %s", e);
				callOnSnError(listener);
			}

		});
	}

	final void dismissDimDialog() {
		mDimDialog.dismiss();
	}

	final void callOnRequestProfileSuccess(final BaseSnRequestListener listener, final HashMap<String, String> profileData) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The spinner is dismissed even when cancelled; only the listener call is skipped.
				mSpinner.dismiss();
				if (!cancelled) {
					listener.onRequestProfileSuccess(profileData);
				}
			}
		});
	}

	final void callOnConnectionError(final BaseSnRequestListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSpinner.dismiss();
				if (!cancelled) {
					listener.onConnectionError();
				}
			}
		});
	}

	final void callOnSnError(final BaseSnRequestListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSpinner.dismiss();
				if (!cancelled) {
					listener.onSnError(FACEBOOK);
				}
			}
		});
	}

	/**
	 * Once the JSON parses, the map always holds sn_name and user_token; username, id, first_name,
	 * last_name and email are added only when present. A response with id "7" and first_name "A"
	 * gives those two keys plus sn_name and user_token. If parsing fails, the error is logged and
	 * whatever was added so far is returned, which is empty when the constructor itself throws.
	 */
	final HashMap<String, String> parseProfileData(final String facebookProfileResponse) {
		Ln.d("FB profile data JSON response %s", facebookProfileResponse);
		final HashMap<String, String> facebookProfileData = new HashMap<String, String>();

		try {
			final JSONObject profile = new JSONObject(facebookProfileResponse);
			facebookProfileData.put("sn_name", FACEBOOK);
			facebookProfileData.put("user_token", facebook.getAccessToken());

			if (profile.has("username")) {
				facebookProfileData.put("username", profile.getString("username"));
			}
			if (profile.has("id")) {
				facebookProfileData.put("id", profile.getString("id"));
			}
			if (profile.has("first_name")) {
				facebookProfileData.put("first_name", profile.getString("first_name"));
			}
			if (profile.has("last_name")) {
				facebookProfileData.put("last_name", profile.getString("last_name"));
			}
			if (profile.has("email")) {
				facebookProfileData.put("email", profile.getString("email"));
			}
		} catch (final JSONException e) {
			Ln.e(e, "Error parsing JSON response for FB request: %s", facebookProfileResponse);
		}

		Ln.d("FB profile data %s", facebookProfileData);
		return facebookProfileData;
	}

	@Override
	public void authorizeCallback(final int requestCode, final int resultCode, final Intent data) {
		Ln.d("Calling Authorize callback");
		// Must be called with the activity's result so that the SDK can finish an authorization
		// started in requestUserProfile.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	public void cancelRequest() {
		// The request in flight is not stopped; its result is just kept from the listener.
		cancelled = true;
	}

	@Override
	public String getSnName() {
		return FACEBOOK;
	}

}
