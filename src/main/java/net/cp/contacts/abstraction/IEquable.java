package net.cp.contacts.abstraction;

/**
 * A simple interface for comparing the data of the wrapper interfaces. The suffix is "able" meaning object can (or is able) to do something.
 */
public interface IEquable<T> {

    /**
     * Delivers equality of the data of two objects, so this can be used to detect if anything changed.
     *
     * @param otherObject the other object to compare to.
     * @return {@code true} if the important data contained within the encapsulating object is identical.
     */
    boolean isDataEqual(T otherObject);

}
