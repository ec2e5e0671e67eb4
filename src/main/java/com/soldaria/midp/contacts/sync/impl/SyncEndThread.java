/*
 * Finishes a sync pass while holding the manager's onSyncEndLock, so end-of-sync passes for one
 * manager run one after another. If the check-again flag was set, it first sends pending device
 * changes. It then either fetches server changes or posts the sync-end events and sets session
 * state 4.
 */
package com.soldaria.midp.contacts.sync.impl;

import de.greenrobot.event.EventBus;

import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Event.Protocol;
import com.soldaria.android.utils.Ln;
import com.soldaria.midp.CRE;

/**
 * Runs the onSyncEnd work of a SyncStateManager on its own thread.
 */
class SyncEndThread extends Thread {
    final SyncStateManager manager;

    SyncEndThread(final SyncStateManager manager, final String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            synchronized (manager.onSyncEndLock) {
                // Read once at entry, then passed to calcAndSendPIMChanges and used to choose the
                // later branch.
                boolean serverSyncAgain = manager.isServerSyncAgain();
                // Do we have additional PIM changes to sync?
                if (manager.isCheckAgain()) {
                    manager.resetCheckAgain();
                    if (!manager.isCancelSync()) {
                        manager.calcAndSendPIMChanges(serverSyncAgain);
                    }
                }

                if (CRE.getInstance().isPaused()) {
                    EventBus.getDefault().post(new Protocol(8208, null));
                }

                if (serverSyncAgain) {
                    manager.resetServerSyncAgain();

                    Ln.d("onSyncEnd() syncing server contacts");
                    if (!manager.isCancelSync()) {
                        manager.getServerChanges();
                    }

                    Ln.d("******* SYNCING WITH SERVER ***************");
                } else {
                    EventBus.getDefault().post(Event.CONTACTS_SYNC_END);
                    manager.setSessionState(4);

                    EventBus.getDefault().post(new Protocol(8208, null));

                    Ln.d("******* FINISHED PIM SYNC ***************");
                }
                // Cleared at the end of each pass, so a cancel only skips the steps of the pass in
                // which it was seen.
                manager.resetCancelSync();
            }
        } catch (Exception e) {
            Ln.e(e, "error on sync end!");
            EventBus.getDefault().post(new Protocol(8208, null));
            EventBus.getDefault().post(Event.CONTACTS_SYNC_END);
            manager.setSessionState(4);
        }
    }
}
