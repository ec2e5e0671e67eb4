package com.soldaria.midp;

import com.soldaria.android.utils.Ln;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The body of a Cog HTTP response, read under a watchdog: a read that waits longer than the socket timeout (service
 * property "sockettimeout", in ms) closes the connection, which ends the read with an IOException.
 */
class CogTimedInputStream extends FilterInputStream {
	/**
	 * One timer thread serves every stream. It is a daemon, so it never keeps the process alive.
	 */
	private static final Timer WATCHDOG = new Timer("CogTimedInputStream", true);

	private final CogHttpConnectionImp iConnection;
	/**
	 * Read once per stream, so a changed property applies only to streams opened later.
	 */
	private final int iTimeout = ServiceProperties.getInstance().getResInteger(ServiceProperties.SOCKET_TIMEOUT);

	CogTimedInputStream(InputStream aStream, CogHttpConnectionImp aConnection) {
		super(aStream);
		iConnection = aConnection;
	}

	@Override
	public int read() throws IOException {
		// Each read gets a fresh watchdog. The timeout limits each wait, not the whole body, so a
		// slow but steady body never trips it.
		TimerTask watch = watch();
		try {
			return super.read();
		} finally {
			unwatch(watch);
		}
	}

	@Override
	public int read(byte[] aBuffer, int aOffset, int aLength) throws IOException {
		TimerTask watch = watch();
		try {
			return super.read(aBuffer, aOffset, aLength);
		} finally {
			unwatch(watch);
		}
	}

	private TimerTask watch() {
		TimerTask watch = new TimerTask() {
			@Override
			public void run() {
				Ln.w("No data from the server for %d ms: closing the connection", iTimeout);
				// Runs on the timer thread while the read is still blocked. Closing is what ends
				// that read.
				iConnection.close();
			}
		};
		WATCHDOG.schedule(watch, iTimeout);
		return watch;
	}

	private static void unwatch(TimerTask aWatch) {
		aWatch.cancel();
		// purge removes cancelled tasks, which the timer would otherwise hold along with their
		// connection until they were due.
		WATCHDOG.purge();
	}
}
