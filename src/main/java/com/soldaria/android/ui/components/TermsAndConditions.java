/*
 * Shows the terms page in a WebView on a title-less screen with agree and disagree buttons, which
 * return RESULT_OK or RESULT_CANCELED to the calling activity and then finish it. A progress
 * dialog appears when the first page starts loading and is dismissed when a page finishes.
 */
package com.soldaria.android.ui.components;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.soldaria.midp.util.Util;

import net.cp.connect.nii.R;

public class TermsAndConditions extends Activity {
	Context mContext;
	ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedBundle) {

		super.onCreate(savedBundle);
		Util.setAdminConfig(this, getResources());
		// Window features must be requested before setContentView, so this line has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.termsandconditions);
		// Kept so the anonymous WebViewClient can build the progress dialog and read its string
		// resources.
		mContext = this;
		
		final WebView webview = (WebView) this.findViewById(R.id.webView1);
		
		// Each view is wired only if the inflated layout contains it, so a layout without one of
		// them still opens.
		if (webview != null)
		{
			webview.setWebViewClient(new WebViewClient(){
	            // Returning false keeps link navigation inside this WebView instead of passing it
	            // to another app.
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                return false;
	            }
	            


				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// The dialog is created only on the first page start; the dismissed instance
					// stays non-null, so later page loads on this screen show no dialog.
					if (progressDialog == null)
					progressDialog = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.connectiondialogtitle), mContext.getResources().getString(R.string.connectiondialogmessage), true);						
				}

				@Override
			    public void onPageFinished(WebView view, String url) {
					if (progressDialog != null)
					progressDialog.dismiss();
			    }
				
			});
			webview.loadUrl("http://www.vendor.example");
		}
		
		final Button agreeButton = (Button) this.findViewById(R.id.termsandconditionsagreebutton);
			
		if (agreeButton!= null)
		{
			agreeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}
			});
		}
		
		final Button disagreeButton = (Button) this.findViewById(R.id.termsandconditionsdisagreebutton);
		
		if (disagreeButton!= null)
		{
			disagreeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
					
				}
			});
		}
	
	}	
}
