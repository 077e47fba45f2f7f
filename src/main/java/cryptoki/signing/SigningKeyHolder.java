package cryptoki.signing;

import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

/**
 * A signing key on the token and the certificate stored for it (null when there is none).
 */
public class SigningKeyHolder {

	private final PrivateKey privateKey;
	private final X509PublicKeyCertificate certificate;

	public SigningKeyHolder(PrivateKey privateKey, X509PublicKeyCertificate certificate) {
		this.privateKey = privateKey;
		this.certificate = certificate;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}
}
