/*
 * Defines the column names and the PTT type and label constants for a Huawei PTT data row, and
 * reads and writes its number column through the inherited string accessors.
 */
package net.cp.contacts.impl.platform.huawei.datatype;

import android.provider.ContactsContract;

/**
 * IPTTNumber base implementation for the huawei platform
 * 
 */
public abstract class CPTTNumberBase extends
		net.cp.contacts.impl.datatype.CPTTNumberBase {
	/**
	 * The three column names are taken from the postal-address kind's constants and used here as
	 * the PTT row's label, number and type columns.
	 */
	public static final String LABEL = ContactsContract.CommonDataKinds.StructuredPostal.LABEL;
	public static final String NUMBER = ContactsContract.CommonDataKinds.StructuredPostal.DATA;
	public static final String TYPE = ContactsContract.CommonDataKinds.StructuredPostal.TYPE;
	public static final String LABEL_PTT1 = "PTT1";
	public static final String LABEL_PTT2 = "PTT2";
	public static final int TYPE_PTT1 = 0;
	public static final int TYPE_PTT2 = 1;
	public static final String NORMALIZED_NUMBER = ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER;
	public static final String MIMETYPE = "vnd.android.cursor.item/ptt";

	@Override
	public String getNumber() {
		String number = null;
		// If reading fails, handleTypeException handles it and null is returned.
		try {
			number = getStringAt(NUMBER);
		} catch (Exception ex) {
			handleTypeException(ex);
		}
		return number;
	}

	@Override
	public void setNumber(String number) {
		setStringAt(NUMBER, number);
	}

	@Override
	public String getMimetype() {
		return MIMETYPE;
	}
}
