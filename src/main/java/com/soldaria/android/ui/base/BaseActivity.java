package com.soldaria.android.ui.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Base of the app's screens: the content the subclass creates ({@link #createContentView()}) above a bar with the
 * buttons of a secondary menu ({@link #onCreateSecondaryMenu(Menu)}), a progress dialog and a loading indicator.
 */
public abstract class BaseActivity extends SherlockFragmentActivity {

	private ProgressDialog mProgressDialog;
	private Menu mSecondaryMenu;
	private LinearLayout mSecondaryMenuBar;
	private boolean mHideSecondaryMenuAtStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return; // the subclass has nothing to show
		}
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(createContentView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		mSecondaryMenuBar = new LinearLayout(this);
		root.addView(mSecondaryMenuBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		setSupportProgressBarIndeterminateVisibility(false);

		mSecondaryMenu = new MenuBuilder(this);
		onCreateSecondaryMenu(mSecondaryMenu);
		for (int i = 0; i < mSecondaryMenu.size(); i++) {
			final MenuItem item = mSecondaryMenu.getItem(i);
			SecondaryMenuButton button = new SecondaryMenuButton(this);
			button.init(item);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onOptionsItemSelected(item);
				}
			});
			mSecondaryMenuBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		if (mHideSecondaryMenuAtStart || mSecondaryMenu.size() == 0) {
			hideSecondaryMenu();
		}
	}

	/**
	 * @return the screen's content
	 */
	protected abstract View createContentView();

	/**
	 * Adds the items of the secondary menu, shown as buttons below the content.
	 */
	protected void onCreateSecondaryMenu(Menu menu) {
	}

	/**
	 * Called from {@link #createContentView()}: the secondary menu starts hidden.
	 */
	protected void hideSecondaryMenuAtStart() {
		mHideSecondaryMenuAtStart = true;
	}

	public void showSecondaryMenu() {
		mSecondaryMenuBar.setVisibility(View.VISIBLE);
	}

	public void hideSecondaryMenu() {
		mSecondaryMenuBar.setVisibility(View.GONE);
	}

	/**
	 * Enables or disables the first button of the secondary menu, or the second one.
	 */
	public void setSecondaryButtonEnabled(boolean enabled, boolean firstButton) {
		int index = firstButton ? 0 : 1;
		if (index < mSecondaryMenu.size()) {
			MenuItem item = mSecondaryMenu.getItem(index);
			item.setEnabled(enabled);
			((SecondaryMenuButton) mSecondaryMenuBar.getChildAt(index)).init(item);
		}
	}

	public void showProgressDialog(boolean show) {
		if (show) {
			showProgressDialog((String) null);
		} else {
			hideProgressDialog();
		}
	}

	public void showProgressDialog(int messageId) {
		showProgressDialog(getString(messageId));
	}

	public void showProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Shows or hides the loading indicator of the action bar.
	 */
	public void showLoading(boolean show) {
		setSupportProgressBarIndeterminateVisibility(show);
	}

	/**
	 * Shows the loading indicator while the panel with the given id loads; the panel is disabled meanwhile.
	 */
	public void showSwipePanelLoading(int panelId, boolean show) {
		View panel = findViewById(panelId);
		if (panel != null) {
			panel.setEnabled(!show);
		}
		showLoading(show);
	}
}
