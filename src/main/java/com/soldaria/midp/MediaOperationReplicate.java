/*
 * Base for operations that replicate selected media, keeping the shared upload state: the upload
 * list, size totals and limits, destinations and email recipients. Construction reads the upload
 * limit and warning size from the replication engine, and BuildUploadList copies and filters the
 * selection into mUploadMedia. Size checking takes two steps that must run in order:
 * promptMaxUploadSizeExceeded computes mTotalSize and mMaxUploadSizeExceeded, then
 * processMaxUploadSizeExceeded cancels on that flag. The other process methods turn the prompt
 * answer in iPromptResponse into eContinue or eCancel, each gated by its own flag.
 */
package com.soldaria.midp;

import com.soldaria.android.ui.settings.UserDestinationsData;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

abstract class MediaOperationReplicate extends MediaOperation
{
	protected Vector<MediaItem> 	mUploadMedia;
	protected int					mTotalSize;
	
	protected boolean				mUnsupportedMedia;
	protected boolean				mAllMedia;
	protected boolean				mConfirmSize;
	protected boolean				mMultipleSizeWarning;
    protected boolean 				mDuplicateFound;
    protected int 					mMaxUploadSizeMb;
    protected boolean 				mMaxUploadSizeExceeded;
    protected int 					mMaxUploadWarningSize;
    protected boolean 				mConfirmReplicateAtFullQuality;
    protected String 				mFileToReplicate;
    protected List<UserDestinationsData.UserDestination> mUploadSites;
	protected List<UserDestinationsData.UserDestination> mUserDestinationList;
	protected List<UserDestinationsData.UserDestination> mWarningDestinationList;
	

    protected ImageResizer mImageResizer;


	protected String[] mEmailRecipients;

	// ************************************************************************
    // public and base class implementation
    // ************************************************************************
	
	
    
	/**
	 * Constructor
	 * @param displayEngine - The display engine
	 * @param parameters - Pertinent non-descriptive meta data to allow operation to be performed
	 */
	MediaOperationReplicate(DisplayEngine displayEngine, TMediaOperationParameters parameters)
	{
		super(displayEngine,  parameters);
		iQueable = true;
		mMultipleSizeWarning = false;
		mUploadMedia = new Vector<MediaItem>();
		mImageResizer = ImageResizer.create();
		mUploadSites = new ArrayList<UserDestinationsData.UserDestination>();
		mEmailRecipients = new String[0];
		mUnsupportedMedia = false;
		mDuplicateFound = false;
		
		// Falls back to the custom settings' uploadMaximumSize only when the app engine's limit is
		// negative. A limit of zero is kept and later disables the per-item check.
		mMaxUploadSizeMb = displayEngine.replicationEngine().appEngine().getShareitUploadLimit();
    	mConfirmReplicateAtFullQuality = false;
        if (mMaxUploadSizeMb < 0)
        {
        	mMaxUploadSizeMb = displayEngine.replicationEngine().customSettings().uploadMaximumSize;
        }
        
        // Converts the warning size from megabytes to bytes; for example, a setting of 5 gives
        // 5,242,880.
        mMaxUploadWarningSize = displayEngine.replicationEngine().customSettings().uploadWarningSize * 1024 * 1024;
	}

	/**
	 * Initialise the operation.
	 */
	public void Initialise()
	{
		super.Initialise();
		 
	}

	
	void BuildUploadList() 
	{
		// Copies before filtering, so the filter is applied to mUploadMedia rather than to
		// mSelectedMedia.
		CopySelection(mSelectedMedia,mUploadMedia);
		mImagingServiceEngine.FilterSelection(mUploadMedia, 0);
	}


