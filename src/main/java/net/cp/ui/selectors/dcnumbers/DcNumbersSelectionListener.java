/*
 * Callback that receives the DC numbers currently selected.
 */
package net.cp.ui.selectors.dcnumbers;

import java.util.ArrayList;

import net.cp.contacts.basic.BasicDCNumber;

public interface DcNumbersSelectionListener {
	void onDcNumbersSelectionUpdated(ArrayList<BasicDCNumber> selectedNumbers);
}
