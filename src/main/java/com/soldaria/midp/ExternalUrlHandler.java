/*
 * Opens a URL in an external viewer after checking the network and, when configured, the user's
 * data plan. With no network it only posts a NetworkBanner event. With data plan warnings off it
 * opens the URL at once. Otherwise a DataPlanChecker callback shows a spinner while the check
 * runs. The result then opens the URL, asks the user to accept possible costs, or shows a warning
 * that the URL is unavailable. mProgressDialog is shared between showProgressDialog and
 * hideProgressDialog, so at most one spinner exists per handler.
 */
package com.soldaria.midp;

import de.greenrobot.event.EventBus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.soldaria.android.R;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.ui.settings.UserSettings;
import com.soldaria.android.utils.BannerEventData$NetworkUnreachable;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

/**
 * Basic external URL handling logic
 */
public class ExternalUrlHandler {

	/**
	 * Null whenever no spinner is showing; hideProgressDialog resets it.
	 */
	protected ProgressDialog mProgressDialog;

	final Context mContext;
	/**
	 * Fixed at construction; false skips the data plan check entirely.
	 */
	private final boolean mShowDataPlanWarnings;

	public ExternalUrlHandler(final Context context,
							  final boolean showDataPlanWarnings) {
		this.mContext = context;
		this.mShowDataPlanWarnings = showDataPlanWarnings;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Handles the necessary maze around loading external URLs on mobile devices
	 */
	public void showWarningAndLoadUrl(final String url) {
		Ln.d("Loading url %s - checking network availability...", url);
		if (!Utils.isNetworkAvailable()) {
			Ln.d("Load url - network not available.");
			// No dialog is shown and nothing is opened; the banner event is the only feedback.
			EventBus.getDefault().post(new Event.NetworkBanner(0, new BannerEventData$NetworkUnreachable()));
		} else {

			if (!mShowDataPlanWarnings) {
				Ln.d("Load url - Config to not check data plan");
				loadVerifiedUrl(url);
			} else {
				Ln.d("Load url - check data plan...");
				DataPlanChecker checker = new DataPlanChecker();
				checker.check(new DataPlanChecker.Callback() {

					@Override
					public void onPreCheck() {
						showProgressDialog(mContext.getString(R.string.data_plan_checking));
					}

					@Override
					public void onPostCheck() {
						hideProgressDialog();
					}

					@Override
					public void handleResult(boolean hasDataPlan) {
						if (hasDataPlan) {
							Ln.d("Load url - has data plan, check showing cost warning...");
							// The user setting is read when the check result arrives.
							if (!UserSettings.get().isDataPlanWarningEnabled()) {
								Ln.d("Load url without cost warning as set by user");
								loadVerifiedUrl(url);
							} else {
								Ln.d("Load url if user agrees to possible costs");
								showCostWarningAlert(url);
							}
						} else {
							// With no data plan the URL is not opened, only this warning is shown.
							showNotDataPlanWarningAlert(getContext().getString(R.string.data_plan_url_unavailable));
						}
					}
				});
			}
		}
	}

	/**
	 * Shows a warning about possible costs and loads the url if the user agrees
	 */
	final void showCostWarningAlert(final String url) {
		SABDialogBuilder builder = new SABDialogBuilder(getContext());
		builder.setMessage(R.string.data_plan_cost_warning);

		final String yesString = getContext().getString(android.R.string.yes);
		final String noString = getContext().getString(android.R.string.no);

		builder.setPositiveButton(yesString, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadVerifiedUrl(url);
			}
		})
				.setNegativeButton(noString, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				})
				.setNeutralButton(R.string.data_plan_cost_warning_always, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Turning the setting off makes later calls with a data plan open URLs
						// without this dialog.
						UserSettings.get().enableDataPlanWarning(false);
						loadVerifiedUrl(url);
					}
				});

		builder.show();
	}

	final void showNotDataPlanWarningAlert(final String errorMsg) {
		SABDialogBuilder builder = new SABDialogBuilder(getContext());
		builder.setTitle(getContext().getString(R.string.warning_title));
		builder.setMessage(errorMsg);
		builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});

		builder.show();
	}

	/**
	 * Shows the user the web browser with the loaded URL
	 */
	public void loadVerifiedUrl(final String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// Android requires this flag to start an activity from a Context that is not an Activity,
		// and the handler accepts any Context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Must launch in new task!
		getContext().startActivity(intent);
	}

	// DIALOG METHODS

	protected void hideProgressDialog() {
		// Repeated calls do nothing once the dialog is gone.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	protected void showProgressDialog(final String message) {
		// If a spinner already exists the new message is ignored. The spinner is not cancelable,
		// so it stays until onPostCheck hides it.
		if (mProgressDialog == null) {
			Ln.d("Creating sign-in progress bar (spinner)");
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}
	}

}
