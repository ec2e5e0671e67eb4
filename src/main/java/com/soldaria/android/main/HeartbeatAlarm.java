/*
 * Runs a periodic heartbeat. startAlarm registers a repeating wake-up alarm whose broadcasts
 * arrive in onReceive. onReceive holds a partial wake lock while it posts a heartbeat to the
 * server with a staged retry profile, and whichever of the success or error callbacks runs
 * releases the lock. cancelAlarm removes the alarm by rebuilding the same broadcast PendingIntent
 * that startAlarm registered.
 */
package com.soldaria.android.main;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.SuccessResponse;
import com.soldaria.midp.util.RetryProfile;

import java.util.ArrayList;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;
import net.cp.applink.DefaultAppLinkRetryHandler;

public class HeartbeatAlarm extends BroadcastReceiver {

	public HeartbeatAlarm() {

	}

	@Override
	@SuppressLint("Wakelock")
	public void onReceive(Context context, Intent intent) {

		Ln.d("onReceive -> intent: %s", intent);

		// Make sure we have the wake lock to be running in the background
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off, so the asynchronous
		// request can finish after onReceive returns.
		final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");

		// The 60-second timeout frees the lock automatically if neither callback runs within that
		// time.
		wakeLock.acquire(60 * 1000L);
		Ln.d("WakeLock acquired");

		long scheduleInterval = context.getResources().getInteger(R.integer.schedule_interval);
		Ln.d("About to set HeartbeatAlarm every %d ms.", scheduleInterval);

		AppLinkTask task = new AppLinkTask(SuccessResponse.class, AppLinkTask$Verb.POST, "connect/sab/SaveHeartbeat") {

			@Override
			public void handleSuccessResponse(Object entity, AjaxStatus response) {
				Ln.i("Heartbeat sent succesfully");
				// The lock may already have timed out, and releasing a reference-counted lock that
				// is no longer held throws, so isHeld guards the release.
				if (wakeLock.isHeld()) {
					wakeLock.release();
					Ln.d("WakeLock released");
				}
			}

			@Override
			public void handleErrorResponse(Throwable error, AjaxStatus errorResponse) {
				Ln.e("Heartbeat failed (code: %s): %s",
						errorResponse == null ? "null-status" : errorResponse.getCode(),
						error == null ? "throwable null" : error.getMessage());
				if (wakeLock.isHeld()) {
					wakeLock.release();
					Ln.d("WakeLock released");
				}
			}

		};

		DefaultAppLinkRetryHandler retryHandler = new DefaultAppLinkRetryHandler();
		ArrayList<RetryProfile.RetryTuple> retryTupleArray = new ArrayList<>();

		// Retry Logic of 1 min, 10 min, 60 min, 180 min (3h) and 360 min (6h)
		retryTupleArray.add(new RetryProfile.RetryTuple(60 * 1000L, 1, false));
		retryTupleArray.add(new RetryProfile.RetryTuple(10 * 60 * 1000L, 1, false));
		retryTupleArray.add(new RetryProfile.RetryTuple(60 * 60 * 1000L, 1, false));
		retryTupleArray.add(new RetryProfile.RetryTuple(3 * 60 * 60 * 1000L, 1, false));
		retryTupleArray.add(new RetryProfile.RetryTuple(6 * 60 * 60 * 1000L, 1, false));
		retryHandler.setRetryProfile(retryTupleArray);
		task.setRetryHandler(retryHandler);

		task.executeAsync();
	}

	public void startAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent alarmIntent = new Intent(context, HeartbeatAlarm.class);
		// Request code 0 and flags 0 make this the same PendingIntent that cancelAlarm looks up,
		// so calling startAlarm again replaces the existing alarm rather than adding a second one.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

		long interval = context.getResources().getInteger(R.integer.schedule_interval);

		Ln.i("Set repeating HeartbeatAlarm every %s ms", interval);
		// The first trigger is the current wall-clock time, so a heartbeat fires right away and
		// then every interval milliseconds; RTC_WAKEUP wakes the device for each one.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, java.lang.System.currentTimeMillis(), interval, pIntent);
	}

	public void cancelAlarm(Context context) {
		Intent alarmIntent = new Intent(context, HeartbeatAlarm.class);
		// An Intent for the same component matches the one built in startAlarm, so this
		// PendingIntent identifies the registered alarm.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pIntent);

		Ln.i("HeartbeatAlarm cancelled");
	}
}
