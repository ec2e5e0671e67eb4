package net.cp.contacts.abstraction;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.cp.contacts.AccountInfo;
import net.cp.contacts.GroupDetails;
import net.cp.contacts.MinimalContactDetails;
import net.cp.contacts.OwnerProfile;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.abstraction.datatype.IStructuredName;
import net.cp.contacts.basic.BasicEmail;
import net.cp.contacts.basic.BasicRawContact;

/**
 * The addressbook interface to decouple the Data model from the Addressbook.
 */
public interface IAddressbook {
    /**
     * Forces the actual update of every contact.
     *
     * @param contacts the Collection of IContacts to be updated - both existing and new!
     * @throws AddressbookException
     */
    public void updateContacts(Collection<IContact> contacts) throws AddressbookException;

    /**
     * Creates a new IContact in the Addressbook.
     *
     * @param contact the prepared IRawContact.
     * @return the IContactId of this new contact.
     * @throws AddressbookException
     */
    public IContactId createNew(IRawContact contact) throws AddressbookException;

    /**
     * Creates new IContacts in the Addressbook.
     *
     * @param rawContacts the prepared IRawContacts.
     * @return the IContactIds of ALL new contacts.
     * @throws AddressbookException
     */
    public Collection<IContactId> createNew(Collection<IRawContact> rawContacts) throws AddressbookException;

    /**
     * Adds the given Gmail raw contact to the "My Contacts" group of the sync account.
     *
     * @param rawContactId    the raw contact to add.
     * @param syncAccountName the name of the sync account.
     */
    public void addGmailContactToMyContactsGroup(IRawContactId rawContactId, String syncAccountName);

    /**
     * @param id the id of the checking IContact.
     * @return {@code true}, if {@code id} is the id of the "Me-Contact".
     */
    public boolean isMeContactId(IContactId id) throws AddressbookException;

    /**
     * @return the id of the "Me-Contact".
     * @throws AddressbookException
     */
    public IContactId readMeContactId() throws AddressbookException;

    /**
     * @return the Collection of IRawContactIds for this "Me-Android-Contact".
     * @throws AddressbookException
     */
    public List<IRawContactId> readMeRawContactIds() throws AddressbookException;

    /**
     * @return a Collection of all PTT numbers of the "Me-Contact".
     * @throws AddressbookException
     */
    public Collection<IPTTNumber> readMeContactPTTs() throws AddressbookException;

    /**
     * @return the default name to be used for the "Me-Contact".
     */
    public IStructuredName getDefaultMeContactName();

    /**
     * Updates the contact with the given id.
     *
     * @param objectId the id of the object to be updated.
     * @return the updated IContactId.
     */
    public IContactId update(IContactId objectId);

    /**
     * @param userId the id of the user to lookup.
     * @param user   the account where to lookup the userId.
     * @return the id of the matching contact.
     */
    public IContactId readSocialContactId(String userId, String user) throws AddressbookException;

    /**
     * Updates the given contact.
     *
     * @param contact the partially initialised contact.
     * @throws AddressbookException
     */
    public void update(IContact contact) throws AddressbookException;

    /**
     * Joins two contacts.
     *
     * @param user        the id of the first contact to join.
     * @param defaultName the id of the second contact to join.
     * @return the id of the joined contact.
     * @throws AddressbookException
     */
    public IContactId joinContacts(IContactId user, IContactId defaultName) throws AddressbookException;

    /**
     * Split a previously joined contact into singles.
     *
     * @param contactId the linked-one
     * @return all id's of the singles
     * @throws AddressbookException
     */
    public Collection<IContactId> splitContact(IContactId contactId) throws AddressbookException;

    /**
     * Creates a PTT number entry.
     *
     * @param number the PTT number.
     * @param type   the type of the number.
     * @return the new IPTTNumber.
     */
    public IPTTNumber createPTTNumber(String number, int type);

    /**
     * Split one  IRawContact from contact.
     *
     * @param aggregatedContactID the aggregated ID
     * @param rawContactID        the rawcontact id
     * @return Id of splited contact
     * @throws AddressbookException
     */
    public IContactId splitContact(IContactId aggregatedContactID, IRawContactId rawContactID) throws AddressbookException;

