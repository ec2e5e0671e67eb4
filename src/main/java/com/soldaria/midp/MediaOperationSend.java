/*
 * Sends the selected media straight away, with title, description, tags, sites and recipients
 * taken from its parameters instead of an edit screen. process hands each item to the imaging
 * service. finishProcessing then holds the calling thread so the progress spinner stays up for at
 * least four seconds from the last item's start.
 */
package com.soldaria.midp;

import com.soldaria.android.R;
import com.soldaria.android.utils.Utils;

import java.util.Vector;

class MediaOperationSend extends MediaOperationEditDetails
{
	
	private final String[] mTags;
	private final String mTitle;
	private long processStartTime = -1;
	private final String mDescription;
	private final boolean showSpinner = true;
	private final long MIN_SPINNER_DISPLAY_TIME = 4000; // 4 seconds
    
    
	// ************************************************************************
    // Construction and initialisation
    // ************************************************************************
	
	
	MediaOperationSend(DisplayEngine displayEngine, TMediaOperationParameters parameters)
	{
		// The parent constructor casts these parameters to TMediaOperationEditDetailsParameters,
		// so the send parameters must also be of that type. The assignments below then replace its
		// defaults, setting the action to CONFIRM.
		super(displayEngine,  parameters);
		
		mEditDetails.mMaxDescriptionSize = 0;

		mEditDetails.mAction = MediaOperationEditDetails$EEditDetailsAction.CONFIRM;
	
		mSelectedDestination = null;
		mDetailsPosted = false;
		mNoSaveToDestination = false;
		mDetailsChanged = false;
		
		mUploadSites = ((TMediaOperationSendParameters)parameters).mSites;
		Vector<String> recipientList = ((TMediaOperationSendParameters)parameters).mRecipients;
		// The recipients Vector must not be null; its entries are copied into an array sized to
		// its current count.
		mEmailRecipients = recipientList.toArray(new String[recipientList.size()]);
		mSelectedMedia = ((TMediaOperationSendParameters)parameters).mSelectedMedia;
		mTags = ((TMediaOperationSendParameters)parameters).mTags;
		mTitle = ((TMediaOperationSendParameters)parameters).mEditDetailsTitle;
		mDescription = ((TMediaOperationSendParameters)parameters).mDescriptionText;
		iTitle =  Utils.getContext().getString(R.string.ui_desc_sending_media_title);
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.soldaria.midp.MediaOperation#Initialise()
	 */
	public void Initialise() 
	{
	}
	
	
	// ************************************************************************
    // public and base class implementation
    // ************************************************************************
    
	public EProcessStageResult processStage(int theStage) 
	{
		EProcessStageResult result = EProcessStageResult.eContinue;
		
		switch ( theStage )
		{
			// Only the duplicate stage is handled, and it cancels when a duplicate was found and
			// the prompt was declined; every other stage gives eFinished.
			case MediaOperationSend$ECommand.CREATE_DUPLICATE:
			{
				if ( mDuplicateFound && !iPromptResponse.iResponse )
					result = EProcessStageResult.eCancel;
				break;
			}			
			default:
			{
				result = EProcessStageResult.eFinished;
				break;
			}		
		}
		
		return result;
	}
	
	// Returns true if the operation is to upload photos, false otherwise
	public boolean extendedOperation()
	{
		return true;
	}
	
	
   	// ************************************************************************
    // protected methods
    // ************************************************************************
    
	CCogOperation.EProcessResult process(MediaItem aMediaItem) 
	{
		// Overwritten for each item, so finishProcessing measures from the last item's start.
		processStartTime = System.currentTimeMillis();
		mImagingServiceEngine.sendMediaItem(aMediaItem, mTitle, mDescription, mTags, mUploadSites, mEmailRecipients);
		return CCogOperation.EProcessResult.eProcessResultDone;
	}


	/* (non-Javadoc)
	 * @see com.soldaria.midp.MediaOperation#finishProcessing(int)
	 */
	public void finishProcessing(int numProcessed)
    {
		
		
		if(showSpinner) {
			// keep the progress spinner visible for at least MIN_SPINNER_DISPLAY_TIME
			
			long timeDelta = System.currentTimeMillis() - processStartTime;
			
			// Sleeps for the rest of MIN_SPINNER_DISPLAY_TIME: after 1500 ms it sleeps 2500 ms. If
			// process never ran, the start is -1, the delta exceeds 4000 and nothing waits.
			if(timeDelta > 0 && timeDelta < MIN_SPINNER_DISPLAY_TIME)
			{
				try {
					// Any interruption cuts the wait short and is ignored. This override does not
					// call the base, so no Nothing Sent message appears.
					Thread.sleep(MIN_SPINNER_DISPLAY_TIME - timeDelta);
				} catch (Exception e) {}
			}
		}
    	
    }

}
