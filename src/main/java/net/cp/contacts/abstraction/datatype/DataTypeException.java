package net.cp.contacts.abstraction.datatype;

/**
 * An exception related to the data types.
 */
public class DataTypeException extends Exception {
	/**
	 * Create a data type exception.
	 */;
	/**
	 * Checked exception, so callers must catch or declare it.
	 */
	public DataTypeException() {
		super();
	}
	
	/**
	 * Create a data type exception with a specified message.
	 * 
	 * @param message
	 *            The message
	 * @param e
	 *            The surrounding exception
	 */
	public DataTypeException(String message, Throwable e) {
		super(message, e);
	}
	
	/**
	 * Create a data type exception with a surrounding exception.
	 * 
	 * @param e
	 *            The surrounding exception
	 */
	public DataTypeException(Throwable e) {
		// The message becomes the cause's toString, or null when the cause is null.
		super(e);
	}
}
