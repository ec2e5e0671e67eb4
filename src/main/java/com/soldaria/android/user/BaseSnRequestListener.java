/*
 * Callbacks that report the outcome of a social-network profile request.
 */
package com.soldaria.android.user;

import java.util.HashMap;

public interface BaseSnRequestListener {

	void onRequestProfileSuccess(final HashMap<String, String> profile);

	void onConnectionError();

	void onSnError(final String snName);

}
