package com.soldaria.android.addressbook;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.soldaria.midp.contacts.AndroidContact;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Addressbook variant that stores the structured name fields.
 */
public class TitaniumAddressbook extends RubiconAddressbook {

	/**
	 * Constructor.
	 * @param ctx The application context
	 */
	public TitaniumAddressbook(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Returns a list of ContentProviderOperations to insert name fields for the supplied contact
	 * @param lContact The contact to write
	 * @return The list of ContentProviderOperations for insertion
	 */
	@Override
	protected ArrayList<ContentProviderOperation> createNameInsertOperations(AndroidContact lContact) {

		// The list always holds exactly one insert for the StructuredName row, even when the
		// contact has no name values and the map stays empty.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		String lDisplayName = "";

		HashMap<String,Object> lValues = new HashMap<String,Object>();

        // Only the first value of each of these two fields is written. The display name joins them
        // with a space, so "Ann" and "Lee" give "Ann Lee".
        if (lContact.countValues(1006) > 0) {
			lValues.put(StructuredName.GIVEN_NAME, lContact.getString(1006, 0));
			lDisplayName = lContact.getString(1006, 0);
		}
        if (lContact.countValues(1005) > 0) {
			lValues.put(StructuredName.FAMILY_NAME, lContact.getString(1005, 0));
			lDisplayName = lDisplayName + " " + lContact.getString(1005, 0);
		}

		// Display name
		if (lDisplayName.length() > 0)
			lValues.put(StructuredName.DISPLAY_NAME, lDisplayName);

        // Each value overwrites the previous one under the same key, so only the last value of
        // each of these fields ends up in the row.
        for (int i=0; i<lContact.countValues(1007); i++)
			{ lValues.put(StructuredName.MIDDLE_NAME, lContact.getString(1007, i)); }
		for (int i=0; i<lContact.countValues(1008); i++)
			{ lValues.put(StructuredName.PREFIX, lContact.getString(1008, i)); }
		for (int i=0; i<lContact.countValues(1009); i++)
			{ lValues.put(StructuredName.SUFFIX, lContact.getString(1009, i)); }

		operations.add(
			createInsertOperation(StructuredName.CONTENT_ITEM_TYPE, lValues, lContact));

		return operations;
	}
	

	/**
	 * Reads name data into the supplied contact and returns true if the mimetype is handled.
	 * @param aMimeType The mime type of the field
	 * @param aCursor The cursor to read from
	 * @param aContact The contact to populate
	 * @return boolean Whether or not the mime type is handled
	 */
	@Override
	protected boolean readNameFields(String aMimeType, Cursor aCursor, AndroidContact aContact, long rawContactId) {

		// Returning false tells the caller this mime type was not consumed here and must be
		// handled elsewhere.
		boolean hasHandledType = false;

		if (aMimeType.equals( StructuredName.CONTENT_ITEM_TYPE ) ) {
			// getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so
			// the cursor's projection must contain all five name columns.
			int givenCol = aCursor.getColumnIndexOrThrow (StructuredName.GIVEN_NAME);
			int familyCol = aCursor.getColumnIndexOrThrow (StructuredName.FAMILY_NAME);
			int middleCol = aCursor.getColumnIndexOrThrow (StructuredName.MIDDLE_NAME);
			int prefixCol = aCursor.getColumnIndexOrThrow (StructuredName.PREFIX);
			int suffixCol = aCursor.getColumnIndexOrThrow (StructuredName.SUFFIX);

			// Cursor.getString gives null for a NULL column, and that null is passed on unchanged.
			// Every field is stored at index 0.
			aContact.addString(1006, 0, aCursor.getString(givenCol), rawContactId);
			aContact.addString(1005, 0, aCursor.getString(familyCol), rawContactId);
			aContact.addString(1007, 0, aCursor.getString(middleCol), rawContactId);
			aContact.addString(1008, 0, aCursor.getString(prefixCol), rawContactId);
			aContact.addString(1009, 0, aCursor.getString(suffixCol), rawContactId);

			hasHandledType = true;
		}

		return hasHandledType;
	}
	
}
