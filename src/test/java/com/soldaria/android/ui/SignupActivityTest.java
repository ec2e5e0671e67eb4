package com.soldaria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.soldaria.android.authenticators.MozuAuthenticator;
import com.soldaria.android.ui.contacts.ContactsHomeActivity;
import com.soldaria.android.utils.Utils;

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

		assertTrue(Start.next() instanceof ContactsHomeActivity);
		assertTrue(Utils.isSignedIn());
		assertEquals("ann", Utils.getUser());
		assertNotNull(MozuAuthenticator.getMozuAccount(signup));
		AlarmManager alarms = (AlarmManager) signup.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
	}
}
