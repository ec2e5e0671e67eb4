/*
 * Contract the contact display uses for each row item: the text to show, its actions, the id of
 * the underlying entry, and filling a view holder.
 */
package net.cp.ui.contacts.displayview.contactviewitem;

import java.util.ArrayList;

import net.cp.contacts.abstraction.datatype.IDataEntryId;
import net.cp.ui.contacts.displayview.actions.Action;

public interface IContactViewItem {
	public ArrayList<Action> getActions();
	public String getTitle();
	public String getValue();
	
	public void setTitle(String title);
	public void setValue(String value);
	
	public ContactViewItemViewHolder setupViewHolder(ContactViewItemViewHolder cvivh);
	public IDataEntryId getItemId();
}
