package com.soldaria.io;

import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ClientConnectionManager;

/**
 * Simple worker thread providing functions to monitor idle connections. Every
 * checkTimer milliseconds it clears expired connections and connections that
 * have been idle longer than idleTimeout
 * 
 */
public class IdleConnectionMonitorThread extends Thread {
	private final ClientConnectionManager connMgr;
	/**
	 * This is volatile so that a write from another thread is seen by the loop condition.
	 */
	private volatile boolean shutdown;
	private int checkTimer;
	private int idleTimeout;

	/**
	 * Constructs an idle-connection monitoring client
	 * 
	 * @param connMgr
	 *            the client's connection manager
	 * @param checkTimer
	 *            time to check for dead connections
	 * @param idleTimeout
	 *            time before a connection is considered idle
	 */
	public IdleConnectionMonitorThread(ClientConnectionManager connMgr,
			int checkTimer, int idleTimeout) {
		super();
		this.connMgr = connMgr;
		this.checkTimer = checkTimer;
		this.idleTimeout = idleTimeout;
		shutdown = false;
	}

	/**
	 * Enters the polling loop, which continually looks for idle connections
	 * from the client's connectionManager.
	 */
	@Override
	public void run() {
		// The flag is checked only between sweeps, so the current wait and sweep finish first.
		while (!shutdown) {
			synchronized (this) {
				try {
					// This waits up to checkTimer ms, and checkTimer 0 waits until notified. An
					// interrupt is swallowed and the sweep runs anyway, so only the shutdown flag
					// ends the loop.
					wait(checkTimer);
				} catch (InterruptedException ex) {
				}
				// Close expired connections
				connMgr.closeExpiredConnections();
				// Close connections that have been idle longer than idleTimeout
				connMgr.closeIdleConnections(idleTimeout, TimeUnit.MILLISECONDS);
			}
		}
	}

}
