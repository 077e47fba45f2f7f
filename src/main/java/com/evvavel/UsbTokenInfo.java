package com.evvavel;

import iaik.pkcs.pkcs11.Token;

/**
 * One token found by discoverTokens: the driver file name, the token and its display name.
 */
public class UsbTokenInfo {

	public String libraryName;
	public Token token;
	public String name;

	public UsbTokenInfo(String libraryName, Token token, String name) {
		this.libraryName = libraryName;
		this.token = token;
		this.name = name;
	}
}
