/*
 * Holds a contact's metadata: its ID, the raw contact and data entry that supply the name and
 * photo, a version string, and the set of raw contact IDs. Setting a name or photo source raises a
 * changed flag. The raw contact IDs are tracked by a wrapper that records additions and removals,
 * and resetChangedStates clears all of these together.
 */
package net.cp.contacts.impl;

import android.util.Pair;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IContactMetadata;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.datatype.IDataEntryId;

public class CContactMetadata implements IContactMetadata
{
	private IContactId id;
	private Pair<IRawContactId, IDataEntryId> nameSource;
	private boolean nameSourceChanged = false;
	private Pair<IRawContactId, IDataEntryId> photoSource;
	private boolean photoSourceChanged = false;
	private String version;

	/**
	 * Backed by a HashSet, so each raw contact ID appears once and iteration order is not fixed.
	 */
	private ChangeTrackingCollectionWrapper<IRawContactId> rawContactIds = 
	new ChangeTrackingCollectionWrapper<IRawContactId>(new HashSet<IRawContactId>());
	
	@Override
	public IContactId getId()
	{
		return id;
	}
	
	public void setId(IContactId contactId)
	{
		this.id = contactId;
	}
	
	@Override
	public Collection<IRawContactId> getRawContactIds()
	{
		return rawContactIds;
	}
	
	@Override
	public Pair<IRawContactId, IDataEntryId> getNameSource()
	{
		return nameSource;
	}
	
	@Override
	public void setNameSource(Pair<IRawContactId, IDataEntryId> newNameSource)
	{
		if(newNameSource != null)
		{
		// A pair with neither ID set is rejected. A null pair is ignored and leaves the current
		// source and its flag untouched.
		if(newNameSource.first == null  && newNameSource.second == null)
		{
			throw new IllegalArgumentException("Raw Contact ID or Data Entry ID must be set");
		}
		nameSourceChanged = true;
		nameSource = newNameSource;
	}
	}

	@Override
	public Pair<IRawContactId, IDataEntryId> getPhotoSource()
	{
		return photoSource;
	}
	
	@Override
	public void setPhotoSource(Pair<IRawContactId, IDataEntryId> newPhotoSource)
	{
		if(newPhotoSource != null)
		{
		// A pair with neither ID set is rejected, but a null pair is accepted: it clears the photo
		// source and still marks it changed.
		if(newPhotoSource.first == null  && newPhotoSource.second == null)
		{
			throw new IllegalArgumentException("Raw Contact ID or Data Entry ID must be set");
		}
		}
		photoSourceChanged = true;
		photoSource = newPhotoSource;
	}
	
	public void setVersion(HashMap<IRawContactId, Long> rawContactVersionMap)
	{
		// The version is the checksum-prefixed string built by CContact.createContactVersion, for
		// example "19,5:2,9:3".
		version = CContact.createContactVersion(rawContactVersionMap);
	}

	@Override
	public String getVersion()
	{
		return version;
	}

	public HashSet<IRawContactId> getDeletedItems()
	{
		return rawContactIds.getDeletedItems();
	}

	public HashSet<IRawContactId> getAddedItems()
	{
		return rawContactIds.getAddedItems();
	}
	
	public Collection<IRawContactId> getOriginalItems()
	{
		return rawContactIds.getOriginalItems();
	}

	public boolean isNameSourceChanged()
	{
		return nameSourceChanged;
	}

	public boolean isPhotoSourceChanged()
	{

		return photoSourceChanged;
	}

	public boolean haveRawContactsChanged()
	{
		return rawContactIds.isChanged();
	}

	public void resetChangedStates()
	{
		nameSourceChanged = false;
		photoSourceChanged = false;		
		rawContactIds.resetChangedStates();
	}
}
