package com.soldaria.android.authenticators;

import android.os.Bundle;
import android.view.View;

import com.soldaria.android.R;
import com.soldaria.android.ui.base.BaseOnlyHeaderActivity;

/**
 * Last screen of account addition. However it closes, AddAccountActivity then finishes too.
 */
public class AddAccountConfirmedActivity extends BaseOnlyHeaderActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_add_account_confirmed);
		
		// Register the done button click handler
		findViewById(R.id.button_next).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Process the clicked view
		switch (view.getId()) {
			case R.id.button_next:
				onClickDone(view);
				break;
		}
	}
		
	/**
	 * Finish
	 * @param v The button view
	 */
	public void onClickDone(View v) {
		// No result is set, so the caller gets RESULT_CANCELED; AddAccountActivity does not check
		// the code.
		finish();
	}

}
