/*
 * Pages through contacts in fixed-size chunks, using its own column list and sorting by the given
 * column with localized collation. A capability flag decides whether only contacts in visible
 * groups are returned. The total to page over is counted once, at construction.
 */
package net.cp.contacts.impl;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.database.Table;
import com.soldaria.android.utils.Ln;

class CAddressbookBase$MinimalContactsChunkEnumeration extends CAddressbookBase$CursorEnumeration
{
	final CAddressbookBase addressbook;
	/**
	 * The flag is read once per instance, when the enumeration is built. Changing the capability
	 * afterwards does not affect an enumeration already in use.
	 */
	public final boolean IN_VISIBLE_GROUPS = Capabilities.isEnabled("minimal_contact_query_in_visible_group");
	final String[] columns;
	long iSize;
	long iFrom = 0;
	
	CAddressbookBase$MinimalContactsChunkEnumeration(CAddressbookBase addressbookBase, 
			String[] projection,
			String orderByColumn,
			String[] columns)
	{
		super(addressbookBase, projection, orderByColumn);
		this.addressbook =addressbookBase;
		this.columns = columns;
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
		String limit = "LIMIT " + iFrom + ", " + Table.MAX_DB_RESULT_CHUNK_SIZE;
		// COLLATE LOCALIZED sorts by the device locale. The LIMIT clause, with offset iFrom and
		// the chunk size, is carried in the sort-order argument.
		String orderBy = orderByColumn + " COLLATE LOCALIZED ASC " + limit;
		String selection = null;
		
		if(IN_VISIBLE_GROUPS)
		{
			// Only display the contacts which are part of a visible group
			selection = ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1'";
		}
		else
		{
			// With a null selection, every contact row comes back, including hidden ones. This
			// message is logged on every chunk.
			Ln.d("Minimal contact query IN_VISIBLE_GROUP = 0 (hidden contacts shown)");				
		}
		
		
		Cursor result = addressbook.iResolver.query(
        		ContactsContract.Contacts.CONTENT_URI, 
        		columns, 
        		selection, 
        		null,
        		orderBy);
    	
    	// Set the next cursor position to the next set of results
    	iFrom+=Table.MAX_DB_RESULT_CHUNK_SIZE;
    	
    	return result;
	}
};
