package com.soldaria.midp.contacts;

import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.Observer;

import net.cp.contacts.MinimalContactDetails;

/**
 * This class implements an Android version of ContactList.
 * 
 */
public abstract class AndroidContactList extends ContactList {

    /** Maximum number of phone numbers. */
    public static int ANDROID_MAX_PHONES = 16;

    /** Maximum number of email addresses. */
    public static int ANDROID_MAX_EMAILS = 16;

    /** Max number of organisations. */
    public static int ANDROID_MAX_ORG = 16;

    /** Max number of formatted addresses. */
    public static int ANDROID_MAX_FORMATTED_ADDR = 16;

    /** Maximum number of structured addresses. */
    public static int ANDROID_MAX_STRUCTURED_ADDR = 16;

    /** Cached array of all contacts. */
    protected ArrayList<AndroidContact> mAllContacts;

    /** Android API */
    protected ContentResolver mResolver;

    /**
     * Only stores the resolver. Filling and dropping the contact cache are left to subclasses.
     */
    public AndroidContactList(ContentResolver aResolver) {
	mResolver = aResolver;
    }

    /**
     * In the shown subclass this clears mAllContacts, so the next read reloads every contact.
     */
    public abstract void freeMemory();

    /**
     * In the shown subclass, a failed read is logged and null is returned.
     */
    public abstract ArrayList<String> getContactIDs();

    /**
     * In the shown subclass, null is returned when the read fails. The cache refresh skips such
     * contacts.
     */
    abstract AndroidContact readContact(String aContactId);

    /**
     * Helper call used to register a ContactsObserver for addressbook changes.
     * 
     * @param aClient
     */
    abstract void registerContactsObserver(
	    final ContactsObserver aClient);

    /**
     * Helper call used to unregister a ContactsObserver for addressbook
     * changes.
     * 
     * @param aClient
     */
    abstract void unregisterContactsObserver(
	    final ContactsObserver aClient);

    /**
     * Returns a list with minimal details of all contacts in the list.
     */
    public abstract ArrayList<MinimalContactDetails> readMinimalContacts(
	    Observer parent);

}
