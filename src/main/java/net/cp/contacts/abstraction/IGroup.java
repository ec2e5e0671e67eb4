package net.cp.contacts.abstraction;

import java.util.Collection;

/**
 * Interface for Group abstraction.
 */
public interface IGroup extends IDataIndex, IEquable<IGroup>, IHashable {
    /**
     * @return the identifier for this Group.
     */
    public IGroupId getId();

    /**
     * @return the version of the group.
     */
    public int getVersion();

    /**
     * @return the title of the group.
     */
    public String getTitle();

    /**
     * @param aTitle the title of the group.
     */
    public void setTitle(String aTitle);

    /**
     * @return the system-identifier of the group.
     */
    public String getSystemId();

    /**
     * @param anId the system-identifier of the group.
     */
    public void setSystemId(String anId);

    /**
     * @return the notes.
     */
    public String getNotes();

    /**
     * @param aNotes the Notes for this Group.
     */
    public void setNotes(String aNotes);

    /**
     * Is the group shown to the user?
     *
     * @param aFlag to make visible at Addressbook.
     */
    public void setGroupVisible(boolean aFlag);

    /**
     * @return true | if the group is visible
     */
    public boolean isGroupVisible();

    /**
     * @param aFlag.
     */
    public void setDeleted(boolean aFlag);

    /**
     * @return true | if set
     */
    public boolean getDeleted();

    /**
     * @return the sourceId (required for synchronisation).
     */
    public String getSourceId();

    /**
     * @return the account type of the group.
     */
    public String getAccountType();

    /**
     * @return the account name of the group.
     */
    public String getAccountName();

    /**
     * @return the Collection of all members of the Group.
     */
    public Collection<IRawContact> getMembers();
}
