/*
 * Signs strings with SHA1withRSA under a Base64 PKCS#8 RSA private key and checks such signatures
 * against a Base64 X.509 public key. sign parses its key through getPrivateKeyFromString and
 * returns a Base64 signature, while verifySignature takes a key built by getPublicKeyFromString.
 * Both turn the text into ISO-8859-1 bytes, so a signature verifies only where both sides use that
 * charset. The key parsers log their caught failures and return null, and main runs a sample
 * through both paths.
 */
package com.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.apache.log4j.Logger;
import org.bouncycastle.util.encoders.Base64;

/**
 * SHA1withRSA signing and verification helpers for Base64-encoded RSA keys.
 */
public class CertUtils {

	private static final Logger logger = Logger.getLogger(CertUtils.class);
	private long counter = 0;

	public CertUtils() {
	}

	/**
	 * Returns the Base64 text of a SHA1withRSA signature over data; any failure, checked or not,
	 * leaves through rethrow instead of producing a null result.
	 */
	public static String sign (String data , String privKeyStr) {
		String dataSignatureStr = null;
		try {
			// A key that fails to parse is logged inside the parser and comes back as null, which
			// is then passed to initSign.
			PrivateKey pk = getPrivateKeyFromString(privKeyStr);
			Signature dsa = Signature.getInstance("SHA1withRSA");
			dsa.initSign(pk);
			// ISO-8859-1 maps each char from 0 to 255 to one byte; other characters become '?', so
			// two texts differing only in such characters sign alike.
			dsa.update(data.getBytes("ISO-8859-1"));
			byte[] allbyteData = dsa.sign();
			// Base64 output is ASCII, so building the String with the default charset loses
			// nothing.
			dataSignatureStr = new String(Base64.encode(allbyteData));
		}catch (Throwable t) {
			// The throw tells the compiler control ends here; rethrow itself never returns.
			throw rethrow(t);
		}
		return dataSignatureStr;
	}

