/*
 * Stand-in for the IAIK JCE toolkit, which no registry serves: only what this program calls,
 * with the work handed to Bouncy Castle and the JDK.
 */
package iaik.security.provider;

import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;

/** Reads DER, PEM or bare Base64 text, and hands out iaik.x509.X509Certificate objects. */
public class X509CertificateFactory extends CertificateFactorySpi {

	@Override
	public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
		// Consumes the whole stream for the first certificate, whereas the certificate factory
		// contract leaves a mark-supporting stream just past it for the next call.
		Collection<? extends Certificate> certs = engineGenerateCertificates(in);
		if (certs.isEmpty()) {
			throw new CertificateException("No certificate found");
		}
		return certs.iterator().next();
	}

	@Override
	public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException {
		byte[] data;
		try {
			data = in.readAllBytes();
		} catch (IOException ex) {
			throw new CertificateException(ex);
		}
		String text = new String(data, StandardCharsets.ISO_8859_1).trim();
		if (!text.isEmpty() && !text.startsWith("-----") && text.matches("[A-Za-z0-9+/=\\s]+")) {
			try {
				data = Base64.getMimeDecoder().decode(text);
			} catch (IllegalArgumentException ex) {
				throw new CertificateException(ex);
			}
		}
		Collection<X509Certificate> result = new ArrayList<>();
		for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data))) {
			result.add(new X509Certificate((java.security.cert.X509Certificate) cert));
		}
		return result;
	}

	@Override
	public CRL engineGenerateCRL(InputStream in) throws CRLException {
		// This stub never reads CRLs, unlike the IAIK factory.
		throw new CRLException("CRLs are not read here");
	}

	@Override
	public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException {
		throw new CRLException("CRLs are not read here");
	}
}
