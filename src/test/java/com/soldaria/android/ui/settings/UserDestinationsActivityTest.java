package com.soldaria.android.ui.settings;

import static com.soldaria.android.ui.contacts.ContactsScreens.openFromHome;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldaria.android.R;
import com.soldaria.android.ui.SignedIn;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The user's social-network destinations, opened from the home, on the AppLink stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDestinationsActivityTest {

	private SignedIn mSignedIn;

	@Before
	public void signIn() throws Exception {
		// The destinations go on the server's user before sign-in, so the first list load already
		// has them.
		mSignedIn = SignedIn.startServers();
		mSignedIn.user.destinations.add(destination("5025:125:1", "Facebook", "ann.fb"));
		mSignedIn.user.destinations.add(destination("5025:172:1", "Twitter", "ann_tw"));
		mSignedIn.signInWithService();
	}

	@After
	public void stopServers() {
		mSignedIn.stop();
	}

	/**
	 * The destinations are listed; deleting one, once confirmed, removes it on the server and from the list. Facebook,
	 * added again from "Add destination" (its add page), is listed from the server; adding it once more gives the
	 * "already added" dialog; re-authorising it from the list (its re-authorise page) renews it and reloads the list.
	 */
	@Test
	public void destinationIsListedRemovedAddedAndReauthorised() throws Exception {
		UserDestinationsActivity screen = (UserDestinationsActivity) openFromHome(R.string.menu_social_networks);
		// Each entry reads as service name and display user name, in the server's order.
		waitFor(() -> listed(screen).equals(Arrays.asList("Facebook ann.fb", "Twitter ann_tw")));

		// A fresh row for Facebook, at position 0; its second child is the control that asks to
		// delete it.
		ViewGroup facebook = (ViewGroup) screen.userDestinationAdapter.getView(0, null, screen.userDestinationsList);
		facebook.getChildAt(1).performClick();
		// Confirms the deletion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		waitFor(() -> listed(screen).equals(Collections.singletonList("Twitter ann_tw")));
		// The server keeps only Twitter.
		assertEquals(1, mSignedIn.user.destinations.size());

		// Add destination (options menu): Facebook, then Facebook again
		Menu menu = new MenuBuilder(screen);
		// The menu is built by hand; 101 is the item id this screen gives "Add destination".
		screen.onCreateOptionsMenu(menu);
		screen.onOptionsItemSelected(menu.findItem(101));
		// The add screen is built from the intent the list started.
		AvailDestinationsActivity add = Robolectric.buildActivity(AvailDestinationsActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();

		// A first add returns RESULT_OK, and the add screen then starts a new destinations list.
		assertEquals(Activity.RESULT_OK, addFacebook(add));
		UserDestinationsActivity list = Robolectric.buildActivity(UserDestinationsActivity.class,
				shadowOf(add).getNextStartedActivity()).setup().get();
		// Facebook is listed after Twitter, with the display name "ann" the server gives a new
		// destination.
		waitFor(() -> listed(list).equals(Arrays.asList("Twitter ann_tw", "Facebook ann")));

		// A second add of Facebook returns 10 with the "already added" dialog, and the server
		// still holds two.
		assertEquals(10, addFacebook(add));
		assertEquals(add.getString(R.string.dest_already_added_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(2, mSignedIn.user.destinations.size());

		// the hub finds Facebook's token expired; she taps Facebook in the list and re-authorises it
		JSONObject expired = mSignedIn.user.destinations.get(1).getJSONObject("attributes").put("lastError", "99");
		// Header views take the first positions, so Facebook, the second item, is at the header
		// count plus 1.
		list.userDestinationsList.performItemClick(null, list.userDestinationsList.getHeaderViewsCount() + 1, 0);
		// Re-authorising is started for a result, which is passed back below with receiveResult.
		ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		EditUserDestinationActivity reauthorise = Robolectric.buildActivity(EditUserDestinationActivity.class, edit.intent)
				.setup().get();
		browse(reauthorise);
		shadowOf(list).receiveResult(edit.intent, shadowOf(reauthorise).getResultCode(),
				shadowOf(reauthorise).getResultIntent());
		// Re-authorising resets lastError to "0" on the server.
		assertEquals("0", expired.getString("lastError"));
		PullToRefreshListView refresh = (PullToRefreshListView) list.findViewById(R.id.list_view_avail_destinations);
		// The list starts reloading as soon as the result arrives; the wait lets the reload
		// finish.
		assertTrue(refresh.isRefreshing());
		waitFor(() -> !refresh.isRefreshing());
	}

	/**
	 * Taps Facebook in "Add destination" and does the browser's part of the add page; hands the page's answer back.
	 *
	 * @return the add page's result code
	 */
	private static int addFacebook(AvailDestinationsActivity add) throws Exception {
		// Facebook must be among the offered destinations; the loop has no other stop.
		int facebook = 0;
		while (!"Facebook".equals(add.availDestinationAdapter.getItem(facebook).getName())) {
			facebook++;
		}
		add.availDestinationsList.performItemClick(null, facebook, 0);
		ShadowActivity.IntentForResult page = shadowOf(add).getNextStartedActivityForResult();
		AddDestinationActivity adding = Robolectric.buildActivity(AddDestinationActivity.class, page.intent).setup().get();
		browse(adding);
		// The add page's answer goes back to the add screen, which either starts the list or shows
		// the dialog.
		shadowOf(add).receiveResult(page.intent, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
		return shadowOf(adding).getResultCode();
	}

	/**
	 * The browser's part (a WebView loads nothing here): fetches the page the screen shows and hands the address it
	 * ends on to the screen's WebViewClient.
	 */
	private static void browse(AddDestinationActivity screen) throws Exception {
		// The WebView is the first child of the content view.
		WebView view = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// HttpURLConnection follows redirects, so once the page is read getURL gives the address
		// the browser would end on.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
		// Opening the stream makes the request and its redirects happen; the body is not needed.
		page.getInputStream().close();
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page.getURL().toString());
	}

	/**
	 * A destination as the server keeps it: id, name, and attributes with serviceName and
	 * displayUsername.
	 */
	private static JSONObject destination(String id, String service, String user) throws Exception {
		return new JSONObject().put("id", id).put("name", service)
				.put("attributes", new JSONObject().put("serviceName", service).put("displayUsername", user));
	}

	/**
	 * One string per entry, "service username", as the expected lists are written.
	 */
	private static List<String> listed(UserDestinationsActivity screen) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < screen.userDestinationAdapter.getCount(); i++) {
			UserDestinationsData.UserDestination destination = screen.userDestinationAdapter.getItem(i);
			names.add(destination.getAttributes().getServiceName() + " " + destination.getAttributes().getDisplayUsername());
		}
		return names;
	}
}
