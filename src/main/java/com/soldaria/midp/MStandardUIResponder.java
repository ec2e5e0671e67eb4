package com.soldaria.midp;

/**
 * Told when the user has answered a prompt of an operation.
 */
interface MStandardUIResponder {

	/**
	 * Called once the user has answered; the answer is in the response that holds this responder.
	 */
	void UserResponded();
}
