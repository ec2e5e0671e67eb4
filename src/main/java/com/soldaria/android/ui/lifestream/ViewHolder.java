/*
 * Holds the views of one lifestream feed row, so that a reused row's avatar, thumbnail, texts,
 * counters, badge strip and indicator icons can be set without looking them up again.
 */
package com.soldaria.android.ui.lifestream;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

class ViewHolder {
	LinearLayout badgesContainer;
	HorizontalScrollView badgesScroller;
	SmartImageView avatarThumb;
	SmartImageView postThumbnail;
	TextView txtFeedTitle;
	TextView txtFeedContent;
	TextView txtFeedTime;
	TextView numLikes;
	TextView numComments;
	View likesAndComments;
	ImageView imageClickIndicator;
	ImageView imageFeedType;
	ImageView imageRetweeted;
}
