/*
 * Binds a mixed list of user destinations, available destinations and separator headers to rows of
 * one layout, showing a name and a logo for each. getView picks what to show from each item's
 * runtime type. Rows are recycled, except that a row styled as a separator is only reused for
 * another separator, which is tracked through the view tag. The context must be an Activity,
 * because rows are inflated through its layout inflater.
 */
package com.soldaria.android.ui.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.ui.settings.AvailableDestinations.AvailDestination;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;
import com.soldaria.android.utils.Ln;

public class DestinationSearchAdapter extends ArrayAdapter<Object> {

	private final Context context;
	private final int layoutID;
	
	public DestinationSearchAdapter(Context context, int layoutID) {
		// The third argument names the TextView in the layout that ArrayAdapter fills with the
		// item's text.
		super(context, layoutID, R.id.contactName);
		
		this.context = context;
		this.layoutID = layoutID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view once styled as a separator keeps its text appearance and tag, so it is replaced
		// by a fresh inflation whenever the current item is not a separator; all other recycled
		// views are reused.
		if(null == convertView || (convertView.getTag() == DestinationSeparator.class && !(getItem(position) instanceof DestinationSeparator)))
		{
			convertView = ((Activity)context).getLayoutInflater().inflate(layoutID, null);
		}
		
		Ln.d("Getting view for UserDestination: %s", getItem(position));
		
		Object dest = getItem(position);
		TextView contactNameView = (TextView) convertView.findViewById(R.id.contactName);
		ImageView default_avatar = (ImageView) convertView.findViewById(R.id.default_avatar);
		
		// Reset on every call, since a recycled view may still carry another row's enabled and
		// clickable state.
		convertView.setEnabled(true);
		convertView.setClickable(false);
		
		if(dest instanceof UserDestination)
		{
			final UserDestination userDest = (UserDestination) dest;
			Drawable logo = userDest.getAvailDestination().getLogoDrawableOn();
			// A null logo falls back to the generic network image, as it does in the other two
			// branches.
			if(null != logo)
			{
				default_avatar.setImageDrawable(logo);
			}
			else
			{
				default_avatar.setImageResource(R.drawable.im_logo_generic_network);
			}
			contactNameView.setText(userDest.getName());
		}
		else if(dest instanceof AvailDestination)
		{
			final AvailDestination availDest = (AvailDestination) dest;
			
			contactNameView.setText(availDest.getName());
	
			Drawable logo = availDest.getLogoDrawableOn();
			if(null != logo)
			{
				default_avatar.setImageDrawable(logo);
			}
			else
			{
				default_avatar.setImageResource(R.drawable.im_logo_generic_network);
			}
		}
		else if(dest instanceof DestinationSeparator)
		{
			final DestinationSeparator sep = (DestinationSeparator) dest;
	
			contactNameView.setText(sep.title);
			contactNameView.setTextAppearance(getContext(), R.style.searchSeparatorText);
			// The tag is never cleared, so the check at the top keeps this view for separator
			// items only.
			convertView.setTag(DestinationSeparator.class); // Styled row, not reused for other items
			if(null != sep.drawable)
			{
				default_avatar.setImageDrawable(sep.drawable);
			}
			else
			{
				default_avatar.setImageResource(R.drawable.im_logo_generic_network);
			}
			convertView.setEnabled(false); // Can't select the separator
			convertView.setClickable(true); // Can click separator
		}
		
		
		return convertView;
	}

	// Acts as a separator in our filter searched destinations list
	public static class DestinationSeparator {
		/**
		 * Header text shown in the row's name view.
		 */
		public CharSequence title;
		/**
		 * Optional icon; when it is null, the generic network image is shown.
		 */
		public Drawable drawable;
	}
}
