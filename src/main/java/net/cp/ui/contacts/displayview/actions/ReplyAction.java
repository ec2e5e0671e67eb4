/*
 * Supplies a reply icon for a social status entry. The constructor reads the entry's support
 * flags, status text, timestamp, source and user ids, character limit, icon and provider config id
 * once into a TSocialNetworkStatus. Changes made to the ISocial after that are not seen in
 * mStatus. invokeContactAction returns true.
 */
package net.cp.ui.contacts.displayview.actions;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldaria.android.R;
import com.soldaria.midp.TContactDisplayDetails;

import net.cp.contacts.abstraction.datatype.ISocial;

public class ReplyAction extends Action {
	ISocial _social;
	TContactDisplayDetails.TSocialNetworkStatus mStatus;

	/**
	 * The parameter shares the inherited field's name, so the assignment uses this. to reach the
	 * field. social must be non-null, because every status field is read from it.
	 */
	public ReplyAction(Context _context, ISocial social) {
		this._context = _context;
		this._social = social;
		mStatus = new TContactDisplayDetails.TSocialNetworkStatus();
		mStatus.mIsCommentSupported = _social.isCommentSupported();
		mStatus.mIsLikeSupported = _social.isLikeSupported();
		mStatus.mIsReplySupported = _social.isReplySupported();
		mStatus.mTime = _social.getStatusTimeStamp();
		mStatus.mStatus = _social.getStatus();
		mStatus.mSourceFeedId = _social.getSourceId();
		mStatus.mProfileId = _social.getUserId();
		mStatus.mSourceMaxCharCount = social.getMaxCharacters();
		mStatus.mSiteIconBitmap = social.getIconBitmap();
		mStatus.mProviderConfigId = social.getProviderConfigId();
	}

	@Override
	public View createView() {
		ImageView rv = new ImageView(_context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		rv.setLayoutParams(params);
		rv.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_reply));
		return rv;
	}

	@Override
	public boolean invokeContactAction() {
		return true;
	}



}
