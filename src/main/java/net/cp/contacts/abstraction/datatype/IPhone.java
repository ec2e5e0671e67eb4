/*
 * Phone entry of a contact: a number with an integer type, or a custom label set through
 * setCustomTypeWithLabel.
 */
package net.cp.contacts.abstraction.datatype;

import android.util.SparseArray;

public interface IPhone extends IDataEntry
{
	public String getNumber();
	public SparseArray<String> getLocalisedSupportedTypes();
	public int getType();
	public String getLabel();
	public void setCustomTypeWithLabel(String label);
	public void setNumber(String number);
	public void setType(int type);
}
