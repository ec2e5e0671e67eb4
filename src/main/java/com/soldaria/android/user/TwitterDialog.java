/*
 * Shows Twitter's OAuth sign-in page in a WebView dialog and watches each URL it tries to load. A
 * URL starting with the callback address ends the dialog and reports the outcome to the listener
 * through handleUrl. Twitter API pages load inside the WebView, and any other link is handed to an
 * outside app through an ACTION_VIEW intent.
 */
package com.soldaria.android.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.android.Util;
import com.soldaria.android.utils.Ln;

/**
 * Twitter dialog
 * 
 */
public class TwitterDialog extends BaseSnDialog {

    public TwitterDialog(final Context context, final String url, final DialogListener listener) {
        super(context, url, listener);
    }

    @Override
    protected boolean shouldOverrideUrlLoading(final WebView view, final String url) {

        // Returning true stops the WebView from loading the URL itself; only Twitter API URLs set
        // it to false.
        boolean overrideUrlLoading = true;

        Ln.d("TwitterDialog Redirect URL: %s", url);

        // finish when the redirect URL is loaded
        if (url.startsWith(TwitterUserHelper.CALLBACKURL)) {
            handleUrl(url);
            dismiss();
        } else if (url.startsWith(TwitterUserHelper.TWITTER_API_BASE)
                || url.startsWith(TwitterUserHelper.TWITTER_API_BASE_SSL)) {
            overrideUrlLoading = false;
        } else {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        return overrideUrlLoading;
    }

    @Override
    protected void onLoadResource(final WebView view, final String url) {
        // Catches the callback when it arrives as a resource request rather than a navigation;
        // stopLoading keeps the callback page from being fetched.
        if (url.startsWith(TwitterUserHelper.CALLBACKURL)) {
            handleUrl(url);
            view.stopLoading();
            dismiss();
        }
    }

    /**
     * Callback URL is called.
     * 
     * @param url Redirect URL.
     */
    private void handleUrl(final String url) {

        // The Bundle holds the callback URL's parameters, such as oauth_verifier, which is passed
        // whole to onComplete when no error is present.
        Bundle values = Util.parseUrl(url);

        String error = values.getString("error");
        if (error == null) {
            error = values.getString("error_type");
        }

        if (error == null) {
            getListener().onComplete(values);
        } else if (error.equals("access_denied") || error.equals("OAuthAccessDeniedException")) {
            getListener().onCancel();
        } else {
            getListener().onSnError(new SnError(error));
        }
    }
}