    /**
     * @param objectId the ID to obtain the IContact for
     * @return an IContact instance
     */
    public IContact read(IContactId objectId) throws AddressbookException;

    /**
     * Check if this contact still exists
     *
     * @param objectId
     * @return true if this contact still exists
     * @throws AddressbookException
     */
    public boolean contactExists(IContactId objectId) throws AddressbookException;

    /**
     * @return the list of all minimal contacts.
     */
    public ArrayList<MinimalContactDetails> readMinimalContacts();

    /**
     * @param id the Android ContactId requesting information about.
     * @return information about the contact in a formatted string.
     */
    public String readAllRawContacts(IContactId id);

    /**
     * @param contactId  the Android ContactId requesting information about.
     * @param aRawIdList the empty list to populate with the raw contacts.
     * @return the number of raw contacts contained in this contact.
     */
    public int readAllSyncableRawContacts(IContactId contactId, Collection<IRawContact> aRawIdList);

    /**
     * Creates a new Group
     * 
     * @param name name of the group
     * @param contacts list of contact to add
     * @return Uri of the new group
     */
    public Uri createGroup(String name, List<MinimalContactDetails> contacts);

    /**
     * @param value the group to update.
     * @return the updated group.
     */
    public IGroup update(IGroup value) throws AddressbookException;

    /**
     * @param contact the raw contact to update.
     */
    public void update(IRawContact contact) throws AddressbookException;

    /**
     * @param contacts the raw contacts to update.
     */
    public void updateRawContacts(Collection<IRawContact> contacts) throws AddressbookException;

    /**
     * Deletes the given group.
     *
     * @param group the id of the group to delete.
     */
    public void delete(IGroupId group) throws AddressbookException;

    /**
     * Update this group
     * 
     * @param group the IGroup to update
     * @param membersToAdd the List of zero or more contact to add
     * @param membersToRemove the List of zero or more contact to remove
     */
    void updateGroup(IGroup group, List<MinimalContactDetails> membersToAdd, List<MinimalContactDetails> membersToRemove);

    /**
     * Delete group with the given contacts set
     *
     * @param aGroupContactsID
     * @throws AddressbookException
     */
    public void deleteGroups(Collection<IGroupId> aGroupContactsID) throws AddressbookException;

    /**
     * Takes no argument, so it can only put this check into one state. Nothing declared in this
     * interface resets it; getCheckNonSyncableContacts reads the state back.
     */
    public void setCheckNonSyncableContacts();

    /**
     * Reports whether setCheckNonSyncableContacts has been called on this addressbook. There is no
     * matching setter that takes a value.
     */
    public boolean getCheckNonSyncableContacts();

    /**
     * Verifies if the given ContactId is conected or not.
     *
     * @param objectId - the given contact id.
     * @return - true if the giver contact is connected, false otherwise.
     */
    public boolean isConnectedContact(IContactId objectId);

    /**
     * Deletes the contact with the given id.
     *
     * @param objectId the id of the object to remove.
     */
    public void delete(IContactId objectId);

    /**
     * Reads the metadata of this contact.
     *
     * @param id The Android ContactId requesting information about.
     * @return The IContactMetadata for this ContactId.
     */
    public IContactMetadata readMetaData(IContactId id) throws AddressbookException;

    /**
     * Updates a single IContactMetadata.
     *
     * @param metadata the IContactMetadata object to be updated (which must already include all relevant data).
     * @throws AddressbookException
     */
    public void updateMetadata(IContactMetadata metadata) throws AddressbookException;

    /**
     * Updates a Collection of IContactMetadata.
     *
     * @param metadata the Collection of IContactMetadata objects to be updated (which must already include all relevant data).
     * @throws AddressbookException
     */
    public void updateMetadata(Collection<IContactMetadata> metadata) throws AddressbookException;

    /**
     * @return a list of all minimal contacts.
     */
    public List<MinimalContactDetails> readPhoneContacts();

    /**
     * @param aListOfRawIds the map to be filled with the raw ids.
     * @return the acumulated number of contacts.
     */
    public int readRawContacts(HashMap<String, Integer> aListOfRawIds);

