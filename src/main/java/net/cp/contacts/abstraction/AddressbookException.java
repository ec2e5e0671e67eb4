package net.cp.contacts.abstraction;

/**
 * Exception thrown by the {@link IAddressbook}.
 */
public class AddressbookException extends Exception {

    /**
     * Default constructor.
     */
    public AddressbookException() {
        // Leaves both the message and the cause null.
        super();
    }

    /**
     * @param message the message describing the exception.
     * @param cause   the cause of the exception.
     */
    public AddressbookException(String message, Throwable cause) {
        // Keeps the given message instead of one built from the cause.
        super(message, cause);
    }

    /**
     * @param cause the cause of the exception.
     */
    public AddressbookException(Throwable cause) {
        // The message becomes cause.toString(), or null when cause is null.
        super(cause);
    }

}
