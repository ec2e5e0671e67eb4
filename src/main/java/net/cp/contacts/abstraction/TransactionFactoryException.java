package net.cp.contacts.abstraction;

/**
 * Exception thrown by the {@link ITransactionFactory}.
 */
public class TransactionFactoryException extends Exception {

    /**
     * Default constructor.
     */
    public TransactionFactoryException() {
        // Leaves both the message and the cause null.
        super();
    }

    /**
     * @param message the message describing the exception.
     * @param cause   the cause of the exception.
     */
    public TransactionFactoryException(String message, Throwable cause) {
        // Keeps the given message instead of one built from the cause.
        super(message, cause);
    }

    /**
     * @param cause the cause of the exception.
     */
    public TransactionFactoryException(Throwable cause) {
        // The message becomes cause.toString(), or it stays null when cause is null.
        super(cause);
    }

}
