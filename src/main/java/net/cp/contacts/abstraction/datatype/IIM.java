/*
 * Instant-messaging entry of a contact: the handle in data, a protocol chosen from a localised map
 * or set as a custom protocol, and an integer type or custom label.
 */
package net.cp.contacts.abstraction.datatype;

import android.util.SparseArray;

import java.util.HashMap;

public interface IIM extends IDataEntry
{
	public String getCustomProtocol();
	public String getData();
	public HashMap<String, String> getLocalisedSupportedProtocols();
	public String getLabel();
	public SparseArray<String> getLocalisedSupportedTypes();
	public String getProtocol();
	public int getType();
	public void setCustomProtocolWithCustomProtocol(String customProtocol);
	public void setCustomTypeWithLabel(String label);
	public void setData(String data);
	public void setProtocol(String protocol);
	public void setType(int type);
}
