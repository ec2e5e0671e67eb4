/*
 * Bundles the widgets of one row. Contact view items set text, images, visibility and action icons
 * directly on these public fields.
 */
package net.cp.ui.contacts.displayview.contactviewitem;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContactViewItemViewHolder {
	 public LinearLayout ll_container;
	 public ImageView iv_social_icon;
	 public TextView tv_socialProfileUrl;
	 public TextView tv_timestamp;
	 public LinearLayout ll_timeStampContainer;
	 public LinearLayout ll_actions;
	 public TextView tv_title;
	 public TextView tv_data;
}
