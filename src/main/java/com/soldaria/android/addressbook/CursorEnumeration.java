package com.soldaria.android.addressbook;

import android.database.Cursor;

import java.util.Enumeration;

/**
 * A base class for queries, which may
 * be executed in chunks, as specified 
 * by the iterator interface.
 */
public abstract class CursorEnumeration implements
		Enumeration<Cursor> {

	/**
	 * Only addressBook is always set; with the one-argument constructor projection and
	 * orderByColumn stay null.
	 */
	final Android2AddressbookBase addressBook;
	
	/**
	 * <p>The set of columns to query.</p>
	 */
	String[] projection;
	
	/**
	 * <p>The "order by" column.</p>
	 */
	String orderByColumn;
	
	/**
	 * <p>A constructor that takes only the address book argument.</p>
	 * 
	 * @param addressBook the address book instance to use
	 */
	public CursorEnumeration(Android2AddressbookBase addressBook) {
		this.addressBook = addressBook;
	}
	
	/**
	 * <p>A constructor that takes the address book to query and the set of 
	 * projection columns to query on.
	 * 
	 * @param addressBook the address book instance to use
	 * @param cols the column names
	 * @param keyCol the key to order by
	 */
	public CursorEnumeration(
			Android2AddressbookBase addressBook,
			String cols[],
            String keyCol) {
		
		this.addressBook = addressBook;
		
		// The array is stored as given, not copied.
		this.projection = cols;
		
		this.orderByColumn = keyCol;
	}

	/**
	 * <p>Returns true, if objects are enumerated
	 * that are the result from the query made.</p>
	 */
	public abstract boolean hasMoreElements();

	/**
	 * <p>Returns the cursor for querying the next
	 * chunk.</p>
	 */
	public abstract Cursor nextElement();

}
