/*
 * Renders each AvailDestination as one list row from available_destinations_item, showing its "on"
 * logo and its name; AvailDestinationsActivity fills it and reads items back by position when a
 * row is clicked.
 */
package com.soldaria.android.ui.settings;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.ui.settings.AvailableDestinations.AvailDestination;

public class AvailDestinationAdapter extends ArrayAdapter<AvailDestination> {

    private final Activity activity;

    public AvailDestinationAdapter(Activity activity) {
        super(activity, R.id.avail_dest_name, R.layout.available_destinations_item);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so each view set below must be overwritten for every
        // position.
        View view = convertView;
        if (view == null)
            view = activity.getLayoutInflater()
                    .inflate(R.layout.available_destinations_item, null);

        ImageView logoView = (ImageView) view.findViewById(R.id.avail_dest_logo);
        TextView availDestName = (TextView) view.findViewById(R.id.avail_dest_name);

        AvailDestination availDest = getItem(position);

        // getLogoDrawableOn returns null for ids outside the five known services, and the generic
        // reader image is shown then.
        Drawable logoDrawable = availDest.getLogoDrawableOn();
        if (logoDrawable != null && logoView != null) {
            logoView.setImageDrawable(logoDrawable);
        } else {
            logoView.setImageResource(R.drawable.reader);
        }

        availDestName.setText(availDest.getName());

        return view;
    }
}
