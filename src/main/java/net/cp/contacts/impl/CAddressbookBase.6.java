package net.cp.contacts.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import net.cp.contacts.AccountInfo;
import net.cp.contacts.GroupDetails;
import net.cp.contacts.MinimalContactDetails;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IGroup;
import net.cp.contacts.abstraction.IGroupId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IGroupMembership;
import net.cp.contacts.impl.datatype.CGroupMembership;

public class CAddressbookBase implements IAddressbook {

	protected ContentResolver iResolver;

	protected Context iContext;


	@Override
	public String getSyncAccountIdentity(IGroupId groupId) {
		String syncAccountIdentity = null;
		// identity will be provider-accountname 
		AccountInfo accountInfo = readAccountInfo(groupId);
		if (accountInfo != null) {
			String provider = getProviderNameForSyncIdentity(accountInfo);
			if ((provider == null) || (provider.equals(iContext.getString(2131231456)))) {
				provider = "null"; //$NON-NLS-1$
			}
			String account = getAccountNameForSyncIdentity(accountInfo);
			if ((account == null) || (account.equals(iContext.getString(2131231456)))) {
				account = "null"; //$NON-NLS-1$
			}
			syncAccountIdentity = provider + "-" + account; //$NON-NLS-1$
		}
		return syncAccountIdentity;
	}

	
	private String getProviderNameForSyncIdentity(AccountInfo accountInfo) {
		return getProviderName(accountInfo);
	}

	private String getAccountNameForSyncIdentity(AccountInfo accountInfo) {
		return getDisplayableAccountName(accountInfo);
	}


