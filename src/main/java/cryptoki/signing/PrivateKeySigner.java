package cryptoki.signing;

/**
 * Hands a private key that stays on the token to code that signs with a java.security.PrivateKey.
 */
public class PrivateKeySigner implements java.security.PrivateKey {

	private final iaik.pkcs.pkcs11.objects.PrivateKey tokenKey;

	public PrivateKeySigner(iaik.pkcs.pkcs11.objects.PrivateKey tokenKey) {
		this.tokenKey = tokenKey;
	}

	iaik.pkcs.pkcs11.objects.PrivateKey getTokenKey() {
		return tokenKey;
	}

	@Override
	public String getAlgorithm() {
		return "RSA";
	}

	@Override
	public String getFormat() {
		return null;
	}

	@Override
	public byte[] getEncoded() {
		return null;
	}
}
