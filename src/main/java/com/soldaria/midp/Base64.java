package com.soldaria.midp;

/**
 * Base64 (RFC 2045 alphabet, no line breaks) of byte values in PDUs and requests.
 */
public class Base64 {

	public static String encode(byte[] aData) {
		// NO_WRAP keeps the output on one line.
		return android.util.Base64.encodeToString(aData, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String aData) {
		// DEFAULT decoding also accepts wrapped input.
		return android.util.Base64.decode(aData, android.util.Base64.DEFAULT);
	}
}
