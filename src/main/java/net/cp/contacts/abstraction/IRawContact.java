package net.cp.contacts.abstraction;

import java.util.Collection;

import net.cp.contacts.abstraction.datatype.IDataEntry;

/**
 * The dataIndex-interface that provides means to discover changes made to special fields of a RawContact.
 */
public interface IRawContact extends IDataIndex, IEquable<IRawContact>, IHashable {

    /**
     * The unique id of the RawContact.
     *
     * @return the IRawContactId.
     */
    public IRawContactId getId();

    /**
     * @return the id of the AggregatedContact (which is equivalent to an IContactId) meaning the Contact containing this Raw-Contact.
     */
    public IContactId getAggregatedContactId();

    /**
     * @param aClass the desired type of IDataEntry to return.
     * @param aList  the collection to fill.
     * @return the Collection of required type of IDataEntry.
     */
    public <T extends IDataEntry> Collection<T> getDataEntriesOfType(Class<T> aClass, Collection<T> aList);

    /**
     * @return the version of this RawContact.
     */
    public long getVersion();

    /**
     * @return the account type.
     */
    public String getAccountType();

    /**
     * @param aName the account name.
     */
    public void setAccountName(String aName);

    /**
     * @return the account name.
     */
    public String getAccountName();

    /**
     * @param aType the account type.
     */
    public void setAccountType(String aType);

    /**
     * @return {@code true} if this RawContact was marked as dirty.
     */
    public boolean isDirty();

    /**
     * Marks this RawContact as dirty or not, so {@link #isDirty()} will return the appropriate value.
     *
     * @param markDirty {@code true} if this RawContact should marked as dirty.
     */
    public void setDirty(boolean markDirty);

    /**
     * @return all data entries of this RawContact.
     */
    public Collection<IDataEntry> getDataEntries();

    /**
     * @param isDeleted whether this RawContact is marked as deleted.
     */
    public void setDeleted(boolean isDeleted);

    /**
     * @return {@code true} if this RawContact is marked as deleted.
     */
    public boolean isDeleted();

    /**
     * @return the sync1 value.
     */
    public String getSync1();

    /**
     * @param aSync1 the sync1 value.
     */
    public void setSync1(String aSync1);

    /**
     * @return {@code true} if this RawContact is owned by this application.
     */
    public boolean isOwnedByUs();
    
    /**
     * Tells if this contact can be modified or is read only.
     * @return <code>true</code> if read-only
     *         <code>false</code> otherwise
     */
    public boolean isReadOnly();

    /**
     * @return the display name of this RawContact's structured name, or {@code null} if it has none.
     */
    public String getDisplayName();
}
