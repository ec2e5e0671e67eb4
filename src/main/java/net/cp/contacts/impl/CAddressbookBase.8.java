package net.cp.contacts.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.Profile;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.c.c;
import android.util.Pair;
import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.ServiceProperties;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.cp.connect.nii.Application;
import net.cp.contacts.AccountInfo;
import net.cp.contacts.MinimalContactDetails;
import net.cp.contacts.OwnerProfile;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.datatype.IDataEntryId;
import net.cp.contacts.abstraction.datatype.IPTTNumber;

public class CAddressbookBase  implements IAddressbook
{
    private static boolean checkNonSyncableContacts = false;

    /**
     * Determines whether system supports setting default names
     */
    private static boolean supportsDisplayNameSource;

    /**
     * Name of our account type
     */
    private static final String AUTH_ACCOUNT_TYPE;
    static {
        // string resource holding the auth account type
        AUTH_ACCOUNT_TYPE = Application.getInstance().getApplicationContext().getString(2131230843);
    }

    private static final boolean PTT_CALLING_ENABLED = Capabilities.isEnabled("PTTCalling");
    
    private static String PTT_BITS_SELECTION;
    private static String[] PTT_BITS_ARGS;

    protected ContentResolver iResolver;
    
    @Override
    public int readListOfAllSyncableContactIds(Collection<IContactId> iContactList)
    {
        int result = 0;
        Cursor cursor = null;
        try
        {
            final Uri uriContacts = RawContacts.CONTENT_URI;
            final String[] asFields = {
                    ContactsContract.RawContacts.CONTACT_ID
            };

            final String[] arrayValues = {
                "0",
                AUTH_ACCOUNT_TYPE,
                "com.motorola.qchat.contactsExtension" // exclude QChat contacts
            };

            final String stringConditionQuery =
            		    RawContacts.DELETED + "=? AND "
                      + "(" + RawContacts.ACCOUNT_TYPE + " ISNULL OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + " NOT IN (?, ?))";
            String sortString = null;

            cursor = iResolver.query(uriContacts,asFields, stringConditionQuery, arrayValues, sortString);

            while(cursor.moveToNext())
            {
                final long lContactID = cursor.getLong(0);
                final IContactId iContactId = new CContactId(lContactID);
                if( !iContactList.contains(iContactId) && iContactList.add(iContactId) )
                {
                    result++;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }
    
    @Override
    public int readListOfAllPhoneGroupIds(HashMap<String, Integer> iContactGroupList)
    {
        int result = 0;
        Uri contentUri = Groups.CONTENT_URI;
        String accountNameStr = Groups.ACCOUNT_NAME;
        String accountTypeStr = Groups.ACCOUNT_TYPE;

        String projection[] = { Groups._ID, accountNameStr, accountTypeStr,
                Groups.VERSION };
        String selection = Groups.DELETED + " =?";
        String selectionArgs[] = { "0" };

        String sortOrder = Groups.TITLE + " ASC";

        Cursor cursor = null;
        try {
            cursor = iResolver.query(contentUri, projection, selection,
                    selectionArgs, sortOrder);

            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }

            int idIndex = cursor.getColumnIndex(Groups._ID);
            int accountNameIndex = cursor.getColumnIndex(accountNameStr);
            int accountTypeIndex = cursor.getColumnIndex(accountTypeStr);
            int versionIndex = cursor.getColumnIndex(Groups.VERSION);

            do {
                String accountName = cursor.getString(accountNameIndex);
                String accountType = cursor.getString(accountTypeIndex);
                int version = cursor.getInt(versionIndex);

                AccountInfo accountInfo = new AccountInfo(accountName,
                        accountType);
                if (!isPhoneAccount(accountInfo)) {
                    continue;
                }
                Long groupId = cursor.getLong(idIndex);
                if (groupId != null) {
                    Uri afterUri = ContentUris.withAppendedId(Groups.CONTENT_URI, groupId);
                    iContactGroupList.put(afterUri.toString(), version);
                    result++;
                }

            } while (cursor.moveToNext());

        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }
    
    @Override
    public int readListOfAllContactIds(HashMap<String,String> iContactList)
    {
        int result = 0;
        final String[] asFields;
        if(supportsDisplayNameSource())
        {
            asFields = new String[] {
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.DISPLAY_NAME_SOURCE
            };
        }
        else
        {
            asFields = new String[] {
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.PHOTO_ID
            };
        }
        CursorEnumeration contactsCursorEnum = createCursorEnumeration(asFields, ContactsContract.Contacts._ID);
        Cursor cursor = null;
        while (contactsCursorEnum.hasMoreElements()) 
        {
            try
            {
                cursor = contactsCursorEnum.nextElement();
                if (cursor != null && cursor.moveToFirst() ) 
                {
                    for (int i = 0; i < cursor.getCount(); i++) 
                    {
                        final long lContactID = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        final String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        final long lPhotoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                        final IContactId iContactId = createContactID(lContactID, lookupKey);
                        final String sInfo;
                        if(supportsDisplayNameSource() && supportsMarkDefaultName())
                        {
                            
                            final String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            final int displayNameSource = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_SOURCE));

                            final String mimeType = getMIMETYPEFromSource(displayNameSource);
                            Pair<IRawContactId, IDataEntryId> result1 = findNameSourceDataEntryRawContact(lContactID, displayName, mimeType, displayNameSource);
                            if(result1 != null && result1.first != null)
                            {
                                sInfo = result1.first.asString();
                            }
                            else
                            {
                                sInfo = "";
                            }
                        }
                        else
                        {
                            sInfo = "";
                        }

                        long lRawContactID = lookupRawContactIdFromDataRowId(lPhotoId);
                        String iPhotoId = "";
                        if(lRawContactID != 0)
                        {
                            IRawContactId iRawContactId = Implementations.getTransactionFactory().createRawContactID(lRawContactID);
                            iPhotoId = iRawContactId.asString();
                        }// No need for else, photoId remains "" if photoid has not been set.
                        final StringBuffer sbInfo = new StringBuffer();
                        sbInfo.append(sInfo).append(":-:");
                        sbInfo.append(iPhotoId).append(":-:");
                        sbInfo.append(readAllRawContacts(iContactId));
                        iContactList.put(iContactId.asString(), sbInfo.toString());
                        result++;
                        cursor.moveToNext();
                    }
                }
            } 
            finally 
            {
                if (cursor != null) 
                {
                    cursor.close();
                }
            }
        }
        Ln.d("Read "+result+" contactids");
        return result;
    }
    
