/*
 * Talk-group entry of a contact holding one number, read and set as a string.
 */
package net.cp.contacts.abstraction.datatype;

public interface IPTTTalkGroup extends IDataEntry
{
	public String getNumber();
	public void setNumber(String number);
}
