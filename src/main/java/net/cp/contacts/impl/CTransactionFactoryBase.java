/*
 * Supplies the Android-contacts implementations behind the transaction factory interface. These
 * are id objects, raw contacts, groups and one concrete class per kind of data row, plus per-type
 * filters over mixed data-entry collections. initialise must run once a Context is available. It
 * builds the map of which type codes each data interface may sync, then pushes localised type and
 * protocol labels, read from string resources, into the data classes through their static setters.
 * Subclasses supply the Context and the PTT number object, and may override the protected define
 * methods to change the labels or the PTT codes.
 */
package net.cp.contacts.impl;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseArray;

import com.soldaria.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import net.cp.contacts.abstraction.IGroup;
import net.cp.contacts.abstraction.IGroupId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.ITransactionFactory;
import net.cp.contacts.abstraction.TransactionFactoryException;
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
import net.cp.contacts.impl.datatype.CConnect;
import net.cp.contacts.impl.datatype.CEmail;
import net.cp.contacts.impl.datatype.CEvent;
import net.cp.contacts.impl.datatype.CGroupMembership;
import net.cp.contacts.impl.datatype.CIM;
import net.cp.contacts.impl.datatype.CNickname;
import net.cp.contacts.impl.datatype.CNote;
import net.cp.contacts.impl.datatype.COrganization;
import net.cp.contacts.impl.datatype.CPTTNumberBase;
import net.cp.contacts.impl.datatype.CPhone;
import net.cp.contacts.impl.datatype.CPhoto;
import net.cp.contacts.impl.datatype.CSocial;
import net.cp.contacts.impl.datatype.CStructuredName;
import net.cp.contacts.impl.datatype.CStructuredPostal;
import net.cp.contacts.impl.datatype.CWebsite;

/**
 * Base class for Factories able to create dataset of a Contact. You will require
 * to extend {@link CTransactionFactoryBase}.
 */
public abstract class CTransactionFactoryBase implements ITransactionFactory {

    /**
     * Keys are the data interfaces (IPhone.class, not CPhone.class) and values are the type or
     * protocol codes allowed to sync for that interface; the field stays null until initialise
     * assigns it.
     */
    private HashMap<Class<?>, ArrayList<Integer>> syncableTypesMap;
    /**
     * Every label lookup goes through this, so it must return a usable Context before initialise
     * or any define method runs; the contact-id factories also use its ContentResolver.
     */
    protected abstract Context getContext();

    /**
     * Set only as the last step of initialise, so it stays false if any earlier step throws.
     */
    private boolean initialised = false;

    @Override
    public boolean isInitialised() {
        return initialised;
    }

    /**
     * There is no guard against repeat calls: each call builds a new map and pushes fresh labels
     * again. The map and every label set are in place before the flag turns true.
     */
    @Override
    public void initialise() {
        // A fresh map is built each time, so a reference handed out earlier by getSyncableTypeMap
        // keeps the old contents.
        syncableTypesMap = new HashMap<Class<?>, ArrayList<Integer>>();
        defineSyncTypesMap(syncableTypesMap);
        // The PTT labels come from a no-argument method that builds its own array, while the other
        // define methods fill an empty array passed in; either way an override can call super and
        // then put extra or replacement keys before returning.
        CPTTNumberBase.setLocalisedSupportedTypes(defineLocalisedTypesPttNumber());
        CEmail.setLocalisedTypes(defineLocalisedTypes_Email(new SparseArray<String>()));
        CWebsite.setLocalisedTypes(defineLocalisedTypes_Website(new SparseArray<String>()));
        CEvent.setLocalisedTypes(defineLocalisedTypes_Event(new SparseArray<String>()));
        CStructuredPostal.setLocalisedTypes(
                defineLocalisedTypes_StructuredPostal(new SparseArray<String>()));
        CPhone.setLocalisedTypes(defineLocalisedTypes_Phone(new SparseArray<String>()));
        COrganization.setLocalisedTypes(defineLocalisedTypes_Organization(new SparseArray<String>()));
        CIM.setLocalisedTypes(defineLocalisedTypes_IM(new SparseArray<String>()));
        // IM gets two tables: type labels keyed by the Im.TYPE_* ints, and protocol labels keyed
        // by the protocol number as text.
        CIM.setLocalisedProtocols(defineLocalisedProtocols_IM(new HashMap<String, String>()));
        CNickname.setLocalisedTypes(defineLocalisedTypes_Nickname(new SparseArray<String>()));
        this.initialised = true;
    }

