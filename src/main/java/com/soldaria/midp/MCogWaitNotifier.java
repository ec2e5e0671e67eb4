package com.soldaria.midp;

/**
 * Told when a CogWait has expired.
 */
interface MCogWaitNotifier {

	/**
	 * Called with the wait that has expired, so one notifier can tell apart several waits.
	 */
	void WaitExpired(CogWait aWait);
}
