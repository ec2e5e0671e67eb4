package com.soldaria.android.ui.inbox;

import static com.soldaria.android.ui.contacts.ContactsScreens.findText;
import static com.soldaria.android.ui.contacts.ContactsScreens.openFromHome;
import static com.soldaria.android.ui.contacts.ContactsScreens.tap;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.soldaria.android.R;
import com.soldaria.android.ui.SignedIn;
import com.soldaria.android.ui.inbox.cache.NotificationReadCache;
import com.soldaria.android.ui.links.LinkActionActivity;
import com.soldaria.android.user.LinkRequestsData.LinkRequest;

import net.cp.stubs.AppLinkServer;
import net.cp.stubs.ProfileCommands;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The notifications inbox, opened from the home, on the AppLink stand-in; a connection request in it declined (LinkActionActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

	private SignedIn mSignedIn;

	@Before
	public void signIn() throws Exception {
		mSignedIn = SignedIn.startServers().signIn();
	}

	@After
	public void stopServer() {
		mSignedIn.stop();
	}

	/** The inbox lists a pending connection request; opening it shows the request and marks it read; declined, it goes. */
	@Test
	public void inboxListsARequestAndOpeningItMarksItReadThenDeclinesIt() throws Exception {
		// Bob is given a name so the request shows as "Bob Baker".
		AppLinkServer.UserData bob = mSignedIn.appLink().user("bob", "localhost");
		bob.profile.put("cpabFirstName", new JSONArray().put("Bob")).put("cpabLastName", new JSONArray().put("Baker"));
		ProfileCommands.invite(bob, mSignedIn.user, "Friends");

		NotificationsActivity inbox = (NotificationsActivity) openFromHome(R.string.menu_notifications);
		waitFor(() -> !findText(inbox.getWindow().getDecorView(), "Bob Baker").isEmpty());
		// The inbox's first fragment is its notification list.
		NotificationListFragment notifications = (NotificationListFragment) inbox.getSupportFragmentManager().getFragments().get(0);
		// The read cache is keyed by the request's id as a string.
		String id = String.valueOf(((LinkRequest) notifications.mAdapter.getItem(0)).getId());
		assertFalse(NotificationReadCache.get(inbox).isRead(id));

		// the list's first row follows the pull-to-refresh header
		ListView list = notifications.mRefreshListView.getRefreshableView();
		// Position 0 is the pull-to-refresh header, so the first request is at position 1.
		list.performItemClick(list.getChildAt(1), 1, 1);

		// The start is recorded on the application, which is why its shadow is read and not the
		// inbox's.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LinkActionActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("bob", ((LinkRequest) opened.getParcelableExtra("data-parcel-link-action")).getUserName());
		// The request may be marked read after the click returns, so the test waits.
		waitFor(() -> NotificationReadCache.get(inbox).isRead(id));

		// Decline, the server failing: the inbox says so and keeps the request
		mSignedIn.appLink().failNext("sab/DeleteLink", 500);
		// The same intent is reused, so the second decline answers the same request.
		decline(opened, notifications);
		assertEquals(inbox.getString(R.string.notification_not_handled), ShadowToast.getTextOfLatestToast());
		assertEquals(1, notifications.mAdapter.getCount());
		// Decline again: the request is gone on both sides, no link made, and from the inbox
		decline(opened, notifications);
		// Both users' pending requests are gone and no template was assigned, so no link was made.
		assertTrue(mSignedIn.user.linkRequests.isEmpty() && bob.linkRequests.isEmpty());
		assertTrue(ProfileCommands.of(mSignedIn.user).templates.isEmpty());
		assertEquals(0, notifications.mAdapter.getCount());
	}

	/** Opens the request, declines it and hands the answer to the inbox, as Android does. */
	private static void decline(Intent request, NotificationListFragment notifications) throws Exception {
		// Each call builds a new answer screen from the intent, as a second tap in the inbox
		// would.
		LinkActionActivity answer = Robolectric.buildActivity(LinkActionActivity.class, request).setup().get();
		tap(answer.getWindow().getDecorView(), answer.getString(R.string.cmd_decline));
		waitFor(answer::isFinishing);
		// The screen is built outside a start for result, so the answer is passed to the fragment
		// with the inbox's request code.
		notifications.onActivityResult(NotificationsActivity.REQUEST_CODE_REQUESTS, shadowOf(answer).getResultCode(),
				shadowOf(answer).getResultIntent());
	}
}
