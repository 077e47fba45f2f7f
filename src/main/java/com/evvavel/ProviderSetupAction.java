package com.evvavel;

import java.security.PrivilegedAction;
import java.security.Security;

/**
 * Installs the "IAIK" provider that importCertificate asks for its X.509 certificate factory.
 */
final class ProviderSetupAction implements PrivilegedAction {

	@Override
	public final Object run() {
		if (Security.getProvider("IAIK") == null) {
			Security.addProvider(new iaik.security.provider.IAIK());
		}
		return null;
	}
}
