package com.soldaria.midp;

/**
 * The user's answer to a yes/no prompt of an operation, and who to tell about it.
 */
class TStandardResponse {

	MStandardUIResponder iResponder;

	/**
	 * True for yes, false for no.
	 */
	boolean iResponse;
}
