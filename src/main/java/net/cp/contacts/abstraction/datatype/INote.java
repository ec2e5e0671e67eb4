/*
 * Free-text note of a contact, read and replaced as one string.
 */
package net.cp.contacts.abstraction.datatype;

public interface INote extends IDataEntry
{
	public String getNote();
	public void setNote(String note);
}
