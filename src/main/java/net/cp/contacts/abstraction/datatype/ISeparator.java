/*
 * Entry that stands for a contact detail category rather than contact data, optionally carrying an
 * empty-category message.
 */
package net.cp.contacts.abstraction.datatype;

import com.soldaria.android.ui.contacts.ContactDetailCategory;

public interface ISeparator extends IDataEntry
{
	public ContactDetailCategory getCategory();
	public String getEmptyMessage();
	public boolean isEmptyMessage();
}
