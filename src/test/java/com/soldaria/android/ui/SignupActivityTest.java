package com.soldaria.android.ui;

import static com.soldaria.android.ui.contacts.ContactsScreens.findText;
import static com.soldaria.android.ui.contacts.ContactsScreens.tap;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.soldaria.android.R;
import com.soldaria.android.authenticators.MozuAuthenticator;
import com.soldaria.android.ui.contacts.ContactsHomeActivity;
import com.soldaria.android.ui.profile.ProfileViewActivity;
import com.soldaria.android.utils.Utils;

import java.util.Arrays;

import net.cp.connect.nii.GCMIntentServiceTest;
import net.cp.connect.nii.Start;
import net.cp.stubs.AppLinkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

	private AppLinkServer mAppLink;

	@Before
	public void startServers() throws Exception {
		mAppLink = Start.servers();
	}

	@Test
	public void signingUpSignsTheNewUserIn() throws Exception {
		Activity signup = Start.signUp("Ann", "Lee", "ann@localhost", "secret");
		assertTrue(signup instanceof SignupActivity);

		Activity home = Start.next();
		assertTrue(home instanceof ContactsHomeActivity);
		assertTrue(Utils.isSignedIn());
		assertEquals("ann", Utils.getUser());
		assertNotNull(MozuAuthenticator.getMozuAccount(signup));
		AlarmManager alarms = (AlarmManager) signup.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

		// registered for pushes, as a sign-in does
		AppLinkServer.UserData ann = mAppLink.user("ann", "localhost");
		// Exactly one registration id on the server, the one this phone holds.
		assertTrue(Start.runUntil(() -> GCMIntentServiceTest.registrationIds(mAppLink, ann)
				.equals(Arrays.asList(GCMRegistrar.getRegistrationId(signup)))));
		// the name and e-mail given: in the directory, and in the user's profile
		View screen = home.getWindow().getDecorView();
		// The menu label is matched in upper case, the form in which it is shown.
		tap(screen, home.getString(R.string.menu_directory).toUpperCase());
		EditText term = (EditText) home.findViewById(R.id.directory_search_term);
		term.setText("lee");
		term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		String self = "Ann Lee\n" + home.getString(R.string.search_directory_self_connection);
		// Search results load asynchronously. The user's own entry is her name over the
		// self-connection line.
		waitFor(() -> !findText(screen, self).isEmpty());
		tap(screen, home.getString(R.string.menu_profile));
		View profile = ((ProfileViewActivity) Start.next()).getWindow().getDecorView();
		// Both the name and the e-mail given at sign-up must appear on the profile.
		waitFor(() -> !findText(profile, "Ann Lee").isEmpty() && !findText(profile, "ann@localhost").isEmpty());
	}
}
