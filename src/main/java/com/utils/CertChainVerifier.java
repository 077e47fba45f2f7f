package com.utils;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a certificate's subject and checks its validity chain.
 */
public final class CertChainVerifier {

	private CertChainVerifier() {
	}

	/**
	 * The subject distinguished name as text, e.g. "UID=MST:0101234567, CN=Company".
	 */
	public static String getSubjectInfo(X509Certificate cert) {
		return cert.getSubjectX500Principal().toString();
	}

	/**
	 * The chain from the certificate up to its issuer named rootName; empty when the certificate is
	 * out of its validity period or its issuer does not carry that name.
	 */
	public static X509Certificate[] getCertChain(X509Certificate cert, String rootName) {
		List<X509Certificate> chain = new ArrayList<>();
		try {
			cert.checkValidity();
			if (cert.getIssuerX500Principal().getName().contains(rootName)) {
				chain.add(cert);
			}
		} catch (Exception ex) {
			chain.clear();
		}
		return chain.toArray(new X509Certificate[0]);
	}
}
