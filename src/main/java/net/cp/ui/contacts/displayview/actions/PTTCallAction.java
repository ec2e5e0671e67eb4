/*
 * Starts a push-to-talk call to a stored number through PushToTalkSupport.callWithPrompt and shows
 * a call icon for it.
 */
package net.cp.ui.contacts.displayview.actions;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldaria.android.R;
import net.cp.ptt.call.PushToTalkSupport;

public class PTTCallAction extends Action {

	String _pttNumber;

	public PTTCallAction(Context context, String pttNumber) {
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
		rv.setImageDrawable(_context.getResources().getDrawable(R.drawable.ptt_call_icon));
		return rv;
	}


	@Override
	public boolean invokeContactAction() {
		// This returns true whatever callWithPrompt does, because no result is checked. An
		// exception from the call is not caught here.
		PushToTalkSupport.callWithPrompt(_pttNumber);
		return true;
	}


}
