package com.soldaria.io;

import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.io.file.FileConnection;

import lombok.SneakyThrows;

/**
 * A J2ME-like Connector API
 */

public class Connector {
	public static final int READ = 0;
	public static final int READ_WRITE = 0;
	public static final int WRITE = 0;

	/**
	 * Returns a Connection based on the URL provided.
	 */
	@SneakyThrows
	public static Connection open(String uri, int mode) {
		// Any URI starting with "http", https included, opens an HttpConnection. Absolute paths
		// open a FileConnection. Anything else returns null.
		if (uri.startsWith("http")) {
			if (!Utils.isNetworkAvailable()) {
				Ln.e("Attempt to open " + uri
						+ " with no network connection");
				// @SneakyThrows lets this checked IOException leave the method without a throws
				// clause.
				throw new NotConnectedException(
						"The network is not currently connected!");
			}
			return new HttpConnection(uri);
		} else if (uri.startsWith("/")) {
			return new FileConnection(uri);
		}
		return null;
	}
}
