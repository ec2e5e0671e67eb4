/*
 * Represents one nickname row of an Android contact, holding the name, a type code and an optional
 * custom label in the platform Nickname columns. Reads go through the inherited typed accessors
 * and yield null or -1 when they throw and the inherited handler returns. The localised type names
 * come from a static table that setLocalisedTypes installs and all instances share. Entries are
 * compared through an ordered list of type, label and name strings.
 */
package net.cp.contacts.impl.datatype;

import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.INickname;
import net.cp.contacts.impl.CDataEntryBase;

/**
 * AndroidNative implementation of the INickname interface
 * 
 * 
 */
public class CNickname extends CDataEntryBase implements INickname {
	public static final String MIMETYPE = Nickname.CONTENT_ITEM_TYPE;

	// DATA
	public static final String NICKNAME = Nickname.NAME;
	public static final String TYPE = Nickname.TYPE;
	public static final String LABEL = Nickname.LABEL;

	/**
	 * Type codes are stored as integers in the type column, and 0 pairs with a custom label set
	 * through setCustomTypeWithLabel.
	 */
	public static final int TYPE_CUSTOM = 0;
	public static final int TYPE_DEFAULT = 1;
	public static final int TYPE_OTHER_NAME = 2;
	public static final int TYPE_MAIDEN_NAME = 3;
	public static final int TYPE_SHORT_NAME = 4;
	public static final int TYPE_INITIALS = 5;

	/**
	 * Create
	 */
	public CNickname() {
	}

	@Override
	public String getMimetype() {
		return MIMETYPE;
	}

	@Override
	public String getNickname() {
		String value = null;

		try {
			value = getStringAt(NICKNAME);
		} catch (Exception ex) {
			handleTypeException(ex);
		}

		return value;
	}

	@Override
	public void setNickname(String nickname) {
		setStringAt(NICKNAME, nickname);
	}

	@Override
	public int getType() {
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
		// A label switches the type to custom, while null clears both label and type, leaving no
		// type at all.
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

		if (data instanceof INickname) {
			INickname nickname = (INickname) data;
			result = compare(getStringsForComparisson(new ArrayList<String>(),
					this), getStringsForComparisson(new ArrayList<String>(),
					nickname));
		}

		return result;
	}

	protected Collection<String> getStringsForComparisson(
			Collection<String> data, INickname nickname) {
		// Type goes first, so a maiden name with code 3 and no label becomes the list 3, null,
		// then the name.
		data.add(Integer.toString(nickname.getType()));
		data.add(nickname.getLabel());
		data.add(nickname.getNickname());
		return data;
	}

	public static void setLocalisedTypes(SparseArray<String> supported) {
		gLocalisedSupportedLabels = supported;
	}
}
