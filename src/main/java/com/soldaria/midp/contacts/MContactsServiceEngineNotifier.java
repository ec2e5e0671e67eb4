package com.soldaria.midp.contacts;

import com.soldaria.midp.classes.MozuContactData;
import com.soldaria.midp.classes.MozuGroupData;

/**
 * Use this interface to get notified of changes to the PIM Database
 * 
 */
public interface MContactsServiceEngineNotifier {
	/**
	 * A contact has been removed from the local database
	 * @param contact
	 */
	void contactRemoved(MozuContactData contact);
	/**
	 * A contact has been added it and info is stored in contact
	 * @param contact
	 */
	void contactAdded(MozuContactData contact);
	/**
	 * A contact was updated and the new data is stored in contact
	 * @param contact
	 */
	void contactUpdated(MozuContactData contact);
	/**
	 * A group was removed from the local database
	 * @param group
	 */
	void groupRemoved(MozuGroupData group);
	/**
	 * A group was added to the local database 
	 * @param group
	 */
	void groupAdded(MozuGroupData group);
	/**
	 * A group was updated and the new data is stored in group
	 * @param group
	 */
	void groupUpdated(MozuGroupData group);

}
