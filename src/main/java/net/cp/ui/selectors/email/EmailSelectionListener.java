/*
 * Callback receiving the email addresses currently selected.
 */
package net.cp.ui.selectors.email;

import java.util.ArrayList;

import net.cp.contacts.basic.BasicEmail;

public interface EmailSelectionListener {
	void onEmailSelectionUpdated(ArrayList<BasicEmail> selectedEmails);
}
