package com.soldaria.android.ui.gamification;

import static com.soldaria.android.ui.contacts.ContactsScreens.findText;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.soldaria.android.ui.SignedIn;
import com.soldaria.android.user.SelfProfileData;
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

/**
 * Job 29: a friend's points and badges (sab/ReadProfile with gamification); a badge the app does not define comes
 * from the server (nextel/sab/UpdateBadgeResources) into the badge database.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsGamificationDetailActivityTest {
	/** A 1x1 PNG */
	private static final String ICON = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

	private SignedIn mSignedIn;
	private AppLinkServer mAppLink;

	@Before
	public void signIn() throws Exception {
		mSignedIn = SignedIn.startServers().signIn();
		mAppLink = mSignedIn.appLink();
		SelfProfileData.Profile self = new SelfProfileData.Profile();
		self.setId("ann@localhost");
		UserAccount.get().setSelfProfile(self);
	}

	@After
	public void stopServer() {
		mSignedIn.stop();
	}

	@Test
	public void showsAFriendsPointsAndBadges() throws Exception {
		mAppLink.user("bob", "localhost").profile.put("pts", "300.0").put("lvl", "3")
				.put("badges", new JSONArray().put("explorer"));
		ProfileCommands.badges(mAppLink).add(new JSONObject().put("id", "explorer").put("name", "Explorer")
				.put("description", "Visited every screen").put("ts", 5).put("icon", ICON).put("order", 50));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendsGamificationDetailActivity.class)
				.putExtra(FriendsGamificationDetailActivity.EXTRA_USER_NAME, "bob")
				.putExtra(FriendsGamificationDetailActivity.EXTRA_USER_DOMAIN, "localhost");
		FriendsGamificationDetailActivity activity = Robolectric.buildActivity(FriendsGamificationDetailActivity.class,
				intent).setup().get();
		View screen = activity.getWindow().getDecorView();
		waitFor(() -> !findText(screen, "300").isEmpty() && !findText(screen, "Explorer").isEmpty());

		// the server's badge is cached with its icon
		BadgeDB db = new BadgeDB(activity).open();
		try {
			assertNotNull(db.getBadgeIcon("explorer"));
		} finally {
			db.close();
		}
	}
}
