/*
 * Declares the abstract contract for a list of contacts (create, commit, remove, size, close,
 * version tracking, reading all contacts), plus a static helper that builds one display name from
 * name parts.
 */
package com.soldaria.midp.contacts;

import com.soldaria.android.addressbook.AddressbookException;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class ContactList {
    public static String getFormattedNameFromArray(String[] names) {
        String ret = "";
        
        if (names == null)
            return ret;
        
        // Parts are joined in index order 3, 1, 2, 0, 4, skipping null or empty ones; for example
        // {"Smith","John",null,"Dr","Jr"} gives "Dr John Smith Jr". A null array yields "", but a
        // non-null array needs at least five elements.
        if ((names[3] != null) && (names[3].length() > 0))
            ret = names[3];

        if ((names[1] != null) && (names[1].length() > 0))
            ret = ret + " " + names[1];

        if ((names[2] != null) && (names[2].length() > 0))
            ret = ret + " " + names[2];

        if ((names[0] != null) && (names[0].length() > 0))
            ret = ret + " " + names[0];

        if ((names[4] != null) && (names[4].length() > 0))
            ret = ret + " " + names[4];

        // The trim drops the leading space added when index 3 was empty.
        return ret.trim();
    }
    
    // Attributes

    public static String CONTACTLIST_NAME = "PEOPLE";

    // Methods
    
    public abstract void refreshContactsList();
    
    public abstract Contact createContact();
    
    public abstract void commit(Contact contact) throws AddressbookException;
    
    public abstract int[] getSupportedArrayElements(int addr);
    
    public abstract void removeContact(Contact contact);
    
    public abstract int size();

    public abstract void close();

	public abstract void refreshContactVersions();

	public abstract String getName();

	public abstract Hashtable<String, String> getContactVersions();


	/**
	 * Return {@link ArrayList} containing all contacts in this list
	 * 
	 * @return all contacts in this list
	 */
	public abstract ArrayList<AndroidContact> getAllContacts();
    
}
