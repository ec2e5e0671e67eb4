/*
 * Shows a stored postal address on a map through an ACTION_VIEW geo intent and shows a map icon
 * for it.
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

public class MapAction extends Action {

	String _address;

	public MapAction(Context _context, String _address) {
		this._context = _context;
		this._address = _address;

	}

	@Override
	public View createView() {
		ImageView rv = new ImageView(_context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		rv.setLayoutParams(params);
		rv.setImageDrawable(_context.getResources().getDrawable(R.drawable.map_icon));
		return rv;
	}

	@Override
	public boolean invokeContactAction() {
		try {
			// Line breaks become spaces first and then every space becomes '+'. For example, "1
			// Main St\nSpringfield" gives geo:0,0?q=1+Main+St+Springfield. A null address throws
			// inside the try block and yields false.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="
					+ _address.replace("\n", " ").replace(' ', '+')));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_context.startActivity(intent);
			return true;
		} catch (Exception _e) {
			Ln.d(_e);
		}
		return false;
	}

}
