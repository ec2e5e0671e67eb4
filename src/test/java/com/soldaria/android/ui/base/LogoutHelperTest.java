package com.soldaria.android.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.soldaria.android.R;
import com.soldaria.android.main.HeartbeatAlarm;
import com.soldaria.android.main.RetryWaitPrompt;
import com.soldaria.android.ui.AppInformation;
import com.soldaria.android.ui.SignedIn;
import com.soldaria.android.ui.contacts.ContactsHomeActivity;
import com.soldaria.android.ui.settings.UserSettings;
import com.soldaria.android.ui.share.ShareUnitedActivity;
import com.soldaria.android.ui.share.ShareUnitedActivityTest;
import com.soldaria.android.user.PrivacyTemplateData.PrivacyTemplate;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.CRE;
import com.soldaria.midp.Protocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cp.connect.nii.Start;
import net.cp.stubs.AppLinkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A signed-in session, from the start: the initial data is loaded by a synchronous AppLinkTask, mapped by
 * Jackson and retried after a 503; the heartbeat alarm sends SaveHeartbeat; a share that the Cog
 * server, down, fails leads to the retry/wait prompt, which hands the choice to ErrorLogic; logging out
 * deactivates, removes the account and data and shows the intro. The phone is on the test network (MCC 001),
 * whose retry profile prompts within seconds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001")
public class LogoutHelperTest {

	/** Protocol state: a connection to the Cog server opened */
	private static final int OPENED_CONNECTION = 8191;

	/** Protocol state: an ack received from the Cog server */
	private static final int ACK_RECEIVED = 115;

	private AppLinkServer mAppLink;
	/**
	 * A copy-on-write list, so that events added by onEvent and the test's contains() calls don't
	 * conflict if they run on different threads.
	 */
	private final List<Integer> mProtocol = new java.util.concurrent.CopyOnWriteArrayList<Integer>();

	@Before
	public void startServers() throws Exception {
		mAppLink = Start.servers();
	}

	@After
	public void stopServers() {
		// Unregisters the test from the process-wide bus, so a later test's events don't reach it.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called by EventBus for each Event.Protocol once the test is registered, and records only the
	 * code.
	 */
	public void onEvent(Event.Protocol event) {
		mProtocol.add(event.code);
	}

	@Test
	public void aSignedInSessionLoadsItsDataBeatsPromptsAndSignsOut() throws Exception {
		AppLinkServer.UserData ann = mAppLink.user("ann", "localhost");
		ann.profile.put("cpabFullName", new JSONArray().put("Ann Lee"));
		// Removing template 2 leaves Family and Friends, which are checked sorted below.
		ann.templates.remove(2);
		ann.destinations.add(new JSONObject().put("id", "5025:125:1").put("name", "Facebook")
				.put("attributes", new JSONObject().put("serviceName", "Facebook").put("displayUsername", "ann.fb")));
		// The first ReadInitialDataForClient fails with 503, so data loaded after sign-up shows
		// the retry took place.
		mAppLink.failNext("nextel/sab/ReadInitialDataForClient", 503);
		Activity signup = Start.signUp("Ann", "Lee", "ann@localhost", "secret");
		assertTrue(Start.next() instanceof ContactsHomeActivity);

		// the initial data (the 503 was retried)
		UserAccount account = UserAccount.get();
		assertEquals("ann@localhost", account.getSelfProfile().getId());
		assertEquals(Arrays.asList("Ann Lee"), account.getSelfProfile().getAttributes().getCpabFullName());
		List<String> templates = new ArrayList<String>();
		for (PrivacyTemplate template : account.getPrivacyTemplates()) {
			templates.add(template.getName());
		}
		// Sorted because the order of the templates is not fixed.
		templates.sort(null);
		assertEquals(Arrays.asList("Family", "Friends"), templates);

		// the heartbeat
		AlarmManager alarms = (AlarmManager) signup.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm heartbeat = heartbeatAlarm(alarms);
		assertEquals(AlarmManager.RTC_WAKEUP, heartbeat.getType());
		assertEquals(signup.getResources().getInteger(R.integer.schedule_interval), heartbeat.getIntervalMs());
		// Fires the alarm's PendingIntent directly rather than waiting for the interval. Exactly
		// one SaveHeartbeat must reach the server.
		heartbeat.operation.send();
		assertTrue(Start.runUntil(() -> ann.heartbeats.size() == 1));

		// with the Cog server down, a share fails along the retry profile (the test network's, values-mcc001) up to
		// its first prompting step, the retry/wait prompt; Retry, the server back, reaches it at once (the profile's next
		// retry is a minute away); down again, Wait leaves the engine waiting for that retry
		EventBus.getDefault().register(this, Event.Protocol.class);
		Start.cog().stop();
		share("Off to the beach");
		AlertDialog prompt = prompt();
		Start.cog().restart();
		// Cleared just before the choice, so only codes that follow it count.
		mProtocol.clear();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Retry reaches the restarted server at once, without waiting for the profile's next retry
		// a minute away.
		assertTrue(Start.runUntil(() -> mProtocol.contains(ACK_RECEIVED)));
		Start.cog().stop();
		share("Back home");
		prompt = prompt();
		mProtocol.clear();
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Two seconds without a new connection, well short of the minute the retry is due in.
		runFor(2000);
		assertFalse(mProtocol.contains(OPENED_CONNECTION));
		// Wait leaves the engine paused.
		assertTrue(CRE.getInstance().isPaused());
		// The server is back before logout, so deactivation can reach it.
		Start.cog().restart();

		// logging out from the UI
		new LogoutHelper().logout();
		assertTrue(Start.next() instanceof AppInformation);
		assertFalse(Utils.isSignedIn());
		assertNull(Utils.getUserPassword());
		assertEquals(Protocol.ACTIVATION_STATE_DEACTIVATED, CRE.getInstance().getProtocol().getActivationState());
		// No account of the app's type is left on the phone.
		assertEquals(0, AccountManager.get(signup).getAccountsByType(signup.getString(R.string.authenticator_account_type)).length);
		assertTrue(UserSettings.get().getPrivacyTemplates().isEmpty());
		// Logout also cancels the heartbeat alarm.
		assertNull(heartbeatAlarm(alarms));
	}

	/** Shares a status to the user's destination from the share screen. */
	private static void share(String status) throws Exception {
		ShareUnitedActivity share = Robolectric.buildActivity(ShareUnitedActivity.class).setup().get();
		((EditText) share.findViewById(R.id.share_united_status_edittext)).setText(status);
		// The Facebook destination added to the user above.
		ShareUnitedActivityTest.select(share, "5025:125:1");
		// The second secondary button sends the share.
		SignedIn.secondaryButtons(share).get(1).performClick();
	}

	/** Waits, through the screens the app starts, for the retry/wait prompt that the engine's failures lead to. */
	private static AlertDialog prompt() throws Exception {
		Activity prompt;
		do {
			// The failed share can open other screens first, so this walks through them until the
			// prompt. The assertion fails the test if none comes.
			prompt = Start.next();
			assertNotNull(prompt);
		} while (!(prompt instanceof RetryWaitPrompt));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(prompt.getString(R.string.app_connectivity_problem), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static void runFor(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// The end time is fixed once, so the run lasts about ms however often the condition is
		// checked.
		Start.runUntil(() -> System.currentTimeMillis() > end);
	}

	private static ScheduledAlarm heartbeatAlarm(AlarmManager alarms) {
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// Matches on the saved intent's target class, so other alarms are ignored.
			if (HeartbeatAlarm.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}
}
