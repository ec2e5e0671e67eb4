package net.cp.contacts.impl;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Pair;
import com.soldaria.android.utils.Ln;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IAddressbook.AddressbookObserver;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IContactMetadata;
import net.cp.contacts.abstraction.IDataId;
import net.cp.contacts.abstraction.IDataIndex;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IDataEntryId;
import net.cp.contacts.impl.datatype.CPhoto;
import net.cp.contacts.impl.datatype.CStructuredName;

public class CAddressbookBase implements IAddressbook
{
	//=========================================================
	// ATTRIBUTES
	//=========================================================

	/**The connection to the contacts DB*/
	protected ContentResolver iResolver;
	private ContentObserver iCurrentObserver;

	//=========================================================
	// MISC
	//=========================================================

	public boolean contactExists(IContactId aContactId) throws AddressbookException
	{
		Uri lookupUri= ((CContactId)aContactId).getUri();
		if (lookupUri != null)
		{
			Cursor cursor = null;
			try
			{
				String[] projection= {ContactsContract.Contacts._ID};
				cursor= iResolver.query(lookupUri, projection, null, null, null);
				if ((cursor != null)&&(cursor.moveToFirst()))
				{
					return containsWritableContact(cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID)));
				}
			}
			catch (Exception e)
			{
				throw new AddressbookException("contentResolverQueryFailed. LookupURI: " + lookupUri, e);
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
		return false;
	}

	//=========================================================
	// IContactId Management
	//=========================================================

	public CContactId update(IContactId aContactId)
	{
		return update(aContactId, iResolver);
	}

	/**
	 * Returns the given IContactId as a CContactId.
	 * @param aContactId the IContactId, must be of, or compatible with CContactId.
	 * @param aResolver the resolver to use
	 * @return the same id as a CContactId
	 */
	public static CContactId update(IContactId aContactId, ContentResolver aResolver)
    {
		return (CContactId)aContactId;
	}

	//=========================================================
	// Persistence
	//=========================================================

	/**
	 * Creates a new aggregated contact using the details in the specified raw contacts.
	 * @param aRawContact  The raw contact to create
	 * @return The ID of the newly created contact
	 * @throws AddressbookException
	 */
	public IContactId createNew(IRawContact aRawContact) throws AddressbookException
	{
		ArrayList<IRawContact> theList= new ArrayList<IRawContact>(1);
		theList.add(aRawContact);
		return createNew(theList).iterator().next();
	}

	/**
	 * Creates a new aggregated contact using the details in the specified raw contacts.
	 * @param aRawContactList The list of raw contacts to insert
	 * @return The list of IDs of the newly created contacts in an arbitrary order.
	 * @throws AddressbookException
	 */
	public Collection<IContactId> createNew(Collection<IRawContact> aRawContactList) throws AddressbookException
	{
		for (IRawContact theRawContact : aRawContactList)
		{
			if (!theRawContact.isNew())
			{
				throw new AddressbookException(
						"Raw contact that is not new passed to createNew(). URI = " + theRawContact.getId().asString(), null);
			}
		}

		updateRawContacts(aRawContactList);

		ArrayList<IContactId> theContactIds= new ArrayList<IContactId>(aRawContactList.size());
		for (IRawContact theRawContact : aRawContactList)
		{
			theContactIds.add(theRawContact.getAggregatedContactId());
		}
		return theContactIds;
	}

	public void updateMetadata(IContactMetadata aMetadata) throws AddressbookException
	{
		ArrayList<IContactMetadata> theList= new ArrayList<IContactMetadata>(1);
		theList.add(aMetadata);
		updateMetadata(theList);
	}

	public void updateMetadata(Collection<IContactMetadata> aMetadataList) throws AddressbookException
	{
		updateMetadata(aMetadataList, 0);
	}

