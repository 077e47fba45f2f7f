/*
 * Stand-in for the IAIK JCE toolkit, which no registry serves: only what this program calls,
 * with the work handed to Bouncy Castle and the JDK.
 */
package iaik.utils;

import iaik.asn1.structures.Name;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

/** Parses an RFC 2253 distinguished name such as "CN=ABC,L=HN,C=VN". */
public class RFC2253NameParser {

	private final String text;

	public RFC2253NameParser(String text) {
		this.text = text;
	}

	public Name parse() throws RFC2253NameParserException {
		try {
			return new Name(new X500Name(BCStyle.INSTANCE, text));
		} catch (RuntimeException ex) {
			throw new RFC2253NameParserException(text + ": " + ex.getMessage());
		}
	}
}
