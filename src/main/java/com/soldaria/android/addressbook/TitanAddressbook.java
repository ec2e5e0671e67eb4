/*
 * Adapts the address book to a contacts store whose dispatch numbers live in data rows of its own
 * ptt MIME type, with two type codes tied to contact attributes 2560 and 2056. Inserts add those
 * rows from field 1001 after the base class's extras. Reads turn them back into field 1001 values
 * by type. Updates put a delete of both types ahead of the base update operations.
 */
package com.soldaria.android.addressbook;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import com.soldaria.midp.contacts.AndroidContact;

import java.util.ArrayList;
import java.util.HashMap;

public class TitanAddressbook extends Android2AddressbookBase {

	public static class ContactsContractIdenExtensions {

		/**
		 * Android extension to Contacts database for dispatch numbers.
		 */
		public static class Dispatch {
			
			/** Mime type used when storing this in data. */
			public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ptt"; 

			/**
			 * Type: DC1
			 */
			public static final int TYPE_DC1 = 0;
			
			/**
			 * Type: DC2
			 */
			public static final int TYPE_DC2 = 1;
			
			/** The dispatch number. */
			public static final String NUMBER = "data1"; 
			
			/** The dispatch type. */
			public static final String TYPE = "data2";
			/** The label to identify this dispatch. */
			public static final String LABEL = "data3";
			
			/** The normalized phone number */
			public static final String NORMALIZED_NUMBER = "data4";
		}
	}

	static {
		// field key, contact attribute, dispatch type
		ATTR_MAPPINGS.addMapping(
				1041,
				2560,
				ContactsContractIdenExtensions.Dispatch.TYPE_DC1);
		// TYPE_DC1 is 0 and TYPE_DC2 is 1; these are the only two dispatch types registered here.
		ATTR_MAPPINGS.addMapping(
				1040,
				2056,
				ContactsContractIdenExtensions.Dispatch.TYPE_DC2);
	}

	public TitanAddressbook(Context context) {
		super(context);
	}

	@Override
	protected ArrayList<ContentProviderOperation> createExtraInsertOperations(
			AndroidContact c) {
		ArrayList<ContentProviderOperation> out = super.createExtraInsertOperations(c);
		// Field 1001 values go through the base helper with NUMBER and TYPE as columns and are
		// appended after the base class's extra operations.
		out.addAll(createInsertOperations(
        		ContactsContractIdenExtensions.Dispatch.CONTENT_ITEM_TYPE,
        		c, 
        		1001,
        		ContactsContractIdenExtensions.Dispatch.NUMBER,
        		ContactsContractIdenExtensions.Dispatch.TYPE
        	));
		return out;
	}

	@Override
	protected ArrayList<ContentProviderOperation> createExtraUpdateOperations(
			long rawId, HashMap<Long, AndroidContact> updateValueSet) {
		ArrayList<ContentProviderOperation> out = new ArrayList<ContentProviderOperation>();
		
		HashMap<String, Object> deleteValues = new HashMap<String, Object>();
		// Only the two mapped types are named and no label filter is passed, unlike
		// RubiconAddressbook, which also targets its custom-label rows.
		Integer[] typeArray = {
        		ContactsContractIdenExtensions.Dispatch.TYPE_DC1,
        		ContactsContractIdenExtensions.Dispatch.TYPE_DC2
        };
		deleteValues.put(ContactsContractIdenExtensions.Dispatch.TYPE, typeArray);
        // Added on every call and placed before the base update operations in the returned list.
        out.add(createDataDeleteOperation(rawId, ContactsContractIdenExtensions.Dispatch.CONTENT_ITEM_TYPE, deleteValues));
        
		out.addAll(super.createExtraUpdateOperations(rawId, updateValueSet));
		
		return out;
	}

	@Override
	protected boolean readExtraFields(String data, Cursor cursor,
			AndroidContact c, long rawContactId) {
		boolean out = false;
		
		if (data.equals(ContactsContractIdenExtensions.Dispatch.CONTENT_ITEM_TYPE)) {
			
            int col1 = cursor.getColumnIndexOrThrow(ContactsContractIdenExtensions.Dispatch.TYPE);
            int col2 = cursor.getColumnIndexOrThrow(ContactsContractIdenExtensions.Dispatch.NUMBER);
            int type = cursor.getInt(col1);
            // Column lookups throw if TYPE or NUMBER is missing, before the type is examined.
            String number = cursor.getString(col2);

            // Any type other than 0 or 1 matches no case and is dropped, yet out is still set to
            // true, so the base reader is not called for this MIME type.
            switch (type) {
	            case ContactsContractIdenExtensions.Dispatch.TYPE_DC1:
	            	addString(c,
	            			1001,
	            			2560,
	            			number,
	            			rawContactId);
	            	break;
	            	
	            case ContactsContractIdenExtensions.Dispatch.TYPE_DC2:
	            	addString(c,
	            			1001,
	            			2056,
	            			number,
	            			rawContactId);
	            	break;

            }
            
            out = true;			
		}
		else {
			out = super.readExtraFields(data, cursor, c, rawContactId);
		}
		
		return out;
	}

	
}
