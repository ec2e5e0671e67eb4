package com.soldaria.io;

import com.soldaria.android.utils.Ln;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Locale;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * BrowserCompatHostnameVerifier that has a white list of hosts to blindly
 * accept. Hosts not in the white list are verified as usual.
 */
public class BrowserCompatHostnameVerifierWithWhiteList implements
		X509HostnameVerifier {

	/**
	 * The constructor always sets this: a null argument becomes an empty array, so with no white
	 * list every host goes to impl for verification.
	 */
	String[] mHostWhiteList = null;

	private BrowserCompatHostnameVerifier impl;

	public BrowserCompatHostnameVerifierWithWhiteList(String[] hostWhiteList) {
		impl = new BrowserCompatHostnameVerifier();
		if (hostWhiteList == null) {
			Ln.w("no host white list specified!");
			mHostWhiteList = (new String[0]);
		} else {
			for (String host : hostWhiteList) {
				// Null or blank entries are only logged. The array is kept as passed, including
				// those entries.
				if (host == null || host.trim().length() == 0) {
					Ln.w("invalid host: %s", host);
				}
			}

			mHostWhiteList = hostWhiteList;
		}
	}

	/**
	 * This method is defined by X509HostnameVerifier, but the actual
	 * implementation was in AbstractVerifier.
	 */
	@Override
	public final void verify(String host, String[] cns, String[] subjectAlts)
			throws SSLException {
		Ln.d("about to verify host %s with cns: %s", host,
				cns == null ? "" : Arrays.asList(cns));
		// if not in white list, then verify
		if (!match(host, mHostWhiteList)) {
			// false selects the non-strict wildcard rule of browser-compatible verification.
			impl.verify(host, cns, subjectAlts, false);
		}
	}

	@Override
	public String toString() {
		return "BROWSER_COMPAT_WITH_WHITELIST";
	}

	@Override
	public boolean verify(String host, SSLSession session) {
		try {
			// The result is not used. An unverified peer is only logged, and the white list and
			// impl still decide the outcome.
			session.getPeerCertificateChain();
		} catch (SSLPeerUnverifiedException e) {
			Ln.e(e, "Error verifying SSL");
		}

		if (match(host, mHostWhiteList))
			return true;

		return impl.verify(host, session);
	}

	@Override
	public void verify(String host, SSLSocket ssl) throws IOException {
		if (!match(host, mHostWhiteList))
			impl.verify(host, ssl);
	}

	@Override
	public void verify(String host, X509Certificate cert) throws SSLException {
		if (!match(host, mHostWhiteList))
			impl.verify(host, cert);
	}

	/**
	 * Pattern to match against host name
	 * 
	 * @param host
	 *            server host name
	 * @param hostWhiteList
	 *            white list
	 * @return true if in white list
	 */
	private static boolean match(String host, String[] hostWhiteList) {
		// Only the host is trimmed and lower-cased, using Locale.US so the letters don't depend on
		// the device locale. Entries are compared as given, so they must already be lower case.
		// For example, "*.example.com" matches " API.Example.com" but not "example.com".
		String h = host.trim().toLowerCase(Locale.US);
		boolean in = false;
		for (String hostname : hostWhiteList) {
			if (hostname.startsWith("*")) {
				in = h.endsWith(hostname.substring(1));
			} else {
				in = h.equals(hostname);
			}
			// The first match wins. An empty list gives false.
			if (in)
				break;
		}
		return in;
	}

}
