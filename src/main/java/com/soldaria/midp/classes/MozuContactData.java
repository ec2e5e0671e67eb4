/*
 * Wraps one contact record held as numbered properties in an underlying property object, and gives
 * typed getters and setters for each field ID. The constructors either build a full set of default
 * fields or wrap an existing property object. Both then call onPopulateComplete to rebuild the
 * cached state derived from the fields: parsed service links, parsed SNUID entries, the has-phone
 * and has-PTT flags, and the name override for the ME contact. Array setters store null for empty
 * input and keep those caches current as fields change. Helpers fold names and addresses into one
 * freeform string and back, and copyNonPimDataTo merges link, SNUID and profile data into another
 * contact.
 */
package com.soldaria.midp.classes;

import android.net.Uri;

import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.settings.AvailableDestinations;
import com.soldaria.android.utils.Ln;
import com.soldaria.midp.CogArrayData;
import com.soldaria.midp.CogBlobData;
import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.CogPropertyData;
import com.soldaria.midp.CogStringData;
import com.soldaria.midp.CogUIntData;
import com.soldaria.midp.SerializableSparseArray;
import com.soldaria.midp.contacts.ContactList;
import com.soldaria.midp.contacts.ContactsManager;
import com.soldaria.midp.util.Util;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Vector;

import net.cp.contacts.impl.CContactId;

/**
 * Contact structure
 */
@Deprecated
public class MozuContactData extends CogAbstractObject implements Serializable, Comparable<MozuContactData> {

    private static final long serialVersionUID = 0x1L;
    /**
     * Returned by getClassID, so every instance of this class reports the same class ID of 5000.
     */
    public static final long CLASSID = 5000;

    // Cached Values
    private final Vector<ServiceLink> iServiceLinks = new Vector<ServiceLink>();
    /**
     * Parsed cache of the SN_UID strings, rebuilt in place by updateSNUIDArray. Like iServiceLinks
     * above it, this vector is final and its getter hands out the same instance, so anyone holding
     * the reference sees each rebuild.
     */
    private final Vector<SNUID> iSNUIDs = new Vector<SNUID>();
    /**
     * Cached result of doCheckHasPhoneNumber. The phone, mobile and fax setters keep it current
     * through setHasPhoneNumber. Email and web fields never affect it.
     */
    private boolean iHasPhoneNumber = false;
    /**
     * Cached result of doCheckHasPTT. Only PTT1, PTT2 and PTT3 count; the SDG and talk group
     * fields never change it.
     */
    private boolean iHasPTT = false;

    /**
     * Returned by getVersion as the version of this property layout.
     */
    public static final int VERSION = 1;
    /**
     * Property IDs used as keys into the underlying property set. They are not declared in numeric
     * order (SUFFIX is 4, TITLE is 2), and together the constants below use each ID from 0 to 64
     * exactly once. A new field needs an unused ID, and NUMBER_OF_PROPS must still exceed it.
     */
    public static final int FIRST_NAME = 0;
    public static final int LAST_NAME = 1;
    public static final int SUFFIX = 4;
    public static final int TITLE = 2;
    public static final int MIDDLE_NAME = 3;
    public static final int EMAIL = 14;
    public static final int WORK_EMAIL = 15;
    public static final int OTHER_EMAIL = 16;
    public static final int HOME_PHONE = 5;
    public static final int WORK_PHONE = 6;
    public static final int OTHER_PHONE = 7;
    public static final int HOME_MOBILE = 8;
    public static final int WORK_MOBILE = 9;
    public static final int OTHER_MOBILE = 10;
    public static final int HOME_FAX = 11;
    public static final int WORK_FAX = 12;
    public static final int OTHER_FAX = 13;
    public static final int BIRTHDAY = 21;
    public static final int CATEGORY = 22;
    public static final int WEB_SITE = 17;
    public static final int COMPANY = 18;
    public static final int JOB_TITLE = 19;
    public static final int DEPARTMENT = 20;
    public static final int NOTES = 24;
    public static final int PHOTO = 23;
    public static final int SKYPE_ADDRESS = 59;
    public static final int QQ_ADDRESS = 60;
    public static final int YAHOO_ADDRESS = 58;
    public static final int GOOGLE_ADDRESS = 56;
    public static final int ICQ_ADDRESS = 61;
    public static final int JABBER_ADDRESS = 62;
    public static final int AIM_ADDRESS = 63;
    public static final int WINDOWS_LIVE_ADDRESS = 57;
    public static final int PTT1 = 25;
    public static final int PTT2 = 26;
    public static final int PTT3 = 27;
    public static final int PTT_SDG = 28;
    public static final int PTT_TALKGROUP = 29;
    public static final int SERVICE_LINK = 31;
    public static final int STATUS = 30;
    public static final int SN_UID = 32;
    public static final int DAB_PROFILE_USER = 33;
    public static final int HOME_STREET = 34;
    public static final int HOME_STREET2 = 35;
    public static final int HOME_STREET3 = 36;
    public static final int HOME_CITY = 37;
    public static final int HOME_STATE = 38;
    public static final int HOME_ZIP = 39;
    public static final int HOME_COUNTRY = 40;
    public static final int WORK_STREET = 41;
    public static final int WORK_STREET2 = 42;
    public static final int WORK_STREET3 = 43;
    public static final int WORK_CITY = 44;
    public static final int WORK_STATE = 45;
    public static final int WORK_ZIP = 46;
    public static final int WORK_COUNTRY = 47;
    public static final int OTHER_STREET = 48;
    public static final int OTHER_STREET2 = 49;
    public static final int OTHER_STREET3 = 50;
    public static final int OTHER_CITY = 51;
    public static final int OTHER_STATE = 52;
    public static final int OTHER_ZIP = 53;
    public static final int OTHER_COUNTRY = 54;
    public static final int MODIFY_TIME = 55;
    public static final int REVISION = 64;
    /**
     * The property count is derived from REVISION because REVISION holds the highest ID: 64 + 1 =
     * 65 slots. An ID added above 64 would need this expression changed, or the new property would
     * fall outside getNumberOfProps.
     */
    public static final int NUMBER_OF_PROPS = REVISION + 1;

    /**
     * Every single-string field built by the full constructor starts with this value, including
     * MODIFY_TIME and REVISION.
     */
    public static final String DEFAULT_CONTACT_FIELD_STRING = CogStringData.DEFAULT_STRING;

    /**
     * Each SERVICE_LINK entry has the form NAME|ID1:ID2:ID3|URL. Splitting on the pipe must give
     * exactly three tokens, and these indexes pick out the name, the ID group and the URL.
     */
    public static final int NUM_SERVICE_LINK_COMPONENT_TOKENS = 3;
    public static final int SERVICE_LINK_COMPONENT_NAME = 0;
    public static final int SERVICE_LINK_COMPONENT_IDS = 1;
    public static final int SERVICE_LINK_COMPONENT_URL = 2;

    /**
     * The ID group is split on ':' and must give exactly three tokens. Only the configuration ID
     * at index 1 is parsed into the cached ServiceLink.
     */
    public static final int NUM_SERVICE_LINK_ID_TOKENS = 3;
    public static final int SERVICE_LINK_COMPONENT_IDS_MAIN_ID = 0;
    public static final int SERVICE_LINK_COMPONENT_IDS_CONFIGURATION_ID = 1;
    public static final int SERVICE_LINK_COMPONENT_IDS_PRIORITY = 2;