    /**
     * Keys 1, 2 and 0 are the same three codes that defineSyncTypesPttNumber reports as syncable,
     * so each syncable PTT type has a label.
     */
    protected SparseArray<String> defineLocalisedTypesPttNumber() {
        SparseArray<String> localisedTypes = new SparseArray<String>();

        localisedTypes.put(1, getContext().getString(R.string.type_home));

        localisedTypes.put(2, getContext().getString(R.string.type_work));

        localisedTypes.put(0, getContext().getString(R.string.type_other));

        return localisedTypes;
    }

    /**
     * Called once per initialise to fill the IPTTNumber entry; it is the only syncable list a
     * subclass can change, since defineSyncTypesMap is private.
     */
    protected ArrayList<Integer> defineSyncTypesPttNumber() {
        Integer[] supportedDatatypes = new Integer[] {0, 1, 2};

        // Copied into an ArrayList because Arrays.asList returns a fixed-size view; the copy can
        // be grown or shrunk by whoever holds the map.
        ArrayList<Integer> syncableTypes = new ArrayList<Integer>(
                Arrays.asList(supportedDatatypes));
        return syncableTypes;
    }

    /**
     * Any data interface without an entry here, such as IStructuredName, INote, IPhoto, ISocial,
     * INickname, IGroupMembership or IConnect, makes a lookup in the map return null rather than
     * an empty list.
     */
    private void defineSyncTypesMap(
            HashMap<Class<?>, ArrayList<Integer>> syncableTypesMap) {

        // Twenty phone types are listed. TYPE_CUSTOM is not among them, even though
        // defineLocalisedTypes_Phone gives it a label.
        syncableTypesMap.put(IPhone.class, new ArrayList<Integer>(
                Arrays.asList(new Integer[] {
                        ContactsContract.CommonDataKinds.Phone.TYPE_HOME,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK,
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX,
                        ContactsContract.CommonDataKinds.Phone.TYPE_OTHER,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MAIN,
                        ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN,
                        ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME,
                        ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK,
                        ContactsContract.CommonDataKinds.Phone.TYPE_PAGER,
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MMS,
                        ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT,
                        ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD,
                        ContactsContract.CommonDataKinds.Phone.TYPE_TELEX,
                        ContactsContract.CommonDataKinds.Phone.TYPE_RADIO,
                        ContactsContract.CommonDataKinds.Phone.TYPE_ISDN,
                        ContactsContract.CommonDataKinds.Phone.TYPE_CAR,
                        ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK }
                )));
        syncableTypesMap.put(IPTTNumber.class, defineSyncTypesPttNumber());
        // The postal and email lists leave out TYPE_CUSTOM, and the email list also leaves out
        // TYPE_MOBILE, although both receive labels further down.
        syncableTypesMap.put(IStructuredPostal.class, new ArrayList<Integer>(
                Arrays.asList(new Integer[] {
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME,
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK,
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER
                })));
        syncableTypesMap.put(IEmail.class, new ArrayList<Integer>(
                Arrays.asList(new Integer[] {
                        ContactsContract.CommonDataKinds.Email.TYPE_HOME,
                        ContactsContract.CommonDataKinds.Email.TYPE_WORK,
                        ContactsContract.CommonDataKinds.Email.TYPE_OTHER
                })));
        // Only birthday and anniversary are syncable; Event.TYPE_OTHER and TYPE_CUSTOM are
        // labelled but absent here.
        syncableTypesMap.put(IEvent.class, new ArrayList<Integer>(
                Arrays.asList(new Integer[] {
                        ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY,
                        ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY
                })));
        syncableTypesMap.put(IWebsite.class, new ArrayList<Integer>(
                Arrays.asList(new Integer[] {
                        ContactsContract.CommonDataKinds.Website.TYPE_HOME,
                        ContactsContract.CommonDataKinds.Website.TYPE_WORK,
                        ContactsContract.CommonDataKinds.Website.TYPE_OTHER,
                        ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE,
                        ContactsContract.CommonDataKinds.Website.TYPE_BLOG,
                        ContactsContract.CommonDataKinds.Website.TYPE_PROFILE,
                        ContactsContract.CommonDataKinds.Website.TYPE_FTP
                })));
        // Only TYPE_WORK is listed, while the organization labels also cover TYPE_OTHER and
        // TYPE_CUSTOM.
        syncableTypesMap.put(IOrganization.class, new ArrayList<Integer>(
                Arrays.asList(new Integer[] {
                        ContactsContract.CommonDataKinds.Organization.TYPE_WORK
                })));
        // Unlike the other entries, the IIM list holds Im.PROTOCOL_* values rather than Im.TYPE_*
        // values, whereas the IM type labels set in initialise are keyed by Im.TYPE_*. The
        // trailing null is a real element, so contains(null) on this list returns true.
        syncableTypesMap.put(IIM.class, new ArrayList<Integer>(
                Arrays.asList(new Integer[] {
                        ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM,
                        ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK,
                        ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER,
                        ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN,
                        ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE,
                        ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO,
                        ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING,
                        ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ,
                        ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ,
                        null
                })));
    }

