/*
 * Prepares a details edit for the selected media and turns the user's choice and prompt answers
 * into stage results for the replication flow. The constructor takes the caption and selected site
 * from its parameters and starts the action at CANCEL. Initialise then fills mEditDetails with
 * labels, a title and the first item's thumbnail. processStage handles the size, upload and
 * duplicate checks inherited from MediaOperationReplicate. process, PostProcess and
 * finishProcessing share mDetailsChanged and mDetailsPosted to decide whether a replicating
 * message appears at the end.
 */
package com.soldaria.midp;

import com.soldaria.android.R;
import com.soldaria.android.ui.settings.UserDestinationsData;
import com.soldaria.android.utils.Utils;

class MediaOperationEditDetails extends MediaOperationReplicate
{	
    protected String	mDefaultComment;
    
    protected boolean 				mDetailsChanged;
    protected boolean 				mDetailsPosted;
    
    protected MediaOperationEditDetails$TEditDetails	mEditDetails;
    protected boolean				mNoSaveToDestination;
    
    protected boolean      			mWaitingForGeoTags;

	protected UserDestinationsData.UserDestination mSelectedDestination;

	
    // ************************************************************************
    // Construction and initialisation
    // ************************************************************************
	
	MediaOperationEditDetails(DisplayEngine displayEngine, TMediaOperationParameters parameters) 
	{
		// The parameters must be TMediaOperationEditDetailsParameters, including when a subclass
		// passes its own, or the casts below throw ClassCastException.
		super(displayEngine, parameters);

		mEditDetails = new MediaOperationEditDetails$TEditDetails(this);
		mEditDetails.mMaxDescriptionSize = 0;

		mEditDetails.mAction = MediaOperationEditDetails$EEditDetailsAction.CANCEL;
		
		mSelectedDestination = ((TMediaOperationEditDetailsParameters)parameters).mSelectedSite;
		mDetailsPosted = false;
		mNoSaveToDestination = false;
		mDetailsChanged = false;
		
		mEditDetails.mTitle = ((TMediaOperationEditDetailsParameters)parameters).mCaption;
	}


	/* (non-Javadoc)
	 * @see com.soldaria.midp.MediaOperation#Initialise()
	 */
	public void Initialise() 
	{
		super.Initialise();
		
		setupEditDetails();
	}
	
	void setupEditDetails()
	{
		
		// firstElement throws NoSuchElementException on an empty selection, so setup needs at
		// least one selected item.
		if ( ((MediaItem)mSelectedMedia.firstElement()).getTags().length() > 0 || ((MediaItem)mSelectedMedia.firstElement()).captionChanged() )
			mEditDetails.mEditDetailsTitle = Utils.getContext().getString(R.string.ui_uc_edit_details);
		else
			mEditDetails.mEditDetailsTitle = Utils.getContext().getString(R.string.ui_uc_edit_details);
		mEditDetails.mConfirmMenuText = Utils.getContext().getString(R.string.ui_uc_edit_details);
		mEditDetails.mMaxDescriptionSize = 2000;
		mEditDetails.mTitleText = Utils.getContext().getString(R.string.ui_uc_edit_details);
		mEditDetails.mDescriptionText = Utils.getContext().getString(R.string.ui_uc_edit_details);
		mEditDetails.mTagsText = Utils.getContext().getString(R.string.ui_uc_edit_details);
		mEditDetails.mEmptyTitleMessage = Utils.getContext().getString(R.string.ui_uc_edit_details);
			
		setupMediaDetails();
	}

	void setupMediaDetails()
	{
		MediaItem firstMediaItem = (MediaItem)mSelectedMedia.firstElement();
		mEditDetails.mSource = firstMediaItem;
		
		// A caption that is null or empty falls back to the fixed title "Upload Media".
		if (mEditDetails.mTitle == null || mEditDetails.mTitle.length() == 0)
			mEditDetails.mTitle = "Upload Media";
		mEditDetails.mMediumThumnailPath = firstMediaItem.getThumbnailPath();
	}


	// ************************************************************************
    // public and base class implementation
    // ************************************************************************
    
