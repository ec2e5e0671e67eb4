package com.soldaria.android.user;

/**
 * Social Network Error wrapper
 * 
 */
public class SnError extends Throwable {

	private static final long serialVersionUID = 1L;

	/**
	 * Error type 
	 */
	private String mErrorType;

	/**
	 * Error code 
	 */
	private int mErrorCode = 0;

	/**
	 * With this constructor the error type stays null and the error code stays 0.
	 */
	public SnError(String msg) {
		super(msg);
	}

	public SnError(String msg, String type, int errorCode) {
		super(msg);
		mErrorType = type;
		mErrorCode = errorCode;
	}

	/**
	 * @return Social Network error code.
	 */
	public int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * @return Social Network error type.
	 */
	public String getErrorType() {
		return mErrorType;
	}
}
