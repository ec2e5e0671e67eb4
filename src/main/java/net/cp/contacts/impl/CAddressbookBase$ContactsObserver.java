/*
 * Passes Android content-change notifications straight on to the address book's own observer
 * interface. Each onChange runs on the thread of the handler given at construction.
 */
package net.cp.contacts.impl;

import android.database.ContentObserver;
import android.os.Handler;

import net.cp.contacts.abstraction.IAddressbook$AddressbookObserver;

class CAddressbookBase$ContactsObserver extends ContentObserver
{
	final CAddressbookBase addressbook;
	final IAddressbook$AddressbookObserver observer;
	CAddressbookBase$ContactsObserver(CAddressbookBase addressbookBase, Handler handler, IAddressbook$AddressbookObserver observer)
	{
		super(handler);
		this.addressbook = addressbookBase;
		this.observer = observer;
	}

	@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		observer.onChange(selfChange);
	}
}
