package com.evvavel;

import java.io.IOException;
import java.security.KeyStore;
import java.util.ArrayList;

/**
 * A token reached through the SunPKCS11 provider: log in with a PIN, then read its key entries.
 */
public interface PkcsSession {

	TokenLoginResult initProvider(String pin, TextUtils token) throws IOException;

	ArrayList getSlots();

	ArrayList getPrivateKeyEntries();

	KeyStore getKeyStore();

	void close();
}
