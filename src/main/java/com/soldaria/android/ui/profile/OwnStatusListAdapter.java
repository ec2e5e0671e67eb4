/*
 * Fills each row of a list of the user's own status posts, given as OwnContent items. For each
 * item it sets a destination logo, the poster's name, the status text, the upload date and the
 * avatar, then counts likes and comments to show or hide their badges. Each lookup that can fail
 * is wrapped in a try block, so bad data falls back to a placeholder or a hidden view rather than
 * throwing. Row views are reused when the list passes one back.
 */
package com.soldaria.android.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.ui.settings.AvailableDestinations;
import com.soldaria.android.ui.settings.AvailableDestinations.AvailDestination;
import com.soldaria.android.user.OwnStatusContentData.Contents;
import com.soldaria.android.user.OwnStatusContentData.Item;
import com.soldaria.android.user.OwnStatusContentData.OwnContent;
import com.soldaria.android.user.OwnStatusContentData.PersonAttributes;
import com.soldaria.android.utils.DateUtils;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class OwnStatusListAdapter extends ArrayAdapter<OwnContent> {
	
	private final Context context;
	private final int layoutID;

	/**
	 * The context must be an Activity, because getView casts it to inflate rows.
	 * textViewResourceId is stored and used as the row layout to inflate.
	 */
	public OwnStatusListAdapter(Context context, int textViewResourceId, ArrayList<OwnContent> objects) {
		super(context, R.id.profile_name, objects);
		this.context = context;
		this.layoutID = textViewResourceId;
	}

	public OwnStatusListAdapter(Context context, int textViewResourceId) {
		super(context, R.id.profile_name);
		this.context = context;
		this.layoutID = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating the layout
		View rowView = convertView;

		// A recycled row is reused as it is, so every field set below must also be reset on the
		// other branches. Otherwise an old row's values would show through.
		if(rowView == null)
			rowView = ((Activity) context).getLayoutInflater().inflate(layoutID, null);
		
		OwnContent ownStatus = getItem(position);
		
		if(ownStatus != null)
		{
			// The logo is only set when the item has a first destination. Without one, a recycled
			// row keeps its earlier logo.
			if(ownStatus.getFirstDestination() != null)
			{
				// Logo
				AvailDestination avDest = AvailableDestinations.getAvailDestinationFromId(ownStatus.getFirstDestination().getId());
				ImageView logo = (ImageView) rowView.findViewById(R.id.profile_destinations_logo);
				if(logo != null) logo.setImageDrawable(avDest.getLogoDrawableOn());
			}
			
			PersonAttributes status = null;
			// Any missing link in the people, person or attributes chain throws here. The
			// exception is logged and status stays null, which leads to the unknown-user branch.
			try {
				status = ownStatus.getFirstPeople().getFirstPerson().getAttributes();
			} catch (Exception e) {
				Ln.w(e);
			}
			
			TextView userName = (TextView) rowView.findViewById(R.id.profile_name);
			TextView statusText = (TextView) rowView.findViewById(R.id.profile_status_text);
			TextView dateUploaded = (TextView) rowView.findViewById(R.id.profile_date_uploaded);
			
			if(status != null && status.getId() != null)
			{
				userName.setText(status.getUserName());
				statusText.setText(status.getStatus());
				
				try
				{
					// A null or whitespace-only date hides the date view instead of showing an
					// empty one.
					if(status.getDateUploaded() != null && !status.getDateUploaded().trim().equals(""))
					{
						dateUploaded.setVisibility(View.VISIBLE);
						// The date string is parsed as a long. A non-numeric value such as "abc"
						// throws NumberFormatException, which the catch below handles by hiding
						// the date.
						dateUploaded.setText(DateUtils.getDateDisplayString(Long.parseLong(status.getDateUploaded())));
					}
					else
					{
						dateUploaded.setVisibility(View.GONE);
					}
				}
				catch(Exception e)
				{
					Ln.d(e, "Date received cannot be parsed %s ->  %s", status, e);
					dateUploaded.setVisibility(View.GONE);
				}
				
				if(Utils.isNotBlank(status.getAvatar()))
				{
					SmartImageView avatar = (SmartImageView) rowView.findViewById(R.id.profile_avatar);
					// The drawable resource is the fallback image shown if the URL cannot be
					// loaded.
					avatar.setImageUrl(status.getAvatar(), R.drawable.ic_tab_me_selector);
				}
			}
			else
			{
				// Without a usable person the row shows the localised unknown name and blanks both
				// text fields.
				userName.setText(context.getString(R.string.cm_unknown));
				statusText.setText("");
				dateUploaded.setText("");
			}
			
			int likes = 0;
			int comments = 0;
			
			try
			{
				// Comments are counted before likes are parsed, so a parse failure keeps the
				// comment count. For example, with 3 comments and numLikes "abc", the catch leaves
				// comments at 3 and likes at 0.
				Contents contents = ownStatus.getFirstPeople().getFirstContents();
				
				if(contents != null && contents.getComments() != null)
					comments = contents.getComments().size();
				
				if(contents != null && contents.getItem() != null && contents.getItem().size() > 0)
				{
					
					// Only the first item of the contents carries the like count read here.
					Item likesItem = contents.getItem().get(0);
					if (likesItem != null)
					{
						likes = Integer.parseInt(likesItem.getAttributes().getNumLikes());
					}
				}
			}
			catch (Exception e) {
				Ln.w(e, "Error parsing likes/comments from status %s", e);
			}
			
			Ln.i("Num Likes: %d  --  Num Comments: %d ", likes, comments);
			
			View commentsContainer = rowView.findViewById(R.id.lifestream_comments_container);
			// A badge is shown only for a positive count, and a zero count hides its whole
			// container.
			if(comments > 0)
			{
				TextView numComments = (TextView) rowView.findViewById(R.id.lifestream_comments_number);
				numComments.setText(comments + "");
				commentsContainer.setVisibility(View.VISIBLE);
			}
			else
			{
				commentsContainer.setVisibility(View.GONE);
			}
			
			View likesContainer = rowView.findViewById(R.id.lifestream_likes_container);
			if(likes > 0)
			{
				TextView numLikes = (TextView) rowView.findViewById(R.id.lifestream_likes_number);
				numLikes.setText(likes + "");
				likesContainer.setVisibility(View.VISIBLE);
			}
			else
			{
				likesContainer.setVisibility(View.GONE);
			}
		}

		return rowView;
	}

}