    /**
     * Returns a drawable resource id from this app's R class, not a loaded image; the SIM variant
     * below works the same way.
     */
    @Override
    public int getDefaultPhoneAccountPhotoResourceId() {
        return R.drawable.ic_account_phone;
    }

    @Override
    public int getDefaultSimAccountPhotoResourceId() {
        return R.drawable.ic_account_sim;
    }

    /**
     * Returns the live map, not a copy, so a change made by one caller is seen by every later
     * caller; the result is null before initialise.
     */
    @Override
    public HashMap<Class<?>, ArrayList<Integer>> getSyncableTypeMap() {
        return syncableTypesMap;
    }

    /**
     * Abstract, so each concrete factory decides which IPTTNumber implementation to build;
     * CPTTNumberBase only receives its labels here.
     */
    @Override
    abstract public IPTTNumber createPTTNumber() throws TransactionFactoryException;

    /**
     * The new id and the context's ContentResolver are passed to CAddressbookBase.update, and that
     * call's result is what is returned. This needs a live Context and may throw
     * TransactionFactoryException, unlike the raw-contact and group id factories, which only
     * construct.
     */
    @Override
    public CContactId createContactID(long contactId) throws TransactionFactoryException {
        return CAddressbookBase.update(
                new CContactId(contactId), getContext().getContentResolver());
    }

    /**
     * Same path as the long overload, but the CContactId is built from a contact Uri before going
     * through CAddressbookBase.update.
     */
    @Override
    public CContactId createContactID(Uri contactUri) throws TransactionFactoryException {
        return CAddressbookBase.update(
                new CContactId(contactUri), getContext().getContentResolver());
    }

    /**
     * Create an a IRawContactId to access the Rawcontact with the provided id
     *
     * @param id rawcontact id to access
     * @return IRawContactId that hold the Unique Identifier
     */
    @Override
    public CRawContactId createRawContactID(long id) {
        // Declared to return CRawContactId rather than the interface, so code holding this class
        // gets the concrete type without a cast; the Uri overload returns IRawContactId.
        return new CRawContactId(id);
    }

    /**
     * Create an a IRawContactId to access the RawContact at the given uri
     *
     * @param uri of the RawContact
     * @return IRawContactId that hold the Unique Identifier
     */
    @Override
    public IRawContactId createRawContactID(Uri uri) {
        // Goes through CRawContactId(Uri), which parses the id from the Uri's last path segment,
        // so the Uri must end in a numeric id.
        return new CRawContactId(uri);
    }

    /**
     * Create an a IGroupId to access the group with the provided id
     *
     * @param id group id to access
     * @return IGroupId that hold the Unique Identifier
     */
    @Override
    public IGroupId createGroupID(long id) {
        // Unlike createContactID, this makes no ContentResolver call; the group id object is only
        // constructed.
        return new CGroupId(id);
    }

    /**
     * Create an a IGroupId to access the group at the given uri
     *
     * @param uri of the group
     * @return IGroupId that hold the Unique Identifier
     */
    @Override
    public IGroupId createGroupID(Uri uri) {
        return new CGroupId(uri);
    }