    /**
     * @param id the Android RawContactId requesting information about.
     * @return the Account info within which this RawContact exists.
     */
    public AccountInfo readAccountInfo(IRawContactId id);

    /**
     * @param id the Android GroupId requesting information about.
     * @return the Account info within which this Group exists.
     */
    public AccountInfo readAccountInfo(IGroupId id);

    /**
     * @param id the raw contact to look for.
     * @return the Id of the Android aggregated Contact (contactId).
     * @throws AddressbookException
     */
    public IContactId getAggregatedContactIdForRawContact(IRawContactId id) throws AddressbookException;

    /**
     * @param id the Address Book RawContact Id requesting the SyncAccount for.
     * @return the Android account linked with this RawContactId.
     */
    public String getSyncAccountIdentity(IRawContactId id);

    /**
     * @param id the Address Book Group Id requesting the SyncAccount for.
     * @return the Android account linked with this GroupId.
     */
    public String getSyncAccountIdentity(IGroupId id);

    /**
     * @param id the Address Book Contact Id requesting the RawContact information about.
     * @return the Account infos of the RawContacts of this contact.
     */
    public List<AccountInfo> getRawContactAccountInfoList(IContactId id);

    /**
     * @param id the Android RawContactId requesting information about.
     * @return the called name of this IRawContactId.
     */
    public String getRawContactDisplayableName(IRawContactId id);

    /**
     * @param contact the contact requesting information about.
     * @return the called name of this contact.
     */
    public String getContactDisplayableName(IContact contact);

    /**
     * @param aCount the account.
     * @return the name for this account.
     */
    public String getDisplayableAccountName(AccountInfo aCount);

    /**
     * @param oldAccount.
     * @param newAccount.
     * @param accountType.
     */
    public void moveConnectContactsToNewAccount(String oldAccount, String newAccount, String accountType);

    /**
     * Reads the ids of the contacts of the given account.
     *
     * @param aUserID  - the set to be populated with contact ids.
     * @param aAccName - the account name.
     * @param accType  - the account type.
     * @param dbField  - for db filter.
     * @return the number of contacts read.
     */
    public int readListOfContactIds(HashSet<IContactId> aUserID, String aAccName, String accType, String dbField) throws AddressbookException;

    /**
     * Read number of raw contacts from the same account.
     *
     * @param aRawContactIDSet - the set to be cleared up and populated with rawcontact id key's.
     * @param aAccName         - from AccountInfo.
     * @param accType          - from AccountInfo;
     * @return the number of raw contacts read.
     */
    public int readListOfRawContactIdsFromAccount(HashSet<IRawContactId> aRawContactIDSet, String aAccName, String accType) throws AddressbookException;

    /**
     * @param anID                    the group to read the contacts of.
     * @param aListOfSyncableContacts - simple list of minimal contacts.
     * @return int accumulated number of syncable contacts.
     */
    public int readBasicContact(IGroupId anID, Collection<MinimalContactDetails> aListOfSyncableContacts);

    /**
     * @param aGroupArray the empty map to populate with group data.
     * @return number of groups in groups.
     */
    public int readListOfAllPhoneGroupIds(HashMap<String, Integer> aGroupArray);

    /**
     * @param groupId - use for reading phone group contacts
     * @return list of minimal contacts conteind in this group.
     */
    public List<MinimalContactDetails> readGroupContacts(IGroupId groupId);

    /**
     * @param groupId the group to read the details of.
     * @return the details of the group.
     */
    public GroupDetails readGroupDetails(IGroupId groupId);

    /**
     * @param aListOfSyncableContacts - list of basic contacts.
     * @param accName                 - the account to filter.
     * @return number of contacts.
     */
    public int readListOfAllBasicContactWithAccountInfo(Collection<MinimalContactDetails> aListOfSyncableContacts, AccountInfo accName);

    /**
     * @param aListOfMinContacts the collection to be filled with all minimal contacts.
     * @return the number of contacts read.
     */
    public int readListOfAllMinContacts(Collection<MinimalContactDetails> aListOfMinContacts);

