package com.soldaria.midp.contacts;

/**
 * A CogQueueItem that can be used to store intentions towards Native
 * Addressbook
 * 
 */
public class CogQueueItem {

    /** Type of queue action. */
    protected ContactConstants$ECogQueueType iType;

    /** A reference to the contact id of the respective entry. */
    protected String contactId;

    /**
     * Create a new queue item.
     * 
     * @param aType
     *            queue action type
     * @param aContactId
     *            the contact id of the respective contact
     */
    protected CogQueueItem(ContactConstants$ECogQueueType aType, final String aContactId) {
	// The fields are not final, so this package or subclasses can change them after creation. A
	// null contact id is stored as given.
	iType = aType;
	contactId = aContactId;
    }
}
