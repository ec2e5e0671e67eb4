/*
 * Starts a phone call to a stored number through an ACTION_CALL intent and shows a call icon for
 * it.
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

public class CallAction extends Action {

	String _number;

	public CallAction(Context context, String number) {
		_context = context;
		_number = number;
	}

	@Override
	public boolean invokeContactAction() {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// The new-task flag is needed because the context may not be an Activity, and Android
			// requires it to start an activity from a non-Activity context.
			callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The number is appended as it is, without encoding.
			callIntent.setData(Uri.parse("tel:" + _number));
			_context.startActivity(callIntent);
			return true;

		} catch (Exception _e) {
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
		rv.setImageDrawable(_context.getResources().getDrawable(R.drawable.call_icon));
		return rv;
	}

}