    /**
     * @param id the contact whose photo is loaded.
     * @return the photo of the contact.
     */
    public Bitmap loadContactPhoto(IContactId id) throws AddressbookException;

    /**
     * @param id the raw contact whose photo is loaded.
     * @return the photo of the raw contact.
     */
    public Bitmap loadRawContactPhoto(IRawContactId id);

    /**
     * @param id    the raw contact to save the photo for.
     * @param image the photo to be saved.
     */
    public void saveContactPhoto(IRawContactId id, Bitmap image) throws AddressbookException;

    /**
     * @param aCount the account.
     * @return the icon of the account.
     */
    public Bitmap getAccountIcon(AccountInfo aCount);

    /**
     * @param contact the contact to look for.
     * @return the accounts of the contact together with their icons.
     */
    public ArrayList<Pair<AccountInfo, Bitmap>> getContactsAccountIcons(IContact contact);

    /**
     * @param aContactsIdsArray - returns an valid array of contacts.
     * @return the number of contacts read.
     */
    public int readListOfAllSyncableContactIds(Collection<IContactId> aContactsIdsArray);

    /**
     * @param aListOfRawContacts - the collection to be filled with all contact ids.
     * @return the number of contacts read.
     */
    public int readListOfAllContactIds(Collection<IContactId> aListOfRawContacts);

    /**
     * @param aListOfGroups - the collection to be filled with the phone group ids.
     * @return the given collection.
     */
    public Collection<IGroupId> readListOfPhoneGroupIds(Collection<IGroupId> aListOfGroups);

    /**
     * @param aContactsIdsArray the collection to be filled with all emails.
     * @return the number of emails read.
     */
    public int readListOfAllBasicEmail(Collection<BasicEmail> aContactsIdsArray);

    /**
     * @param aAccountInfo the account to check.
     * @return {@code true} if this is the phone account.
     */
    public boolean isPhoneAccount(AccountInfo aAccountInfo);

    /**
     * @param aAccountInfo the account to check.
     * @return {@code true} if this is the SIM account.
     */
    public boolean isSimAccount(AccountInfo aAccountInfo);

    /**
     * Find the Provider name for a specific account.
     *
     * @param aAccountInfo the account information
     * @return the name of the provider !
     */
    public String getProviderName(AccountInfo aAccountInfo);

    /**
     * Reads all or our syncable groups
     * @param groups the collection to be filled
     * @param all if true then reads all groups else reads only syncable groups
     */
    public Collection<GroupDetails> readListOfGroupDetails(Collection<GroupDetails> groups, boolean all);

    /**
     * Reads all group details from all accounts.
     * @param groups Pass an empty collection
     * @return list of all groups
     */
    public Collection<GroupDetails> readListOfAllGroupDetails(Collection<GroupDetails> groups);

    /**
     * @param groups collection to be filled with all group details.
     * @return Collection (same as groups) data of all ids from the Phone Account
     */
    public Collection<GroupDetails> readListOfPhoneGroupDetails(Collection<GroupDetails> groups);
    
    /**
     * @param groupId
     * @return GroupDetail if this is a Phone account id
     */
    public GroupDetails readBasicGroupDetailsIfPhoneAccount(IGroupId groupId);

    /**
     * @param contactIds the map to be filled with contact ids.
     * @return the number of contacts read.
     */
    public int readListOfAllContactIds(HashMap<String, String> contactIds);

    /**
     * @param dataRowId the id of a data row.
     * @return the id of the raw contact owning this data row.
     */
    public long lookupRawContactIdFromDataRowId(long dataRowId);

    /**
     * Gets the syncable data entries of the given type of a raw contact.
     *
     * @param rawContact
     * @param aClass
     * @param urlList
     * @return the syncable data entries.
     */
    public <T extends IDataEntry> Collection<T> getSyncableDataEntriesOfType(IRawContact rawContact, Class<T> aClass, Collection<T> urlList);

    /**
     * Gets the syncable data entries of the given type of a contact.
     *
     * @param contact
     * @param aClass
     * @param urlList
     * @return the syncable data entries.
     */
    public <T extends IDataEntry> Collection<T> getSyncableDataEntriesOfType(IContact contact, Class<T> aClass, Collection<T> urlList);