    @Override
    public boolean isConnectedContact(IContactId iContactId)
    {
        if (iContactId == null) 
        {
            throw new IllegalArgumentException("contactId must not be null");
        }
        boolean bIsConnectedContact = false;
        final Uri uriContacts = RawContacts.CONTENT_URI;
        final String[] asFields = {
            ContactsContract.RawContacts._ID
        };
        final String[] arrayValues = {
                "0",
                Long.toString(iContactId.getId())
        };
        final String stringConditionQuery =
                RawContacts.DELETED + "=? AND " + RawContacts.CONTACT_ID + "=?";
        String sortString = null;
        Cursor cursor = null;
        Ln.d("isConnectedContact - ");
        try 
        {
            cursor = iResolver.query(uriContacts,asFields, stringConditionQuery, arrayValues, sortString);
            if (cursor != null) 
            {
                final int  nRawContactRowIDCol = cursor.getColumnIndex(ContactsContract.RawContacts._ID);
                while(cursor.moveToNext() && !bIsConnectedContact)
                {
                    final long lRawContactRowID = cursor.getLong(nRawContactRowIDCol);
                    final IRawContactId iRawContactId = Implementations.getTransactionFactory().createRawContactID(lRawContactRowID);
                    final AccountInfo accountInfo = readAccountInfo(iRawContactId);
                    if(accountInfo != null 
                            &&  (Utils.getConnectionsAccountName().equals(accountInfo.getAccountName())))
                    {
                        bIsConnectedContact = true;
                    }
                }
            }
        } 
        finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }
        return bIsConnectedContact;
    }
    
    @Override
    public String readAllRawContacts(IContactId iContactId)
    {
        if (iContactId == null) 
        {
            throw new IllegalArgumentException("contactId must not be null");
        }
        final Uri uriContacts = RawContacts.CONTENT_URI;
        final String[] asFields = {
            ContactsContract.RawContacts._ID
        };
        final String[] arrayValues = {
                "0",
                Long.toString(iContactId.getId())
        };
        final String stringConditionQuery =
                RawContacts.DELETED + "=? AND " + RawContacts.CONTACT_ID + "=?";
        String sortString = null;
        Cursor cursor = null;
        final StringBuffer sbRawContacts = new StringBuffer();
        try
        {
            cursor = iResolver.query(uriContacts,asFields, stringConditionQuery, arrayValues, sortString);
            if(cursor != null)
            {
                final int  nRawContactRowIDCol = cursor.getColumnIndex(ContactsContract.RawContacts._ID);
       
                while(cursor.moveToNext())
                {
                    sbRawContacts.append(cursor.getLong(nRawContactRowIDCol));
                    if(!cursor.isLast())
                    {
                        sbRawContacts.append(",");
                    }
                }
            }
        } finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }
        return sbRawContacts.toString();
    }
    
    @Override
    public int readAllSyncableRawContacts(IContactId iContactId, Collection<IRawContact> iRawContactList)
    {
        int result = 0;
        if (iContactId == null) 
        {
            throw new IllegalArgumentException("contactId must not be null");
        }
        if(iRawContactList == null)
        {
            throw new IllegalArgumentException("collection must not be null");
        }
        final Uri uriContacts = RawContacts.CONTENT_URI;
        final String[] asFields = {
            ContactsContract.RawContacts._ID
        };
        final String[] arrayValues = {
                "0",
                Long.toString(iContactId.getId()),
                AUTH_ACCOUNT_TYPE,
                "com.motorola.qchat.contactsExtension" // exclude QChat contacts
        };
        final String stringConditionQuery =
            RawContacts.DELETED + "=? AND " + RawContacts.CONTACT_ID + "=? AND "
          + "(" + RawContacts.ACCOUNT_TYPE + " ISNULL OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + " NOT IN (?, ?))";
        String sortString = null;
        Cursor cursor = null;
        try 
        {
            cursor = iResolver.query(uriContacts, asFields, stringConditionQuery, arrayValues, sortString);
            if(cursor != null)
            {
                final int  nRawContactRowIDCol = cursor.getColumnIndex(ContactsContract.RawContacts._ID);
                while(cursor.moveToNext())
                {
                    final long lRawContactRowID = cursor.getLong(nRawContactRowIDCol);
                    final CRawContactId iRawContactId = new CRawContactId(lRawContactRowID);
                    iRawContactList.add(read(iRawContactId));
                    result++;
                }
            }
        }
        finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    @Override
    public int readRawContacts(HashMap<String,Integer> iRawContactbList)
    {
        int result = 0;
        Ln.d("readRawContacts : checkNonSyncableContacts is - "+checkNonSyncableContacts);
        
        result = (checkNonSyncableContacts) ? readAllRawContacts(iRawContactbList) 
                                            : readAllSyncableRawContacts(iRawContactbList);
        return result;
    }
    
    private int readAllRawContacts(HashMap<String,Integer> iRawContactbList)
    {
        int result = 0;
        Ln.d("readAllRawContacts - ");
        if (iRawContactbList == null) 
        {
            throw new IllegalArgumentException("map must not be null");
        }
        final Uri uriContacts = RawContacts.CONTENT_URI;
        final String[] asFields = {
            ContactsContract.RawContacts._ID,
            ContactsContract.RawContacts.VERSION
        };
        final String[] arrayValues = {
                "0",
                "com.motorola.qchat.contactsExtension" // exclude QChat contacts
        };
        final String stringConditionQuery =
            RawContacts.DELETED + "=? AND "
          + "(" + RawContacts.ACCOUNT_TYPE + " ISNULL OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + " <> ?)";
        String sortString = null;
        Cursor cursor = null;
        try 
        {
            cursor = iResolver.query(uriContacts, asFields, stringConditionQuery, arrayValues, sortString);
            if(cursor != null)
            {
                while(cursor.moveToNext())
                {
                    final long lRawContactRowID = cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
                    final IRawContactId iRawContactId = Implementations.getTransactionFactory().createRawContactID(lRawContactRowID);
                    final int nVersion = cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts.VERSION));
                    iRawContactbList.put(iRawContactId.asString(),nVersion);
                    result++;
                }
            }
        }
        finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }
    
    private int readAllSyncableRawContacts(HashMap<String,Integer> iRawContactbList)
    {
        int result = 0;
        Ln.d("readAllSyncableRawContacts");
        if (iRawContactbList == null) 
        {
            throw new IllegalArgumentException("map must not be null");
        }
        final Uri uriContacts = RawContacts.CONTENT_URI;
        final String[] asFields = {
            ContactsContract.RawContacts._ID,
            ContactsContract.RawContacts.VERSION
        };
        final String[] arrayValues = {
                "0",
                AUTH_ACCOUNT_TYPE,
                "com.motorola.qchat.contactsExtension" // exclude QChat contacts
        };
        final String stringConditionQuery =
            RawContacts.DELETED + "=? AND "
          + "(" + RawContacts.ACCOUNT_TYPE + " ISNULL OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + " NOT IN (?, ?))";
        String sortString = null;
        Cursor cursor = null;
        try 
        {
            cursor = iResolver.query(uriContacts, asFields, stringConditionQuery, arrayValues, sortString);
            if(cursor != null)
            {
                while(cursor.moveToNext())
                {
                    final long lRawContactRowID = cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
                    final IRawContactId iRawContactId = Implementations.getTransactionFactory().createRawContactID(lRawContactRowID);
                    final int nVersion = cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts.VERSION));
                    iRawContactbList.put(iRawContactId.asString(),nVersion);
                    result++;
                }
            }
        }
        finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }
    
    @Override
    public long lookupRawContactIdFromDataRowId(long dataId)
    {
        final Uri uri = ContactsContract.Data.CONTENT_URI;
        final String[] projection = new String[] {
                ContactsContract.Data.RAW_CONTACT_ID
        };
        final String[] selectionArgs = new String[] {
                "" + dataId
        };
        final String selectionCondition = ContactsContract.Data._ID + "=?";
        final String sortString = ContactsContract.Data.CONTACT_ID + " ASC";
        Cursor cursor = null;

        try
        {
            cursor = iResolver.query(uri, projection, selectionCondition, selectionArgs, sortString);
            if (cursor == null) 
            {
                return 0;
            }
            if (!cursor.moveToFirst()) 
            {
                return 0;
            }
            long result = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
            return result;
        } 
        finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }
    }
    
    private CursorEnumeration createMinimalContactsCursorEnumeration(final String[] asFields, final String sortString)
    {
        CursorEnumeration contactsCursorEnum = 
                new CAddressbookBaseClosure3(this, asFields, sortString, asFields);
        return contactsCursorEnum;
    }
    
    @Override
    public void moveConnectContactsToNewAccount(String oldAccountName, 
            String newAccountName, String accountType)
    {
        final Uri uriContacts = RawContacts.CONTENT_URI;
        final ContentValues cValues = new ContentValues();
        cValues.put(RawContacts.ACCOUNT_NAME, newAccountName);
        cValues.put(RawContacts.ACCOUNT_TYPE, accountType);
        final String where = RawContacts.ACCOUNT_NAME + "=?" 
                            + " AND " + RawContacts.ACCOUNT_TYPE + "=?";
        final String[] selectionArgs = new String[]{oldAccountName, accountType};
        iResolver.update(uriContacts, cValues, where, selectionArgs);
    }    
    
    /**
     * Sets filter bit 0 for every contact matched by the PTT selection.
     * @param detailsPTT
     */
    public synchronized void setPTTBits(c<MinimalContactDetails> detailsPTT)
    {
        final String[] asFields = {ContactsContract.Data.CONTACT_ID};
       
        Cursor cursor = null;
        try 
        {
            cursor = iResolver.query(ContactsContract.Data.CONTENT_URI, asFields, PTT_BITS_SELECTION, PTT_BITS_ARGS, ContactsContract.Data.DISPLAY_NAME + " ASC");
            if (cursor != null && cursor.getCount() > 0) 
            {
                cursor.moveToFirst();
                do 
                {
                    MinimalContactDetails details = detailsPTT.a(cursor.getLong(0));
                                if (details != null) 
                        {
                            // index 0 wanted
                            details.getFilterBits().set(0);
                        }   
                    
                } 
                while (cursor.moveToNext());
            }
        } 
        finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }
        
    }
    
    /**
     * Sets the account filter bits for every account of our account type,
     * the connected account getting its own index.
     * @param detailsPTT
     */
    private synchronized void setAccountBits(c<MinimalContactDetails> detailsPTT)
    {
        int connectedContactsIndex = 2; // target index for connected contacts
        // string resource holding the auth account type
        String accountType = ServiceProperties.getInstance().getResources().getString(2131230843);
        String accountName = Utils.getConnectionsAccountName();
        
        AccountManager accountManager = 
                (AccountManager) Application.getInstance().getApplicationContext().getSystemService(Context.ACCOUNT_SERVICE);
        Account[] existingAccounts = accountManager.getAccountsByType(accountType);
        
        int nextFilterBitIndex;
        if (PTT_CALLING_ENABLED) {
            nextFilterBitIndex = 4;
        } else {
            // skip 0 and 2 
            nextFilterBitIndex = 3;
            connectedContactsIndex = 1;
        }
        
        Ln.d("About to set account FilterBits for existing accounts %s", Arrays.toString(existingAccounts));
        for (Account account : existingAccounts) {
            String currentAccountName = account.name;
            if (!currentAccountName.equals(accountName)) {
                Ln.d("Configuring account FilterBits for account %s at index: %d", currentAccountName, nextFilterBitIndex);
                setAccountFilterBits(detailsPTT, currentAccountName,
                        accountType, nextFilterBitIndex);
                nextFilterBitIndex += 1;
            } else {
                Ln.d("Configuring connected account FilterBits for account %s at index: %d", currentAccountName, connectedContactsIndex);
                setAccountFilterBits(detailsPTT, currentAccountName,
                        accountType, connectedContactsIndex);
            }
        }
    }
    
    private void setAccountFilterBits(c<MinimalContactDetails> detailsPTT, String accountName, 
            String accountType, int filterBitIndex) {
                
        Uri contentUri = ContactsContract.RawContacts.CONTENT_URI
                .buildUpon()
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                .build();
        String[] projection = new String[] { ContactsContract.RawContacts.CONTACT_ID };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor cursor = null;
        try 
        {
            cursor = iResolver.query(contentUri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.getCount() > 0) 
            {
                cursor.moveToFirst();
                do 
                {
                    MinimalContactDetails details = detailsPTT.a(cursor.getLong(0));
                        if (details != null) 
                        {
                            details.getFilterBits().set(filterBitIndex);
                            Ln.d("Set FilterBit for Account %s for contact %s", accountName, details);
                        }           
                } 
                while (cursor.moveToNext());
            }
        } 
        finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }
    }
    
    /**
     * Set recommended bits
     * 
     * @param detailsRecommended
     * @param filterBitIndex
     */
    private void setRecommendedBits(c<MinimalContactDetails> detailsRecommended, int filterBitIndex)
    {
        Set<String> recommendedContactIds = UserAccount.get().getRecommendedContactIdsAsStrings();
        if(recommendedContactIds != null)
        {
            for(String iRecommendId:recommendedContactIds)
            {
                MinimalContactDetails details = detailsRecommended.a(Long.parseLong(iRecommendId));
                    if (details != null) 
                    {
                        details.getFilterBits().set(filterBitIndex);
                    }           
            }
        }
    }
    
    @Override
    public void addGmailContactToMyContactsGroup(IRawContactId iRawContactId, String gmailAccount)
    {
        final Uri uri = ContactsContract.Groups.CONTENT_URI;
        final String[] projection = new String[] {
                ContactsContract.Groups._ID
        };
        final String selectionCondition = ContactsContract.Groups.DELETED + " =? AND "
                                        + ContactsContract.Groups.ACCOUNT_NAME + " = ? AND "
                                        + ContactsContract.Groups.ACCOUNT_TYPE + " = ? AND "
                                        + ContactsContract.Groups.TITLE + " = ?";
        final String[] selectionArgs = new String[] {
                "0", gmailAccount, "com.google", "System Group: My Contacts"
        };

        final String sortString = ContactsContract.Groups.TITLE + " ASC";
        Cursor cursor = null;

        try
        {
            cursor = iResolver.query(uri, projection, selectionCondition, selectionArgs, sortString);
            if (cursor != null && cursor.getCount() > 0 )
            {
                if (cursor.moveToFirst())
                {
                    final int idIndex = cursor.getColumnIndex(Contacts._ID);
                    do
                    {
                        Long groupId = cursor.getLong(idIndex);
                        if (groupId !=null)
                        {
                            addToGroup(iRawContactId, new CGroupId(groupId));
                        }
                    } while (cursor.moveToNext());
                }
            }
        }
        finally 
        {
            if (cursor != null) 
            {
                cursor.close();
                cursor = null;
            }
        }

    }

    @Override
    public List<AccountInfo> getRawContactAccountInfoList(IContactId iContactId)
    {
        List<AccountInfo> accountList = new ArrayList<AccountInfo>();
        String contactIdStr = Long.toString(ContentUris.parseId(iContactId.getUri()));
        if (contactIdStr != null)
        {
            final Uri uriContacts = RawContacts.CONTENT_URI;
            final String[] asFields = {
                    ContactsContract.RawContacts._ID
            };
            final String[] arrayValues = {
                    contactIdStr
            };
            final String stringConditionQuery = RawContacts.CONTACT_ID + "=?";

            String sortString = null;
            Cursor cursor = null;

            try
            {
                cursor = Utils.getContext().getContentResolver().query(uriContacts,asFields, stringConditionQuery, arrayValues, sortString);
                if (cursor != null && cursor.moveToFirst())
                {
                    do 
                    {
                        Long rowId = cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
                        if (rowId != null)
                        {
                            IRawContactId iRawContactId = Implementations.getTransactionFactory().createRawContactID(rowId);
                            accountList.add(readAccountInfo(iRawContactId));
                        }
                    } while (cursor.moveToNext());   
                }
            } finally
            {
                if (cursor != null)
                {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        return accountList;
    }

    /**
     * request person information from the Android 4+ enhanced 'profile contact'
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public OwnerProfile getUserProfileOnAndrid4Device(Context context)
    {
        ContentResolver rc=context.getContentResolver();
        Uri baseUri=
                Uri.withAppendedPath(Profile.CONTENT_URI,
                        Contacts.Data.CONTENT_DIRECTORY);

        Cursor cursor=
                rc.query(baseUri,
                        OwnerProfile.OwnerProfileQuery.PROJECTION,
                        Contacts.Data.MIMETYPE+"=? OR "
                        +Contacts.Data.MIMETYPE+"=? OR "
                        +Contacts.Data.MIMETYPE+"=? OR "
                        +Contacts.Data.MIMETYPE+"=?",
                        new String[] { Email.CONTENT_ITEM_TYPE,
                                StructuredName.CONTENT_ITEM_TYPE,
                                Phone.CONTENT_ITEM_TYPE,
                                Photo.CONTENT_ITEM_TYPE },
                        Contacts.Data.IS_PRIMARY+ " DESC");
        OwnerProfile myAcount=new OwnerProfile();
        while (cursor.moveToNext()) {
            String mimeType=
                    cursor.getString(7);
            if (mimeType.equals(Email.CONTENT_ITEM_TYPE))
                myAcount.addPossibleEmail(cursor.getString(0),
                        cursor.getInt(1)>0);
            else if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE))
                myAcount.addPossibleName(cursor.getString(3)+" "+
                        cursor.getString(2));
            else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE))
                myAcount.addPossiblePTTNumber(cursor.getString(4),
                        cursor.getInt(5)>0);
            else if (mimeType.equals(Photo.CONTENT_ITEM_TYPE))
                myAcount.addPossiblePhoto(Uri.parse(
                        cursor.getString(6)));
        }
        cursor.close();
        return myAcount;
    }
        
    @Override
    public IPTTNumber createPTTNumber(String pttNumber, int accountIndex)
    {
        // not supported by default
        Ln.i("PTTNumber not supported for current device");
        return null;
    }
}
