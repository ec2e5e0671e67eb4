package com.soldaria.android.ui.gamification;

import static com.soldaria.android.ui.contacts.ContactsScreens.findText;
import static com.soldaria.android.ui.contacts.ContactsScreens.openFromHome;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.ui.SignedIn;
import com.soldaria.android.ui.profile.ProfileViewActivity;

import net.cp.connect.nii.Start;
import net.cp.stubs.AppLinkServer;
import net.cp.stubs.ProfileCommands;
import net.cp.stubs.StubAccounts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A friend's points and badges (sab/ReadProfile with gamification), opened from the leader board of the
 * user's profile, 0 for a connection who never played; a badge the app does not define comes from the server
 * (nextel/sab/UpdateBadgeResources) into the badge database.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsGamificationDetailActivityTest {
	/** A 1x1 PNG */
	private static final String ICON = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

	private SignedIn mSignedIn;
	private AppLinkServer mAppLink;

	@Before
	public void signIn() throws Exception {
		// Each test starts its own servers and signs in, and @After stops them.
		mSignedIn = SignedIn.startServers().signIn();
		mAppLink = mSignedIn.appLink();
	}

	@After
	public void stopServer() {
		mSignedIn.stop();
	}

	@Test
	public void leaderBoardRowShowsAFriendsPointsAndBadges() throws Exception {
		AppLinkServer.UserData bob = mAppLink.user("bob", "localhost");
		// Names are JSON arrays. Points come as the string "300.0", which the board shows as
		// "300".
		bob.profile.put("cpabFirstName", new JSONArray().put("Bob")).put("cpabLastName", new JSONArray().put("Baker"))
				.put("pts", "300.0").put("lvl", "3").put("badges", new JSONArray().put("explorer"));
		ProfileCommands.link(mSignedIn.user, bob, "Friends");
		// The badge id matches the one in the friend's "badges", so its definition and icon come
		// from the server.
		ProfileCommands.badges(mAppLink).add(new JSONObject().put("id", "explorer").put("name", "Explorer")
				.put("description", "Visited every screen").put("ts", 5).put("icon", ICON).put("order", 50));

		// 120 points places the user between the friend's 300 and Carol's 0, making the order Bob,
		// user, Carol.
		mSignedIn.user.profile.put("pts", "120");
		// Carol signed up and never played
		StubAccounts.signUp("carol", "localhost", "Carol", "Cole", "carol@localhost");
		ProfileCommands.link(mSignedIn.user, mAppLink.user("carol", "localhost"), "Friends");

		// the profile's points open the leader board: Bob, then the user
		ProfileViewActivity profile = (ProfileViewActivity) openFromHome(R.string.menu_profile);
		// The points appear only after the profile has loaded, and until then the click has
		// nothing to open.
		waitFor(() -> !findText(profile.findViewById(R.id.value_points), "120").isEmpty());
		profile.findViewById(R.id.value_points).performClick();
		// board() is null until the leader board fragment is attached. The rows are Bob, the user
		// and Carol.
		waitFor(() -> board(profile) != null && board(profile).getCount() == 3);
		// A row reads "rank. name", two spaces, then the points.
		assertEquals("1. Bob Baker  300", board(profile).getItemAtPosition(0));
		assertEquals("3. Carol Cole  0", board(profile).getItemAtPosition(2));
		board(profile).performItemClick(null, 0, 0);

		FriendsGamificationDetailActivity activity = (FriendsGamificationDetailActivity) Start.next();
		View screen = activity.getWindow().getDecorView();
		// Both the points and the badge name must be shown, so the wait covers the profile and the
		// badge fetch.
		waitFor(() -> !findText(screen, "300").isEmpty() && !findText(screen, "Explorer").isEmpty());

		// the server's badge is cached with its icon
		BadgeDB db = new BadgeDB(activity).open();
		// The database is closed even when the assertion fails.
		try {
			assertNotNull(db.getBadgeIcon("explorer"));
		} finally {
			db.close();
		}

		// Carol's: a new account's points
		board(profile).performItemClick(null, 2, 0);
		TextView points = (TextView) Start.next().findViewById(R.id.user_points);
		// getText returns a CharSequence, so contentEquals is used rather than equals.
		waitFor(() -> "0".contentEquals(points.getText()));
	}

	private static ListView board(ProfileViewActivity profile) {
		for (Fragment fragment : profile.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof LeaderBoardFragment) {
				// The leader board's list is the first child of the fragment's root view.
				return (ListView) ((ViewGroup) fragment.getView()).getChildAt(0);
			}
		}
		return null;
	}
}
