package com.soldaria.midp.contacts;

/**
 * A contact of a {@link ContactList}.
 */
public abstract class Contact {

	/** The list this contact belongs to */
	protected ContactList contactList;

	public Contact(ContactList contactList) {
		// Keeps the owning list in the protected field for subclasses.
		this.contactList = contactList;
	}

	/**
	 * @return the list this contact belongs to
	 */
	public abstract ContactList getContactList();
}
