package com.soldaria.android.phonelogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.soldaria.android.R;
import com.soldaria.android.ui.base.LogoutHelper;
import com.soldaria.android.ui.contacts.ContactsHomeActivity;
import com.soldaria.android.utils.Utils;

import net.cp.connect.nii.Start;
import net.cp.stubs.AppLinkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Signing in sets the repeating call-log alarm (every "maxcallloginterval" ms); when it fires the call log is
 * collected, no more than once per "mincallloginterval"; signing out cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogsAlarmTest {

	private AppLinkServer mAppLink;
	private final android.app.Application mApp = RuntimeEnvironment.getApplication();
	private final AlarmManager mAlarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);

	@Before
	public void startServers() throws Exception {
		mAppLink = Start.servers();
	}

	private ScheduledAlarm callLogsAlarm() {
		// Alarms without a PendingIntent are skipped before their saved intent is read.
		for (ScheduledAlarm alarm : shadowOf(mAlarms).getScheduledAlarms()) {
			if (alarm.operation != null && CallLogsAlarm.class.getName()
					.equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}

	@Test
	public void setAtSignInCollectingAtMostOncePerMinimumIntervalAndCancelledAtSignOut() throws Exception {
		assertNull(callLogsAlarm());
		assertTrue(Start.signIn("ada@localhost", "secret") instanceof ContactsHomeActivity);

		ScheduledAlarm alarm = callLogsAlarm();
		// The repeat interval is the resource value as it stands, in ms.
		assertEquals(mApp.getResources().getInteger(R.integer.maxcallloginterval), alarm.getIntervalMs());
		shadowOf(mAlarms).fireAlarm(alarm);
		// Collection runs off the alarm's call, so this waits until it has stored its time.
		assertTrue(Start.runUntil(() -> Utils.getSharedPreference("CALL_LOG_LAST_COLLECTED") != null));
		String collected = Utils.getSharedPreference("CALL_LOG_LAST_COLLECTED");
		// Lets the clock move on, so a second collection would store a different time. An
		// unchanged value below shows none ran, provided mincallloginterval exceeds these few ms.
		Thread.sleep(10);
		// Looked up again rather than reusing the alarm fired above.
		shadowOf(mAlarms).fireAlarm(callLogsAlarm());
		// One pass of pending work, so a collection started by this firing would have happened
		// before the check.
		assertTrue(Start.runUntil(() -> true));
		assertEquals(collected, Utils.getSharedPreference("CALL_LOG_LAST_COLLECTED"));

		new LogoutHelper().logout();
		// Sign-out cancels the alarm asynchronously, so this waits for it to go.
		assertTrue(Start.runUntil(() -> callLogsAlarm() == null));
	}
}
