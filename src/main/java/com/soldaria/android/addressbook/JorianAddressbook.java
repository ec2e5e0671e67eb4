package com.soldaria.android.addressbook;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import com.soldaria.android.R;
import com.soldaria.midp.contacts.AndroidContact;

import java.util.ArrayList;
import java.util.HashMap;

public class JorianAddressbook extends Android2AddressbookBase {

	private static String gLabelHome = null;
	private static String gLabelWork = null;
	private static String gLabelOther = null;

	public JorianAddressbook(Context context) {
		super(context);
	}

	/**
	 * Base operations come first. Each value of field 1001 with attribute 2056, 2560 or 2080 then
	 * gets one extra dispatch row, labelled home, work or other.
	 */
	protected ArrayList<ContentProviderOperation> createExtraInsertOperations(AndroidContact contact) {
		ArrayList<ContentProviderOperation> intermediateOperations = super.createExtraInsertOperations(contact);

		// Do typed telephone numbers
		// Define labels if not already done
		if (!labelsDefined()) {
			// Labels are loaded once per process from the resources of the first context that
			// needs them.
			defineLabels(iContext);
		}

		String label;
		int type;
		// Only exact attribute values match; any other value gets no dispatch row.
		for (int i = 0, c = contact.countValues(1001); i < c; i++)
		{
			type = contact.getAttributes(1001, i);
			switch (type)
			{
			case 2056:
				label = gLabelHome;
				break;
			case 2560:
				label = gLabelWork;
				break;
			case 2080:
				label = gLabelOther;
				break;
			default:
				label = null;
			}

			if (null != label)
			{	
				// Get number
				String theNumber = (String) contact.get(1001, i);

				// Fill values
				HashMap<String, Object> intermediateContentValues =
					new HashMap<String, Object>();

				/* Number to actually call */
				intermediateContentValues.put(
						ContactsContractExtensions.Dispatch.NUMBER, 
						theNumber);

				// TYPE_DC marks the row as dispatch. The row shares the standard phone mime type,
				// so this value is what readExtraFields and the update delete use to tell it from
				// ordinary phones. The row is also flagged with SYNC_ADAPTER_INDICATOR in
				// data_sync4.
				intermediateContentValues.put(
						ContactsContractExtensions.Dispatch.TYPE,
						ContactsContractExtensions.Dispatch.TYPE_DC);

				// The label text is what readExtraFields matches to recover the attribute.
				intermediateContentValues.put(
						ContactsContractExtensions.Dispatch.LABEL,
						label);

				// Make this one to a sync number
				intermediateContentValues.put(
						ContactsContractExtensions.Dispatch.SYNC_ADAPTER_COLUMN,
						ContactsContractExtensions.Dispatch.SYNC_ADAPTER_INDICATOR);

				// Create
				intermediateOperations.add(
						createInsertOperation(
								ContactsContractExtensions.Dispatch.CONTENT_ITEM_TYPE,
								intermediateContentValues, contact));
			}
		}

		return intermediateOperations;
	}

	/**
	 * Removes every dispatch row of the raw contact rather than matching single numbers, then adds
	 * the base class operations.
	 */
	protected ArrayList<ContentProviderOperation>
	createExtraUpdateOperations(
			long rawContactId, HashMap<Long, 
				AndroidContact> rawContactIds) {

		ArrayList<ContentProviderOperation> intermediateOperations = 
			new ArrayList<ContentProviderOperation>();

		// Add all delete operations for *all* phones,
		// because otherwise we would have to identify the 
		// rawContactId from which to delete.
		HashMap<String, Integer[]> selections = 
			new HashMap<String, Integer[]>();

		// Restricts the delete to phone rows whose TYPE is TYPE_DC; ordinary phone rows of the
		// same mime type stay.
		selections.put(ContactsContractExtensions.Dispatch.TYPE,
				new Integer[] {ContactsContractExtensions.Dispatch.TYPE_DC});

		// Queued ahead of the base operations, so when the list is applied in order the delete
		// runs first.
		intermediateOperations.add(
				createDataDeleteOperation(
						rawContactId,
						ContactsContractExtensions.Dispatch.CONTENT_ITEM_TYPE,
						selections));

		// Do all actions that have to be done after that.
		intermediateOperations.addAll(
		super.createExtraUpdateOperations(rawContactId, rawContactIds));
		
		return intermediateOperations;
	}

