/*
 * Stand-in for the IAIK JCE toolkit, which no registry serves: only what this program calls,
 * with the work handed to Bouncy Castle and the JDK.
 */
package iaik.utils;

/** A name that is not RFC 2253 text. */
public class RFC2253NameParserException extends Exception {

	public RFC2253NameParserException(String message) {
		super(message);
	}
}
