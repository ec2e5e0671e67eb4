/*
 * Builds a screen in code where the user types a phone-style number for a group and returns it to
 * the caller as the "number" extra with RESULT_OK. onCreate lays out a grey header holding the
 * group title, then an input row with a done image; both the done image and the keyboard's Done
 * action go through returnResult. When a "groupId" extra is given, an observer on the group store
 * reacts to changes: after a one-second pause it checks whether that group still exists and closes
 * the screen with RESULT_CANCELED if not. onDestroy detaches the observer.
 */
package com.soldaria.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.base.BaseActivity;

import java.util.ArrayList;

import net.cp.ptt.groups.IGroupId;
import net.cp.ptt.groups.IPTTGroups;
import net.cp.ptt.groups.IPTTGroupsObserver;
import net.cp.ptt.groups.PTTGroupsException;

public class DCGroupAddNumberActivity extends BaseActivity {

	/**
	 * Kept so the focus listener can reach the activity, since inside that anonymous class this
	 * refers to the listener.
	 */
	Activity activity = this;
	EditText editText;	
	InputMethodManager imm;

	private static final int FILL = -1;
	private static final int WRAP = -2;
	public static final int UPDATE_DELAY = 1000;
	IPTTGroups pttGroups;
	IPTTGroupsObserver observer;
	long groupId;

	/**
	 * True while a delayed existence check is pending, so a burst of change notifications inside
	 * that window leads to a single check; it is only read and written on the UI thread.
	 */
	boolean updatingFlag = false;

