/*
 * Adds to a record a child collection wrapped in ChangeTrackingCollectionWrapper, so changes to
 * the children are kept beside the record's own column changes. isChanged reports either kind, and
 * resetChangedStates clears both.
 */
package net.cp.contacts.impl;

import java.util.Collection;
import java.util.HashSet;

import net.cp.contacts.abstraction.IDataIndex;

public abstract class CDataIndexCollection<DataIndexType extends IDataIndex> extends CDataIndex {
	
	private ChangeTrackingCollectionWrapper<DataIndexType> collectionWrapper;
	
	public CDataIndexCollection() {
		// createCollection runs inside this constructor, before any subclass fields are
		// initialised, so overrides must not depend on them.
		this.collectionWrapper = new ChangeTrackingCollectionWrapper<DataIndexType>(createCollection());
	}

	public Collection<DataIndexType> getDataIndexes() {
		return collectionWrapper;
	}
	
	public HashSet<DataIndexType> getDeletedItems() {
		return collectionWrapper.getDeletedItems();
	}
	
	public Collection<DataIndexType> getAddedItems() {
		return collectionWrapper.getAddedItems();
	}
	
	@Override
	public boolean isChanged() {
		return super.isChanged() || collectionWrapper.isChanged();
	}
	
	public void resetChangedStates() {
		collectionWrapper.resetChangedStates();
		setChanged(false);
	}
	
	protected abstract Collection<DataIndexType> createCollection();
	
}