    /**
     * Creates a new instance of {@link IRawContact} bound to the default Phone Accounts
     * @return The new {@link IRawContact} instance
     */
    @Override
    public IRawContact createRawContact() {
        // Delegates to the two-argument overload, so the default-account case and the
        // explicit-account case build the same kind of raw contact.
        return createRawContact(getDefaultPhoneAccountName(), getDefaultPhoneAccountType());
    }

    /**
     * Creates a new instance of {@link IRawContact} bound to the specified Account
     * @param accountName Account name
     * @param accountType Account type
     * @return The new {@link IRawContact} instance
     */
    @Override
    public IRawContact createRawContact(String accountName, String accountType) {
        return new CRawContact(accountName, accountType);
    }

    /**
     * Creates a new instance of {@link IRawContact} bound to the default Phone Account and
     * marked as owned by Connect
     * @return The new {@link IRawContact} instance
     */
    @Override
    public IRawContact createRawContactWithConnectOwnership() {
        // The cast holds as long as createRawContact() yields a CRawContact, as the base
        // implementation does; an override returning another IRawContact type would make it throw
        // ClassCastException.
        CRawContact rawContact = ((CRawContact)(this.createRawContact()));
        // SYNC1 is a generic column set aside for sync adapters, so the marker goes there without
        // touching user-visible fields; any check for this ownership must compare against this
        // exact string.
        rawContact.setStringAt(ContactsContract.RawContacts.SYNC1, "com.soldaria.android.ui/contact_identifier"); // Mark this raw as belonging to Connect
        return rawContact;
    }

    /**
     * Create a new instance of {@link IGroup} Specific to this
     * {@link ITransactionFactory} type
     *
     * @param accountName The key of the account associated with the group
     * @param title       The group title
     * @param readonly    true if the group is readonly
     * @return the group
     */
    @Override
    public IGroup createGroup(String accountName, String title, boolean readonly) {
        return new CGroup(accountName, title, readonly);
    }

    /**
     * Create a new instance of {@link IStructuredName} Specific to this
     * {@link ITransactionFactory} type
     *
     * @return the new IStructuredName
     */
    @Override
    public IStructuredName createName() {
        return new CStructuredName();
    }

    /**
     * Create a new instance of {@link IStructuredPostal} Specific to this
     * {@link ITransactionFactory} type
     *
     * @return the new IStructuredPostal
     */
    @Override
    public IStructuredPostal createPostal() {
        return new CStructuredPostal();
    }

    /**
     * Create a new instance of {@link IPhone} Specific to this
     * {@link ITransactionFactory} type
     *
     * @return the new IPhone
     */
    @Override
    public IPhone createPhone() {
        return new CPhone();
    }

    /**
     * Create a new instance of {@link IEmail} Specific to this
     * {@link ITransactionFactory} type
     *
     * @return the new IEmail
     */
    @Override
    public IEmail createEmail() {
        return new CEmail();
    }

    /**
     * Create a new instance of {@link IWebsite} Specific to this
     * {@link ITransactionFactory} type
     *
     * @return the new IWebsite
     */
    @Override
    public IWebsite createWebsite() {
        return new CWebsite();
    }

    /**
     * Create a new instance of {@link IEvent} Specific to this
     * {@link ITransactionFactory} type
     *
     * @return the new IEvent
     */
    @Override
    public IEvent createEvent() {
        return new CEvent();
    }

    /**
     * Create a new instance of {@link IOrganization} Specific to this
     * {@link ITransactionFactory} type
     *
     * @return the new IOrganization
     */
    @Override
    public IOrganization createOrganization() {
        return new COrganization();
    }

    /**
     * Create a new instance of {@link INote} Specific to this
     * {@link ITransactionFactory} type
     *
     * @return the new INote
     */
    @Override
    public INote createNote() {
        return new CNote();
    }

    /**
     * Create a new instance of {@link IIM} Specific to this
     * {@link ITransactionFactory} type
     *
     * @return the new IIM
     */
    @Override
    public IIM createIM() {
        return new CIM();
    }

    /**
     * Create a new instance of {@link IPhoto} Specific to this
     * {@link ITransactionFactory} type
     *
     * @return the new IPhoto
     */
    @Override
    public IPhoto createPhoto() {
        return new CPhoto();
    }

