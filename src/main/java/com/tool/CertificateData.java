package com.tool;

import java.security.cert.X509Certificate;

/**
 * The Class CertificateData.
 */
public final class CertificateData {
	
	/** The cert subject. */
	public String certSubject;
	
	/** The cert issuer. */
	String certIssuer;
	
	/** The cert serial number. */
	public String certSerialNumber;
	
	/** The cert valid from. */
	public String certValidFrom;
	
	/** The cert valid to. */
	String certValidTo;
	
	/** The cert public key. */
	String certPublicKey;
	
	/** The cert signature. */
	String certSignature;
	
	/** The cert algorithm. */
	public String certAlgorithm;
	
	/** The cert fingerprint. */
	public String certFingerprint;
	
	/** The cert encoded. */
	public String certEncoded;
	
	/** The cert status. */
	public String certStatus;
	
	/** The version. */
	int version;
	
	/** The certificate. */
	public X509Certificate certificate;

	/** The key alias. */
	private String keyAlias;
	
	/** The key password. */
	private String keyPassword;

	/**
	 * Instantiates a new certificate data.
	 *
	 * @param keyAlias the key alias
	 * @param keyPasswd the key passwd
	 * @param cert the certificate
	 */
	public CertificateData(final String keyAlias, final String keyPasswd, final X509Certificate cert) {
		// Stores the references as given and sets only alias, password and certificate. The string
		// fields stay null and version stays 0 until assigned elsewhere. The no-argument
		// constructor leaves every field at its default.
		this.keyAlias = keyAlias;
		keyPassword = keyPasswd;
		certificate = cert;
	}

	/**
	 * Instantiates a new certificate data.
	 */
	public CertificateData() {
	}
	
}
