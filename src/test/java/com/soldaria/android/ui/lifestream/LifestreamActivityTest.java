package com.soldaria.android.ui.lifestream;

import static com.soldaria.android.ui.contacts.ContactsScreens.findText;
import static com.soldaria.android.ui.contacts.ContactsScreens.insertContact;
import static com.soldaria.android.ui.contacts.ContactsScreens.openFromHome;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.ui.SignedIn;
import com.soldaria.android.ui.base.SecondaryMenuButton;
import com.soldaria.android.ui.inbox.InboxData.InboxMessage;
import com.soldaria.android.ui.inbox.InboxMessageDetailActivity;
import com.soldaria.android.ui.lifestream.pojo.FeedEntry;
import com.soldaria.android.ui.lifestream.pojo.SabFeedEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.cp.stubs.AppLinkServer;
import net.cp.stubs.SocialCommands;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The lifestream of a user with a Facebook destination, opened from the home, on the AppLink stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LifestreamActivityTest {

	private static final String FACEBOOK = "5025:125:1";
	private SignedIn mSignedIn;
	private JSONObject mPost;

	@Before
	public void signIn() throws Exception {
		mSignedIn = SignedIn.startServers();
		AppLinkServer.UserData ann = mSignedIn.user;
		ann.destinations.add(new JSONObject().put("id", FACEBOOK).put("name", "Facebook")
				.put("attributes", new JSONObject().put("serviceName", "Facebook").put("displayUsername", "ann.fb")));
		SocialCommands.Social social = SocialCommands.of(ann);
		mPost = social.addFeedItem(FACEBOOK, "101", "bob.fb", "Bob Baker", "Hello from Bob", "2026-12-01T10:00:00");
		mPost.getJSONArray("comments").put(new JSONObject().put("id", "c1").put("author", "Cat Cole").put("data", "Nice one"));
		mPost.put("numComments", "1");
		String now = new SimpleDateFormat(SocialCommands.DATE_FORMAT, Locale.US).format(new Date());
		social.sabFeed.add(new JSONObject().put("type", "msg").put("date", now).put("username", "connect")
				.put("domain", "localhost").put("subject", "Welcome").put("body", "Welcome to Connect").put("msgUID", "m1"));
		social.messages.put("m1", new JSONObject().put("id", "m1").put("messageType", 20)
				.put("attributes", new JSONObject().put("subject", "Welcome")));
		mSignedIn.signIn();
	}

	@After
	public void stopServer() {
		mSignedIn.stop();
	}

	/** The lifestream lists the items of the user's feeds; a message of the user's own feed opens. */
	@Test
	public void lifestreamListsTheFeedsAndOpensAMessage() throws Exception {
		ListView all = openAllFeeds();
		open(all, SabFeedEntry.class);
		Intent message = opened(InboxMessageDetailActivity.class);
		assertEquals("Welcome", ((InboxMessage) message.getParcelableExtra("notification-parcel")).getSubject());
	}

	/** A post opens with its comments; a like and a comment reach the hub. */
	@Test
	public void postOpensWithItsCommentsAndIsLikedAndCommented() throws Exception {
		// Bob is a Facebook contact of Ann's: his posts can be commented on
		insertContact(null, null, new String[] { "vnd.android.cursor.item/vnd.soldaria.connectsocial.android.social",
				"data1", "bob.fb", "data2", "Facebook" });
		open(openAllFeeds(), FeedEntry.class);
		Intent post = opened(LifestreamDetailActivity.class);
		// the post (id 101) claims no file descriptors, which a phone refuses to pass to a screen
		assertFalse(post.hasFileDescriptors());
		// a post of a destination the user no longer has closes at once
		FeedEntry gone = new FeedEntry();
		gone.setFeedDestId("5025:999:1");
		ActivityController<LifestreamDetailActivity> closed = Robolectric.buildActivity(LifestreamDetailActivity.class,
				new Intent(post).putExtra(LifestreamDetailActivity.EXTRA_LIFESTREAMS_ITEM, gone)).create();
		assertTrue(closed.get().isFinishing());
		closed.destroy();
		LifestreamDetailActivity detail = Robolectric.buildActivity(LifestreamDetailActivity.class, post).setup().get();
		waitFor(() -> shown(detail, "Hello from Bob") && shown(detail, "Nice one"));

		List<SecondaryMenuButton> buttons = SignedIn.secondaryButtons(detail);
		// each button shows its word beside its icon
		assertEquals(1, findText(buttons.get(0), detail.getString(R.string.LIFESTREAM_REPLY)).size());
		assertEquals(1, findText(buttons.get(1), detail.getString(R.string.LIFESTREAM_LIKE)).size());
		buttons.get(1).performClick();
		waitFor(() -> "1".equals(mPost.getString("numLikes")) && !buttons.get(1).isEnabled());
		assertEquals("1", ((TextView) detail.findViewById(R.id.tvNumLikes)).getText().toString());

		waitFor(() -> buttons.get(0).isEnabled());
		buttons.get(0).performClick();
		Intent commenting = opened(LifestreamCommentActivity.class);
		LifestreamCommentActivity comment = Robolectric.buildActivity(LifestreamCommentActivity.class, commenting).setup().get();
		((EditText) comment.findViewById(R.id.lifestream_comment_text)).setText("Great post");
		comment.findViewById(R.id.lifestream_comment_send).performClick();
		waitFor(() -> comment.isFinishing());
		assertEquals("Great post", mPost.getJSONArray("comments").getJSONObject(1).getString("data"));
		shadowOf(detail).receiveResult(commenting, Activity.RESULT_OK, null);
		waitFor(() -> shown(detail, "Great post"));
	}

	private ListView openAllFeeds() throws Exception {
		LifestreamActivity opened = (LifestreamActivity) openFromHome(R.string.menu_lifestream);
		waitFor(() -> shown(opened, "Hello from Bob") && shown(opened, "Welcome to Connect"));
		// turned, the screen is made again and shows the feeds again
		ActivityController<LifestreamActivity> turned = Robolectric.buildActivity(LifestreamActivity.class,
				opened.getIntent()).setup();
		waitFor(() -> shown(turned.get(), "Hello from Bob"));
		LifestreamActivity lifestream = turned.recreate().get();
		waitFor(() -> shown(lifestream, "Hello from Bob") && shown(lifestream, "Welcome to Connect"));
		// the pages: the user's own feed, all the feeds, then each destination's
		assertEquals(3, lifestream.mPagerAdapter.getCount());
		return ((LifestreamFeedsFragment) lifestream.mPagerAdapter.getFragmentAt(1)).getListView();
	}

	private static void open(ListView list, Class<?> type) {
		for (int i = 0; i < list.getCount(); i++) {
			if (type.isInstance(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " listed");
	}

	/** Waits for the app to start its next activity, of this type. */
	private static Intent opened(Class<? extends Activity> type) throws Exception {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static boolean shown(Activity activity, String text) {
		return !findText(activity.getWindow().getDecorView(), text).isEmpty();
	}
}
