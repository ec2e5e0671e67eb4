package net.cp.contacts.abstraction;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.cp.contacts.abstraction.datatype.IConnect;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IEmail;
import net.cp.contacts.abstraction.datatype.IEvent;
import net.cp.contacts.abstraction.datatype.IGroupMembership;
import net.cp.contacts.abstraction.datatype.IIM;
import net.cp.contacts.abstraction.datatype.INickname;
import net.cp.contacts.abstraction.datatype.INote;
import net.cp.contacts.abstraction.datatype.IOrganization;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.contacts.abstraction.datatype.IPhoto;
import net.cp.contacts.abstraction.datatype.ISocial;
import net.cp.contacts.abstraction.datatype.IStructuredName;
import net.cp.contacts.abstraction.datatype.IStructuredPostal;
import net.cp.contacts.abstraction.datatype.IWebsite;

/**
 * Factory for the objects of the contacts abstraction.
 */
public interface ITransactionFactory extends IInitialisable {
    /**
     * @return the AggregatedContactId wrapper to handle.
     * @param aId the Android ContactId.
     * @throws TransactionFactoryException
     */
    public IContactId createContactID(long aId) throws TransactionFactoryException;

    /**
     * @return the AggregatedContactId wrapper to handle.
     * @param aUri the Uri of the Android Contact.
     * @throws TransactionFactoryException
     */
    public IContactId createContactID(Uri aUri) throws TransactionFactoryException;

    /**
     * @return the RawContactId wrapper to handle.
     * @param aID the database id.
     */
    public IRawContactId createRawContactID(long aID);

    /**
     * @return the RawContactId wrapper to handle.
     * @param aUri the Uri of this RawContact.
     */
    public IRawContactId createRawContactID(Uri aUri);

    /**
     * @return the Group wrapper to handle.
     * @param aID the database id.
     */
    public IGroupId createGroupID(long aID);

    /**
     * @return the Group wrapper to handle.
     * @param aUri the Uri of this Group.
     */
    public IGroupId createGroupID(Uri aUri);

    /**
     * Creates a new group.
     *
     * @param title       the title of the group.
     * @param accountName the account name of the group.
     * @param visible     whether the group is visible.
     * @return the new IGroup.
     */
    public IGroup createGroup(String title, String accountName, boolean visible) throws TransactionFactoryException;

    /**
     * @param aMembership the source-id defines the GroupMembership.
     * @return a new IGroupMembership.
     */
    public IGroupMembership createGroupMembership(String aMembership);

    /**
     * @param aGroupID the group-id defining the membership.
     * @return a new IGroupMembership.
     */
    public IGroupMembership createGroupMembership(IGroupId aGroupID);

    /**
     * @return a new, empty ISocial.
     */
    public ISocial createSocial() throws TransactionFactoryException;

    /**
     * @param aConnectId the connect id.
     * @param aPresence  the presence.
     * @return a new IConnect.
     */
    public IConnect createConnect(String aConnectId, String aPresence) throws TransactionFactoryException;

    /**
     * @return a new, empty INote.
     */
    public INote createNote() throws TransactionFactoryException;

    /**
     * @return a new, empty IPhoto.
     */
    public IPhoto createPhoto() throws TransactionFactoryException;

    /**
     * @return a new, empty IEvent.
     */
    public IEvent createEvent() throws TransactionFactoryException;

    /**
     * @return a new, empty INickname.
     */
    public INickname createNickname();

    /**
     * @return a new, empty IEmail.
     */
    public IEmail createEmail() throws TransactionFactoryException;

    /**
     * @return a new, empty IStructuredName.
     */
    public IStructuredName createName() throws TransactionFactoryException;

    /**
     * @return a new, empty IPhone.
     */
    public IPhone createPhone() throws TransactionFactoryException;

    /**
     * @return a new, empty IStructuredPostal.
     */
    public IStructuredPostal createPostal() throws TransactionFactoryException;

    /**
     * @return a new, empty IWebsite.
     */
    public IWebsite createWebsite() throws TransactionFactoryException;

    /**
     * @return a new, empty IPTTNumber.
     */
    public IPTTNumber createPTTNumber() throws TransactionFactoryException;

    /**
     * @return a new, empty IIM.
     */
    public IIM createIM() throws TransactionFactoryException;

    /**
     * @return a new, empty IOrganization.
     */
    public IOrganization createOrganization() throws TransactionFactoryException;

    /**
     * Creates a new, empty {@link IRawContact}.
     *
     * @return a new object pointing to nothing ! create one as needed.
     */
    public IRawContact createRawContact() throws TransactionFactoryException;

    /**
     * Creates a new {@link IRawContact} with the given account details.
     *
     * @param aMyScribeID
     * @param aSrcStoreID
     * @return a new object pointing to nothing ! create one as needed.
     */
    public IRawContact createRawContact(String aMyScribeID, String aSrcStoreID) throws TransactionFactoryException;

