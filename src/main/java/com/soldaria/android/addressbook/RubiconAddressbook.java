/*
 * Translates contact data between the AndroidContact field model and the Android contacts
 * provider, adding a dispatch data kind alongside the base class's handling. When a contact is
 * written, the first and last name fields are merged into one structured name row. Dispatch
 * numbers become rows whose TYPE column records which field and attribute they came from. Reading
 * reverses this: the given name goes back into field 1006 and each dispatch row is sorted by its
 * TYPE. For an update, one delete for the raw contact's dispatch rows is queued ahead of the base
 * class's update operations. The static block registers field, attribute and dispatch type triples
 * in the inherited ATTR_MAPPINGS.
 */
package com.soldaria.android.addressbook;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.soldaria.android.R;
import com.soldaria.midp.contacts.AndroidContact;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * AndroidAddressbook implementation for the Rubicon API.
 *
 */
public class RubiconAddressbook extends Android2AddressbookBase {

	/**
	 * Column names, type codes and URIs for dispatch rows kept in the generic contacts data table.
	 * NUMBER, TYPE, LABEL and NORMALIZED_NUMBER are aliases for the data1 to data4 columns, and
	 * each row carries the CONTENT_ITEM_TYPE mimetype.
	 */
	public static class ContactsContractIdenExtensions {

		/**
		 * Android extension to Contacts database for dispatch numbers.
		 */
		public static class Dispatch {
			
			/** Mime type used when storing this in data. */
			public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/dispatch_v2"; 
			
			/** Mime type used when storing many numbers. */
			public static final String CONTENT_TYPE = "vnd.android.cursor.dir/dispatch_v2";

			/**
			 * Type: PTT1
			 */
			public static final int TYPE_PTT1 = 1;
			
			/**
			 * Type: PTT2
			 */
			public static final int TYPE_PTT2 = 2;
			
			
			/**
			 * Type: SDG
			 */
			public static final int TYPE_SDG = 200;
			
			/**
			 * Type: TALK Group
			 */
			public static final int TYPE_TALKGROUP = 100;
			
			/**
			 * Type: Message Group
			 */
			public static final int TYPE_MSGGROUP = 300;
			
			/**
			 * Type: custom
			 */
			public static final int TYPE_CUSTOM = 0;
			
			/** The dispatch number. */
			public static final String NUMBER = "data1"; 
			
			/** The dispatch type. */
			public static final String TYPE = "data2";
			/** The label to identify this dispatch. */
			public static final String LABEL = "data3";
			
			/** The normalized phone number */
			public static final String NORMALIZED_NUMBER = "data4";
			
			/**
			 * The content:// style URI for filtering this table.
			 */
			public static final Uri CONTENT_FILTER_URI = Uri.parse("content://com.android.contacts/data/dispatches/filter");
			
			/**
			 * The content:// style URI for this table.
			 */	
			public static final Uri CONTENT_URI = Uri.parse("content://com.android.contacts/data/dispatches");
		}
	}

	static {
		// field key, contact attribute, dispatch type
		ATTR_MAPPINGS.addMapping(
				1041,
				2560,
				ContactsContractIdenExtensions.Dispatch.TYPE_PTT1);
		ATTR_MAPPINGS.addMapping(
				1040,
				2056,
				ContactsContractIdenExtensions.Dispatch.TYPE_PTT2);
		// The SDG and talk group mappings use one number as both field key and attribute, the same
		// pair that readExtraFields passes to addString for those two types.
		ATTR_MAPPINGS.addMapping(
				1002,
				1002,
				ContactsContractIdenExtensions.Dispatch.TYPE_SDG);
		ATTR_MAPPINGS.addMapping(
				1003,
				1003,
				ContactsContractIdenExtensions.Dispatch.TYPE_TALKGROUP);
	}

	public RubiconAddressbook(Context context) {
		super(context);
	}

