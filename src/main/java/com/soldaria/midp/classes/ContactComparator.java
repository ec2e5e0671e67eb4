package com.soldaria.midp.classes;

import java.util.Comparator;

/**
 * Sorts contact data by firstname in alphabetically way.
 */
public class ContactComparator implements Comparator<MozuContactData>
{
    public int compare(MozuContactData o1, MozuContactData o2)
    {
        // Orders by first name, ignoring case; a null first name on either side throws
        // NullPointerException.
        return o1.getFirstname().compareToIgnoreCase(o2.getFirstname());
    }
}
