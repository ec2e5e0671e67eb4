/*
 * Fills a selection row with a contact photo and the account name given to the constructor, hiding
 * the value text. updateView decodes the photo bytes into a bitmap drawable, or falls back to the
 * generic contact icon when there are no bytes.
 */
package net.cp.ui.contacts.markdefaults.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.soldaria.android.R;
import java.io.ByteArrayInputStream;

import net.cp.contacts.abstraction.datatype.IPhoto;

public class PhotoSelectionItemView extends SelectionItemView {
	
	IPhoto photo;
	String accountName;

	public PhotoSelectionItemView(Context context, IPhoto photo, String accountName) {
		super(context);
		
		this.photo = photo;
		this.accountName = accountName;
	}
	
	@Override
	public void updateView() {		
		
	    tv_value.setVisibility(View.GONE);
		tv_accountName.setText(accountName);
		
		Drawable dr = null;
		byte[] dataPhoto = photo.getPhoto();
		// Both a null and a zero-length byte array take the default-image branch, so BitmapFactory
		// only ever receives non-empty data.
		if(dataPhoto != null && dataPhoto.length != 0) {

			ByteArrayInputStream in = new ByteArrayInputStream(dataPhoto);
			Bitmap thumbnail = BitmapFactory.decodeStream(in);
			dr = new BitmapDrawable(getResources(), thumbnail);
		}
		else {

			// default photo image
			dr = getResources().getDrawable(R.drawable.gencntct_ico_for_profile_library);
		}
		
		iv_photo.setImageDrawable(dr);		
	}

	public IPhoto getPhoto() {
		return photo;
	}

}
