/*
 * Holds one contact row's child views, filled by ContactsListBoxAdaptor.loadFromResource and kept
 * as the row's tag so getView reuses them without lookups.
 */
package net.cp.android.ui.base;

import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

/**
 * Stores a single row's worth of view components.
 */
class ContactsViewHolder {
    /**
     * Stays null when the inflated row has no avatar view, because loadFromResource then sets only
     * iAvatarImage.
     */
    TextView iText;
    SmartImageView iAvatarImage;
    ImageButton iActionImage;
    TextView iFriendsIndicator;
    
	final ContactsListBoxAdaptor adaptor;
	
	ContactsViewHolder(ContactsListBoxAdaptor adaptor) {
		this.adaptor = adaptor;
	}

}
