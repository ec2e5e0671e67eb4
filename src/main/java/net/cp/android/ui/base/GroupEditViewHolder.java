package net.cp.android.ui.base;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

/**
 * Stores pointers to contact row components, rather than doing a
 * findViewById for each component. Add this to the View that the
 * components are within as a tag object.
 */
class GroupEditViewHolder {
	TextView iText;
	SmartImageView iImage;
	LinearLayout iIconLayout;
    ImageView iActionImage;
       
	/**
	 * The holder is stored as the row view's tag, so getView reuses these lookups when a row is
	 * recycled.
	 */
	final GroupEditContactsListBoxAdapter adapter;
	
	GroupEditViewHolder(GroupEditContactsListBoxAdapter adapter) {
		this.adapter = adapter;
	}
}
