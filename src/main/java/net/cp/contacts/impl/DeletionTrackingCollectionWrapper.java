/*
 * Wraps a collection of IUriable items and records which items were removed from it, so a caller
 * can read the removals back and later reset them. Removals through remove, removeAll, clear or
 * the iterator all funnel into onItemRemoved, which adds the item to the deleted set. A successful
 * add takes the item back out of that set. Queries and array conversion pass straight to the
 * wrapped collection, and retainAll is not supported.
 */
package net.cp.contacts.impl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import net.cp.contacts.abstraction.IUriable;

/**
 * Wrapper to track deletion status
 * 
 * 
 */
public class DeletionTrackingCollectionWrapper<Uriable extends IUriable>
		implements Collection<Uriable> {
	/**
	 * Changes made directly on this collection, for example through getCollection, are not
	 * tracked.
	 */
	private Collection<Uriable> collection;
	private HashSet<Uriable> deletedItems = new HashSet<Uriable>();

	/**
	 * Create a new DeletionTrackingCollectionWrapper
	 * 
	 * @param collection
	 *            The collection to wrap
	 */
	public DeletionTrackingCollectionWrapper(Collection<Uriable> collection) {
		this.collection = collection;
	}

	public HashSet<Uriable> getDeletedItems() {
		return deletedItems;
	}

	@SuppressWarnings("unchecked")
	private void onItemRemoved(Object o) {
		if (o instanceof IUriable) {
			onItemRemoved((Uriable) o);
		}
	}

	protected boolean onItemRemoved(Uriable item) {
		return addDeletedItem(item);
	}

	private boolean addDeletedItem(Uriable item) {
		return deletedItems.add(item);
	}

	/**
	 * Re-adding an item recorded as deleted drops that record, so removing an item and adding it
	 * back leaves nothing pending.
	 */
	protected boolean onItemAdded(Uriable item) {
		return removeDeletedItem(item);
	}

	private boolean removeDeletedItem(Uriable item) {
		return deletedItems.remove(item);
	}

	@Override
	public boolean add(Uriable object) {
		boolean hasChanged = collection.add(object);

		// Only an add that changed the collection clears the record; if the collection rejects a
		// duplicate and returns false, the record stays.
		if (hasChanged)
			onItemAdded(object);

		return hasChanged;
	}

	@Override
	public boolean addAll(Collection<? extends Uriable> items) {
		boolean hasChanged = false;
		for (Uriable object : items)
			hasChanged |= add(object);
		return hasChanged;
	}

	@Override
	public void clear() {
		// Each element is recorded before the collection is emptied, since afterwards there would
		// be nothing left to walk.
		for (Uriable object : collection)
			onItemRemoved(object);

		collection.clear();
	}

	@Override
	public boolean contains(Object object) {
		return collection.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> items) {
		return collection.containsAll(items);
	}

	@Override
	public boolean isEmpty() {
		return collection.isEmpty();
	}

	@Override
	public Iterator<Uriable> iterator() {
		return new DeletionTrackingIteratorWrapper<Uriable>(this, collection
				.iterator());
	}

	@Override
	public boolean remove(Object object) {
		boolean hasChanged = collection.remove(object);
		if (hasChanged) {
			onItemRemoved(object);
		}

		return hasChanged;
	}

	@Override
	public boolean removeAll(Collection<?> items) {
		boolean hasChanged = false;
		for (Object object : items)
			if (remove(object))
				hasChanged = true;

		return hasChanged;
	}

	@Override
	public boolean retainAll(Collection<?> items) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		return collection.size();
	}

	@Override
	public Object[] toArray() {
		return collection.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return collection.toArray(array);
	}

	/**
	 * @return the collection
	 */
	public Collection<Uriable> getCollection() {
		return collection;
	}

	@Override
	public String toString() {
		return collection.toString();
	}

	public boolean isChanged() {
		return !deletedItems.isEmpty();
	}

	public void resetChangedStates() {
		deletedItems.clear();
	}

	public class DeletionTrackingIteratorWrapper<IterUriable extends IUriable>
			implements Iterator<IterUriable> {
		private final DeletionTrackingCollectionWrapper wrapper;
		private Iterator<IterUriable> iterator;
		private IterUriable current;

		public DeletionTrackingIteratorWrapper(
				DeletionTrackingCollectionWrapper wrapper, Iterator iterator) {
			this.wrapper = wrapper;
			this.iterator = iterator;
		}

		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		@SuppressWarnings("unchecked")
		@Override
		public IterUriable next() {
			current = iterator.next();
			return current;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void remove() {
			iterator.remove();
			// The Object cast selects the private overload, which ignores values that are not
			// IUriable. Recording happens only after the underlying remove returns, so a remove
			// that throws records nothing.
			wrapper.onItemRemoved((Object) current);
		}
	}
}