	@Override
	public Collection<IGroupId> readListOfGroupIds(Collection<IGroupId> groupIds) {
		if (groupIds == null)
			groupIds = new ArrayList<IGroupId>();

		Uri groupUri = Groups.CONTENT_URI;
		String[] projection = { Groups._ID };
		String selection = Groups.DELETED + " =?";  //$NON-NLS-1$
		String[] selectionArgs = { "0" }; //$NON-NLS-1$
		String sortOrder = Groups.TITLE + " ASC";  //$NON-NLS-1$
		Cursor cursor = null;
		try {
			cursor = iResolver.query(groupUri, projection, selection, selectionArgs,
					sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				int nameIdx = cursor.getColumnIndex(Groups._ID);
				do {
					Long id = cursor.getLong(nameIdx);
					if (id != null) {
						groupIds.add(new CGroupId(id));
					}
					// Stop at the end
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupIds;
		
	}

	@Override
	public Collection<IGroupId> readListOfPhoneGroupIds(
			Collection<IGroupId> groupIds) {
		if (groupIds == null)
			groupIds = new ArrayList<IGroupId>();

		Uri groupUri = Groups.CONTENT_URI;
		String[] projection = { Groups._ID, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE };
		String selection = Groups.DELETED + " =?";  //$NON-NLS-1$
		String[] selectionArgs = { "0" }; //$NON-NLS-1$
		String sortOrder = Groups.TITLE + " ASC";  //$NON-NLS-1$
		Cursor cursor = null;
		try {
			cursor = iResolver.query(groupUri, projection, selection, selectionArgs,
					sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				int idColumnIdx = cursor.getColumnIndex(Groups._ID);
				int accountNameColumnIdx = cursor.getColumnIndex(Groups.ACCOUNT_NAME);
				int accountTypeColumnIdx = cursor.getColumnIndex(Groups.ACCOUNT_TYPE);
				do {
					String accountName = cursor.getString(accountNameColumnIdx);
					String accountType = cursor.getString(accountTypeColumnIdx);
					
					AccountInfo info = new AccountInfo(accountName, accountType);
					if (isPhoneAccount(info)) {
						Long id = cursor.getLong(idColumnIdx);
						if (id != null) {
							groupIds.add(new CGroupId(id));
						}
					}
					// Stop at the end
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupIds;
	}


	@Override
	public IGroup read(IGroupId groupId) {
		CGroup group = new CGroup();
		group.setId(groupId);
		fillCDataIndexWithRow(group);
		
		// members are IRawContacts, not contacts
		Set<Long> rawContactIds = new HashSet<Long>();
		
		Uri dataUri = ContactsContract.Data.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.RAW_CONTACT_ID };
		String selection = ContactsContract.Data.MIMETYPE + " =? AND " + GroupMembership.GROUP_ROW_ID + " =?"; //$NON-NLS-1$
		String[] selectionArgs = new String[] { GroupMembership.CONTENT_ITEM_TYPE,
				Long.toString(groupId.getId()) };
		
		Cursor cursor = null;
		try {
			cursor = iResolver.query(dataUri, projection, selection, selectionArgs, null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				do {
					int columnIndex = cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
					Long id = cursor.getLong(columnIndex);
					if (id != null) {
						rawContactIds.add(id);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		Collection<IRawContact> groupMembers = group.getMembers();
		
		// Retrieve the contacts which are members
		
		Iterator<Long> iterator = rawContactIds.iterator();
		while (iterator.hasNext()) {
			long id = iterator.next();
			Uri uri = Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, Long.toString(id));
			CRawContactId rawContactId = new CRawContactId(uri);
			
			try {
				IRawContact rawContact = read(rawContactId);
				
				groupMembers.add(rawContact);
				
			} catch (AddressbookException e) {
				// It's fine - just ignore the member and carry on
				e.printStackTrace();
			}
		}
		
		group.resetChangedStates();
		
		return group;
	}

	@Override
	public IGroup update(IGroup group) throws AddressbookException {
		CGroup item = (CGroup) group;
		
		Ln.i("updating group: %s (members: %d) ", group.getTitle(), group.getMembers().size());
		
		IGroupId postId = null;

		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        updateGroupOps(item, batch);
        
        if (!batch.isEmpty()) {
        	try {
				ContentProviderResult[] results = iResolver.applyBatch(ContactsContract.AUTHORITY, batch);
				if ((results.length > 0) && (results[0].uri != null)) {
					postId = new CGroupId(results[0].uri);
				}
			} catch (Exception e) {
				Ln.w(e, "Exception during update(IGroup group) in CAddressbook");  //$NON-NLS-1$
				throw new AddressbookException(e);
			}
        	
        }    
        
        // Need to find the associated group ID
        if (postId == null) {
        	// The actual ID for group hasn't necessarily changed
        	postId = group.getId();
        	Ln.i("Group using old id - new group row not inserted %s", postId);
        }
        else {
        	Ln.i("Group using new id - new group row inserted %s", postId);
        }
        
        if (postId == null) {
        	Ln.w("Problem during update of group in CAddressbook: no postId");
        	throw new AddressbookException("Problem during update(IGroup group) in CAddressbook: no postId", null);
        }
        
        // Update the group member associations
        
        Collection<IRawContact> addedItems = item.getAddedItems();
        Ln.d("Group members: %s", addedItems.size());
        for (IRawContact rawContact : addedItems) {
        	IGroupMembership groupMembership = new CGroupMembership(postId);
        	rawContact.getDataEntries().add(groupMembership);
        	Ln.v("Group addedItem: %s", rawContact.getId());
        }
        
        Collection<IRawContact> deletedItems = item.getDeletedItems();
        Ln.d("Group deletedItems: %s", deletedItems.size());
        for (IRawContact rawContact : deletedItems) {
        	Ln.v("Group deletedItem: %s", rawContact.getId());
        	Collection<IDataEntry> dataEntries = rawContact.getDataEntries();
        	Collection<IDataEntry> deletedEntries = new ArrayList<IDataEntry>();
            for (IDataEntry dataEntry : dataEntries) {
				if (dataEntry instanceof IGroupMembership) {
					IGroupMembership groupMembership = (IGroupMembership) dataEntry;
					if (groupMembership.getGroupRowId() == Utils.safeLongToInt(postId.getId())) {
						deletedEntries.add(groupMembership);
					}
				}
			}
            dataEntries.removeAll(deletedEntries);
        }

        Collection<IRawContact> itemsToUpdate = new HashSet<IRawContact>();
        itemsToUpdate.addAll(addedItems);
        itemsToUpdate.addAll(deletedItems);
        
        updateRawContacts(itemsToUpdate);
		
        item.resetChangedStates();
        
        IGroup refreshedGroup = read(postId);
        
        Ln.i("Updated group members size: %s", refreshedGroup.getMembers().size());

        return refreshedGroup;
	}

	private void updateGroupOps(CGroup item, ArrayList<ContentProviderOperation> operationList) {
	    ContentProviderOperation.Builder builder = createOperationBuilder(item, ContactsContract.Groups.CONTENT_URI);
	    if (builder != null) {
	    	ContentProviderOperation op = builder.build();
	        operationList.add(op);
	    }
	}
	
	@Override
	public void delete(IGroupId groupId) throws AddressbookException {
		ArrayList<IGroupId> groups = new ArrayList<IGroupId>(1);
		groups.add(groupId);
		deleteGroups(groups);
	}


	@Override
	public void deleteGroups(Collection<IGroupId> groupIds) throws AddressbookException {
		if (groupIds != null) {
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			createGroupDeleteOps(groupIds, operationList);
	        try {
				iResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
			} catch (Exception e) {
				throw new AddressbookException("Failed to apply batch delete ops", e); //$NON-NLS-1$
			} 
		}
	}

	protected void createGroupDeleteOps(Collection<IGroupId> groupIds, ArrayList<ContentProviderOperation> operationList) {
		Iterator<IGroupId> iterator = groupIds.iterator();
		while (iterator.hasNext()) {
			IGroupId groupId = iterator.next();
			ContentProviderOperation op = ContentProviderOperation.newDelete(groupId.getUri()).build();
			operationList.add(op);
		}
	}

	@Override
	public Collection<GroupDetails> readListOfGroupDetails(Collection<GroupDetails> details, boolean isPhoneAccountsOnly) {
		Collection<GroupDetails> groupDetails = details;
		if (groupDetails == null)
			groupDetails = new ArrayList<GroupDetails>();
		
		if (isPhoneAccountsOnly) {
			readListOfPhoneGroupDetails(groupDetails);
		}
		else {
			readListOfAllGroupDetails(groupDetails);
		}
		
		return groupDetails;
	}
	
	@Override
	public Collection<GroupDetails> readListOfAllGroupDetails(Collection<GroupDetails> details) {
		Collection<GroupDetails> groupDetails = details;
		if (groupDetails == null)
			groupDetails = new ArrayList<GroupDetails>();

		Uri groupUri = Groups.CONTENT_SUMMARY_URI;
		String[] projection = { Groups._ID, Groups.TITLE, Groups.NOTES, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE, Groups.SUMMARY_COUNT  };
		String selection = Groups.DELETED + " =? AND " + Groups.GROUP_VISIBLE + " =?";  //$NON-NLS-1$
		String[] selectionArgs = { "0", "1" }; //$NON-NLS-1$
		String sortOrder = "UPPER(" + Groups.TITLE + ") ASC";  //$NON-NLS-1$
		Cursor cursor = null;
		try {
			cursor = iResolver.query(groupUri, projection, selection, selectionArgs,
					sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				int nameIdx = cursor.getColumnIndex(Groups._ID);
				int titleIdx = cursor.getColumnIndex(Groups.TITLE);
				int notesIdx = cursor.getColumnIndex(Groups.NOTES);
				int accountNameIdx = cursor.getColumnIndex(Groups.ACCOUNT_NAME);
				int accountTypeIdx = cursor.getColumnIndex(Groups.ACCOUNT_TYPE);
				int countIdx = cursor.getColumnIndex(Groups.SUMMARY_COUNT);
				do {
					Long id = cursor.getLong(nameIdx);
					String title = cursor.getString(titleIdx);
					String notes = cursor.getString(notesIdx);
					String accountName = cursor.getString(accountNameIdx);
					String accountType = cursor.getString(accountTypeIdx);
					Integer memberCount = cursor.getInt(countIdx);

					if ((id != null) && (memberCount != null)) {
						IGroupId groupId = new CGroupId(id);
						GroupDetails groupDetail = new GroupDetails(groupId, title, notes, accountName, accountType, memberCount);
						groupDetails.add(groupDetail);
					}
					// Stop at the end
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupDetails;
	}

	@Override
	public Collection<GroupDetails> readListOfPhoneGroupDetails(Collection<GroupDetails> details) {
		Collection<GroupDetails> groupDetails = details;
		if (groupDetails == null)
			groupDetails = new ArrayList<GroupDetails>();

		Uri groupUri = Groups.CONTENT_SUMMARY_URI;
		String[] projection = { Groups._ID, Groups.TITLE, Groups.NOTES, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE, Groups.SUMMARY_COUNT  };
		String selection = Groups.DELETED + " =?";  //$NON-NLS-1$
		String[] selectionArgs = { "0" }; //$NON-NLS-1$
		String sortOrder = "UPPER(" + Groups.TITLE + ") ASC";  //$NON-NLS-1$
		Cursor cursor = null;
		try {
			cursor = iResolver.query(groupUri, projection, selection, selectionArgs,
					sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				int nameIdx = cursor.getColumnIndex(Groups._ID);
				int titleIdx = cursor.getColumnIndex(Groups.TITLE);
				int notesIdx = cursor.getColumnIndex(Groups.NOTES);
				int accountNameIdx = cursor.getColumnIndex(Groups.ACCOUNT_NAME);
				int accountTypeIdx = cursor.getColumnIndex(Groups.ACCOUNT_TYPE);
				int countIdx = cursor.getColumnIndex(Groups.SUMMARY_COUNT);
				do {
					String accountName = cursor.getString(accountNameIdx);
					String accountType = cursor.getString(accountTypeIdx);
					
					AccountInfo info = new AccountInfo(accountName, accountType);
					if (isPhoneAccount(info)) {
						Long id = cursor.getLong(nameIdx);
						String title = cursor.getString(titleIdx);
						String notes = cursor.getString(notesIdx);
						Integer memberCount = cursor.getInt(countIdx);

						if ((id != null) && (memberCount != null)) {
							IGroupId groupId = new CGroupId(id);
							GroupDetails groupDetail = new GroupDetails(groupId, title, notes, accountName, accountType, memberCount);
							groupDetails.add(groupDetail);
						}
					}
					// Stop at the end
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupDetails;
	}

	
	
	@Override
	public GroupDetails readGroupDetails(IGroupId groupId) {
		GroupDetails groupDetails = null;

		Uri groupUri = Groups.CONTENT_SUMMARY_URI;
		String[] projection = { Groups._ID, Groups.TITLE, Groups.NOTES, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE, Groups.SUMMARY_COUNT  };
		String selection = Groups.DELETED + " =? AND " + Groups._ID + " =?";  //$NON-NLS-1$
		String[] selectionArgs = { "0", "" + groupId.getId() }; //$NON-NLS-1$
		String sortOrder = "UPPER(" + Groups.TITLE + ") ASC";  //$NON-NLS-1$
		Cursor cursor = null;
		try {
			cursor = iResolver.query(groupUri, projection, selection, selectionArgs,
					sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				int nameIdx = cursor.getColumnIndex(Groups._ID);
				int titleIdx = cursor.getColumnIndex(Groups.TITLE);
				int notesIdx = cursor.getColumnIndex(Groups.NOTES);
				int accountNameIdx = cursor.getColumnIndex(Groups.ACCOUNT_NAME);
				int accountTypeIdx = cursor.getColumnIndex(Groups.ACCOUNT_TYPE);
				int countIdx = cursor.getColumnIndex(Groups.SUMMARY_COUNT);
				do {
					Long id = cursor.getLong(nameIdx);
					String title = cursor.getString(titleIdx);
					String notes = cursor.getString(notesIdx);
					String accountName = cursor.getString(accountNameIdx);
					String accountType = cursor.getString(accountTypeIdx);
					Integer memberCount = cursor.getInt(countIdx);

					if ((id != null) && (memberCount != null)) {
						IGroupId gId = new CGroupId(id);
						groupDetails = new GroupDetails(gId, title, notes, accountName, accountType, memberCount);
					}
					// Stop at the end
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupDetails;
	}

	@Override
	public GroupDetails readBasicGroupDetailsIfPhoneAccount(IGroupId groupId) {
		GroupDetails groupDetails = null;
		
		Uri groupUri = Groups.CONTENT_SUMMARY_URI;
		String[] projection = { Groups._ID, Groups.TITLE, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE  };
		String selection = Groups.DELETED + " =? AND " + Groups._ID + " =?";  //$NON-NLS-1$
		String[] selectionArgs = { "0", "" + groupId.getId() }; //$NON-NLS-1$
		String sortOrder = "UPPER(" + Groups.TITLE + ") ASC";  //$NON-NLS-1$
		Cursor cursor = null;
		try {
			cursor = iResolver.query(groupUri, projection, selection, selectionArgs,
					sortOrder);
			if ((cursor != null) && (cursor.moveToFirst())) {
				int nameIdx = cursor.getColumnIndex(Groups._ID);
				int titleIdx = cursor.getColumnIndex(Groups.TITLE);
				int accountNameIdx = cursor.getColumnIndex(Groups.ACCOUNT_NAME);
				int accountTypeIdx = cursor.getColumnIndex(Groups.ACCOUNT_TYPE);
				do {
					Long id = cursor.getLong(nameIdx);
					String title = cursor.getString(titleIdx);
					String accountName = cursor.getString(accountNameIdx);
					String accountType = cursor.getString(accountTypeIdx);

					if (id != null) {
						IGroupId gId = new CGroupId(id);
						
						AccountInfo info = new AccountInfo(accountName, accountType);
						if (isPhoneAccount(info)) {
							groupDetails = new GroupDetails(gId, title, "", accountName, accountType, 0); //$NON-NLS-1$
						}
					}
					// Stop at the end
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupDetails;
	}



	/**
	 * Gets the group's minimal details for all contacts belonging to a group. 
	 * Includes all raw contact details with the same aggregate id
	 * @param groupId The contacts group id
	 * @return the list of contact details
	 */
	@Override
	public List<MinimalContactDetails> readGroupContacts(IGroupId groupId) {
		if (groupId == null)
			throw new IllegalArgumentException("groupId is null"); //$NON-NLS-1$

		String[] projection = new String[] {
				ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.RAW_CONTACT_ID,
				ContactsContract.Data.DISPLAY_NAME, };

		String[] selectionArgs = new String[] {
				GroupMembership.CONTENT_ITEM_TYPE, 
				String.valueOf(groupId.getId()) };

		List<MinimalContactDetails> detailsList = new ArrayList<MinimalContactDetails>();
		Cursor cursor = null;
		try {
			cursor = iResolver.query(ContactsContract.Data.CONTENT_URI, projection,
					"mimetype=? AND data1 =?", selectionArgs, "display_name COLLATE LOCALIZED ASC ");   //$NON-NLS-1$ //$NON-NLS-2$
			
			if (cursor != null) {
				int idIndex =  cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID);

				int nameIndex =  cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME);

				while (cursor.moveToNext()) {
					Long rawId = cursor.getLong(idIndex);
					String displayName = cursor.getString(nameIndex);

					MinimalContactDetails details = new MinimalContactDetails(new CContactId(rawId), displayName);
					if (!detailsList.contains(details))
						detailsList.add(details);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return detailsList;
	}

	/**
	 * Creates a group
	 * @param name The groupname
	 * @param members  Contacts which will be members (can be null)
	 * @return uri of group created
	 */
	@Override
	public Uri createGroup(String name, List<MinimalContactDetails> members) {
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, name);
		values.put(Groups.GROUP_VISIBLE, "1");   //$NON-NLS-1$
		values.put(Groups.ACCOUNT_NAME, Implementations.getTransactionFactory().getDefaultPhoneAccountName());

		String accountType = Implementations.getTransactionFactory().getDefaultPhoneAccountType();
		values.put(Groups.ACCOUNT_TYPE, accountType);
		
		Uri uri = iResolver.insert(Groups.CONTENT_URI, values);
		if (uri == null) {
			Ln.e("Couldn't create group with name %s", name);   //$NON-NLS-1$
		}

		long groupId = ContentUris.parseId(uri);
		addMembersToGroup(members, groupId);
		return uri;
	}

	/**
	 * Updates a group associated with text etc
	 * @param group The group to update
	 * @param membersToAdd Contacts to be added (can be null)
	 * @param membersToRemove Contacts to be removed (can be null)
	 */
	@Override
	public void updateGroup(IGroup group, List<MinimalContactDetails> membersToAdd,
			List<MinimalContactDetails> membersToRemove) {
		if (group != null) {
			long groupId = group.getId().getId();
			String newName = group.getTitle();
			Uri uri = ContentUris.withAppendedId(Groups.CONTENT_URI, groupId);
			if (newName != null) {
				ContentValues values = new ContentValues();
				values.put(Groups.TITLE, newName);
				iResolver.update(uri, values, null, null);
			}

			// Add group members
			if (membersToAdd != null && membersToAdd.size() > 0) {
				addMembersToGroup(membersToAdd, groupId);
			}
			// Remove group members
			if (membersToRemove != null && membersToRemove.size() > 0) {
				removeMembersFromGroup(membersToRemove, groupId);
			}
		}
	}

	/**
	 * Adds members to group. Ignores if rawContactIDs come from another accounttype
	 * @param members The members to add
	 * @param groupId The id of the group to add to
	 */
	private void addMembersToGroup(List<MinimalContactDetails> members, long groupId) {
		// may return more than one rawcontact id for each contact if they are in different accounts
		List<Long> rawContactIDs = readRawContactIDsWithPhoneType(members);
		for (Long rawContactId : rawContactIDs) {
			try {
				ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
				// Build an assert operation to ensure the contact is not already in the group
				ContentProviderOperation.Builder builder = ContentProviderOperation
				.newAssertQuery(Data.CONTENT_URI);
				builder.withSelection(Data.RAW_CONTACT_ID + "=? AND "
						+ Data.MIMETYPE + "=? AND "
						+ CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?",
						new String[] { String.valueOf(rawContactId),
						CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
						String.valueOf(groupId) });
				builder.withExpectedCount(0);
				operationList.add(builder.build());
				// Add operation to add the contact to the group
				ContentProviderOperation.Builder builder2 = ContentProviderOperation
				.newInsert(Data.CONTENT_URI);
				builder2.withValue(Data.RAW_CONTACT_ID, rawContactId);
				builder2.withValue(Data.MIMETYPE,CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
				builder2.withValue(CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
				operationList.add(builder2.build());
				if (!operationList.isEmpty()) {
					iResolver.applyBatch(ContactsContract.AUTHORITY, operationList);						
				}
			} catch (RemoteException e) {
				Ln.e(e,	"Problem persisting user edits for raw contact ID %s",   //$NON-NLS-1$
						String.valueOf(rawContactId));

			} catch (OperationApplicationException e) {
				/**
				 * Assert fail means no row updates & so no need to rollback.
				 * Contact is already in group.
				 */
				Ln.w("Assert failed in adding raw contact ID %s ."  //$NON-NLS-1$
						+ " Already exists in group %s", //$NON-NLS-1$
						String.valueOf(rawContactId), String.valueOf(groupId), e);
			}
		}
	}
	
	/**
	 * Removes members from group. Ignores if rawContactIDs come from another accounttype
	 * @param members The members to remove
	 * @param groupId The id of the group to remove from
	 */
	private void removeMembersFromGroup(List<MinimalContactDetails> members, long groupId) {
		List<Long> rawContactIDs = readRawContactIDsWithPhoneType(members);
		for (Long rawContactId : rawContactIDs) {
			/**
			 * Delete data row of type group membership and for the required
			 * group.
			 */
			iResolver.delete(ContactsContract.Data.CONTENT_URI, "raw_contact_id=? AND "  //$NON-NLS-1$
					+ Data.MIMETYPE + "=? AND "   //$NON-NLS-1$
					+ CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?",  //$NON-NLS-1$
					new String[] { String.valueOf(rawContactId),
					CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
					String.valueOf(groupId)} );
		}	
	}

	/**
	 * Reads raw contact ids from a list of contact details. Will filter out accounttypes for non-phone memberships.
	 * @param members the list of the contactDetails of contacts to search for
	 * @return the actual rawContactIDs for each contactID in the group
	 */
	private List<Long> readRawContactIDsWithPhoneType(List<MinimalContactDetails> members) {
		List<Long> ids = new ArrayList<Long>();
		if (members != null && members.size() > 0) {
			Uri rawContactUri = ContactsContract.RawContacts.CONTENT_URI;
			String[] projection = new String[] { ContactsContract.RawContacts._ID,
					ContactsContract.RawContacts.ACCOUNT_TYPE,
					ContactsContract.RawContacts.ACCOUNT_NAME};
			
			String selection = getRawContactsQuerySelection(members);
			
			Cursor cursor = null;
			try {
				cursor = iResolver.query(rawContactUri, projection, selection, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String accType = cursor.getString(1);
						String accName = cursor.getString(2);	
						
						AccountInfo accountInfo = new AccountInfo(accName, accType);					
						if (isPhoneAccount(accountInfo)) {
							Long id = cursor.getLong(0);
							ids.add(id);
						}
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ids;
	}
}