    /**
     * Creates a new {@link IRawContact} with connect ownership.
     *
     * @return a new object pointing to nothing ! create one as needed.
     */
    public IRawContact createRawContactWithConnectOwnership();

    /**
     * Filters the given data entries by IGroupMembership type and adds them to given <code>target</code> collection.
     * This method is usually used with <code>target</code>-Type {@link ArrayList} if the client needs to sort
     * and/or modify the given collection e.g reorder etc.
     *
     * @param guidLine  the collection to filter (which is usually the one returned by {@link IRawContact#getDataEntries()})
     * @param aGFuture  the target collection to fill
     * @return the given target collection (same as <code>target</code>)
     */
    public Collection<IGroupMembership> filterOnGroupMembership(Collection<IDataEntry> guidLine, Collection<IGroupMembership> aGFuture);

    /**
     * Filters the given data entries by ISocial type and adds them to given <code>target</code> collection.
     * This method is usually used with <code>target</code>-Type {@link ArrayList} if the client needs to sort
     * and/or modify the given collection e.g reorder etc.
     *
     * @param guidLine  the collection to filter (which is usually the one returned by {@link IRawContact#getDataEntries()})
     * @param aSFuture  the target collection to fill
     * @return the given target collection (same as <code>target</code>)
     */
    public Collection<ISocial> filterOnSocial(Collection<IDataEntry> guidLine, Collection<ISocial> aSFuture);

    /**
     * Filters the given data entries by IConnect type and adds them to given <code>target</code> collection.
     * This method is usually used with <code>target</code>-Type {@link ArrayList} if the client needs to sort
     * and/or modify the given collection e.g reorder etc.
     *
     * @param guidLine  the collection to filter (which is usually the one returned by {@link IRawContact#getDataEntries()})
     * @param aCFuture  the target collection to fill
     * @return the given target collection (same as <code>target</code>)
     */
    public Collection<IConnect> filterOnConnect(Collection<IDataEntry> guidLine, Collection<IConnect> aCFuture);

    /**
     * Filters the given data entries by INote type and adds them to given <code>target</code> collection.
     * This method is usually used with <code>target</code>-Type {@link ArrayList} if the client needs to sort
     * and/or modify the given collection e.g reorder etc.
     *
     * @param guidLine  the collection to filter (which is usually the one returned by {@link IRawContact#getDataEntries()})
     * @param anFuture  the target collection to fill
     * @return the given target collection (same as <code>target</code>)
     */
    public Collection<INote> filterOnNote(Collection<IDataEntry> guidLine, Collection<INote> anFuture);

    /**
     * Filters the given data entries by IPhoto type and adds them to given <code>target</code> collection.
     * This method is usually used with <code>target</code>-Type {@link ArrayList} if the client needs to sort
     * and/or modify the given collection e.g reorder etc.
     *
     * @param guidLine  the collection to filter (which is usually the one returned by {@link IRawContact#getDataEntries()})
     * @param aPFuture  the target collection to fill
     * @return the given target collection (same as <code>target</code>)
     */
    public Collection<IPhoto> filterOnPhoto(Collection<IDataEntry> guidLine, Collection<IPhoto> aPFuture);

    /**
     * Filters the given data entries by IEvent type and adds them to given <code>target</code> collection.
     * This method is usually used with <code>target</code>-Type {@link ArrayList} if the client needs to sort
     * and/or modify the given collection e.g reorder etc.
     *
     * @param guidLine  the collection to filter (which is usually the one returned by {@link IRawContact#getDataEntries()})
     * @param aEFuture  the target collection to fill
     * @return the given target collection (same as <code>target</code>)
     */
    public Collection<IEvent> filterOnEvent(Collection<IDataEntry> guidLine, Collection<IEvent> aEFuture);

    /**
     * Filters the given data entries by INickname type and adds them to given <code>target</code> collection.
     * This method is usually used with <code>target</code>-Type {@link ArrayList} if the client needs to sort
     * and/or modify the given collection e.g reorder etc.
     *
     * @param guidLine  the collection to filter (which is usually the one returned by {@link IRawContact#getDataEntries()})
     * @param aNFuture  the target collection to fill
     * @return the given target collection (same as <code>target</code>)
     */
    public Collection<INickname> filterOnNickname(Collection<IDataEntry> guidLine, Collection<INickname> aNFuture);

    /**
     * Filters the given data entries by IEmail type and adds them to given <code>target</code> collection.
     * This method is usually used with <code>target</code>-Type {@link ArrayList} if the client needs to sort
     * and/or modify the given collection e.g reorder etc.
     *
     * @param guidLine  the collection to filter (which is usually the one returned by {@link IRawContact#getDataEntries()})
     * @param aMFuture  the target collection to fill
     * @return the given target collection (same as <code>target</code>)
     */
    public Collection<IEmail> filterOnEmail(Collection<IDataEntry> guidLine, Collection<IEmail> aMFuture);

