/*
 * Opens a chat with an instant-messaging address and shows a chat icon for it. getChatIntent
 * builds an ACTION_SENDTO intent whose imto URI names the service picked by the integer protocol.
 * invokeContactAction then starts that intent. It reports false if no intent was built or if no
 * app handles it.
 */
package net.cp.ui.contacts.displayview.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;

public class IMAction extends Action {

	Context _context;
	int _protocol;
	String _data;

	public IMAction(Context context, int protocol, String data) {
		_context = context;
		_protocol = protocol;
		_data = data;
	}

	@Override
	public boolean invokeContactAction() {
		Intent intent = getChatIntent();
		if (intent == null)
			return false;
		try {
			_context.startActivity(intent);
		} catch (ActivityNotFoundException _e) {
			Ln.e(_e, "chat");
			return false;
		}
		return true;
	}

	public Intent getChatIntent() {
		Intent intent = null;
		try {
			intent = new Intent(Intent.ACTION_SENDTO);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			switch (_protocol) {
			case 0:
				intent.setData(Uri.parse("imto://aim/" + _data));
				break;
			case 1:
				intent.setData(Uri.parse("imto://msn/" + _data));
				break;
			case 2:
				intent.setData(Uri.parse("imto://yahoo/" + _data));
				break;
			case 3:
				intent.setData(Uri.parse("imto://skype/" + _data));
				break;
			case 4:
				intent.setData(Uri.parse("imto://qq/" + _data));
				break;
			case 5:
				intent.setData(Uri.parse("imto://gtalk/" + _data));
				break;
			case 6:
				intent.setData(Uri.parse("imto://icq/" + _data));
				break;
			case 7:
				intent.setData(Uri.parse("imto://jabber/" + _data));
				break;
			}
		} catch (Exception _e) {
			Ln.e(_e, "chat");
			intent = null;
		}
		return intent;
	}

	@Override
	public View createView() {
		ImageView rv = new ImageView(_context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		rv.setLayoutParams(params);
		rv.setImageDrawable(_context.getResources().getDrawable(R.drawable.chat_icon));
		return rv;
	}

}