    /**
     * String.split takes a regular expression, and a bare "|" there is an alternation of two empty
     * patterns that matches at every position. The Java literal "\\|" yields the regex \| , which
     * matches only the literal pipe. Both SERVICE_LINK and SN_UID parsing use it.
     */
    public static final String REGEX_ESC_DOWN = "\\|"; // the regex that escapes the pipe character

    /**
     * One shared comparator instance serves every compareTo call.
     */
    private static final ContactComparator comparator = new ContactComparator();

    // Lock for setting contacts or contact-related data.
    public static Object contactsLock = new Object();

    /**
     * Passed to initialiseObject by the full constructor as the object's priority.
     */
    public static final int DEFAULT_PRIORITY = 500;

    // Used for selecting contacts.
    public boolean selected;

    /**
     * These overrides describe this type to the superclass: no object state, 65 property slots,
     * class ID 5000 and version 1.
     */
    protected long getObjectState() {
        return CogObjectData.NO_OBJECT_STATE;
    }

    protected int getNumberOfProps() {
        return NUMBER_OF_PROPS;
    }

    public long getClassID() {
        return CLASSID;
    }

    protected long getVersion() {
        return VERSION;
    }

    /**
     * The constructor adds all of its defaults through this override, so every field of a newly
     * built contact starts out flagged as updated.
     */
    protected void addProperty(CogPropertyData p) {
        super.addProperty(p);
        // Added properties are always marked as updated.
        p.setUpdated();
    }

    /**
     * Passes -1 as the source ID.
     */
    public MozuContactData(long objID) {
        this(-1L, objID);
    }

    /**
     * createEmpty is false here, so every default field is created.
     */
    public MozuContactData(long srcID, long objID) {
        this(srcID, objID, false);
    }