    /**
     * Filters the given data entries by IStructuredName type and adds them to given <code>target</code> collection.
     * This method is usually used with <code>target</code>-Type {@link ArrayList} if the client needs to sort
     * and/or modify the given collection e.g reorder etc.
     *
     * @param guidLine  the collection to filter (which is usually the one returned by {@link IRawContact#getDataEntries()})
     * @param aLFuture  the target collection to fill
     * @return the given target collection (same as <code>target</code>)
     */
    public Collection<IStructuredName> filterOnName(Collection<IDataEntry> guidLine, Collection<IStructuredName> aLFuture);

    /**
     * Filters the given data entries by IPhone type and adds them to given <code>target</code> collection.
     * This method is usually used with <code>target</code>-Type {@link ArrayList} if the client needs to sort
     * and/or modify the given collection e.g reorder etc.
     *
     * @param guidLine  the collection to filter (which is usually the one returned by {@link IRawContact#getDataEntries()})
     * @param aJFuture  the target collection to fill
     * @return the given target collection (same as <code>target</code>)
     */
    public Collection<IPhone> filterOnPhone(Collection<IDataEntry> guidLine, Collection<IPhone> aJFuture);

    /**
     * Filters the given data entries by IStructuredPostal type and adds them to given <code>target</code> collection.
     * This method is usually used with <code>target</code>-Type {@link ArrayList} if the client needs to sort
     * and/or modify the given collection e.g reorder etc.
     *
     * @param guidLine  the collection to filter (which is usually the one returned by {@link IRawContact#getDataEntries()})
     * @param aPFuture  the target collection to fill
     * @return the given target collection (same as <code>target</code>)
     */
    public Collection<IStructuredPostal> filterOnPostal(Collection<IDataEntry> guidLine, Collection<IStructuredPostal> aPFuture);

    /**
     * Filters the given data entries by IWebsite type and adds them to given <code>target</code> collection.
     * This method is usually used with <code>target</code>-Type {@link ArrayList} if the client needs to sort
     * and/or modify the given collection e.g reorder etc.
     *
     * @param guidLine  the collection to filter (which is usually the one returned by {@link IRawContact#getDataEntries()})
     * @param aWFuture  the target collection to fill
     * @return the given target collection (same as <code>target</code>)
     */
    public Collection<IWebsite> filterOnWebsite(Collection<IDataEntry> guidLine, Collection<IWebsite> aWFuture);

    /**
     * Filters the given data entries by IPTTNumber type and adds them to given <code>target</code> collection.
     * This method is usually used with <code>target</code>-Type {@link ArrayList} if the client needs to sort
     * and/or modify the given collection e.g reorder etc.
     *
     * @param guidLine  the collection to filter (which is usually the one returned by {@link IRawContact#getDataEntries()})
     * @param aOFuture  the target collection to fill
     * @return the given target collection (same as <code>target</code>)
     */
    public Collection<IPTTNumber> filterOnPTT(Collection<IDataEntry> guidLine, Collection<IPTTNumber> aOFuture);

    /**
     * Filters the given data entries by IIM type and adds them to given <code>target</code> collection.
     * This method is usually used with <code>target</code>-Type {@link ArrayList} if the client needs to sort
     * and/or modify the given collection e.g reorder etc.
     *
     * @param guidLine  the collection to filter (which is usually the one returned by {@link IRawContact#getDataEntries()})
     * @param aIFuture  the target collection to fill
     * @return the given target collection (same as <code>target</code>)
     */
    public Collection<IIM> filterOnIM(Collection<IDataEntry> guidLine, Collection<IIM> aIFuture);

    /**
     * Filters the given data entries by IOrganization type and adds them to given <code>target</code> collection.
     * This method is usually used with <code>target</code>-Type {@link ArrayList} if the client needs to sort
     * and/or modify the given collection e.g reorder etc.
     *
     * @param guidLine  the collection to filter (which is usually the one returned by {@link IRawContact#getDataEntries()})
     * @param aOFuture  the target collection to fill
     * @return the given target collection (same as <code>target</code>)
     */
    public Collection<IOrganization> filterOnOrganization(Collection<IDataEntry> guidLine, Collection<IOrganization> aOFuture);

    /**
     * Returns the map of syncable data entry classes to their syncable types.
     * @return HashMap of key - values
     */
    public HashMap<Class<?>, ArrayList<Integer>> getSyncableTypeMap();

    /**
     * @return the name of the phone account type.
     */
    public String getDefaultPhoneAccountType();

    /**
     * @return the name of the phone account.
     */
    public String getDefaultPhoneAccountName();

    /**
     * @return the name of the SIM account type.
     */
    public String getDefaultSimAccountType();

    /**
     * @return the name of the SIM account.
     */
    public String getDefaultSimAccountName();

    /**
     * @return the photo resource id for the phone account.
     */
    public int getDefaultPhoneAccountPhotoResourceId() throws TransactionFactoryException;

    /**
     * @return the photo resource id for the SIM account.
     */
    public int getDefaultSimAccountPhotoResourceId() throws TransactionFactoryException;

    /**
     * @return the PTT key values.
     */
    public HashMap<String, Object> getPttKeyValues() throws TransactionFactoryException;

}