	private void updateMetadata(Collection<IContactMetadata> aMetadataList, int aNum) throws AddressbookException
	{
		try
		{
			//collect the contact ids
			HashSet<IContactId> theContactIdSet = new HashSet<IContactId>();
			for (IContactMetadata theMetadata : aMetadataList)
			{
				theContactIdSet.add(theMetadata.getId());
			}

			//ops for the batch update
			ArrayList<ContentProviderOperation> theOps = new ArrayList<ContentProviderOperation>();
			Ln.d("updateMetadatas(" + theContactIdSet + ", " + aNum + ")");
			for (IContactMetadata theMetadata : aMetadataList)
			{
				Collection<IRawContactId> theRawContactIds = theMetadata.getRawContactIds();
				final CContactMetadata theExpectedMetadata = (CContactMetadata)theMetadata;
				if (theRawContactIds.isEmpty())
				{
					//aggregate contacts are deleted if there are no more raw contacts
					theExpectedMetadata.setId(null);
				}
				else
				{
					//Store the intended Aggregation List
					updateAggregation(theExpectedMetadata,theOps, theContactIdSet);
					updateSources(theExpectedMetadata, theOps);
				}
			}
			if (!theOps.isEmpty())
			{
				ContentProviderResult[] theResults = iResolver.applyBatch(ContactsContract.AUTHORITY,theOps);
				if (theResults.length <= 0)
				{
					throw new AddressbookException("Contact Aggregation not updated", null);
				}
			}

			ArrayList<IContactMetadata> theExtraList = new ArrayList<IContactMetadata>();
			for (IContactMetadata theMetadata : aMetadataList)
			{
				if (!theMetadata.getRawContactIds().isEmpty())
				{
					//Get the intended aggregation list.
					HashSet<IRawContactId> theExpectedRawContactIds = new HashSet<IRawContactId>(theMetadata.getRawContactIds());

					//read the metadata.
					final CContactMetadata theExpectedMetadata = (CContactMetadata)theMetadata;
					readMetadata(getAggregatedContactIdForRawContact(theExpectedMetadata.getOriginalItems().iterator().next()),theExpectedMetadata);

					Collection<IRawContactId> theActualRawContactIds = theExpectedMetadata.getRawContactIds();
					if (!checkDataIdsEqual(theExpectedRawContactIds, theActualRawContactIds))
					{
						//if aggregation is unsatisfied, restore the intended raw contacts and retry
						theActualRawContactIds.clear();
						theActualRawContactIds.addAll(theExpectedRawContactIds);
						theExtraList.add(theExpectedMetadata);
					}
				}
			}

			if (!theExtraList.isEmpty())
			{
				if (3 > ++aNum)
				{
					updateMetadata(theExtraList, aNum);  //retry
				}
			}
		}
		catch (Exception e)
		{
			throw new AddressbookException("Contact Metadata not updated", e);
		}
	}

	private boolean checkDataIdsEqual(Collection<? extends IDataId> aIds1, Collection<? extends IDataId> aIds2)
	{
		boolean isEqual= (aIds1.size() == aIds2.size());
		if (isEqual)
		{
			for (IDataId aId1 : aIds1)
			{
				if (!aIds2.contains(aId1))
				{
					isEqual= false;
					break;
				}
			}
		}
		return isEqual;

	}

	private void updateAggregation(CContactMetadata aMetadata, ArrayList<ContentProviderOperation> aOps, HashSet<IContactId> aContactIdSet) throws AddressbookException
	{
		if (aMetadata.haveRawContactsChanged())
		{
			//REGENERATE EXCEPTIONS
			Collection<IRawContactId> theChangedRawContactIds = aMetadata.getRawContactIds();
			Collection<IRawContactId> theAddedRawContactIds = aMetadata.getAddedItems();
			Collection<IRawContactId> theDeletedRawContactIds = aMetadata.getOriginalItems(); //used to regenerate exceptions.

			if (theDeletedRawContactIds.size() <= 0)
			{
				//sanity check for regenerating seperate exceptions.
				throw new AddressbookException("Cannot aggregate into a contact that has none of its original raw contacts left!", null);
			}

			//Detect and fix any changes in aggregation.
			HashMap<IContactId,IContactMetadata> theCachedMetadataMap = new HashMap<IContactId, IContactMetadata>();
			for (IRawContactId theAddedRawContactId : theAddedRawContactIds)
			{
				final IContactId theRecentContactId = getAggregatedContactIdForRawContact(theAddedRawContactId);
				if (!aContactIdSet.contains(theRecentContactId)) //does everything exist?
				{
					//read a the contact from disk only if necessary
					IContactMetadata theRecentMetadata = theCachedMetadataMap.get(theRecentContactId);
					if (theRecentMetadata == null)
					{
						theRecentMetadata = readMetaData(theRecentContactId);
						theCachedMetadataMap.put(theRecentContactId, theRecentMetadata);
					}

					for (IRawContactId theRecentRawId : theRecentMetadata.getRawContactIds())//start stitching them together
					{
						//Only separate raw contact if it wasn't part of the edit, and is not equal to one that was
						if ((!theAddedRawContactId.isDataEqual(theRecentRawId))&&(!theAddedRawContactIds.contains(theRecentRawId)))
						{
							addAggregationExceptionOp(aOps, ContactsContract.AggregationExceptions.TYPE_KEEP_SEPARATE, theAddedRawContactId.getId(), theRecentRawId.getId());
						}
					}
				}
			}

			//regenerate together exceptions
			for (IRawContactId theNewRawContact : theAddedRawContactIds)
			{
				for (IRawContactId theOldRawContact: theDeletedRawContactIds)
				{
					if (!theOldRawContact.isDataEqual(theNewRawContact))
					{
						addAggregationExceptionOp(aOps, ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER, theNewRawContact.getId(), theOldRawContact.getId());
					}
				}
			}

			//regenerate separate exceptions
			for (IRawContactId theNewRawContact : theChangedRawContactIds)
			{
				for (IRawContactId theStaleRawContact : aMetadata.getDeletedItems())
				{
					addAggregationExceptionOp(aOps, ContactsContract.AggregationExceptions.TYPE_KEEP_SEPARATE, theStaleRawContact.getId(), theNewRawContact.getId());
				}
			}
		}
		//WE DO NOT CHANGE EXCEPTIONS FOR "UN-AGGREGATED" RAW CONTACTS
	}

