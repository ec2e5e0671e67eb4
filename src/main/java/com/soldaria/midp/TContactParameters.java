package com.soldaria.midp;

import com.soldaria.midp.classes.MozuContactData;

import java.util.Vector;

/**
 * Parameters of a contact operation: the contacts it works on.
 */
class TContactParameters extends TCogOperationParameters {

	/**
	 * Starts empty and never null, so callers only add the contacts.
	 */
	Vector<MozuContactData> selectedContacts = new Vector<MozuContactData>();
}