    /**
     * Three read overloads take IContactId, IRawContactId and IGroupId. These id types are
     * separate interfaces, so the compiler picks the overload from the argument's declared type. A
     * bare read(null) does not compile because the call is ambiguous. Only the contact and
     * raw-contact forms declare AddressbookException. read(IGroupId) declares no checked
     * exception, so switching between these forms changes what callers must catch.
     */
    public IRawContact read(IRawContactId rawContactId) throws AddressbookException;

    /**
     * @param groupId the group to read.
     * @return the group.
     */
    public IGroup read(IGroupId groupId);

    /**
     * @param rawIds the raw contacts to delete.
     */
    public void deleteRawContacts(Collection<IRawContactId> rawIds) throws AddressbookException;

    /**
     * Fills a given collection of lightBasicRawContacts with the corresponding lightBasicRawContact vessels.
     *
     * @param aRawContacts a given collection of lightBasicRawContacts to be filled with data.
     * @return the number of lightBasicRawContacts read from the phone.
     */
    public int readListOfBasicRawContact(Collection<BasicRawContact> aRawContacts) throws AddressbookException;

    /**
     * Fills a given collection with the ids of all groups currently known.
     *
     * @param aGroupNamesList a given collection of IGroupId to be filled with data.
     * @return the given collection.
     */
    public Collection<IGroupId> readListOfGroupIds(Collection<IGroupId> aGroupNamesList);

    /**
     * Pass the same observer object that was given to registerObserver. This interface declares no
     * other way to stop its onChange callbacks. The final on the parameter is not part of the
     * method signature, so implementations need not repeat it.
     */
    public void deRegisterObserver(final IAddressbook$AddressbookObserver observer);

    /**
     * The observer receives onChange(boolean selfChange). Pair each registration with a
     * deRegisterObserver call on the same object once callbacks are no longer wanted, because
     * nothing declared here removes it otherwise.
     */
    public void registerObserver(final IAddressbook$AddressbookObserver observer);
    
    /**
     * Tells whether the name contact name can be assigned
     * @return <code>true</code> if possible
     *         <code>false</code> otherwise
     */
    public boolean supportsMarkDefaultName();
    
    /**
     * Tells whether the default name contact source can be marked
     * e.g to know what name is behind Contact.DisplayName
     * @return <code>true</code> if possible
     *         <code>false</code> otherwise
     */
    public boolean supportsDisplayNameSource();
    
    /**
     * Callers of this form get deprecation warnings at compile time. The other saveContactPhoto
     * overload takes an IRawContactId. An aggregated contact can hold several raw contacts (see
     * IContact.getRawContacts), so the raw-contact form names exactly which one receives the
     * photo.
     */
    @Deprecated
    public void saveContactPhoto(IContactId contactId, Bitmap bitmap) throws AddressbookException;
    
    /**
     * Tells if contacts are read only or can be modified
     * @param accountInfo
     * @return <code>true</code> if read only and not possible to write to contacts under this account
     *         <code>false</code> otherwise
     */
    public boolean isReadOnly(AccountInfo accountInfo);

    /**
     * Checks whether a member contact belongs to a group
     * @param member the contact to be selected in the group
     * @param group the group itself
     * @return <code>true</code> if the contact is a member of the group
     */
    public boolean isContactMemberOfGroup(IContactId member, IGroupId group);
    
    /**
     * Checks whether a member raw contact belongs to a group
     * @param member the contact to be selected in the group
     * @param group the group itself
     * @return <code>true</code> if the raw contact is a member of the group
     */
    public boolean isRawContactMemberOfGroup(IRawContactId member, IGroupId group);

    /**
     * Add a raw Contact to a group
     * @param rawId
     * @param group
     */
    public void addToGroup(IRawContactId rawId, IGroupId group);

    @TargetApi(14)
    public OwnerProfile getUserProfileOnAndrid4Device(Context context);
    
    /**
     * Takes the raw contact object itself rather than an id, unlike
     * readAccountInfo(IRawContactId). Like that method, it declares no checked exception.
     */
    public AccountInfo getAccountInfo(IRawContact contact);
    
}
