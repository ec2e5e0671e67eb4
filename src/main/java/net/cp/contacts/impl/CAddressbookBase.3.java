package net.cp.contacts.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.DisplayNameSources;
import android.provider.ContactsContract.RawContacts;
import android.util.Pair;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.ITransactionFactory;
import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IDataEntryId;
import net.cp.contacts.abstraction.datatype.IEmail;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.impl.datatype.CConnect;
import net.cp.contacts.impl.datatype.CEmail;
import net.cp.contacts.impl.datatype.CEvent;
import net.cp.contacts.impl.datatype.CGroupMembership;
import net.cp.contacts.impl.datatype.CIM;
import net.cp.contacts.impl.datatype.CNickname;
import net.cp.contacts.impl.datatype.CNote;
import net.cp.contacts.impl.datatype.COrganization;
import net.cp.contacts.impl.datatype.CPhone;
import net.cp.contacts.impl.datatype.CPhoto;
import net.cp.contacts.impl.datatype.CSocial;
import net.cp.contacts.impl.datatype.CStructuredName;
import net.cp.contacts.impl.datatype.CStructuredPostal;
import net.cp.contacts.impl.datatype.CWebsite;

public class CAddressbookBase implements IAddressbook {

//<editor-fold defaultstate="collapsed" desc="Members">
    private static boolean supportsDisplayNameSource;
    protected ContentResolver iResolver;
//</editor-fold>

