package com.soldaria.android.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.soldaria.android.main.StatusBarNotificationManager;
import com.soldaria.android.utils.Ln;

/**
 * Handles the push messages that come by SMS or MMS (SMSReceiver, MMSReceiver) instead of by GCM: what follows the
 * push prefix is the payload a GCM message carries ("TYPE:field;field").
 */
public class SMSMMSIntentService extends IntentService {

	private static final String EXTRA_MESSAGE = "message";

	public SMSMMSIntentService() {
		super("SMSMMSIntentService");
	}

	/**
	 * Hands a message holding the push prefix to the service.
	 */
	static void start(Context context, String message) {
		context.startService(new Intent(context, SMSMMSIntentService.class).putExtra(EXTRA_MESSAGE, message));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		String payload = message.substring(message.indexOf(MMSDownloader.PUSH_PREFIX) + MMSDownloader.PUSH_PREFIX.length()).trim();
		Ln.i("SMS/MMS push received: %s", payload);
		StatusBarNotificationManager.processPushNotification(this, payload);
	}
}