    /**
     * Create a new instance of {@link ISocial} Specific to this
     * {@link ITransactionFactory} type
     *
     * @return the new ISocial
     */
    @Override
    public ISocial createSocial() {
        return new CSocial();
    }

    /**
     * Create a new instance of {@link INickname} Specific to this
     * {@link ITransactionFactory} type
     *
     * @return the new INickname
     */
    @Override
    public INickname createNickname() {
        return new CNickname();
    }

    /**
     * Create a new instance of {@link IGroupMembership} Specific to this
     * {@link ITransactionFactory} type
     *
     * @param groupId The Id of the group
     * @return the new IGroupMembership
     */
    @Override
    public IGroupMembership createGroupMembership(IGroupId groupId) {
        // Two overloads exist: the group can be named by an IGroupId or by its id as a String, and
        // both build the same CGroupMembership type.
        return new CGroupMembership(groupId);
    }

    /**
     * Create a new instance of {@link IGroupMembership} Specific to this
     * {@link ITransactionFactory} type
     *
     * @param groupId The Id of the group
     * @return the new IGroupMembership
     */
    @Override
    public IGroupMembership createGroupMembership(String groupId) {
        return new CGroupMembership(groupId);
    }

    /**
     * Create a new instance of {@link IConnect} Specific to this
     * {@link ITransactionFactory} type
     *
     * @param mimeType  The mimetype of the connect
     * @param connectID the connect identifier
     * @return the new IConnect
     */
    @Override
    public IConnect createConnect(String mimeType, String connectID) {
        // The mime type and identifier are passed straight to CConnect; nothing here checks them
        // for null or empty values.
        return new CConnect(mimeType, connectID);
    }

    /**
     * Fills and returns the array it was given, keyed by Email.TYPE_* codes; TYPE_CUSTOM and
     * TYPE_MOBILE get labels here although the syncable email list holds only home, work and
     * other.
     */
    protected SparseArray<String> defineLocalisedTypes_Email(SparseArray<String> localisedTypes) {

        localisedTypes.put(ContactsContract.CommonDataKinds.Email.TYPE_HOME,
                getContext().getString(R.string.type_home));

        localisedTypes.put(ContactsContract.CommonDataKinds.Email.TYPE_WORK,
                getContext().getString(R.string.type_work));

        localisedTypes.put(ContactsContract.CommonDataKinds.Email.TYPE_OTHER,
                getContext().getString(R.string.type_other));

        localisedTypes.put(ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM,
                getContext().getString(R.string.type_custom));

        localisedTypes.put(ContactsContract.CommonDataKinds.Email.TYPE_MOBILE,
                getContext().getString(R.string.type_mobile));

        return localisedTypes;
    }

    /**
     * Only labels are defined for nicknames; the syncable map has no INickname entry.
     */
    protected SparseArray<String> defineLocalisedTypes_Nickname(SparseArray<String> localisedTypes) {

        localisedTypes.put(ContactsContract.CommonDataKinds.Nickname.TYPE_CUSTOM,
                getContext().getString(R.string.type_custom));

        localisedTypes.put(ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT,
                getContext().getString(R.string.nickname_type_default));

        localisedTypes.put(ContactsContract.CommonDataKinds.Nickname.TYPE_INITIALS,
                getContext().getString(R.string.nickname_type_initials));

        localisedTypes.put(ContactsContract.CommonDataKinds.Nickname.TYPE_MAIDEN_NAME,
                getContext().getString(R.string.nickname_type_maiden_name));

        localisedTypes.put(ContactsContract.CommonDataKinds.Nickname.TYPE_OTHER_NAME,
                getContext().getString(R.string.nickname_type_other_name));

        localisedTypes.put(ContactsContract.CommonDataKinds.Nickname.TYPE_SHORT_NAME,
                getContext().getString(R.string.nickname_type_short_name));

        return localisedTypes;
    }

