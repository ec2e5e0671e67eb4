package com.soldaria.android.addressbook;

import android.database.Cursor;
import android.provider.ContactsContract.Contacts;

import com.soldaria.android.database.Table;

/**
 * Iterates over the visible contacts in chunks
 * using the Cursor interface.
 * 
 */
class Android2AddressbookBase$VisibleContactsChunkEnumeration extends CursorEnumeration {
	
	long iFrom = 0;
	
	long iSize = 0;
	
	Android2AddressbookBase$VisibleContactsChunkEnumeration(
			Android2AddressbookBase addressBook,
			String cols[],
            String keyCol)
	throws AddressbookException {
		super(addressBook, cols, keyCol);
		
		iSize = addressBook.queryContactCount();
	}
	
	public boolean hasMoreElements() {
		return iFrom < iSize;
	}

	public Cursor nextElement() {
		
		// The LIMIT offset, count is appended to the sort order. With 250 visible contacts and a
		// chunk size of 100, offsets 0, 100 and 200 are queried, then hasMoreElements turns false.
		String limitCode = 
			"LIMIT "+ iFrom +", "+ Table.MAX_DB_RESULT_CHUNK_SIZE;
		
		String order = 
			orderByColumn +" COLLATE LOCALIZED ASC "+
			limitCode;
		
		String where = Contacts.IN_VISIBLE_GROUP + " = '1'";
		
		Cursor itr = addressBook.iResolver.query(
				Contacts.CONTENT_URI, 
				projection, where, null, order);
		
		iFrom += Table.MAX_DB_RESULT_CHUNK_SIZE;
		
		return itr;
	}
}