	@Override
	protected ArrayList<ContentProviderOperation> createNameInsertOperations(AndroidContact c) {
		// Returns a single StructuredName insert, even when the contact has no name values at all.
		ArrayList<ContentProviderOperation> out = new ArrayList<ContentProviderOperation>();
		
		String name = "";

		//Build structured name.
		HashMap<String, Object> values = new HashMap<String, Object>();
		// For example, 1006 "Ann" and 1005 "Lee" give "Ann Lee". If only 1005 is set the result is
		// " Lee" with a leading space, and if neither is set no name keys are added.
		if (c.countValues(1006) > 0) {
		    name = c.getString(1006, 0);
		}
		if (c.countValues(1005) > 0) {
			name += " " + c.getString(1005, 0);
		}
		// first and last name are stored together as given and display name
		if (name.length() > 0) {
		    values.put(StructuredName.DISPLAY_NAME, name);
		    values.put(StructuredName.GIVEN_NAME, name);
		} 

	    // Each pass puts to the same key, so for this field and the two below only the last value
	    // is kept.
	    for (int i = 0; i < c.countValues(1007); i++) {
		    values.put(StructuredName.MIDDLE_NAME, c.getString(1007, i));
		}

	    for (int i = 0; i < c.countValues(1008); i++) {
		    values.put(StructuredName.PREFIX, c.getString(1008, i));
		}

	    for (int i = 0; i < c.countValues(1009); i++) {
		    values.put(StructuredName.SUFFIX, c.getString(1009, i));
		}

		out.add(createInsertOperation(StructuredName.CONTENT_ITEM_TYPE, values, c));
		
		return out;
	}

	@Override
	protected ArrayList<ContentProviderOperation> createExtraInsertOperations(AndroidContact c) {
		
		// Dispatch operations are appended after the base class's extra operations.
		ArrayList<ContentProviderOperation> out = super.createExtraInsertOperations(c);
		
		// Dispatch fields
		String mimetype = ContactsContractIdenExtensions.Dispatch.CONTENT_ITEM_TYPE;
        // Field 1001 values go through the shared helper, which writes their number and type.
        // Values with attribute 2080 also get the labelled row added below.
        out.addAll(createInsertOperations(mimetype, c, 1001,
        		ContactsContractIdenExtensions.Dispatch.NUMBER,
        		ContactsContractIdenExtensions.Dispatch.TYPE));

        // values with attribute 2080 are stored as custom dispatch entries with a label
        int count = c.countValues(1001);
        // The localized label is read once. readExtraFields compares against this same resource to
        // recognise custom rows.
        String label = iContext.getString(R.string.vcard_dispatch_label);
        for (int i = 0; i < count; i++) {
        	int attributes = c.getAttributes(1001, i);
        	if (attributes == 2080) {
        		String data = (String)c.get(1001, i);
        		HashMap<String, Object> values = new HashMap<String, Object>();
            	values.put(ContactsContractIdenExtensions.Dispatch.NUMBER, data);
            	// TYPE 0 is TYPE_CUSTOM, which readExtraFields routes to the label check.
            	values.put(ContactsContractIdenExtensions.Dispatch.TYPE, 0);
            	values.put(ContactsContractIdenExtensions.Dispatch.LABEL, label);
            	out.add(createInsertOperation(mimetype, values, c));        		
        	}
        }

        out.addAll(createInsertOperations(mimetype, c, 1002,
        		ContactsContractIdenExtensions.Dispatch.NUMBER,
        		ContactsContractIdenExtensions.Dispatch.TYPE));

        out.addAll(createInsertOperations(mimetype, c, 1003,
        		ContactsContractIdenExtensions.Dispatch.NUMBER,
        		ContactsContractIdenExtensions.Dispatch.TYPE));
        		
		return out;
	}

	@Override
	protected boolean readNameFields(String data, Cursor cursor,
			AndroidContact c, long rawContactId) {

		boolean out = false;

		// Any other mimetype returns false and leaves the contact unchanged.
		if (data.equals(StructuredName.CONTENT_ITEM_TYPE)) {
			String name = "";

			// Read Name Fields.	
            int col1 = cursor.getColumnIndexOrThrow(StructuredName.GIVEN_NAME);
            int col3 = cursor.getColumnIndexOrThrow(StructuredName.PREFIX);
            int col4 = cursor.getColumnIndexOrThrow(StructuredName.SUFFIX);
            int col5 = cursor.getColumnIndexOrThrow(StructuredName.MIDDLE_NAME);
            name = cursor.getString(col1);
            // The whole given name goes into 1006 and 1005 is set empty, mirroring the write side.
            // A contact written as "Ann"/"Lee" therefore reads back as "Ann Lee"/"".
            c.addString(1006, 0, name, rawContactId);
            c.addString(1005, 0, "", rawContactId);
            c.addString(1008, 0, cursor.getString(col3), rawContactId);
            c.addString(1009, 0, cursor.getString(col4), rawContactId);
            c.addString(1007, 0, cursor.getString(col5), rawContactId);
            out = true;
		}
		
		return out;
	}

