/*
 * Opens a stored URL in a browser with an ACTION_VIEW intent and shows a web icon for it. If the
 * URL has no scheme, http is added in front of it.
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

public class WebAction extends Action {

	String _url;

	public WebAction(Context context, String url) {
		_context = context;
		_url = url;
	}

	@Override
	public boolean invokeContactAction() {
		Uri uri = Uri.parse(_url);

        String scheme = uri.getScheme();

        // Default to http when the URL has no scheme
        if (scheme == null || scheme.length() <= 0) {
            uri = Uri.parse("http://" + _url);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            _context.startActivity(intent);
        } catch (ActivityNotFoundException _e) {
            Ln.e(_e, "web");
            return false;
        }

        return true;
	}

	@Override
	public View createView() {
		ImageView rv = new ImageView(_context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		rv.setLayoutParams(params);
		rv.setImageDrawable(_context.getResources().getDrawable(R.drawable.web_icon));
		return rv;
	}

}
