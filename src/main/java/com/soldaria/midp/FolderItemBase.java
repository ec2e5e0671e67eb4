/*
 * Shared base for folder and media entries: it splits a full name into a directory path and a
 * display name, and holds the parent folder, a two-part time value and deleted and on-phone flags.
 * Subclasses supply getType, for which KFOLDER_ITEM and KMEDIA_ITEM are defined.
 */
package com.soldaria.midp;

public abstract class FolderItemBase {
    public final static int KFOLDER_ITEM = 0;
    public final static int KMEDIA_ITEM = 1;

    protected String iName;      // This includes the path
    protected String iDisplayName;
    protected FolderItem iParentFolder;
    protected long iGMTTimeHigh;
    protected long iGMTTimeLow;
    protected String iPath;
    protected boolean iDeleted;
    protected boolean iOnPhone;

    protected FolderItemBase(String aName) {
        iParentFolder = null;
        iName = aName;

        // The path runs up to and including the last '/', and the display name is everything after
        // it. For "a/b/c.jpg" this gives "a/b/" and "c.jpg". With no slash, lastIndexOf gives -1,
        // so the path is "" and the display name is the whole name. A null name throws
        // NullPointerException.
        iPath = iName.substring(0, iName.lastIndexOf('/') + 1); // includes trailing '/'
        iDisplayName = iName.substring(iName.lastIndexOf('/') + 1);
        iGMTTimeHigh = 0;
        iGMTTimeLow = 0;
        iDeleted = false;
    }

    /**
     * Leaves iPath and iDisplayName null and iOnPhone false, so callers must set names before
     * using them.
     */
    protected FolderItemBase() {
        iParentFolder = null;
        iName = "";
        iGMTTimeHigh = 0;
        iGMTTimeLow = 0;
        iDeleted = false;
    }

    protected FolderItemBase(final FolderItemBase aOriginal) {
        set(aOriginal);
    }

    public abstract int getType();

    public String DisplayName() {
        return (iDisplayName);
    }

    public String Path() {
        return (iPath);
    }

    void SetTime(long aTimeHigh, long aTimeLow) {
        iGMTTimeHigh = aTimeHigh;
        iGMTTimeLow = aTimeLow;
    }

    public boolean OnPhone() {
        return (iOnPhone);
    }

    public void setOnPhone(boolean value) {
        iOnPhone = value;
    }

    public String Name() {
        return (iName);
    }

    String ActualDisplayName() {
        return (iDisplayName);
    }

    void SetName(String aName) {
        iName = aName;
    }

    void SetDisplayName(String aName) {
        iDisplayName = aName;
    }

    long TimeLow() {
        return (iGMTTimeLow);
    }

    long TimeHigh() {
        return (iGMTTimeHigh);
    }

    void SetParentFolder(FolderItem aFolder) {
        iParentFolder = aFolder;
    }

    FolderItem ParentFolder() {
        return (iParentFolder);
    }

    void SetDeleted() {
        iDeleted = true;
    }

    boolean Deleted() {
        return iDeleted;
    }

    /**
     * Copies every field from aOther, including the parent reference, but always clears iDeleted,
     * so a copy of a deleted item starts undeleted.
     */
    protected void set(final FolderItemBase aOther) {
        iName = aOther.iName;
        iDisplayName = aOther.iDisplayName;
        iGMTTimeHigh = aOther.iGMTTimeHigh;
        iGMTTimeLow = aOther.iGMTTimeLow;
        iParentFolder = aOther.iParentFolder;
        iPath = aOther.iPath;
        iOnPhone = aOther.iOnPhone;
        iDeleted = false;
    }
}
