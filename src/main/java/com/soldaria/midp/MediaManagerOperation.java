/*
 * Abstract base for media-manager operations that keeps the given display engine in
 * mDisplayEngine; this constructor accepts the app engine argument but does not store it.
 */
package com.soldaria.midp;

public abstract class MediaManagerOperation extends CCogOperation {

	//------------------------------------------------------------------------
	// Members
	//------------------------------------------------------------------------
	DisplayEngine mDisplayEngine;
	boolean mContactsEmpty;

	//------------------------------------------------------------------------
	// Methods
	//------------------------------------------------------------------------

	public MediaManagerOperation(AppEngine aAppEngine, DisplayEngine aDisplayEngine) {
		mDisplayEngine = aDisplayEngine;
	}
}
