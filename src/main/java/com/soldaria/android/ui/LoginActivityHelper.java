/*
 * Runs one sign-in at a time on a background ActivateThread and turns activation progress values
 * into a single finished or cancelled callback on its Listener. doLogin clears connect accounts
 * and the AQuery disk cache on every call, but starts a thread only when none is running. That
 * thread may wait out an activation delay and then calls ShoZuService.beginActivation.
 * forcePendingLogin cuts the wait short and blocks until the thread ends. The finished flag is
 * reset for each new thread, so only the first onFinished or onCancelled after that reaches the
 * listener.
 */
package com.soldaria.android.ui;

import com.androidquery.util.AQUtility;
import com.soldaria.android.main.StatusBarNotificationManager;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.CRE;
import com.soldaria.midp.ShoZuService;

import net.cp.connect.nii.Application;

public class LoginActivityHelper {

	public static interface Listener {

		public abstract void onLoginCancelled(String cancelReason);

		public abstract void onLoginFinished();
	}

	private final Listener mListener;

	boolean finished;

	public LoginActivityHelper(Listener listener) {
		finished = false;
		mListener = listener;
	}

	/**
	 * Non-null while a thread runs; the thread clears it in its finally block.
	 */
	ActivateThread activateThread;
	boolean forcePendingLogon;

	public synchronized void doLogin(ActivateParams params) {

		Utils.removeAllConnectAccounts();
		Ln.d("Removed connect accounts");

		AQUtility.cleanCache(AQUtility.getCacheDir(Application.getInstance().getApplicationContext()), 0L, 0L);
		Ln.d("Removal of aquery disk cache requested");

		// A second doLogin while a thread exists only repeats the cleanup above and starts no new
		// sign-in.
		if (activateThread != null) {
			Ln.w("Login pending - do nothing");
		} else {

			StatusBarNotificationManager.removeNotification(-102);

			finished = false;
			forcePendingLogon = false;

			activateThread = new ActivateThread(params);
			activateThread.setName("ActivateThread");
			Ln.d("Starting login thread for %s", params);
			
			activateThread.start();
		}
	}

	public synchronized void forcePendingLogin() {
		// local copy: the thread clears the field when it ends
		ActivateThread thread = activateThread;
		// Sets the flag that the thread polls between one-second sleeps, then waits for the thread
		// to end; an interrupt ends the wait silently.
		if (thread != null) {
			try {
				Ln.d("LoginActivityHelper.forcePendingLogin(): forcing pending login");
				forcePendingLogon = true;
				thread.join();
			} catch (InterruptedException ie) {
			}
		}
	}

	/**
	 * For example, 101 calls onFinished and returns false, and -1 calls onCancelled with the
	 * message and returns false.
	 */
	public boolean activationProgressed(String message, int percentage) {
		boolean continueActivation = true;

		if (percentage > 100) {
			Ln.d("ActivationProgressed completed %s", percentage);
			onFinished();
			continueActivation = false;
		} else if (percentage < 0) {
			Ln.d("ActivationProgressed cancelled %s (msg: %s)", percentage, message);
			onCancelled(message);
			continueActivation = false;
		}

		return continueActivation;
	}

	private synchronized void onFinished() {
		if (!finished) {
			this.mListener.onLoginFinished();
			finished = true;
		} else {

			Ln.d("Login finish event received when login already set to complete");
		}
	}

	private synchronized void onCancelled(String cancelReason) {
		if (!finished) {
			this.mListener.onLoginCancelled(cancelReason);
			finished = true;
		} else {
			Ln.d("Login cancelled event received when login already set to finished");
		}
	}

	class ActivateThread extends Thread {

		private final ActivateParams activationParams;

		ActivateThread(ActivateParams activationParams) {
			this.activationParams = activationParams;
		}

		@Override
		public void run() {
			try {

				// Waits up to the activation delay in one-second steps and leaves early if
				// forcePendingLogon is set or the sleep is interrupted; a delay of 2500 ms ends
				// after about three sleeps.
				if (activationParams.getActivationDelay() > 0) {
					long maxWait = System.currentTimeMillis() + activationParams.getActivationDelay();
					while (System.currentTimeMillis() < maxWait) {
						if (forcePendingLogon)
							break;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
				// Activation starts only when the CRE state equals 8002; otherwise the thread ends
				// without any listener callback.
				if(CRE.getInstance().getCREState() != 8002) {
					return;
				}

				ShoZuService.getService().beginActivation(activationParams);


			} catch (Throwable throwable) {
				// Any exception or error, including one from beginActivation, becomes onCancelled
				// with its message.
				Ln.e(throwable, "Error doing login");
				onCancelled(throwable.getMessage());
			} finally {
				activateThread = null;
				forcePendingLogon = false;
			}
		}

	}

}
