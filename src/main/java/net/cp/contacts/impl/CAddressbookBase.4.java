package net.cp.contacts.impl;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import com.soldaria.android.addressbook.SourceInfo;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.base.UIHelper;
import com.soldaria.android.utils.Ln;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import net.cp.contacts.AccountInfo;
import net.cp.contacts.OwnerProfile;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IEmail;
import net.cp.contacts.abstraction.datatype.INickname;
import net.cp.contacts.abstraction.datatype.IOrganization;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.contacts.abstraction.datatype.IStructuredName;

public class CAddressbookBase implements IAddressbook {
    public static final Uri IDEN_OWNER_ID_URI;
    private ContentObserver iCurrentObserver;
    private IContactId meContactId;
    private boolean meContactSupported = true;
    protected Context iContext;
    protected ContentResolver iResolver;

    @Override
    public Collection<IContactId> splitContact(IContactId contactId) throws AddressbookException {
        try {
        	
            ArrayList<Long> ids = getRawContactIds(contactId);
            
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            
            addAggregationExceptionOps(ids, ids, operations, ContactsContract.AggregationExceptions.TYPE_KEEP_SEPARATE);
            
            if (!operations.isEmpty()) {
                if(0>= this.iResolver.applyBatch(ContactsContract.AUTHORITY, operations).length)
                	throw new AddressbookException("Unable to split contact: " + contactId, null);
            }
            // Create result
            ArrayList<IContactId> cids = new ArrayList<IContactId>(ids.size());
            for (Long mid : ids) {
                cids.add(getAggregatedContactIdForRawContact(new CRawContactId(mid)));
            }
            return cids;
        } catch (Exception ex) {
            throw new AddressbookException("Unable to split contacts: " + contactId.asString(), ex);
        }
    }

    @Override
    public IContactId splitContact(IContactId contactId, IRawContactId rawContactId) throws AddressbookException {
        try {
            ArrayList<Long> ids = getRawContactIds(contactId);
            int offset = ids.indexOf(rawContactId.getId());
            if (offset < 0) {
                throw new AddressbookException("The provided aggregated contact foes not contain the provided raw contact", null);
            }
           
            ids.remove(offset);
            if (ids.isEmpty()) {
                throw new AddressbookException("You cannot remove the last raw contact from an aggregated contact", null);
            }
            ArrayList<Long> splitid = new ArrayList<Long>();
            splitid.add(rawContactId.getId());
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            addAggregationExceptionOps(ids, splitid, operations, ContactsContract.AggregationExceptions.TYPE_KEEP_SEPARATE);
            if (!operations.isEmpty()) {
                if(0>= this.iResolver.applyBatch(ContactsContract.AUTHORITY, operations).length)
                	throw new AddressbookException("Unable to split contact: " + contactId + ", " + rawContactId, null);
            }
            IContactId newid = getAggregatedContactIdForRawContact(new CRawContactId(ids.get(0)));
            ((CContactId) contactId).setUri(newid.getUri());
            return newid;
        } catch (Exception ex) {
            throw new AddressbookException("Unable to split contacts: " + contactId.asString() + ", " + rawContactId, ex);
        }
    }

    private void addAggregationExceptionOps(ArrayList<Long> ids1, ArrayList<Long> ids2, ArrayList<ContentProviderOperation> operations, int type) {
        for (Long l1 : ids1) {
        	
            for (Long l2 : ids2) {
                if (!l1.equals(l2)) {
                    addAggregationExceptionOp(operations, type, l2, l1);
                }
            }
        }
    }

