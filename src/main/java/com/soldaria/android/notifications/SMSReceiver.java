package com.soldaria.android.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.soldaria.android.utils.Ln;

/**
 * Receives the push messages sent by SMS, used instead of GCM when GCM is off or the device is an emulator
 * (GCMController enables it then). An SMS whose text holds the push prefix is kept from the messaging app and handed to
 * SMSMMSIntentService; any other SMS goes on as usual.
 */
public class SMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		StringBuilder body = new StringBuilder();
		for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			body.append(sms.getMessageBody());
		}
		if (body.indexOf(MMSDownloader.PUSH_PREFIX) != -1) {
			Ln.i("SMS push received");
			abortBroadcast();
			SMSMMSIntentService.start(context, body.toString());
		}
	}
}
