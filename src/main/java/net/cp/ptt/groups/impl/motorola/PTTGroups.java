/*
 * Stores push-to-talk ad hoc groups as Android contacts. Each group is a raw contact in a fixed
 * local account with aggregation disabled, plus a data row of PTT_GROUP_MIMETYPE: DATA1 holds the
 * members' numbers sorted and comma-joined, DATA2 the ad hoc type and DATA3 the member count; an
 * optional structured-name row holds the group name. Writes are built as ContentProviderOperation
 * batches and applied to the contacts authority, and create, setMembers and setGroupInfo then
 * notify PTT_GROUP_URI so the observers registered in the constructor see the change. Reads query
 * the groups URI or the Data table and return GroupId values that pair the parent contact id with
 * the raw contact id; a raw id left at NOT_FOUND is looked up later by getRawContactId and cached
 * on the GroupId. Each method that reads or writes groups is synchronized on the instance, and
 * finding groups by contact name first gathers that contact's PTT numbers, then matches each
 * number against every group's member string.
 */
package net.cp.ptt.groups.impl.motorola;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.TreeSet;

import net.cp.ptt.groups.BasePTTGroups;
import net.cp.ptt.groups.IAddressbookHelper;
import net.cp.ptt.groups.IContactName;
import net.cp.ptt.groups.IGroupId;
import net.cp.ptt.groups.IGroupInfo;
import net.cp.ptt.groups.IGroupMember;
import net.cp.ptt.groups.IPTTNumber;
import net.cp.ptt.groups.IPTTType;
import net.cp.ptt.groups.PTTGroupsException;
import net.cp.ptt.groups.impl.generic.GroupInfo;

/**
 * Implementation for Motorola devices.
 */
public class PTTGroups extends BasePTTGroups implements IAddressbookHelper {
    
    static final String VERSION = "0.0.1";
    /**
     * Data-row mimetype that marks a group's membership row; create inserts rows with it, and
     * getGroupInfo and setMembers filter on it to tell that row apart from the name row of the
     * same raw contact.
     */
    static final String PTT_GROUP_MIMETYPE = "vnd.android.cursor.item/QChatAdHocGroup";
    /**
     * Same string as the platform's Phone.CONTENT_ITEM_TYPE; combined with PHONE_NUMBER_TYPE it
     * selects the phone rows that count as PTT numbers in seekContactsWithPTTNumbers.
     */
    static final String PTT_MIMETYPE = "vnd.android.cursor.item/phone_v2";
    /**
     * Queried by getNumGroups, getGroupIds, listGroupIds and listGroups, observed with descendants
     * in the constructor, and notified after create, setMembers and setGroupInfo.
     */
    static final Uri PTT_GROUP_URI = Uri.parse("content://com.motorola.qchat.groupcontacts/contacts/adhocgroups");
    /**
     * The %s slot takes the group's contact id as listGroupMembers formats it, so contact id 42
     * yields a path ending in 42 followed by adhocgroup.
     */
    static final String PTT_GROUP_MEMBERSHIP = "content://com.motorola.qchat.groupcontacts/contacts/%s/adhocgroup";
    /**
     * Together with ACCOUNT_NAME_FIXED_VALUE this sets the account on every group raw contact that
     * create inserts.
     */
    static final String ACCOUNT_TYPE_FIXED_VALUE = "com.motorola.qchat.contactsExtension";
    static final String ACCOUNT_NAME_FIXED_VALUE = "LocalGroups";
    /**
     * Written to the raw contact's contact_type column and to DATA2 of the membership row;
     * listGroupMembers selects only rows whose DATA2 equals it.
     */
    static final int AD_HOC_GROUP_TYPE_FIXED_VALUE = 1;
    /**
     * Phone TYPE value that marks a number as a PTT number; both number searches in this class
     * filter phone rows on it.
     */
    static final int PHONE_NUMBER_TYPE = 100;
    /**
     * Projection for listGroupMembers, which reads only DATA1 from it.
     */
    static final String[] GROUP_MEMBERSHIP_PROJ = new String[] { 
                                        ContactsContract.Data.CONTACT_ID,
                                        ContactsContract.CommonDataKinds.GroupMembership.DATA1,
                                        ContactsContract.CommonDataKinds.GroupMembership.DATA2 };
    
    /**
     * Sentinel shared by the id lookups (no matching row) and by seekInCollection (no match); a
     * GroupId whose raw id equals it has not been resolved yet.
     */
    static final int NOT_FOUND = -1;
    
    /*
     * PTT Type is not used by Motorola.
     */
    static final long PTT_TYPE_PTT1 = 0L;
    
