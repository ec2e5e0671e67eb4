/*
 * Stage number handled by MediaOperationSend.processStage, with a back reference to that
 * operation.
 */
package com.soldaria.midp;

class MediaOperationSend$ECommand
{
	public static final int CREATE_DUPLICATE      = 3;

	final MediaOperationSend mOperation;

	MediaOperationSend$ECommand(MediaOperationSend operation)
	{
		mOperation = operation;
	}
}