    /**
     * Reads the metadata of the contact: its raw contact ids with their versions,
     * and its name and photo source.
     *
     * @throws AddressbookException
     */
    private CContactMetadata readMetadata(IContactId aId, CContactMetadata aMetadata) throws AddressbookException {
        Cursor cursor = null;
        CContactId contactId = (CContactId) update(aId);
        CContactMetadata metadata = aMetadata == null ? new CContactMetadata() : aMetadata;
        if (aMetadata != null) {
            metadata.getRawContactIds().clear();
            metadata.resetChangedStates();
        }
        metadata.setId(contactId);

        try {
            String[] projection = {RawContacts._ID, RawContacts.VERSION};

            String selection = RawContacts.CONTACT_ID + "=? AND "
                    + RawContacts.DELETED + "=0";
            String[] selectionArgs = {String.valueOf(contactId.getId())};
            cursor = iResolver.query(RawContacts.CONTENT_URI, projection,
                    selection, selectionArgs, null);

            if (cursor != null) {
                int rawContactIdColumn = cursor.getColumnIndex(RawContacts._ID);
                int versionColumn = cursor.getColumnIndex(RawContacts.VERSION);
                Collection<IRawContactId> rawContactIds = metadata.getRawContactIds();
                HashMap<IRawContactId, Long> versionMap = new HashMap<IRawContactId, Long>();
                while (cursor.moveToNext()) {
                    long rawContactId = cursor.getLong(rawContactIdColumn);
                    CRawContactId cRawContactId = new CRawContactId(rawContactId);
                    rawContactIds.add(cRawContactId);

                    long version = cursor.getLong(versionColumn);
                    versionMap.put(cRawContactId, version);
                }

                metadata.setVersion(versionMap);
            }
        } catch (Exception e) {
            throw new AddressbookException("Unable to read metadata for: " + contactId.asString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        metadata.setNameSource(findNameSourceDataEntry(contactId));
        metadata.setPhotoSource(findPhotoSourceDataEntry(contactId));
        metadata.resetChangedStates();
        return metadata;
    }

    private Pair<IRawContactId, IDataEntryId> findPhotoSourceDataEntry(IContactId aContactId) {
        Pair<IRawContactId, IDataEntryId> nameSource = null;
        Uri photoUri = aContactId.getUri();

        String[] projection = {Contacts.PHOTO_ID};
        Cursor photoIdCursor = null;
        try {
            photoIdCursor = iResolver.query(photoUri, projection, null, null, null);
            if (photoIdCursor != null && photoIdCursor.moveToFirst()) {
                int columnIndex = photoIdCursor.getColumnIndex(Contacts.PHOTO_ID);
                long datarowId = photoIdCursor.getLong(columnIndex);
                if (datarowId > 0) {
                    long rawContactId = lookupRawContactIdFromDataRowId(datarowId);
                    IRawContactId rawContactIdObject = Implementations.getTransactionFactory().createRawContactID(rawContactId);
                    IDataEntryId dataEntryId = new CDataEntryId(datarowId);
                    nameSource = new Pair<IRawContactId, IDataEntryId>(rawContactIdObject, dataEntryId);
                }
            }
        } finally {
            if (photoIdCursor != null) {
                photoIdCursor.close();
            }
        }


        return nameSource;
    }

    /**
     * Looks for the dataEntry that corresponds to the name source of a contact. Returns null if no Source element was found
     *
     * @throws AddressbookException
     */
    private Pair<IRawContactId, IDataEntryId> findNameSourceDataEntry(IContactId aContactId) throws AddressbookException {
        Pair<IRawContactId, IDataEntryId> nameSource = null;
        if (supportsDisplayNameSource()) {
            Uri nameSourceUri = aContactId.getUri();

            String[] projection = {Contacts.DISPLAY_NAME_SOURCE};
            Cursor nameSourceCursor = null;
            try {
                nameSourceCursor = iResolver.query(nameSourceUri, projection, null, null, null);
                if (nameSourceCursor != null && nameSourceCursor.moveToFirst()) {
                    int nameSourceIndex = nameSourceCursor.getColumnIndex(Contacts.DISPLAY_NAME_SOURCE);
                    int nameSourceValue = nameSourceCursor.getInt(nameSourceIndex);
                    String sourceMIME = getMIMETYPEFromSource(nameSourceValue);
                    nameSource = findNameSourceDataEntry(aContactId, sourceMIME, nameSourceValue);
                }
            } catch (IllegalArgumentException e) {
                Ln.d(e);
            } finally {
                if (nameSourceCursor != null) {
                    nameSourceCursor.close();
                }
            }
        }
        return nameSource;
    }

    /**
     * Returns the corresponding MIMETYPE given the display name source
     */
    private String getMIMETYPEFromSource(int aSource) {
        String MIMEType = "";
        switch (aSource) {
            case DisplayNameSources.EMAIL:
                MIMEType = Email.CONTENT_ITEM_TYPE;
                break;
            case DisplayNameSources.NICKNAME:
                MIMEType = Nickname.CONTENT_ITEM_TYPE;
                break;
            case DisplayNameSources.ORGANIZATION:
                MIMEType = Organization.CONTENT_ITEM_TYPE;
                break;
            case DisplayNameSources.PHONE:
                MIMEType = Phone.CONTENT_ITEM_TYPE;
                break;
            case DisplayNameSources.STRUCTURED_NAME:
                MIMEType = CStructuredName.MIMETYPE;
                break;
            default:
                break;
        }
        return MIMEType;
    }

    private Pair<IRawContactId, IDataEntryId> findNameSourceDataEntry(IContactId aContactId, String aMIMEType, int aDisplayNameSource) throws AddressbookException {
        Pair<IRawContactId, IDataEntryId> nameSource = null;
        if (supportsMarkDefaultName()) {
            Uri displayNameUri = aContactId.getUri();
            String[] projection = {Contacts._ID, Contacts.DISPLAY_NAME};

            Cursor displayNameCursor = null;
            try {
                displayNameCursor = iResolver.query(displayNameUri, projection, null, null, null);
                if (displayNameCursor != null && displayNameCursor.moveToFirst()) {
                    int displayNameIndex = displayNameCursor.getColumnIndex(Contacts.DISPLAY_NAME);
                    int contactIdIndex = displayNameCursor.getColumnIndex(Contacts._ID);

                    long contactId = displayNameCursor.getLong(contactIdIndex);
                    String displayName = displayNameCursor.getString(displayNameIndex);
                    nameSource = findNameSourceDataEntryRawContact(contactId, displayName, aMIMEType, aDisplayNameSource);
                }
            } finally {
                if (displayNameCursor != null) {
                    displayNameCursor.close();
                }
            }
        } else {
            nameSource = findSourceDataEntry(aContactId, aMIMEType);
        }
        return nameSource;
    }

    private Pair<IRawContactId, IDataEntryId> findNameSourceDataEntryRawContact(long aContactId, String aDisplayName, String aMIMEType, int aDisplayNameSource) {
        long rawContactId = -1;

        Pair<IRawContactId, IDataEntryId> nameSource = null;
        Uri rawContactUri = RawContacts.CONTENT_URI;
        String[] projection = {RawContacts._ID, RawContacts.NAME_VERIFIED, RawContacts.DISPLAY_NAME_PRIMARY};
        String selection = RawContacts.CONTACT_ID + "=? AND "
                + RawContacts.DISPLAY_NAME_SOURCE + "=?";
        String[] selectionArgs = {Long.toString(aContactId), Integer.toString(aDisplayNameSource)};

        Cursor rawContactCursor = null;

        try {
            rawContactCursor = iResolver.query(rawContactUri, projection, selection, selectionArgs, null);
            // Prefer a raw contact whose name was verified
            while (rawContactCursor != null && rawContactCursor.moveToNext() && rawContactId < 0) {
                int idIndex = rawContactCursor.getColumnIndex(RawContacts.NAME_VERIFIED);
                int displayNamePrimaryIndex = rawContactCursor.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY);
                int rawContactIdIndex = rawContactCursor.getColumnIndex(RawContacts._ID);

                int idNameVerified = rawContactCursor.getInt(idIndex);
                String columnDisplayNamePrimary = rawContactCursor.getString(displayNamePrimaryIndex);
                if (idNameVerified != 0 && columnDisplayNamePrimary.equals(aDisplayName)) {
                    rawContactId = rawContactCursor.getLong(rawContactIdIndex);
                }
            }

            // Otherwise take the first raw contact with a matching display name
            if (rawContactCursor != null && rawContactId < 0 && rawContactCursor.moveToFirst()) {
                do {
                    int columnDisplayNameIndex = rawContactCursor.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY);
                    int rawContactIdIndex = rawContactCursor.getColumnIndex(RawContacts._ID);

                    String columnDisplayName = rawContactCursor.getString(columnDisplayNameIndex);
                    if (columnDisplayName != null && columnDisplayName.equals(aDisplayName)) {
                        rawContactId = rawContactCursor.getLong(rawContactIdIndex);
                    }
                } while (rawContactCursor.moveToNext() && rawContactId < 0);
            }

            if (rawContactId >= 0) {
                nameSource = findNameSourceDataEntryData(rawContactId, aMIMEType, aDisplayName);
            }
        } finally {
            if (rawContactCursor != null) {
                rawContactCursor.close();
            }
        }
        return nameSource;
    }

