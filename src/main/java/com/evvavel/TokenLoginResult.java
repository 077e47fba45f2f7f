package com.evvavel;

/**
 * The outcome of PkcsSession.initProvider: 0 no driver file, 1 no key store, 2 login failed,
 * 3 logged in.
 */
public class TokenLoginResult {

	public int status;
}
