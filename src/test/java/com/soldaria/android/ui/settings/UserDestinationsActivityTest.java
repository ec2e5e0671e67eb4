package com.soldaria.android.ui.settings;

import static com.soldaria.android.ui.contacts.ContactsScreens.openFromHome;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.soldaria.android.R;
import com.soldaria.android.ui.SignedIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 35: the user's social-network destinations, opened from the home, on the AppLink stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDestinationsActivityTest {

	private SignedIn mSignedIn;

	@Before
	public void signIn() throws Exception {
		mSignedIn = SignedIn.startServers();
		mSignedIn.user.destinations.add(destination("5025:125:1", "Facebook", "ann.fb"));
		mSignedIn.user.destinations.add(destination("5025:172:1", "Twitter", "ann_tw"));
		mSignedIn.signInWithService();
	}

	@After
	public void stopServers() {
		mSignedIn.stop();
	}

	/** The destinations are listed; deleting one, once confirmed, removes it on the server and from the list. */
	@Test
	public void destinationIsListedAndRemoved() throws Exception {
		UserDestinationsActivity screen = (UserDestinationsActivity) openFromHome(R.string.menu_social_networks);
		waitFor(() -> listed(screen).equals(Arrays.asList("Facebook ann.fb", "Twitter ann_tw")));

		ViewGroup facebook = (ViewGroup) screen.userDestinationAdapter.getView(0, null, screen.userDestinationsList);
		facebook.getChildAt(1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		waitFor(() -> listed(screen).equals(Collections.singletonList("Twitter ann_tw")));
		assertEquals(1, mSignedIn.user.destinations.size());
	}

	private static JSONObject destination(String id, String service, String user) throws Exception {
		return new JSONObject().put("id", id).put("name", service)
				.put("attributes", new JSONObject().put("serviceName", service).put("displayUsername", user));
	}

	private static List<String> listed(UserDestinationsActivity screen) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < screen.userDestinationAdapter.getCount(); i++) {
			UserDestinationsData.UserDestination destination = screen.userDestinationAdapter.getItem(i);
			names.add(destination.getAttributes().getServiceName() + " " + destination.getAttributes().getDisplayUsername());
		}
		return names;
	}
}
