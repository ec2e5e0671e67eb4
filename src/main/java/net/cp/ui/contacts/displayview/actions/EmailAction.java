/*
 * Opens a chooser of mail apps addressed to a stored email address and shows an email icon for it.
 */
package net.cp.ui.contacts.displayview.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;

public class EmailAction extends Action {

	String _email;

	public EmailAction(Context context, String email) {
		_context = context;
		_email = email;
	}

	@Override
	public boolean invokeContactAction() {
		try {
			// fromParts encodes the address as the mailto scheme-specific part, so characters that
			// are special in URIs are escaped. ACTION_SENDTO with a mailto URI limits handlers to
			// apps that send messages.
			Uri uri = Uri.fromParts("mailto", _email, null);
	        final Intent emailIntent = new Intent(
	                android.content.Intent.ACTION_SENDTO, uri);
	        // The new-task flag goes on the chooser intent because that is the intent actually
	        // started.
	        _context.startActivity(Intent.createChooser(emailIntent,
	                _context.getString(R.string.send_to))
	        		.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	        return true;
		} catch(Exception _e) {
			// Any failure, including no app being able to handle the chooser, is logged and gives
			// false.
			Ln.d(_e);
		}
        return false;
	}

	@Override
	public View createView() {
		ImageView rv = new ImageView(_context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		rv.setLayoutParams(params);
		rv.setImageDrawable(_context.getResources().getDrawable(R.drawable.email_icon));
		return rv;
	}

}
