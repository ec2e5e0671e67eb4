/*
 * Wraps one organization row of contact data, storing each field in a generic data column through
 * the base class's typed getters and setters. Each getter hands a read failure to
 * handleTypeException and otherwise keeps its initial value: null for text, -1 for the type. The
 * type and label move together: a custom label forces type 0, and clearing the label clears the
 * type too. Comparison flattens nine fields into string lists for the inherited compare. The
 * localised label table is static and shared by every instance, so it must be installed once
 * through setLocalisedTypes before anything reads it.
 */
package net.cp.contacts.impl.datatype;

import android.provider.ContactsContract.Data;
import android.util.SparseArray;

import com.soldaria.android.utils.Strings;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.datatype.DataTypeException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IOrganization;
import net.cp.contacts.impl.CDataEntryBase;

public class COrganization extends CDataEntryBase implements IOrganization {
	
	public static final int TYPE_CUSTOM = 0;
	public static final int TYPE_WORK = 1;
	public static final int TYPE_OTHER = 2;
	
	public static final String MIMETYPE = "vnd.android.cursor.item/organization";
	public static final String COMPANY = Data.DATA1;
	public static final String TYPE = Data.DATA2;
	public static final String LABEL = Data.DATA3;
	public static final String TITLE = Data.DATA4;
	public static final String DEPARTMENT = Data.DATA5;
	public static final String JOB_DESCRIPTION = Data.DATA6;
	public static final String SYMBOL = Data.DATA7;
	public static final String PHONETIC_NAME = Data.DATA8;
	public static final String OFFICE_LOCATION = Data.DATA9;
	public static final String SYNCABLE = Data.DATA14;	
	
	/**
	 * Same value as TYPE_WORK.
	 */
	public static final int DEFAULT_TYPE = 1;
	public static String TAG = "COrganization";
	
	/**
	 * Shared across all instances; stays null until setLocalisedTypes is called.
	 */
	private static SparseArray<String> gLocalisedSupportedLabels;
	
	@Override
	public String getMimetype() {
		return MIMETYPE;
	}
	
	
	@Override
	public int getType() {
		// Kept as -1 when the read throws.
		int ret = -1;
		try {
			// The Integer result is unboxed here, so a missing value raises a
			// NullPointerException. The catch below absorbs it and the method returns -1.
			ret = getIntegerAt(TYPE);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setType(int type) {
		setIntegerAt(TYPE, type);
	}

	@Override
	public String getLabel() {
		String ret = null;
		try {
			ret = getStringAt(LABEL);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}
	

	@Override
	public void setCustomTypeWithLabel(String label) {
		// A non-null label always pairs with TYPE_CUSTOM (0). Passing null wipes both columns, so
		// no label is left behind on a non-custom entry.
		if (label != null) {
			setStringAt(LABEL, label);
			setIntegerAt(TYPE, TYPE_CUSTOM);
		} else {
			setStringAt(LABEL, null);
			setIntegerAt(TYPE, null);
		}
	}
	

	
	public static void setLocalisedTypes(SparseArray<String> values) {
		gLocalisedSupportedLabels = values;
	}

	@Override
	public final SparseArray<String> getLocalisedSupportedTypes() {
		// Returns null if setLocalisedTypes has not run yet.
		return gLocalisedSupportedLabels;
	}
	
	@Override
	public String getCompanyName() {
		String ret = null;
		try {
			ret = getStringAt(COMPANY);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setCompanyName(String companyName) {
		setStringAt(COMPANY, companyName);
	}

	@Override
	public String getTitle() {
		String ret = null;
		try {
			ret = getStringAt(TITLE);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setTitle(String title) {
		setStringAt(TITLE, title);
	}

	@Override
	public String getDepartment() {
		String ret = null;
		try {
			ret = getStringAt(DEPARTMENT);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setDepartment(String department) {
		setStringAt(DEPARTMENT, department);
	}

	
	@Override
	public String getJobDescription() {
		String ret = null;
		try {
			ret = getStringAt(JOB_DESCRIPTION);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setJobDescription(String jobDescription) {
		setStringAt(JOB_DESCRIPTION, jobDescription);
	}

	@Override
	public String getSymbol() {
		String ret = null;
		try {
			ret = getStringAt(SYMBOL);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setSymbol(String symbol) {
		setStringAt(SYMBOL, symbol);
	}

	@Override
	public String getPhoneticName() {
		String ret = null;
		try {
			ret = getStringAt(PHONETIC_NAME);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setPhoneticName(String phoneticName) {
		setStringAt(PHONETIC_NAME, phoneticName);
	}

	@Override
	public String getOfficeLocation() {
		String ret = null;
		try {
			ret = getStringAt(OFFICE_LOCATION);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setOfficeLocation(String officeLocation) {
		setStringAt(OFFICE_LOCATION, officeLocation);
	}
	
	@Override
	public int compareTo(IDataEntry another) {
		int ret = 0;
		// Any entry that is not an IOrganization compares as 0, that is, as equal.
		if (another instanceof IOrganization) {
			IOrganization c = (IOrganization) another;
			// Both lists are built in the same field order, so compare pairs company with company,
			// title with title, and so on.
			Collection<String> strings1 = getStringsForComparisson(new ArrayList<String>(), this);
			Collection<String> strings2 = getStringsForComparisson(new ArrayList<String>(), c);
			ret = compare(strings1, strings2);
		}
		return ret;
	}
	
	protected Collection<String> getStringsForComparisson(Collection<String> into, IOrganization c) {
		into.add(c.getCompanyName());
		into.add(c.getTitle());
		into.add(c.getDepartment());
		into.add(c.getJobDescription());
		into.add(c.getSymbol());
		into.add(c.getPhoneticName());
		into.add(c.getOfficeLocation());
		// The type is added in string form; a type that failed to read appears as "-1".
		into.add(Integer.toString(c.getType()));
		into.add(c.getLabel());
		
		return into;
	}
	

	@Override
	public boolean isSyncable() {
		// An absent or null flag counts as not syncable, and any positive stored value counts as
		// syncable. Only DataTypeException is caught here.
		int syncable = 0;
		try {
			Integer iSyncable = getIntegerAt(SYNCABLE);
			if (iSyncable != null) {
				syncable = iSyncable;
			}
		} catch (DataTypeException e) {
			handleTypeException(e);
		}

		return syncable > 0;
	}

	@Override
	public void setSyncable(boolean syncable) {
		int value = syncable ? 1 : 0;
		setIntegerAt(SYNCABLE, value);

	}
	

	@Override
	public boolean hasDataToShow() {
		// Only company, title and department make the entry visible. An entry holding just a job
		// description or office location returns false.
		return Strings.notEmpty(getCompanyName())
				|| Strings.notEmpty(getTitle())
				|| Strings.notEmpty(getDepartment());
	}

	
}