    /**
     * When createEmpty is true, every field except REVISION is skipped, and the object holds only
     * the properties added later. In both cases the IDs are initialised, the caches are computed,
     * and skipping of empty properties is switched on.
     */
    public MozuContactData(long srcID, long objID, boolean createEmpty) {
        super();
        if (!createEmpty) {
            // Name fields start with the default string.
            addProperty(new CogStringData(FIRST_NAME, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(LAST_NAME, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(TITLE, DEFAULT_CONTACT_FIELD_STRING));

            // Each array property starts as a Vector with capacity 0 that grows one element at a
            // time. The 2L argument is passed unchanged to every array property. The same two
            // values are reassigned before each block and are still 0 and 1 when the
            // instant-messaging arrays below reuse them.
            int arrayInitSize = 0;
            int arrayIncrementSize = 1;
            addProperty(new CogArrayData(CATEGORY, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(EMAIL, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(HOME_FAX, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(HOME_MOBILE, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(HOME_PHONE, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(OTHER_EMAIL, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(OTHER_PHONE, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(OTHER_MOBILE, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(OTHER_FAX, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(PTT1, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(PTT2, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(PTT3, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(PTT_SDG, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(PTT_TALKGROUP, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(SERVICE_LINK, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(SN_UID, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(WEB_SITE, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(WORK_EMAIL, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(WORK_FAX, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(WORK_MOBILE, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            arrayInitSize = 0;
            arrayIncrementSize = 1;
            addProperty(new CogArrayData(WORK_PHONE, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            // The photo starts as a blob property created with no data.
            addProperty(new CogBlobData(PHOTO));

            addProperty(new CogStringData(COMPANY, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(DEPARTMENT, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(DAB_PROFILE_USER, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(JOB_TITLE, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(NOTES, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(STATUS, DEFAULT_CONTACT_FIELD_STRING));
            // The birthday starts at 0, which getBirthday returns until a real value is set.
            addProperty(new CogUIntData(BIRTHDAY, 0));

            addProperty(new CogStringData(HOME_STREET, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(HOME_STREET2, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(HOME_STREET3, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(HOME_CITY, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(HOME_STATE, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(HOME_ZIP, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(HOME_COUNTRY, DEFAULT_CONTACT_FIELD_STRING));

            addProperty(new CogStringData(WORK_STREET, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(WORK_STREET2, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(WORK_STREET3, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(WORK_CITY, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(WORK_STATE, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(WORK_ZIP, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(WORK_COUNTRY, DEFAULT_CONTACT_FIELD_STRING));

            addProperty(new CogStringData(OTHER_STREET, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(OTHER_STREET2, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(OTHER_STREET3, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(OTHER_CITY, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(OTHER_STATE, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(OTHER_ZIP, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(OTHER_COUNTRY, DEFAULT_CONTACT_FIELD_STRING));

            addProperty(new CogStringData(MIDDLE_NAME, DEFAULT_CONTACT_FIELD_STRING));
            addProperty(new CogStringData(SUFFIX, DEFAULT_CONTACT_FIELD_STRING));

            addProperty(new CogStringData(MODIFY_TIME, DEFAULT_CONTACT_FIELD_STRING));

            // These instant-messaging arrays reuse the last values of arrayInitSize and
            // arrayIncrementSize, which are still 0 and 1.
            addProperty(new CogArrayData(GOOGLE_ADDRESS, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            addProperty(new CogArrayData(WINDOWS_LIVE_ADDRESS, 2L,
                    new Vector(arrayInitSize, arrayIncrementSize)));

            addProperty(new CogArrayData(YAHOO_ADDRESS, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            addProperty(new CogArrayData(SKYPE_ADDRESS, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            addProperty(new CogArrayData(QQ_ADDRESS, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            addProperty(new CogArrayData(ICQ_ADDRESS, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            addProperty(new CogArrayData(JABBER_ADDRESS, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));

            addProperty(new CogArrayData(AIM_ADDRESS, 2L, new Vector(
                    arrayInitSize, arrayIncrementSize)));
        }
        // REVISION sits outside the createEmpty branch, so every contact built by this constructor
        // has it. Smart flag 4L is set on it before it is added.
        CogPropertyData cpd = new CogStringData(REVISION, DEFAULT_CONTACT_FIELD_STRING);
        cpd.setSmartFlag(4L);
        addProperty(cpd);

        // updateNameForMe reads getObjectID, so the IDs are initialised here before
        // onPopulateComplete computes the caches.
        initialiseObject(srcID, objID, DEFAULT_PRIORITY);
        selected = false;
        onPopulateComplete();

        // Ensure contact objects do not save empty fields.
        CogObjectData theObj = getCogObject();
        // Only this constructor sets the flag. The wrapping constructor below leaves the setting
        // of the passed object as it was.
        theObj.setSkipEmptyProperties(true);
    }

    /**
     * Wraps an existing property object without adding any properties or calling initialiseObject.
     * The object is assigned to the inherited obj field, and the caches are then computed from its
     * current contents.
     */
    public MozuContactData(CogObjectData obj) {
        super();
        this.obj = obj;
        onPopulateComplete();
        selected = false;
    }

    /**
     * Recomputes every cached value from the current fields. Call it again after properties are
     * loaded into obj by any route other than the setters here, or the link lists and flags go
     * stale. updateNameForMe runs last and may overwrite the name fields.
     */
    public void onPopulateComplete() {
        // Fill SERVICE_LINK
        updateServiceLinkArray();
        updateSNUIDArray();
        updateHasPhoneNumber();
        updateHasPTT();
        updateNameForMe();
    };

    /**
     * The name accessors read and write plain single-string properties. The setters update no
     * cache.
     */
    @Deprecated
    public String getFirstname() {
        return (getString(FIRST_NAME));
    }

    @Deprecated
    public String getLastname() {
        return (getString(LAST_NAME));
    }

    @Deprecated
    public String getTitle() {
        return (getString(TITLE));
    }

    @Deprecated
    public String getMiddleName() {
        return getString(MIDDLE_NAME);
    }

    @Deprecated
    public String getSuffix() {
        return getString(SUFFIX);
    }
    
    /**
     * The array getters return whatever the inherited getStringArray yields for the ID. The
     * setters turn empty input into null, so callers may see null where an empty array was stored.
     */
    public String[] getHomePhone() {
        return (getStringArray(HOME_PHONE));
    }

    public String[] getOtherPhone() {
        return (getStringArray(OTHER_PHONE));
    }

    public String[] getOtherMobile() {
        return (getStringArray(OTHER_MOBILE));
    }

    public String[] getOtherFax() {
        return (getStringArray(OTHER_FAX));
    }

    public String[] getHomeMobile() {
        return (getStringArray(HOME_MOBILE));
    }

    public String[] getHomeFax() {
        return (getStringArray(HOME_FAX));
    }

    public String[] getEmail() {
        return (getStringArray(EMAIL));
    }

    public String[] getWorkEmail() {
        return (getStringArray(WORK_EMAIL));
    }

    public String[] getOtherEmail() {
        return (getStringArray(OTHER_EMAIL));
    }

    /**
     * Returns 0 for a contact built by the full constructor until setBirthday is called.
     */
    public long getBirthday() {
        return (getLong(BIRTHDAY));
    }

    public String[] getWorkPhone() {
        return (getStringArray(WORK_PHONE));
    }

    public String[] getWorkMobile() {
        return (getStringArray(WORK_MOBILE));
    }

    public String[] getWorkFax() {
        return (getStringArray(WORK_FAX));
    }

    public String[] getWebSite() {
        return (getStringArray(WEB_SITE));
    }

    public String getCompany() {
        return (getString(COMPANY));
    }

    public String getJobTitle() {
        return (getString(JOB_TITLE));
    }

    public String getDepartment() {
        return (getString(DEPARTMENT));
    }

    public String getStatus() {
        return getString(STATUS);
    }
    
    public String[] getCategory() {
        return (getStringArray(CATEGORY));
    }

    public String getNotes() {
        return (getString(NOTES));
    }

    public String getRevision() {
        return getString(REVISION);
    }

    public String getModifyTime() {
        return (getString(MODIFY_TIME));
    }

    public byte[] getPhoto() {
        // We don't cache the image data!
        return (getBlob(PHOTO));
    }

    public String[] getWindowsLiveAddress() {
        return (getStringArray(WINDOWS_LIVE_ADDRESS));
    }

    public String[] getYahooAddress() {
        return (getStringArray(YAHOO_ADDRESS));
    }

    public String[] getSkypeAddress() {
        return (getStringArray(SKYPE_ADDRESS));
    }

    public String[] getQQAddress() {
        return (getStringArray(QQ_ADDRESS));
    }

    public String[] getGoogleAddress() {
        return (getStringArray(GOOGLE_ADDRESS));
    }

    public String[] getICQAddress() {
        return (getStringArray(ICQ_ADDRESS));
    }

    public String[] getJabberAddress() {
        return (getStringArray(JABBER_ADDRESS));
    }

    public String[] getAimAddress() {
        return (getStringArray(AIM_ADDRESS));
    }
    
    /**
     * These overrides forward to the superclass unchanged, so the inherited accessors are public
     * on this type.
     */
    public byte[] getBlob(int propId) {
        return super.getBlob(propId);
    }

    public String[] getStringArray(int propId) {
        return super.getStringArray(propId);
    }

    public long getLong(int propId) {
        return super.getLong(propId);
    }

    public Long getSingleSourceId(int propId) {
        return super.getSingleSourceId(propId);
    }

    public Long[] getSourceIds(int propId) {
        return super.getSourceIds(propId);
    }

    public void setSingleSourceId(int propId, Long value) {
        super.setSingleSourceId(propId, value);
    }

    public void setSourceIds(int propId, Long[] value) {
        super.setSourceIds(propId, value);
    }
    
    public void setLong(int propId, long value) {
        super.setLong(propId, value);
    }

    /**
     * This overload refreshes no cache. isConnected still follows DAB_PROFILE_USER at once,
     * because it reads the field live.
     */
    public void setString(int propId, String value) {
        super.setString(propId, value);
    }

    /**
     * Writes the value, then sets the source IDs to a one-element array holding src_id. If the
     * property then reports default and resetIfDefault is true, the source IDs are cleared to null
     * instead. A null src_id still gives the array {null} when no reset happens.
     */
    public void setString(int propId, String value, Long src_id, boolean resetIfDefault) {
        super.setString(propId, value);
        Long[] src_ids = {src_id};
        if( (isDefault(propId)) && (true == resetIfDefault) ) {
            src_ids = null;
        }
        super.setSourceIds(propId, src_ids);        
    }
    
    /**
     * Only SERVICE_LINK and SN_UID have caches rebuilt here. The phone and PTT flags are kept by
     * the field-specific setters such as setHomePhone and setPTT1, not by this method.
     */
    public void setStringArray(int propId, String[] value) {
        super.setStringArray(propId, value);
        switch(propId) {
            case SERVICE_LINK:
                updateServiceLinkArray();
                break;
            case SN_UID:
                updateSNUIDArray();
                break;
            default:
                break;
        }
    }

    /**
     * Calls the superclass directly, so unlike the two-argument overload it rebuilds neither the
     * SERVICE_LINK nor the SN_UID cache. The src_ids array is stored as given unless the reset
     * rule replaces it with null.
     */
    public void setStringArray(int propId, String[] value, Long[] src_ids, boolean resetIfDefault) {
        super.setStringArray(propId, value);
        if( (isDefault(propId)) && (true == resetIfDefault) ) {
            src_ids = null;
        }
        super.setSourceIds(propId, src_ids);
    }

    /**
     * With no underlying object, every property counts as default.
     */
    public boolean isDefault(int propID) {
        boolean isDefault = true;
        if( null != obj ) {
            isDefault = obj.isDefault(propID);
        }
        return(isDefault);
    }
    
    public String[] getPTT1() {
        return (getStringArray(PTT1));
    }

    public String[] getPTT2() {
        return (getStringArray(PTT2));
    }

    public String[] getPTT3() {
        return (getStringArray(PTT3));
    }

    public String[] getSDG() {
        return (getStringArray(PTT_SDG));
    }

    public String[] getTalkGroup() {
        return (getStringArray(PTT_TALKGROUP));
    }
    
    /**
     * Returns the cached flag, which is only as current as the last setter or onPopulateComplete
     * call.
     */
    public boolean hasPhoneNumber() {
        return (iHasPhoneNumber);
    }
    
    public boolean hasPTT() {
        return (iHasPTT);
    }

    public String[] getServiceLink() {
        return(getStringArray(SERVICE_LINK));
    }
    
    public String[] getSNUID() {
        return(getStringArray(SN_UID));
    }

    /**
     * Linear scan for an exact match. String.equals makes it case-sensitive.
     */
    public boolean containsSnUid(String snuid) {
        String[] sunids = getSNUID();
        boolean contains = false;
        for(int i = 0; i<sunids.length; i++) {
            if(sunids[i].equals(snuid)) {
                contains = true;
                break;
            }
        }
        return(contains);
    }
    
    public String getDABProfileUser() {
        return(getString(DAB_PROFILE_USER));
    }

    /**
     * Connected means the DAB profile user field is non-null and non-empty.
     */
    public boolean isConnected() {
        boolean connected = false;
        if(getDABProfileUser()!=null && getDABProfileUser().length()>0) {
            connected = true;
        }
        return connected;
    }
    
    @Deprecated
    public void setFirstname(String firstname) {
        setString(FIRST_NAME, firstname);
    }

    @Deprecated
    public void setLastname(String lastname) {
        setString(LAST_NAME, lastname);
    }

    @Deprecated
    public void setTitle(String title) {
        setString(TITLE, title);
    }

    @Deprecated
    public void setMiddleName(String middleName) {
        setString(MIDDLE_NAME, middleName);
    }

    @Deprecated
    public void setSuffix(String suffix) {
        setString(SUFFIX, suffix);
    }
    
    /**
     * Input counts as empty when it is null, has length 0, or every element is null or "". Empty
     * input is stored as null and triggers a flag recheck. Any other array is stored as given,
     * empty elements included, and sets the flag directly. For example, {"", null} stores null,
     * while {"", "555"} stores both elements.
     */
    public void setHomePhone(String[] homePhones) {
        if( isStringArrayFieldEmpty(homePhones) ) {
            setStringArray(HOME_PHONE, null);
            setHasPhoneNumber(false);
            
        } else {
            setStringArray(HOME_PHONE, homePhones);        
            setHasPhoneNumber(true);
        }
    }

    /**
     * Same null-on-empty rule and phone flag handling as setHomePhone.
     */
    public void setOtherPhone(String[] otherPhones) {
        if( isStringArrayFieldEmpty(otherPhones) ) {
            setStringArray(OTHER_PHONE, null);
            setHasPhoneNumber(false);
            
        } else {
            setStringArray(OTHER_PHONE, otherPhones);        
            setHasPhoneNumber(true);
        }
    }

    public void setOtherMobile(String[] otherMobiles) {
        if( isStringArrayFieldEmpty(otherMobiles) ) {
            setStringArray(OTHER_MOBILE, null);
            setHasPhoneNumber(false);
            
        } else {
            setStringArray(OTHER_MOBILE, otherMobiles);        
            setHasPhoneNumber(true);
        }
    }

    public void setOtherFax(String[] otherFaxes) {
        if( isStringArrayFieldEmpty(otherFaxes) ) {
            setStringArray(OTHER_FAX, null);
            setHasPhoneNumber(false);
            
        } else {
            setStringArray(OTHER_FAX, otherFaxes);        
            setHasPhoneNumber(true);
        }
    }

    public void setHomeMobile(String[] homeMobiles) {
        if( isStringArrayFieldEmpty(homeMobiles) ) {
            setStringArray(HOME_MOBILE, null);
            setHasPhoneNumber(false);
            
        } else {
            setStringArray(HOME_MOBILE, homeMobiles);        
            setHasPhoneNumber(true);
        }
    }

    public void setHomeFax(String[] homeFaxes) {
        if( isStringArrayFieldEmpty(homeFaxes) ) {
            setStringArray(HOME_FAX, null);
            setHasPhoneNumber(false);
            
        } else {
            setStringArray(HOME_FAX, homeFaxes);        
            setHasPhoneNumber(true);
        }
    }

    /**
     * Same null-on-empty rule as the phone setters, but email fields never touch the has-phone
     * flag.
     */
    public void setEmail(String[] email) {
        if( isStringArrayFieldEmpty(email) ) {
            setStringArray(EMAIL, null);
        } else {
            setStringArray(EMAIL, email);
        }
    }

    public void setWorkEmail(String[] workEmail) {

        if( isStringArrayFieldEmpty(workEmail) ) {
            setStringArray(WORK_EMAIL, null);
        } else {
            setStringArray(WORK_EMAIL, workEmail);
        }
    }

    public void setOtherEmail(String[] otherEmail) {
        if( isStringArrayFieldEmpty(otherEmail) ) {
            setStringArray(OTHER_EMAIL, null);
        } else {
            setStringArray(OTHER_EMAIL, otherEmail);
        }
    }

    public void setBirthday(long birthday) {
        setLong(BIRTHDAY, birthday);
    }

    /**
     * Same null-on-empty rule and phone flag handling as setHomePhone.
     */
    public void setWorkPhone(String[] workPhone) {
        if( isStringArrayFieldEmpty(workPhone) ) {
            setStringArray(WORK_PHONE, null);
            setHasPhoneNumber(false);
            
        } else {
            setStringArray(WORK_PHONE, workPhone);        
            setHasPhoneNumber(true);
        }
    }

    public void setWorkMobile(String[] workMobiles) {
        if( isStringArrayFieldEmpty(workMobiles) ) {
            setStringArray(WORK_MOBILE, null);
            setHasPhoneNumber(false);
            
        } else {
            setStringArray(WORK_MOBILE, workMobiles);        
            setHasPhoneNumber(true);
        }
    }

    public void setWorkFax(String[] workFaxes) {
        if( isStringArrayFieldEmpty(workFaxes) ) {
            setStringArray(WORK_FAX, null);
            setHasPhoneNumber(false);
            
        } else {
            setStringArray(WORK_FAX, workFaxes);        
            setHasPhoneNumber(true);
        }
    }

    /**
     * Same null-on-empty rule as the email setters.
     */
    public void setWebSite(String[] webSite) {
        if( isStringArrayFieldEmpty(webSite) ) {
            setStringArray(WEB_SITE, null);
        } else {
            setStringArray(WEB_SITE, webSite);
        }
    }

    public void setCompany(String company) {
        setString(COMPANY, company);
    }

    public void setJobTitle(String jobTitle) {
        setString(JOB_TITLE, jobTitle);
    }

    public void setDepartment (String department) {
        setString(DEPARTMENT, department);
    }
        
    public void setStatus (String status) {
        setString(STATUS, status);
    }
    
    /**
     * Stores the array as given, with no empty check, so an empty array is not replaced by null
     * here.
     */
    public void setCategory (String[] category) {
        setStringArray(CATEGORY, category);
    }

    public void setNotes(String notes) {
        setString(NOTES, notes);
    }
    
    public void setRevision(String revision) {
        setString(REVISION, revision);
    }
    
    /**
     * The argument is not used; this returns the same value as getRevision().
     */
    public String getRevision(String revision) {
        return getString(REVISION);
    }
    
    /**
     * Does nothing when there is no underlying object. Otherwise the object resets REVISION to its
     * default.
     */
    public void resetRevision() {
        if(null != obj)
            obj.setToDefault(REVISION);
    }
    
    public void setModifyTime(String modifyTime) {
        setString(MODIFY_TIME, modifyTime);
    }

    public void setPhoto(byte[] photo) {
        setBlob(PHOTO, photo);
    }
    
    /**
     * The instant-messaging setters follow the null-on-empty rule and affect no flag.
     */
    public void setWindowsLiveAddress(String[] windowsLiveAddress) {
        if( isStringArrayFieldEmpty(windowsLiveAddress) ) {
            setStringArray(WINDOWS_LIVE_ADDRESS, null);
        } else {
            setStringArray(WINDOWS_LIVE_ADDRESS, windowsLiveAddress);
        }
    }

    public void setYahooAddress(String[] yahooAddress) {
        if( isStringArrayFieldEmpty(yahooAddress) ) {
            setStringArray(YAHOO_ADDRESS, null);
        } else {
            setStringArray(YAHOO_ADDRESS, yahooAddress);
        }
    }

    public void setSkypeAddress(String[] skypeAddress) {
        if( isStringArrayFieldEmpty(skypeAddress) ) {
            setStringArray(SKYPE_ADDRESS, null);
        } else {
            setStringArray(SKYPE_ADDRESS, skypeAddress);
        }
    }

    public void setQQAddress(String[] qqAddress) {
        if( isStringArrayFieldEmpty(qqAddress) ) {
            setStringArray(QQ_ADDRESS, null);
        } else {
            setStringArray(QQ_ADDRESS, qqAddress);
        }
    }

    public void setGoogleAddress(String[] googleAddress) {
        if( isStringArrayFieldEmpty(googleAddress) ) {
            setStringArray(GOOGLE_ADDRESS, null);
        } else {
            setStringArray(GOOGLE_ADDRESS, googleAddress);
        }
    }

    public void setICQAddress(String[] icqAddress) {
        if( isStringArrayFieldEmpty(icqAddress) ) {
            setStringArray(ICQ_ADDRESS, null);
        } else {
            setStringArray(ICQ_ADDRESS, icqAddress);
        }
    }

    public void setJabberAddress(String[] jabberAddress) {
        if( isStringArrayFieldEmpty(jabberAddress) ) {
            setStringArray(JABBER_ADDRESS, null);
        } else {
            setStringArray(JABBER_ADDRESS, jabberAddress);
        }
    }

    public void setAimAddress(String[] aimAddress) {
        if( isStringArrayFieldEmpty(aimAddress) ) {
            setStringArray(AIM_ADDRESS, null);
        } else {
            setStringArray(AIM_ADDRESS, aimAddress);
        }
    }

    /**
     * Stores the array as given, then updates the PTT flag from element 0 only. For example, if
     * PTT1 holds {"x"} and setPTT2(null) is called, setHasPTT(false) sees the flag set, rechecks
     * all three fields, finds PTT1 valid, and the flag stays true.
     */
    public void setPTT1(String[] ptt1) {
        setStringArray(PTT1, ptt1);
        setHasPTT(isStringArrayFieldValid(ptt1));
    }

    public void setPTT2(String[] ptt2) {
        setStringArray(PTT2, ptt2);
        setHasPTT(isStringArrayFieldValid(ptt2));
    }

    public void setPTT3(String[] ptt3) {
        setStringArray(PTT3, ptt3);
        setHasPTT(isStringArrayFieldValid(ptt3));
    }
    
    /**
     * SDG and talk group values are stored without touching the PTT flag.
     */
    public void setSDG(String[] sdg) {
        setStringArray(PTT_SDG, sdg);
    }

    public void setTalkGroup(String[] talkGroup) {
        setStringArray(PTT_TALKGROUP, talkGroup);
    }

    /**
     * Goes through setStringArray, so the ServiceLink cache is rebuilt from the new strings.
     */
    public void setServiceLink(String[] serviceLink) {
        setStringArray(SERVICE_LINK, serviceLink);
    }
    
    /**
     * Goes through setStringArray, so the SNUID cache is rebuilt.
     */
    public void setSNUID(String[] snuid) {
        setStringArray(SN_UID, snuid);
    }
    
    public void setDABProfileUser(String dabProfileUser) {
        setString(DAB_PROFILE_USER, dabProfileUser);
    }
    
    /**
     * Replaces the whole source ID map on the underlying object. Does nothing when there is none.
     */
    public void setSourceIds(
            SerializableSparseArray<Long[]> source_ids)
    {
        if(null != obj) { obj.setSourceIds(source_ids); }
    }

    /**
     * Returns null when there is no underlying object.
     */
    public SerializableSparseArray<Long[]> getSourceIds() {
        SerializableSparseArray<Long[]> source_ids = null;
        if(null != obj) {
            source_ids = obj.getSourceIds();
        }
        return(source_ids);
    }
    
    /**
     * The address accessors read and write plain single-string properties with no cache involved.
     */
    public String getHomeStreet() {
        return(getString(HOME_STREET));
    }

    public void setHomeStreet(String homeStreet) {
        setString(HOME_STREET, homeStreet);
    }

    public String getHomeStreet2() {
        return(getString(HOME_STREET2));
    }

    public void setHomeStreet2(String homeStreet2) {
        setString(HOME_STREET2, homeStreet2);
    }

    public String getHomeStreet3() {
        return(getString(HOME_STREET3));
    }

    public void setHomeStreet3(String homeStreet3) {
        setString(HOME_STREET3, homeStreet3);
    }
    
    public String getHomeCity() {
        return(getString(HOME_CITY));
    }

    public void setHomeCity(String homeCity) {
        setString(HOME_CITY, homeCity);
    }
    
    public String getHomeState() {
        return(getString(HOME_STATE));
    }

    public void setHomeState(String homeState) {
        setString(HOME_STATE, homeState);
    }
    
    public String getHomeZip() {
        return(getString(HOME_ZIP));
    }

    public void setHomeZip(String homeZip) {
        setString(HOME_ZIP, homeZip);
    }

    public String getHomeCountry() {
        return(getString(HOME_COUNTRY));
    }

    public void setHomeCountry(String homeCountry) {
        setString(HOME_COUNTRY, homeCountry);
    }

    public String getWorkStreet() {
        return(getString(WORK_STREET));
    }

    public void setWorkStreet(String workStreet) {
        setString(WORK_STREET, workStreet);
    }

    public String getWorkStreet2() {
        return(getString(WORK_STREET2));
    }

    public void setWorkStreet2(String workStreet2) {
        setString(WORK_STREET2, workStreet2);
    }

    public String getWorkStreet3() {
        return(getString(WORK_STREET3));
    }

    public void setWorkStreet3(String workStreet3) {
        setString(WORK_STREET3, workStreet3);
    }
    
    public String getWorkCity() {
        return(getString(WORK_CITY));
    }

    public void setWorkCity(String workCity) {
        setString(WORK_CITY, workCity);
    }
    
    public String getWorkState() {
        return(getString(WORK_STATE));
    }

    public void setWorkState(String workState) {
        setString(WORK_STATE, workState);
    }
    
    public String getWorkZip() {
        return(getString(WORK_ZIP));
    }

    public void setWorkZip(String workZip) {
        setString(WORK_ZIP, workZip);
    }

    public String getWorkCountry() {
        return(getString(WORK_COUNTRY));
    }

    public void setWorkCountry(String workCountry) {
        setString(WORK_COUNTRY, workCountry);
    }

    public String getOtherStreet() {
        return(getString(OTHER_STREET));
    }

    public void setOtherStreet(String otherStreet) {
        setString(OTHER_STREET, otherStreet);
    }

    public String getOtherStreet2() {
        return(getString(OTHER_STREET2));
    }

    public void setOtherStreet2(String otherStreet2) {
        setString(OTHER_STREET2, otherStreet2);
    }

    public String getOtherStreet3() {
        return(getString(OTHER_STREET3));
    }

    public void setOtherStreet3(String otherStreet3) {
        setString(OTHER_STREET3, otherStreet3);
    }

    public String getOtherCity() {
        return(getString(OTHER_CITY));
    }

    public void setOtherCity(String otherCity) {
        setString(OTHER_CITY, otherCity);
    }

    public String getOtherState() {
        return(getString(OTHER_STATE));
    }

    public void setOtherState(String otherState) {
        setString(OTHER_STATE, otherState);
    }

    public String getOtherZip() {
        return(getString(OTHER_ZIP));
    }

    public void setOtherZip(String otherZip) {
        setString(OTHER_ZIP, otherZip);
    }

    public String getOtherCountry() {
        return(getString(OTHER_COUNTRY));
    }

    public void setOtherCountry(String otherCountry) {
        setString(OTHER_COUNTRY, otherCountry);
    }
    
    /**
     * Builds a single-line dump of the fields for logging. It reads every field, including the
     * photo blob.
     */
    public String toString() {
        
        StringBuffer sb = new StringBuffer();
        
        sb.append("MozuContactData")
            .append(" getContactId(): ")
            .append(" getModifyTime(): ").append(getModifyTime())
            .append(" getTitle(): ").append(getTitle())
            .append(" getFirstname(): ").append(getFirstname())
            .append(" getMiddleName(): ").append(getMiddleName())
            .append(" getLastname(): ").append(getLastname())
            .append(" getSuffix(): ").append(getSuffix())
            .append(" getHomePhone(): ").append(getHomePhone())
            .append(" getHomeMobile(): ").append(getHomeMobile())
            .append(" getHomeFax(): ").append(getHomeFax())
            .append(" getEmail(): ").append(getEmail())
            .append(" getBusinessEmail(): ").append(getWorkEmail())
            .append(" getOtherEmail(): ").append(getOtherEmail())
            .append(" getBirthday(): ").append(getBirthday())
            .append(" getWorkPhone(): ").append(getWorkPhone())
            .append(" getWorkMobile(): ").append(getWorkMobile())
            .append(" getWorkFax(): ").append(getWorkFax())
            .append(" getOtherPhone(): ").append(getOtherPhone())
            .append(" getOtherMobile(): ").append(getOtherMobile())
            .append(" getOtherFax(): ").append(getOtherFax())
            .append(" getWebSite(): ").append(getWebSite())
            .append(" getCompany(): ").append(getCompany())
            .append(" getJobTitle(): ").append(getJobTitle())
            .append(" getDepartment(): ").append(getDepartment())
            .append(" getStatus(): ").append(getStatus())
            .append(" getCategory(): ").append(getCategory())
            .append(" getNotes(): ").append(getNotes())
            .append(" getIcon(): ").append(getPhoto())
            .append(" getPTT1(): ").append(getPTT1())
            .append(" getPTT2(): ").append(getPTT2())
            .append(" getPTT3(): ").append(getPTT3())
            .append(" getSDG(): ").append(getSDG())
            .append(" getTalkGroup(): ")
            .append(" getServiceLink(): ").append(getServiceLink())
            .append(" getSNUID(): ").append(getSNUID())
            .append(" getDABProfileUser(): ").append(getDABProfileUser())
            .append(" getHomeCity(): ").append(getHomeCity())
            .append(" getHomeCountry(): ").append(getHomeCountry())
            .append(" getHomeState(): ").append(getHomeState())
            .append(" getHomeStreet(): ").append(getHomeStreet())
            .append(" getHomeStreet2(): ").append(getHomeStreet2())
            .append(" getHomeStreet3(): ").append(getHomeStreet3())
            .append(" getHomeZip(): ").append(getHomeZip())
            .append(" getOtherCity(): ").append(getOtherCity())
            .append(" getOtherCountry(): ").append(getOtherCountry())
            .append(" getOtherState(): ").append(getOtherState())
            .append(" getOtherStreet(): ").append(getOtherStreet())
            .append(" getOtherStreet2(): ").append(getOtherStreet2())
            .append(" getOtherStreet3(): ").append(getOtherStreet3())
            .append(" getOtherZip(): ").append(getOtherZip())
            .append(" getWorkCity(): ").append(getWorkCity())
            .append(" getWorkCountry(): ").append(getWorkCountry())
            .append(" getWorkState(): ").append(getWorkState())
            .append(" getWorkStreet(): ").append(getWorkStreet())
            .append(" getWorkStreet2(): ").append(getWorkStreet2())
            .append(" getWorkStreet3(): ").append(getWorkStreet3())
            .append(" getWorkZip(): ").append(getWorkZip())
        ;
        return sb.toString();
    }
     
    /**
     * Copies each field from contact through this class's setters. Empty arrays therefore become
     * null, the phone and PTT flags are updated, and the SNUID and link caches are rebuilt. Source
     * IDs are copied last. The instant-messaging addresses, REVISION and selected are not among
     * the copied fields.
     */
    public void set(MozuContactData contact) {
        setTitle(contact.getTitle());
        setFirstname(contact.getFirstname());
        setMiddleName(contact.getMiddleName());
        setLastname(contact.getLastname());
        setSuffix(contact.getSuffix());
        setWorkPhone(contact.getWorkPhone());
        setWorkMobile(contact.getWorkMobile());
        setWorkFax(contact.getWorkFax());
        setHomePhone(contact.getHomePhone());
        setHomeMobile(contact.getHomeMobile());
        setHomeFax(contact.getHomeFax());
        setOtherPhone(contact.getOtherPhone());
        setOtherMobile(contact.getOtherMobile());
        setOtherFax(contact.getOtherFax());
        setEmail(contact.getEmail());
        setWorkEmail(contact.getWorkEmail());
        setOtherEmail(contact.getOtherEmail());
        setBirthday(contact.getBirthday());
        setWebSite(contact.getWebSite());
        setCompany(contact.getCompany());
        setJobTitle(contact.getJobTitle());
        setDepartment(contact.getDepartment());
        setStatus(contact.getStatus());
        setCategory(contact.getCategory());
        setNotes(contact.getNotes());
        setPTT1(contact.getPTT1());
        setPTT2(contact.getPTT2());
        setPTT3(contact.getPTT3());
        setSDG(contact.getSDG());
        setTalkGroup(contact.getTalkGroup());
        setDABProfileUser(contact.getDABProfileUser());
        setSNUID(contact.getSNUID());
        setServiceLink(contact.getServiceLink());
        setHomeCity(contact.getHomeCity());
        setHomeCountry(contact.getHomeCountry());
        setHomeState(contact.getHomeState());
        setHomeStreet(contact.getHomeStreet());
        setHomeStreet2(contact.getHomeStreet2());
        setHomeStreet3(contact.getHomeStreet3());
        setHomeZip(contact.getHomeZip());
        setOtherCity(contact.getOtherCity());
        setOtherCountry(contact.getOtherCountry());
        setOtherState(contact.getOtherState());
        setOtherStreet(contact.getOtherStreet());
        setOtherStreet2(contact.getOtherStreet2());
        setOtherStreet3(contact.getOtherStreet3());
        setOtherZip(contact.getOtherZip());
        setWorkCity(contact.getWorkCity());
        setWorkCountry(contact.getWorkCountry());
        setWorkState(contact.getWorkState());
        setWorkStreet(contact.getWorkStreet());
        setWorkStreet2(contact.getWorkStreet2());
        setWorkStreet3(contact.getWorkStreet3());
        setWorkZip(contact.getWorkZip());
        setPhoto(contact.getPhoto());
        setModifyTime(contact.getModifyTime());
        setSourceIds(contact.getSourceIds());
    }

    /**
     * Returns the live cached vector, not a copy. It is cleared and refilled whenever SERVICE_LINK
     * is set.
     */
    public Vector<ServiceLink> getServiceLinks() {
        return(iServiceLinks);
    }

    public Vector<SNUID> getSNUIDs() {
        return(iSNUIDs);
    }
	
    /**
     * A full recompute, used by onPopulateComplete. The setters use the cheaper setHasPhoneNumber
     * instead.
     */
    protected void updateHasPhoneNumber() {
        iHasPhoneNumber = doCheckHasPhoneNumber();
    }

    /**
     * True when element 0 of any phone, mobile or fax field is non-null and non-empty. Later
     * elements are not examined.
     */
    protected boolean doCheckHasPhoneNumber() {
        return(isStringArrayFieldValid(getHomePhone()) || isStringArrayFieldValid(getWorkPhone()) || isStringArrayFieldValid(getOtherPhone())
                || isStringArrayFieldValid(getHomePhone()) || isStringArrayFieldValid(getWorkMobile()) || isStringArrayFieldValid(getHomeMobile())
                || isStringArrayFieldValid(getOtherMobile()) || isStringArrayFieldValid(getWorkFax()) || isStringArrayFieldValid(getHomeFax())
                || isStringArrayFieldValid(getOtherFax()));
    }

    /**
     * Clearing one field cannot prove that the other fields are empty, so false triggers a full
     * recheck, and only when the flag is currently true. Example: home {"1"} and work {"2"} are
     * both set, then setHomePhone(null) runs; the flag was true, the recheck finds work valid, and
     * it stays true. If the flag was already false, nothing happens.
     */
    protected void setHasPhoneNumber(boolean iHasPhoneNumber) {
        if( true == iHasPhoneNumber ) {
            this.iHasPhoneNumber = iHasPhoneNumber;
            
        } else { 
            if( true == this.iHasPhoneNumber ) {
                this.iHasPhoneNumber = doCheckHasPhoneNumber();
            }
        }
    }
    
    /**
     * A full recompute from the three PTT fields, used by onPopulateComplete.
     */
    protected void updateHasPTT() {
        iHasPTT = doCheckHasPTT();
    }
    
    /**
     * True when element 0 of PTT1, PTT2 or PTT3 is non-null and non-empty.
     */
    protected boolean doCheckHasPTT() {
        return(isStringArrayFieldValid(getPTT1()) 
                || isStringArrayFieldValid(getPTT2()) 
                || isStringArrayFieldValid(getPTT3()));
    }
    
    /**
     * Same asymmetric rule as setHasPhoneNumber: true is set at once, and false rechecks only when
     * the flag is currently set.
     */
    protected void setHasPTT(boolean iHasPTT) {
        if( true == iHasPTT ) {
            this.iHasPTT = iHasPTT;
            
        } else { 
            if( true == this.iHasPTT ) {
                this.iHasPTT = doCheckHasPTT();
            }
        }
    }
    
    /**
     * Rebuilds the ServiceLink cache from the SERVICE_LINK strings. Entries with the wrong token
     * count are logged and skipped. Any exception, such as a NumberFormatException from a
     * non-numeric configuration ID, silently drops that entry, and the loop goes on with the next
     * one.
     */
    private void updateServiceLinkArray() {
        String[] serviceLinks = getServiceLink(); // format: SERVICE_NAME|ID1:ID2:ID3|SERVICE_URL
        Ln.d( "MozuContactData.SERVICE_LINK updated: " + serviceLinks );
        // Cleared first so the cache holds only entries parsed from the current strings.
        iServiceLinks.clear();
        
        for(int i = 0; i < serviceLinks.length; i++) {
            try {
                ServiceLink link = new ServiceLink(this);
                Ln.d( "MozuContactData.updateServiceLinkArray() parsing: " + serviceLinks[i] );

                // split drops trailing empty strings. An entry ending in a pipe, such as
                // "a|1:2:3|", gives two tokens and is skipped. A pipe inside the URL gives more
                // than three tokens and is also skipped.
                String[] serviceLinkComponents = serviceLinks[i].split(REGEX_ESC_DOWN); // the pipe character must be escaped in the regex
                if( serviceLinkComponents.length != NUM_SERVICE_LINK_COMPONENT_TOKENS ) {
                    Ln.w("MozuContactData.updateServiceLinkArray() parse error: serviceLinkComponents.length = " + serviceLinkComponents.length);
                    continue;
                }
                
                // Colons matter only inside the middle token, so a URL containing ':' does not
                // disturb this count.
                String[] serviceLinkIds = serviceLinkComponents[SERVICE_LINK_COMPONENT_IDS].split(":");
                if( serviceLinkIds.length != NUM_SERVICE_LINK_ID_TOKENS ) {
                    Ln.w("MozuContactData.updateServiceLinkArray() parse error: serviceLinkIds.length = " + serviceLinkIds.length);
                    continue;
                }
                // Only the configuration ID is assigned. For "chat|10:20:30|u" the link gets
                // configurationId 20, while the name, main ID, priority and URL are not stored on
                // it.
                link.configurationId = Long.parseLong(
                        serviceLinkIds[SERVICE_LINK_COMPONENT_IDS_CONFIGURATION_ID]);
                iServiceLinks.add(link);
                Ln.d( "MozuContactData.updateServiceLinkArray() added Link Id: " + link.configurationId);
                
            } catch (Exception e) {}
        }
    }

    private void updateSNUIDArray() {
        // Cleared first, then refilled. A null array or null entries leave nothing behind, and
        // entries that parseSNUID rejects are dropped after it logs them.
        iSNUIDs.clear();
        String[] snuids = getSNUID();
        if(snuids != null) {
            for (int i = 0; i < snuids.length; i++) {
                String raw = snuids[i];
                if(raw != null) {
                    SNUID snuid = parseSNUID(raw);
                    if (snuid != null) {
                        iSNUIDs.add(snuid);
                    }
                }
            }
        }
    }
    
    /*
     * This function will take a single entry name for a ME contact and set the name fields
     */
    public void setNameFromFreeform(String entryName)
    {
        // The whole string goes into the first name and the other name parts are blanked.
        // updateNameForMe then replaces the first name with the default ME name if this object
        // maps to the ME contact.
        setFirstname(entryName);
        setTitle("");
        setMiddleName("");
        setLastname("");
        setSuffix("");
        updateNameForMe();
    }
    
    public String getFreeformName() 
    {
        // The parts are passed to the formatter in the order last, first, middle, title, suffix.
        String[] contactFields = {
                this.getLastname(),
                this.getFirstname(),
                this.getMiddleName(),
                this.getTitle(),
                this.getSuffix(),
                };
        
        String entryDisplay = ContactList.getFormattedNameFromArray(contactFields);
        return entryDisplay;
    }
    
    /*
     * This function will take a single entry home address for a ME contact and set the address fields
     */
    public void setHomeAddressFromFreeform(String address)
    {
        // The whole string goes into the street field and the other home address parts are
        // blanked, so a later getFreeformHomeAddress returns that string unchanged.
        setHomeStreet(address);
        setHomeStreet2("");
        setHomeStreet3("");
        setHomeCity("");
        setHomeState("");
        setHomeZip("");
        setHomeCountry("");
    }
    
    public String getFreeformHomeAddress() 
    {
    	// Joins the non-empty parts in the order street, street2, street3, city, state, zip,
    	// country. The separator ",\n" is added only between parts that are present. Example:
    	// street "A", city "B", the rest empty or null, gives "A,\nB". With every part empty the
    	// result is "".
    	StringBuffer addressDisplay = new StringBuffer();
    	String s = this.getHomeStreet();
        if (s != null && s.length() > 0)
        	addressDisplay.append(s);
        s = this.getHomeStreet2();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        s = this.getHomeStreet3();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        s = this.getHomeCity();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        s = this.getHomeState();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        s = this.getHomeZip();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        s = this.getHomeCountry();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        
        String entryDisplay = addressDisplay.toString();
        return entryDisplay;
    }
    
    /*
     * This function will take a single entry work address for a ME contact and set the address fields
     */
    public void setWorkAddressFromFreeform(String address)
    {
        // Work counterpart of setHomeAddressFromFreeform; all text goes into the street field.
        setWorkStreet(address);
        setWorkStreet2("");
        setWorkStreet3("");
        setWorkCity("");
        setWorkState("");
        setWorkZip("");
        setWorkCountry("");
    }
    
    public String getFreeformWorkAddress() 
    {
    	// Same joining rule as getFreeformHomeAddress, applied to the work fields.
    	StringBuffer addressDisplay = new StringBuffer();
    	String s = this.getWorkStreet();
        if (s != null && s.length() > 0)
        	addressDisplay.append(s);
        s = this.getWorkStreet2();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        s = this.getWorkStreet3();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        s = this.getWorkCity();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        s = this.getWorkState();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        s = this.getWorkZip();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        s = this.getWorkCountry();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        
        String entryDisplay = addressDisplay.toString();
        return entryDisplay;    
    }
    
    /*
     * This function will take a single entry Other address for a ME contact and set the address fields
     */
    public void setOtherAddressFromFreeform(String address)
    {
        // Other-address counterpart of setHomeAddressFromFreeform.
        setOtherStreet(address);
        setOtherStreet2("");
        setOtherStreet3("");
        setOtherCity("");
        setOtherState("");
        setOtherZip("");
        setOtherCountry("");
    }

    public String getFreeformOtherAddress() 
    {
    	// Same joining rule as getFreeformHomeAddress, applied to the other-address fields.
    	StringBuffer addressDisplay = new StringBuffer();
    	String s = this.getOtherStreet();
        if (s != null && s.length() > 0)
        	addressDisplay.append(s);
        s = this.getOtherStreet2();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        s = this.getOtherStreet3();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        s = this.getOtherCity();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        s = this.getOtherState();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        s = this.getOtherZip();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        s = this.getOtherCountry();
        if (s != null && s.length() > 0)
        {
        	if (addressDisplay.length() > 0)
        	{
        		addressDisplay.append(",\n");
        	}
        	addressDisplay.append(s);
        }
        
        String entryDisplay = addressDisplay.toString();
        return entryDisplay;    
    }
    
    /**
     * Only element 0 is examined, so {"", "x"} is not valid here even though
     * isStringArrayFieldEmpty calls it non-empty.
     */
    protected boolean isStringArrayFieldValid(String[] array) {
        return((null != array) 
                && (array.length > 0) 
                && (null != array[0]) 
                && (array[0].length() > 0));
    }

    /**
     * Scans until the first non-null, non-empty element. {null, "", ""} is empty and {"", "x"} is
     * not; null and zero-length arrays are empty.
     */
    protected boolean isStringArrayFieldEmpty(String[] array) {
        boolean empty = true;
        if((null == array) || (array.length <= 0)) { empty = true; }
        else {
            for(int i=0; (i<array.length) && (true == empty); i++) {
                if((null != array[i]) && (array[i].length() > 0)) {
                    empty = false;
                }
            }
        }
        return(empty);
    }
    
    /**
     * associate this contact to a sn with the userid
     * @param aSN
     * @param aUserId
     */
    public void associateWithSN(AvailableDestinations.AvailDestination aSN, String aUserId) {
        // Appends the formatted entry after a copy of the existing entries; no duplicate check is
        // made. For example, {"a|1"} becomes {"a|1", new}. setSNUID then rebuilds the SNUID cache.
        String[] oldSnuid = getSNUID();
        String[] newSnuid = new String[oldSnuid.length+1];
        for(int i=0; i<newSnuid.length; i++) {
            if(i==newSnuid.length-1) { 
                newSnuid[i] = formatSNUID(aSN, aUserId);
            } else {
                newSnuid[i] = oldSnuid[i];
            }
        }
        setSNUID(newSnuid);
    }
    
    public static String formatSNUID(AvailableDestinations.AvailDestination destination, String userId) {
        // Joins the destination name and user ID with a pipe, which parseSNUID splits back apart.
        // A user ID containing '|' gives three tokens, and an empty user ID gives one after split
        // drops the trailing empty string, so parseSNUID rejects both.
        return(destination.getName() + "|" + userId);
    }
    
    /**
     * Accepts exactly two pipe-separated tokens and returns null for anything else, after logging
     * an error.
     */
    private SNUID parseSNUID(String str) {

        SNUID rv = null;
        String[] splitStr = str.split(REGEX_ESC_DOWN);
        if (splitStr.length == 2) {
            String SNName = splitStr[0];
            String userId = splitStr[1];
            
            rv = new SNUID(SNName, userId);

        } else {
            Ln.e("MozuContactData.parseSNUID() unable to parse: " + str);
        }
        return(rv);
    }
    
    /**
     * Looks up the PIM ID mapped to this object's ID and asks the address book whether it is the
     * ME contact. A null PIM ID or any exception, which is logged, counts as not ME. For the ME
     * contact the name fields are overwritten with the default ME display name, and this happens
     * on every onPopulateComplete.
     */
    protected void updateNameForMe() {
        boolean isMe = false;
        try {
            String pimId = Implementations.getObjectIdPimIdMap().getPIMId(getObjectID());
            if(null != pimId) {
                isMe = Implementations.getAddressBookV2().isMeContactId(new CContactId(Uri.parse(pimId)));
            }
        } catch (Exception ex) {
            Ln.e(ex, "Error determing if %s is ME contact", new Object[]{this});
        }
        if(true == isMe) {
            setFirstname(ContactsManager.defaultMeName.getDisplayName());
            setTitle("");
            setMiddleName("");
            setLastname("");
            setSuffix("");
        }
    }
    
    /**
     * Ordering comes entirely from the shared ContactComparator.
     */
    public int compareTo(MozuContactData other) {
        return(comparator.compare(this, other));
    }
    
    /**
     * Merges into the target the data that this code keeps beside the PIM fields. Service links
     * and SNUIDs become a duplicate-free union, the DAB profile user is copied only when the
     * target has none and this contact has one, and the modify time is refreshed when this
     * contact's is newer. The target's setters rebuild its link and SNUID caches.
     */
    public void copyNonPimDataTo(MozuContactData to) {

        //Merge SNUID
        to.setServiceLink(mergeStringArrays(to.getServiceLink(),
                this.getServiceLink()));
        to.setSNUID(mergeStringArrays(to.getSNUID(), this.getSNUID()));

        if (to.isConnected() == false && this.isConnected()) {
            to.setDABProfileUser(this.getDABProfileUser());
        }

        try {
            // Long.decode accepts decimal, a 0x or # hex prefix, and octal with a leading 0, so
            // "010" parses as 8. A value it cannot parse lands in the catch, and the target's
            // modify time is left as it was.
            long modifyTimeTo = Long.decode(to.getModifyTime()).longValue();
            long modifyTimeThis = Long.decode(this.getModifyTime()).longValue();
            if (modifyTimeThis > modifyTimeTo) {
                // The target receives the current time, not this contact's modify time.
                to.setModifyTime(Util.getCurrentTime_EpochAsSecs());
            }
        } catch (Exception e) {
            Ln.e(e, "copyNonPimDataTo", new Object[0]);
        }
    }

    /**
     * Builds the union through a HashSet, so duplicates across or within the two arrays are
     * dropped and the output order is unspecified. {"a","b"} and {"b","c"} give three elements a,
     * b and c in some order.
     */
    private String[] mergeStringArrays(String[] string1, String[] string2) {
        HashSet<String> myNum = new HashSet<String>();
        for (int i = 0; i < string1.length; i++) {
            myNum.add(string1[i]);
        }
        for (int i = 0; i < string2.length; i++) {
            myNum.add(string2[i]);
        }
        String[] newArray = new String[myNum.size()];
        myNum.toArray(newArray);

        return newArray;
    }
}
