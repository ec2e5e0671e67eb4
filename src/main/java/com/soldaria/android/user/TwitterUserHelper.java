/*
 * Runs Twitter sign-in in three asynchronous steps and returns either a full profile map or only
 * an id with tokens. GetTwitterAuthUrlTask gets a request token and authorization URL off the main
 * thread. showTwitterDialog then shows that URL in a TwitterDialog. On completion
 * GetTwitterProfileTask trades the verifier for an access token and builds the map. The tasks
 * share the helper's twitter, requestToken, progressDialog and cancelled fields, so a request must
 * start through requestUserProfile or requestUserId, which set the activity and build the spinner
 * first.
 */
package com.soldaria.android.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.facebook.android.DialogError;
import com.soldaria.android.R;
import com.soldaria.android.configuration.Environments;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;

import java.util.HashMap;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Handles Twitter Authentication
 */
public class TwitterUserHelper implements SNUserHelper {

	/**
	 * Consumer credentials are read once, when the class loads, from the current environment's
	 * social network configuration.
	 */
	public static final String consumerKey = Environments.getInstance()
			.getCurrentEnvironment().getSocialNetworkConfiguration()
			.getTwitterConsumerKey();
	public static final String consumerSecret = Environments.getInstance()
			.getCurrentEnvironment().getSocialNetworkConfiguration()
			.getTwitterConsumerSecret();

	public static final String TWITTER_API_BASE = "http://api.twitter.com";
	public static final String TWITTER_API_BASE_SSL = "https://api.twitter.com";
	/**
	 * Sent as the OAuth callback when the request token is made; TwitterDialog matches redirects
	 * against it by prefix.
	 */
	public static final String CALLBACKURL = "http://example.com";
	public static final String TWITTER = "Twitter";

	Twitter twitter;
	RequestToken requestToken;
	Activity activity;
	ProgressDialog progressDialog;
	/**
	 * Set by cancelRequest or by a missing verifier; once true, both tasks dismiss the spinner and
	 * skip every listener callback.
	 */
	boolean cancelled;

	@Override
	public void requestUserProfile(Activity activity,
			BaseSnRequestListener listener) {
		// activity must be set before initSpinner, which builds the ProgressDialog on it, and
		// before the task reads it.
		this.activity = activity;
		initSpinner();
		doOAuthLogin(listener, true);
	}

	@Override
	public void requestUserId(Activity activity, BaseSnRequestListener listener) {
		this.activity = activity;
		initSpinner();
		doOAuthLogin(listener, false);
	}

