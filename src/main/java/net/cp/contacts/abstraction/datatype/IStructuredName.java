/*
 * Structured name entry of a contact: the display name, given, middle and family names, each with
 * a phonetic form, and a prefix and suffix. Each part is read and set on its own as a string, so a
 * change to one part is not applied to the others by this contract.
 */
package net.cp.contacts.abstraction.datatype;

public interface IStructuredName extends IDataEntry
{
	public String getDisplayName();
	public String getFamilyName();
	public String getGivenName();
	public String getMiddleName();
	public String getPhoneticFamilyName();
	public String getPhoneticGivenName();
	public String getPhoneticMiddleName();
	public String getPrefix();
	public String getSuffix();
	public void setDisplayName(String name);
	public void setFamilyName(String name);
	public void setGivenName(String name);
	public void setMiddleName(String name);
	public void setPhoneticFamilyName(String name);
	public void setPhoneticGivenName(String name);
	public void setPhoneticMiddleName(String name);
	public void setPrefix(String name);
	public void setSuffix(String name);
}
