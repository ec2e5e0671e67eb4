package net.cp.contacts.abstraction;

import android.util.Pair;

import java.util.Collection;

import net.cp.contacts.abstraction.datatype.IDataEntryId;

/**
 * The implementation specific details for a Contact.
 */
public interface IContactMetadata {
    /**
     * @return the id of the Contact.
     */
    public IContactId getId();

    /**
     * Returns the ID of the RawContact from which the name used for display is taken.
     *
     * @return the pair of RawContactId and the IDataEntryId of the name data entry.
     */
    public Pair<IRawContactId, IDataEntryId> getNameSource();

    /**
     * Returns the ID of the RawContact from which the photo used for display is taken.
     *
     * @return the pair of RawContactId and the IDataEntryId of the photo data entry.
     */
    public Pair<IRawContactId, IDataEntryId> getPhotoSource();

    /**
     * @return the {@link Collection} of {@link IRawContactId}s for the current Contact.
     */
    public Collection<IRawContactId> getRawContactIds();

    /**
     * Returns the Contact's version.
     *
     * @return the Contact's version.
     */
    public String getVersion();

    /**
     * @param newSource the new source for the display name.
     */
    public void setNameSource(Pair<IRawContactId, IDataEntryId> newSource);

    /**
     * @param newSource the new source for the photo.
     */
    public void setPhotoSource(Pair<IRawContactId, IDataEntryId> newSource);

}
