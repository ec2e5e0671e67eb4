/*
 * Opens a messaging app for a stored number through an ACTION_VIEW intent with an sms URI and
 * shows a text icon for it.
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

public class TextAction extends Action {

	String _number;

	public TextAction(Context context, String number) {
		_context = context;
		_number = number;
	}

	@Override
	public boolean invokeContactAction() {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
	        // The new-task flag is needed because the context may not be an Activity.
	        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // The number is appended without encoding, just as CallAction does for tel.
	        sendIntent.setData(Uri.parse("sms:" + _number));
	        _context.startActivity(sendIntent);
	        return true;
		} catch (Exception _e) {
			// Any failure, including no app handling sms URIs, is logged and gives false.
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
		rv.setImageDrawable(_context.getResources().getDrawable(R.drawable.text_icon));
		return rv;
	}

}
