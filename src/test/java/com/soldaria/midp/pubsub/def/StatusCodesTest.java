package com.soldaria.midp.pubsub.def;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The protocol states the engine and the error handling tell apart: errors stop a wait and trigger retries,
 * server replies reset them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatusCodesTest {

	@Test
	public void clientErrorsAndTheErrorPduAreErrorsAndOtherRepliesAreReceptions() {
		// The codes fall in three groups: errors, receptions, and states that are neither; none is
		// both an error and a reception.
		for (int error : new int[] { 1301, 1302, 1303, 1305, 1306, 1308, 119 }) {
			assertTrue(error + " is an error", StatusCodes.isErrorCode(error));
			assertFalse(error + " is no reception", StatusCodes.isReceivingCode(error));
		}
		for (int reply : new int[] { 104, 111, 115, 123, 127, 152 }) {
			assertTrue(reply + " is a reception", StatusCodes.isReceivingCode(reply));
			assertFalse(reply + " is no error", StatusCodes.isErrorCode(reply));
		}
		// Neither: they stop no wait and reset no retries.
		for (int state : new int[] { 8001, 8002, 8190, 9003, 9050 }) {
			assertFalse(StatusCodes.isErrorCode(state));
			assertFalse(StatusCodes.isReceivingCode(state));
		}
	}

}
