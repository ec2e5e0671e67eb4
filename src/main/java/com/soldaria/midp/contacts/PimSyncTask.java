package com.soldaria.midp.contacts;

import de.greenrobot.event.EventBus;

import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;

import java.util.TimerTask;

/**
 * Perform a sync of the local PIM database with the server.
 * 
 */
class PimSyncTask extends TimerTask {
	/** Boolean to indicate whether the synchronising the contacts down */
	boolean getServerContacts;
	
	/** Contacts manager being used to sync with the server */
	final ContactsManager manager;

	/**
	 * Create a new task to sync the PIM database with the server
	 * 
	 * @param contactsManager
	 *            contacts manager to use to do the sync
	 * @param down
	 *            should contacts be synced down from the server
	 */
	public PimSyncTask(ContactsManager contactsManager, boolean down) {
		manager = contactsManager;
		getServerContacts = down;
	}

	/**
	 * This runs in two ways. resetSyncTimer schedules it on a Timer with down=false, and fullSync
	 * starts it on a new Thread with down=true.
	 */
	public void run() {
		Ln.d("******* STARTING PIM SYNC THREAD ***************");   

		// The start event is posted even when a sync is already in progress and nothing new
		// starts.
		EventBus.getDefault().post(
				Event.CONTACTS_SYNC_START);

		// Lowers the running thread below Thread.NORM_PRIORITY (5). On the timer path, that thread
		// is the Timer's own thread.
		Thread.currentThread().setPriority(3);

		if (!manager.mSyncStateManager.syncInProgress()) {
			EventBus.getDefault().post(
					new Event.Protocol(8202,
							null));

			// start the sync session to up-load/down-load data
			manager.mSyncStateManager.startPIMSync(getServerContacts);
			
			// syncContactsDown starts a server sync only from session state 4. Otherwise it asks
			// for another server sync.
			if(getServerContacts){
				manager.syncContactsDown();
			}
		}
	}
}
