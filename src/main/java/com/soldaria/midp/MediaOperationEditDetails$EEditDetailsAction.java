/*
 * Choices from the details edit, stored in TEditDetails.mAction and turned into continue or cancel
 * by processStage.
 */
package com.soldaria.midp;

class MediaOperationEditDetails$EEditDetailsAction
{
	public static final int CANCEL          = 0;
	public static final int CONFIRM         = 1;
	public static final int SEND			= 2;

	final MediaOperationEditDetails mOperation;

	MediaOperationEditDetails$EEditDetailsAction(MediaOperationEditDetails operation)
	{
		mOperation = operation;
	}
}
