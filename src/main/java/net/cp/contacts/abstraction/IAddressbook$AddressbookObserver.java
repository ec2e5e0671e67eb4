package net.cp.contacts.abstraction;

/**
 * A simple callback.
 */
public interface IAddressbook$AddressbookObserver {
    /**
     * @param selfChange
     */
    public void onChange(boolean selfChange);
}
