package com.soldaria.android.user;

import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;

import com.soldaria.android.ui.SignedIn;

import net.cp.stubs.AppLinkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The profiles recommended to the user come from sab/ListRecommendedProfiles, read by
 * UserAccount$RecommendedProfilesTask when UserAccount's list is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendedProfilesTest {

	private SignedIn mSignedIn;
	private AppLinkServer mAppLink;

	@Before
	public void signIn() throws Exception {
		mSignedIn = SignedIn.startServers().signIn();
		mAppLink = mSignedIn.appLink();
	}

	@After
	public void stopServer() {
		mSignedIn.stop();
	}

	@Test
	public void recommendedProfilesAreReadFromTheServer() throws Exception {
		// Recommended to ann, the signed-in user on the server.
		mAppLink.user("ann", "localhost").recommendedProfiles.add(new JSONObject().put("userName", "bob")
				.put("domainName", "localhost").put("contactURL", "/pab/cnt/7"));

		// the first call schedules the task at once; later ones wait for the back-off
		UserAccount.get().getRecommendedProfiles();
		// The first call above asks the server at once; the wait keeps calling for over 1000 ms,
		// long enough for the back-off.
		long asked = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() - asked > 1000 && !UserAccount.get().getRecommendedProfiles().isEmpty());
		// The profile comes back with ann's recommendation, userName "bob".
		assertEquals("bob", UserAccount.get().getRecommendedProfiles().get(0).getUserName());
	}
}
