/*
 * Singleton that decides whether the device uses Google Cloud Messaging push or falls back to
 * SMS/MMS receivers, and reports the registration id to the server. registerIfNeeded either
 * enables the SMS/MMS components and stops, or registers with GCM and disables them. Failed GCM or
 * server registrations are rescheduled on Application.RETRY_EXECUTOR, with the two Runnable fields
 * serving as "already pending" guards. saveRegistrationId posts the id, or an empty id for
 * unregistration, together with the MSISDN. It adds user credentials only when unregisterIfNeeded
 * has filled them and registerIfNeeded has not cleared them since.
 */
package com.soldaria.android.notifications;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;
import net.cp.connect.nii.Application;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.androidquery.callback.AjaxStatus;

public class GCMController {

	/**
	 * One hour in milliseconds (1000 * 60 * 60 = 3,600,000), used by both retry paths.
	 */
	public static final long DEFAULT_RETRY_DELAY = 1000 * 60 * 60;

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static GCMController instance;

	/**
	 * Non-null while a retry is scheduled, so repeated retry requests do not queue duplicates.
	 */
	Runnable retryGCMTask = null;
	Runnable retryServerTask = null;

	/**
	 * Id waiting to be resent by the server retry task, which reads and clears it.
	 */
	String registrationId = null;

	private String user = null;
	private String domain = null;
	private String password = null;

	private GCMController() {
	}

	public static GCMController getInstance() {
		if (instance == null)
			instance = new GCMController();
		return instance;
	}

	public void registerIfNeeded(Context context) {

		// Registration requests go out without credentials, so saveRegistrationId uses
		// self-authentication unless unregisterIfNeeded sets them again.
		clearCredentials();

		boolean gcmPushEnabled = context.getResources().getBoolean(R.bool.gcm_push_enabled);
		boolean emulator = Utils.isEmulator();

		// Requires the resource flag, a real device and an API level above ECLAIR_MR1, so API 8 or
		// later.
		boolean enabled = gcmPushEnabled && !emulator && Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1;

		Ln.i("GCM: GCM push notifications enabled: %b, emulator: %b, AndroidVersion=%d ---> doing GCM registration: %b", gcmPushEnabled, emulator, Build.VERSION.SDK_INT, enabled);

		// Without GCM, incoming SMS/MMS receivers stay active as the notification path.
		if (!enabled) {
			enableShortMessageReceivers(context, true);
			return;
		}

		// checkDevice and checkManifest throw when the device or manifest is unsuitable. The catch
		// below then leaves the receivers in their current state.
		try {
			// check the device for Google Cloud Messaging requirements
			GCMRegistrar.checkDevice(context);

			// make sure the manifest was properly set
			GCMRegistrar.checkManifest(context);

			// get the registration ID
			final String regId = GCMRegistrar.getRegistrationId(context);

			// check if the registration ID has already been saved
			if (regId.equals("")) {
				// if the registration ID is empty then register
				final String senderId = context.getString(R.string.gcm_sender_id);
				Ln.i("GCM: registering user with senderId=%s", senderId);
				GCMRegistrar.register(context, senderId);
			} else {
				// registrationId is already available
				Ln.i("GCM: device is already registered - registrationId=%s", regId);
			}

			// Reached only when no step above threw, so SMS/MMS receivers are switched off only
			// once GCM is in use.
			enableShortMessageReceivers(context, false);
		} catch (Throwable t) {
			Ln.w(t, "GCM restration failed %s", t);
		}
	}

	/**
	 * Each of the three components is set in its own try block, so a failure on one does not stop
	 * the others. DONT_KILL_APP applies the change without killing the running process.
	 */
	private void enableShortMessageReceivers(Context context, boolean enabled) {
		int enabledState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

		PackageManager pm = context.getPackageManager();
		ComponentName cn;

		try {
			cn = new ComponentName(context, SMSReceiver.class);
			pm.setComponentEnabledSetting(cn, enabledState, PackageManager.DONT_KILL_APP);
		} catch (Throwable t) {
			Ln.w("Could not set component enabled state for SMSReceiver: %s", t);
			if (Ln.isDebugEnabled()) {
				Ln.d(t, "Error setting SMSReceiver component state");
			}
		}
		try {
			cn = new ComponentName(context, MMSReceiver.class);
			pm.setComponentEnabledSetting(cn, enabledState, PackageManager.DONT_KILL_APP);
		} catch (Throwable t) {
			Ln.w("Could not set component enabled state for MMSReceiver: %s", t);
			if (Ln.isDebugEnabled()) {
				Ln.d(t, "Error setting MMSReceiver component state");
			}
		}
		try {
			cn = new ComponentName(context, SMSMMSIntentService.class);
			pm.setComponentEnabledSetting(cn, enabledState, PackageManager.DONT_KILL_APP);
		} catch (Throwable t) {
			Ln.w("Could not set component enabled state for SMSMMSIntentService: %s", t);
			if (Ln.isDebugEnabled()) {
				Ln.d(t, "Error setting SMSMMSIntentService component state");
			}
		}

		Ln.i("%s SMS and/or MMS Receivers", (enabled ? "Enabled" : "Disabled"));

	}

	/**
	 * Fills the credentials before unregistering, so a later saveRegistrationId call sends them
	 * and turns self-authentication off. Receivers are disabled whether or not the device was
	 * registered.
	 */
	public void unregisterIfNeeded() {
		final Context context = Utils.getContext();

		if (GCMRegistrar.isRegistered(context)) {
			Ln.i("GCM: starting unregister process");
			setCredentials();

			GCMRegistrar.unregister(context);
		}
		enableShortMessageReceivers(context, false);
	}

