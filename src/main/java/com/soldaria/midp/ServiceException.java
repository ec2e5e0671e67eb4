/*
 * Checked exception that carries only a message string.
 */
package com.soldaria.midp;

public class ServiceException extends Exception
{

	public ServiceException(String msg)
	{
		super(msg);
	}
}