    private Pair<IRawContactId, IDataEntryId> findNameSourceDataEntryData(long rawContactId, String dataMIME, String aDisplayName) {
        Pair<IRawContactId, IDataEntryId> nameSource = null;
        Uri dataUri = Data.CONTENT_URI;
        String[] projection = {Data.DATA1, Data._ID};
        String selection = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
        String[] selectionArgs = {Long.toString(rawContactId), dataMIME};

        Cursor dataCursor = null;

        try {
            dataCursor = iResolver.query(dataUri, projection, selection, selectionArgs, null);
            boolean found = false;
            while (dataCursor != null && dataCursor.moveToNext() && !found) {
                int columnIndex = dataCursor.getColumnIndex(Data.DATA1);
                String columnDisplayName = dataCursor.getString(columnIndex);
                if (columnDisplayName != null && columnDisplayName.equals(aDisplayName)) {
                    int idIndex = dataCursor.getColumnIndex(Data._ID);
                    IRawContactId aRawContactId = new CRawContactId(rawContactId);
                    IDataEntryId dataEntryId = new CDataEntryId(dataCursor.getLong(idIndex));
                    nameSource = new Pair<IRawContactId, IDataEntryId>(aRawContactId, dataEntryId);
                    found = true;
                }
            }
        } finally {
            if (dataCursor != null) {
                dataCursor.close();
            }
        }

        return nameSource;
    }

