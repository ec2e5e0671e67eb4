/*
 * Nickname entry of a contact: the nickname text with an integer type, or a custom label set
 * through setCustomTypeWithLabel.
 */
package net.cp.contacts.abstraction.datatype;

import android.util.SparseArray;

public interface INickname extends IDataEntry
{
	public SparseArray<String> getLocalisedSupportedTypes();
	public int getType();
	public String getNickname();
	public String getLabel();
	public void setCustomTypeWithLabel(String label);
	public void setNickname(String nickname);
	public void setType(int type);
}
