package com.soldaria.midp.contacts;

import android.content.ContentResolver;

import com.soldaria.android.addressbook.AddressbookException;
import com.soldaria.android.addressbook.NativeAddressbookInterface;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Observer;

import net.cp.contacts.MinimalContactDetails;

/**
 * This class implements an Android version of ContactList backed by the
 * native addressbook.
 * 
 */
public class AndroidContactListAPI5 extends AndroidContactList {

    /** Android side implementation */
    private NativeAddressbookInterface iAddressbook = null;

    /** Forwards native addressbook changes to the registered client. */
    private AndroidContactListAPI5$AddressbookObserverAdapter iObserverAdapter = null;

    /** Cached hash map [ContactId][Version]. */
    private Hashtable<String, String> iContactIdToVersion = null;

    /**
     * Creates an instance of AndroidContactList.
     */
    public AndroidContactListAPI5(ContentResolver aResolver) {
	super(aResolver);

	// The cache and versions start null, so the first access loads them lazily. If getting the
	// addressbook fails, the error is only logged and iAddressbook stays null.
	initContactList();

	initContactVersions();

	initNativeAddressbook();

	initAddressbookObserver();
    }

    /**
     * Frees the memory of cached contacts.
     */
    @Override
    public void freeMemory() {
	mAllContacts = null;
    }

    /**
     * Returns a list with ids of all contacts in the list.
     */
    @Override
    public ArrayList<String> getContactIDs() {
	ArrayList<String> arrOfNames = null;

	try {
	    // A failure is logged and null is returned.
	    arrOfNames = iAddressbook.readListOfAllContactIds();
	} catch (Exception exception) {
	    handleException(exception);
	}
	return arrOfNames;
    }

    /**
     * Read contact from native addressbook.
     * 
     * @param aContactId
     *            unique id of contact in the native addressbook
     * @return contact read from the native addressbook
     */
    @Override
    AndroidContact readContact(String aContactId) {
	AndroidContact result = null;

	// The contact is returned only if the read completes, so a partly filled contact is never
	// handed out.
	AndroidContact newContact = new AndroidContact(this);
	try {
	    iAddressbook.read(aContactId, newContact);
	    result = newContact;
	} catch (Exception e) {
	    handleException(e);
	}

	return result;
    }

    /**
     * Method to register a client for updates of native addressbook changes.
     */
    @Override
    public void registerContactsObserver(
	    final ContactsObserver aClient) {
	try {
	    // replaceClient() drops any earlier client first, so registering again leaves only the
	    // latest client.
	    iObserverAdapter.replaceClient(aClient);
	} catch (Exception exception) {
	    handleException(exception);
	}
    }

    /**
     * Method to deregister a client for updates of native addressbook changes.
     */
    @Override
    public void unregisterContactsObserver(
	    final ContactsObserver aClient) {
	try {
	    // Removing a client that is not attached is logged, not thrown.
	    iObserverAdapter.removeClient(aClient);
	} catch (Exception exception) {
	    handleException(exception);
	}
    }

    /**
     * Closes the list, dropping the cached contacts.
     */
    @Override
    public void close() {
	mAllContacts = null;
    }

    /**
     * Requests the list to save the data in the contact to the storage
     * represented by the list.
     * 
     * @param aContact
     *            Contact (instance of AndroidContact) to save to the list
     * @throws AddressbookException
     *             If unable to save the contact data to the native
     *             addressbook.
     */
    @Override
    public void commit(final Contact aContact) throws AddressbookException {

	// Only AndroidContact instances are accepted; any other Contact throws ClassCastException.
	AndroidContact contact = (AndroidContact) aContact;
	String contactId = contact.getUID();

	// Determines whether to Update native entry by non-null UID
	if ((contactId == null) || (contactId.length() == 0)) {
	    // this case assumes that no identifier is present
	    iAddressbook.createNew(contact);
	} else {
	    // this assumes there is an active identifier
	    iAddressbook.update(contact);
	}
    }

    /**
     * Creates a new empty Contact instance that has this ContactList as it's
     * parent.
     * 
     * @return Android Contact
     */
    @Override
    public Contact createContact() {
	return new AndroidContact(this);
    }

    /**
     * Reads all contacts from this list.
     * 
     */
    @Override
    public ArrayList<AndroidContact> getAllContacts() {
	// Loads on first use and again after freeMemory() or close(). This can still return null if
	// loading failed.
	if (null == mAllContacts) {
	    refreshContactsList();
	}
	return mAllContacts;
    }