    protected SparseArray<String> defineLocalisedTypes_Website(SparseArray<String> localisedTypes) {
        localisedTypes.put(ContactsContract.CommonDataKinds.Website.TYPE_HOME,
                getContext().getString(R.string.type_home));

        localisedTypes.put(ContactsContract.CommonDataKinds.Website.TYPE_WORK,
                getContext().getString(R.string.type_work));

        localisedTypes.put(ContactsContract.CommonDataKinds.Website.TYPE_OTHER,
                getContext().getString(R.string.type_other));

        localisedTypes.put(ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM,
                getContext().getString(R.string.type_custom));

        // Blog, profile, FTP and homepage all reuse the generic other label. Four distinct stored
        // codes therefore show the same text, while all four stay listed as syncable.
        localisedTypes.put(ContactsContract.CommonDataKinds.Website.TYPE_BLOG,
                getContext().getString(R.string.type_other));

        localisedTypes.put(ContactsContract.CommonDataKinds.Website.TYPE_PROFILE,
                getContext().getString(R.string.type_other));

        localisedTypes.put(ContactsContract.CommonDataKinds.Website.TYPE_FTP,
                getContext().getString(R.string.type_other));

        localisedTypes.put(ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE,
                getContext().getString(R.string.type_other));

        return localisedTypes;
    }

    protected SparseArray<String> defineLocalisedTypes_Event(SparseArray<String> localisedTypes) {
        // Insertion order does not matter here, because SparseArray keeps its keys sorted whatever
        // order they are put in.
        localisedTypes.put(ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY,
                getContext().getString(R.string.type_anniversary));

        localisedTypes.put(ContactsContract.CommonDataKinds.Event.TYPE_OTHER,
                getContext().getString(R.string.type_other));

        localisedTypes.put(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY,
                getContext().getString(R.string.type_birthday));

        localisedTypes.put(ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM,
                getContext().getString(R.string.type_custom));

        return localisedTypes;
    }

    /**
     * Four labels are set: the three syncable postal types plus TYPE_CUSTOM.
     */
    protected SparseArray<String> defineLocalisedTypes_StructuredPostal(SparseArray<String> localisedTypes) {
        localisedTypes.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME,
                getContext().getString(R.string.type_home));

