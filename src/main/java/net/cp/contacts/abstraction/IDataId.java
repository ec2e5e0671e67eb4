package net.cp.contacts.abstraction;

/**
 * Simple interface for the particular ID implementation.
 */
public interface IDataId extends IUriable {
    /**
     * @return the ID encapsulated by this class.
     */
    public long getId();
}