    // better to return this "best practice" than null
    private static IPTTType[] PTT_TYPES = new PTTType[] { new PTTType(PTT_TYPE_PTT1) };
    
    
    // projection over the ad hoc groups join
    private static final String[] ADHOC_GROUPS_PROJ = new String[] {
            ContactsContract.CommonDataKinds.GroupMembership.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID, // aka
                                                                         // parent
                                                                         // contact
            ContactsContract.Data.DATA2, // aka group type
            ContactsContract.Data.DATA3, // aka number
                                         // of members
            ContactsContract.CommonDataKinds.GroupMembership.DATA1, // aka
                                                                    // members,
                                                                    // comma
                                                                    // seperated
            ContactsContract.CommonDataKinds.SipAddress.RAW_CONTACT_ID
    };
    
    /**
     * Name, parent contact id and raw contact id, which are enough for listGroupIds to build each
     * GroupId.
     */
    private static final String[] GROUPS_ID_PROJ = new String[] {
        ContactsContract.CommonDataKinds.GroupMembership.DISPLAY_NAME,       
                ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID,   
                ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID
    };
        
    // name, contact id, raw contact id, number of members
    private static final String[] GROUPS_INFO_PROJ = new String[] {
        ContactsContract.CommonDataKinds.GroupMembership.DISPLAY_NAME,       
        ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID,   
        ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,   
        ContactsContract.CommonDataKinds.GroupMembership.DATA3 
    };
    
    // contact id, raw contact ids, and name, ptt numbers
    private static final String[] GROUPS_MEMBERS_PROJ = new String[] {
        ContactsContract.CommonDataKinds.GroupMembership.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID,   
        ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
        ContactsContract.CommonDataKinds.GroupMembership.DATA1                           
    };
    

