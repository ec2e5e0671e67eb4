package com.soldaria.android.ui.base;

import de.greenrobot.event.EventBus;

import android.app.Activity;

import com.soldaria.android.ui.components.DialogUtils;
import com.soldaria.android.utils.Event;

import net.cp.connect.nii.Application;

/**
 * A plain activity that tells the {@link Application} whether the app is visible (shown between onResume and onPause),
 * which decides whether a notification goes straight to the open app: a gamification message then shows here.
 */
public class AppVisibleAwareActivity extends Activity {

	private final Visibility mVisibility = new Visibility(this);

	@Override
	protected void onResume() {
		super.onResume();
		mVisibility.shown();
	}

	@Override
	protected void onPause() {
		mVisibility.hidden();
		super.onPause();
	}

	/**
	 * What an activity that marks the app visible does, for those with another base class: tells the
	 * {@link Application} whether it is shown, and shows the gamification messages sent to the open app meanwhile.
	 */
	public static class Visibility {
		private final Activity mActivity;

		public Visibility(Activity activity) {
			mActivity = activity;
		}

		public void shown() {
			Application.getInstance().setAppVisible(true);
			EventBus.getDefault().register(this, Event.GamificationNotificationReceived.class);
		}

		public void hidden() {
			EventBus.getDefault().unregister(this, Event.GamificationNotificationReceived.class);
			Application.getInstance().setAppVisible(false);
		}

		public void onEventMainThread(Event.GamificationNotificationReceived event) {
			DialogUtils.showGamificationNotification(mActivity, event.notification);
		}
	}
}
