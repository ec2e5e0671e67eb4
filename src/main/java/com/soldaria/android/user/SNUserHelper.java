package com.soldaria.android.user;

import android.app.Activity;
import android.content.Intent;

/**
 * Gets the user's id and profile from a social network (Facebook, Twitter) for a sign-in with it.
 */
public interface SNUserHelper {

	/**
	 * The id comes back through the listener, not as a return value.
	 */
	void requestUserId(Activity activity, BaseSnRequestListener listener);

	void requestUserProfile(Activity activity, BaseSnRequestListener listener);

	/**
	 * Hands on the result of the network's authorisation activity.
	 */
	void authorizeCallback(int requestCode, int resultCode, Intent data);

	/**
	 * Stops the request in progress.
	 */
	void cancelRequest();

	String getSnName();
}
