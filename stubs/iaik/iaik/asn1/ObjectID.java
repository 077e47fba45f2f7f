/*
 * Stand-in for the IAIK JCE toolkit, which no registry serves: only what this program calls,
 * with the work handed to Bouncy Castle and the JDK.
 */
package iaik.asn1;

/** An ASN.1 object identifier. */
public class ObjectID {

	public static final ObjectID commonName = new ObjectID("2.5.4.3");

	private final String id;

	public ObjectID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}
}
