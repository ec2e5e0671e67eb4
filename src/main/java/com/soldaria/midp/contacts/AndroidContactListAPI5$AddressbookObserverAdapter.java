/*
 * Forwards native address book change notifications to at most one ContactsObserver. A non-null
 * iClient marks that the adapter is registered with the address book: attachClient registers it
 * and removeClient deregisters it. replaceClient swaps clients by removing the current one before
 * attaching the new one.
 */
package com.soldaria.midp.contacts;

import com.soldaria.android.addressbook.AddressbookException;
import com.soldaria.android.addressbook.NativeAddressbookInterface;
import com.soldaria.android.configuration.Implementations;

/**
 * This class forwards native addressbook changes to a single client
 * observer.
 * 
 */
class AndroidContactListAPI5$AddressbookObserverAdapter implements NativeAddressbookInterface.AddressbookObserver {

    ContactsObserver iClient = null;

    public void replaceClient(ContactsObserver aClient) throws AddressbookException {
	if (iClient != null) {
	    removeClient(iClient);
	}

	// The removal step above clears iClient, so attachClient's one-observer check passes here.
	attachClient(aClient);
    }

    public void attachClient(ContactsObserver aClient) throws AddressbookException {
	if (iClient != null) {
	    throw new AddressbookException("Addressbook already has observer",
		    null);
	}

	Implementations.getAddressBook().registerObserver(this);

	// iClient is set only after registration succeeds, so a registration failure leaves the
	// adapter unattached.
	iClient = aClient;
    }

    public void removeClient(ContactsObserver aClient) throws AddressbookException {
	// Removal requires the exact attached instance, compared by reference; a mismatch throws and
	// keeps the registration as it was.
	if (iClient == null || aClient != iClient) {
	    throw new AddressbookException(
		    "Addressbook has different observer", null);
	}

	Implementations.getAddressBook().deRegisterObserver(this);

	iClient = null;
    }

    @Override
    public void onChange(boolean aSelfChange) {
	if (iClient != null) {
	    iClient.onChange(aSelfChange);
	}
    }

    final AndroidContactListAPI5 owner;

    AndroidContactListAPI5$AddressbookObserverAdapter(AndroidContactListAPI5 aOwner) {

	super();
	owner = aOwner;

	iClient = null;
    }

}
