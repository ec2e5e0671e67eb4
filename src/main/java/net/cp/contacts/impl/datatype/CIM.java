/*
 * Represents one instant-messaging row of an Android contact, kept in the platform Im columns. It
 * holds a handle, a type code with an optional custom label, and a protocol code with an optional
 * custom protocol name. Two static tables, localised type names and localised protocol names, are
 * installed by their setters and shared by every instance. Comparison builds an ordered list of
 * five strings per entry and passes both lists to the inherited compare.
 */
package net.cp.contacts.impl.datatype;

import android.provider.ContactsContract.CommonDataKinds.Im;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IIM;
import net.cp.contacts.impl.CDataEntryBase;

/**
 * AndroidNative implementation of the IIM interface
 * 
 * 
 */
public class CIM extends CDataEntryBase implements IIM {
	public static final String MIMETYPE = Im.CONTENT_ITEM_TYPE;

	// DATA
	public static final String DATA = Im.DATA;
	public static final String TYPE = Im.TYPE;
	public static final String LABEL = Im.LABEL;
	public static final String PROTOCOL = Im.PROTOCOL;
	public static final String CUSTOM_PROTOCOL = Im.CUSTOM_PROTOCOL;

	public static final int TYPE_CUSTOM = 0;
	public static final int TYPE_HOME = 1;
	public static final int TYPE_WORK = 2;
	public static final int TYPE_OTHER = 3;

	/**
	 * Protocol codes are kept as strings to match setProtocol and getProtocol, which use the
	 * string accessors.
	 */
	public static final String PROTOCOL_AIM = "0";
	public static final String PROTOCOL_MSN = "1";
	public static final String PROTOCOL_YAHOO = "2";
	public static final String PROTOCOL_SKYPE = "3";
	public static final String PROTOCOL_QQ = "4";
	public static final String PROTOCOL_GOOGLE_TALK = "5";
	public static final String PROTOCOL_ICQ = "6";
	public static final String PROTOCOL_JABBER = "7";
	public static final String PROTOCOL_NETMEETING = "8";
	public static final String PROTOCOL_CUSTOM = "-1";

	/**
	 * Create
	 */
	public CIM() {
	}

	@Override
	public String getMimetype() {
		return MIMETYPE;
	}

	@Override
	public String getData() {
		String value = null;

		try {
			value = getStringAt(DATA);
		} catch (Exception ex) {
			handleTypeException(ex);
		}

		return value;
	}

	@Override
	public void setData(String data) {
		setStringAt(DATA, data);
	}

	@Override
	public int getType() {
		// -1 stands for a failed type read; it matches none of the TYPE_ constants.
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
		// A non-null label forces the custom type, while null clears the label and the type column
		// together.
		if (label != null) {
			setIntegerAt(TYPE, TYPE_CUSTOM);
		} else {
			setIntegerAt(TYPE, null);
		}
	}

	private static SparseArray<String> gLocalisedSupportedLabels;

	@Override
	public final SparseArray<String> getLocalisedSupportedTypes() {
		return gLocalisedSupportedLabels;
	}

	@Override
	public int compareTo(IDataEntry data) {
		int result = 0;

		if (data instanceof IIM) {
			IIM im = (IIM) data;
			result = compare(getStringsForComparisson(new ArrayList<String>(),
					this), getStringsForComparisson(new ArrayList<String>(), im));
		}

		return result;
	}

	protected Collection<String> getStringsForComparisson(
			Collection<String> data, IIM im) {
		// The list order is protocol, custom protocol, handle, type as a decimal string, then
		// label; a home entry contributes 1 in the type slot.
		data.add(im.getProtocol());
		data.add(im.getCustomProtocol());
		data.add(im.getData());
		data.add(Integer.toString(im.getType()));
		data.add(im.getLabel());
		return data;
	}

	public static void setLocalisedTypes(SparseArray<String> supported) {
		gLocalisedSupportedLabels = supported;
	}

	@Override
	public String getProtocol() {

		String value = null;

		try {
			value = getStringAt(PROTOCOL);
		} catch (Exception ex) {
			handleTypeException(ex);
		}

		return value;
	}

	@Override
	public void setProtocol(String protocol) {
		setStringAt(PROTOCOL, protocol);

	}

	/**
	 * Maps protocol keys to localised names; null until setLocalisedProtocols is called.
	 */
	private static HashMap<String, String> gLocalisedSupportedProtocols;

	@Override
	public HashMap<String, String> getLocalisedSupportedProtocols() {
		return gLocalisedSupportedProtocols;
	}

	public static void setLocalisedProtocols(
			HashMap<String, String> supported) {
		gLocalisedSupportedProtocols = supported;
	}

	@Override
	public void setCustomProtocolWithCustomProtocol(String label) {
		// Only the custom protocol column is written here and the protocol code is left as it was,
		// unlike setCustomTypeWithLabel, which also sets the type.
		setStringAt(CUSTOM_PROTOCOL, label);
	}

	@Override
	public String getCustomProtocol() {
		String value = null;

		try {
			value = getStringAt(CUSTOM_PROTOCOL);
		} catch (Exception ex) {
			handleTypeException(ex);
		}

		return value;
	}
}
