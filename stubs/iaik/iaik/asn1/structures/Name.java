/*
 * Stand-in for the IAIK JCE toolkit, which no registry serves: only what this program calls,
 * with the work handed to Bouncy Castle and the JDK.
 */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.io.IOException;
import java.security.Principal;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/** An X.500 distinguished name. */
public class Name implements Principal {

	private final X500Name name;

	public Name(X500Name name) {
		this.name = name;
	}

	public X500Name toX500Name() {
		return name;
	}

	/** The value of the first relative name of that type, or null. */
	public String getRDN(ObjectID type) {
		RDN[] rdns = name.getRDNs(new ASN1ObjectIdentifier(type.getID()));
		return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
	}

	public byte[] getEncoded() throws IOException {
		return name.getEncoded(ASN1Encoding.DER);
	}

	@Override
	public String getName() {
		return name.toString();
	}

	@Override
	public String toString() {
		return name.toString();
	}
}
