/*
 * Website entry of a contact: a URL with an integer type, or a custom label set through
 * setCustomTypeWithLabel.
 */
package net.cp.contacts.abstraction.datatype;

import android.util.SparseArray;

public interface IWebsite extends IDataEntry
{
	public SparseArray<String> getLocalisedSupportedTypes();
	public String getUrl();
	public int getType();
	public String getLabel();
	public void setCustomTypeWithLabel(String label);
	public void setType(int type);
	public void setUrl(String url);
}
