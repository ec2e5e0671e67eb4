package com.soldaria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.android.Facebook;
import com.soldaria.android.R;
import com.soldaria.android.ui.base.LogoutHelper;
import com.soldaria.android.ui.contacts.ContactsHomeActivity;
import com.soldaria.android.user.TwitterDialog;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.CRE;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cp.connect.nii.Start;
import net.cp.stubs.AppLinkServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sign-in screen's other ways in: "forgot password" opens the environment's reset-password page once the
 * user confirms; a user signs in with Facebook or Twitter (their stand-ins), as the user who has that account
 * among their destinations.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginOptionsTest {

	private AppLinkServer mAppLink;

	@Before
	public void startServers() throws Exception {
		mAppLink = Start.servers();
	}

	private static Activity loginScreen() throws Exception {
		Start.launch();
		Start.next().findViewById(R.id.button_login).performClick();
		return Start.next();
	}

	@Test
	public void forgotPasswordOpensTheEnvironmentsResetPage() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.forgotPasswordButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// One pass of pending work after Cancel, so an activity the choice started would be seen
		// here.
		assertTrue(Start.runUntil(() -> true));
		// Cancel opens nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		login.findViewById(R.id.forgotPasswordButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] opened = new Intent[1];
		// A one-element array, because the lambda can't assign a local. The activity found by the
		// wait is kept in it.
		assertTrue(Start.runUntil(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
		// The reset page of the environment the test runs against, on the local port.
		assertEquals("http://localhost:18080/resetpassword", opened[0].getDataString());
	}

	/**
	 * One run of the app: Ann, signed up, with a Facebook and a Twitter account among her destinations, signs in with
	 * the Facebook button as the account signed in to Facebook on the phone, then with the Twitter button as hers on
	 * Twitter; a Twitter account that no user has is told that it is not connected.
	 */
	@Test
	public void aUserSignsInWithFacebookOrTwitterAndAnAccountNoUserHasIsNotConnected() throws Exception {
		Start.signUp("Ann", "Lee", "ann@localhost", "secret");
		assertTrue(Start.next() instanceof ContactsHomeActivity);
		// The socialNetworkUsername of each destination is the id the social sign-in matches
		// against: "1001" for Facebook and "ann_tw" for Twitter.
		mAppLink.user("ann", "localhost").destinations.add(destination("5025:125:1", "Facebook", "1001"));
		mAppLink.user("ann", "localhost").destinations.add(destination("5025:172:1", "Twitter", "ann_tw"));

		// The Facebook account signed in on the phone, the same id as Ann's Facebook destination.
		Facebook.register("1001", "Ann Lee");
		signOut().findViewById(R.id.btn_login_facebook).performClick();
		assertTrue(Start.next() instanceof ContactsHomeActivity);
		assertEquals("ann", Utils.getUser());

		// Twitter's sign-in goes through a web dialog, which browseTwitterPage completes.
		Start.twitter().register("ann_tw", "Ann Lee");
		signOut().findViewById(R.id.btn_login_twitter).performClick();
		browseTwitterPage();
		assertTrue(Start.next() instanceof ContactsHomeActivity);
		assertEquals("ann", Utils.getUser());

		// No user's destination has bob_tw, so the sign-in has to fail with the Twitter "not
		// connected" message and leave nobody signed in.
		Start.twitter().register("bob_tw", "Bob Day");
		Activity login = signOut();
		login.findViewById(R.id.btn_login_twitter).performClick();
		browseTwitterPage();
		// Filled with the service name, as the app fills it.
		String notConnected = login.getString(R.string.error_socialNetworkNotConnected, "Twitter");
		assertTrue(Start.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& notConnected.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		assertFalse(Utils.isSignedIn());
	}

	private static JSONObject destination(String id, String service, String account) throws Exception {
		return new JSONObject().put("id", id).put("name", service)
				.put("attributes", new JSONObject().put("serviceName", service).put("socialNetworkUsername", account));
	}

	/** Signs the user out: the sign-in screen, from the intro it leaves */
	private static Activity signOut() throws Exception {
		new LogoutHelper().logout();
		Activity intro = Start.next();
		// Logging out is asynchronous. Both the sign-out and engine state 8002 are awaited before
		// the intro is used.
		assertTrue(Start.runUntil(() -> !Utils.isSignedIn() && CRE.getInstance().getCREState() == 8002));
		intro.findViewById(R.id.button_login).performClick();
		Activity login = Start.next();
		// Both social buttons must show on every visit to the sign-in screen.
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login_facebook).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login_twitter).getVisibility());
		return login;
	}

	/**
	 * The browser's part in Twitter's dialog: the page it shows, fetched from the Twitter stand-in, redirects; the
	 * address it ends on is handed to the dialog's WebViewClient.
	 */
	private static void browseTwitterPage() throws Exception {
		WebView[] page = new WebView[1];
		// The dialog opens asynchronously, so this waits until it shows a web view.
		assertTrue(Start.runUntil(() -> (page[0] = twitterPage()) != null));
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page[0]).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the 302's Location header, the address the browser would
		// end on, can be read.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		// Robolectric's WebView loads nothing. The dialog's client gets the address directly, as
		// it would on a redirect.
		shadowOf(page[0]).getWebViewClient().shouldOverrideUrlLoading(page[0], connection.getHeaderField("Location"));
	}

	/** The web view of Twitter's sign-in dialog if it shows */
	private static WebView twitterPage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null keeps the caller waiting while the latest dialog is another one or is not showing
		// yet.
		if (!(dialog instanceof TwitterDialog) || !dialog.isShowing()) {
			return null;
		}
		// A breadth-first search from the decor view. The list grows while it is walked, and the
		// first WebView found is returned.
		List<View> views = new ArrayList<View>(Collections.singletonList(dialog.getWindow().getDecorView()));
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) instanceof WebView) {
				return (WebView) views.get(i);
			}
			// Only ViewGroups have children to add, and the condition is tested on each pass.
			for (int j = 0; views.get(i) instanceof ViewGroup && j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
				views.add(((ViewGroup) views.get(i)).getChildAt(j));
			}
		}
		return null;
	}
}
