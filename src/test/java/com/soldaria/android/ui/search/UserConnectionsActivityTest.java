package com.soldaria.android.ui.search;

import static com.soldaria.android.ui.contacts.ContactsScreens.findText;
import static com.soldaria.android.ui.contacts.ContactsScreens.tap;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.soldaria.android.R;
import com.soldaria.android.ui.SignedIn;
import com.soldaria.android.ui.links.LinkActionActivity;
import com.soldaria.android.user.UserAccount;

import net.cp.stubs.AppLinkServer;
import net.cp.stubs.ProfileCommands;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The connections of a friend (sab/ListLinks), and a connection request sent to one of them (LinkActionActivity,
 * sab/CreateLink).
 */
@RunWith(RobolectricTestRunner.class)
public class UserConnectionsActivityTest {

	/**
	 * Set before each test by signIn and stopped after it.
	 */
	private SignedIn mSignedIn;
	private AppLinkServer mAppLink;

	@Before
	public void signIn() throws Exception {
		// Starts the servers and signs in before each test; mAppLink is the server the app talks
		// to.
		mSignedIn = SignedIn.startServers().signIn();
		mAppLink = mSignedIn.appLink();
	}

	@After
	public void stopServer() {
		// Stops the servers after each test.
		mSignedIn.stop();
	}

	private AppLinkServer.UserData user(String name, String first, String last) throws Exception {
		AppLinkServer.UserData user = mAppLink.user(name, "localhost");
		user.profile.put("cpabFirstName", new JSONArray().put(first)).put("cpabLastName", new JSONArray().put(last));
		return user;
	}

	@Test
	public void listsAFriendsConnectionsAndRequestsOne() throws Exception {
		AppLinkServer.UserData ann = user("ann", "Ann", "Lee"), bob = user("bob", "Bob", "Baker");
		// The signed-in user is ann, as the request below shows; this link makes Bob her friend.
		ProfileCommands.link(ann, bob, "Friends");
		ProfileCommands.link(bob, user("cat", "Cat", "Cole"), "Friends");
		ProfileCommands.link(bob, user("dan", "Dan", "Dunn"), "Friends");
		// Dan is linked to both Ann and Bob, which gives the second tab.
		ProfileCommands.link(ann, mAppLink.user("dan", "localhost"), "Family");

		// The screen opens on Bob, passed as a ProfileEntry under OPEN_FRIENDS_OF_FRIENDS.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserConnectionsActivity.class)
				.putExtra(UserConnectionsActivity.OPEN_FRIENDS_OF_FRIENDS, new ProfileEntry("bob", "localhost"));
		UserConnectionsActivity activity = Robolectric.buildActivity(UserConnectionsActivity.class, intent).setup().get();
		View screen = activity.getWindow().getDecorView();
		// Both of Bob's connections must be listed before the pages are counted.
		waitFor(() -> !findText(screen, "Cat Cole").isEmpty() && !findText(screen, "Dan Dunn").isEmpty());
		// Dan is a friend of both: the second tab lists him
		assertEquals(2, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());

		// a request to Cat: the link action screen, Connect (Business); Cat holds it, the user knows it pending
		View row = findText(screen, "Cat Cole").get(0);
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LinkActionActivity.class.getName(), request.getComponent().getClassName());
		LinkActionActivity connect = Robolectric.buildActivity(LinkActionActivity.class, request).setup().get();
		// (the screen's title is the app's name, Connect too)
		ViewGroup screenContent = (ViewGroup) findText(connect.getWindow().getDecorView(), "Cat Cole").get(0).getParent();
		// The template spinner is taken as the second child of the view holding Cat's name, so the
		// layout's child order matters.
		Spinner templates = (Spinner) screenContent.getChildAt(1);
		// Business is picked by its position in the adapter, so the order of the templates does
		// not matter.
		templates.setSelection(((ArrayAdapter<String>) templates.getAdapter()).getPosition("Business"));
		tap(screenContent, connect.getString(R.string.contact_detail_connect));
		waitFor(connect::isFinishing);
		// Cat holds the request from ann, with "2" and "4" as type and inviteStatus as sent.
		JSONObject received = mAppLink.user("cat", "localhost").linkRequests.get(0);
		assertEquals("ann 2 4", received.getString("userName") + " " + received.getString("type") + " "
				+ received.getJSONObject("attributes").getString("inviteStatus"));
		// The chosen template is kept in Ann's own linkRequests.
		assertEquals("Business", ann.linkRequests.get(0).getString("templateName"));
		assertTrue(UserAccount.get().isRequestedConnection("cat", "localhost"));
		// The link action screen's result is handed back by hand, with request code 1; it brings
		// the "request sent" toast.
		activity.onActivityResult(1, shadowOf(connect).getResultCode(), shadowOf(connect).getResultIntent());
		assertEquals(activity.getString(R.string.connection_request_sent), ShadowToast.getTextOfLatestToast());
	}
}
