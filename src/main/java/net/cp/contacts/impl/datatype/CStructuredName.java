/*
 * Holds a person's structured name in the data1–data9 columns. Setting the given, middle, family
 * or suffix name immediately rebuilds the stored display name from those four parts. The prefix
 * and phonetic setters leave it alone, and a display name set directly is overwritten by the next
 * such setter call. Entries compare by display name when both have one, otherwise by the list of
 * name parts.
 */
package net.cp.contacts.impl.datatype;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IStructuredName;
import net.cp.contacts.impl.CDataEntryBase;

public class CStructuredName extends CDataEntryBase implements IStructuredName {

	public static String TAG = "CStructuredName";
	public static String MIMETYPE = "vnd.android.cursor.item/name";
	public static String DISPLAY_NAME = "data1";
	public static String GIVEN_NAME = "data2";
	public static String FAMILY_NAME = "data3";
	public static String PREFIX = "data4";
	public static String MIDDLE_NAME = "data5";
	public static String SUFFIX = "data6";
	public static String PHONETIC_GIVEN_NAME = "data7";
	public static String PHONETIC_MIDDLE_NAME = "data8";
	public static String PHONETIC_FAMILY_NAME = "data9";

	@Override
	public String getMimetype() {
		return MIMETYPE;
	}

	@Override
	public void setDisplayName(String displayName) {
		setStringAt(DISPLAY_NAME, displayName);
	}

	@Override
	public String getDisplayName() {
		String ret = null;
		try {
			ret = getStringAt(DISPLAY_NAME);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setGivenName(String name) {
		setStringAt(GIVEN_NAME, name);
		// The part must be stored first, because recalculateDisplayName reads the stored values
		// back.
		setDisplayName(recalculateDisplayName());
	}

	@Override
	public String getGivenName() {
		String ret = null;
		try {
			ret = getStringAt(GIVEN_NAME);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setFamilyName(String name) {
		setStringAt(FAMILY_NAME, name);
		setDisplayName(recalculateDisplayName());
	}

	@Override
	public String getFamilyName() {
		String ret = null;
		try {
			ret = getStringAt(FAMILY_NAME);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setPrefix(String prefix) {
		setStringAt(PREFIX, prefix);
	}

	@Override
	public String getPrefix() {
		String ret = null;
		try {
			ret = getStringAt(PREFIX);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setMiddleName(String middleName) {
		setStringAt(MIDDLE_NAME, middleName);
		setDisplayName(recalculateDisplayName());
	}

	@Override
	public String getMiddleName() {
		String ret = null;
		try {
			ret = getStringAt(MIDDLE_NAME);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setSuffix(String suffix) {
		setStringAt(SUFFIX, suffix);
		setDisplayName(recalculateDisplayName());
	}

	@Override
	public String getSuffix() {
		String ret = null;
		try {
			ret = getStringAt(SUFFIX);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setPhoneticGivenName(String phoneticGivenName) {
		setStringAt(PHONETIC_GIVEN_NAME, phoneticGivenName);
	}

	@Override
	public String getPhoneticGivenName() {
		String ret = null;
		try {
			ret = getStringAt(PHONETIC_GIVEN_NAME);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setPhoneticFamilyName(String phoneticFamilyName) {
		setStringAt(PHONETIC_FAMILY_NAME, phoneticFamilyName);
	}

	@Override
	public String getPhoneticFamilyName() {
		String ret = null;
		try {
			ret = getStringAt(PHONETIC_FAMILY_NAME);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setPhoneticMiddleName(String phoneticMiddleName) {
		setStringAt(PHONETIC_MIDDLE_NAME, phoneticMiddleName);
	}

	@Override
	public String getPhoneticMiddleName() {
		String ret = null;
		try {
			ret = getStringAt(PHONETIC_MIDDLE_NAME);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public int compareTo(IDataEntry another) {
		int ret = 0;
		if (another instanceof IStructuredName) {
			IStructuredName cont = (IStructuredName) another;

			String dn1 = getDisplayName();
			String dn2 = cont.getDisplayName();
			// If either display name is null, ordering falls back to the parts in the order
			// prefix, given, middle, family, suffix.
			if (dn1 != null && dn2 != null) {
				ret = dn1.compareTo(dn2);
			} else {
				Collection<String> strings1 = getStringsForComparisson(
						new ArrayList<String>(), this);
				Collection<String> strings2 = getStringsForComparisson(
						new ArrayList<String>(), cont);
				ret = compare(strings1, strings2);
			}
		}
		return ret;
	}

	protected Collection<String> getStringsForComparisson(
			Collection<String> into, IStructuredName c) {
		
		into.add(c.getPrefix());		
		into.add(c.getGivenName());
		into.add(c.getMiddleName());
		into.add(c.getFamilyName());
		into.add(c.getSuffix());	
		
		return into;
	}

	/**
	 * Builds "given middle family, suffix" from the non-empty parts, leaving the prefix out. For
	 * example, given "Ann", middle "", family "Lee" and suffix "Jr" give "Ann Lee, Jr". When every
	 * part is empty or null the result is "", never null.
	 */
	protected String recalculateDisplayName() {
		StringBuilder dd = new StringBuilder();

		String firstName = getGivenName();
		String middleName = getMiddleName();
		String lastName = getFamilyName();
		String title = getSuffix();
		
		if (firstName != null && firstName.length() > 0) {
			dd.append(firstName + " ");
		}
		if (middleName != null && middleName.length() > 0) {
			dd.append(middleName + " ");
		}
		if (lastName != null && lastName.length() > 0) {
			dd.append(lastName);
		}
		if (title != null && title.length() > 0) {
			dd.append(", " + title);
		}
		
		// Trimming drops the trailing space left when no family name follows, so "Ann Marie "
		// becomes "Ann Marie".
		return dd.toString().trim();
	}
}
