/*
 * Event entry of a contact: date text with an integer type or custom label, plus two shared date
 * formats for stored and displayed dates.
 */
package net.cp.contacts.abstraction.datatype;

import android.util.SparseArray;

import com.soldaria.android.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface IEvent extends IDataEntry
{
	public String getDate();
	public SparseArray<String> getLocalisedSupportedTypes();
	public int getType();
	public String getLabel();
	public void setCustomTypeWithLabel(String label);
	/**
	 * Declared to throw ParseException, so callers must handle date text that an implementation
	 * cannot parse.
	 */
	public void setDate(String date) throws ParseException;
	public void setType(int type);

	/**
	 * Storage pattern year-month-day with a fixed US locale, so stored text does not depend on the
	 * device language.
	 */
	public static final SimpleDateFormat EVENT_STORE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	/**
	 * The client locale is read once, when the interface is first initialized; later locale
	 * changes do not reach this shared formatter.
	 */
	public static final SimpleDateFormat EVENT_SHOW_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Utils.getClientLocale());
}
