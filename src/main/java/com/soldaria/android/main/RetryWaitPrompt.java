/*
 * Shows a two-button dialog whose title and text come from the launching Intent's extras, letting
 * the user retry the last action or wait; ErrorLogic receives the choice. When the prompt came
 * from an operation, leaving it by the back key, or being destroyed without a choice, reports a
 * negative answer to ShoZuService, and userMadeChoice keeps that report from being sent twice.
 * While resumed, it also listens for a ResetRetry event that closes the dialog from outside.
 */
package com.soldaria.android.main;

import com.soldaria.android.R;
import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.businesslogic.ErrorLogic;
import com.soldaria.midp.ShoZuService;
import com.soldaria.midp.util.Util;

public class RetryWaitPrompt extends Activity {

	public static final String FROM_OPERATION = "from_operation";
	public static final String TITLE = "title";
	public static final String MESSAGE = "message";

	private boolean fromOperation;
	private AlertDialog retryDialog;

	private boolean userMadeChoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Util.setAdminConfig(this, getResources());
		userMadeChoice = false;

		Intent i = new Intent();
		i.setClass(this, ShoZuService.class);
		i.setAction(getIntent().getAction());

		Ln.d("DialogsActivity.onCreate - Intent Action: %s ", this.getIntent().getAction());
		init();
	}

	@Override
	protected void onDestroy() {
		// Covers exits without a button or back press, such as a ResetRetry finish; the buttons
		// and the back key already set the flag, so no second response is sent.
		if (fromOperation && !userMadeChoice) {
			userMadeChoice = true;
			ShoZuService.getService().UserResponded(false);
		}

		super.onDestroy();
	}

	/**
	 * Builds and shows the retry/wait dialog
	 */
	protected void init() {
		final Intent intent = getIntent();
		// A missing extra counts as an operation, so the back and destroy paths report to the
		// service unless the caller passes false.
		fromOperation = intent.getBooleanExtra(FROM_OPERATION, true); // default to true

		SABDialogBuilder builder = new SABDialogBuilder(this);

		String title = intent.getStringExtra(TITLE);
		String message = intent.getStringExtra(MESSAGE);

		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Set before finish so that onDestroy does not also report a negative response.
				userMadeChoice = true;
				ErrorLogic.getInstance().retryLastUserAction();
				finish();
			}
		});

		builder.setNegativeButton(R.string.wait, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				userMadeChoice = true;
				ErrorLogic.getInstance().waitForAction();
				finish();
			}
		});

		retryDialog = builder.show();
	}

	/**
	 * Handle on back pressed event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);

			if (fromOperation) {
				userMadeChoice = true;
				ShoZuService.getService().UserResponded(false);
			}

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so a ResetRetry posted while the activity
		// is paused is not delivered here.
		EventBus.getDefault().register(this, Event.ResetRetry.class);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(Event.ResetRetry event) {
		// The null check makes repeated events harmless, since only the first one dismisses the
		// dialog and notifies ErrorLogic.
		if (retryDialog != null) {
			retryDialog.dismiss();
			retryDialog = null;
			ErrorLogic.getInstance().onDialogDismissed();

			finish();
		}
	}
}