    protected String getLookupKey(Uri contactUri) throws AddressbookException {

        Cursor c = null;
        try {
            String columns[] = {ContactsContract.Contacts.LOOKUP_KEY};
            c = this.iResolver.query(contactUri, columns, null, null, null);
            if (c.moveToFirst()) {
                return c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
            } else {
                throw new AddressbookException("Could not find contact with contactUri: " + contactUri, null);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public boolean isMeContactId(IContactId id) throws AddressbookException {
        IContactId meId = this.readMeContactId();
        return (meId != null) ? meId.equals(id) : false;
    }

    @Override
    public IContactId readMeContactId() throws AddressbookException {

        if (true == this.meContactSupported && null == this.meContactId) {

        	Cursor cursor = null;
            try {
                cursor = this.iResolver.query(CAddressbookBase.IDEN_OWNER_ID_URI, null, null, null, null);

                if (!cursor.moveToFirst() || cursor.getColumnCount() <= 0) {
                    // nothing to do here
                } else {
                	long bfid = cursor.getLong(0);
                    meContactId = CAddressbookBase.createContactID(bfid,getLookupKey(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bfid)) );
                    
                    if(meContactId.equals("")) {
                    	meContactId = null;
                    }
                }
            } catch (Exception ex) {
                this.meContactSupported = false;
                Ln.d("Exception encountered while reading ME contact:"+ex.getMessage() );

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if(meContactId == null) {
				Ln.d("Could not read ME contact ID");
			}
        }
        Ln.d("ME contact ID: %s", meContactId);
        return meContactId;
    }

    @Override
    public List<IRawContactId> readMeRawContactIds() throws AddressbookException {
        IContactId meId = this.readMeContactId();

        List<IRawContactId> rawContacts = new java.util.ArrayList<IRawContactId>();
        
        if (meId != null) {
        	List<Long> meIds = getRawContactIds(meId);

            if (meIds != null) {
                for (Long meid : meIds) {
                    rawContacts.add(new CRawContactId(meid));
                }
            }
        }  
        return rawContacts;
    }

    /**
     * Returns the PTT numbers of the ME contact, or those of the owner profile if the ME contact has none;
     * null if neither has any.
     */
	@Override
	public Collection<IPTTNumber> readMeContactPTTs() throws AddressbookException {
		Collection<IPTTNumber> pttList = new ArrayList<IPTTNumber>();
        try {
            IContactId contactId = Implementations
                    .getAddressBookV2().readMeContactId();
            if(contactId != null) {
                Implementations.getAddressBookV2()
                        .read(contactId)
                        .getDataEntriesOfType(IPTTNumber.class, pttList);
                if (!pttList.isEmpty()) {
                    return pttList;
                }
            }

            OwnerProfile ownProfile = this.getUserProfileOnAndrid4Device(iContext);
            if(ownProfile != null) {
              List<String> pttNumbers = ownProfile.possiblePTTNumbers();
              if(pttNumbers.size()> 0) {
                    for (String number : pttNumbers) {
                        IPTTNumber ptt = Implementations
                                .getAddressBookV2().createPTTNumber(
                                        number, 2);
                        if(ptt != null) {
                            pttList.add(ptt);
                        }
                    }
                    Ln.i("ME ptts from Profile %s", pttList);
                    return pttList;
              }
            }
        } catch (Throwable e) {
            throw new AddressbookException(e);
        }

        return null;
	}

    /** Observer */
    @Override
	public void registerObserver(IAddressbook.AddressbookObserver observer) {
        iCurrentObserver = new CAddressbookBaseClosure(this, null, observer);
        this.iResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, iCurrentObserver);
    }

    /* GET CONTACT IDS */
    protected CursorEnumeration getContactIds() {
        return createCursorEnumeration(new String[]{
        		"_id", ContactsContract.Contacts.LOOKUP_KEY
        }, "_id");
    }

    /* GET CONTACT IDS AND DISPLAY NAME */
    protected CursorEnumeration getContactIdsAndDisplayname() {
        return createCursorEnumeration(new String[]{
        		"_id", ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME
        }, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC ");
    }

    private CursorEnumeration createCursorEnumeration(final String projection[], final String sortKey) {
        return new CAddressbookBaseClosure2(this, projection, sortKey);
    }

    /**
     * Count contacts in Addressbook
     * 
     * @return Return value is always!!! non negative
     */
    public long queryContactCount() {
    	String columns[] = {BaseColumns._COUNT};

        Cursor c = null;
        try {
            c = this.iResolver.query(ContactsContract.Contacts.CONTENT_URI, columns, null, null, null);
            if (c != null) {
                long numContacts = 0;
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        numContacts = c.getLong(0);
                    }
                }
                return numContacts;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }


    @Override
    public Bitmap loadContactPhoto(IContactId contactId) {
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Long.toString(contactId.getId()));
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(iResolver, uri);
        if (input != null) {
            return BitmapFactory.decodeStream(input);
        } else {
            return UIHelper.getBlankListAvatarBitmap();
        }
    }

    @Override
	public Bitmap loadRawContactPhoto(IRawContactId rawId) {
        Bitmap bitmap = null;
        final Uri uri = ContactsContract.Data.CONTENT_URI;
        final String[] projection = new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO, ContactsContract.Data.IS_PRIMARY};
        final String[] selectionArgs = new String[]{Long.toString(rawId.getId()), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
        Cursor cursor = null;
        try {
            cursor = this.iResolver.query(uri, projection, ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.Photo.MIMETYPE + "=?", selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                final int photoColumn = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Photo.PHOTO);
                final int defaultColumn = cursor.getColumnIndexOrThrow(ContactsContract.Data.IS_PRIMARY);
                byte[] image = null;
                while (cursor.moveToNext()) {
                    if (cursor.getInt(defaultColumn) > 0) {
                        image = cursor.getBlob(photoColumn);

                        break;
                    } else if (image == null || image.length == 0) {
                        image = cursor.getBlob(photoColumn);
                    }
                }
                if (image != null && image.length > 0) {
                    bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(image));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return (bitmap == null) ? UIHelper.getBlankListAvatarBitmap() : bitmap;
    }

    @Override
	public void saveContactPhoto(IContactId id, Bitmap photo) throws AddressbookException {
        throw new AddressbookException("not implemented", null);
    }

    @Override
	public void saveContactPhoto(IRawContactId id, Bitmap photo) throws AddressbookException {
        throw new AddressbookException("not implemented", null);
    }

    /* INTERNALS */
    protected ContentProviderOperation createInsertOperation(String type, HashMap<String, Object> data, long rawContactId) {
    	ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValue(ContactsContract.Data.MIMETYPE, type);
        builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);

        for (String key : data.keySet()) {
            Object obj = data.get(key);
            builder.withValue(key, obj);
        }
        return builder.build();
    }

    protected ContentProviderOperation createDataDeleteOperation(IRawContactId rawId, String dataType, HashMap<String, Object[]> dataConstraints) {
        ArrayList<String> params = new ArrayList<String>();
        params.add(rawId.asString());
        return createDataDeleteOperation(ContactsContract.Data.RAW_CONTACT_ID + "=?", params, dataType, dataConstraints);
    }

    protected ContentProviderOperation createDataDeleteOperation(String ids, ArrayList<String> params, String dataType, HashMap<String, Object[]> dataConstraints) {
    	String where = ids;
    	
        if (dataType != null) {
            where += (" AND " + ContactsContract.Data.MIMETYPE + "=?");
            params.add(dataType);
        }
        if (dataConstraints != null) {
            boolean init = false;
            for (String key : dataConstraints.keySet()) {
                Object[] values = dataConstraints.get(key);
                for (Object value : values) {
                    params.add(value.toString());
                    where += ((init == false) ? " AND (" : " OR ");
                    init = true;
                    where += key + "=?";
                }
            }
            if (init) {
                where += ")";
            }
        }
        return ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI).withSelection(where, params.toArray(new String[params.size()])).build();
    }

    protected long getContactID(IContactId id) throws AddressbookException {
        IContactId cid = this.update(id);
        if (cid == null) {
            throw new AddressbookException("Could not find contact with uri: " + id.asString(), null);
        }
        return cid.getId();
    }

    protected SourceInfo[] getRawContactInfo(long meContactId) throws AddressbookException {
        return getRawContactInfo(meContactId, true);
    }

    protected SourceInfo[] getRawContactInfo(long meContactId, boolean forUpdateOnly) throws AddressbookException {
        throw new AddressbookException("not implemented", null);
    }

    protected Cursor getRawContactData(long[] acceptedRawIds) {
        String in = "";
        String[] values = new String[acceptedRawIds.length];
        for (int i = 0; i < acceptedRawIds.length; i++) {
            in += (((i == 0) ? "" : " OR ") + ContactsContract.Data.RAW_CONTACT_ID + "=?");
            values[i] = Long.toString(acceptedRawIds[i]);
        }
        return this.iResolver.query(ContactsContract.Data.CONTENT_URI, null, in, values, ContactsContract.Data._ID + " ASC");
    }

    protected static Uri getLookupUri(String lookupKey) {
        return Uri.parse(lookupKey);
    }

    protected static CContactId createContactID(long id, String lookupKey) {
        return new CContactId(id);
    }

    @Override
    public void deleteRawContacts(Collection<IRawContactId> toDeleteRawContacts) throws AddressbookException {
        if (toDeleteRawContacts != null) {
            final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            createDeleteOps(toDeleteRawContacts, ops);
            try {
                this.iResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception ex) {
                throw new AddressbookException("Failed to apply batch delete ops", ex);
            }
        }
    }

    protected void createDeleteOps(Collection<IRawContactId> toDelete, ArrayList<ContentProviderOperation> ops) {
        for (IRawContactId id : toDelete) {
            ops.add(ContentProviderOperation.newDelete(id.getUri()).build());
        }
    }

  
	@Override
	public String getProviderName(AccountInfo account) {
		if (account == null) {
			return this.iContext.getString(2131231456);
		} else if (this.isPhoneAccount(account)) {
			return this.iContext.getString(2131231454);
		} else if (this.isSimAccount(account)) {
			return this.iContext.getString(2131231455);
		} else {

			String package_label = null;

			PackageManager pm = this.iContext.getPackageManager();
			AccountManager mgr = (AccountManager) this.iContext.getSystemService(Context.ACCOUNT_SERVICE);
			AuthenticatorDescription[] types = mgr.getAuthenticatorTypes();
			
			boolean found = false;
			for (int i = 0; i < types.length && !found; i++) {
				found = types[i].type.equals(account.getAccountType());
				if (found) {
					try {
						package_label = pm.getResourcesForApplication(types[i].packageName).getString(types[i].labelId);
					} catch (Throwable e) {
						Ln.e(e, "getRawContactInfo()");
					}
				}
			}

			if (package_label == null || package_label.length() < 1) {
				package_label = account.getAccountType();
			}
			if (package_label == null || package_label.length() < 1) {
				package_label = this.iContext.getString(2131231456);
			}
			return package_label;
		}
	}
    

    @Override
	public boolean isReadOnly(AccountInfo account) {
        boolean isReadOnly = true;
        
        if (!this.isSimAccount(account)) {
            SyncAdapterType[] syncs = ContentResolver.getSyncAdapterTypes();
            boolean found = false;
            isReadOnly = false;
            
            for (int i = 0; i < syncs.length && !found; i++) {
            	found = (syncs[i].accountType!=null && syncs[i].accountType.equals(account.getAccountType()) && isContactSyncAdapter(syncs[i]));
                if (found) {
                    isReadOnly = !syncs[i].supportsUploading();
                }
            }
        }
        return isReadOnly;
    }


	private boolean isContactSyncAdapter(SyncAdapterType st) {
		return (st.authority!=null && st.authority.equals(ContactsContract.AUTHORITY));
	}
    
	@Override
	public IStructuredName getDefaultMeContactName() {
		return null;
	}
	
    /**
     * Read social ID from contacts
     *
     * @return IContactId
     */
	@Override
	public IContactId readSocialContactId(String accId, String clientID) {
		final String MIMETYPE = "vnd.android.cursor.item/vnd.soldaria.connectsocial.android.social";
		final String DISPLAY1 = "data1";
		final String LOCAPP_2 = "data2";
		
		String[] projection =
		    {
			ContactsContract.Data.CONTACT_ID,
			DISPLAY1,
			LOCAPP_2,
		    };

		String selection =
		    ContactsContract.Data.MIMETYPE + "=?";

		
		String[] selectionArgs =
		    {
			MIMETYPE
		    };

		Cursor cursor =
		    this.iResolver.query( ContactsContract.Data.CONTENT_URI,
								   projection,
								   selection,
								   selectionArgs,
								   null) ;
		IContactId contactID = null;
		try {
			if((cursor!=null) && cursor.moveToFirst())
				for(;;) {
					String data1 = cursor.getString(cursor.getColumnIndex(DISPLAY1));
					String data2 = cursor.getString(cursor.getColumnIndex(LOCAPP_2));
					
					Long   fid  = cursor.getLong	  (cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
					
		            if( data1!=null && data2!=null &&
		            	data1.equals(accId) && data2.equals(clientID))
					{
						try {
							contactID = Implementations.
								getTransactionFactory().
								createContactID(fid);	
						} catch (TransactionFactoryException e) {
							e.printStackTrace();
						}
					}
				   if(!(cursor.moveToNext() && contactID==null))
					   break;
				}
		} finally {
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return contactID;
	}
	
	@Override
	public String getRawContactDisplayableName(IRawContactId id) {
		String name = getDisplayNameFromRawContactDisplayNameColumn(id);

		if (name == null || name.length() < 1) {
			
			try {
				IRawContact contact = read(id);
				
				if(null== name)
					name = getBestDisplayNameFromStructuredNames(contact.getDataEntriesOfType(IStructuredName.class,null));
				
            	if(null== name)
                    name = getBestDisplayNameFromNicknames(contact.getDataEntriesOfType(INickname.class,null));
            	
                if(null== name)
                    name = getBestDisplayNameFromOrganizations(contact.getDataEntriesOfType(IOrganization.class,null));
				
				if(null== name)
					name = getBestDisplayNameFromPhones(contact.getDataEntriesOfType(IPhone.class,null));

                if(null== name)
                    name = getBestDisplayNameFromEmails(contact.getDataEntriesOfType(IEmail.class,null));

            } catch (AddressbookException e) {
                e.printStackTrace();
            }
		}
		
		if (name == null || name.length() < 1) {
			name = this.iContext.getString(2131231456);
		}
		
		return name;
	}
}
