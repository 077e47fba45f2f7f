/*
 * Stand-in for the IAIK JCE toolkit, which no registry serves: only what this program calls,
 * with the work handed to Bouncy Castle and the JDK.
 */
package iaik.asn1.structures;

import java.security.NoSuchAlgorithmException;
import java.security.Signature;

/** An algorithm identifier, and the Signature that computes it. */
public class AlgorithmID {

	public static final AlgorithmID sha1 = new AlgorithmID("1.3.14.3.2.26", "SHA-1");
	public static final AlgorithmID sha1WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.5", "SHA1withRSA");

	private final String oid;
	private final String name;

	public AlgorithmID(String oid, String name) {
		this.oid = oid;
		this.name = name;
	}

	protected AlgorithmID(AlgorithmID other) {
		this(other.oid, other.name);
	}

	public String getOid() {
		return oid;
	}

	public String getName() {
		return name;
	}

	public Signature getSignatureInstance() throws NoSuchAlgorithmException {
		return Signature.getInstance(name);
	}
}
