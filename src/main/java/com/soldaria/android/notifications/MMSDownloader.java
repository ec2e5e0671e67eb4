/*
 * Background task that fetches MMS content from a URL and hands service push messages to an
 * MMSNotifier. On Wi-Fi it asks ConnectivityManager to start the mobile MMS feature and waits up
 * to 60 seconds for a MobileMMSNetworkEnabled event from EventBus. It then requests a route to the
 * MMS proxy before downloading. On both paths it points the JVM-wide http proxy properties at the
 * first MMS APN and restores them afterwards. A body containing PUSH_PREFIX is trimmed and passed
 * on while the caller still waits on mmsLatch; otherwise an MMSCleaner is started for the message
 * id.
 */
package com.soldaria.android.notifications;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.soldaria.android.notifications.mms.APNHelper;
import com.soldaria.android.notifications.mms.cleanup.MMSCleaner;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MMSDownloader extends AsyncTask<Void, Void, Void> {

	/**
	 * Set only on the Wi-Fi path, and used in onPostExecute to release the MMS feature.
	 */
	private ConnectivityManager connMgr = null;
	/**
	 * Created only for Wi-Fi requests and released by onEvent.
	 */
	private CountDownLatch networkLatch = null;
	private boolean mmsMobileNetworkAvailable = false;

	public static final String PUSH_PREFIX = "#PN#";

	private final String url;
	private final String id;
	private final Context context;
	/**
	 * Shared with the caller; a count of zero means the caller has stopped waiting.
	 */
	private final CountDownLatch mmsLatch;
	private final boolean isWifi;
	private final MMSNotifier mmsReceiver;

	private String origProxyHost;
	private String origProxyPort;

	public MMSDownloader(Context context, MMSNotifier mmsReceiver, boolean isWifi, CountDownLatch mmsLatch, String url, String id) {
		this.context = context;
		this.mmsReceiver = mmsReceiver;
		this.isWifi = isWifi;
		this.mmsLatch = mmsLatch;
		this.url = url;
		this.id = id;

		if (isWifi) {
			networkLatch = new CountDownLatch(1);
			EventBus.getDefault().register(this, Event.MobileMMSNetworkEnabled.class);
			Ln.d("MMSDownloader prepared for Wifi enabled request");
		} else {
			Ln.d("MMSDownloader prepared for Mobile network enabled request");
		}
	}

	/**
	 * Sets the flag before countDown, so doInBackground sees it after await returns.
	 */
	public void onEvent(Event.MobileMMSNetworkEnabled event) {
		Ln.d("MobileMMSNetworkEnabled event received");
		mmsMobileNetworkAvailable = true;
		networkLatch.countDown();
	}

	@Override
	protected Void doInBackground(Void... params) {

		if (isWifi) {
			connMgr = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

			Ln.d("Downloading MMS on Wifi network");

			String mmsHost = setMMSProxy();

			// The Phone constants give 0 for an already active APN and 1 for a started request;
			// any other result skips the download.
			int result = connMgr.startUsingNetworkFeature(android.net.ConnectivityManager.TYPE_MOBILE, Phone.FEATURE_ENABLE_MMS);

			if (result == Phone.APN_REQUEST_STARTED) {

				Ln.d("MMS Network = APN_REQUEST_STARTED -> wait for network CONNECTIVITY_ACTION with latch");

				try {
					// The await result is ignored; mmsMobileNetworkAvailable decides whether to
					// continue.
					networkLatch.await(60, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Ln.w(e, "Network latch interrupted: %s", e);
				}

				if (mmsMobileNetworkAvailable) {
					// Asked again once the network is up, expecting APN_ALREADY_ACTIVE, which the
					// next check handles.
					result = connMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, Phone.FEATURE_ENABLE_MMS);

				} else {
					Ln.w("MOBILE Network not enabled after latch waited - abort MMS download");
					return null;
				}
			}

			if (result == Phone.APN_ALREADY_ACTIVE) {

				Ln.d("Start using MMS Network: APN_ALREADY_ACTIVE");

				// requestRouteToHost takes the address as an int from lookupHost, which returns -1
				// for an unknown host.
				boolean reachable = connMgr.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_MMS, lookupHost(mmsHost));
				Ln.d("ConnectivityManager requestRouteToHost %s -> reachable: %s", lookupHost(mmsHost), reachable);
				if (reachable) {
					downloadAndHandleMMS();
				} else {
					Ln.w("MMS host is unreachable - abort MMS download %s", mmsMobileNetworkAvailable ? "after waiting" : "with supposedly active APN");
				}
			}

		} else {

			Ln.d("Downloading MMS on mobile network");
			setMMSProxy();
			downloadAndHandleMMS();
			// onPostExecute restores the proxy again, writing the same saved values.
			restoreMMSProxy();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		// Runs after every background path, including early aborts, so the proxy is always
		// restored and the listener removed.
		restoreMMSProxy();

		if (connMgr != null && isWifi) {
			connMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, Phone.FEATURE_ENABLE_MMS);
		}

		EventBus.getDefault().unregister(this, Event.MobileMMSNetworkEnabled.class);
	}

	private void downloadAndHandleMMS() {
		final byte[] result = downloadMMS();
		Ln.d("MMS download response has %d bytes", result.length);
		handleResponse(result);
	}

	public static int lookupHost(final String hostname) {
		InetAddress inetAddress = null;
		try {
			inetAddress = InetAddress.getByName(hostname);
		} catch (final UnknownHostException e) {
			return -1;
		}
		byte[] addrBytes;
		int addr;
		addrBytes = inetAddress.getAddress();
		addr = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16) | ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);
		return addr;
	}

	private void handleResponse(byte[] data) {
		// An empty array comes from a failed download or an empty body.
		if (data.length == 0) {
			return;
		}
		// Decoded with the platform default charset.
		final String msg = new String(data);

		if (Strings.notEmpty(msg) && msg.contains(PUSH_PREFIX)) {

			final String mmsBody = parseMMSBody(msg);

			Ln.i("Content for MMS push: <%s>", mmsBody);

			// If no one is waiting any more, the cleaner handles the message by id instead of
			// notifying.
			if (mmsLatch == null || mmsLatch.getCount() == 0) {
				Ln.i("MMS content download finished after latch timed-out: lauch MMS cleaner for %s", id);
				new MMSCleaner(context, id).execute();
			} else {

				if (mmsReceiver != null) {
					mmsReceiver.notifyDownloaded(mmsBody);
				}

				// Counted down after notifying, so the waiting caller sees the body already
				// delivered.
				if (mmsLatch != null) {
					mmsLatch.countDown();
				}
			}
		} else {
			Ln.d("MMS is not a service push - allow broadcast");
		}

	}

	/**
	 * Keeps text from the first prefix onward, caps it at 160 characters, then strips control and
	 * format characters. Because stripping comes last, the result can be shorter than 160; e.g.
	 * "xx#PN#abc\n" gives "#PN#abc".
	 */
	private String parseMMSBody(String msg) {
		int idx = msg.indexOf(PUSH_PREFIX);
		String base = msg.substring(idx);
		if (base.length() > 160) {
			base = base.substring(0, 160);
		}
		base = base.replaceAll("\\p{C}", "");
		return base;
	}

	/**
	 * Returns an empty array rather than null on any non-200 response or exception, which
	 * handleResponse depends on.
	 */
	private byte[] downloadMMS() {
		InputStream inputStream = null;
		ByteArrayOutputStream out = null;

		try {
			URL connectUrl = new URL(url);
			Ln.i("Opening connection for MMS content at URL %s", connectUrl);
			HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();

			int responseCode = conn.getResponseCode();

			Ln.i("Request for MMS content at %s -> response code: %d", url, responseCode);

			if (responseCode != HttpURLConnection.HTTP_OK) {
				Ln.e("MMS download failed > code: %s / msg: %s", responseCode, conn.getResponseMessage());
				return new byte[0];
			}

			inputStream = new BufferedInputStream(conn.getInputStream());
			out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];

			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();

		} catch (Exception e) {
			Ln.e(e, "Error downloading MMS content at %s", url);
			return new byte[0];
		} finally {
			Utils.closeQuietly(inputStream);
			Utils.closeQuietly(out);
		}
	}

	/**
	 * Saves the original proxy properties only when an MMS APN exists. Returns the APN's proxy
	 * host, or null when there is none.
	 */
	private String setMMSProxy() {
		String host = null;

		List<APNHelper.APN> mmsApns = new APNHelper(context).getMMSApns();
		if (!mmsApns.isEmpty()) {
			Properties props = System.getProperties();

			origProxyHost = props.getProperty("http.proxyHost");
			origProxyPort = props.getProperty("http.proxyPort");
			Ln.v("Storing current sys proxy %s:%s", origProxyHost, origProxyPort);

			Ln.d("MMS APNs available %d", mmsApns.size());

			// Just consider the first APN in the list
			APNHelper.APN mmsApn = mmsApns.get(0);
			String mmsApnUrl = mmsApn.MMSCenterUrl;
			if (mmsApnUrl != null && mmsApnUrl.endsWith("/")) {
				mmsApnUrl = mmsApnUrl.substring(0, mmsApnUrl.length());
			}

			String proxyHost = mmsApn.MMSProxy;
			String proxyPort = mmsApn.MMSPort;

			// System properties are process-wide, so every HttpURLConnection uses this proxy until
			// restoreMMSProxy runs.
			props.setProperty("http.proxyHost", proxyHost);
			props.setProperty("http.proxyPort", proxyPort);

			Ln.d("MMS Proxy sys property set to %s:%s", proxyHost, proxyPort);

			host = mmsApn.MMSProxy;
		}

		return host;
	}

	/**
	 * A property that was unset before setMMSProxy is removed rather than set.
	 */
	private void restoreMMSProxy() {
		Properties props = System.getProperties();
		Ln.d("Restoring proxy to %s:%s", origProxyHost, origProxyPort);
		if (origProxyHost != null)
			props.setProperty("http.proxyHost", origProxyHost);
		else
			props.remove("http.proxyHost");

		if (origProxyPort != null)
			props.setProperty("http.proxyPort", origProxyPort);
		else
			props.remove("http.proxyPort");
	}

	/**
	 * Constants matching the results of ConnectivityManager.startUsingNetworkFeature.
	 */
	private static final class Phone {

		public static final String FEATURE_ENABLE_MMS = "enableMMS";
		// Return values of startUsingNetworkFeature()
		public static final int APN_ALREADY_ACTIVE = 0;
		public static final int APN_REQUEST_STARTED = 1;

	}

}
