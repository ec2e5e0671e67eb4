package com.soldaria.midp;

import com.soldaria.android.ui.share.MediaPath;

import java.util.Arrays;
import java.util.List;

/**
 * The object that will hold the parameters for sending a media item to our engines.
 */
public class SendingParams{	
	/**
	 * Any field may be left null. toString prints null arrays and lists as "null".
	 */
	public String mTitle;
	public String mDescription; 
	public String[] mTags; 
	public MediaPath[] mMediaPaths; 
	public List<String> mSelectedSiteIds;
	public List<String> mSelectedEmails;
	
	@Override
	public String toString() {
		return "SendingParams [mTitle=" + mTitle + ", mDescription=" + mDescription + ", mTags=" + Arrays.toString(mTags)
				+ ", mMediaItems=" + Arrays.toString(mMediaPaths) + ", mSelectedSiteIds=" + mSelectedSiteIds + ", mSelectedEmails="
				+ mSelectedEmails + "]";
	}
	
}