	/**
	 * Schedules at most one pending GCM retry after interval milliseconds. The log shows minutes,
	 * e.g. 3,600,000 / 60,000 = 60.
	 */
	public void retryGCMRegistration(long interval) {
		if (retryGCMTask == null) {
			Ln.i("Retrying GCM registration on GCM servers on %d minutes", (interval / (1000 * 60)));

			retryGCMTask = new Runnable() {
				@Override
				public void run() {
					// Cleared at the start, so another retry can be scheduled even if this attempt
					// fails.
					retryGCMTask = null;

					final Context context = Application.getInstance().getApplicationContext();

					// get the registration ID
					final String regId = GCMRegistrar.getRegistrationId(context);

					// check if the registration ID has already been saved
					if (regId.equals("")) {
						// if the registration ID is empty then register
						final String senderId = context.getString(R.string.gcm_sender_id);
						Ln.i("GCM: registering (retry) user with senderId=%s", senderId);
						try {
							GCMRegistrar.register(context, senderId);
						} catch (Throwable t) {
							Ln.w(t, "GCM restration (retry) failed %s", t);
						}
					} else {
						// registrationId is already available
						Ln.i("GCM: device is already registered - registrationId=%s", regId);
					}

				}
			};

			Application.RETRY_EXECUTOR.schedule(retryGCMTask, interval, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * The task resends the stored registrationId. If that field is empty when the task runs, it
	 * does nothing and keeps retryServerTask set.
	 */
	public void retryServerRegistration(long interval) {
		if (retryServerTask == null) {
			Ln.i("Retrying GCM registration on server on %d minutes", (interval / (1000 * 60)));

			retryServerTask = new Runnable() {
				@Override
				public void run() {
					String regId = registrationId;
					if (!Strings.isEmpty(regId)) {
						// Both fields are cleared before resending, so a failure inside
						// saveRegistrationId can schedule a fresh retry.
						retryServerTask = null;
						registrationId = null;
						saveRegistrationId(regId);
					}
				}
			};

			Application.RETRY_EXECUTOR.schedule(retryServerTask, interval, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * An empty id means unregistration. Without an MSISDN, the id is stored and resent after
	 * DEFAULT_RETRY_DELAY. Otherwise it is posted asynchronously to core/NotifyEvent.
	 */
	public void saveRegistrationId(String registrationId) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
		boolean selfAuth = true;

		final String msisdn = Utils.getMSISDN(false);

		if (Strings.isEmpty(msisdn)) {
			Ln.e("GCM: error sending GCM registrationId to the server because MSISDN is NULL! - retrying later");
			this.registrationId = registrationId;
			retryServerRegistration(DEFAULT_RETRY_DELAY);
		} else {
			params.add(new BasicNameValuePair("registrationId", registrationId));
			params.add(new BasicNameValuePair("msisdn", msisdn));
			params.add(new BasicNameValuePair("eventId", "gcmRegistration"));

			String path = "core/NotifyEvent";

			// With all three credentials present, four more parameters are added and selfAuth is
			// false; otherwise only three parameters are sent with selfAuth true.
			if (areCredentialsSet()) {
				selfAuth = false;
				params.add(new BasicNameValuePair("drf", "json"));
				params.add(new BasicNameValuePair("u", user));
				params.add(new BasicNameValuePair("d", domain));
				params.add(new BasicNameValuePair("selfAuthPassword", password));
			}

			if (Strings.isEmpty(registrationId)) {
				Ln.i("GCM: sending GCM unregistration to the server (msisdn=%s)", msisdn);
			} else {
				Ln.i("GCM: sending registrationId=%s to the server (msisdn=%s)", registrationId, msisdn);
			}

			// Stored so a retry scheduled from the error handler has an id to resend.
			this.registrationId = registrationId;
			new AppLinkTask(AppLinkTask$Verb.POST, path, selfAuth, params) {

				@Override
				public void handleSuccessResponse(JSONObject result, AjaxStatus status) {
					// Refers to the method parameter, which shadows the field.
					if (Strings.isEmpty(registrationId)) {
						Ln.i("GCM: sent succesfully GCM unregistration to the server");
					} else {
						Ln.i("GCM: sent succesfully GCM registrationId=%s to the server", registrationId);
					}

					// A successful post cancels any queued server retry; remove reports whether it
					// was still queued.
					if (retryServerTask != null) {
						Ln.i("GCM: removed GCM retry task with result=%b", Application.RETRY_EXECUTOR.remove(retryServerTask));
					}
				}

				@Override
				public void handleErrorResponse(Throwable t, AjaxStatus status) {
					if (Strings.isEmpty(registrationId)) {
						Ln.e(t, "GC: error sending GCM unregistration to the server");
					} else {
						Ln.e(t, "GCM: error sending GCM registrationId to the server - this device will not have push notifications!");
						// Only non-empty ids are retried; a failed unregistration is just logged.
						retryServerRegistration(DEFAULT_RETRY_DELAY);
					}
				}

			}.executeAsync();
		}
	}

	/**
	 * The argument is ignored; an empty id is sent, which saveRegistrationId treats as
	 * unregistration.
	 */
	public void deleteRegistrationId(String regId) {
		saveRegistrationId("");
	}

	private void setCredentials() {
		user = Utils.getUser();
		domain = Utils.getDomain();
		password = Utils.getUserPassword();
	}

	private void clearCredentials() {
		user = null;
		domain = null;
		password = null;
	}

	/**
	 * True only when user, domain and password are all non-empty.
	 */
	private boolean areCredentialsSet() {
		return !(Strings.isEmpty(user) || Strings.isEmpty(domain) || Strings.isEmpty(password));
	}

}
