/*
 * Represents one email row of an Android contact, mapping the address, type code and custom label
 * to the platform Email columns through the inherited typed accessors. Getters return null or -1
 * when the read throws and the inherited handler returns. The table of localised type names is
 * static, shared by every instance and installed through setLocalisedTypes. Entries are compared
 * by building an ordered list of strings from each side and handing both lists to the inherited
 * compare.
 */
package net.cp.contacts.impl.datatype;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IEmail;
import net.cp.contacts.impl.CDataEntryBase;

/**
 * AndroidNative implementation of the IEmail interface
 * 
 * 
 */
public class CEmail extends CDataEntryBase implements IEmail {
	public static final String MIMETYPE = Email.CONTENT_ITEM_TYPE;

	// DATA
	public static final String TYPE = Email.TYPE;
	public static final String ADDRESS = Email.ADDRESS;
	public static final String LABEL = Email.LABEL;

	public static final int TYPE_CUSTOM = 0;
	public static final int TYPE_HOME = 1;
	public static final int TYPE_WORK = 2;
	public static final int TYPE_OTHER = 3;
	public static final int TYPE_MOBILE = 4;

	/**
	 * Create
	 * 
	 */
	public CEmail() {
	}

	@Override
	public String getMimetype() {
		return MIMETYPE;
	}

	/**
	 * @see net.cp.contacts.abstraction.datatype.IEmail#getAddress()
	 */
	@Override
	public String getAddress() {
		String value = null;

		try {
			value = getStringAt(ADDRESS);
		} catch (Exception ex) {
			handleTypeException(ex);
		}

		return value;
	}

	@Override
	public void setAddress(String address) {
		setStringAt(ADDRESS, address);
	}

	/**
	 * @see net.cp.contacts.abstraction.datatype.IEmail#getType()
	 */
	@Override
	public int getType() {
		// -1 is what callers get when the type read fails; it matches none of the TYPE_ constants.
		int value = -1;

		try {
			value = getIntegerAt(TYPE);
		} catch (Exception ex) {
			handleTypeException(ex);
		}

		return value;
	}

	@Override
	public void setType(int type) {
		setIntegerAt(TYPE, type);
	}

	/**
	 * @see net.cp.contacts.abstraction.datatype.IEmail#getLabel()
	 */
	@Override
	public String getLabel() {
		String value = null;

		try {
			value = getStringAt(LABEL);
		} catch (Exception ex) {
			handleTypeException(ex);
		}

		return value;
	}

	@Override
	public void setCustomTypeWithLabel(String label) {
		setStringAt(LABEL, label);
		// A label makes the entry a custom type, while null clears both the label and the type
		// column rather than setting a type.
		if (label != null) {
			setIntegerAt(TYPE, CEmail.TYPE_CUSTOM);
		} else {
			setIntegerAt(TYPE, null);
		}
	}

	/**
	 * Null until setLocalisedTypes is called.
	 */
	private static SparseArray<String> gLocalisedSupportedLabels;

	@Override
	public final SparseArray<String> getLocalisedSupportedTypes() {
		return gLocalisedSupportedLabels;
	}

	@Override
	public int compareTo(IDataEntry data) {
		int result = 0;

		if (data instanceof IEmail) {
			IEmail email = (IEmail) data;
			result = compare(getStringsForComparisson(new ArrayList<String>(),
					this), getStringsForComparisson(new ArrayList<String>(),
					email));
		}

		return result;
	}

	protected Collection<String> getStringsForComparisson(
			Collection<String> data, IEmail email) {
		// The key order is type, label, address: a work address with type 2 and no label gives the
		// list 2, null, then the address.
		data.add(Integer.toString(email.getType()));
		data.add(email.getLabel());
		data.add(email.getAddress());
		return data;
	}

	public static void setLocalisedTypes(SparseArray<String> supported) {
		gLocalisedSupportedLabels = supported;
	}
}
