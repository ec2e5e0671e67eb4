/*
 * Abstract base for operations that step through a vector of selected MediaItems, using the
 * inherited iCurrentItem as the cursor. The constructor copies the selection type, silent flag and
 * selection from the parameters and takes the imaging engine from the display engine's replication
 * engine. processNextItem runs the subclass's process on the current item, and postProcessNextItem
 * moves past it and then calls postProcess.
 */
package com.soldaria.midp;

import java.util.Vector;

public abstract class MediaOperation extends MediaManagerOperation {
	public static final int kMaxMessageSize = 2000;

	//  Protected Constants
	class ESelectionType {
		public static final int USER = 0;
	}

	//------------------------------------------------------------------------
	//  Protected Member data
	//------------------------------------------------------------------------
	protected ImagingServiceEngine mImagingServiceEngine;	// image manipulation engine

	protected int mSelectionType;						// ESelectionType

	// Selected MediaItems
	protected Vector<MediaItem> mSelectedMedia = null;

	abstract CCogOperation.EProcessResult process(MediaItem aItem);
	void postProcess( MediaItem aItem, boolean aSuccess ){}

	//------------------------------------------------------------------------
	//  Protected Methods
	//------------------------------------------------------------------------
	MediaOperation(DisplayEngine aDisplayEngine, TMediaOperationParameters parameters) {
		super(aDisplayEngine.replicationEngine().appEngine(), aDisplayEngine);
		mImagingServiceEngine = aDisplayEngine.replicationEngine().imagingServiceEngine();
		mSelectionType = parameters.mSelectionType;
		iSilent = parameters.iSilent;	// Synthesize the Silent attribute for MediaOperation to inherit
		mSelectedMedia = parameters.mSelectedMedia;
	}

	/**
	 * Initialise the operation
	 */
	@Override
	public void Initialise() {

	}


	@Override
	public int size() {
		// mSelectedMedia comes straight from the parameters, so it must be non-null before size or
		// any item lookup.
		return mSelectedMedia.size();
	}

	@Override
	public void startProcessing() {

	}

	void CopySelection(Vector<MediaItem> aSource, Vector<MediaItem> aDest) {
		for (int i = 0; i < aSource.size(); i++) {
			aDest.add(aSource.elementAt(i));
		}
	}

	@Override
	public EProcessResult processNextItem() {
		EProcessResult result = EProcessResult.eProcessResultSkipped;
		MediaItem mediaItem = FindCurrentMediaItem();
		if (mediaItem != null) {
			result = process(mediaItem);
			// A Wait result leaves the cursor on the same item, so a later processNextItem or
			// postProcessNextItem sees it again; every other result, including Skipped, moves on.
			if (result != EProcessResult.eProcessResultWait)
				iCurrentItem++;
		} else {
			iCurrentItem++;
		}
		return result;
	}

	@Override
	public void postProcessNextItem(boolean aSuccess) {
		MediaItem mediaItem = FindCurrentMediaItem();
		// The item is fetched before the cursor advances, so postProcess receives the item just
		// processed.
		iCurrentItem++;
		if (mediaItem != null) {
			postProcess(mediaItem, aSuccess);
		}
	}

	MediaItem FindCurrentMediaItem() {
		// Vector.get throws ArrayIndexOutOfBoundsException once the cursor passes the end, so the
		// callers' null checks only cover null entries.
		return mSelectedMedia.get(iCurrentItem);
	}

	@Override
	protected void preProcessItem( MCogOperationProcessor processor )
	{
		MediaItem currentMediaItem = FindCurrentMediaItem();
		MMediaProcessor mediaProcessor = (MMediaProcessor) processor;
		if( currentMediaItem != null )
			mediaProcessor.preProcess( currentMediaItem );
	}

	@Override
	protected void postProcessItem( MCogOperationProcessor processor )
	{
	}

	class ECommand {
		public static final int SEND = 7;
	}
}
