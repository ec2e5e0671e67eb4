package com.soldaria.android.addressbook;

/**
 * General Java Bindings Addressbook Exception
 *
 */
public class AddressbookException extends Exception {

	/**
	 * Constructor
	 */
	public AddressbookException() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param string message describing the exception
	 * @param th the cause
	 */
	public AddressbookException(String string, Throwable th) {
		// Keeps the cause so the underlying failure stays reachable through getCause().
		super(string, th);
	}

	/**
	 * Constructor
	 * 
	 * @param th the cause
	 */
	public AddressbookException(Throwable th) {
		// With only a cause, the message becomes the cause's toString(), or null for a null cause.
		super(th);
	}

}
