package com.soldaria.android.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldaria.android.utils.Ln;

/**
 * Adds (authorises) the available destination whose id comes as "destination-id-to-add": shows the auth server's add
 * page, which ends on an address carrying "dest-add-result" (answered with RESULT_OK) or "dest-add-errorcode" (answered
 * with 10), as AvailDestinationsActivity reads them.
 */
public class AddDestinationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView view = new WebView(this);
		view.setWebViewClient(new WebViewClient() {
			// The error code is checked first, so an address carrying both parameters answers 10.
			// Returning false lets the WebView load any other address itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Ln.d("Destination page loading %s", url);
				Uri uri = Uri.parse(url);
				if (uri.getQueryParameter("dest-add-errorcode") != null) {
					setResult(10, new Intent().putExtra("dest-add-errorcode", uri.getQueryParameter("dest-add-errorcode")));
				} else if (uri.getQueryParameter("dest-add-result") != null) {
					setResult(RESULT_OK, new Intent().putExtra("dest-add-result",
							Boolean.parseBoolean(uri.getQueryParameter("dest-add-result"))));
				} else {
					return false;
				}
				finish();
				return true;
			}
		});
		setContentView(view);
		view.loadUrl(getPageURL());
	}

	/**
	 * @return the address of the page to show
	 */
	protected String getPageURL() {
		// Integer.parseInt throws when the extra is missing or not a number, so this activity
		// needs a numeric "destination-id-to-add".
		return AvailDestinationsActivity.getAddDestURL(this, AvailableDestinations.getAvailDestinationFromId(
				Integer.parseInt(getIntent().getStringExtra("destination-id-to-add"))), false);
	}
}
