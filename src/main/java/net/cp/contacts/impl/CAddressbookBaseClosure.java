package net.cp.contacts.impl;

import android.database.ContentObserver;
import android.os.Handler;

import net.cp.contacts.abstraction.IAddressbook$AddressbookObserver;

class CAddressbookBaseClosure extends ContentObserver
{
	final CAddressbookBase addressbook;
	final IAddressbook$AddressbookObserver observer;
	CAddressbookBaseClosure(CAddressbookBase addressbookBase, Handler handler, IAddressbook$AddressbookObserver observer)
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
