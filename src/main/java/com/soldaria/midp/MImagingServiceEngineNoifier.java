package com.soldaria.midp;

/**
 * Told by the ImagingServiceEngine of changes to its media items.
 */
interface MImagingServiceEngineNoifier {

	/**
	 * Called with the media item of a file that was added to a folder.
	 */
	void FileAddedToFolder(MediaItem aItem);

	/**
	 * Called with the item whose status has changed.
	 */
	void mediaItemStatusChanged(MediaItem aItem);
}