	@Override
	protected boolean readExtraFields(String data, Cursor cursor,
			AndroidContact c, long rawContactId) {

		boolean out = false;
		
		// Dispatch rows are fully handled here and never reach the base class.
		if (data.equals(ContactsContractIdenExtensions.Dispatch.CONTENT_ITEM_TYPE)) {
			
            int col1 = cursor.getColumnIndexOrThrow(ContactsContractIdenExtensions.Dispatch.TYPE);
            int col2 = cursor.getColumnIndexOrThrow(ContactsContractIdenExtensions.Dispatch.NUMBER);
            int type = cursor.getInt(col1);
            String number = cursor.getString(col2);

            // A type code with no case here, such as TYPE_MSGGROUP, adds nothing, but the row
            // still counts as read because out is set to true below.
            switch (type) {
	            case ContactsContractIdenExtensions.Dispatch.TYPE_PTT1:
	            	addString(c,
	            			1001,
	            			2560,
	            			number,
	            			rawContactId);
	            	break;
	            	
	            case ContactsContractIdenExtensions.Dispatch.TYPE_PTT2:
	            	addString(c,
	            			1001,
	            			2056,
	            			number,
	            			rawContactId);
	            	break;

	            case ContactsContractIdenExtensions.Dispatch.TYPE_CUSTOM:
	            	String label = iContext.getString(R.string.vcard_dispatch_label);
	            	col1 = cursor.getColumnIndexOrThrow(ContactsContractIdenExtensions.Dispatch.LABEL);
	            	String cursorLabel = cursor.getString(col1);
	            	// A custom row is kept only if its label equals the current resource string. A
	            	// null label, or one written under a different resource value, means the row
	            	// is skipped.
	            	if (null != cursorLabel && cursorLabel.equals(label)) {
		            	addString(c,
		            			1001,
		            			2080,
		            			number,
		            			rawContactId);
	            	}
	            	break;

	            case ContactsContractIdenExtensions.Dispatch.TYPE_SDG:
	            	addString(c, 1002, 1002, number, rawContactId);
	            	break;

	            case ContactsContractIdenExtensions.Dispatch.TYPE_TALKGROUP:
	            	addString(c, 1003, 1003, number, rawContactId);
	            	break;
            }
            
            out = true;
		}
		else {
			// Non-dispatch mimetypes are left to the base class.
			out = super.readExtraFields(data, cursor, c, rawContactId);
		}
		
		return out;
	}

	@Override
	protected ArrayList<ContentProviderOperation> createExtraUpdateOperations(long rawId, HashMap<Long, AndroidContact> updateValueSet) {
		ArrayList<ContentProviderOperation> out = new ArrayList<ContentProviderOperation>();
		
		// The criteria map TYPE to the four typed dispatch codes and LABEL to the custom label,
		// then go to createDataDeleteOperation for this raw contact.
		HashMap<String, Object> deleteValues = new HashMap<String, Object>();
		Integer[] typeArray = {
        		ContactsContractIdenExtensions.Dispatch.TYPE_PTT1,
        		ContactsContractIdenExtensions.Dispatch.TYPE_PTT2,
        		ContactsContractIdenExtensions.Dispatch.TYPE_SDG,
        		ContactsContractIdenExtensions.Dispatch.TYPE_TALKGROUP
        };
        deleteValues.put(ContactsContractIdenExtensions.Dispatch.TYPE, typeArray);
        String[] labelArray = {
        		iContext.getString(R.string.vcard_dispatch_label)
        };
        deleteValues.put(ContactsContractIdenExtensions.Dispatch.LABEL, labelArray);
        out.add(createDataDeleteOperation(rawId, ContactsContractIdenExtensions.Dispatch.CONTENT_ITEM_TYPE, deleteValues));

		// The dispatch delete sits ahead of the base operations in the list, and a content
		// provider batch applies its operations in list order.
		out.addAll(super.createExtraUpdateOperations(rawId, updateValueSet));
		
		return out;
	}

}
