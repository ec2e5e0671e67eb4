package com.soldaria.android.addressbook;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * A content observer, that in addition holds
 * the addressBook reference for which it is registered.
 */
class Android2AddressbookBase$ContactsObserver extends ContentObserver {

	final Android2AddressbookBase addressBook;
	
	final NativeAddressbookInterface.AddressbookObserver observer;
	
	Android2AddressbookBase$ContactsObserver(
			Android2AddressbookBase addressBook, 
			Handler handler, 
			NativeAddressbookInterface.AddressbookObserver observer) {
		super(handler);
		
		this.addressBook = addressBook;
		this.observer = observer;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		
		// Runs on the handler's thread. registerObserver passes a main-looper handler, so
		// observers are called on the main thread.
		observer.onChange(selfChange);
	}
}
