package com.soldaria.midp;

import android.net.http.SslCertificate;

/**
 * A server certificate whose SSL errors may be bypassed (resource array "sslCertWhitelist" + n): the common name it
 * is issued to and, if given, the common name of its issuer.
 */
public class SslWhitelistCert {
	private final String iIssuedTo;
	private final String iIssuedBy;

	public SslWhitelistCert(String[] aCriteria) {
		// aCriteria must hold at least one element, or the index throws.
		iIssuedTo = aCriteria[0];
		// With a single criterion, any issuer is accepted.
		iIssuedBy = aCriteria.length > 1 ? aCriteria[1] : null;
	}

	public boolean matches(SslCertificate aCertificate) {
		// Common names are compared exactly with equals, so case matters. A null certificate never
		// matches.
		return aCertificate != null && iIssuedTo.equals(aCertificate.getIssuedTo().getCName())
				&& (iIssuedBy == null || iIssuedBy.equals(aCertificate.getIssuedBy().getCName()));
	}

	@Override
	public String toString() {
		return "SslWhitelistCert[" + iIssuedTo + " by " + iIssuedBy + "]";
	}
}
