package com.soldaria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.soldaria.android.R;
import com.soldaria.android.authenticators.MozuAuthenticator;
import com.soldaria.android.ui.base.LogoutHelper;
import com.soldaria.android.ui.contacts.ContactsHomeActivity;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.CRE;

import net.cp.connect.nii.Start;
import net.cp.stubs.AppLinkServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private AppLinkServer mAppLink;

	@Before
	public void startServers() throws Exception {
		mAppLink = Start.servers();
	}

	private static void enter(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	/** Signs up Ann with the password "secret" from the start, then signs her out: the intro she is left on. */
	private static Activity signUpAndOut() throws Exception {
		Start.signUp("Ann", "Lee", "ann@localhost", "secret");
		assertTrue(Start.next() instanceof ContactsHomeActivity);

		new LogoutHelper().logout();
		Activity intro = Start.next();
		assertTrue(intro instanceof AppInformation);
		// Logging out completes asynchronously. The intro is used only once the user is signed out
		// and the engine reports state 8002.
		assertTrue(Start.runUntil(() -> !Utils.isSignedIn() && CRE.getInstance().getCREState() == 8002));
		return intro;
	}

	/** One run of the app (its engine is process-wide): a wrong password, empty fields, then the right password. */
	@Test
	public void aWrongPasswordShowsTheServersMessageEmptyFieldsAreRefusedAndASignedUpUserSignsIn() throws Exception {
		// All three attempts share one sign-up and one engine, in this order.
		signUpAndOut().findViewById(R.id.button_login).performClick();
		Activity login = Start.next();
		enter(login, R.id.login_id, "ann@localhost");
		enter(login, R.id.login_password, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		// The message is the one the server's error maps to. The dialog shows up asynchronously,
		// so this waits for it.
		String wrong = login.getString(R.string.e2300);
		assertTrue(Start.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& wrong.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		// A wrong password starts no activity and leaves the user signed out.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(Utils.isSignedIn());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Lets the dismissal and any delayed main-looper work finish before the next click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		enter(login, R.id.login_password, "");
		login.findViewById(R.id.btn_login).performClick();
		// Empty fields are refused at once, with no call to the server, so no wait is needed.
		assertEquals(login.getString(R.string.login_emptyFields),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		enter(login, R.id.login_password, "secret");
		login.findViewById(R.id.btn_login).performClick();
		// Signing in creates the account and schedules an alarm.
		assertTrue(Start.next() instanceof ContactsHomeActivity);
		assertTrue(Utils.isSignedIn());
		assertNotNull(MozuAuthenticator.getMozuAccount(login));
		assertNotNull(shadowOf((AlarmManager) login.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}
}
