package com.utils;

/**
 * Which identifier a certificate subject carries: a tax code (MST) or a citizen ID (CMND).
 */
public enum CertStatus {
	TAX_CODE, CITIZEN_ID
}
