/*
 * Base for delegates that calculate and send changes and report them as an IChangeInfo;
 * requestStop sets a flag that subclasses can check with stopRequested and clear with resetStop.
 */
package com.soldaria.midp.contacts.sync;

public abstract class ChangeDelegateBase
{
	private boolean iStopRequested = false;
	
	public ChangeDelegateBase() {
		super();
	}

	public void requestStop() {
		iStopRequested = true;
	}
	protected boolean stopRequested() {
		return iStopRequested;
	}
	protected void resetStop() {
		iStopRequested = false;
	}

	public abstract IChangeInfo calculateAndSendChanges();

}
