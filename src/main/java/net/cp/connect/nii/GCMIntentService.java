/*
 * Handles Google Cloud Messaging callbacks: registration IDs are saved or deleted through
 * GCMController, incoming messages go to the status bar notification manager, and errors schedule
 * a delayed registration retry when the device is not registered.
 */
package net.cp.connect.nii;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldaria.android.main.StatusBarNotificationManager;
import com.soldaria.android.notifications.GCMController;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

    @Override
    protected void onError(Context context, String errorId) {
        Ln.i("GCM: error - errorId=%s", errorId);
        // A retry with a delay of 3600000 is scheduled only if GCMRegistrar reports no
        // registration; errors while registered are just logged.
        if (!GCMRegistrar.isRegistered(context)) {
            GCMController.getInstance().retryGCMRegistration(3600000L);
        }
    }

    @Override
    protected String[] getSenderIds(Context context) {
        // The single sender ID comes from the gcm_project_number string resource.
        return new String[]{context.getString(R.string.gcm_project_number)};
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Ln.w("GCM: message without params - skipping message");
            return;
        }
        // Only the message extra is used; a missing bundle, or a missing or empty message, is
        // logged and dropped.
        String message = extras.getString("message");
        if (Strings.isEmpty(message)) {
            Ln.w("GCM: message received without payload! - skipping message");
            return;
        }
        Ln.i("GCM: received message=%s", message);
        StatusBarNotificationManager.processPushNotification(context, message);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Ln.i("GCM: registration message received registrationId=%s", registrationId);
        // The literal string "null" is treated like an empty ID and routed through onError, which
        // retries registration if the device is not registered.
        if (Strings.isEmpty(registrationId) || registrationId.equals("null")) {
            onError(context, "regId empty on registration");
        } else {
            GCMController.getInstance().saveRegistrationId(registrationId);
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Ln.i("GCM: unregister message received - registrationId=%s", registrationId);
        if (Strings.isEmpty(registrationId) || registrationId.equals("null")) {
            onError(context, "regId empty on unregistration");
        } else {
            GCMController.getInstance().deleteRegistrationId(registrationId);
        }
    }
}
