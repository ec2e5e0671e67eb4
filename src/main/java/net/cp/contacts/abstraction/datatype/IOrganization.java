/*
 * Organisation entry of a contact: company, department, title, job description, office location,
 * symbol and phonetic name, each read and set as a string, with an integer type or custom label.
 * Beyond plain accessors it has a syncable flag that callers can set, and hasDataToShow, whose
 * rule lives in each implementation.
 */
package net.cp.contacts.abstraction.datatype;

import android.util.SparseArray;

public interface IOrganization extends IDataEntry
{
	public String getCompanyName();
	public String getDepartment();
	public String getJobDescription();
	public String getLabel();
	public SparseArray<String> getLocalisedSupportedTypes();
	public String getOfficeLocation();
	public String getPhoneticName();
	public String getSymbol();
	public String getTitle();
	public int getType();
	public boolean hasDataToShow();
	public boolean isSyncable();
	public void setCompanyName(String companyName);
	public void setCustomTypeWithLabel(String label);
	public void setDepartment(String department);
	public void setJobDescription(String jobDescription);
	public void setOfficeLocation(String officeLocation);
	public void setPhoneticName(String phoneticName);
	public void setSymbol(String symbol);
	public void setSyncable(boolean syncable);
	public void setTitle(String title);
	public void setType(int type);
}
