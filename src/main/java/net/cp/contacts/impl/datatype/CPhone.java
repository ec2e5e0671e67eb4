package net.cp.contacts.impl.datatype;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.contacts.impl.CDataEntryBase;

/**
 * AndroidNative implementation of the IPhone interface
 */
public class CPhone extends CDataEntryBase implements IPhone {
	/**
	 * Entries of the phone data mimetype. Type, number and label are stored in the columns of
	 * Phone.
	 */
	public static final String MIMETYPE = Phone.CONTENT_ITEM_TYPE;

	// DATA
	public static final String TYPE = Phone.TYPE;
	public static final String NUMBER = Phone.NUMBER;
	public static final String LABEL = Phone.LABEL;

	public static final int TYPE_CUSTOM = Phone.TYPE_CUSTOM;

	/**
	 * Create
	 */
	public CPhone() {
	}

	@Override
	public String getMimetype() {
		return MIMETYPE;
	}

	/**
	 * @see net.cp.contacts.abstraction.datatype.IPhone#getNumber()
	 */
	@Override
	public String getNumber() {
		// Stays null when the read fails; handleTypeException gets the failure.
		String value = null;

		try {
			value = getStringAt(NUMBER);
		} catch (Exception ex) {
			handleTypeException(ex);
		}

		return value;
	}

	@Override
	public void setNumber(String number) {
		setStringAt(NUMBER, number);
	}

	/**
	 * @see net.cp.contacts.abstraction.datatype.IPhone#getType()
	 */
	@Override
	public int getType() {
		// -1 is returned when the type cannot be read.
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
	 * @see net.cp.contacts.abstraction.datatype.IPhone#getLabel()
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
		// A label makes the type custom. Clearing the label also clears the type, so a custom type
		// is never left without its label.
		setStringAt(LABEL, label);
		if (label != null) {
			setIntegerAt(TYPE, TYPE_CUSTOM);
		} else {
			setIntegerAt(TYPE, null);
		}
	}

	/**
	 * Shared by all instances. It is null until setLocalisedTypes is called.
	 */
	private static SparseArray<String> gLocalisedSupportedLabels;

	@Override
	public final SparseArray<String> getLocalisedSupportedTypes() {
		return gLocalisedSupportedLabels;
	}

	@Override
	public int compareTo(IDataEntry data) {
		// Anything that is not an IPhone compares as equal (0).
		int result = 0;

		if (data instanceof IPhone) {
			IPhone phone = (IPhone) data;
			// Both sides are handed to compare in the same order: type, label, number.
			result = compare(getStringsForComparisson(new ArrayList<String>(), this),
					getStringsForComparisson(new ArrayList<String>(), phone));
		}

		return result;
	}

	protected Collection<String> getStringsForComparisson(Collection<String> data, IPhone phone) {
		// Read through the IPhone getters, so a failed read shows up as "-1" or null.
		data.add(Integer.toString(phone.getType()));
		data.add(phone.getLabel());
		data.add(phone.getNumber());
		return data;
	}

	public static void setLocalisedTypes(SparseArray<String> supported) {
		gLocalisedSupportedLabels = supported;
	}
}
