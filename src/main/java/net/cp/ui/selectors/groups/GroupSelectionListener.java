/*
 * Callback that receives the currently selected groups together with a contact id.
 */
package net.cp.ui.selectors.groups;

import java.util.ArrayList;

import net.cp.contacts.GroupDetails;
import net.cp.contacts.abstraction.IContactId;

public interface GroupSelectionListener {

	public void onGroupSelectionUpdated(ArrayList<GroupDetails> groupsSelected, IContactId contactId);

}
