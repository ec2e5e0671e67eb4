/*
 * Sends a push-to-talk invite to a stored number through PushToTalkSupport and shows an alert icon
 * for it.
 */
package net.cp.ui.contacts.displayview.actions;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldaria.android.R;
import net.cp.ptt.call.PushToTalkSupport;

public class PTTAlertAction extends Action {

	String _pttNumber;

	public PTTAlertAction(Context context, String pttNumber) {
		_context = context;
		_pttNumber = pttNumber;
	}


	@Override
	public View createView() {
		ImageView rv = new ImageView(_context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		rv.setLayoutParams(params);
		rv.setImageDrawable(_context.getResources().getDrawable(R.drawable.ptt_alert_icon));
		return rv;
	}


	@Override
	public boolean invokeContactAction() {
		// The outcome of invite is not checked, so this reports true unless invite throws, and
		// nothing here catches a throw.
		PushToTalkSupport.invite(_pttNumber);
		return true;
	}


}
