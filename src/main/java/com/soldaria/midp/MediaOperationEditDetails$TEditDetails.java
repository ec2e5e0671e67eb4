/*
 * Holds the state of one details edit: screen labels filled from resources, the title and
 * description being edited, the first item's thumbnail path and source, the chosen action, and
 * target sites and recipients. MediaOperationEditDetails fills it during setup and reads mAction
 * when it processes its edit stage.
 */
package com.soldaria.midp;

import com.soldaria.android.ui.settings.UserDestinationsData;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class MediaOperationEditDetails$TEditDetails
{
    String mTitle;
    public String mTitleText;
    public String mRecipientText;
    public String mTagsText;
    public String mSaveDestinationMenuText;
    public String mDescriptionText;
    public String mEditDetailsTitle;
    public String mConfirmMenuText;
    public String mEmptyTitleMessage;
    
    String mMediumThumnailPath;
    public int mMaxDescriptionSize;
    
    String mDescription;
    Object mSource;
    int mAction;

    
    List<UserDestinationsData.UserDestination> mSites        = new ArrayList<UserDestinationsData.UserDestination>();
    Vector<String> 			mRecipients;

    final MediaOperationEditDetails mOperation;

    public MediaOperationEditDetails$TEditDetails(MediaOperationEditDetails operation)
    {
        mOperation = operation;
    }
}
