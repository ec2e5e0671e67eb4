/*
 * Keeps the four child views of one comment row, plus the owning adapter, so a recycled row can be
 * refilled without looking its views up again.
 */
package com.soldaria.android.ui.lifestream;

import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

class LifestreamDetailActivity$CommentAdapter$ViewHolder {

    SmartImageView  commentAvatar;
    TextView        commentAuthor;
    TextView        commentTime;
    TextView        commentContent;
    final LifestreamDetailActivity$CommentAdapter adapter;

    LifestreamDetailActivity$CommentAdapter$ViewHolder(
LifestreamDetailActivity$CommentAdapter commentadapter) {
        adapter = commentadapter;
    }
}
