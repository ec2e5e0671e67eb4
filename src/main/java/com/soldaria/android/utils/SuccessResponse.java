package com.soldaria.android.utils;

/**
 * The plain AppLink result, <code>{"success":"true"}</code>; results with more in them extend it.
 */
public class SuccessResponse {

	/**
	 * A primitive field, so it is false unless set.
	 */
	public boolean success;

	@Override
	public String toString() {
		return "SuccessResponse [success=" + success + "]";
	}
}
