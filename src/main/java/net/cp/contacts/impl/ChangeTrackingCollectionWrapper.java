package net.cp.contacts.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import net.cp.contacts.abstraction.IUriable;

/**
 * A wrapper around a collection that remembers which items have been added.
 *
 * @param <Uriable> Type of objects in the collection
 */
public class ChangeTrackingCollectionWrapper<Uriable extends IUriable>
        extends DeletionTrackingCollectionWrapper<Uriable> {

    /**
     * Holds the items added since the last reset. Lookups rely on the items' equals and hashCode.
     */
    private HashSet<Uriable> addedItems = new HashSet<>();

    public ChangeTrackingCollectionWrapper(Collection<Uriable> collToWraps) {
        super(collToWraps);
    }

    @Override
    protected boolean onItemAdded(Uriable toAdd) {
        // An item is recorded as added only when the base class returns false for it.
        return super.onItemAdded(toAdd) ? true : addAddedItem(toAdd);
    }

    @Override
    protected boolean onItemRemoved(Uriable toRemove) {
        // Removing an item added since the last reset just forgets it, so the base class never
        // records it as deleted.
        return removeAddedItem(toRemove) ? true : super.onItemRemoved(toRemove);
    }

    private boolean addAddedItem(Uriable toAdd) {
        return addedItems.add(toAdd);
    }

    private boolean removeAddedItem(IUriable toRemove) {
        return addedItems.remove(toRemove);
    }

    /**
     * Get the items added to the original collection
     *
     * @return the added items
     */
    public HashSet<Uriable> getAddedItems() {
        // This is the live set, not a copy.
        return addedItems;
    }

    /**
     * Get the items of the collection that were not added
     */
    public Collection<Uriable> getOriginalItems() {
        // Keeps the wrapped collection's order.
        ArrayList<Uriable> originalItems = new ArrayList<>();
        for (Uriable item : getCollection()) {
            if (!addedItems.contains(item)) {
                originalItems.add(item);
            }
        }
        return originalItems;
    }

    /**
     * Returns whether the wrapped collection has changed or items have been added
     */
    @Override
    public boolean isChanged() {
        return super.isChanged() || !addedItems.isEmpty();
    }
    @Override
    public void resetChangedStates() {
        super.resetChangedStates();
        addedItems.clear();
    }
}
