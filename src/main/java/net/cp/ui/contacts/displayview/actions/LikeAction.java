/*
 * Supplies a like icon for a social status entry. The constructor reads the ISocial's support
 * flags, status, timestamp, ids, character limit, icon and provider config id into a
 * TSocialNetworkStatus at construction time. invokeContactAction puts the provider config id into
 * a one-element list, creates a dialog listener whose click calls onLikeSelected, and returns
 * true.
 */
package net.cp.ui.contacts.displayview.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldaria.android.R;
import com.soldaria.midp.TContactDisplayDetails;

import java.util.ArrayList;
import java.util.List;

import net.cp.contacts.abstraction.datatype.ISocial;

public class LikeAction extends Action {
	ISocial _social;
	TContactDisplayDetails.TSocialNetworkStatus mStatus;

	/**
	 * social must be non-null, because every status field is read from it. The stored values
	 * reflect the entry only as it was at this moment.
	 */
	public LikeAction(Context context, ISocial social) {
		_context = context;
		_social = social;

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

	final void onLikeSelected() {
	}

	@Override
	public View createView() {
		ImageView rv = new ImageView(_context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		rv.setLayoutParams(params);
		rv.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_like));
		return rv;
	}

	@Override
	public boolean invokeContactAction() {
		final List<Long> mSocialAccounts = new ArrayList<Long>();
		// The primitive provider config id is boxed into a Long to go into the list.
		mSocialAccounts.add(mStatus.mProviderConfigId);
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onLikeSelected();
			}
		};

		return true;
	}

}