	public EProcessStageResult processStage(int theStage) 
	{
		EProcessStageResult result = EProcessStageResult.eContinue;
		
		switch ( theStage )
		{
			// Maps the edit choice to a stage result. CANCEL stops the operation only in
			// select-media mode and otherwise lets it continue, SEND cancels this flow, and an
			// unknown action keeps eContinue.
			case MediaOperationEditDetails$ECommand.eProcessEditDetails:
			{
				switch ( mEditDetails.mAction   )
				{
					case MediaOperationEditDetails$EEditDetailsAction.CANCEL:
						ReplicationEngine replicationEngine = mDisplayEngine.replicationEngine();
						if ( replicationEngine.customSettings.selectMediaMode() )
							result = EProcessStageResult.eCancel;
						else
							result = EProcessStageResult.eContinue;
						break;
					case MediaOperationEditDetails$EEditDetailsAction.CONFIRM:	result = EProcessStageResult.eContinue;	break;
					case MediaOperationEditDetails$EEditDetailsAction.SEND:	result = EProcessStageResult.eCancel;	break;
					default:								break;
				}
				break;
			}
			case MediaOperationEditDetails$ECommand.eProcessConfirmUpload:
			{
				result = processConfirmUpload();
				break;
			}
			case MediaOperationEditDetails$ECommand.eProcessMaxUploadSizeExceeded:
			{
				result = processMaxUploadSizeExceeded();
				break;
			}
			case MediaOperationEditDetails$ECommand.eProcessSizeWarning:
			{
				result = processSizeWarning();
				break;
			}
			case MediaOperationEditDetails$ECommand.eProcessMultipleSizeWarning:
			{
				result = processMultipleSizeWarning();
				break;
			}
			case MediaOperationEditDetails$ECommand.eProcessResendAtOriginalSize:
			{
				result = ProcessResendAtOriginalSize();
				break;
			}
			case MediaOperationEditDetails$ECommand.eProcessMultipleResendAtOriginalSize:
			{
				result = ProcessMultipleResendAtOriginalSize();
				break;
			}
			// Cancels only when a duplicate was found and the user declined the duplicate prompt;
			// otherwise the result stays eContinue.
			case MediaOperationEditDetails$ECommand.eProcessCreateDuplicate:
			{
				if ( mDuplicateFound && !iPromptResponse.iResponse )
					result = EProcessStageResult.eCancel;
				break;
			}	
			
			// Stages with no case here, eProcessSelectUserDestinations (3) among them, end the
			// operation with eFinished.
			default:
			{
				result = EProcessStageResult.eFinished;
				break;
			}		
		}
		
		return result;
	}
	
	
	// returns true if operation is to upload photos, false otherwise
	public boolean extendedOperation()
	{
		// Narrows the base rule. For example, two selected items give true from the base but false
		// here while the action is still CANCEL.
		return super.extendedOperation() && mEditDetails.mAction != MediaOperationEditDetails$EEditDetailsAction.CANCEL;
	}
	
	
   	// ************************************************************************
    // protected methods
    // ************************************************************************
    
	CCogOperation.EProcessResult process(MediaItem mediaItem) 
	{
		// Sets mDetailsChanged, which finishProcessing reads, when the title or description is not
		// the same object as the item's caption or mDefaultComment. Nothing is sent here, and each
		// item reports done.
		if (mEditDetails.mTitle != mediaItem.getCaption())
			mDetailsChanged = true;
		
		if (mEditDetails.mDescription != mDefaultComment )
			mDetailsChanged = true;
		
		return CCogOperation.EProcessResult.eProcessResultDone;
	}


	void PostProcess(MediaItem aSelection, boolean aSuccess)
	{
		// Marks the details as posted so finishProcessing skips the replicating message, whatever
		// aSuccess says.
		mDetailsPosted = true;
	}

	
	
	public void finishProcessing(int numProcessed)
	{
		// Shows the replicating message only for an uncancelled run that changed details which
		// PostProcess never marked as posted. This override does not call the base, so the Nothing
		// Sent message is not shown from here.
		if (	!iCancelled &&
				mDetailsChanged &&
				!mDetailsPosted
			)
		{
			CStandardUI.ShowTimedMessage(Utils.getContext().getString(R.string.ui_desc_message_replicating));
		}
	}


}
