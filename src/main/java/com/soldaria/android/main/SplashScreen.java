package com.soldaria.android.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.soldaria.android.R;
import com.soldaria.midp.util.Util;

import java.lang.ref.WeakReference;

public class SplashScreen extends Activity {

	private static final int STOPSPLASH = 0;
	private static final long SPLASHTIME = 3000;
	public static boolean SPLASH_STAUS = false;
	public static boolean LOGGED_OUT = false;
	/**
	 * A static handler with a weak reference keeps the delayed message from holding a finished
	 * activity alive during the 3 s wait.
	 */
	private final SplashHandler mSplashHandler = new SplashHandler(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Util.setAdminConfig(this, getResources());

		setContentView(R.layout.splashscreen);

		/** Sending message to stop splash screen */
		Message msg = new Message();
		msg.what = STOPSPLASH;
		// After SPLASHTIME (3000 ms) the handler finishes this activity.
		mSplashHandler.sendMessageDelayed(msg, SPLASHTIME);
	}

	@Override
	public void onPause() {
		// Static flag readable elsewhere: true once the splash pauses, reset to false when the
		// timer finishes it.
		SPLASH_STAUS = true;
		super.onPause();

	}

	/**
	 * Handle the stop and start of the splash screen
	 */
	private static class SplashHandler extends Handler {
		/**
		 * Weak reference to the target activity
		 */
		private final WeakReference<Activity> mTarget;

		/**
		 * Constructor method
		 * 
		 * @param target Activity
		 */
		SplashHandler(Activity target) {
			mTarget = new WeakReference<Activity>(target);
		}

		/**
		 * Handle the messages passing through the handler
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			Activity target = mTarget.get();
			// If the activity has already been collected, the message is dropped.
			if (target != null) {
				switch (msg.what) {
				/** Values for exiting of splash screen */
				case STOPSPLASH:

					DisplayMetrics metrics = new DisplayMetrics();
					target.getWindowManager().getDefaultDisplay().getMetrics(metrics);

					SPLASH_STAUS = false;

					target.finish();

					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	}
}
