package com.soldaria.android.ui.inbox;

import static com.soldaria.android.ui.contacts.ContactsScreens.findText;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.soldaria.android.ui.SignedIn;
import com.soldaria.android.ui.inbox.cache.NotificationReadCache;
import com.soldaria.android.ui.links.LinkActionActivity;
import com.soldaria.android.user.LinkRequestsData.LinkRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 34: the notifications inbox, on the AppLink stand-in.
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

	/** The inbox lists a pending connection request; opening it shows the request and marks it read. */
	@Test
	public void inboxListsARequestAndOpeningItMarksItRead() throws Exception {
		mSignedIn.user.linkRequests.add(new JSONObject().put("userName", "bob").put("domainName", "localhost")
				.put("displayName", "Bob Baker").put("timestamp", 1000)
				.put("attributes", new JSONObject().put("inviteStatus", "4").put("domainName", "localhost")));

		NotificationsActivity inbox = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
		waitFor(() -> !findText(inbox.getWindow().getDecorView(), "Bob Baker").isEmpty());
		NotificationListFragment notifications = (NotificationListFragment) inbox.getSupportFragmentManager().getFragments().get(0);
		String id = String.valueOf(((LinkRequest) notifications.mAdapter.getItem(0)).getId());
		assertFalse(NotificationReadCache.get(inbox).isRead(id));

		// the list's first row follows the pull-to-refresh header
		ListView list = notifications.mRefreshListView.getRefreshableView();
		list.performItemClick(list.getChildAt(1), 1, 1);

		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LinkActionActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("bob", ((LinkRequest) opened.getParcelableExtra("data-parcel-link-action")).getUserName());
		waitFor(() -> NotificationReadCache.get(inbox).isRead(id));
	}
}
