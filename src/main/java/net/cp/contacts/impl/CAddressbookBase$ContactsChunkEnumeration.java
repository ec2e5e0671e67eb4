/*
 * Pages through the address book's valid contacts in fixed-size chunks, returning one Cursor per
 * nextElement call, sorted ascending by the given column. The total to page over is counted once,
 * when the enumeration is built.
 */
package net.cp.contacts.impl;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.soldaria.android.database.Table;

class CAddressbookBase$ContactsChunkEnumeration extends CAddressbookBase$CursorEnumeration
{
	final CAddressbookBase addressbook;
	long iSize;
	long iFrom = 0;
	
	CAddressbookBase$ContactsChunkEnumeration(CAddressbookBase addressbookBase, String[] projection, String orderByColumn)
	{
		super(addressbookBase, projection, orderByColumn);
		this.addressbook =addressbookBase;
		// The count is captured only here, so contacts added later are not paged in. A count of
		// zero makes hasMoreElements false from the start.
		iSize = addressbook.queryContactCount();
	}

	@Override
	public boolean hasMoreElements()
	{
		return iFrom < iSize;
	}

	@Override
	public Cursor nextElement()
	{
		// The LIMIT clause is carried in the sort-order argument. With chunk size N, successive
		// calls ask for offsets 0, N, 2N and so on, until iFrom reaches iSize.
		String limit = "LIMIT " + iFrom + ", " + Table.MAX_DB_RESULT_CHUNK_SIZE;
		String orderBy = orderByColumn + " ASC " + limit;
		Cursor result = addressbook.iResolver.query(
        		ContactsContract.Contacts.CONTENT_URI, 
        		projection, 
        		addressbook.validContactsSelection(), 
        		null,
        		orderBy);
    	
    	// Set the next cursor position to the next set of results
    	iFrom+=Table.MAX_DB_RESULT_CHUNK_SIZE;
    	
    	return result;
	}
};
