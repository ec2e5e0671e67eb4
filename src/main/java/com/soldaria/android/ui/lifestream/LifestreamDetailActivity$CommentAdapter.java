/*
 * Shows a list of Comment objects as rows. getView inflates a row only when no recycled view is
 * supplied. It then builds a holder through createHolderView and stores it as the view's tag,
 * while recycled rows get their holder back from that tag. updateViewHolder copies the avatar,
 * author, time and text of the comment at that position into the holder's views, writing a field
 * only when its value is non-empty.
 */
package com.soldaria.android.ui.lifestream;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.ui.lifestream.pojo.Comment;
import com.soldaria.android.utils.DateUtils;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.loopj.android.image.SmartImageView;

import java.util.List;

class LifestreamDetailActivity$CommentAdapter extends ArrayAdapter<Comment> {

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        LifestreamDetailActivity$CommentAdapter$ViewHolder viewholder;
        Comment comment = getItem(i);
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.lifestream_comment_item_view, null);
            viewholder = createHolderView(view, comment);
        }
        else {
            // Holders are only made in createHolderView, which always sets the tag, so every
            // recycled row from this adapter carries one.
            viewholder = (LifestreamDetailActivity$CommentAdapter$ViewHolder) view.getTag();
        }
        if (comment != null) {
            updateViewHolder(viewholder, comment);
        }
        return view;
    }

    private void updateViewHolder(LifestreamDetailActivity$CommentAdapter$ViewHolder viewholder, Comment comment) {
        String authorAvatar = comment.getAuthorAvatar();
        String value;
        Ln.d("Try to show avatar with url: %s", authorAvatar);
        // The default avatar is set before any URL load so a recycled row does not keep the
        // previous comment's picture. The same drawable is passed as the fallback when loading
        // from the URL fails.
        viewholder.commentAvatar.setImageResource(R.drawable.comment_avatar_default);
        if (!Strings.isEmpty(authorAvatar)) {
            viewholder.commentAvatar.setImageUrl(authorAvatar, Integer.valueOf(R.drawable.comment_avatar_default));
        }
        value = comment.getAuthor();
        if (!Strings.isEmpty(value))
            viewholder.commentAuthor.setText(value);
        value = comment.getPublishDate();
        if (!Strings.isEmpty(value))
            try {
                // The publish date must be a numeric string that parses as a long, which DateUtils
                // formats for display. A non-numeric value is only logged, and the time view is
                // left as it was.
                viewholder.commentTime.setText(DateUtils.getCommentsDateDisplayString(Long.valueOf(value).longValue()));
            }
            catch (NumberFormatException numberformatexception) {
                Ln.w("Invalid time %s for entry %s ",new Object[] {
                    value, comment.toString()
                });
            }
        value = comment.getData();
        if (!Strings.isEmpty(value))
            viewholder.commentContent.setText(value);
    }

    /**
     * Resolves each child view once per inflated row and attaches the holder as the view's tag.
     * The comment argument is not read here.
     */
    private LifestreamDetailActivity$CommentAdapter$ViewHolder createHolderView(View view, Comment comment) {
        LifestreamDetailActivity$CommentAdapter$ViewHolder viewholder = new LifestreamDetailActivity$CommentAdapter$ViewHolder(this);
        viewholder.commentAvatar = (SmartImageView) view.findViewById(R.id.comment_avatar);
        viewholder.commentAuthor = (TextView) view.findViewById(R.id.comment_author);
        viewholder.commentTime = (TextView) view.findViewById(R.id.comment_time);
        viewholder.commentContent = (TextView) view.findViewById(R.id.comment_content);
        view.setTag(viewholder);
        return viewholder;
    }

    /**
     * Used to obtain the LayoutInflater for new rows.
     */
    private final Context mContext;
    final LifestreamDetailActivity activity;

    /**
     * The resource ids are handed to ArrayAdapter, but getView always inflates
     * lifestream_comment_item_view instead.
     */
    public LifestreamDetailActivity$CommentAdapter(LifestreamDetailActivity lifestreamdetailactivity , Context context, int resource, int textViewResourceId, List list) {
super(context, resource, textViewResourceId, list);
        activity=lifestreamdetailactivity ;
        mContext = context;
    }
}
