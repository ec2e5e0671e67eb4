package com.soldaria.android.ui.profile;

import static com.soldaria.android.ui.contacts.ContactsScreens.findText;
import static com.soldaria.android.ui.contacts.ContactsScreens.tap;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.soldaria.android.R;
import com.soldaria.android.utils.Utils;

import net.cp.connect.nii.Start;
import net.cp.stubs.AppLinkServer;
import net.cp.stubs.StubAccounts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 28: the user's own profile, read from the AppLink stand-in (sab/ReadProfile), shown, edited and saved
 * (sab/ModifyProfile).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileViewActivityTest {

	private final AppLinkServer mAppLink = new AppLinkServer();
	private JSONObject mProfile;

	@Before
	public void signIn() throws Exception {
		mAppLink.start();
		Start.registerContactsProvider();
		StubAccounts.register("ann", "localhost", "secret");
		Utils.setUserName("ann@localhost");
		Utils.setUserPassword("secret");
		mProfile = mAppLink.user("ann", "localhost").profile.put("cpabFirstName", new JSONArray().put("Ann"))
				.put("cpabLastName", new JSONArray().put("Lee")).put("cpabEmail", new JSONArray().put("ann@example.org"))
				.put("cpabNotes", new JSONArray().put("Likes tea")).put("pts", "120").put("lvl", "2");
	}

	@After
	public void stopServer() {
		mAppLink.stop();
	}

	@Test
	public void showsTheProfileAndSavesAnEditedName() throws Exception {
		ProfileViewActivity activity = Robolectric.buildActivity(ProfileViewActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		waitFor(() -> !findText(screen, "Ann Lee").isEmpty() && !findText(screen, "Likes tea").isEmpty()
				&& !findText(screen, "120").isEmpty());

		// Edit (options menu), change the first name, Save (secondary menu)
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(1));
		waitFor(() -> activity.findViewById(R.id.profileBasicsFirstNameEdit) != null);
		((EditText) activity.findViewById(R.id.profileBasicsFirstNameEdit)).setText("Anna");
		tap(screen, activity.getString(R.string.button_save));

		waitFor(() -> "Anna".equals(mProfile.getJSONArray("cpabFirstName").optString(0)));
		assertEquals("Likes tea", mProfile.getJSONArray("cpabNotes").getString(0));
	}
}
