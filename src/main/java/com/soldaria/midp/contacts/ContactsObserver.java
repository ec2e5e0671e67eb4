package com.soldaria.midp.contacts;

import android.database.ContentObserver;

import com.soldaria.android.utils.Ln;

/**
 * Contacts observer for detecting changes in the local PIM database
 * 
 */
class ContactsObserver extends ContentObserver {

	/** Contacts manager being used for this observer */
	final ContactsManager manager;

	/**
	 * Creates a new observer for PIM changes
	 * 
	 * @param contactsManager
	 *            contacts manager to use with this observer
	 */
	public ContactsObserver(ContactsManager contactsManager) {
		// With no Handler, onChange is not posted to a Looper thread. It runs on the thread that
		// delivers the notification.
		super(null);
		manager = contactsManager;
	}

	@Override
	public void onChange(boolean selfChange) {

		Ln.d("Detected change on PIM - selfChange: %b", selfChange);

		super.onChange(selfChange);

		// Reload contact list
		if (manager.reloadContactList) {
			manager.flagReloadContactList = false;
			manager.loadContactsList();
		} else {
			manager.flagReloadContactList = true;
		}

		if (!manager.mShouldSync) {
			Ln.d("User doesn't want to sync");
			return;
		}
		// A change made during a sync drops any queued timer and marks the state to check again.
		// manualRefresh then does a full sync.
		if (manager.mSyncStateManager.syncInProgress()) {
			manager.cancelSyncTimer();
			manager.mSyncStateManager.requestCheckAgain();
			return;
		}
		// Changes flagged as self changes do not schedule a sync.
		if (!selfChange) {
			manager.resetSyncTimer();
		}
	}

}