        localisedTypes.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK,
                getContext().getString(R.string.type_work));

        localisedTypes.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER,
                getContext().getString(R.string.type_other));

        localisedTypes.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM,
                getContext().getString(R.string.type_custom));

        return localisedTypes;
    }

    /**
     * Twenty-one phone codes get labels: the twenty syncable ones plus TYPE_CUSTOM. Several share
     * text; for example TYPE_FAX_WORK, TYPE_FAX_HOME and TYPE_OTHER_FAX all map to the one fax
     * label.
     */
    protected SparseArray<String> defineLocalisedTypes_Phone(SparseArray<String> localisedTypes) {
        localisedTypes.put(Phone.TYPE_HOME,
                getContext().getString(R.string.type_home));

        localisedTypes.put(Phone.TYPE_MOBILE,
                getContext().getString(R.string.type_mobile));

        localisedTypes.put(Phone.TYPE_WORK,
                getContext().getString(R.string.type_work));

        localisedTypes.put(Phone.TYPE_WORK_MOBILE,
                getContext().getString(R.string.type_work_mobile));

        localisedTypes.put(Phone.TYPE_OTHER,
                getContext().getString(R.string.type_other));

        localisedTypes.put(Phone.TYPE_FAX_WORK,
                getContext().getString(R.string.type_fax));

        localisedTypes.put(Phone.TYPE_PAGER,
                getContext().getString(R.string.type_pager));

        localisedTypes.put(Phone.TYPE_WORK_PAGER,
                getContext().getString(R.string.type_work_pager));

        localisedTypes.put(Phone.TYPE_CUSTOM,
                getContext().getString(R.string.type_custom));

        localisedTypes.put(Phone.TYPE_FAX_HOME,
                getContext().getString(R.string.type_fax));

        localisedTypes.put(Phone.TYPE_OTHER_FAX,
                getContext().getString(R.string.type_fax));

        // From here to the end, ten less common phone types fall back to the same generic other
        // label that TYPE_OTHER uses.
        localisedTypes.put(Phone.TYPE_CALLBACK,
                getContext().getString(R.string.type_other));

        localisedTypes.put(Phone.TYPE_CAR,
                getContext().getString(R.string.type_other));

        localisedTypes.put(Phone.TYPE_COMPANY_MAIN,
                getContext().getString(R.string.type_other));

        localisedTypes.put(Phone.TYPE_ISDN,
                getContext().getString(R.string.type_other));

        localisedTypes.put(Phone.TYPE_MAIN,
                getContext().getString(R.string.type_other));

        localisedTypes.put(Phone.TYPE_RADIO,
                getContext().getString(R.string.type_other));

        localisedTypes.put(Phone.TYPE_TELEX,
                getContext().getString(R.string.type_other));

        localisedTypes.put(Phone.TYPE_TTY_TDD,
                getContext().getString(R.string.type_other));

        localisedTypes.put(Phone.TYPE_ASSISTANT,
                getContext().getString(R.string.type_other));

        localisedTypes.put(Phone.TYPE_MMS,
                getContext().getString(R.string.type_other));

        return localisedTypes;
    }

    protected SparseArray<String> defineLocalisedTypes_Organization(SparseArray<String> localisedTypes) {

        localisedTypes.put(ContactsContract.CommonDataKinds.Organization.TYPE_WORK,
                getContext().getString(R.string.type_work));

        localisedTypes.put(ContactsContract.CommonDataKinds.Organization.TYPE_OTHER,
                getContext().getString(R.string.type_other));

        localisedTypes.put(ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM,
                getContext().getString(R.string.type_custom));

        return localisedTypes;
    }

    /**
     * Keyed by Im.TYPE_* codes, which are a different code space from the protocol values in the
     * syncable IIM list and in the protocol table below.
     */
    protected SparseArray<String> defineLocalisedTypes_IM(SparseArray<String> localisedTypes) {
        localisedTypes.put(ContactsContract.CommonDataKinds.Im.TYPE_HOME,
                getContext().getString(R.string.type_home));

        localisedTypes.put(ContactsContract.CommonDataKinds.Im.TYPE_WORK,
                getContext().getString(R.string.type_work));

        localisedTypes.put(ContactsContract.CommonDataKinds.Im.TYPE_OTHER,
                getContext().getString(R.string.type_other));

        localisedTypes.put(ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM,
                getContext().getString(R.string.type_custom));

        return localisedTypes;
    }

    // Keys are the IM protocol values in their string form
    protected HashMap<String, String> defineLocalisedProtocols_IM(HashMap<String, String> localisedProtocols) {
        // Only six keys get a protocol-specific name; the keys "4", "6", "8" and "-1" share the
        // generic other-protocol label. A protocol text outside these ten keys has no entry, so
        // HashMap.get returns null. A lookup must use the decimal text, e.g. String.valueOf(5)
        // gives "5".
        localisedProtocols.put("0",
                getContext().getString(R.string.im_protocol_aim));

        localisedProtocols.put("1",
                getContext().getString(R.string.im_protocol_msn));

        localisedProtocols.put("2",
                getContext().getString(R.string.im_protocol_yahoo));

        localisedProtocols.put("3",
                getContext().getString(R.string.im_protocol_skype));

        localisedProtocols.put("5",
                getContext().getString(R.string.im_protocol_google_talk));

        localisedProtocols.put("7",
                getContext().getString(R.string.im_protocol_jabber));

        localisedProtocols.put("4",
                getContext().getString(R.string.im_protocol_other));

        localisedProtocols.put("6",
                getContext().getString(R.string.im_protocol_other));

        localisedProtocols.put("8",
                getContext().getString(R.string.im_protocol_other));

        localisedProtocols.put("-1",
                getContext().getString(R.string.im_protocol_other));

        return localisedProtocols;
    }

    @Override
    public Collection<IStructuredName> filterOnName(Collection<IDataEntry> source, Collection<IStructuredName> destination) {
        // Appends matching entries to destination without clearing it and returns that same
        // collection, so results can build up across calls. A null entry in source fails
        // instanceof and is skipped, while a null source throws NullPointerException.
        for (IDataEntry entry : source) {
            // Matching is by interface, so an entry implementing two data interfaces is picked up
            // by both corresponding filters.
            if (entry instanceof IStructuredName) {
                destination.add((IStructuredName) entry);
            }
        }
        return destination;
    }

    @Override
    public Collection<IStructuredPostal> filterOnPostal(Collection<IDataEntry> source, Collection<IStructuredPostal> destination) {
        for (IDataEntry entry : source) {
            if (entry instanceof IStructuredPostal) {
                destination.add((IStructuredPostal) entry);
            }
        }
        return destination;
    }

    @Override
    public Collection<IPhone> filterOnPhone(Collection<IDataEntry> source, Collection<IPhone> destination) {
        for (IDataEntry entry : source) {
            if (entry instanceof IPhone) {
                destination.add((IPhone) entry);
            }
        }
        return destination;
    }

    @Override
    public Collection<IPTTNumber> filterOnPTT(Collection<IDataEntry> source, Collection<IPTTNumber> destination) {
        // Matched by the IPTTNumber interface, so whatever implementation a subclass's
        // createPTTNumber returns is found here as well.
        for (IDataEntry entry : source) {
            if (entry instanceof IPTTNumber) {
                destination.add((IPTTNumber) entry);
            }
        }
        return destination;
    }

    @Override
    public Collection<IEmail> filterOnEmail(Collection<IDataEntry> source, Collection<IEmail> destination) {
        for (IDataEntry entry : source) {
            if (entry instanceof IEmail) {
                destination.add((IEmail) entry);
            }
        }
        return destination;
    }

    @Override
    public Collection<IEvent> filterOnEvent(Collection<IDataEntry> source, Collection<IEvent> destination) {
        for (IDataEntry entry : source) {
            if (entry instanceof IEvent) {
                destination.add((IEvent) entry);
            }
        }
        return destination;
    }

    @Override
    public Collection<IWebsite> filterOnWebsite(Collection<IDataEntry> source, Collection<IWebsite> destination) {
        for (IDataEntry entry : source) {
            if (entry instanceof IWebsite) {
                destination.add((IWebsite) entry);
            }
        }
        return destination;
    }

    @Override
    public Collection<IOrganization> filterOnOrganization(Collection<IDataEntry> source, Collection<IOrganization> destination) {
        for (IDataEntry entry : source) {
            if (entry instanceof IOrganization) {
                destination.add((IOrganization) entry);
            }
        }
        return destination;
    }

    @Override
    public Collection<INote> filterOnNote(Collection<IDataEntry> source, Collection<INote> destination) {
        for (IDataEntry entry : source) {
            if (entry instanceof INote) {
                destination.add((INote) entry);
            }
        }
        return destination;
    }

    @Override
    public Collection<IIM> filterOnIM(Collection<IDataEntry> source, Collection<IIM> destination) {
        for (IDataEntry entry : source) {
            if (entry instanceof IIM) {
                destination.add((IIM) entry);
            }
        }
        return destination;
    }

    @Override
    public Collection<ISocial> filterOnSocial(Collection<IDataEntry> source, Collection<ISocial> destination) {
        for (IDataEntry entry : source) {
            if (entry instanceof ISocial) {
                destination.add((ISocial) entry);
            }
        }
        return destination;
    }

    @Override
    public Collection<INickname> filterOnNickname(Collection<IDataEntry> source, Collection<INickname> destination) {
        for (IDataEntry entry : source) {
            if (entry instanceof INickname) {
                destination.add((INickname) entry);
            }
        }
        return destination;
    }

    @Override
    public Collection<IGroupMembership> filterOnGroupMembership(Collection<IDataEntry> source, Collection<IGroupMembership> destination) {
        // As in every filter here, matching entries go into destination in the iteration order of
        // source.
        for (IDataEntry entry : source) {
            if (entry instanceof IGroupMembership) {
                destination.add((IGroupMembership) entry);
            }
        }
        return destination;
    }

    @Override
    public Collection<IPhoto> filterOnPhoto(Collection<IDataEntry> source, Collection<IPhoto> destination) {
        // A source with no IPhoto entries leaves destination unchanged and returns it as passed,
        // not a new empty collection.
        for (IDataEntry entry : source) {
            if (entry instanceof IPhoto) {
                destination.add((IPhoto) entry);
            }
        }
        return destination;
    }

    @Override
    public Collection<IConnect> filterOnConnect(Collection<IDataEntry> source, Collection<IConnect> destination) {
        // For example, a list source of [phone, connect, email] adds only the connect entry to
        // destination.
        for (IDataEntry entry : source) {
            if (entry instanceof IConnect) {
                destination.add((IConnect) entry);
            }
        }
        return destination;
    }
}