	/**
	 * Reads extra data, i.e. so-called data blocks, from a database cursor and sets it on a data contact.
	 * @param mimeType the mime type of the fields
	 * @param cursor the database cursor on the Contacts database pointing to the element to read.
	 * @param contact the data contact
	 * @param rawContactId the raw contact identifier
	 * @return true if the data block was read into the contact
	 */
	protected boolean readExtraFields(
			String mimeType, 
			Cursor cursor, 
			AndroidContact contact, 
			long rawContactId) {

		// Phone-type rows never reach super.readExtraFields; those that are not dispatch rows
		// return false.
		boolean result = false;
		
		// If this content type is a phone...
		if (mimeType.equals(ContactsContractExtensions.Dispatch.CONTENT_ITEM_TYPE))
		{
			// Query all necessary columns
			int type_dispatch_index =
				cursor.getColumnIndexOrThrow(
						ContactsContractExtensions.Dispatch.TYPE);
			
			// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the
			// column.
			int value_index =
				cursor.getColumnIndexOrThrow(
						ContactsContractExtensions.Dispatch.NUMBER);

			int label_dispatch_index =
				cursor.getColumnIndexOrThrow(
						ContactsContractExtensions.Dispatch.LABEL);

			// If this content type is a dispatch connect, then...
			int type_dispatch =
				cursor.getInt(type_dispatch_index);
			
			String value =
				cursor.getString(value_index);

			String label =
				cursor.getString(label_dispatch_index);
			
			if (
					ContactsContractExtensions.Dispatch.TYPE_DC == type_dispatch) {

				// Define labels if not done sofar
				if (!labelsDefined()) {
					defineLabels(iContext);
				}

				// Unlabelled and home-labelled rows read as 2056, work as 2560, and any other text
				// as 2080. Insert and read therefore round-trip these three values.
				int defaultType = 2056;
				
				// Identify the type
				String labelForAddressbook =
						label;
				
				if (
						labelForAddressbook == null || 
						labelForAddressbook.length() <= 0)
				{
					// Unlabelled, we use home as default
					defaultType = 2056;
				}
				else if (labelForAddressbook.contentEquals(gLabelHome))
				{
					defaultType = 2056;
				}
				else if (labelForAddressbook.contentEquals(gLabelWork))
				{
					defaultType = 2560;
				}
				else
				{
					defaultType = 2080;
				}

				// The value is added under field 1001 with the attribute chosen above.
				addString(
						contact,
						1001,
						defaultType,
						value,
						rawContactId);
				
				result = true;
			}
		}
		else
		{
			result = super.readExtraFields(mimeType, cursor, contact, rawContactId);
		}
		
		return result;
	}

    /**
     * Check if labels are defined or not
     * @return true if the labels are defined
     */
    private static boolean labelsDefined()
    {
        // Only the home label is checked, which holds because defineLabels always sets all three
        // together.
        return (gLabelHome != null);
    }

    /**
     * Define labels
     */
    private static void defineLabels(Context context)
    {
    	gLabelHome = context.getString(R.string.labelHome);
        gLabelWork = context.getString(R.string.labelWork);
        gLabelOther = context.getString(R.string.labelOther);
    }

    /**
     * True when some source is not read only and its account name is null or differs from
     * ACCOUNT_NAME. Returns false if reading the sources fails.
     */
    protected boolean containsWritableContact(final long rawContactId) {

    	boolean isWriteable = false;

		try {
	    	final SourceInfo[] sourceInfo = 
	    			getRawContactInfo(rawContactId, false);
	    	
	    	// Stops at the first writable source.
	    	for(int i=0; i<sourceInfo.length && !isWriteable; ++i) {
	    		final SourceInfo currentInfo = sourceInfo[i];
	    		
	    		if(!currentInfo.isReadonly()) {
	    			final String accName =
	    					currentInfo.getAccountName();
	    			
	    			if(accName != null)
	    				isWriteable =
	    					!ContactsContractExtensions.ACCOUNT_NAME.contentEquals(accName);
	    			else {
	    				isWriteable = true;
	    			}
	    		}
	    		
	    	}
		} catch (AddressbookException ae) {
			ae.printStackTrace();
		}

    	return isWriteable;
    }

	/**
	 * <p>Definitions outside the Android contacts contract.</p>
	 *
	 */
	public static class ContactsContractExtensions {

		/**
		 * <p>The Account currently holding the Group
		 * item for writing settings.</p>
		 */
		static final String ACCOUNT_TYPE =
			"com.motorola.qchat.contactsExtension";
		
		/**
		 * <p>The account name - used for every item written
		 * under the account type.</p>
		 */
		static final String ACCOUNT_NAME = 
			"LocalGroups";

		/**
		 * <p>Holds the columns and values of dispatch
		 * phone number entries.</p> 
		 *
		 */
		public static class Dispatch {
			
			/**
			 * Generic data columns of the contacts data table; data1 and data2 are where standard
			 * phone rows keep number and type.
			 */
			public static final String NUMBER = "data1";

			/**
			 * Stored in the TYPE column to set dispatch rows apart from ordinary phone rows of the
			 * same mime type.
			 */
			public static final int TYPE_DC = 100;
			public static final String TYPE = "data2";
			public static final String LABEL = "data6";
			
			/**
			 * <p>A String representation of a normalized
			 * version (with just digits, '+' and pause characters
			 * retained) of the number.</p>
			 */
			public static final String NORMALIZED_NUMBER = "data4";
			
			// Helper variables
			public static final String SYNC_ADAPTER_COLUMN = 
				"data_sync4";
			
			/**
			 * Written to SYNC_ADAPTER_COLUMN on insert; nothing in this class reads it back.
			 */
			public static final int SYNC_ADAPTER_INDICATOR = 1;
			
			// Content type
			public static final String CONTENT_ITEM_TYPE = 
				"vnd.android.cursor.item/phone_v2";
		}
	}
    
}
