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

	@Override
	protected void onResume() {
		super.onResume();
		Application.getInstance().setAppVisible(true);
		EventBus.getDefault().register(this, Event.GamificationNotificationReceived.class);
	}

	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(this, Event.GamificationNotificationReceived.class);
		Application.getInstance().setAppVisible(false);
		super.onPause();
	}

	public void onEventMainThread(Event.GamificationNotificationReceived event) {
		DialogUtils.showGamificationNotification(this, event.notification);
	}
}
