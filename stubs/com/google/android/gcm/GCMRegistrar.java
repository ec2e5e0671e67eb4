/*
 * Stand-in for GCMRegistrar of Google's GCM client library (gcm.jar), which no repository serves.
 * Google's GCM servers are not rebuilt: register() makes the registration id here, on the device, and hands it to the
 * app's GCMIntentService in the REGISTRATION intent those servers would send; unregister() hands it the old id the
 * same way. The id is kept in SharedPreferences.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";

	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Throws UnsupportedOperationException if the device cannot run GCM (before Android 2.2). */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/** Throws IllegalStateException if the manifest does not declare the app's GCMIntentService. */
	public static void checkManifest(Context context) {
		try {
			// Only the service; the library also checks the C2D_MESSAGE permission and receivers.
			context.getPackageManager().getServiceInfo(intentService(context), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + intentService(context).getClassName() + " in the manifest");
		}
	}

	/** Registers the app for the given senders; the app's GCMIntentService gets the id in onRegistered. */
	public static void register(Context context, String... senderIds) {
		// Only the first sender is used; none throws ArrayIndexOutOfBounds, not the library's
		// IllegalArgumentException.
		String registrationId = "local-" + senderIds[0] + "-" + UUID.randomUUID();
		context.startService(new Intent("com.google.android.c2dm.intent.REGISTRATION").setComponent(intentService(context))
				.putExtra("registration_id", registrationId));
	}

	/** Unregisters the app; its GCMIntentService gets the old id in onUnregistered. */
	public static void unregister(Context context) {
		context.startService(new Intent("com.google.android.c2dm.intent.REGISTRATION").setComponent(intentService(context))
				.putExtra("unregistered", getRegistrationId(context)));
	}

	/** The registration id, or "" if the app is not registered. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}

	static ComponentName intentService(Context context) {
		return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}
}
