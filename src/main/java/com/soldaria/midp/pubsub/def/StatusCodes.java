package com.soldaria.midp.pubsub.def;

import com.soldaria.midp.CogPDU;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Classifies the states of the protocol and the replication engine, posted as protocol events: a server reply of
 * PDU type t gives the state 100 + t, a PDU sent gives 9000 + t, and the 13xx states are the client's errors
 * (1301 sending, 1302 receiving, 1303 error PDU, 1305 media, 1306 security, 1308 engine, 1309 database).
 */
public final class StatusCodes {

	/** The state of an error PDU received from the server. */
	private static final int ERROR_PDU_RECEIVED = 100 + CogPDU.ERROR;

	/** Server error codes with a message of their own in the client's resources ("e" + code). */
	public static final Set<Integer> USEFUL_ERRORS = new HashSet<Integer>(Arrays.asList(
			CogPDU.ERR_USERID_NOT_RESOLVED, CogPDU.ERR_USERID_NOT_FOUND, CogPDU.ERR_USERID_NOT_EXISTS,
			CogPDU.ERR_USERID_IN_USE, CogPDU.ERR_DEVICENOTACTIVE, CogPDU.ERR_DEVICEDOESNOTEXIST));

	/** Server error codes whose description, from the server, is shown to the user as it comes. */
	public static final Set<Integer> ERRORS_WITH_LOCALISED_MESSAGE = new HashSet<Integer>();

	static {
		// Adds every code in the inclusive range. The codes with a message of their own are then
		// removed, so the two sets never overlap.
		for (int code = CogPDU.ERR_RANGE_START; code <= CogPDU.ERR_RANGE_END; code++) {
			ERRORS_WITH_LOCALISED_MESSAGE.add(code);
		}
		ERRORS_WITH_LOCALISED_MESSAGE.removeAll(USEFUL_ERRORS);
	}

	private StatusCodes() {
	}

	public static boolean isErrorCode(int code) {
		// Covers the 13xx client errors, plus an error PDU from the server (100 + CogPDU.ERROR).
		return (code >= 1300 && code < 1400) || code == ERROR_PDU_RECEIVED;
	}

	/**
	 * @return Whether the state is a reply received from the server, other than an error
	 */
	public static boolean isReceivingCode(int code) {
		// The bounds are exclusive: 100 and 200 are not receiving codes. For example, a reply of
		// PDU type 5 gives 105, which counts unless 105 is the error PDU state.
		return code > 100 && code < 200 && code != ERROR_PDU_RECEIVED;
	}
}
