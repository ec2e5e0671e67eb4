/*
 * Plain holder for a destination's name, short description, subscription count and flags; fields
 * are package-visible, and only the dirty flag has a setter, ClearDirty.
 */
package com.soldaria.midp;

class CDestination {

    boolean iDirty;
    boolean iNewContent;
    boolean iArchive;
    String iName;
    String iShortDescription;
    int iSubscribed;

    boolean Dirty()
    {
        return iDirty;
    }

    void ClearDirty()
    {
        iDirty = false;
    }

    String Name()
    {
        return iName;
    }

    int Subscribed()
    {
        return iSubscribed;
    }

    String ShortDescription()
    {
        return iShortDescription;
    }

    boolean NewContent()
    {
        return false;
    }
}
