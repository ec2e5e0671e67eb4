/*
 * A checked exception type with a no-argument constructor and one taking a message string.
 */
package com.soldaria.midp;

public class MediaException extends Exception
{
	// --------------------------------------------------------------------------------
	public MediaException(String msg)
	{
	}

	// --------------------------------------------------------------------------------
	public MediaException()
	{
	}
	// --------------------------------------------------------------------------------
}
