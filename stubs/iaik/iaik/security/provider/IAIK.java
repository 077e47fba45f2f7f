/*
 * Stand-in for the IAIK JCE toolkit, which no registry serves: only what this program calls,
 * with the work handed to Bouncy Castle and the JDK.
 */
package iaik.security.provider;

import java.security.Provider;

/** The "IAIK" provider; here it offers only its X.509 certificate factory. */
public class IAIK extends Provider {

	public IAIK() {
		super("IAIK", "1.0", "X.509 certificate factory");
		put("CertificateFactory.X.509", X509CertificateFactory.class.getName());
	}
}
