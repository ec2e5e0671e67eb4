package com.soldaria.android.ui.base;

/**
 * Receives the progress of a sign-in or sign-up (the activation with the server).
 */
public interface ActivationListener {

	/**
	 * @param message the progress message
	 * @param progress the progress in percent; above 100 the activation is complete, below 0 it failed
	 */
	void activationProgressed(String message, int progress);

	void onLoginFinished();
}
