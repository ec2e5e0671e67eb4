package net.cp.contacts;

import de.greenrobot.event.EventBus;

import android.annotation.SuppressLint;

import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;

import net.cp.android.ui.base.ContactsListBoxAdaptor;
import net.cp.contacts.abstraction.IAddressbook;

/**
 * This task is used for obtain the contacts and set them in the buffer list
 * 
 */
public class PopulateContactTask extends Thread {
	
	/**
	 * Static, so all task instances take turns and two threads never clear and refill the shared
	 * adaptor at once.
	 */
	private final static Object contactsLock = new Object();
	
	/**
	 * True if contact list must be reloaded
	 */
	private boolean reload = true;
	
	/**
	 * Read once at class load, in milliseconds, because it is compared with the currentTimeMillis
	 * difference.
	 */
	private static final int RELOAD_BACK_OFF = Capabilities.getIntegerCapability(
			"contact_list_back_off");

	
	public void run() {
		synchronized(contactsLock) {
			IAddressbook addressbook = Implementations.getAddressBookV2();
			if (addressbook != null) {
				reloadContactList(addressbook);
			} 
			else {
				Ln.e("Error reloading contact list: AddressBook is NULL!");
			}
		}
	}

	/**
	 * Reload the local contact list.
	 * 
	 * Reads the minimal contact details from the address book and replaces
	 * the content of the shared contact list adaptor with them, repeating
	 * while a reload has been requested.
	 */
	@SuppressLint("NewApi")
	private void reloadContactList(IAddressbook addressbook) {
		while (reload) {
			Ln.v("Start reloading contact list"); //$NON-NLS-1$

			int numberOfContacts = -1;
			long startTime = System.currentTimeMillis();
			
			try {
				// Cleared before reading, so a setReload call arriving during the read causes one
				// more pass instead of being lost.
				reload = false;
				ArrayList<MinimalContactDetails> allMinimalContactList = addressbook.readMinimalContacts();
				if (allMinimalContactList != null) {
					numberOfContacts = allMinimalContactList.size();
					
					// Replace the content of shared list of minimal contacts
					// with the new list of minimal contacts
					ContactsListBoxAdaptor contactsListBoxAdaptor = ContactsListBoxAdaptor.
							getInstance(Utils.getContext());
					
					// Clear then addAll replaces the list. The event is posted only after the list
					// is full, and not at all when the read returns null.
					contactsListBoxAdaptor.clear();
					contactsListBoxAdaptor.addAll(allMinimalContactList);
					
					EventBus.getDefault().post(new Event.RebuildContactsList());
				}
			} catch (RuntimeException e) {
				// Only runtime failures are caught. The count then stays -1 and is logged as
				// "unknown".
				Ln.i("Could not read minimal contact detais: %s", e); //$NON-NLS-1$
			}

			long loadTime = System.currentTimeMillis() - startTime;
			Ln.i("End reloading contact list [time=%d ms., contacts=%s]", //$NON-NLS-1$
					loadTime, numberOfContacts >= 0 ? numberOfContacts
							: "unknown"); //$NON-NLS-1$
			
			// Back off for the remainder of the configured interval
			loadTime = RELOAD_BACK_OFF - loadTime;
			// For example, with a 2000 ms back-off and a 500 ms load, the thread sleeps 1500 ms. A
			// load longer than the interval sleeps not at all.
			if (loadTime > 0) {
				sleepQuietly(loadTime);
			}
			
			if (reload) {
				Ln.d("Reloaded contact list but flagged to reload it again!"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Sets the force to reload contacts.
	 */
	public void setReload() {
		// The flag is checked at the end of each pass. Setting it while a pass runs makes the loop
		// run once more.
		reload = true;
	}

	private void sleepQuietly(long delay) {
		try { 
			// An interrupt only ends the back-off early and is swallowed. The loop still checks
			// the reload flag.
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			// Ignored
		}
	}
}
