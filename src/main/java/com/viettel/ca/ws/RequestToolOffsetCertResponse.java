/*
 * Wraps the certificate service's answer in a Properties object and gives each expected field its
 * own getter. Each getter reads one key. A field the answer lacks comes back as null, not as an
 * empty string, so callers must check for null before using any value.
 */
package com.viettel.ca.ws;

import java.util.Properties;

/**
 * The certificate service's answer; a value the service did not send reads as null.
 */
public class RequestToolOffsetCertResponse {

	/**
	 * Kept as the same object the caller passed in, with no copy made, so later changes to that
	 * Properties show through the getters.
	 */
	private final Properties values;

	public RequestToolOffsetCertResponse(Properties values) {
		this.values = values;
	}

	public String getErrorCode() {
		return values.getProperty("errorCode");
	}

	public String getDescription() {
		return values.getProperty("description");
	}

	public String getCert() {
		return values.getProperty("cert");
	}

	public String getDataRandom() {
		return values.getProperty("dataRandom");
	}

	public String getTimeExtend() {
		return values.getProperty("timeExtend");
	}

	public String getSerialCtsNew() {
		return values.getProperty("serialCtsNew");
	}

	public String getSerialCtsOld() {
		return values.getProperty("serialCtsOld");
	}

	public String getVersionToolWindow() {
		return values.getProperty("versionToolWindow");
	}

	public String getLinkDownloadWindow() {
		return values.getProperty("linkDownloadWindow");
	}
}
