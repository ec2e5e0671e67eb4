/*
 * Callback that receives the current list of selected raw contacts.
 */
package net.cp.ui.selectors.rawcontacts;

import java.util.List;

import net.cp.contacts.basic.BasicRawContact;

public interface RawContactSelectionListener {

	public void onRawContactSelectionUpdated(List<BasicRawContact> selectedInfo);

}
