/*
 * Lets the system bind to one shared sync adapter. When a sync runs, the adapter reads or writes
 * nothing through the provider. It sets a static flag and opens a screen in the
 * "net.cp.connect.nii" package: the contacts home when CRE reports a signed-in user, otherwise the
 * startup activity.
 */
package com.soldaria.android.authenticators;

import android.accounts.Account;
import android.app.Activity;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.soldaria.midp.CRE;

/**
 * Service to handle Contacts sync. It instantiates the sync adapter and
 * returns its IBinder.
 */
public class ContactsSyncAdapterService extends Service {
    /**
     * Set to true on the first sync and never reset to false in this class.
     */
    public static boolean LAUNCHED_FROM_ACCOUNTS_AND_SYNC = false;
    
    static class SyncAdapterImpl extends AbstractThreadedSyncAdapter {
        private Context mContext;

        public SyncAdapterImpl(Context context) {
            // The second argument, true, asks the framework to auto-initialize this adapter.
            super(context, true);

            mContext = context;
        }

        @Override
        public void onPerformSync(Account account, Bundle extras,
                String authority, ContentProviderClient provider,
                SyncResult syncResult) {

            LAUNCHED_FROM_ACCOUNTS_AND_SYNC = true;

            if (CRE.getInstance().isSignedIn()) {
                Intent intent = new Intent(Intent.ACTION_MAIN);

                // The context here is the service, so NEW_TASK is added, since an activity started
                // from a non-Activity context needs it.
                if (!(mContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                intent.setComponent(new ComponentName("net.cp.connect.nii", "com.soldaria.android.ui.contacts.ContactsHomeActivity"));
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);

                if (!(mContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                intent.setComponent(new ComponentName("net.cp.connect.nii",
                        "com.soldaria.android.ui.components.StartupActivity"));
                mContext.startActivity(intent);
            }
        }
    }

    private static SyncAdapterImpl sSyncAdapter = null;

    /**
     * Return an object that allows the system to invoke the sync adapter.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return getSyncAdapter().getSyncAdapterBinder();
    }

    /**
     * Created lazily on the first bind with that service as context; later binds reuse the same
     * static instance.
     */
    private SyncAdapterImpl getSyncAdapter() {
        if (sSyncAdapter == null) {
            sSyncAdapter = new SyncAdapterImpl(this);
        }

        return sSyncAdapter;
    }
}
