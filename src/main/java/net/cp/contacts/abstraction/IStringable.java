package net.cp.contacts.abstraction;

/**
 * Interface for objects having a String representation.
 */
public interface IStringable {
    /**
     * @return the String representation of the particular property.
     */
    public String asString();
}
