/*
 * Abstract base for enumerations that hand out Cursors from the address book. It holds the
 * projection and sort column that subclasses use to build their queries.
 */
package net.cp.contacts.impl;

import android.database.Cursor;

import java.util.Enumeration;

public abstract class CAddressbookBase$CursorEnumeration implements Enumeration<Cursor>
{
	final CAddressbookBase addressbook;
	String[] projection;
	String orderByColumn;
	
	/**
	 * This constructor leaves projection and orderByColumn null, so a subclass that uses it must
	 * not rely on them.
	 */
	public CAddressbookBase$CursorEnumeration(CAddressbookBase addressbookBase)
	{
		this.addressbook = addressbookBase;
	}
	
	public CAddressbookBase$CursorEnumeration(CAddressbookBase addressbookBase, String[] projection, String orderByColumn)
	{
		this.addressbook = addressbookBase;
		this.projection = projection;
		this.orderByColumn = orderByColumn;
	}
	
	public abstract boolean hasMoreElements();

	public abstract Cursor nextElement() ;
}