    /**
     * Returns a hashtable of all contacts in the list. Id's are the keys.
     */
    @Override
    public Hashtable<String, String> getContactVersions() {
	// Built once and reused until refreshContactVersions() runs. The result can be null if reading
	// failed.
	if (null == iContactIdToVersion) {
	    refreshContactVersions();
	}
	return iContactIdToVersion;
    }

    /**
     * Returns the name assigned to the list.
     * 
     * @return String containing the ContactList name.
     */
    @Override
    public String getName() {
	return CONTACTLIST_NAME;
    }

    /**
     * Returns the Contact array fields supported by the contact implementation.
     * 
     * @param aArrayField
     *            A field identifier for array field.
     * @return always null, as this is not supported.
     */
    @Override
    public int[] getSupportedArrayElements(final int aArrayField) {
	Ln.w("AndroidContactList::getSupportedArrayElements() "
		+ "--- Not supported. Returning NULL");

	return null;
    }

    /**
     * Reads all contacts from the native addressbook into the cache.
     */
    @Override
    public synchronized void refreshContactsList() {
	try {
	    // If reading the id list fails, mAllContacts keeps its previous value.
	    ArrayList<String> uidList = iAddressbook
		    .readListOfAllContactIds();
	    int size = uidList.size();

	    // Reads contacts from native addressbook.
	    mAllContacts = new ArrayList<AndroidContact>(size);
	    ListIterator<String> iterator = uidList.listIterator();
	    while (iterator.hasNext()) {
		AndroidContact contact = readContact((iterator.next()));
		// Contacts that fail to read are skipped, so the cache can be smaller than the id list.
		if (contact != null) {
		    mAllContacts.add(contact);
		}
	    }
	} catch (Exception e) {
	    handleException(e);
	}
    }

    /**
     * Restores contact versions.
     */
    @Override
    public void refreshContactVersions() {
	// Replaces the table wholesale. A failed read sets it to null, so the next
	// getContactVersions() tries again.
	iContactIdToVersion = createContactVersions();
    }

    /**
     * Removes a contact from the native addressbook.
     * 
     * @param aContactPointer
     *            Contact (instance of AndroidContact) to remove from the list.
     */
    @Override
    public void removeContact(final Contact aContactPointer) {
	AndroidContact contact = (AndroidContact) aContactPointer;
	try {
	    // A failure to delete is logged, not reported to the caller.
	    iAddressbook.delete(contact);
	} catch (Exception e) {
	    handleException(e);
	}
    }

    /**
     * Retrieve the number of contacts in the list.
     * 
     * @return int containing total amount of contacts in ContactList
     */
    @Override
    public int size() {
	if (null == mAllContacts) {
	    refreshContactsList();
	}
	// Covers the case where the refresh failed and left the cache null.
	return (null == mAllContacts) ? 0 : mAllContacts.size();
    }

    protected NativeAddressbookInterface getAddressbook() {
	return iAddressbook;
    }

    /**
     * Will act as a force for reading contact versions. This method will not
     * place contact versions within a buffer.
     * 
     * @return Hashtable<String, String> Hashtable of ContactId as key and
     *         Revision(time stamp) as value
     */
    protected Hashtable<String, String> createContactVersions() {

	Hashtable<String, String> result = null;

	try {
	    ArrayList<String> uidList = iAddressbook
		    .readListOfAllContactIds();
	    int size = uidList.size();
	    // Reads contact ids from native addressbook.
	    result = new Hashtable<String, String>(size);
	    ListIterator<String> iterator = uidList.listIterator();
	    while (iterator.hasNext()) {
		String uid = iterator.next();
		// Hashtable rejects null keys and values. A null revision throws, and the table built so
		// far is returned.
		result.put(uid, iAddressbook.getContactRevision(uid));
	    }
	} catch (Exception e) {
	    handleException(e);
	}
	return result;

    }

    private void initContactList() {
	mAllContacts = null;
    }

    private void initContactVersions() {
	iContactIdToVersion = null;
    }

    private void initNativeAddressbook() {
	try {
	    iAddressbook = Implementations.getAddressBook();
	} catch (Exception exception) {
	    handleException(exception);
	}
    }

    private void initAddressbookObserver() {
	iObserverAdapter = new AndroidContactListAPI5$AddressbookObserverAdapter(this);
    }

    /**
     * This method shall wrap the underlying functionality
     * 
     * @param e
     */
    private void handleException(Exception e) {
	// Every caught failure in this class ends here and is only logged.
	Ln.e(e);
    }

    /*
     * Returns a list with minimal details of all contacts in the list.
     */
    @Override
    public synchronized ArrayList<MinimalContactDetails> readMinimalContacts(
	    Observer aObserver) {

	// Nothing is cached; each call goes to the addressbook.
	return iAddressbook.readMinimalContacts(aObserver);
    }

}
