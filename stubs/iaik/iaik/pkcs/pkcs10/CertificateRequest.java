/*
 * Stand-in for the IAIK JCE toolkit, which no registry serves: only what this program calls,
 * with the work handed to Bouncy Castle and the JDK.
 */
package iaik.pkcs.pkcs10;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/** A PKCS#10 certificate request, signed by whatever Signature the algorithm ID hands out. */
public class CertificateRequest {

	private final CertificationRequestInfo info;
	private CertificationRequest request;

	public CertificateRequest(PublicKey publicKey, Name subject) {
		info = new CertificationRequestInfo(subject.toX500Name(),
				SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()), new DERSet());
	}

	public void sign(AlgorithmID algorithm, PrivateKey key) throws GeneralSecurityException, IOException {
		Signature signature = algorithm.getSignatureInstance();
		signature.initSign(key);
		signature.update(info.getEncoded(ASN1Encoding.DER));
		request = new CertificationRequest(info,
				new AlgorithmIdentifier(new ASN1ObjectIdentifier(algorithm.getOid()), DERNull.INSTANCE),
				new DERBitString(signature.sign()));
	}

	public byte[] toByteArray() throws IOException {
		return request.getEncoded(ASN1Encoding.DER);
	}
}