	EProcessStageResult promptSelectUserDestinations () 
	{
		EProcessStageResult result = EProcessStageResult.eContinue;
		
		return result;
	}

	
	EProcessStageResult processSelectUserDestinations () 
	{
		EProcessStageResult result = EProcessStageResult.eContinue;
		
		return result;
	}

	
	EProcessStageResult processConfirmUpload()
	{
		EProcessStageResult result = EProcessStageResult.eContinue;

		// Cancels only when size confirmation is off and the user answered no; with mConfirmSize
		// set, this stage always continues.
		if (!mConfirmSize ) 
		{
        	if ( !iPromptResponse.iResponse) 
				result = CCogOperation.EProcessStageResult.eCancel;
        }
        
		return result;
	}

	
	EProcessStageResult promptMaxUploadSizeExceeded()
	{
		EProcessStageResult result = EProcessStageResult.eContinue;
		// Does nothing unless mConfirmSize is set. When it is set, both the total and the exceeded
		// flag are rebuilt from scratch, and the method always returns eContinue.
		if (mConfirmSize)
		{
            mTotalSize = 0;
            mMaxUploadSizeExceeded = false;
            
            boolean resizeImages = (mImagingServiceEngine.userSettings().mResizeImagesOption == 1) ? true : false;
            
            for (int i = 0; i < mUploadMedia.size(); i++)
            {
            	MediaItem item = (MediaItem)mUploadMedia.get(i);
            	// With resizing on (option 1), a type-1 item above 35 KB counts as 35 KB. A
            	// 2,000,000-byte photo adds 35,840, while a 20,000-byte one adds its own size.
            	if ( resizeImages && (item.getMediaType() == 1) && (item.size() > 35 * 1024))
            	{            	                    	                            		
            		mTotalSize += 35 * 1024; // resized images are estimated at 35KB each
                }              	
            	else
            	{
            		mTotalSize += item.size();
            	}
            
            	// The limit applies to each item alone, not to mTotalSize. A limit of 0 or less
            	// skips the check, and a 10 MB limit flags any item over 10,485,760 bytes.
            	if ((mMaxUploadSizeMb > 0) && ((int)item.size() > (mMaxUploadSizeMb * 1024 * 1024)))
                {
            		mMaxUploadSizeExceeded = true;
                }
            }
		}
		return result;
	}
	
	EProcessStageResult processMaxUploadSizeExceeded()
        {
		EProcessStageResult result = EProcessStageResult.eContinue;
		
		// Reads the flag set by promptMaxUploadSizeExceeded, so that method must run first; with
		// mConfirmSize off, this never cancels.
		if (mConfirmSize)
		{
			if (mMaxUploadSizeExceeded)
			{
				result = CCogOperation.EProcessStageResult.eCancel;
			}
		}
		
		return result;
	}
	

	EProcessStageResult processSizeWarning()
	{
		EProcessStageResult result = EProcessStageResult.eContinue;

		if (mConfirmSize  ) 
		{
        	if ( !iPromptResponse.iResponse) 
        	{
				result = CCogOperation.EProcessStageResult.eCancel;
			 }
		}
		
		return result;
	}

	
	EProcessStageResult processMultipleSizeWarning()
	{
		EProcessStageResult result = EProcessStageResult.eContinue;

		if (mConfirmSize && mMultipleSizeWarning ) 
		{
        	if ( !iPromptResponse.iResponse) 
        	{
				result = CCogOperation.EProcessStageResult.eCancel;
			 }
		}
		
		return result;
	}

	
	
	
	EProcessStageResult ProcessResendAtOriginalSize()
	{
		EProcessStageResult result = EProcessStageResult.eContinue;

		// Both resend checks cancel on a declined prompt only while mConfirmReplicateAtFullQuality
		// is set, and the constructor starts it as false.
		if (mConfirmReplicateAtFullQuality   ) 
		{
        	if ( !iPromptResponse.iResponse) 
        	{
				result = CCogOperation.EProcessStageResult.eCancel;
            }
		}
		
		return result;
	}

	
	
	EProcessStageResult ProcessMultipleResendAtOriginalSize()
	{
		EProcessStageResult result = EProcessStageResult.eContinue;

		if (mConfirmReplicateAtFullQuality  ) 
		{
        	if ( !iPromptResponse.iResponse)
        	{
				result = CCogOperation.EProcessStageResult.eCancel;
            }
		}
		
		return result;
	}

	
	
	/* (non-Javadoc)
	 * @see com.soldaria.midp.MediaOperation#finishProcessing(int)
	 */
	public void finishProcessing(int numProcessed)
    {
    	// Shows Nothing Sent when no item was processed and the run was not cancelled; a cancelled
    	// run stays silent.
    	if (	(numProcessed <= 0) &&
    			!iCancelled )
		{			
			CStandardUI.ShowTimedMessage("Nothing Sent"); 

		}
    }

	
	
	boolean replicatedMediaItem(MediaItem mediaItem)
	{
		return false;
	}
	
	public boolean extendedOperation()
	{
		// More than one selected item always counts as extended. A single item counts only when
		// resizing is on and it is type 1, and an empty selection gives false.
		if ( mSelectedMedia.size() > 1 )
			return true;
		else if ( mSelectedMedia.size() == 1 && mImagingServiceEngine.userSettings().mResizeImagesOption == 1 )
			return ((MediaItem)mSelectedMedia.firstElement()).getMediaType() == 1;
		else
			return false;
	}


	EProcessStageResult PromptSelectUserDestination()
	{
		EProcessStageResult result = EProcessStageResult.eContinue;

		return result;
	}

	void postInboxDestinationMessages(){}

}