	private void addAggregationExceptionOp(ArrayList<ContentProviderOperation> aOps, int aType, long aRawContact1Id, long aRawContact2Id)
	{
		ContentProviderOperation.Builder theOp = ContentProviderOperation.newUpdate(ContactsContract.AggregationExceptions.CONTENT_URI);
		theOp.withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, aRawContact1Id);
		theOp.withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, aRawContact2Id);
		theOp.withValue(ContactsContract.AggregationExceptions.TYPE, aType);
		aOps.add(theOp.build());
		Ln.d("Aggregation Op:" + (aType == ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER? "TOGETHER" : "SEPERATE") + ", " + aRawContact1Id + ", " + aRawContact2Id);
	}


	private void updateSources(CContactMetadata aMetadata, ArrayList<ContentProviderOperation> aOps) throws AddressbookException
	{
		if (aMetadata.isNameSourceChanged())
		{
			Pair<IRawContactId, IDataEntryId> theNameSource = aMetadata.getNameSource();
			if (theNameSource != null)
			{
				if (supportsMarkDefaultName()) {
					updateNameSource(aMetadata, theNameSource.first, aOps);
				} else {
					updateSource(aMetadata, CStructuredName.MIMETYPE, theNameSource.first, theNameSource.second, aOps);
				}
			}
		}

		if (aMetadata.isPhotoSourceChanged())
		{
			clearSources(aMetadata.getId(), CPhoto.MIMETYPE, aOps); //remove the previous primary photo
			Pair<IRawContactId,IDataEntryId> thePhotoSource = aMetadata.getPhotoSource();
			if (thePhotoSource != null)
			{
				try
				{
					updateSource(aMetadata,CPhoto.MIMETYPE, thePhotoSource.first, thePhotoSource.second, aOps);
				}
				catch (AddressbookException e)
				{
					//ignore this, we remove the "primary" photo. So if there is only one photo, it gets removed by accident.
				}
			}
		}
	}

	private void updateSource(CContactMetadata aMetadata, String aMimetype, IRawContactId aRawContactId, IDataEntryId aPrimarySourceId, ArrayList<ContentProviderOperation> aOps) throws AddressbookException
	{
		try
		{
			if ((aRawContactId == null) && (aPrimarySourceId == null))
			{
				throw new IllegalArgumentException("Raw Contact ID or Data Entry ID must be set");
			}

			if (aPrimarySourceId == null)
			{
				//find the first field
				Collection<IDataEntry> theFields = readRawContact(aRawContactId, null, Data.MIMETYPE+"=?", new String[]{aMimetype},null).getDataEntries();
				Iterator<IDataEntry> theFieldIterator = theFields.iterator();
				if (theFieldIterator.hasNext())
				{
					aPrimarySourceId = theFieldIterator.next().getId();
				}
			}
			if (aPrimarySourceId != null)
			{
				final ContentProviderOperation.Builder theOpBuilder = ContentProviderOperation.newUpdate(aPrimarySourceId.getUri());
				theOpBuilder.withValue(Data.IS_PRIMARY, 1);
				theOpBuilder.withValue(Data.IS_SUPER_PRIMARY, 1);
				aOps.add(theOpBuilder.build());
			}
			else
			{
				throw new AddressbookException("Raw Contact has no fields of type: " + aMimetype + " so can't be used as the source",null);
			}
		}
		catch (Exception e)
		{
			throw new AddressbookException("Contact source not updated for type:" + aMimetype, e);
		}
	}

	private void updateNameSource(CContactMetadata aMetadata, IRawContactId aRawContactId, ArrayList<ContentProviderOperation> aOps) throws AddressbookException
	{
		try
		{
			if (aRawContactId == null)
			{
				throw new IllegalArgumentException("Raw Contact ID must be set");
			}
			final ContentProviderOperation.Builder theOpBuilder = ContentProviderOperation.newUpdate(aRawContactId.getUri());
			theOpBuilder.withValue("name_verified", 1);
			aOps.add(theOpBuilder.build());
		}
		catch (Exception e)
		{
			throw new AddressbookException("Contact name source not updated for type", e);
		}
	}

	private void clearSources(IContactId aId, String aMimetype, ArrayList<ContentProviderOperation> aOps) throws AddressbookException
	{
		Cursor returnedCursor = null;
		try
		{
			returnedCursor = getSourceDataEntryCursor(aId, aMimetype);
			if (returnedCursor != null)
			{
				while (returnedCursor.moveToNext())
				{
					ContentProviderOperation.Builder theOpBuilder = ContentProviderOperation.newUpdate(new CDataEntryId(returnedCursor.getLong(returnedCursor.getColumnIndex(Data._ID))).getUri());
					theOpBuilder.withValue(Data.IS_PRIMARY, 0);
					theOpBuilder.withValue(Data.IS_SUPER_PRIMARY, 0);
					aOps.add(theOpBuilder.build());
				}
			}
		}
		catch (Exception e)
		{
			throw new AddressbookException("Unable to clear primary/super_primary fields of type " + aMimetype + " for: " + aId.asString(), e);
		}
		finally
		{
			if (returnedCursor != null)
			{
				returnedCursor.close();
			}
		}
	}

	public void update(IContact aContact) throws AddressbookException
	{
		ArrayList<IContact> theList= new ArrayList<IContact>(1);
		theList.add(aContact);
		updateContacts(theList);
	}

	public void updateContacts(Collection<IContact> aContactList) throws AddressbookException
	{
		ArrayList<ContentProviderOperation> theOps = new ArrayList<ContentProviderOperation>();
		Collection<IRawContact> theRawContactList = new ArrayList<IRawContact>();
		//---- get the ops (and updated keys in the AbstractDataIndex's)
		for (IContact theContact : aContactList)
		{
			for (IRawContact theRawContact : theContact.getRawContacts())
			{
				theRawContactList.add(theRawContact);
				updateRawContactOps((CRawContact)theRawContact, theOps);
			}
		}

		commitRawContactUpdate(theRawContactList, theOps);

		//---- update metadata.
		ArrayList<IContactMetadata> theMetadataList= new ArrayList<IContactMetadata>();
		for (IContact theContact : aContactList)
		{
			theMetadataList.add(theContact.getMetadata());
		}
		updateMetadata(theMetadataList);
		int i= 0;
		for (IContact theContact : aContactList)
		{
			CContact theInternalContact= (CContact)theContact;
			CContactId theOldContactId= theInternalContact.getId();
			CContactId theNewContactId= (CContactId)theMetadataList.get(i++).getId();
			if (!theOldContactId.isDataEqual(theNewContactId))
			{
				theInternalContact.setId(theNewContactId);
				for (IRawContact theRawContact : theContact.getRawContacts())
				{
					((CRawContact)theRawContact).setAggregatedContactId(theNewContactId);
					((CRawContact)theRawContact).resetChangedStates();
				}
			}
			theInternalContact.resetChangedStates();
		}
	}

	public void updateRawContacts(Collection<IRawContact> aRawContactList) throws AddressbookException
	{
		ArrayList<ContentProviderOperation> theOps = new ArrayList<ContentProviderOperation>();
		//---- get the ops (and updated keys in the AbstractDataIndex's)
		for (IRawContact theRawContact : aRawContactList)
		{
			updateRawContactOps((CRawContact)theRawContact, theOps);
		}

		commitRawContactUpdate(aRawContactList, theOps);
	}

	public void update(IRawContact aRawContact) throws AddressbookException
	{
		ArrayList<IRawContact> theArray= new ArrayList<IRawContact>(1);
		theArray.add(aRawContact);
		updateRawContacts(theArray);
	}

	private void updateRawContactOps(CRawContact aRawContact, ArrayList<ContentProviderOperation> aOps)
	{
		int theRawContactReference = -1;
		ContentProviderOperation.Builder theOpBuilder = createOperationBuilder(aRawContact, RawContacts.CONTENT_URI);
		if (theOpBuilder != null)
		{
			//-- if it is a new operation, we need it to be a backreferense for children.
			if (aRawContact.isNew())
			{
				theRawContactReference = aOps.size();
			}
			aOps.add(theOpBuilder.build());
		}
		//---- data ops
		for (IDataEntry theDataEntry : aRawContact.getDataEntries())
		{
			theOpBuilder = createOperationBuilder(theDataEntry, Data.CONTENT_URI);
			if (theOpBuilder != null)
			{
				if (theRawContactReference > -1)
				{
					theOpBuilder.withValueBackReference(Data.RAW_CONTACT_ID, theRawContactReference);
				}
				else
				{
					theOpBuilder.withValue(Data.RAW_CONTACT_ID, aRawContact.getId().getId());
				}
				aOps.add(theOpBuilder.build());
			}
		}
		//---- deleted data
		createDeletionOps(aRawContact, aOps);
	}

	private void commitRawContactUpdate(Collection<IRawContact> aRawContactList, ArrayList<ContentProviderOperation> aOps) throws AddressbookException
	{

		if (!aOps.isEmpty())
		{
			try
			{
				ContentProviderResult[] theResults = iResolver.applyBatch(ContactsContract.AUTHORITY,aOps);
				if (theResults.length != aOps.size())
				{
					Ln.w("Batch update of %s ops resulted in %s actual updates - no match so update failed", aOps.size(), theResults.length);
					throw new AddressbookException("Contact not updated", null);
				}
				int j= 0;
				for (IRawContact theInternalRawContact : aRawContactList)
				{
					final CRawContact theInternalContact = (CRawContact)theInternalRawContact;
					//inserts and updates have results associated with them. Deletes do not.
					if (j < theResults.length && updateDataIndexWithResult(theInternalContact, theResults[j]))
					{
						j++;
					}
					for (IDataEntry theDataEntryTmp : theInternalContact.getDataEntries())
					{
						if (j < theResults.length && updateDataIndexWithResult((CDataEntryBase)theDataEntryTmp, theResults[j]))
						{
							j++;
						}
					}
					j += theInternalContact.getDeletedItems().size();
					theInternalContact.resetChangedStates();
				}
			}
			catch (Exception e)
			{
				Ln.e(e, "Could not apply batch operations:" + e.getMessage());
				throw new AddressbookException(e);
			}
		}
	}

	/**
	* Only update if there was a change or is a new entity, if so we need to update uri in index from ContentProviderResult.
	* Returns true if the ContentProviderResult should have contained valid data (and it was not an update and thus no data)
	*/
	private boolean updateDataIndexWithResult(CDataIndex aDataIndex, ContentProviderResult aResult)
	{
		boolean theChanged = aDataIndex.isNew() || aDataIndex.isChanged();
		if (theChanged)
		{
			aDataIndex.setChanged(false);
		}
		if (aDataIndex.isNew())
		{
			aDataIndex.setDataIdFromUri(aResult.uri);
		}

		if (theChanged)
		{
			fillCDataIndexWithRow(aDataIndex);
		}

		return theChanged;
	}

	private void createDeletionOps(CDataIndexCollection<? extends IDataIndex> aDataIndexCollection, ArrayList<ContentProviderOperation> aOps)
	{
		for (IDataIndex theDataIndex : aDataIndexCollection.getDeletedItems())
		{
			aOps.add(ContentProviderOperation.newDelete(theDataIndex.getUri()).build());
		}
	}

	/**
	 * returns the opertionBuilder of the IDataIndex, the opBuilders is to be inserted into a arrayList of opBuilders for applyBatch.
	 * DO NOT USE THIS METHOD FOR DELETE OPERATION, use createDeletionOps()
	 * @param aDataIndex
	 * @param aUri Uri of the corresponding database
	 * @return the builder, or null if the index is neither new nor changed
	 */
	private ContentProviderOperation.Builder createOperationBuilder(IDataIndex aDataIndex, Uri aUri)
	{
		ContentProviderOperation.Builder theOpBuilder;
		if (aDataIndex.isNew())
		{
			theOpBuilder = ContentProviderOperation.newInsert(aUri);
		}
		else if (aDataIndex.isChanged())
		{
			theOpBuilder = ContentProviderOperation.newUpdate(aDataIndex.getDataId().getUri());
		}
		else
		{
			return null; //done, no changes
		}

		//---- for update and insert, copy the values already held in the index into the builder
		for (String theFieldName : aDataIndex.getKeys())
		{
			if (!theFieldName.equals("contact_id"))
			{
				Object theFieldValue= aDataIndex.getObjectAt(theFieldName);
				if (theFieldValue instanceof Bitmap)
				{
					continue; // bitmaps are not written to the builder
				}
				theOpBuilder.withValue(theFieldName, theFieldValue);
			}
		}
		return theOpBuilder;
	}

	//=========================================================
	// Getters and setters
	//=========================================================

	public CContactId getAggregatedContactIdForRawContact(IRawContactId aContactId) throws AddressbookException
	{
		return getAggregatedContactIdForRawContact(aContactId.getUri());
	}

	private CContactId getAggregatedContactIdForRawContact(Uri aUri) throws AddressbookException
	{
		String[] theProjection= {RawContacts.CONTACT_ID};

		Cursor theCursor= null;
		try
		{
			theCursor= iResolver.query(aUri, theProjection,null, null, null);
			if ((theCursor != null)&&(theCursor.moveToFirst()))
			{
				long theNewRawContactId = theCursor.getLong(theCursor.getColumnIndexOrThrow(RawContacts.CONTACT_ID));
				return new CContactId(theNewRawContactId);
			}
			else
			{
				throw new AddressbookException("Could not find newly created raw contact", null);
			}
		}
		finally
		{
			if (theCursor != null)
			{
				theCursor.close();
			}

		}
	}

	/**
	* returns a list of ids for all raw contacts from an aggregated contact
	* @param aId
	* @return
	*/
	protected ArrayList<Long> getRawContactIds(IContactId aId)
	{
		ArrayList<Long> theResult= new ArrayList<Long>();
		Cursor theCursor= null;
		try
		{
			//---- get all the raw contacts associated with the contact
			Uri theUri= RawContacts.CONTENT_URI;
			String[] theProjection= new String[]{RawContacts._ID};
			String theSelection= RawContacts.CONTACT_ID + "=? AND " + RawContacts.DELETED + "=0";
			String[] theSelectionArgs= new String[]{aId.getId() + ""};

			theCursor= iResolver.query(theUri, theProjection, theSelection, theSelectionArgs, null);

			while ((theCursor != null)&&(theCursor.moveToNext()))
			{
				theResult.add(theCursor.getLong(0));
			}
		}
		finally
		{
			if (theCursor != null)
			{
				theCursor.close();
			}
		}
		return theResult;
	}

	/**
	* unregisters the current observer on the displayed data
	* @param aObserver
	*/
	public void deRegisterObserver(AddressbookObserver aObserver)
	{
		iResolver.unregisterContentObserver(iCurrentObserver);               // remove dirty observer
	}

	public void delete(IContactId aContactId)
	{
		if (aContactId !=null)
		{
			Uri theUri = aContactId.getUri();
			iResolver.delete(theUri, null, null);
		}
	}

	public IContact read(IContactId aContactId)
	{
		CContact theContact= null;
		CContactId theUpdatedId= (CContactId)update(aContactId);
		if (theUpdatedId != null)
		{
			Ln.d("mContactId to be read: %s", theUpdatedId.getUri());
			theContact= new CContact();
			theContact.setId(theUpdatedId);
			fillCDataIndexWithRow(theContact);
			Collection<IRawContact> theRawContacts = theContact.getRawContacts();

			final String theSelection = RawContacts.CONTACT_ID + "=? AND " + RawContacts.DELETED + "=0";
			final String[] theSelectionArgs= {String.valueOf(aContactId.getId())};
			Cursor theCursor= null;
			try
			{
				theCursor= iResolver.query(RawContacts.CONTENT_URI, CRawContact.PROJECTION, theSelection,theSelectionArgs, null);
				if ((theCursor != null)&&(theCursor.moveToFirst()))
				{
					do
					{
						theRawContacts.add(readRawContact(theCursor, null));
					}
					while (theCursor.moveToNext());
				}
			}
			finally
			{
				if (theCursor != null)
					theCursor.close();
			}
		}
		else
		{
			Ln.d("mContactId null");
		}

		if (theContact != null)
			theContact.resetChangedStates();

		return theContact;
	}

	public CContactMetadata readMetaData(IContactId aContactId) throws AddressbookException
	{
		return readMetadata(aContactId, null);
	}

}
