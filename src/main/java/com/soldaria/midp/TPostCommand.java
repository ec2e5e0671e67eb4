package com.soldaria.midp;

/**
 * A command that posts a media item somewhere, and its state.
 */
public class TPostCommand {

	public long mCommandId;

	public long mParentCommandId;

	public long mTimeSent;

	public int mState;

	/**
	 * Plain holder: each value is stored as given, with no checks.
	 */
	public TPostCommand(long aCommandId, long aParentCommandId, long aTimeSent, int aState) {
		mCommandId = aCommandId;
		mParentCommandId = aParentCommandId;
		mTimeSent = aTimeSent;
		mState = aState;
	}
}
