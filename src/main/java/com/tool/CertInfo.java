package com.tool;

import java.security.cert.X509Certificate;

/**
 * A mutable holder for one certificate and its details. Fields not set by a constructor start
 * null, or 0 for status.
 */
public final class CertInfo {

    private String alias;
    public X509Certificate certificate;
    private String keyPassword;
    public String serialNumber;
    String signatureAlgorithm;
    String publicKeyAlgorithm;
    public String subject;
    String issuer;
    int status;
    /**
     * This is boxed, so null stays distinct from false until it is set.
     */
    public Boolean valid;
    public String validity;
    String tokenSerial;
    public String ownerName;
    public String taxCode;
    public String phoneNumber;
    public String email;

    public CertInfo(String alias, String keyPassword, X509Certificate certificate) {
        this.alias = alias;
        this.keyPassword = keyPassword;
        this.certificate = certificate;
    }

    /**
     * Leaves every field null and status 0.
     */
    public CertInfo() {
    }
}