    /**
     * Finds the first source DataEntry that corresponds to the given aMIMEType
     *
     * @throws AddressbookException
     */
    private Pair<IRawContactId, IDataEntryId> findSourceDataEntry(IContactId aContactId, String aMIMEType) throws AddressbookException {

        Pair<IRawContactId, IDataEntryId> sourceElement = null;
        IContactId contactId = aContactId;
        Cursor cursor = null;
        try {
            cursor = getSourceDataEntryCursor(contactId, aMIMEType);
            if (cursor != null && cursor.moveToFirst()) {
                int dataIdIndex = cursor.getColumnIndex(Data._ID);
                int rawContactIdIndex = cursor.getColumnIndex(Data.RAW_CONTACT_ID);
                IDataEntryId dataEntryId = new CDataEntryId(cursor.getLong(dataIdIndex));
                IRawContactId rawContactId = new CRawContactId(cursor.getLong(rawContactIdIndex));
                sourceElement = new Pair<IRawContactId, IDataEntryId>(rawContactId, dataEntryId);
            }
        } catch (Exception e) {
            throw new AddressbookException("Unable to read metadata for: " + contactId.asString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sourceElement;
    }

    private Cursor getSourceDataEntryCursor(IContactId aContactId, String aMIMEType) {
        String[] projection = {Data._ID, Data.RAW_CONTACT_ID};
        String selection = Data.CONTACT_ID + "=? AND " + Data.IS_SUPER_PRIMARY + "!=? AND " + Data.MIMETYPE + "=?";
        String[] selectionArgs = {String.valueOf(aContactId.getId()), "0", aMIMEType};

        Cursor cursor = iResolver.query(Data.CONTENT_URI, projection,
                selection, selectionArgs, null);
        return cursor;
    }

    @Override
    public IRawContact read(IRawContactId theRawContactId) {
        return readRawContact(theRawContactId, null);
    }

    private CRawContact readRawContact(IRawContactId theRawContactId, CRawContact aContact) {
        return readRawContact(theRawContactId, aContact, null, null, null);
    }

    private CRawContact readRawContact(IRawContactId theRawContactId, CRawContact aContact, String theSelection, String[] theSelectionArgs, String theSortOrder) {
        CRawContact contact = aContact;

        Cursor cursor = null;
        try {
            cursor = iResolver.query(theRawContactId.getUri(), CRawContact.PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contact = readRawContact(cursor, contact, theSelection, theSelectionArgs, theSortOrder);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contact;
    }

    private CRawContact readRawContact(Cursor aRawCursor, CRawContact aContact) {
        return readRawContact(aRawCursor, aContact, null, null, null);
    }

    /**
     * Reads a raw contact from the given cursor
     *
     * @param aRawCursor - the cursor should be positioned at the contact that should be read
     * @param aContact - An already existing CRawcontact object. This method is
     * allowed to change the given object if it is not null. If it is null, it will create and return a CRawContact object.
     */
    private CRawContact readRawContact(Cursor aRawCursor, CRawContact aContact, String theSelection, String[] theSelectionArgs, String theSortOrder) {
        int rawContactIdIndex = aRawCursor.getColumnIndexOrThrow(RawContacts._ID);
        long rawContactId = aRawCursor.getLong(rawContactIdIndex);

        CRawContact contact = aContact == null ? new CRawContact() : aContact;
        contact.setId(new CRawContactId(rawContactId));
        fillCDataIndexWithRow(contact, aRawCursor);

        Collection<IDataEntry> dataEntries = contact.getDataEntries();

        contact.setIsReadOnly(isReadOnly(getAccountInfo(contact)));

        String selection = theSelection == null ? "raw_contact_id=?" : "raw_contact_id=? AND " + theSelection;
        String[] selectionArgs;

        if (theSelectionArgs == null) {
            selectionArgs = new String[]{"" + contact.getId().getId()};
        } else {
            ArrayList<String> args = new ArrayList<String>(Arrays.asList(theSelectionArgs));

            args.add(0, String.valueOf(contact.getId().getId()));
            selectionArgs = new String[args.size()];
            args.toArray(selectionArgs);
        }
        Cursor cursor = null;
        try {
            cursor = iResolver.query(Data.CONTENT_URI, CDataEntryBase.PROJECTION, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                CDataEntryBase entry;
                do {
                    entry = readDataEntry(cursor);
                    if (entry != null) {
                        if (entry instanceof IEmail) {
                            IEmail email = (IEmail) entry;
                            // An email without a valid type is stored as "other"
                            if (email.getType() == -1) {
                                ContentValues values = new ContentValues();
                                values.put(Email.TYPE, Email.TYPE_OTHER);
                                int updatedRows = iResolver.update(email.getUri(), values, null, null);
                                if (updatedRows > 0) {
                                    fillCDataIndexWithRow(entry);
                                }
                            }
                        }
                        dataEntries.add(entry);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        contact.resetChangedStates();

        return contact;
    }

    private CDataEntryBase readDataEntry(Cursor aCursor) {
        CDataEntryBase dataEntry = null;

        CDataEntryId dataEntryId = null;
        int idIndex = aCursor.getColumnIndexOrThrow(Data._ID);
        long id = aCursor.getLong(idIndex);
        int mimeTypeIndex = aCursor.getColumnIndexOrThrow(Data.MIMETYPE);
        String mimeType = aCursor.getString(mimeTypeIndex);
        dataEntryId = new CDataEntryId(id);
        IPTTNumber pttNumber = checkIfPTTType(aCursor, dataEntryId);

        if (pttNumber != null) {
            dataEntry = (CDataEntryBase) pttNumber;
        } else {
            if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                dataEntry = new CPhone();
            } else if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                dataEntry = new CStructuredName();
            } else if (mimeType.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                dataEntry = new CStructuredPostal();
            } else if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                dataEntry = new CEmail();
            } else if (mimeType.equals(Im.CONTENT_ITEM_TYPE)) {
                dataEntry = new CIM();
            } else if (mimeType.equals(Note.CONTENT_ITEM_TYPE)) {
                dataEntry = new CNote();
            } else if (mimeType.equals(Organization.CONTENT_ITEM_TYPE)) {
                dataEntry = new COrganization();
            } else if (mimeType.equals(Website.CONTENT_ITEM_TYPE)) {
                dataEntry = new CWebsite();
            } else if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
                dataEntry = new CPhoto();
            } else if (mimeType.equals("vnd.android.cursor.item/vnd.soldaria.connectsocial.android.social")) {
                dataEntry = new CSocial();
            } else if (mimeType.equals(Nickname.CONTENT_ITEM_TYPE)) {
                dataEntry = new CNickname();
            } else if (mimeType.equals(GroupMembership.CONTENT_ITEM_TYPE)) {
                dataEntry = new CGroupMembership();
            } else if (mimeType.equals("vnd.android.cursor.item/vnd.soldaria.connectsocial.android.connect")) {
                dataEntry = new CConnect();
            } else if (mimeType.equals(Event.CONTENT_ITEM_TYPE)) {
                dataEntry = new CEvent();
            }
        }


        if (dataEntry != null) {
            dataEntry.setId(dataEntryId);
            fillCDataIndexWithRow(dataEntry, aCursor);
        }
        return dataEntry;
    }

    /**
     * Returns a PTT number if every PTT key/value pair of the transaction factory matches the
     * current row of the cursor, otherwise null.
     */
    private IPTTNumber checkIfPTTType(Cursor aCursor, CDataEntryId aDataEntryId) {
        IPTTNumber pttNumber = null;
        String customValue = null;
        ITransactionFactory transactionFactory = null;

        try {
            transactionFactory = Implementations.getTransactionFactory();
            Map<String, Object> pttKeyValues = transactionFactory.getPttKeyValues();
            Iterator<Map.Entry<String, Object>> iterator = pttKeyValues.entrySet().iterator();
            boolean found = true;
            while (iterator.hasNext() && found) {
                Map.Entry<String, Object> keyValue = iterator.next();
                int index = aCursor.getColumnIndex(keyValue.getKey());
                String columnValue = aCursor.getString(index);
                Object value = keyValue.getValue();
                customValue = "" + value;
                found = columnValue != null && columnValue.equals(customValue);
            }

            if (found) {
                pttNumber = transactionFactory.createPTTNumber();
                ((CDataEntryBase) pttNumber).setId(aDataEntryId);
            }
        } catch (TransactionFactoryException e) {
            e.printStackTrace();
        }

        return pttNumber;
    }

    private void fillCDataIndexWithRow(CDataIndex aIndex) {
        if (aIndex.getDataId() != null && aIndex.getDataId().getUri() != null && aIndex.getProjection() != null) {
            Cursor cursor = null;
            try {
                cursor = iResolver.query(aIndex.getDataId().getUri(), aIndex.getProjection(), null, null, null);
                if (cursor.moveToFirst()) {
                    fillCDataIndexWithRow(aIndex, cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Copies all column values except the _id column to the corresponding DataIndex fields
     * and marks the index as unchanged
     */
    private void fillCDataIndexWithRow(CDataIndex aIndex, Cursor aCursor) {
        String[] columnNames = aCursor.getColumnNames();
        int idColumnIndex;
        idColumnIndex = aCursor.getColumnIndex(BaseColumns._ID);
        boolean isPhoto = aIndex instanceof CPhoto;
        Object value;
        for (int i = 0; i < idColumnIndex; i++) {
            value = getObject(aCursor, i, columnNames[i], isPhoto);
            aIndex.setObjectAt(columnNames[i], value);
        }

        for (int i = idColumnIndex + 1, length = columnNames.length; i < length; i++) {
            value = getObject(aCursor, i, columnNames[i], isPhoto);
            aIndex.setObjectAt(columnNames[i], value);
        }
        aIndex.setChanged(false);
    }

    private Object getObject(Cursor aCursor, int aColumnIndex, String aColumnName, boolean aIsPhoto) {
        Object value = null;
        if (aIsPhoto && aColumnName.equalsIgnoreCase(Photo.PHOTO)) {
            try {
                value = aCursor.getBlob(aColumnIndex);
            } catch (Exception e) {
            }
        } else {
            try {
                value = aCursor.getString(aColumnIndex);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * Joins the two contacts given by their ids.
     *
     * @return The id of the joined contact.
     * @throws AddressbookException
     */
    @Override
    public IContactId joinContacts(IContactId aJoiningId, IContactId aJoinedId) throws AddressbookException {
        IContactId contactId = aJoiningId;

        try {
            ArrayList<Long> joiningRawIds = getRawContactIds(aJoiningId);
            ArrayList<Long> joinedRawIds = getRawContactIds(aJoinedId);
            if (!joiningRawIds.isEmpty() && !joinedRawIds.isEmpty()) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                addAggregationExceptionOps(joiningRawIds, joinedRawIds, ops, AggregationExceptions.TYPE_KEEP_TOGETHER);

                if (!ops.isEmpty()) {
                    ContentProviderResult[] results = iResolver.applyBatch(ContactsContract.AUTHORITY, ops);
                    if (results.length <= 0) {
                        throw new AddressbookException("Unable to join contacts: " + aJoiningId.asString() + ", " + aJoinedId.asString(), null);
                    }
                }

                contactId = getAggregatedContactIdForRawContact(new CRawContactId(joiningRawIds.get(0)));
            } else if (!joinedRawIds.isEmpty()) {
                contactId = aJoinedId;
            }
        } catch (Exception e) {
            throw new AddressbookException("Unable to join contacts: " + aJoiningId.asString() + ", " + aJoinedId.asString(), e);
        }


        return contactId;
    }
}