    /**
     * Both observers are registered with notifyForDescendants set to true, so changes to the
     * groups URI or to any raw contact URI below it reach the nested observer classes for as long
     * as this instance lives.
     */
    public PTTGroups(Context context) {
        super(context);
        ContentResolver contentResolver = getContentResolver();
        contentResolver.registerContentObserver(PTT_GROUP_URI, true, new PTTGroups$PttGroupsObserver(this, null));
        contentResolver.registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, new PTTGroups$RawContactsObserver(this, null));
    }

    @Override
    public String getVersion() {
        return VERSION; 
    }

    @Override
    public IPTTType[] getSupportedPTTTypes() {
        return PTT_TYPES;
    }

    @Override
    public IContactName createContactName(String name) {
        return new ContactName(name);
    }

    @Override
    public IPTTNumber createPTTNumber(String number, IPTTType pttType) {       
        return new PTTNumber(number, pttType);
    }

    @Override
    public IGroupMember createGroupMember(String groupMemberId, IContactName name, IPTTNumber number) {
        return new GroupMember(groupMemberId, name, number);
    }
    
    /**
     * Builds one batch of two or three inserts: the raw contact at index 0, an optional name row,
     * and the membership row. The two data rows use back references to index 0 so they get the new
     * raw contact's id inside the same applyBatch call. For example, members numbered 555 and 123
     * with name Team store DATA1 as 123,555 and DATA3 as 2.
     */
    @Override
    public synchronized IGroupId create(String groupName, Collection<IGroupMember> members) throws PTTGroupsException {     
        final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        // Counts every entry in the collection, before getSortedGroupNumbersAsString collapses
        // equal numbers into one.
        int numMembers = members != null ? members.size() : 0;
        
        String memberNumbersString = getSortedGroupNumbersAsString(members);
      
        // creating a raw contact.
        int rawContactInsertIndex = operationList.size();
        // Disabling aggregation keeps the group's raw contact from being merged into a person's
        // contact; the two provider-specific columns are written as strings.
        operationList.add(
            ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE_FIXED_VALUE)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, ACCOUNT_NAME_FIXED_VALUE)
                .withValue(ContactsContract.RawContacts.AGGREGATION_MODE, String.valueOf(ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED))
                .withValue("contact_type", String.valueOf(AD_HOC_GROUP_TYPE_FIXED_VALUE))
                .withValue("qchat_group_member_count", String.valueOf(numMembers))
            .build());
        // creating a contact name object with group member name
        if ( groupName != null && (groupName.length() != 0)) {
            // A name row is added only for a non-empty name; with a null or empty name the group
            // has no structured-name row, which setGroupInfo later handles by inserting one.
            operationList.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.Data.DISPLAY_NAME, groupName)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .build());       
        }   
        // Always inserted, even with no members, so the group row exists with an empty DATA1 and a
        // count of 0 that setMembers can update later.
        operationList.add(
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValue(ContactsContract.Data.MIMETYPE, PTT_GROUP_MIMETYPE)
                .withValue(ContactsContract.CommonDataKinds.GroupMembership.DATA1, memberNumbersString)
                .withValue(ContactsContract.CommonDataKinds.GroupMembership.DATA2, String.valueOf(AD_HOC_GROUP_TYPE_FIXED_VALUE))
                .withValue(ContactsContract.CommonDataKinds.GroupMembership.DATA3, String.valueOf(numMembers))       
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
            .build());
        ContentProviderResult[] results;
        try {
            // Any failure of the batch, checked or unchecked, is wrapped in PTTGroupsException,
            // and in that case nothing below runs.
            results = getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
        } catch (Exception e) {
            throw new PTTGroupsException("Cannot create adhoc group contact", e);
        }       
        // The first result's URI ends in the new raw contact id, e.g. a URI ending in 17 gives
        // rawContactId 17.
        long rawContactId = Long.parseLong(results[rawContactInsertIndex].uri.getLastPathSegment());
        // The provider assigns the parent contact; if no row is found, the GroupId carries
        // NOT_FOUND as its contact id.
        long contactId = lookupContactId(rawContactId, getContext());               
        GroupId groupId = new GroupId(contactId, rawContactId);   
                
        // TODO: the group insert also triggers a change as the counts get updated
        //1) Should we guard against this in the content observer, with a bool?
        //2) Or only update the count on a group recent add?  So, for example the raw contact
        //   fires off a numGroup query with a dirty bit?
        //
        getContext().getContentResolver().notifyChange(PTT_GROUP_URI, null);         
        return groupId;      
    }
    
    /**
     * A null id is a no-op; any other id must be a GroupId or the cast fails. The data rows are
     * deleted before the raw contact itself, both selected by the raw contact id, which
     * getRawContactId may have to look up and cache first.
     */
    @Override
    public synchronized void delete(IGroupId id) throws PTTGroupsException {
        if ( id != null ) {
            GroupId groupId = (GroupId) id;      
            long rawContactId = getRawContactId(groupId);
            String rawId = String.valueOf(rawContactId);
            String[] rawIdParam = new String[]{ rawId };                    
            ArrayList<ContentProviderOperation> deleteOps = new ArrayList<ContentProviderOperation>();      
            // delete data rows of group
            deleteOps.add(
                    ContentProviderOperation.newDelete(
                            ContactsContract.Data.CONTENT_URI)
                    .withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=?", rawIdParam)
                    .build()
             );
            // delete raw contact of group
            deleteOps.add(
                ContentProviderOperation.newDelete(
                        ContactsContract.RawContacts.CONTENT_URI)
                 .withSelection(ContactsContract.RawContacts._ID + "=?", rawIdParam)
                 .build()
            );
            try {
                getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, deleteOps);
            } catch (Exception e) {
                throw new PTTGroupsException("Can not delete group contact", e);
            }  
        }
    }
    
    /**
     * All deletions go into one applyBatch call, two operations per non-null id; null entries are
     * skipped. If any id's raw contact cannot be resolved, getRawContactId throws before the batch
     * is applied, so none of the groups are deleted.
     */
    @Override
    public synchronized void delete(IGroupId[] ids) throws PTTGroupsException {
        if ( ids != null ) {
            ArrayList<ContentProviderOperation> deleteOps = new ArrayList<ContentProviderOperation>();      
            for ( int i = 0; i < ids.length; i++ ) {
                GroupId id = (GroupId) ids[i];
                if ( id != null) {
                    long rawContactId = getRawContactId(id);
                    String rawId = String.valueOf(rawContactId);
                    String[] rawIdParam = new String[]{ rawId };  
                    // delete data rows of group
                    deleteOps.add(
                            ContentProviderOperation.newDelete(
                                    ContactsContract.Data.CONTENT_URI)
                            .withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=?", rawIdParam)
                            .build()
                     );

                    // delete raw contact of group
                    deleteOps.add(
                        ContentProviderOperation.newDelete(
                                ContactsContract.RawContacts.CONTENT_URI)
                         .withSelection(ContactsContract.RawContacts._ID + "=?", rawIdParam)
                         .build()
                     );
                }
            }            
            try {
                getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, deleteOps);
            } catch (Exception e) {
                throw new PTTGroupsException("Exception batch deleting group contacts", e);
            }    
        }
    }
    
    /**
     * Counts the rows the groups URI returns, projected to the contact id only; a null cursor
     * counts as 0, and any query error is wrapped.
     */
    @Override
    public synchronized long getNumGroups() throws PTTGroupsException {  
        Cursor cursor = null;
        try {
            final String[] projection = new String[] { ContactsContract.Data.CONTACT_ID };
            cursor = getContentResolver().query(PTT_GROUP_URI, projection, null, null, null);
            long numGroups = cursor != null ? cursor.getCount() : 0L;               
            return numGroups;
        } catch (Exception e) {
            throw new PTTGroupsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }          
    }
    
    /**
     * String.split treats the delimiter as a regular expression, which matches literally for ',';
     * trailing empty pieces are dropped but leading or inner ones remain, so ",a,,b," gives "",
     * "a", "", "b". A null input throws.
     */
    protected String[] parseToArray( String multi, char delim ) {
        String delimStr = String.valueOf(delim);
        return multi.split(delimStr);
    }
    
    /**
     * Scans every group in name order and adds the ids of groups whose member string contains the
     * number as a whole item. Ids already in groupIds are skipped, so the return value counts only
     * new additions; a null collection returns 0 without querying.
     */
    @Override
    public synchronized long getGroupIds(IPTTNumber pttNumber, Collection<IGroupId> groupIds) throws PTTGroupsException {   
        Cursor cursor = null;
        long numGroupsFound = 0L;
        if ( groupIds != null )     {     
            try {
                    final String[] projection = GROUPS_MEMBERS_PROJ;        
                    final String sorting = ContactsContract.CommonDataKinds.GroupMembership.DISPLAY_NAME + " ASC";
                    cursor = getContentResolver().query(PTT_GROUP_URI, projection, null, null, sorting);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            long contactId = cursor.getLong(cursor.getColumnIndex(  ContactsContract.Data.CONTACT_ID   ) );
                            Long rawContactId = cursor.getLong(cursor.getColumnIndex(  ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID   ) );
                            String multipleNumbers = cursor.getString(cursor.getColumnIndex(  ContactsContract.CommonDataKinds.GroupMembership.DATA1   ) );                                            
                            // Wrapping both sides in commas makes the match exact per item: DATA1
                            // "123,555" becomes ",123,555,", which contains ",123," but not
                            // ",12,", so 12 does not match inside 123.
                            if ( multipleNumbers != null && pttNumber != null && pttNumber.toString() != null && ("," + multipleNumbers + ",").contains("," + pttNumber.toString() + ",")) {
                                GroupId groupId = new GroupId(contactId, rawContactId);
                                // seekInCollection compares with equals, so this depends on
                                // GroupId's equality; it keeps a group from being added twice when
                                // several of a name's numbers hit it.
                                if ( NOT_FOUND == seekInCollection(groupId, groupIds) ) {        
                                    groupIds.add(groupId);  
                                    numGroupsFound++;
                                }                       
                            }
                        } while (cursor.moveToNext());
                    }
            } catch (Exception e) {
                throw new PTTGroupsException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }        
        }      
        return numGroupsFound;      
    }

    
    /**
     * Looks up the contact's PTT numbers and then collects the groups for each one into the same
     * collection. Because getGroupIds skips ids already present, a group matched by two of the
     * contact's numbers is added and counted once. A null name returns 0.
     */
    @Override
    public synchronized long getGroupIds(IContactName contactName, Collection<IGroupId> groupIds)
            throws PTTGroupsException {
        long numGroupsFound = 0;
        if ( contactName != null ) {
            ArrayList<IPTTNumber> pttNumbers = new ArrayList<IPTTNumber>();
            // first, find numbers associated with a name
            seekPTTNumbersAssociatedWithContactName(contactName, pttNumbers);       
            numGroupsFound = 0;
            for (IPTTNumber number : pttNumbers) {
                numGroupsFound += getGroupIds(number, groupIds);
            }
        }
        return numGroupsFound;
    }

    /**
     * Reads the first membership row whose CONTACT_ID equals id.toString(), and builds a GroupInfo
     * from the display name, the DATA3 count and the row's raw contact id. Returns null for a null
     * id or when no such row exists.
     */
    @Override
    public synchronized GroupInfo getGroupInfo(IGroupId id) throws PTTGroupsException { 
        GroupInfo groupInfo = null;
        Cursor cursor = null;
        if ( id != null ) {
            try {
                final String[] projection = GROUPS_INFO_PROJ;
                final String[] parentContactId = new String[] { id.toString() };
                cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                        ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + PTT_GROUP_MIMETYPE + "'", parentContactId, null);
               if ( cursor != null && cursor.moveToFirst() ) {
                   groupInfo = new GroupInfo(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)), cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.DATA3)), new GroupId(id.toLong(), cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID))));    
               }          
            } catch (Exception e) {
                throw new PTTGroupsException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }  
        }
        return groupInfo;
    }

    /**
     * Appends one GroupId per row in name order. The return value is the cursor's row count, not
     * the number of elements the collection actually accepted, and it is 0 when there are no rows
     * or groupIds is null.
     */
    @Override
    public synchronized long listGroupIds(Collection<IGroupId> groupIds) throws PTTGroupsException {
        Cursor cursor = null;
        long numGroups = 0;
        if ( groupIds != null ) {
            try {
                final String[] projection = GROUPS_ID_PROJ;
                final String sorting = ContactsContract.CommonDataKinds.GroupMembership.DISPLAY_NAME + " ASC";
                cursor = getContentResolver().query(PTT_GROUP_URI, projection, null, null, sorting);
                if (cursor != null && cursor.moveToFirst()) {
                    do {                   
                        long   parentContactId = cursor.getLong(cursor.getColumnIndex(  ContactsContract.Data.CONTACT_ID   ) );
                        Long   rawContactId = cursor.getLong(cursor.getColumnIndex(  ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID   ) );                                        
                        groupIds.add(new GroupId(parentContactId, rawContactId));
                    } while (cursor.moveToNext());
                    numGroups = cursor.getCount();
                }
            } catch (Exception e) {
                throw new PTTGroupsException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }         
        return numGroups;
    }

    
    
    /**
     * Reads only the first matching row for the group and splits its DATA1 into members, each with
     * a number and the single PTT type but no id or name. id must not be null when members is
     * non-null, because its string form becomes part of the query URI.
     */
    @Override
    public synchronized long listGroupMembers(IGroupId id, Collection<IGroupMember> members) throws PTTGroupsException {       
        Cursor cursor = null;
        long numMembers = 0;
        if ( members != null) {
            String contactId = id.toString();
            String adHocGroupUri = String.format(PTT_GROUP_MEMBERSHIP, contactId);
            Uri uri = Uri.parse(adHocGroupUri);
            String adHocGroupId = String.valueOf(AD_HOC_GROUP_TYPE_FIXED_VALUE);
            String selection = ContactsContract.CommonDataKinds.GroupMembership.DATA2 + "=" + adHocGroupId;

            try {
                cursor = getContentResolver().query(uri, GROUP_MEMBERSHIP_PROJ, selection, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String multiNumbers = cursor.getString(cursor.getColumnIndex(  ContactsContract.CommonDataKinds.GroupMembership.DATA1   ) );
                    if ( multiNumbers != null ) {
                        String[] parsed = parseToArray(multiNumbers, ',');
                        for (int i = 0; i < parsed.length; i++) {
                            // Empty pieces are skipped, so a stored "123,,555" yields two members
                            // and the count 2.
                            if (parsed[i] != null && parsed[i].length() > 0) {
                                PTTNumber pttnumber = new PTTNumber(parsed[i], PTT_TYPES[0]);
                                GroupMember member = new GroupMember(pttnumber);
                                members.add(member);
                                numMembers++;
                            }
                        }                     
                    }                                 
                }
            } catch (Exception e) {
                throw new PTTGroupsException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }           
        }
        return numMembers;
    }

    /**
     * Same scan as listGroupIds, but each GroupInfo also carries the display name and the DATA3
     * member count; the return value is again the cursor's row count.
     */
    @Override
    public synchronized long listGroups(Collection<IGroupInfo> groupInfos) throws PTTGroupsException {
        Cursor cursor = null;
        long numGroups = 0;
        if ( groupInfos != null ) {
            try {
                final String[] projection = GROUPS_INFO_PROJ;
                final String sorting = ContactsContract.CommonDataKinds.GroupMembership.DISPLAY_NAME + " ASC";
                cursor = getContentResolver().query(PTT_GROUP_URI, projection, null, null, sorting);
                if (cursor != null && cursor.moveToFirst()) {
                    do {                   
                        long   parentContactId = cursor.getLong(cursor.getColumnIndex(  ContactsContract.Data.CONTACT_ID   ) );
                        Long   rawContactId = cursor.getLong(cursor.getColumnIndex(  ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID   ) );                  
                        String groupName = cursor.getString(cursor.getColumnIndex(  ContactsContract.CommonDataKinds.GroupMembership.DISPLAY_NAME   ) );                
                        int numMembers = cursor.getInt(cursor.getColumnIndex(  ContactsContract.CommonDataKinds.GroupMembership.DATA3   ) );                  
                        groupInfos.add(new GroupInfo(groupName, numMembers, new GroupId(parentContactId, rawContactId.longValue())));                   
                    } while (cursor.moveToNext());
                    numGroups = cursor.getCount();
                }
            } catch (Exception e) {
                throw new PTTGroupsException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }         
        return numGroups;
    }

    /**
     * Rewrites a group's membership in one batch: the raw contact's count column and the
     * membership row's DATA1, DATA2 and DATA3. Unlike delete, this method does not look up a
     * missing raw id; the GroupId must already hold one, or the call throws. A null groupId is a
     * no-op, and null members store an empty string with a count of 0.
     */
    @Override
    public synchronized void setMembers(IGroupId groupId, Collection<IGroupMember> members) throws PTTGroupsException {
        if ( groupId != null ) {
            if ( !(groupId instanceof GroupId )) {
                throw new PTTGroupsException("groupId was unexpected type.",null);
            }
            GroupId groupId2 = (GroupId) groupId;
            long rawId = groupId2.getRawContactId();
            if ( NOT_FOUND == rawId ) {
                throw new PTTGroupsException("Cached raw contact id undefined for group id " + groupId.toString(), null );
            }
            int numMembers = members != null ? members.size() : 0;
            String memberNumbersString = getSortedGroupNumbersAsString(members);
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            // update the raw contact count
            Uri groupRawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawId);
            operationList.add( 
                ContentProviderOperation.newUpdate(groupRawContactUri)
                    .withValue("qchat_group_member_count", String.valueOf(numMembers))
                 .build());
         
            // find the data entry for the contact
            Cursor cursor = null;          
            // The membership row's _ID is looked up before anything is applied, so a group without
            // that row throws here and leaves the stored data unchanged.
            try {
                String where = ContactsContract.Data.RAW_CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "='" + PTT_GROUP_MIMETYPE + "'";
                String[] rawContactId = new String[] { Long.toString(rawId)};
                cursor = getContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                            new String[] { ContactsContract.Data._ID},
                            where, rawContactId, null);
                long dataId;   
                if ( cursor != null && cursor.moveToFirst() ) {
                    // Column 0 is _ID, the only column in the projection.
                    dataId = cursor.getLong(0);              
                } else {
                    throw new PTTGroupsException("group had no entry to update in data table. Possible mismatch with raw contact data table entry. Group id (contact id): " + groupId.toString() + " RawContactId: " + rawId, null);
                }
                // update the group data entry
                Uri groupDataUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
                operationList.add(
                    ContentProviderOperation.newUpdate(groupDataUri)
                        .withValue(ContactsContract.CommonDataKinds.GroupMembership.DATA1, memberNumbersString)
                        .withValue(ContactsContract.CommonDataKinds.GroupMembership.DATA2, String.valueOf(AD_HOC_GROUP_TYPE_FIXED_VALUE))
                        .withValue(ContactsContract.CommonDataKinds.GroupMembership.DATA3, String.valueOf(numMembers))
                    .build());
            } finally {
                if ( cursor != null ) {
                    cursor.close();
                }
            }
            try {
                getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
            } catch (Exception e) {
                throw new PTTGroupsException("Cannot update adhoc group contact", e);
            }
            // Runs only after the batch succeeded, so observers are not told about an update that
            // failed.
            getContext().getContentResolver().notifyChange(PTT_GROUP_URI, null);
        }
    }

    
    
    /**
     * Chooses one of three operations on the group's name row: update it for a non-empty name,
     * delete it for a null or empty name, or insert one when none exists and the name is
     * non-empty. When there is no row and no name, an empty batch is still applied and observers
     * are still notified.
     */
    @Override
    public synchronized void setGroupInfo(IGroupInfo groupInfo) throws PTTGroupsException {   
        if ( groupInfo == null || groupInfo.getId() == null ) {
            return;
        }
        IGroupId groupId = groupInfo.getId();
        if ( groupId != null ) {  
            String groupName = groupInfo.getName();
            // The id must be a GroupId; getRawContactId may resolve the raw id here and cache it
            // on that object.
            long rawContactId = getRawContactId((GroupId) groupId); 
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            // find the data entry for the contact
            Cursor cursor = null;             
            try {
                // Restricted to the StructuredName mimetype so the membership row of the same raw
                // contact is never touched.
                String where = ContactsContract.Data.RAW_CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'";
                String[] rawContactId2 = new String[] { String.valueOf(rawContactId)};
                cursor = getContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                            new String[] { ContactsContract.Data._ID},
                            where, rawContactId2, null);   
                if (cursor != null && cursor.moveToFirst()) {                   
                    long dataId = cursor.getLong(0);
                    if ( groupName != null && groupName.length() != 0 ) {
                       // update name
                       String where2 = ContactsContract.Data._ID + "=?";
                       String[] dataIdList = new String[] { String.valueOf(dataId) };
                       operationList.add( 
                        ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                           .withSelection(where2, dataIdList )
                           .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, groupName)
                         .build());             
                    } else {
                        // delete name
                        Uri groupDataUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
                        operationList.add(
                            ContentProviderOperation.newDelete(groupDataUri)
                         .build());                     
                    }
                } else {
                    // The raw contact already exists, so its id is written directly instead of
                    // through a back reference as in create.
                    if ( groupName != null && groupName.length() > 0 ) {
                       // insert a new name
                      operationList.add(
                         ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                           .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                           .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, groupName)
                           .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                        .build());           
                    }
                }         
            } finally {
                if ( cursor != null ) {
                    cursor.close();             
                }
            }
            try {
                getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
                getContext().getContentResolver().notifyChange(PTT_GROUP_URI, null);
            } catch (Exception e) {
                throw new PTTGroupsException("Cannot update adhoc group contact", e);
            }        
        }
    }

 
    /**
     * The token must be a decimal contact id; a non-numeric token throws NumberFormatException,
     * which is not wrapped. If no raw contact is found, the GroupId holds NOT_FOUND, and later
     * calls through getRawContactId look it up again.
     */
    @Override
    public synchronized IGroupId parseGroupId(String token) throws PTTGroupsException {
        long parentContactId = Long.parseLong(token);
        long rawContactId = lookupRawContactId(parentContactId, getContext());
        IGroupId groupId = new GroupId(parentContactId, rawContactId);
        return groupId;
    }


    /**
     * Collects one id per contact that has at least one PTT phone row, built by createContactId
     * from the contact id and lookup key. The LinkedHashSet removes duplicates from contacts with
     * several such rows and keeps first-seen order. The count is returned even when contactIds is
     * null.
     */
    @Override
    public long seekContactsWithPTTNumbers(Collection<String> contactIds) throws PTTGroupsException { 
        long matches = 0;
        Cursor cursor = null;
        LinkedHashSet<String> ids = new LinkedHashSet<String>();
        try {
            String where = ContactsContract.Data.MIMETYPE + "=?" + " AND " + ContactsContract.CommonDataKinds.Phone.TYPE + "=?";
            String[] parameters = new String[] { PTT_MIMETYPE, String.valueOf(PHONE_NUMBER_TYPE) };
            cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
                    new String[] { ContactsContract.Data.MIMETYPE, ContactsContract.Data.CONTACT_ID,  ContactsContract.Data.LOOKUP_KEY, ContactsContract.CommonDataKinds.Phone.NUMBER }, where, parameters, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long parentContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));                 
                    ids.add(createContactId(parentContactId, lookupKey));
                } while (cursor.moveToNext());        
            } 
        } catch (Exception e) {
            throw new PTTGroupsException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }         
        matches = ids.size();
        if ( contactIds != null ) {
            contactIds.addAll(ids);
        }          
        return matches;
    }
    

    // This method searches the set of numbers that are PTT numbers.  Any
    // numbers that are phone contacts which are not PTT will not appear in this
    // set. 
    protected long seekPTTNumbersAssociatedWithContactName(IContactName contactName, Collection<IPTTNumber> pttNumbers) {
        // UI receives a name, and needs to know what groups are associated with that name. As in Motorola land we
        // keep the context on distribution (per group), we therefore need to know which numbers are associated
        // with the name
        long pttNumbersFound = 0L;
        // A null or empty name returns 0 without querying.
        if ( contactName != null ) {
            String name = contactName.toString();
            if ( name != null && name.length() > 0 ) {
                LinkedHashSet<String> numbers = new LinkedHashSet<String>();
                // The name is appended as an encoded path segment of the contacts filter URI, so
                // the provider's name matching decides which contacts are found.
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, name);
                Cursor curs = null;
                try {
                    // Each contact found leads to a second query for its phone rows of
                    // PHONE_NUMBER_TYPE; the inner cursor is closed in its own finally block so
                    // one failing contact does not leave it open.
                    curs = getContext().getContentResolver().query(uri, null, null, null, null);
                    if (curs != null && curs.moveToFirst()) {
                        do {
                            String parentContactId = curs.getString(curs.getColumnIndex(ContactsContract.Contacts._ID));  
                            String[] parametersAll = new String[] { 
                                    parentContactId, 
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, 
                                    String.valueOf(PHONE_NUMBER_TYPE) 
                             };
                            Cursor pttCursor = null;   
                            try {
                                pttCursor = getContext().getContentResolver().query(
                                        ContactsContract.Data.CONTENT_URI, 
                                        null, 
                                        ContactsContract.Data.CONTACT_ID + " = ? AND " +
                                        ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " =?", 
                                        parametersAll, 
                                        null);
                                if (pttCursor != null && pttCursor.moveToFirst()) {
                                    do {                                   
                                        numbers.add( pttCursor.getString(pttCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))  );
                                    } while( pttCursor.moveToNext() );               
                                }
                            } finally {
                                if ( pttCursor != null ) {
                                    pttCursor.close();
                                }
                            }      
                        } while (curs.moveToNext());             
                    }                
                } catch (Exception e) {
                    // lookup failures are ignored; numbers found so far are kept
                } finally {
                    if (curs != null) {
                        curs.close();
                    }
                }
                // Numbers are added in first-found order without duplicates, and all carry the
                // single PTT type; the count is returned even if pttNumbers is null.
                if ( pttNumbers != null ) {
                    Iterator<String> iter = numbers.iterator();
                    while(iter.hasNext()) {
                        String number  = iter.next();             
                        pttNumbers.add(new PTTNumber(number, PTT_TYPES[0]));                            
                    }
                }
                pttNumbersFound = numbers.size();
            }
        }      
        return pttNumbersFound;
    }  
      
    
    /**
     * A TreeSet sorts the numbers as strings and drops duplicates before they are joined with
     * commas, so 555, 123, 555 becomes "123,555", and "10" sorts before "9". A null or empty
     * collection yields "". Every member must have a non-null PTT number, because toString is
     * called on it. Because the order is fixed, the same set of members always produces the same
     * stored string.
     */
    static String getSortedGroupNumbersAsString(Collection<IGroupMember> groupMembers) {
        String aggregatedGroupMemberNumber = "";
        if ( groupMembers != null && groupMembers.size() > 0 ) {
            StringBuilder builder = new StringBuilder();
            TreeSet<String> sortedGroupMemberNumbers = new TreeSet<String>();
            Iterator<IGroupMember> i = groupMembers.iterator();
            while (i.hasNext()) {
               IGroupMember m =  i.next();
                IPTTNumber pttNumber = m.getPTTNumber();
                sortedGroupMemberNumbers.add(pttNumber.toString());
            }  
            
            Iterator<String> sortedMembers = sortedGroupMemberNumbers.iterator();
            while( sortedMembers.hasNext()) {
                String n = sortedMembers.next();
                builder.append(n.toString());
                if ( sortedMembers.hasNext() ) {
                    builder.append(",");
                }
            }
         
            aggregatedGroupMemberNumber = builder.toString();
        }
        return aggregatedGroupMemberNumber;
    }
      
    /**
     * Linear search that returns the position of the first element equal to groupId, or NOT_FOUND.
     * A null groupId returns NOT_FOUND; otherwise groupIds must not be null.
     */
    static int seekInCollection(IGroupId groupId, Collection<IGroupId> groupIds) {
        int index = 0;
        if ( groupId != null ) {
            Iterator<IGroupId> i = groupIds.iterator();
            while(i.hasNext()) {
                IGroupId gid = i.next();
                if ( gid != null && gid.equals(groupId)) {
                    return index;
                }
                index++;
            }     
        }
        return NOT_FOUND;
    }
    
    /**
     * Resolves the raw id once and stores it on the caller's GroupId, so later calls with the same
     * object skip the query. It throws when the contact has no raw contact.
     */
    protected long getRawContactId(GroupId groupId) throws PTTGroupsException {
        if ( NOT_FOUND == groupId.getRawContactId() ) {
            long rawContactId = lookupRawContactId(groupId.toLong(), getContext());
            if ( NOT_FOUND == rawContactId ) {
                throw new PTTGroupsException("no raw contact id was available for contact id: " + groupId.toLong(), null);
            }        
            groupId.setRawContactId(rawContactId);
        }   
        return groupId.getRawContactId();
    }   
    
    /**
     * Returns the first raw contact for the contact, or NOT_FOUND when none exists; query errors
     * are wrapped with the contact id in the message.
     */
    static long lookupRawContactId(long contactId, Context context) throws PTTGroupsException {
        Cursor cursor = null;
        long rawContactId = NOT_FOUND;
        try {
            cursor = context.getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                    new String[] { ContactsContract.RawContacts._ID },
                    ContactsContract.RawContacts.CONTACT_ID + "=?",
                    new String[] { String.valueOf(contactId) }, null);

            if (cursor != null && cursor.moveToFirst()) {
                rawContactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts._ID));
            } else {
                rawContactId = NOT_FOUND;
            }
        } catch (Exception e) {
            throw new PTTGroupsException("could not find a raw contact for contact id: " + contactId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rawContactId;
    }
    
    // Returns the parent contact id of the given raw contact, or NOT_FOUND.
    static long lookupContactId(long rawContactId, Context context) throws PTTGroupsException {
        Cursor cursor = null;
        long contactId = NOT_FOUND;
        try {
            cursor = context.getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                    new String[] { ContactsContract.RawContacts.CONTACT_ID },
                    ContactsContract.RawContacts._ID + "=?",
                    new String[] { String.valueOf(rawContactId) }, null);
          
            // The raw contact id is unique, so the first row is the only row; no row leaves
            // contactId at NOT_FOUND.
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.CONTACT_ID));
            } else {
                contactId = NOT_FOUND;
            }
        } catch (Exception e) {
            throw new PTTGroupsException("could not find a parent contact id for raw contact id: " + rawContactId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactId;
    }
   
}
