package com.soldaria.android.authenticators;

import android.os.Bundle;
import android.view.View;

import com.soldaria.android.R;
import com.soldaria.android.ui.base.BaseOnlyHeaderActivity;

/**
 * The result code reports the choice: back gives RESULT_CANCELED, next gives RESULT_OK.
 */
public class AddAccountSkippedActivity extends BaseOnlyHeaderActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_add_account_skipped);
		
		// Register the back and next button click handlers
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_next).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Process the clicked view
		switch (view.getId()) {
			case R.id.button_back:
				onClickBack(view);
				break;
			case R.id.button_next:
				onClickDone(view);
				break;
		}
	}
	
	/**
	 * Called when the back button is clicked
	 * @param v The button view
	 */
	public void onClickBack(View v) {
		// The explicit cancel lets the caller tell back apart from done.
		setResult(RESULT_CANCELED);
		finish();
	}
		
	/**
	 * Finish
	 * @param v The button view
	 */
	public void onClickDone(View v) {
		setResult(RESULT_OK);
		finish();
	}

}
