/*
 * Stand-in for GCMBroadcastReceiver of Google's GCM client library (gcm.jar), which no repository serves: the receiver
 * the manifest declares for GCM's broadcasts (RECEIVE, REGISTRATION); it hands each one to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		// No wake lock is held, unlike the library's, before the service starts.
		context.startService(new Intent(intent).setComponent(GCMRegistrar.intentService(context)));
	}
}
