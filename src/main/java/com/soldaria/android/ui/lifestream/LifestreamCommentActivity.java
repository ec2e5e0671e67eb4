package com.soldaria.android.ui.lifestream;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.R;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.ui.lifestream.pojo.FeedEntry;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;

import java.util.ArrayList;
import java.util.List;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Writes a comment on (or a reply to) the feed entry passed as "extra_comment_feed" and posts it through the hub;
 * the result is RESULT_OK once it was posted.
 */
public class LifestreamCommentActivity extends BaseActivity {

	public static final String EXTRA_COMMENT_FEED = "extra_comment_feed";

	private FeedEntry mFeedEntry;
	EditText mCommentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The entry is read before super.onCreate, so it is already set while BaseActivity's
		// onCreate runs.
		mFeedEntry = getIntent().getParcelableExtra(EXTRA_COMMENT_FEED);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View createContentView() {
		View view = LayoutInflater.from(this).inflate(R.layout.lifestream_comment, null);
		mCommentText = (EditText) view.findViewById(R.id.lifestream_comment_text);
		view.findViewById(R.id.lifestream_comment_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is trimmed, so a comment of only spaces is never sent.
				sendComment(mCommentText.getText().toString().trim());
			}
		});
		return view;
	}

	final void sendComment(String comment) {
		// An empty comment shows no dialog and sends nothing.
		if (Strings.isEmpty(comment)) {
			return;
		}
		showProgressDialog(getString(R.string.dialog_send_to_server));

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The server gets the destination set, the entry id and the comment text.
		params.add(new BasicNameValuePair("destSet", mFeedEntry.getFeedDestId()));
		params.add(new BasicNameValuePair("itemId", mFeedEntry.getId()));
		params.add(new BasicNameValuePair("comment", comment));

		final AppLinkTask task = new AppLinkTask(AppLinkTask$Verb.POST, "hub/AddFeedComment", params) {

			@Override
			public void handleErrorResponse(Throwable error, AjaxStatus response) {
				Ln.w(error, "Error send request: hub/AddFeedComment");
				// On error the dialog closes and the screen stays with the text kept, so the user
				// can send again.
				Toast.makeText(LifestreamCommentActivity.this, R.string.error_network_problem, Toast.LENGTH_LONG).show();
				showProgressDialog(false);
			}

			@Override
			public void handleSuccessResponse(JSONObject responseJSON, AjaxStatus response) {
				showProgressDialog(false);
				// RESULT_OK is set only after the server accepted the comment.
				setResult(RESULT_OK);
				finish();
			}
		};
		task.useLifestreamAppLink();
		task.executeAsync();
	}
}
