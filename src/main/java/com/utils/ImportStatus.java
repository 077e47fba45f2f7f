package com.utils;

/**
 * The install outcome reported to the certificate service.
 */
public final class ImportStatus {

	public static final Long SUCCESS = 1L;
	public static final Long IMPORT_ERROR = 2L;
	public static final Long CERT_ERROR = 3L;
	public static final Long TOKEN_ERROR = 4L;

	private ImportStatus() {
	}
}
