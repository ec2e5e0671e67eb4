package com.soldaria.midp;

import android.os.AsyncTask;

import com.soldaria.android.ui.settings.UserDestinationHelper;
import com.soldaria.android.ui.share.MediaPath;
import com.soldaria.android.utils.Ln;

import java.io.FileNotFoundException;
import java.util.Vector;

/**
 * An AsyncTask runs on a worker thread and allows us to perform operations
 * off the main thread. Here we process the request parameters and then
 * execute the send media command through the CommandFactory.
 * The AsyncTask returns the last MediaItem queued for sending.
 */
public class SendingAsyncTask extends AsyncTask<SendingParams, Void, MediaItem> {
	
	@Override
	protected MediaItem doInBackground(SendingParams... params) {		
		// Only the first parameter object is used. Any further ones are ignored.
		SendingParams actualParams = params[0];
		long startTime = System.currentTimeMillis();
		Ln.d("About to SendingAsyncTask.doInBackground - SendingParams %s...", actualParams);				
		// Add all our incoming file paths to the command parameters object.
		TMediaOperationSendParameters commandParams = new TMediaOperationSendParameters(0);		
		
		// The target MediaItem stays null if no file could be queued.
		MediaItem mediaItem = null;
		
		for (MediaPath mediaPath : actualParams.mMediaPaths)
		{
			// Null paths are skipped. Files that cannot be found are logged and left out, and the
			// send goes ahead with whatever remains.
			if (mediaPath == null)
				continue;
			try
			{
				// Only reassigned when construction succeeds, so after the loop this is the last
				// file actually queued.
				mediaItem = new MediaItem(mediaPath.mOriginalFilename);
				mediaItem.setMediaType(1);
				mediaItem.setThumbnailPath(mediaPath.mThumbnailFilename);
				commandParams.mSelectedMedia.add(mediaItem);
			}
			catch (FileNotFoundException e)
			{
				Ln.e(e, "Could not queue file for sending %s", e.getMessage());
			}	
		}				
		commandParams.mTags = actualParams.mTags;
		commandParams.mSites = new UserDestinationHelper().getDestinationsFromIDs(actualParams.mSelectedSiteIds);
		// Always a fresh list, which stays empty when no emails were given.
		commandParams.mRecipients = new Vector<String>();
		if(actualParams.mSelectedEmails != null){			
			for(int i = 0; i < actualParams.mSelectedEmails.size(); i++){
				commandParams.mRecipients.add(actualParams.mSelectedEmails.get(i));
			}
		}
		commandParams.mEditDetailsTitle = actualParams.mTitle;
		commandParams.mDescriptionText = actualParams.mDescription;
		Ln.d("SendingAsyncTask.doInBackground -> ExecuteMediaCommand for %s", mediaItem != null ? mediaItem.getCaption() : null);
		// The command runs even if no media was queued. The task then returns null.
		ShoZuService.getService().replicationEngine().commandFactory().executeMediaCommand(7, commandParams);		
		Ln.d("ExecuteMediaCommand took  %s ms.", System.currentTimeMillis() - startTime);
		return mediaItem;		
	}
}
