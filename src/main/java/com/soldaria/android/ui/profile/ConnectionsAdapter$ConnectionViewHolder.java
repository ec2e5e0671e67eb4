package com.soldaria.android.ui.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of a connection item in the connections list.
 */
class ConnectionsAdapter$ConnectionViewHolder {
    /**
     * Set on every bind; initTemplateView copies it into the spinner's tag so the selection
     * listener can find the contact.
     */
    public int position;
    public ImageView flag;
    public ImageView avatar;
    public TextView username;
    public View privacyTemplateView;

}
