package com.soldaria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.EditText;

import com.soldaria.android.R;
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
		Start.launch();
		Activity intro = Start.next();
		intro.findViewById(R.id.button_signup).performClick();
		Activity signup = Start.next();
		assertTrue(signup instanceof SignupActivity);

		((EditText) signup.findViewById(R.id.signup_firstname)).setText("Ann");
		((EditText) signup.findViewById(R.id.signup_lastname)).setText("Lee");
		((EditText) signup.findViewById(R.id.signup_email)).setText("ann@localhost");
		((EditText) signup.findViewById(R.id.signup_password)).setText("secret");
		signup.findViewById(R.id.btn_signup).performClick();

		assertTrue(Start.next() instanceof ContactsHomeActivity);
		assertTrue(Utils.isSignedIn());
		assertEquals("ann", Utils.getUser());
		assertNotNull(MozuAuthenticator.getMozuAccount(signup));
		AlarmManager alarms = (AlarmManager) signup.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
	}
}