	/**
	 * Only builds the spinner; the tasks show it in onPreExecute and dismiss it in onPostExecute.
	 */
	private void initSpinner() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage(activity.getString(R.string.creating_account));
	}

	private void doOAuthLogin(final BaseSnRequestListener listener,
			boolean requestProfile) {
		new GetTwitterAuthUrlTask(this, activity, listener, requestProfile)
				.execute((Void[]) null);
	}

	static class GetTwitterAuthUrlTask extends AsyncTask<Void, Void, String> {

		final TwitterUserHelper helper;
		private final Activity activity;
		private final BaseSnRequestListener listener;
		private final boolean getProfile;

		public GetTwitterAuthUrlTask(TwitterUserHelper twitterReq,
				Activity activity, BaseSnRequestListener listener,
				boolean getProfile) {
			this.helper = twitterReq;
			this.activity = activity;
			this.listener = listener;
			this.getProfile = getProfile;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String authUrl = null;
			try {

				TwitterFactory factory = new TwitterFactory();
				// A new Twitter client per login is stored on the helper so that
				// GetTwitterProfileTask can reuse it together with requestToken.
				helper.twitter = factory.getInstance();
				helper.twitter.setOAuthConsumer(consumerKey, consumerSecret);

				helper.requestToken = helper.twitter
						.getOAuthRequestToken(CALLBACKURL);
				authUrl = helper.requestToken.getAuthorizationURL();

			} catch (TwitterException e) {
				// On failure authUrl stays null, which onPostExecute reports to the listener as
				// onSnError.
				Ln.w(e, "TwitterException on getOAuthRequestToken", "");
			}
			return authUrl;
		}

		@Override
		protected void onPreExecute() {
			// The spinner is shown only while the activity is present and not finishing, so no
			// window is opened for a closing activity.
			if (activity != null && !activity.isFinishing()) {
				helper.progressDialog.show();
			} else {
				Ln.d("Tried a dialog operation that depends on an activity ctx no longer valid");
			}
		}

		@Override
		protected void onPostExecute(String strUrl) {
			// Dismissed before the cancel check so the spinner goes away even when the result is
			// dropped.
			helper.progressDialog.dismiss();
			if (helper.cancelled) {
				Ln.d("listener is not active", "");
				return;
			}
			if (strUrl != null) {
				Ln.d("listener is active", "");
				helper.showTwitterDialog(strUrl, activity, listener,
						getProfile);
			} else {
				listener.onSnError(TWITTER);
			}
		}
	}

	/**
	 * Every error path is logged and reported as onSnError(TWITTER); onCancel does nothing, so a
	 * declined login calls no listener method. The dialog is kept in a field so cancelRequest can
	 * close it.
	 */
	final void showTwitterDialog(String url, Activity activity,
			BaseSnRequestListener listener, boolean getProfile) {
		final TwitterDialog dialog = new TwitterDialog(activity, url,
				new BaseSnDialog.DialogListener() {

					@Override
					public void onSnError(SnError error) {
						Ln.e(error);
						listener.onSnError(TWITTER);
					}

					@Override
					public void onError(DialogError error) {
						Ln.e(error);
						listener.onSnError(TWITTER);
					}

					@Override
					public void onComplete(Bundle values) {
						// The Bundle of callback parameters goes to the profile task, which reads
						// oauth_verifier from it.
						new GetTwitterProfileTask(TwitterUserHelper.this,
								listener, getProfile).execute(values);
					}

					@Override
					public void onCancel() {
					}
				});
		dialog.show();
		this.dialog = dialog;
	}

	private TwitterDialog dialog;

	static class GetTwitterProfileTask extends
			AsyncTask<Bundle, Void, HashMap<String, String>> {

		final TwitterUserHelper helper;
		private final BaseSnRequestListener listener;
		private final boolean getProfile;

		public GetTwitterProfileTask(TwitterUserHelper twitter,
				BaseSnRequestListener listener, boolean getProfile) {
			this.helper = twitter;
			this.listener = listener;
			this.getProfile = getProfile;
		}

		@Override
		protected HashMap<String, String> doInBackground(Bundle... bundles) {
			HashMap<String, String> profile = null;
			try {
				String verifier = bundles[0].getString("oauth_verifier");

				// An empty or missing verifier counts as a cancelled login: cancelled is set,
				// profile stays null and onPostExecute returns without calling the listener.
				if (!Strings.isEmpty(verifier)) {
					AccessToken accessToken = helper.twitter
							.getOAuthAccessToken(helper.requestToken, verifier);
					String token = accessToken.getToken();
					String tokenSecret = accessToken.getTokenSecret();

					if (getProfile) {
						profile = helper
								.getTwitterProfileData(token, tokenSecret);
					} else {
						profile = helper.getTwitterId(token, tokenSecret);
					}

					// Store the Twitter ID in the user account
					String id = profile.get("id");
					// A map without a non-empty "id" counts as failure; nulling profile makes
					// onPostExecute report onSnError, otherwise the id is saved on UserAccount.
					if (Strings.isEmpty(id)) {
						Ln.e("Error getting Twitter ID");
						profile = null;
					} else {
						UserAccount.setTwitterId(id);
					}
				} else {
					helper.cancelled = true;
					Ln.i("Twitter OAuth Verifier is null - possibly a twitter login cancel");
				}
			} catch (IllegalStateException ie) {
				// Both caught exception types leave a null result, which reaches the listener as
				// onSnError.
				Ln.w(ie, "Exception on getting profile data", ie);
				profile = null;
			} catch (TwitterException te) {
				Ln.w(te, "TwitterException on getting profile data", te);
				profile = null;
			}

			return profile;
		}

		@Override
		protected void onPreExecute() {
			if (helper.activity != null && !helper.activity.isFinishing()) {
				helper.progressDialog.show();
			} else {
				Ln.d("Tried a dialog operation that depends on an activity ctx no longer valid");
			}
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			helper.progressDialog.dismiss();
			if (helper.cancelled) {
				return;
			}
			if (result != null) {

				listener.onRequestProfileSuccess(result);
			} else {
				listener.onSnError(TWITTER);
			}
		}
	}

	@Override
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// Do nothing
	}

	/**
	 * Puts the access token on the shared client, loads the signed-in user with showUser, and adds
	 * the token and secret; "id" is then set again from twitter.getScreenName().
	 */
	final HashMap<String, String> getTwitterProfileData(String token,
			String secret) throws TwitterException {

		HashMap<String, String> userProfile;

		AccessToken accessToken = new AccessToken(token, secret);
		twitter.setOAuthAccessToken(accessToken);

		// Get the authenticated user info
		twitter4j.User user = twitter.showUser(twitter.getId());
		userProfile = getUserData(user);

		// Add the token and secret to the profile data
		userProfile.put("user_token", token);
		userProfile.put("token_secret", secret);
		userProfile.put("id", twitter.getScreenName());

		return userProfile;
	}

	/**
	 * Makes no showUser call; "id" comes from the shared client's getScreenName, and token and
	 * secret are copied into the map as given.
	 */
	final HashMap<String, String> getTwitterId(String token, String secret)
			throws TwitterException {

		HashMap<String, String> id = new HashMap<String, String>();

		id.put("sn_name", TWITTER);
		id.put("id", twitter.getScreenName());
		id.put("user_token", token);
		id.put("token_secret", secret);
		return id;
	}

	/**
	 * Transfer info from a Twitter User into a HashMap (userData)
	 * 
	 * @return the user data map
	 */
	private HashMap<String, String> getUserData(User user) {
		HashMap<String, String> userData = new HashMap<String, String>();

		// Hardcode Twitter as source network
		userData.put("sn_name", TWITTER);

		// Twitter has no email, so the screen name is used
		// as username and id
		userData.put("username", user.getScreenName());
		userData.put("id", user.getScreenName());

		// Split name into first and last
		String name = user.getName();
		// Splits at the first space: "Mary Jane Smith" gives first_name "Mary" and last_name "Jane
		// Smith"; a name with no space sets only first_name.
		if (name.contains(" ")) {
			// the first part of the text will be the first name
			// the second part of the text will be the last name
			userData.put("last_name", name.substring(name.indexOf(" ") + 1));
			name = name.substring(0, name.indexOf(" "));
		}
		userData.put("first_name", name);

		// Avatar is in URL format
		userData.put("avatar_url", user.getProfileImageURL().toString());
		return userData;
	}

	@Override
	public void cancelRequest() {
		// Setting the flag makes any task still running drop its result; the sign-in dialog is
		// closed if one has been shown.
		cancelled = true;
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public String getSnName() {
		return TWITTER;
	}
}
