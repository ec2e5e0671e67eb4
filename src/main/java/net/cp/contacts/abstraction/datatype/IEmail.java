/*
 * Email entry of a contact: an address with an integer type, or a custom label set through
 * setCustomTypeWithLabel.
 */
package net.cp.contacts.abstraction.datatype;

import android.util.SparseArray;

public interface IEmail extends IDataEntry
{
	public String getAddress();
	public SparseArray<String> getLocalisedSupportedTypes();
	public int getType();
	public String getLabel();
	public void setAddress(String address);
	public void setCustomTypeWithLabel(String label);
	public void setType(int type);
}
