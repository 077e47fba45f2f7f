/*
 * Adapts a PKCS#11 session to the java.security.Signature API, so code that expects a Signature
 * can sign with a key kept on the token. engineInitSign starts a token sign operation and resets
 * the local digest. The update methods feed only that digest. engineSign wraps the resulting hash
 * in a DER DigestInfo and passes it to session.sign. The session and digest are per-instance
 * state, so every signature needs its own initSign first, and two signatures must not interleave
 * on one instance. Verification and parameters are always refused.
 */
package cryptoki.signing;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.TokenException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * Signs on the token: the data is hashed here with the digest algorithm, wrapped in a DigestInfo
 * and signed by the token's key with the given mechanism (RSA_PKCS).
 */
public class SignatureEngine extends Signature {

	private final Session session;
	private final Mechanism mechanism;
	private final AlgorithmID digestAlgorithm;
	private final MessageDigest digest;

	public SignatureEngine(String algorithm, Session session, Mechanism mechanism, AlgorithmID digestAlgorithm)
			throws NoSuchAlgorithmException {
		super(algorithm);
		this.session = session;
		this.mechanism = mechanism;
		this.digestAlgorithm = digestAlgorithm;
		// The digest is looked up by the AlgorithmID's name, so that name must be one
		// MessageDigest knows; otherwise construction throws NoSuchAlgorithmException.
		this.digest = MessageDigest.getInstance(digestAlgorithm.getName());
	}

	@Override
	protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
		// Only a PrivateKeySigner carries a token key handle, so any other PrivateKey is rejected
		// before the session is touched.
		if (!(key instanceof PrivateKeySigner)) {
			throw new InvalidKeyException("Not a token key");
		}
		try {
			session.signInit(mechanism, ((PrivateKeySigner) key).getTokenKey());
		} catch (TokenException ex) {
			throw new InvalidKeyException(ex);
		}
		// Reset after signInit so that bytes left from an earlier unfinished signature are not
		// hashed into this one.
		digest.reset();
	}

	@Override
	protected void engineUpdate(byte b) {
		digest.update(b);
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len) {
		digest.update(b, off, len);
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		try {
			// The digest OID with a NULL parameter plus the hash forms the DigestInfo that a
			// PKCS#1 v1.5 signature covers; with RSA_PKCS the token only pads and signs these
			// bytes. digest.digest() also resets the digest.
			DigestInfo info = new DigestInfo(new AlgorithmIdentifier(
					new ASN1ObjectIdentifier(digestAlgorithm.getOid()), DERNull.INSTANCE), digest.digest());
			return session.sign(info.getEncoded(ASN1Encoding.DER));
		} catch (TokenException | IOException ex) {
			throw new SignatureException(ex);
		}
	}

	@Override
	protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
		throw new InvalidKeyException("This engine only signs");
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		throw new SignatureException("This engine only signs");
	}

	@Override
	protected void engineSetParameter(String param, Object value) {
		throw new UnsupportedOperationException(param);
	}

	@Override
	protected Object engineGetParameter(String param) {
		throw new UnsupportedOperationException(param);
	}
}
