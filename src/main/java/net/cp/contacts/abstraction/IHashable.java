package net.cp.contacts.abstraction;

/**
 * A hash object allows quick comparison of dataIndex objects by reducing the complex info to an integer value (preferrably with a unique mapping).
 */
public interface IHashable {
    /**
     * @return the hash value of the object. This does not have to be a unique mapping, but preferably.
     */
    public int getHashValue();

    /**
     * This is a string to provide quick comparison for complex objects.
     *
     * @return a hash string.
     */
    public String getHashString();
}
