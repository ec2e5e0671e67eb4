package com.soldaria.android.addressbook;

import android.graphics.Bitmap;

import com.soldaria.midp.contacts.AndroidContact;

import java.util.ArrayList;
import java.util.Observer;

import net.cp.contacts.MinimalContactDetails;

/**
 * An interface to the native address book.
 *
 * @see Android2AddressbookBase
 *
 */
public interface NativeAddressbookInterface {

	/**
	 * <p>Registers an observer.</p>
	 * 
	 * @param observer the address book observer
	 */
	void registerObserver(AddressbookObserver observer);
	
	/**
	 * <p>De-registers an observer.</p>
	 * 
	 * @param observer the address book observer
	 */
	void deRegisterObserver(AddressbookObserver observer);

	/**
	 * <p>Reads a list of minimal contact details entries.</p>
	 * 
	 * @param progress an observer to observe progress 
	 * 			(may be null)
	 * @return the list of contact details
	 */
	ArrayList<MinimalContactDetails> 
	readMinimalContacts(Observer progress);

	/**
	 * <p>Reads a list of all contact identifiers.</p>
	 * 
	 * @return the list of contact identifiers
	 * @throws AddressbookException could not read contact identifiers
	 */
	ArrayList<String> readListOfAllContactIds()
	throws AddressbookException;

	/**
	 * <p>Check if contact exists on address book.</p>
	 * 
	 * @param ci contact identifier.
	 * @return true if the contact exists in the addressbook. 
	 * false otherwise.
	 * @throws AddressbookException failed to check if contact exists.
	 */
	boolean contactExists(String ci)
	throws AddressbookException;
	
	/**
	 * <p>Check if contact exists with a raw contact identifier.</p>
	 * 
	 * @param rawContactId the raw contact identifier
	 * @return the contact identifier
	 */
	String contactExistsWithId(String rawContactId);

    /**
     * <p>Obtain revision data if there is one.</p>
     *
     * @param rawContactId the raw contact identifier
     * @return revision data or null if there is no data available
     * @throws AddressbookException cannot obtain revision identifier
     */
    String getContactRevision(String rawContactId)
    throws AddressbookException;
	
	/**
	 * <p>Reads a contact.</p>
	 * 
	 * @param ci the contact identifier
	 * @param contactResult a contact instance used to store results. If null, a new instance is created.
	 * @return a contact object
	 * @throws AddressbookException contact could not be read
	 */
	AndroidContact read(String ci, AndroidContact contactResult)
	throws AddressbookException;

	/**
	 * <p>Updates an existing contact.</p>
	 * 
	 * @param contact the contact details
	 * @return the contact instance with updated details and identifier
	 * @throws AddressbookException if the contact could not be updated
	 */
	AndroidContact update(AndroidContact contact) throws AddressbookException;
	
	/**
	 * <p>Creates a new contact.</p>
	 * 
	 * @param contact the contact details
	 * @return the contact instance with details and
	 *  the new identifier
	 * @throws AddressbookException if contact insertion failed
	 */
	AndroidContact createNew(AndroidContact contact)
	throws AddressbookException;

	/**
	 * <p>Deletes an existing contact.</p>
	 * 
	 * @param contact the contact details to delete
	 * @throws AddressbookException if contact could not be deleted
	 */
	void delete(AndroidContact contact)
	throws AddressbookException;
	
	/**
	 * <p>Deleted an existing contact by identifier.</p>
	 * 
	 * @param rawId the raw handle of the contact to identify.
	 * @throws AddressbookException if contact could not be deleted
	 */
	void delete(String rawId)
	throws AddressbookException;
	
	/**
	 * <p>Returns the contact photo.</p>
	 * 
	 * @param id the raw contact identifier
	 * @return the photo bitmap or null if no photo exists
	 */
	Bitmap loadContactPhoto(final long id);

	/**
	 * <p>Returns the contact photo.</p>
	 *
	 * @param id the contact
	 * @return the photo bitmap or null if no photo exists
	 */
	Bitmap loadContactPhoto(AndroidContact id);

	/**
	 * <p>Updates or inserts a photo for a given contact.</p>
	 * 
	 * @param contact identifier
	 * @param photo the photo as a bitmap object
	 * @throws AddressbookException if the photo could not
	 *  be written
	 */
	void saveContactPhoto(String contact, Bitmap photo)
	throws AddressbookException;

	/**
	 * <p>Updates or inserts a photo for a given contact.</p>
	 * 
	 * @param contact structure
	 * @param photo the photo as a bitmap object
	 * @throws AddressbookException if the photo could not
	 *  be written
	 */
	void saveContactPhoto(AndroidContact contact, Bitmap photo)
	throws AddressbookException;

	/**
	 * An observer to the address book
	 * notifying if a change to contacts
	 * occurred.
	 */
	public interface AddressbookObserver {

		public void onChange(boolean selfChange);
		
	}
	
}
