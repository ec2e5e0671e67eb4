/*
 * Builds the row for a social network status entry. The site name is the title and the status text
 * is the value. Reply, comment and like actions are each added only when the entry reports support
 * for them. Its own view holder setup also shows the status timestamp and the site icon.
 */
package net.cp.ui.contacts.displayview.contactviewitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.soldaria.midp.ShoZuService;

import net.cp.contacts.abstraction.datatype.ISocial;
import net.cp.ui.contacts.displayview.actions.CommentAction;
import net.cp.ui.contacts.displayview.actions.LikeAction;
import net.cp.ui.contacts.displayview.actions.ReplyAction;

public class SocialContactViewItem extends BaseContactViewItem 
{
	public SocialContactViewItem(Context context, ISocial dataEntry) {
		super(context, dataEntry);
	}

	@Override
	protected void fillFromDataEntry() {
    	ISocial _socialEntry = ((ISocial)_dataEntry);
    	
    	_title = _socialEntry.getSiteName();
    	_value = _socialEntry.getStatus();
    	
        // update the social network action items display
    	if (_socialEntry.isReplySupported()) {
    		_actions.add((new ReplyAction(_context, _socialEntry)));
    	}
    	if (_socialEntry.isCommentSupported()) { 
    		_actions.add((new CommentAction(_context, _socialEntry)));
    	}
    	if (_socialEntry.isLikeSupported()) {
    		_actions.add((new LikeAction(_context, _socialEntry)));
    	}
	}

	@Override
	public ContactViewItemViewHolder setupViewHolder(ContactViewItemViewHolder cvivh) {
		ISocial _socialEntry = ((ISocial)_dataEntry);
		
		cvivh.ll_timeStampContainer.setVisibility(View.VISIBLE);
        // The timestamp is formatted through the running service's display engine, so that service
        // must be available whenever rows are bound.
        String timeStamp = ShoZuService.getService().replicationEngine().displayEngine().FormatDateAndTime(_socialEntry.getStatusTimeStamp());
        cvivh.tv_timestamp.setText(timeStamp);
 
        Bitmap iconBitmap = _socialEntry.getIconBitmap();
        // The icon is made invisible first, keeping its space, and shown only when a bitmap
        // exists. An item with no bitmap leaves the slot blank but still reserved.
        cvivh.iv_social_icon.setVisibility(View.INVISIBLE);
        if (iconBitmap != null) {
           	cvivh.iv_social_icon.setImageBitmap(iconBitmap);
           	cvivh.iv_social_icon.setVisibility(View.VISIBLE);
        }
        
        cvivh.tv_socialProfileUrl.setVisibility(View.GONE);
        
        cvivh.ll_actions.setVisibility(View.VISIBLE);
        // Clearing LinearLayout removes all child Views
        cvivh.ll_actions.removeAllViews();
        for (int i=0 ; i<this._actions.size() ; i++) {
        	cvivh.ll_actions.addView(this._actions.get(i).getActionIcon());
        }

        cvivh.tv_title.setVisibility(View.VISIBLE);
        cvivh.tv_title.setText(_title);

        cvivh.tv_data.setVisibility(View.VISIBLE);
        cvivh.tv_data.setText(_value);
		
        return cvivh;
	}
}