	/**
	 * Expects Base64 of a PKCS#8 encoded RSA key, the form main gets from getEncoded; only the two
	 * listed checked exceptions are caught, logged and turned into null.
	 */
	private static PrivateKey getPrivateKeyFromString(String key) {
		PrivateKey privKey=null;
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			byte[] bbb = Base64.decode(key);
			PKCS8EncodedKeySpec keysp = new PKCS8EncodedKeySpec(bbb);
			privKey= kf.generatePrivate(keysp);
	} catch (NoSuchAlgorithmException e) {
		logger.error("CertManager:getPrivateKeyFromString EX:", e);
		} catch (InvalidKeySpecException e) {
			logger.error("CertManager:getPrivateKeyFromString EX:", e);
		}
		return privKey;
	}


	/**
	 * Expects Base64 of an X.509 SubjectPublicKeyInfo; the text becomes bytes in the platform
	 * charset first, which keeps Base64 characters intact. Returns null on the caught failures.
	 */
	private static PublicKey getPublicKeyFromString(String key) {
		try {
			byte[] sigBytes = Base64.decode(key.getBytes());
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(sigBytes);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			return kf.generatePublic(x509KeySpec);
		}catch (NoSuchAlgorithmException e) {
			logger.error("CertManager:getPubKeyFromString EX:", e);
		} catch (InvalidKeySpecException e) {
			logger.error("CertManager:getPubKeyFromString EX:", e);
		}
		return null;
	}


	/**
	 * Returns false both for a signature that does not match and for any caught error, so callers
	 * cannot tell these apart; the errors show only in the log.
	 */
	private static boolean verifySignature (String dataSignatureStr , PublicKey publicKey , String data) {
		try{
			byte[] sigBytes = Base64.decode(dataSignatureStr);
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			// Must match the charset used by sign: "é" is one byte here but two in UTF-8, so a
			// mismatch makes identical text verify as false.
			sig.update(data.getBytes("ISO-8859-1"));
			return sig.verify(sigBytes);
		}catch (UnsupportedEncodingException e) {
			logger.error("CertManager:verSig EX:", e);
		} catch (InvalidKeyException e) {
			logger.error("CertManager:verSig EX:", e);
		} catch (NoSuchAlgorithmException e) {
			logger.error("CertManager:verSig EX:", e);
		} catch (SignatureException e) {
			logger.error("CertManager:verSig EX:", e);
		}
		return false;
	}

	/**
	 * Signs a sample string with a newly made key and prints the result, then checks a fixed
	 * signature against data1 and prints the outcome. Exceptions are logged, not rethrown.
	 */
	public static void main(String[] args) {
		try {
			String csrStrUTF8 = "27561$1$01470147$2e2cc825-249b-40a4-9b5c-036a44f6accf$1$MIICpDCCAYwCADBgMQswCQYDVQQGEwJWTjEQMA4GA1UEAxMHYWJjLmNvbTEQMA4G A1UEBxMHQmEgZGluaDEQMA4GA1UEChMHVmlldHRlbDELMAkGA1UECBMCSE4xDjAM BgNVBAsTBXZpZXQ0MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzm0l 5olr74dB3yQPtUHYx8HPlqOLYX3XAPMUEpEFsj7XHrSsH2/S34u1G8/+AtyxU2AK VzLMBe31wgY/32s1GDDjWuoZ8i8A4KRz2ZnNlklSL2HFYyG4EE38nEVmqPAaKhk1 XIVsH3B0LVFNzhpIvvAmSVZoh1LyyLOO7RcgjAUl541eCZGKpXYAN4Z6YggWqgoH VPDILy9Q4yf2YdXXe+eFVA+lD9m5Sgo2WjAj7o+TbwFOAsMRThZBvXpfL5u+BJGy UbSmAtPcEG5IfSa57KMnpeQQCS2yWU5ykm03t5Tn4sdyb5b9pE7bglmvGD/PjbMs eJXaeKhXDPyVmW8XHwIDAQABoAAwDQYJKoZIhvcNAQELBQADggEBALpOkOeAhiWL y/OjHIoB2Kf4kq+p8olSfs2UsCzryYGVMMwQUHBT8fh8Kq7Od+vxErfsfFpD77Ao ZytRX6afvWyubqYQ05uwX3wtTSQ054Ze2jKYOlIHmm8ibcc0maF/LpsR4xaA+7ok vK7ZTf+qq5+Ax79LAfrLo/8GGEqLKgtkvCZzF4KmwLkkpRYOnkrMkICTIyWGuXTA lTfeOjEiqrnIoK+Qus4SFT9o4N7phGrmxfvhbsvMOjfgAP8CaOO9pwFjD7HHUJHn sGiggBlTJAcrDh7SI/TaohWepMdKQ3FFanXjcp3jtoNjTVrkdT2zNebr3ddoQn+6 RzJWKgwh/7E=";

			String pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDVvt6wpI7SMudDdXjuTOr0ZTjQ8sa4n3q2ktaxpYmj3cLAGPZv1HvBY3FVAMntcnFv8W3+GX0dveeTdwKIVQmcVKOvxMc22ukI2AmpwYQYX7J/sWcX5H7s0DrgsrDiZ/IRFoUL4kDh69JmnymLmFJrkGm9nGZ8sxxjdQWunQnOfwIDAQAB";
			// The sample signs with a key made for this run, so no private key is kept here.
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
			keyGen.initialize(2048);
			// getEncoded on the private key gives PKCS#8 bytes, Base64-encoded here into the text
			// getPrivateKeyFromString parses.
			String privKey = new String(Base64.encode(keyGen.generateKeyPair().getPrivate().getEncoded()));

			new CertUtils();

			// The key is new on each run, so the printed signature differs on each run and is
			// never checked against pubKey.
			String dataSigned = sign(csrStrUTF8, privKey);

			// This key serves only to check the fixed signature below, not the one just made.
			PublicKey pb = getPublicKeyFromString(pubKey);
			System.out.println("DATA SIGNED:"+dataSigned);
			
			String sig = "WoUc/0SGDyQmZ3/zaL8rZT/hBtZiiMxIJOQ1/ogHjuJVxxmnC5IKBqTM0ZfjRx1l+YS2M1UKL5Hpl9R0ioiUrHsmEVJ1MOEJ/sBkv0tEGz5cR0GgLT00uem4rq560shWMEmUZ/2LA3P8lxc/VZOLcaDJoGThVYG/sINPll1qlWg=";
			
			// data1 holds the same text as csrStrUTF8.
			String data1 = "27561$1$01470147$2e2cc825-249b-40a4-9b5c-036a44f6accf$1$MIICpDCCAYwCADBgMQswCQYDVQQGEwJWTjEQMA4GA1UEAxMHYWJjLmNvbTEQMA4G A1UEBxMHQmEgZGluaDEQMA4GA1UEChMHVmlldHRlbDELMAkGA1UECBMCSE4xDjAM BgNVBAsTBXZpZXQ0MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzm0l 5olr74dB3yQPtUHYx8HPlqOLYX3XAPMUEpEFsj7XHrSsH2/S34u1G8/+AtyxU2AK VzLMBe31wgY/32s1GDDjWuoZ8i8A4KRz2ZnNlklSL2HFYyG4EE38nEVmqPAaKhk1 XIVsH3B0LVFNzhpIvvAmSVZoh1LyyLOO7RcgjAUl541eCZGKpXYAN4Z6YggWqgoH VPDILy9Q4yf2YdXXe+eFVA+lD9m5Sgo2WjAj7o+TbwFOAsMRThZBvXpfL5u+BJGy UbSmAtPcEG5IfSa57KMnpeQQCS2yWU5ykm03t5Tn4sdyb5b9pE7bglmvGD/PjbMs eJXaeKhXDPyVmW8XHwIDAQABoAAwDQYJKoZIhvcNAQELBQADggEBALpOkOeAhiWL y/OjHIoB2Kf4kq+p8olSfs2UsCzryYGVMMwQUHBT8fh8Kq7Od+vxErfsfFpD77Ao ZytRX6afvWyubqYQ05uwX3wtTSQ054Ze2jKYOlIHmm8ibcc0maF/LpsR4xaA+7ok vK7ZTf+qq5+Ax79LAfrLo/8GGEqLKgtkvCZzF4KmwLkkpRYOnkrMkICTIyWGuXTA lTfeOjEiqrnIoK+Qus4SFT9o4N7phGrmxfvhbsvMOjfgAP8CaOO9pwFjD7HHUJHn sGiggBlTJAcrDh7SI/TaohWepMdKQ3FFanXjcp3jtoNjTVrkdT2zNebr3ddoQn+6 RzJWKgwh/7E=";

			// data3 and data4 are only printed.
			String data3 = "1$MIICpDCCAYwCADBgMQswCQYDVQQGEwJWTjEQMA4GA1UEAxMHYWJjLmNvbTEQMA4G\nA1UEBxMHQmEgZGluaDEQMA4GA1UEChMHVmlldHRlbDELMAkGA1UECBMCSE4xDjAM\nBgNVBAsTBXZpZXQ0MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzm0l\n5olr74dB3yQPtUHYx8HPlqOLYX3XAPMUEpEFsj7XHrSsH2/S34u1G8/+AtyxU2AK\nVzLMBe31wgY/32s1GDDjWuoZ8i8A4KRz2ZnNlklSL2HFYyG4EE38nEVmqPAaKhk1\nXIVsH3B0LVFNzhpIvvAmSVZoh1LyyLOO7RcgjAUl541eCZGKpXYAN4Z6YggWqgoH\nVPDILy9Q4yf2YdXXe+eFVA+lD9m5Sgo2WjAj7o+TbwFOAsMRThZBvXpfL5u+BJGy\nUbSmAtPcEG5IfSa57KMnpeQQCS2yWU5ykm03t5Tn4sdyb5b9pE7bglmvGD/PjbMs\neJXaeKhXDPyVmW8XHwIDAQABoAAwDQYJKoZIhvcNAQELBQADggEBALpOkOeAhiWL\ny/OjHIoB2Kf4kq+p8olSfs2UsCzryYGVMMwQUHBT8fh8Kq7Od+vxErfsfFpD77Ao\nZytRX6afvWyubqYQ05uwX3wtTSQ054Ze2jKYOlIHmm8ibcc0maF/LpsR4xaA+7ok\nvK7ZTf+qq5+Ax79LAfrLo/8GGEqLKgtkvCZzF4KmwLkkpRYOnkrMkICTIyWGuXTA\nlTfeOjEiqrnIoK+Qus4SFT9o4N7phGrmxfvhbsvMOjfgAP8CaOO9pwFjD7HHUJHn\nsGiggBlTJAcrDh7SI/TaohWepMdKQ3FFanXjcp3jtoNjTVrkdT2zNebr3ddoQn+6\nRzJWKgwh/7E=";
			String data4 = "1$MIICpDCCAYwCADBgMQswCQYDVQQGEwJWTjEQMA4GA1UEAxMHYWJjLmNvbTEQMA4G\nA1UEBxMHQmEgZGluaDEQMA4GA1UEChMHVmlldHRlbDELMAkGA1UECBMCSE4xDjAM\nBgNVBAsTBXZpZXQ0MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzm0l\n5olr74dB3yQPtUHYx8HPlqOLYX3XAPMUEpEFsj7XHrSsH2/S34u1G8/+AtyxU2AK\nVzLMBe31wgY/32s1GDDjWuoZ8i8A4KRz2ZnNlklSL2HFYyG4EE38nEVmqPAaKhk1\nXIVsH3B0LVFNzhpIvvAmSVZoh1LyyLOO7RcgjAUl541eCZGKpXYAN4Z6YggWqgoH\nVPDILy9Q4yf2YdXXe+eFVA+lD9m5Sgo2WjAj7o+TbwFOAsMRThZBvXpfL5u+BJGy\nUbSmAtPcEG5IfSa57KMnpeQQCS2yWU5ykm03t5Tn4sdyb5b9pE7bglmvGD/PjbMs\neJXaeKhXDPyVmW8XHwIDAQABoAAwDQYJKoZIhvcNAQELBQADggEBALpOkOeAhiWL\ny/OjHIoB2Kf4kq+p8olSfs2UsCzryYGVMMwQUHBT8fh8Kq7Od+vxErfsfFpD77Ao\nZytRX6afvWyubqYQ05uwX3wtTSQ054Ze2jKYOlIHmm8ibcc0maF/LpsR4xaA+7ok\nvK7ZTf+qq5+Ax79LAfrLo/8GGEqLKgtkvCZzF4KmwLkkpRYOnkrMkICTIyWGuXTA\nlTfeOjEiqrnIoK+Qus4SFT9o4N7phGrmxfvhbsvMOjfgAP8CaOO9pwFjD7HHUJHn\nsGiggBlTJAcrDh7SI/TaohWepMdKQ3FFanXjcp3jtoNjTVrkdT2zNebr3ddoQn+6\nRzJWKgwh/7E="
			.replace(" ", "");

			System.out.println("DATA3:"+data3);
			System.out.println("DATA4:"+data4);
			
			// Prints whether the fixed signature matches data1 under pubKey; false can also come
			// from a caught error.
			boolean chk = verifySignature(sig, pb, data1);
			System.out.println("CHECK DATA:"+chk);
		}catch (Exception ee) {
			// Catches Exceptions from main's own steps and those sign rethrows; a rethrown Error
			// passes on.
			logger.error("EX:", ee);
		}
	}

	/**
	 * Rethrows any throwable, including checked ones, without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so no throws clause is needed; the
		// cast is erased at runtime, so the original throwable, checked or not, is thrown
		// unchanged. The RuntimeException return type lets callers write throw rethrow(t).
		throw (T) thrown;
	}

}
