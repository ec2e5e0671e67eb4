package com.soldaria.android.notifications;

import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Telephony;

import com.soldaria.android.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * On an emulator, where GCM is not used, the push messages come by SMS: one whose text holds the push prefix is
 * handled as a push and kept from the messaging app; any other SMS goes on to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortMessagePushTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The user name is set first so that the registration has a user.
		Utils.setUserName("ada@localhost");
		// The generic fingerprint makes this an emulator. It has to be set before
		// registerIfNeeded, which then enables SMSReceiver in place of GCM.
		ShadowBuild.setFingerprint("generic/sdk/generic:4.4/KRT16L/1:eng/test-keys");
		GCMController.getInstance().registerIfNeeded(app);
	}

	@Test
	public void smsWithThePushPrefixIsHandledAsAPush() throws Exception {
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, SMSReceiver.class)));

		// A plain text must not start the service, and receiveSms checks that it reached the
		// messaging app.
		receiveSms("Meet at 6?");
		assertNull(shadowOf(app).getNextStartedService());

		receiveSms("#PN#INVR:babbage@localhost;Charles Babbage");
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SMSMMSIntentService.class.getName(), started.getComponent().getClassName());
		// The started intent is handed to the service by hand, because Robolectric records a
		// startService call without running the service.
		Robolectric.buildService(SMSMMSIntentService.class, started).create().get().onHandleIntent(started);

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification may come from another thread, so this waits for it.
		waitFor(() -> shadowOf(notifications).size() == 1);
		assertEquals("Charles Babbage wants to connect with you",
				shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
	}

	/**
	 * Delivers an SMS as the phone does: an ordered broadcast that the messaging app, after the app's receiver, gets unless
	 * that one aborts it.
	 */
	private void receiveSms(String text) {
		// A one-element array, because the anonymous receiver can only write to a final local.
		boolean[] reachedTheMessagingApp = new boolean[1];
		BroadcastReceiver messagingApp = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reachedTheMessagingApp[0] = true;
			}
		};
		app.registerReceiver(messagingApp, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
		app.sendOrderedBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { deliverPdu(text) }).putExtra("format", "3gpp"), null);
		// Runs the ordered broadcast through every receiver before the flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Unregistered so the next call's receiver is the only one counting.
		app.unregisterReceiver(messagingApp);
		// The message reaches the messaging app exactly when its text lacks the push prefix, that
		// is, when the app's receiver did not abort it.
		assertEquals(!text.contains(MMSDownloader.PUSH_PREFIX), reachedTheMessagingApp[0]);
	}

	/** A GSM SMS-DELIVER PDU from 5550 with the text in UCS-2. */
	private static byte[] deliverPdu(String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// UCS-2 takes two bytes per character: "Meet at 6?" is 10 characters, so 20 bytes. The
		// push text is 42 characters, so 84 bytes, within the 140 one PDU carries.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(0); // no service centre address
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(4); // sender: 4 digits, unknown type, in swapped semi-octets
		pdu.write(0x81);
		// "5550" as swapped semi-octets: the pair 5,5 gives 0x55 and the pair 5,0 gives 0x05.
		pdu.write(0x55);
		pdu.write(0x05);
		pdu.write(0); // protocol
		pdu.write(0x08); // UCS-2
		pdu.write(new byte[] { 0x62, 0x21, 0x01, 0x21, 0x43, 0x65, 0x00 }, 0, 7); // time stamp
		// For UCS-2 the user data length counts octets, not characters.
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}
}
