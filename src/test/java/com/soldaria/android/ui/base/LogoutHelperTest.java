package com.soldaria.android.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.soldaria.android.R;
import com.soldaria.android.main.HeartbeatAlarm;
import com.soldaria.android.main.RetryWaitPrompt;
import com.soldaria.android.ui.AppInformation;
import com.soldaria.android.ui.contacts.ContactsHomeActivity;
import com.soldaria.android.ui.settings.UserSettings;
import com.soldaria.android.user.PrivacyTemplateData.PrivacyTemplate;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.CRE;
import com.soldaria.midp.Protocol;
import com.soldaria.midp.ShoZuService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cp.connect.nii.Start;
import net.cp.stubs.AppLinkServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A signed-in session, from the start: the initial data is loaded (job 19) by a synchronous AppLinkTask, mapped by
 * Jackson and retried after a 503 (job 41); the heartbeat alarm sends SaveHeartbeat (job 3); the retry/wait prompt
 * hands the choice to ErrorLogic (job 8); logging out deactivates, removes the account and data and shows the intro
 * (job 7).
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutHelperTest {

	/** Protocol state: a connection to the Cog server opened */
	private static final int OPENED_CONNECTION = 8191;

	private AppLinkServer mAppLink;
	private final List<Integer> mProtocol = new java.util.concurrent.CopyOnWriteArrayList<Integer>();

	@Before
	public void startServers() throws Exception {
		mAppLink = Start.servers();
	}

	@After
	public void stopServers() {
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(Event.Protocol event) {
		mProtocol.add(event.code);
	}

	@Test
	public void aSignedInSessionLoadsItsDataBeatsPromptsAndSignsOut() throws Exception {
		AppLinkServer.UserData ann = mAppLink.user("ann", "localhost");
		ann.profile.put("cpabFullName", new JSONArray().put("Ann Lee"));
		ann.templates.remove(2);
		mAppLink.failNext("nextel/sab/ReadInitialDataForClient", 503);
		Activity signup = Start.signUp("Ann", "Lee", "ann@localhost", "secret");
		assertTrue(Start.next() instanceof ContactsHomeActivity);

		// job 19 (and 41: the 503 was retried)
		UserAccount account = UserAccount.get();
		assertEquals("ann@localhost", account.getSelfProfile().getId());
		assertEquals(Arrays.asList("Ann Lee"), account.getSelfProfile().getAttributes().getCpabFullName());
		List<String> templates = new ArrayList<String>();
		for (PrivacyTemplate template : account.getPrivacyTemplates()) {
			templates.add(template.getName());
		}
		templates.sort(null);
		assertEquals(Arrays.asList("Family", "Friends"), templates);

		// job 3
		AlarmManager alarms = (AlarmManager) signup.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm heartbeat = heartbeatAlarm(alarms);
		assertEquals(AlarmManager.RTC_WAKEUP, heartbeat.getType());
		assertEquals(signup.getResources().getInteger(R.integer.schedule_interval), heartbeat.getIntervalMs());
		heartbeat.operation.send();
		assertTrue(Start.runUntil(() -> ann.heartbeats.size() == 1));

		// job 8: once the engine is quiet, Wait leaves it waiting; Retry makes it reach the Cog server at once
		EventBus.getDefault().register(this, Event.Protocol.class);
		do {
			mProtocol.clear();
			runFor(2000);
		} while (!mProtocol.isEmpty());
		pick(DialogInterface.BUTTON_NEGATIVE);
		runFor(2000);
		assertFalse(mProtocol.contains(OPENED_CONNECTION));
		boolean idle = CRE.getInstance().numItemsInQueue() == 0; // Retry pings an idle engine only
		pick(DialogInterface.BUTTON_POSITIVE);
		assertEquals(idle, Start.runUntil(() -> mProtocol.contains(OPENED_CONNECTION)));

		// job 7: logging out from the UI
		new LogoutHelper().logout();
		assertTrue(Start.next() instanceof AppInformation);
		assertFalse(Utils.isSignedIn());
		assertNull(Utils.getUserPassword());
		assertEquals(Protocol.ACTIVATION_STATE_DEACTIVATED, CRE.getInstance().getProtocol().getActivationState());
		assertEquals(0, AccountManager.get(signup).getAccountsByType(signup.getString(R.string.authenticator_account_type)).length);
		assertTrue(UserSettings.get().getPrivacyTemplates().isEmpty());
		assertNull(heartbeatAlarm(alarms));
	}

	/** Shows the retry/wait prompt as the service does and picks one of its buttons. */
	private static void pick(int button) throws Exception {
		ShoZuService.getService().showRetryWaitDialog("Error", "No connection", false);
		Activity prompt = Start.next();
		assertTrue(prompt instanceof RetryWaitPrompt);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No connection", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		assertTrue(Start.runUntil(prompt::isFinishing));
	}

	private static void runFor(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		Start.runUntil(() -> System.currentTimeMillis() > end);
	}

	private static ScheduledAlarm heartbeatAlarm(AlarmManager alarms) {
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (HeartbeatAlarm.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}
}
