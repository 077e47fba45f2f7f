package cryptoki.signing;

import iaik.asn1.structures.AlgorithmID;

import java.security.Signature;

/**
 * The signature algorithm of a certificate request, computed by the engine set on it.
 */
public class RequestSigner extends AlgorithmID {

	private Signature engine;

	public RequestSigner(AlgorithmID algorithm) {
		super(algorithm);
	}

	public void setEngine(Signature engine) {
		this.engine = engine;
	}

	@Override
	public Signature getSignatureInstance() {
		return engine;
	}
}
