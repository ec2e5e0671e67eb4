package com.soldaria.io;

/**
 * A minimal interface that all connector implementations must support
 */
public interface Connection {

	/**
	 * Flushes if necessary and closes the connection
	 */
	public void close();

}
