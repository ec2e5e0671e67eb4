package com.soldaria.midp;

/**
 * Prepares each media item before a media operation processes it.
 */
interface MMediaProcessor extends MCogOperationProcessor {

	/**
	 * Called for each media item before the operation processes that item.
	 */
	void preProcess(MediaItem aItem);
}
