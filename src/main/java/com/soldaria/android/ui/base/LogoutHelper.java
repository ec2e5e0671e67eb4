/*
 * Signs the user out on a background thread, then returns the UI to the app information screen. A
 * LogoutHelper owns one SignOutAsyncTask, and logout runs doLogout in the background. doLogout
 * sets logged-out flags, ends contact sync and unregisters push messaging. It then clears
 * notifications, accounts, stored credentials, sync queues, caches and user settings. On
 * completion the task posts a Logout event and launches AppInformation in a fresh task.
 */
package com.soldaria.android.ui.base;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.soldaria.android.authenticators.ContactsSyncAdapterService;
import com.soldaria.android.main.SplashScreen;
import com.soldaria.android.main.StatusBarNotificationManager;
import com.soldaria.android.ui.AppInformation;
import com.soldaria.android.notifications.GCMController;
import com.soldaria.android.ui.inbox.cache.CacheDBHelper;
import com.soldaria.android.ui.settings.UserSettings;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.MemoryUtils;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.DataPlanChecker;
import com.soldaria.midp.ShoZuService;
import com.soldaria.midp.contacts.sync.impl.SyncQueue;

import net.cp.applink.AppLinkTask;
import net.cp.connect.nii.Application;

public class LogoutHelper {

	/**
	 * Created once per helper. An AsyncTask may run only once, so a second logout call on the same
	 * instance throws IllegalStateException.
	 */
	private SignOutAsyncTask task = null;

	public LogoutHelper() {
		task = new SignOutAsyncTask(this);
	}

	public void logout() {
		task.execute();
	}
	
    static void doLogout() {
    	// Any exception stops the remaining clearing steps at that point and is only logged.
    	// onPostExecute still runs afterwards.
    	try {
            Ln.i("Doing logout...");

    		// The static flags are reset first, so they change even if a later clearing step
    		// throws.
    		SplashScreen.LOGGED_OUT = true;

            ContactsSyncAdapterService.LAUNCHED_FROM_ACCOUNTS_AND_SYNC = false;

            EventBus.getDefault().post(Event.CONTACTS_SYNC_END);

            GCMController.getInstance().unregisterIfNeeded();

            // Clear data
            StatusBarNotificationManager.removeAllNotifications();
            Utils.removeAllConnectAccounts();
            Utils.removedSharedPreference("USERNAME");
            Utils.removedSharedPreference("PASSWORD");

            DataPlanChecker.clearDataPlanState();

            ShoZuService.getService().signOut(true, null);
            SyncQueue.getSyncQueue().setSentRemoveSyncDeviceData(false);
            SyncQueue.getSyncQueue().clearAllItems();
            AppLinkTask.cancelAllRetries();
            new CacheDBHelper(Application.getInstance().getApplicationContext()).drop();
            UserSettings.get().clearAll();
            MemoryUtils.clearAllCachesAndGC(false);
            Ln.i("Logout operation DONE");
        }

    	catch (Exception ex) {
            Ln.e(ex, "Error performing logout task %s", ex.getMessage());
        }
    }

    static class SignOutAsyncTask extends AsyncTask<Void, Void, Void> {

        final LogoutHelper helper;

    	SignOutAsyncTask(LogoutHelper helper) {
    		this.helper = helper;
    	}

        @Override
        protected Void doInBackground(Void... params) {
        	// Do the logout off the UI thread
        	LogoutHelper.doLogout();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                EventBus.getDefault().post(new Event.Logout());
                Context context = Utils.getContext();
                // NEW_TASK lets a non-activity context start the screen. CLEAR_TASK removes the
                // existing back stack, so Back cannot return to earlier activities.
                context.startActivity(new Intent(context, AppInformation.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } catch (Exception e) {
                Ln.v(e, "Error starting AppInformation from LogoutHelper: %s", e);
            }

        }

    }

}
