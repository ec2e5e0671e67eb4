package net.cp.contacts.abstraction;

import android.util.Pair;

import java.util.Collection;
import java.util.List;

import net.cp.contacts.abstraction.datatype.IDataEntry;

/**
 * The interface for a Contact.
 */
public interface IContact extends IDataIndex, IEquable<IContact>, IHashable {
    /**
     * @return the ID of the current contact.
     */
    public IContactId getId();

    /**
     * @return the Collection of RawContacts linked to this aggregated contact.
     */
    public Collection<IRawContact> getRawContacts();

    /**
     * @return {@code true} if the Contact can be reached via any phone number.
     */
    public boolean hasPhoneNumber();

    /**
     * Returns the Contact's version.
     *
     * @return the Contact's version.
     */
    public String getVersion();

    /**
     * Returns the Contact's display name.
     *
     * @return the Contact's display name.
     */
    public String getDisplayName();

    /**
     * Returns a Collection of IDataEntries of the given {@code type}.
     *
     * @param type    the type of IDataEntry to return.
     * @param entries the collection to fill.
     * @return the Collection of IDataEntries.
     */
    public <T extends IDataEntry> Collection<T> getDataEntriesOfType(Class<T> type, Collection<T> entries);

    /**
     * Returns the last time, the current Contact was contacted.
     *
     * @return the timestamp the Contact was last time contacted.
     */
    public Long getLastTimeContacted();

    /**
     * Indicates whether the current Contact is starred.
     *
     * @return {@code true} if the Contact is starred.
     */
    public boolean isStarred();

    /**
     * Returns the current Contact's Metadata.
     *
     * @return the Contact's Metadata.
     */
    public IContactMetadata getMetadata();

    /**
     * Returns the SAB id of the contact.
     *
     * @return the id
     */
    public Pair<String, String> getSABID();

    /**
     * Returns a list of SAB ids of this contact.
     *
     * @return a list of SAB ids
     */
    public List<Pair<String, String>> getSABIDs();

    /**
     * @return the photo id of this contact
     */
    public Long getPhotoId();

    /**
     * Returns a list of connection privacy templates for this contact.
     *
     * @return a list of possible privacy templates
     */
    public List<String> getConnectionPrivacyTemplates();

    /**
     * Returns the connection privacy template to be used for this contact.
     *
     * @return the template.
     */
    public String getConnectionPrivacyTemplate();
}
