package com.tool;

import java.security.cert.X509Certificate;

/**
 * A mutable holder for one certificate and its details. Fields not set by a constructor start
 * null, or 0 for index.
 */
public final class CertInfo {

    private String idType;
    public X509Certificate certificate;
    private String idNumber;
    public String newCert;
    String extendedLabel;
    String issuedLabel;
    public String newSerial;
    String oldSerial;
    int index;
    /**
     * This is boxed, so null stays distinct from false until it is set.
     */
    public Boolean requestSent;
    public String eligible;
    String installedLabel;
    public String expectedValidity;
    public String challenge;
    public String statusCode;
    public String statusText;

    public CertInfo(String idType, String idNumber, X509Certificate certificate) {
        this.idType = idType;
        this.idNumber = idNumber;
        this.certificate = certificate;
    }

    /**
     * Leaves every field null and index 0.
     */
    public CertInfo() {
    }
}
