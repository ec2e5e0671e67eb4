package com.soldaria.android.phonelogs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.ServiceProperties;

/**
 * The repeating alarm of the call-log upload, set after sign-in and cancelled at sign-out. It fires every
 * "maxcallloginterval" ms (service property) and, no sooner than "mincallloginterval" ms after the last time, collects
 * the calls logged since then as SMSItems ({"#":number,"ts":seconds}). Where the app uploaded them is not known.
 */
public class CallLogsAlarm extends BroadcastReceiver {

	private static final String PREF_LAST_COLLECTED = "CALL_LOG_LAST_COLLECTED";

	@Override
	public void onReceive(Context context, Intent intent) {
		long now = System.currentTimeMillis();
		String last = Utils.getSharedPreference(PREF_LAST_COLLECTED);
		long since = Strings.isEmpty(last) ? 0 : Long.parseLong(last);
		if (now - since < ServiceProperties.getInstance().getResInteger(ServiceProperties.MIN_CALL_LOG_INTERVAL)) {
			Ln.d("Call log collected less than the minimum interval ago");
			return;
		}
		StringBuilder items = new StringBuilder("[");
		Cursor c = context.getContentResolver().query(Calls.CONTENT_URI, new String[] { Calls._ID, Calls.TYPE, Calls.NUMBER, Calls.DATE },
				Calls.DATE + ">?", new String[] { String.valueOf(since) }, Calls.DATE);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					items.append(items.length() > 1 ? "," : "")
							.append(new SMSItem(c.getInt(0), c.getString(1), "", c.getString(2), c.getLong(3)).toJSON());
				}
			} finally {
				c.close();
			}
		}
		Utils.setSharedPreference(PREF_LAST_COLLECTED, String.valueOf(now));
		Ln.i("Calls logged since %d: %s]", since, items);
	}

	public void startAlarm(Context context) {
		long interval = ServiceProperties.getInstance().getResInteger(ServiceProperties.MAX_CALL_LOG_INTERVAL);
		Ln.i("Set repeating CallLogsAlarm every %s ms", interval);
		alarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval,
				pendingIntent(context));
	}

	public void cancelAlarm(Context context) {
		alarmManager(context).cancel(pendingIntent(context));
	}

	private static AlarmManager alarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent pendingIntent(Context context) {
		return PendingIntent.getBroadcast(context, 0, new Intent(context, CallLogsAlarm.class), 0);
	}
}
