package com.soldaria.android.user;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.soldaria.android.utils.Event;
import com.soldaria.midp.ShoZuService;

import de.greenrobot.event.EventBus;

import net.cp.connect.nii.Start;
import net.cp.stubs.AppLinkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Without privacy templates in the initial data the sign-in is aborted (Event.ServerError): no home
 * screen, no heartbeat. The data loaded on a successful sign-in: LogoutHelperTest.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

	private AppLinkServer mAppLink;
	/**
	 * volatile: onEvent sets it on the thread that posts the event, and the runUntil condition
	 * reads it.
	 */
	private volatile boolean mServerError;

	@Before
	public void startServers() throws Exception {
		mAppLink = Start.servers();
		EventBus.getDefault().register(this, Event.ServerError.class);
	}

	@After
	public void stopServers() {
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(Event.ServerError event) {
		mServerError = true;
	}

	@Test
	public void noPrivacyTemplatesAbortTheSignIn() throws Exception {
		// Emptying this user's templates on the server makes the initial data of the sign-in carry
		// no privacy templates.
		mAppLink.user("ann", "localhost").templates.clear();
		Activity signup = Start.signUp("Ann", "Lee", "ann@localhost", "secret");

		assertTrue(Start.runUntil(() -> mServerError));
		// Below 100 the activation never completed.
		assertTrue(ShoZuService.getService().getActivationProgress() < 100);
		// No activity was started, so no home screen was shown.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AlarmManager alarms = (AlarmManager) signup.getSystemService(Context.ALARM_SERVICE);
		// No alarm scheduled: the heartbeat was never set up.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}
}
