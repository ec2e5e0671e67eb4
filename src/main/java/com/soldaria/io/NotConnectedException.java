package com.soldaria.io;

import java.io.IOException;

/**
 * An exception reflecting that there is no connection to the network
 */
public class NotConnectedException extends IOException {
	/**
	 * As an IOException, it is caught by any existing handler for I/O failures.
	 */
	static private final long serialVersionUID = 1L;

	/**
	 * Creates a new exception
	 * 
	 * @param message
	 *            Error message
	 */
	public NotConnectedException(String message) {
		super(message);
	}

}
