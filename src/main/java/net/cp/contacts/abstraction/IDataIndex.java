package net.cp.contacts.abstraction;

import java.util.Set;

/**
 * A dataIndex-interface that provides means to discover changes made to special fields.
 */
public interface IDataIndex extends IUriable {
    /**
     * Returns the set of keys currently in a valid state.
     *
     * @return a set of valid states (as defined by the implementation class).
     */
    public Set<String> getKeys();

    /**
     * Returns the object associated with the given key.
     *
     * @param aDataRowKey the key identifying the data in question.
     * @return the associated object.
     */
    public Object getObjectAt(String aDataRowKey);

    /**
     * The ID for the particular data item.
     *
     * @return the locally unique ID (as defined by Android).
     */
    public IDataId getDataId();

    /**
     * Returns {@code true} if the entry is new.
     *
     * @return {@code true} if the entry is new.
     */
    public boolean isNew();

    /**
     * Returns {@code true} if the entry existed, but has been changed.
     *
     * @return {@code true} if the entry existed, but has been changed.
     */
    public boolean isChanged();
}
