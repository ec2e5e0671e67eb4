/*
 * Codes for three kinds of details edit (email, post and general), plus a back reference to the
 * owning operation.
 */
package com.soldaria.midp;

public class MediaOperationEditDetails$EEditDetailsType
{
	public static final int EMAIL          = 0;
	public static final int POST           = 1;
	public static final int GENERAL        = 2;

	final MediaOperationEditDetails mOperation;

	public MediaOperationEditDetails$EEditDetailsType(MediaOperationEditDetails operation)
	{
		mOperation = operation;
	}
}
