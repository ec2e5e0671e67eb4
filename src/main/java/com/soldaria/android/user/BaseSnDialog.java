/*
 * A translucent, title-less dialog that loads one URL in an embedded WebView with JavaScript on,
 * keeping the web view and a close image hidden until a page finishes loading. onCreate builds a
 * progress spinner, the close image and a padded web view container, and stacks them in a single
 * FrameLayout. Each page start shows the spinner; each page finish hides it, dims the window
 * behind and reveals both views. Load errors go to the listener as a DialogError and dismiss the
 * dialog, while subclasses decide URL interception and resource handling through two abstract
 * hooks.
 */
package com.soldaria.android.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.android.DialogError;
import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.midp.util.Util;

public abstract class BaseSnDialog extends Dialog {

	static final String DISPLAY_STRING = "touch";
	static final int FB_BLUE = 0xFF6D84B4;
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	static final int MARGIN = 4;
	static final int PADDING = 2;

	private final String mUrl;
	final DialogListener mListener;
	ProgressDialog mSpinner;
	ImageView mCrossImage;
	FrameLayout mContent;
	WebView mWebView;

	public BaseSnDialog(final Context context, final String url, final DialogListener listener) {
		// The translucent theme lets the screen behind show through; dimming is only turned on
		// once a page has finished.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage(getContext().getString(R.string.dialog_checking_credentials));
		// Window features must be requested before any content is added, so this has to stay ahead
		// of addContentView below or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new FrameLayout(getContext());
		// The close image must exist before the web view is set up, because the container padding
		// is half the cross drawable's intrinsic width; a 30-pixel-wide drawable gives 15 pixels
		// of padding on every side, so the image overlaps the web view's corner.
		createCrossImage();
		setUpWebView(mCrossImage.getDrawable().getIntrinsicWidth() / 2);
		// Added after the web view container, so the FrameLayout draws the close image on top of
		// it.
		mContent.addView(mCrossImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	private void createCrossImage() {
		mCrossImage = new ImageView(getContext());
		mCrossImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The listener hears the cancel before the dialog is dismissed.
				mListener.onCancel();
				BaseSnDialog.this.dismiss();
			}
		});
		final Drawable crossDrawable = getContext().getResources().getDrawable(R.drawable.dialog_cross_bg);
		mCrossImage.setImageDrawable(crossDrawable);
		// Hidden until onPageFinished makes it visible together with the web view.
		mCrossImage.setVisibility(View.INVISIBLE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView(final int margin) {
		final LinearLayout webViewContainer = new LinearLayout(getContext());
		mWebView = new WebView(getContext());
		Util.clearCookies(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				// Delegates to the subclass hook; returning true stops the WebView from loading
				// that URL itself.
				return BaseSnDialog.this.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				mListener.onError(new DialogError(description, errorCode, failingUrl));
				BaseSnDialog.this.dismiss();
			}

			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				Ln.d("Twitter Webview loading URL: %s", url);
				super.onPageStarted(view, url, favicon);
				// Runs for every page start, redirects included, and each matching onPageFinished
				// dismisses the spinner again.
				mSpinner.show();
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);
				mSpinner.dismiss();

				// Once the page has loaded, dim the background and reveal the web view and the close button.
				mContent.setBackgroundColor(Color.TRANSPARENT);

				// The window attributes are read, given half-strength dimming and written back,
				// and FLAG_DIM_BEHIND is then added so the dim actually applies.
				final WindowManager.LayoutParams params = ((BaseSnDialog.this).getWindow().getAttributes());
				params.dimAmount = 0.5f;
				(BaseSnDialog.this).getWindow().setAttributes(params);
				(BaseSnDialog.this).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

				mWebView.setVisibility(View.VISIBLE);
				mCrossImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadResource(final WebView webView, final String url) {
				// Every resource request is forwarded to the subclass hook.
				BaseSnDialog.this.onLoadResource(webView, url);
			}
		});

		mWebView.getSettings().setJavaScriptEnabled(true);
		// Loading starts while the view is still invisible; it is only shown after the first page
		// finishes.
		mWebView.loadUrl(mUrl);
		mWebView.setLayoutParams(FILL);
		mWebView.setVisibility(View.INVISIBLE);

		// The margin pads all four sides, leaving room for the close image over the corner.
		webViewContainer.setPadding(margin, margin, margin, margin);
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	protected DialogListener getListener() {
		return mListener;
	}

	/**
	 * Return true to keep the WebView from loading the URL, false to let it load normally.
	 */
	protected abstract boolean shouldOverrideUrlLoading(final WebView view, final String url);

	protected abstract void onLoadResource(final WebView view, final String url);

	/**
	 * Callbacks a subclass reports through: cancel, completion with result values, a web view load
	 * error, or a social-network error.
	 */
	public interface DialogListener {

		void onCancel();

		void onComplete(final Bundle values);

		void onError(final DialogError e);

		void onSnError(final SnError e);
	}

}
