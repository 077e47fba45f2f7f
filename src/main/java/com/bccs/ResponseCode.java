package com.bccs;

/**
 * Answer codes of the certificate service.
 */
public enum ResponseCode {
	SUCCESS_TOOL_00("SUCCESS_TOOL_00");

	public final String code;

	ResponseCode(String code) {
		this.code = code;
	}
}
