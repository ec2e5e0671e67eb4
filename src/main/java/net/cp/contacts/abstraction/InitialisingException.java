package net.cp.contacts.abstraction;

/**
 * Exception signalling a failure during initialisation.
 */
public class InitialisingException extends Exception {
    /**
     * Default constructor.
     */
    public InitialisingException() {
        // Leaves both the message and the cause null.
        super();
    }

    /**
     * @param message the exception's message.
     * @param cause   the exception's cause.
     */
    public InitialisingException(String message, Throwable cause) {
        // Keeps the given message instead of one built from the cause.
        super(message, cause);
    }

    /**
     * @param cause the exception's cause.
     */
    public InitialisingException(Throwable cause) {
        // The message becomes cause.toString(), or null when cause is null.
        super(cause);
    }

}
