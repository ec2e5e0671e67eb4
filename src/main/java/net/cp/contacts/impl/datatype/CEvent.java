/*
 * Represents one dated event row of an Android contact, such as a birthday or anniversary, stored
 * in the platform Event columns as a date string, a type code and an optional custom label.
 * setDate accepts only dates that the store format can parse. The localised type names live in one
 * static table that setLocalisedTypes installs and all instances share. Entries are compared
 * through an ordered list of type, label and date strings.
 */
package net.cp.contacts.impl.datatype;

import android.provider.ContactsContract.CommonDataKinds.Event;
import android.util.SparseArray;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IEvent;
import net.cp.contacts.impl.CDataEntryBase;

/**
 * Event
 * 
 * 
 */
public class CEvent extends CDataEntryBase implements IEvent {
	public static final String MIMETYPE = Event.CONTENT_ITEM_TYPE;

	// DATA
	public static final String DATE = Event.START_DATE;
	public static final String TYPE = Event.TYPE;
	public static final String LABEL = Event.LABEL;

	public static final int TYPE_CUSTOM = 0;
	public static final int TYPE_ANNIVERSARY = 1;
	public static final int TYPE_OTHER = 2;
	public static final int TYPE_BIRTHDAY = 3;

	/**
	 * Create
	 * 
	 */
	public CEvent() {
	}

	@Override
	public String getMimetype() {
		return MIMETYPE;
	}

	@Override
	public String getDate() {
		String value = null;

		try {
			value = getStringAt(DATE);
		} catch (Exception ex) {
			handleTypeException(ex);
		}

		return value;
	}

	@Override
	public void setDate(String date) throws ParseException {
		// Check if date given is a parseable format before storing it
		EVENT_STORE_FORMAT.parse(date);
		// A ParseException from the check above propagates before this write, so a bad date leaves
		// the stored date unchanged.
		setStringAt(DATE, date);
	}

	@Override
	public int getType() {
		// -1 is returned if the type read throws and the inherited handler returns without
		// rethrowing.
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

	/**
	 * The CEvent class stores custom label as its label attribute
	 */
	@Override
	public void setCustomTypeWithLabel(String label) {
		setStringAt(LABEL, label);
		if (label != null) {
			setIntegerAt(TYPE, CEvent.TYPE_CUSTOM);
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

		if (data instanceof IEvent) {
			IEvent event = (IEvent) data;
			result = compare(getStringsForComparisson(new ArrayList<String>(),
					this), getStringsForComparisson(new ArrayList<String>(),
					event));
		}

		return result;
	}

	protected Collection<String> getStringsForComparisson(
			Collection<String> data, IEvent event) {
		// Type goes first as a decimal string, so a birthday is keyed as 3, followed by its label
		// and then its date.
		data.add(Integer.toString(event.getType()));
		data.add(event.getLabel());
		data.add(event.getDate());
		return data;
	}

	public static void setLocalisedTypes(SparseArray<String> supported) {
		gLocalisedSupportedLabels = supported;
	}
}