	LinearLayout ll_contextLayout;
	@Override
	protected View createContentView() {
		// Stored in a field because onCreate adds the header and input rows to this layout and
		// sets its background.
		ll_contextLayout = new LinearLayout(this);
		ll_contextLayout.setOrientation(LinearLayout.VERTICAL);
		return ll_contextLayout;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pttGroups = Implementations.getPTTGroups();

		// Get group title from intent extra
		getSupportActionBar().hide();
		String title = getIntent().getStringExtra("groupTitle");
		// A missing title falls back to an empty string, so the header shows a blank label.
		if (title == null) {title = "";}

		// Give layout white background to make Edittext stands out		
		ll_contextLayout.setBackgroundColor(Color.WHITE);
		// Border top horizontal Linear layout
		LinearLayout ll_border = new LinearLayout(this);
		ll_border.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ll_border.setOrientation(LinearLayout.HORIZONTAL); 
		ll_border.setBackgroundColor(getResources().getColor(R.color.grey));

		// Border TextView 'Group'
		TextView tv_group = new TextView(this);
		tv_group.setText("Group");
		tv_group.setTextSize(14);
		tv_group.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams tv_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_lp.topMargin = 10;
		tv_lp.bottomMargin = 10;
		tv_lp.leftMargin = 10;
		tv_lp.rightMargin = 5;
		tv_lp.gravity = Gravity.CENTER_VERTICAL;
		tv_group.setLayoutParams(tv_lp);

		// Border TextView 'group title'
		TextView tv_groupTitle = new TextView(this);
		tv_groupTitle.setText(title);
		tv_groupTitle.setTextSize(14);
		tv_groupTitle.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams tv_lp_title = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_lp_title.topMargin = 5;
		tv_lp_title.bottomMargin = 5;
		tv_lp_title.leftMargin = 5;
		tv_lp_title.rightMargin = 10;
		tv_groupTitle.setLayoutParams(tv_lp_title);
		tv_groupTitle.setPadding(10, 5, 10, 5);
		tv_groupTitle.setBackgroundColor(getResources().getColor(R.color.grey));

		// Add TextViews to border LinearLayout
		ll_border.addView(tv_group);
		ll_border.addView(tv_groupTitle);

		// EditText and add button LinearLayout
		LinearLayout ll_editText = new LinearLayout(this);
		ll_editText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ll_editText.setOrientation(LinearLayout.HORIZONTAL); 
		ll_editText.setPadding(5, 5, 5, 5);

		// Edit text for user input
		editText = new EditText(this);
		// Width 0 with weight 1 makes the field take all horizontal space left after the done
		// image.
		LinearLayout.LayoutParams tv_lp_edittext = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_lp_edittext.weight = 1; 
		editText.setLayoutParams(tv_lp_edittext);
		editText.setHint("Add DC Number");

		// Add EditText to 'edittext+done' linear layout
		ll_editText.addView(editText);

		// Add 'Done' button
		ImageView btn_done = new ImageView(this);
		LinearLayout.LayoutParams iv_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		iv_lp.leftMargin = 10;
		iv_lp.rightMargin = 10;
		iv_lp.gravity = Gravity.CENTER_VERTICAL;
		btn_done.setLayoutParams(iv_lp);
		btn_done.setImageDrawable(getResources().getDrawable(R.drawable.btn_done_white));
		btn_done.setPadding(10, 10, 10, 10);

		// Add done image view to 'edittext+done' linear layout
		ll_editText.addView(btn_done);

		// Add border and editText linear layout into view
		ll_contextLayout.addView(ll_border);
		ll_contextLayout.addView(ll_editText);
		
		// Callback function on click done image view
		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Return the entered number if it is not empty
				returnResult();
			}
		});

		// The phone input class brings up a dial-pad style keyboard, but the text is not validated
		// before it is returned.
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		imm = (InputMethodManager)getSystemService(
				INPUT_METHOD_SERVICE);

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Whenever the field gains focus, the window is asked to keep the soft
					// keyboard shown.
					activity.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		editText.setOnEditorActionListener(
				new DoneOnEditorActionListener());
		// -1 means no group was supplied; then no observer is registered and the screen never
		// closes because of group changes.
		groupId = getIntent().getLongExtra("groupId", -1);
		if (groupId != -1) {
			setupObserver();
		}
	}

	public void setupObserver() {
		// notifyChange may arrive on any thread, so it posts this runnable to the UI thread, which
		// keeps updatingFlag on one thread.
		Runnable callOnChangeOccurredCallback = new Runnable() {
			@Override
			public void run() {
				if (!updatingFlag) {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected void onPreExecute() {
							updatingFlag = true;
						}

						@Override
						protected Void doInBackground(
								Void... params) {
							try {
								// The sleep runs off the UI thread and sets the debounce window:
								// notifications at 0 ms and 400 ms give one check at about 1000
								// ms. If the sleep is interrupted, the check runs early.
								Thread.sleep(UPDATE_DELAY);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							updatingFlag = false;
							onChangeOccurred();
						}
					}.execute(null,null,null);
				}
			}
		};

		observer = new IPTTGroupsObserver() {
			@Override
			public void notifyChange(Scope scope) {
				runOnUiThread(callOnChangeOccurredCallback);
			}
		};
		pttGroups.addObserver(observer);
	}

	@Override
	protected void onDestroy() {
		// The observer exists only when a groupId was given; clearing the field means a second
		// onDestroy pass will not remove it again.
		if (observer != null) {
			pttGroups.removeObserver(observer);
			observer = null;
		}
		super.onDestroy();
	}

	public void onChangeOccurred() {
		// The stored groupId is compared with the current list, so a deleted group ends this
		// screen without a result.
		if (!IGroupIdExists(groupId)) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	final void returnResult() {
		// With no field there is nothing to return, so the caller gets RESULT_CANCELED.
		if(editText==null) {
			setResult(RESULT_CANCELED);
			onFinishActivity();
		} 
		else if(editText.getText().toString().length() != 0) {
			String number = editText.getText().toString();
			Intent resultData = new Intent();
			resultData.putExtra("number",number);
			setResult(RESULT_OK, resultData);
			onFinishActivity();
		}
	}

	public void onFinishActivity() {
		//hide keyboard
		InputMethodManager inputManager = (InputMethodManager)
				getSystemService(INPUT_METHOD_SERVICE); 
		// Hides the keyboard using the field's window token before finishing, so it does not stay
		// up over the previous screen.
		inputManager.hideSoftInputFromWindow(
				editText.getWindowToken(), 0);
		finish();
	}

	private boolean IGroupIdExists(long groupId) {
		try {
			ArrayList<IGroupId> idList = new ArrayList<IGroupId>();
			// The store fills the passed list with every known group id, and the loop then
			// compares each one by its long value.
			pttGroups.listGroupIds(idList); 
			for (IGroupId id : idList) {
				if (id.toLong() == groupId) {
					return true;
				}
			}
		} catch (PTTGroupsException e) {
			// A listing failure is only logged and counts as "not found", so onChangeOccurred will
			// cancel and close the screen.
			e.printStackTrace();
		}
		return false;
	}

	class DoneOnEditorActionListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Only the Done action is consumed; other actions return false so the default handling
			// still runs.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				returnResult();
				handled = true;
			}
			return handled;
		}
	}
}
