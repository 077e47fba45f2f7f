/*
 * Finds PKCS#11 driver libraries on the machine, lists the tokens in their slots, and drives one
 * selected token through the IAIK wrapper: PIN login, on-token RSA key pair generation, a signed
 * PKCS#10 request for that pair, certificate listing, and import of a certificate chain next to
 * its private key. Token, module and session live in static fields that every static method
 * shares, so the expected order is discoverTokens, selectToken, openSession, login, then the key
 * and certificate operations. Some steps use the raw sun.security.pkcs11 wrapper so they can read
 * and write a vendor-defined label attribute by its number. Separately, loadConfiguredTokens fills
 * slotEntries from a properties file, and the PkcsSession instance methods open a SunPKCS11
 * KeyStore for one of those slots.
 */
package com.evvavel;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.pkcs.pkcs10.CertificateRequest;
import iaik.pkcs.pkcs11.DefaultInitializeArgs;
import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.MechanismInfo;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;
import iaik.pkcs.pkcs11.Util;
import iaik.pkcs.pkcs11.objects.DHPrivateKey;
import iaik.pkcs.pkcs11.objects.DSAPrivateKey;
import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPublicKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;
import iaik.utils.CryptoUtils;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AccessController;
import java.security.AuthProvider;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;

/**
 * The instance keeps only the KeyStore used by the PkcsSession methods. Everything else is static,
 * so two managers returned by discoverTokens still act on the same selected token and session.
 */
public class TokenManager implements PkcsSession {

	// vendor-defined attribute type holding the key label
	private static long vendorLabelType = 2152026195L;
	/**
	 * Holds UsbTokenInfo entries built by discoverTokens, one per present token, each with the
	 * driver file name, the IAIK Token and the display name; getTokenMap reads it.
	 */
	private static List tokenEntries;
	/**
	 * Holds TextUtils entries with the full library path, the slot ID and a name. discoverTokens
	 * recreates the list, loadConfiguredTokens appends to it, and getSlots hands out the list
	 * itself.
	 */
	private static ArrayList slotEntries;
	/**
	 * The IAIK module of the driver chosen by selectToken. readKeyLabel, readObjectLabel,
	 * deleteCertificate and importCertificate take its raw PKCS11 interface from here.
	 */
	private static Module module;
	/**
	 * Set true once selectToken has initialized the module or found it already initialized;
	 * openSession opens nothing while it is false.
	 */
	private static boolean ready;
	private static boolean loggedIn;
	/**
	 * The token chosen by selectToken; openSession, login, getTokenSerial and generateKeyPair all
	 * work on it.
	 */
	private static Token token;
	private KeyStore keyStore;
	private boolean keyStoreLoaded;
	/**
	 * The one session that openSession and login replace. Every find, generate and create call in
	 * this class runs on it, and PKCS#11 allows one active object search per session, so each
	 * search here has to be ended before the next one starts.
	 */
	private static Session session;
	/**
	 * Properties read from configs/pkcs11.properties, relative to the working directory;
	 * saveConfig writes this object back.
	 */
	private static Properties config;
	final static Logger logger = Logger.getLogger(TokenManager.class);

	public synchronized static TokenManager discoverTokens() {
		TokenManager manager = new TokenManager();
		// Eight semicolon-separated driver file names, each looked for under the system32
		// directory of the folder named by the windir environment variable.
		String driverPathLibs = "viettel-ca.dll;viettel-ca_v1.dll;viettel-ca_v2.dll;viettel-ca_v3.dll;viettel-ca_v4.dll;viettel-ca_v5.dll;viettel-ca_v6.dll;viettel-ca_v7.dll";
		// The counter runs across all libraries rather than per driver, so display names are
		// numbered 1, 2, 3 and stay distinct as keys in getTokenMap.
		int count = 0;
		tokenEntries = new ArrayList();
		slotEntries = new ArrayList();
		String[] libNames = driverPathLibs.split(";");
		for (int i = 0; i < libNames.length; i++) {
			try {
				String libPath = libNames[i];
				String realLibPath = System.getenv("windir") + "\\system32\\" + libPath;
				File f = new File(realLibPath);
				if (f.exists()) {
					String version = null;
					// Maps the file name to a label from V0 to V7, the same mapping
					// getDriverVersion uses; the final else covers the v7 name.
					if ("viettel-ca.dll".equals(libPath)) {
						version = "V0";
					} else if ("viettel-ca_v1.dll".equals(libPath)) {
						version = "V1";
					} else if ("viettel-ca_v2.dll".equals(libPath)) {
						version = "V2";
					} else if ("viettel-ca_v3.dll".equals(libPath)) {
						version = "V3";
					} else if ("viettel-ca_v4.dll".equals(libPath)) {
						version = "V4";
					} else if ("viettel-ca_v5.dll".equals(libPath)) {
						version = "V5";
					} else if ("viettel-ca_v6.dll".equals(libPath)) {
						version = "V6";
					} else {
						version = "V7";
					}

					// The module is loaded by the same full system32 path whose existence was checked.
					Module mod = Module.getInstance(realLibPath);
					// The library may already be initialized in this process, for example by an
					// earlier call. CKR_CRYPTOKI_ALREADY_INITIALIZED is therefore treated as
					// success, and any other error skips this library through continue.
					try {
						mod.initialize(new DefaultInitializeArgs());
					} catch (PKCS11Exception e) {
						if (e.getErrorCode() != PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
							logger.error(session, e);
							continue;
						}
					}
					// true asks only for slots that hold a token, so empty readers produce no
					// entries.
					Slot[] slots = mod.getSlotList(true);
					if (slots.length > 0) {
						for (Slot slot : slots) {
							Token slotToken = slot.getToken();
							TokenInfo slotTokenInfo = slotToken.getTokenInfo();
							++count;
							// Example: the third token found overall, in a slot of the v2 driver
							// with label ABC, is named "3 - V2 - ABC".
							String tokenName = count + " - " + version + " - " + slotTokenInfo.getLabel();
							// tokenEntries keeps the bare file name, which selectToken joins with
							// system32 again. slotEntries keeps the full path, which initProvider
							// passes to SunPKCS11.
							tokenEntries.add(new UsbTokenInfo(libPath, slotToken, tokenName));
							slotEntries.add(new TextUtils(realLibPath, slot.getSlotID(), tokenName));
						}
					}
				}
			} catch (IOException ex) {
				// An error in one library is logged and the loop goes on with the next file name.
				logger.error(ex);
			} catch (TokenException ex) {
				logger.error(ex);
			}
		}
		return manager;
	}

	/**
	 * Reads driver paths for the current OS from the properties file, creating the file and
	 * filling missing keys with defaults. It then loads each path that exists through the platform
	 * wrapper and appends one TextUtils per present token to slotEntries. Checked exceptions leave
	 * undeclared through sneakyThrow.
	 */
	public synchronized static TokenManager loadConfiguredTokens() {
		try {
			String os;
			String arch;
			String drivername;
			os = System.getProperty("os.name");
			// Example: os.name "Windows 10" with os.arch "amd64" gives drivername "Windows.amd64".
			// Below, only whether the name contains "windows" or "linux" matters, and every other
			// OS takes the mac paths.
			if (os.startsWith("Windows")) {
				os = "Windows";
			}

			arch = System.getProperty("os.arch");
			drivername = os + "." + arch;

			TokenManager manager = new TokenManager();
			File f = new File("configs/pkcs11.properties");
			// On the first run the directory and a default file are written. The Properties object
			// built here is then replaced by the copy read back from disk below.
			if (!f.exists()) {
				f = new File("configs");
				if (!f.exists()) {
					f.mkdirs();
				}
				config = new Properties();
				config.put("name_windows", "viettel-ca.dll;viettel-ca_v1.dll;viettel-ca_v2.dll;viettel-ca_v3.dll;viettel-ca_v4.dll;viettel-ca_v5.dll;viettel-ca_v6.dll;viettel-ca_v7.dll;");
				config.put("path_mac", "/usr/local/lib/viettel-ca_v4.dylib;/usr/local/lib/viettel-ca_v5.dylib");
				config.put("path_linux", "/usr/lib/viettel-ca_v2.so;/usr/lib/viettel-ca_v4.so;/usr/lib/viettel-ca_v5.so");
				config.put("path_windows", "");
				saveConfig();
			}

			InputStream input = null;
			input = new FileInputStream("configs/pkcs11.properties");
			config = new Properties();
			try {

				// load a properties file
				config.load(input);
				// Each missing key gets its default and the file is rewritten at once, so an older
				// file gains the new keys and keeps the entries it already had.
				if (config.get("name_windows") == null) {
					config.put("name_windows", "viettel-ca.dll;viettel-ca_v1.dll;viettel-ca_v2.dll;viettel-ca_v3.dll;viettel-ca_v4.dll;viettel-ca_v5.dll;viettel-ca_v6.dll;viettel-ca_v7.dll;");
					saveConfig();
				}
				if (config.get("path_mac") == null) {
					config.put("path_mac", "/usr/local/lib/viettel-ca_v4.dylib;/usr/local/lib/viettel-ca_v5.dylib");
					saveConfig();
				}
				if (config.get("path_linux") == null) {
					config.put("path_linux", "/usr/lib/viettel-ca_v2.so;/usr/lib/viettel-ca_v4.so;/usr/lib/viettel-ca_v5.so");
					saveConfig();
				}
				if (config.get("path_windows") == null) {
					config.put("path_windows", "");
					saveConfig();
				}

			} catch (FileNotFoundException ex) {
				logger.error(ex);
			} catch (IOException ex) {
				logger.error(ex);
			} finally {
				// The stream is closed in finally. An IOException from close itself reaches the
				// outer catch and is rethrown through sneakyThrow.
				input.close();
			}

			// B1. doc tat ca driver va slot hien co
			String names = (String) config.get("name_windows");
			String pathMacs = (String) config.get("path_mac");
			String pathLinuxs = (String) config.get("path_linux");
			String pathWindows = (String) config.get("path_windows");
			// tokenEntries is emptied here and nothing in this method adds to it, so afterwards
			// getTokenMap returns null until discoverTokens runs again.
			tokenEntries = new ArrayList();

			// String.split drops trailing empty strings, so the trailing ";" in the default
			// name_windows value yields eight names, not nine.
			String nameWindows[] = names.split(";");
			String pathMac[] = pathMacs.split(";");
			String pathLinux[] = pathLinuxs.split(";");
			String pathWindowsList[] = pathWindows.split(";");
			List<String> paths = new ArrayList<>();

			if (drivername.toLowerCase().contains("windows")) {
				for (int i = 0; i < nameWindows.length; i++) {
					// name_windows entries are bare file names resolved under system32, while
					// path_windows entries are used as full paths.
					paths.add(System.getenv("windir") + "\\system32\\" + nameWindows[i]);
				}
				for (int i = 0; i < pathWindowsList.length; i++) {
					paths.add(pathWindowsList[i]);
				}
			} else if (drivername.toLowerCase().contains("linux")) {
				for (int i = 0; i < pathLinux.length; i++) {
					paths.add(pathLinux[i]);
				}

			} else {
				for (int i = 0; i < pathMac.length; i++) {
					paths.add(pathMac[i]);
				}
			}
			for (int i = 0; i < paths.size(); i++) {
				try {
					File driverFile = new File(paths.get(i));
					if (driverFile.exists()) {
						CK_C_INITIALIZE_ARGS initArgs;
						initArgs = new CK_C_INITIALIZE_ARGS();

						// Loads the library through the platform wrapper, with C_GetFunctionList
						// as the entry point. Passing false means the wrapper calls C_Initialize
						// itself with the empty init arguments.
						PKCS11 m = PKCS11.getInstance(paths.get(i),
	                            "C_GetFunctionList", initArgs, false);
						// true lists only slots with a token present.
						long[] slotList = m.C_GetSlotList(true);
						if (slotList.length != 0) {
							for (int j = 0; j < slotList.length; j++) {
								// A failure reading one slot's token info is logged, and the
								// remaining slots are still listed.
								try {
									CK_TOKEN_INFO tokenInfo = m
											.C_GetTokenInfo(slotList[j]);
									// The label is the fixed-length PKCS#11 field, which the
									// standard pads with blanks, so the stored name keeps any
									// trailing spaces.
									slotEntries.add(new TextUtils(paths.get(i),
											slotList[j], new String(
											tokenInfo.label)));
								} catch (Exception ex) {
									logger.error(ex);
								}
							}
						}
					}
				} catch (IOException ex) {
					logger.error(ex);
				} catch (sun.security.pkcs11.wrapper.PKCS11Exception ex) {
					logger.error(ex);
				}
			}

			return manager;
		} catch (Throwable t) {
			// Any Throwable, including the checked IOException from the file streams, is rethrown
			// unchanged.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Writes every property in config with a header comment line; returns false after logging when
	 * the file cannot be opened or written.
	 */
	private static Boolean saveConfig() {
		OutputStream output = null;
		try {
			output = new FileOutputStream("configs/pkcs11.properties");
			config.store(output, "PKCS#11 Driver configuration");
			output.close();
			return true;
		} catch (FileNotFoundException ex) {
			logger.error(ex);
		} catch (IOException ex) {
			logger.error(ex);
		}
		return false;
	}

	/**
	 * Makes utoken the current token: it resolves the driver file under system32, picks the vendor
	 * label attribute number for that driver, and initializes the IAIK module. Returns "0" on
	 * success, or a message or the exception text. ready ends false on failure, and token is
	 * replaced only on the success paths.
	 */
	public synchronized static String selectToken(UsbTokenInfo utoken) {
		ready = false;
		try {
			String driverPath = utoken.libraryName;

			String libPath = System.getenv("windir") + "\\system32\\" + driverPath;

			File f = new File(libPath);
			if (!f.exists()) {
				return "Not found file PKCS11 Driver " + driverPath;
			}

			// The _v2 and _v7 drivers use a different vendor label attribute; every other driver
			// gets the value from the field initializer. readKeyLabel, readObjectLabel and
			// importCertificate read this static value, so this call has to come before them.
			if ("viettel-ca_v2.dll".equals(driverPath) || "viettel-ca_v7.dll".equals(driverPath)) {
				vendorLabelType = 2147483750L;
			} else {
				vendorLabelType = 2152026195L;
			}
			module = Module.getInstance(libPath);

			// If the module is already initialized, for example by discoverTokens on the same
			// library, the catch below counts that as success and execution falls through to set
			// token.
			module.initialize(new DefaultInitializeArgs());
			ready = true;
		} catch (PKCS11Exception ex) {
			if (ex.getErrorCode() == PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
				ready = true;
			} else {
				logger.error(session, ex);
				return ex.toString();
			}
		} catch (IOException ex) {
			logger.error(session, ex);
			return ex.toString();
		} catch (TokenException ex) {
			logger.error(session, ex);
			return ex.toString();
		}
		token = utoken.token;

		return "0";
	}

	/**
	 * Turns certificate objects, such as those from listCertificates, into CertInfo entries for
	 * certificates whose subject text carries an "MST:" or "CMND:" marker. Returns null for a null
	 * or empty input, and otherwise a list that may be empty.
	 */
	public static List toCustomerInfoList(List tokenCertificates) {
		logger.info("----------------SecureToken3: start getCertCustInfoList ---------------");
		List<com.tool.CertInfo> certInfoList = new ArrayList<>();
		if (tokenCertificates != null && tokenCertificates.size() > 0) {

			for (Object o : tokenCertificates) {
				try {
					// Each element is cast to X509PublicKeyCertificate. A ClassCastException or an
					// unreadable value is caught at the bottom, and only that element is skipped.
					X509PublicKeyCertificate pubCert = (X509PublicKeyCertificate) o;

					byte[] encodedCert = pubCert.getValue().getByteArrayValue();
					ByteArrayInputStream certStream = new ByteArrayInputStream(encodedCert);
					Collection decodedCerts;
					try {
						// Decodes the DER bytes of CKA_VALUE; only the first certificate in the
						// result is used.
						decodedCerts = CertificateFactory.getInstance("X.509").generateCertificates(certStream);
					} catch (CertificateException ex) {
						logger.error(ex.getMessage(), ex);
						continue;
					}
					if (decodedCerts == null || decodedCerts.isEmpty()) {
						logger.error("ERROR read CERT");
						continue;
					}
					X509Certificate x509Cert = (X509Certificate) decodedCerts.toArray()[0];
					String info = com.utils.CertChainVerifier.getSubjectInfo(x509Cert).trim();

					if (info != null && !info.isEmpty()) {
						com.tool.CertInfo certInfo = null;
						// The identifier is the text after the first marker, up to a second copy
						// of the marker or the end. For example, "CN=A, UID=MST:12345" gives
						// "12345". MST is checked first, so a subject with both markers yields a
						// TAX_CODE entry, and a subject with neither is left out.
						if (info.contains("MST:") && info.split("MST:").length > 1) {
							String taxcode = info.split("MST:")[1];
							certInfo = new com.tool.CertInfo(com.utils.CertStatus.TAX_CODE.toString(), taxcode, x509Cert);
						} else if (info.contains("CMND:") && info.split("CMND:").length > 1) {
							String idNo = info.split("CMND:")[1];
							certInfo = new com.tool.CertInfo(com.utils.CertStatus.CITIZEN_ID.toString(), idNo, x509Cert);
						}

						if (certInfo != null) {
							certInfoList.add(certInfo);
						}
					}
				} catch (Exception ex) {
					logger.error("ERROR read CERT", ex);
				}
			}
			logger.info("----------------SecureToken3: end getCertCustInfoList ---------------" + certInfoList);
			return certInfoList;
		}
		// Returns null, not an empty list, when no certificates are given.
		return null;
	}

	private static String extractWrapper(String name) {
		try {
			InputStream wrapperStream;
			String wrapperResource;
			if (System.getProperty("sun.arch.data.model").compareTo("32") == 0) {
				wrapperResource = "/wrapper32/" + name + ".dll";
			} else {
				wrapperResource = "/wrapper64/" + name + ".dll";
			}
			wrapperStream = TokenManager.class.getResourceAsStream(wrapperResource);
			byte[] buffer = new byte[63];
			int bytesRead = 0;
			// Each call copies the resource to a new temporary file, deleted when the JVM exits, and
			// returns its absolute path. A missing resource makes read throw, and the error escapes
			// through sneakyThrow.
			File file = File.createTempFile(name, ".dll", new File(System.getProperty("java.io.tmpdir")));
			file.deleteOnExit();
			FileOutputStream fs = new FileOutputStream(file);
			while ((bytesRead = wrapperStream.read(buffer)) != -1) {
				fs.write(buffer, 0, bytesRead);
			}
			fs.close();
			wrapperStream.close();
			return file.getAbsolutePath();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Keys the entries by display name. A ConcurrentHashMap rejects null keys and values, which is
	 * why entries and names are checked for null. Returns null when tokenEntries is null or empty,
	 * so callers must check for null before calling getTokenNames.
	 */
	public static Map getTokenMap() {
		Map tokenMap = new ConcurrentHashMap();
		if (tokenEntries != null && tokenEntries.size() > 0) {
			for (Object x : tokenEntries) {
				if (x != null && ((UsbTokenInfo) x).name != null) {
					tokenMap.put(((UsbTokenInfo) x).name, (UsbTokenInfo) x);
				}
			}
		} else {
			return null;
		}
		return tokenMap;
	}

	/**
	 * The array has one slot per map value. ConcurrentHashMap iteration order is unspecified, so
	 * names need not come back in discovery order. tokenMap must not be null.
	 */
	public static String[] getTokenNames(Map tokenMap) {
		String[] tokenNames = new String[tokenMap.values().size()];
		int index = 0;
		for (Object x : tokenMap.values()) {
			tokenNames[index++] = ((UsbTokenInfo) x).name;
		}
		return tokenNames;
	}

	/**
	 * Closes the session opened before, then opens a serial read-write session on the token. Returns
	 * its handle, or -1 if no token is ready or opening fails.
	 */
	public synchronized static long openSession() {
		try {
			if (ready == true && token != null) {
				if (session != null) {
					// The previous session is closed first, so this class keeps a single open
					// session.
					session.closeSession();
				}
				session = token.openSession(true, true, null, null);
				return session.getSessionHandle();
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return -1;
	}

	/**
	 * Needs a prior openSession. The current session is logged out, closed and replaced by a new
	 * read-write session before the PIN is used. A PKCS11Exception such as a wrong PIN propagates
	 * unchecked; other failures return false.
	 */
	public synchronized static boolean login(char[] pin) throws PKCS11Exception {
		if (session == null) {
			return false;
		}
		try {
			try {
				// Logging out first clears an earlier login, since C_Login on a token that is
				// already logged in fails. A failure here, such as when nobody is logged in, is
				// only logged at debug level.
				session.logout();
			} catch (Exception e) {
				logger.debug(e.getMessage(), e);
			}
			if (token != null) {
				session.closeSession();
				session = token.openSession(true, true, null, null);
			}
			// true selects the normal user role rather than the security officer.
			session.login(true, pin);
			loggedIn = true;
			return true;
		} catch (PKCS11Exception pkcsEx) {
			throw sneakyThrow(pkcsEx);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Returns the token serial cut at its first blank or non-printable character, or null when no
	 * token is selected or reading fails.
	 */
	public static String getTokenSerial() {
		String serial = null;
		try {
			if (token != null && token.getTokenInfo() != null && token.getTokenInfo().getSerialNumber() != null) {
				TokenInfo tokenInfo = token.getTokenInfo();
				serial = tokenInfo.getSerialNumber();
				return trimToPrintable(serial);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return trimToPrintable(serial);
	}

	/**
	 * lay phien ban driver
	 */
	public static String getDriverVersion(UsbTokenInfo info) {
		try {
			if (info == null || info.libraryName == null) {
				return null;
			}
			String driverPath = info.libraryName;
			String version = null;
			// Uses the same mapping from file name to label as discoverTokens. Any name outside
			// the first seven, including a full path, yields "V7".
			if ("viettel-ca.dll".equals(driverPath)) {
				version = "V0";
			} else if ("viettel-ca_v1.dll".equals(driverPath)) {
				version = "V1";
			} else if ("viettel-ca_v2.dll".equals(driverPath)) {
				version = "V2";
			} else if ("viettel-ca_v3.dll".equals(driverPath)) {
				version = "V3";
			} else if ("viettel-ca_v4.dll".equals(driverPath)) {
				version = "V4";
			} else if ("viettel-ca_v5.dll".equals(driverPath)) {
				version = "V5";
			} else if ("viettel-ca_v6.dll".equals(driverPath)) {
				version = "V6";
			} else {
				version = "V7";
			}
			return version;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Keeps the leading run of characters from 33 to 126, which is visible ASCII without the
	 * space, and cuts at the first other character. Examples: "12AB34  " (blank padded, as PKCS#11
	 * serial fields are) gives "12AB34", "AB CD" gives "AB", and null gives null.
	 */
	private static String trimToPrintable(String stringToTrim) {
		if (stringToTrim != null) {
			char[] source = stringToTrim.toCharArray();
			int pos = 0;

			// i and pos advance together, so either bound stops the loop at the same point.
			for (int i = 0; i < stringToTrim.length()
					&& pos < source.length; ++i) {
				char sourceChar = source[pos];
				if (sourceChar < 33 || sourceChar > 126) {
					break;
				}
				++pos;
			}
			return stringToTrim.substring(0, pos);
		}
		return null;
	}

	/**
	 * Generates an RSA key pair of len bits on the current token and session. Returns the CKA_ID
	 * shared by both keys as 40 uppercase hex characters, the form that findPublicKey and
	 * signCertRequest compare against. Returns null after logging if anything fails, including
	 * when no token or session exists.
	 */
	public static String generateKeyPair(int len) {
		String keyId = null;
		try {
			logger.info("----------------SecureToken3: start genKeyPair ---------------");
			// The usage flags for the new keys come from the first of these four RSA mechanisms
			// the token lists, tried in this order. If the token lists none of them, fixed sign,
			// decrypt, verify and encrypt flags are used instead.
			HashSet<Mechanism> mechanismSet = new HashSet<>(Arrays.asList(token.getMechanismList()));
			MechanismInfo mechanismInfo = null;
			if (mechanismSet.contains(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS))) {
				mechanismInfo = token.getMechanismInfo(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS));
			} else if (mechanismSet.contains(Mechanism.get(PKCS11Constants.CKM_RSA_X_509))) {
				mechanismInfo = token.getMechanismInfo(Mechanism.get(PKCS11Constants.CKM_RSA_X_509));
			} else if (mechanismSet.contains(Mechanism.get(PKCS11Constants.CKM_RSA_9796))) {
				mechanismInfo = token.getMechanismInfo(Mechanism.get(PKCS11Constants.CKM_RSA_9796));
			} else if (mechanismSet.contains(Mechanism.get(PKCS11Constants.CKM_SHA256_RSA_PKCS))) {
				mechanismInfo = token.getMechanismInfo(Mechanism.get(PKCS11Constants.CKM_SHA256_RSA_PKCS));
			}

			// specify the mechanism to generate a RSA key pair.
			Mechanism mechanism = Mechanism.get(PKCS11Constants.CKM_RSA_PKCS_KEY_PAIR_GEN);

			// create a template for the public key.
			RSAPublicKey publicKeyTemplate = new RSAPublicKey();
			RSAPrivateKey privateKeyTemplate = new RSAPrivateKey();
			// The modulus size is len bits, and {1, 0, 1} is the big-endian public exponent
			// 65537.
			publicKeyTemplate.getModulusBits().setLongValue((long) len);
			byte[] publicExponent = new byte[]{1, 0, 1};
			publicKeyTemplate.getPublicExponent().setByteArrayValue(publicExponent);
			publicKeyTemplate.getToken().setBooleanValue(Boolean.TRUE);

			// Both keys get the same 20 random bytes as CKA_ID, which is how the pair is found
			// again later; printHexBinary turns the bytes into 40 hex digits.
			byte[] keyIdBytes = new byte[20];
			Random rand = new Random();
			rand.nextBytes(keyIdBytes);
			publicKeyTemplate.getId().setByteArrayValue(keyIdBytes);

			// These flags keep the private key stored on the token, never revealed in plain form,
			// and usable only after login.
			privateKeyTemplate.getSensitive().setBooleanValue(true);
			privateKeyTemplate.getToken().setBooleanValue(true);
			privateKeyTemplate.getPrivate().setBooleanValue(true);
			privateKeyTemplate.getId().setByteArrayValue(keyIdBytes);

			if (mechanismInfo != null) {
				publicKeyTemplate.getVerify().setBooleanValue(mechanismInfo.isVerify());
				publicKeyTemplate.getVerifyRecover().setBooleanValue(mechanismInfo.isVerifyRecover());
				publicKeyTemplate.getEncrypt().setBooleanValue(mechanismInfo.isEncrypt());
				publicKeyTemplate.getDerive().setBooleanValue(mechanismInfo.isDerive());
				publicKeyTemplate.getWrap().setBooleanValue(mechanismInfo.isWrap());
				privateKeyTemplate.getSign().setBooleanValue(mechanismInfo.isSign());
				privateKeyTemplate.getSignRecover().setBooleanValue(mechanismInfo.isSignRecover());
				privateKeyTemplate.getDecrypt().setBooleanValue(mechanismInfo.isDecrypt());
				privateKeyTemplate.getDerive().setBooleanValue(mechanismInfo.isDerive());
				privateKeyTemplate.getUnwrap().setBooleanValue(mechanismInfo.isUnwrap());
			} else {
				privateKeyTemplate.getSign().setBooleanValue(true);
				privateKeyTemplate.getDecrypt().setBooleanValue(true);
				publicKeyTemplate.getVerify().setBooleanValue(true);
				publicKeyTemplate.getEncrypt().setBooleanValue(true);
			}

			// setPresent(false) leaves object class and key type out of both templates; the key
			// pair generation mechanism determines them.
			publicKeyTemplate.getKeyType().setPresent(false);
			publicKeyTemplate.getObjectClass().setPresent(false);
			privateKeyTemplate.getKeyType().setPresent(false);
			privateKeyTemplate.getObjectClass().setPresent(false);
			// and generate the key pair.
			session.generateKeyPair(mechanism, publicKeyTemplate, privateKeyTemplate);
			// The ID is set only after generateKeyPair returns, so any failure leaves the result
			// null.
			keyId = javax.xml.bind.DatatypeConverter.printHexBinary(keyIdBytes);
			logger.info("----------------SecureToken3: end genKeyPair ---------------");
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}

		return keyId;
	}

	/**
	 * Builds a PKCS#10 request for the pair whose CKA_ID is keyId, as returned by generateKeyPair,
	 * and signs it on the token. Returns text between NEW CERTIFICATE REQUEST markers, or null
	 * when either key is not found. Other failures are rethrown through sneakyThrow.
	 */
	public static String signCertRequest(String keyId, String subject) throws RFC2253NameParserException, InvalidKeyException, NoSuchAlgorithmException, java.security.SignatureException, TokenException, IOException {
		try {
			// keyId is compared as an exact string against uppercase hex, so an ID given in
			// lowercase matches nothing.
			RSAPublicKey foundPublicKey = findPublicKey(keyId);
			if (null == foundPublicKey) {
				logger.info("Not found Public Key with KeyID");
				return null;
			}

			// get the signature key
			RSAPrivateKey template = new RSAPrivateKey();
			template.getSign().setBooleanValue(Boolean.TRUE);

			String keyHandleText;

			// The handle travels as decimal text. findSigningKey uses it only when more than one
			// signing key is on the token.
			keyHandleText = findPrivateKeyHandle(keyId);
			if (null == keyHandleText) {
				logger.info("Not found Private Key with KeyID");
				return null;
			}
			cryptoki.signing.SigningKeyHolder keyHolder = findSigningKey(session, template, false, keyHandleText);

			if (keyHolder == null) {
				logger.info("We have no signature key to proceed. Finished.");
				throw new InvalidKeyException("No signature key found!");
			}

			PrivateKey signatureKey = keyHolder.getPrivateKey();

			// Rebuilds the public key in software from the modulus and exponent read from the
			// token. Signum 1 reads the bytes as unsigned, so a modulus whose top bit is set does
			// not become negative.
			iaik.security.rsa.RSAPublicKey requestKey = new iaik.security.rsa.RSAPublicKey(
					new BigInteger(1, foundPublicKey.getModulus().getByteArrayValue()),
					new BigInteger(1, foundPublicKey.getPublicExponent().getByteArrayValue()));

			// A keyword "S=" is rewritten to "ST=", the RFC 2253 keyword for state or province.
			if (subject.contains("S=")) {
				// Example: "CN=A, S=B" becomes "CN=A, ST=B". The pattern needs the start of the
				// string, a comma or a plus before S=, so "OS=" and an S= inside a value are left
				// alone.
				subject = subject.replaceAll("(^|[,+])(\\s*)S=", "$1$2ST=");
			}
			RFC2253NameParser parser = new RFC2253NameParser(subject);
			Name subjectName = (Name) parser.parse();
			CertificateRequest req = new CertificateRequest(requestKey, subjectName);

			// SHA-1 is named both for the engine digest and in the signer's sha1WithRSAEncryption
			// ID, which is written into the request. Changing the hash means changing both.
			cryptoki.signing.SignatureEngine engine
					= new cryptoki.signing.SignatureEngine(
							"SHA1withRSA",
							session,
							Mechanism.get(PKCS11Constants.CKM_RSA_PKCS),
							AlgorithmID.sha1);
			cryptoki.signing.RequestSigner signer = new cryptoki.signing.RequestSigner(AlgorithmID.sha1WithRSAEncryption);
			signer.setEngine(engine);
			cryptoki.signing.PrivateKeySigner privateKeySigner = new cryptoki.signing.PrivateKeySigner(signatureKey);

			logger.info("signing certificate request...");

			req.sign(signer, privateKeySigner);

			logger.info("finished");

			// printBase64Binary inserts no line breaks, so the result is one base64 line between
			// the two marker lines.
			byte[] encoded = req.toByteArray();

			String base64Encoded = javax.xml.bind.DatatypeConverter.printBase64Binary(encoded);
			logger.info("-----BEGIN NEW CERTIFICATE REQUEST-----");
			logger.info(base64Encoded);
			logger.info("-----END NEW CERTIFICATE REQUEST-----");

			String certReq = "-----BEGIN NEW CERTIFICATE REQUEST-----\n" + base64Encoded + "\n-----END NEW CERTIFICATE REQUEST-----";
			return certReq;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns every X.509 certificate object visible in the session. Objects are fetched one per
	 * findObjects call until a call returns none, and the search is ended before returning so
	 * later searches can start.
	 */
	public static List listCertificates() {
		try {
			List ls = new ArrayList();
			X509PublicKeyCertificate template = new X509PublicKeyCertificate();

			session.findObjectsInit(template);
			iaik.pkcs.pkcs11.objects.PKCS11Object[] objs = session.findObjects(1);

			if (objs.length > 0) {
				while (objs.length > 0) {
					ls.add((X509PublicKeyCertificate) objs[0]);
					objs = session.findObjects(1);
				}
			}

			session.findObjectsFinal();
			return ls;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Searches RSA public keys that have CKA_VERIFY set and returns the first whose CKA_ID in
	 * uppercase hex equals keyId, or null. Only the first batch of up to 16 keys is examined.
	 */
	private static RSAPublicKey findPublicKey(String keyId) {
		try {
			// setup the template to search for RSA public keys
			RSAPublicKey template = new RSAPublicKey();
			template.getVerify().setBooleanValue(Boolean.TRUE);

			// initialize the search
			session.findObjectsInit(template);

			// search for public keys
			// we may get at most 16 objects back
			iaik.pkcs.pkcs11.objects.PKCS11Object[] publicKeys = session.findObjects(16);

			// now print information about the found objects
			if (publicKeys.length > 0) {
				for (int i = 0; i < publicKeys.length; i++) {
					RSAPublicKey tmp = (RSAPublicKey) publicKeys[i];
					// A key without CKA_ID, such as one the SunPKCS11 provider imported to verify,
					// reads as null from the served wrapper and matches no ID.
					byte[] objId = tmp.getId().getByteArrayValue();
					String objKeyId = objId == null ? "" : javax.xml.bind.DatatypeConverter.printHexBinary(objId);
					logger.info(objKeyId);
					if (keyId.compareTo(objKeyId) == 0) {
						// The search is ended before returning, because the next findObjectsInit
						// on this session would fail while it is still active.
						session.findObjectsFinal();
						return tmp;
					}
				}
			} else {
				logger.info("no public key found");
			}
		} catch (TokenException ex) {
			logger.error(ex.getMessage(), ex);
		}
		// Reached when nothing matches or a token error occurs. The search is ended here as well,
		// and a failure to end it is only logged.
		try {
			session.findObjectsFinal();
		} catch (TokenException ex) {
			logger.error(ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * Runs the same kind of search over RSA private keys with CKA_SIGN and returns the matching
	 * object's handle as decimal text, for example "42", or null.
	 */
	private static String findPrivateKeyHandle(String keyId) {
		try {
			// setup the template to search for RSA private keys
			RSAPrivateKey template = new RSAPrivateKey();
			template.getSign().setBooleanValue(Boolean.TRUE);

			// initialize the search
			session.findObjectsInit(template);

			// search for private keys
			// we may get at most 16 objects back
			iaik.pkcs.pkcs11.objects.PKCS11Object[] privateKeys = session.findObjects(16);
			if (privateKeys.length > 0) {
				for (int i = 0; i < privateKeys.length; i++) {
					RSAPrivateKey tmp = (RSAPrivateKey) privateKeys[i];
					String objKeyId = javax.xml.bind.DatatypeConverter
							.printHexBinary(tmp.getId().getByteArrayValue());

					if (keyId.compareTo(objKeyId) == 0) {
						logger.info("object handle: " + privateKeys[i].getObjectHandle());

						session.findObjectsFinal();
						// importCertificate turns this text back into a long for readObjectLabel,
						// and signCertRequest passes it on to findSigningKey.
						return String.valueOf(privateKeys[i].getObjectHandle());
					}
				}
			} else {
				logger.info("no private key found");
			}
		} catch (TokenException ex) {
			logger.error(ex.getMessage(), ex);
		}
		try {
			session.findObjectsFinal();
		} catch (TokenException ex) {
			logger.error(ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * Collects every key matching template, pairs each with a certificate of the same CKA_ID,
	 * picks one key and returns it with its certificate, or returns null when there is no key.
	 * When there are several keys, the choice depends on keyHandleText.
	 */
	private static cryptoki.signing.SigningKeyHolder findSigningKey(Session session,
			Key template, boolean showCertificateUsage, String keyHandleText) throws TokenException {

		if (session == null) {
			throw new NullPointerException(
					"Argument \"session\" must not be null.");
		}
		String selectedHandle = null;
		logger.info("################################################################################");
		logger.info("searching for keys");
		Vector signingKeys = new Vector(16);

		// search for signature keys
		session.findObjectsInit(template);
		// Keys are fetched one at a time until a call returns none, so all matches are collected,
		// unlike the single 16-object batch in findPublicKey.
		iaik.pkcs.pkcs11.objects.PKCS11Object[] keys = session.findObjects(1);
		while (keys.length > 0) {
			signingKeys.addElement(keys[0]);
			keys = session.findObjects(1);
		}
		session.findObjectsFinal();

		// try to find a certificate for every key that will be used to sign.
		Hashtable keyCertificateMap = new Hashtable(16);
		Enumeration keyEnumeration = signingKeys.elements();
		while (keyEnumeration.hasMoreElements()) {
			PrivateKey key = (PrivateKey) keyEnumeration.nextElement();
			byte[] keyId = key.getId().getByteArrayValue();
			X509PublicKeyCertificate certTemplate =
					new X509PublicKeyCertificate();
			// For modules whose manufacturer ID contains "AEP", the certificate search runs
			// without an ID and IDs are compared one certificate at a time below. Other modules
			// filter by CKA_ID in the template and take the first hit. A key with no matching
			// certificate gets no map entry.
			if (session.getModule().getInfo().getManufacturerID()
					.indexOf("AEP") < 0) {
				certTemplate.getId().setByteArrayValue(keyId);
			}
			session.findObjectsInit(certTemplate);
			keys = session.findObjects(1);
			if (keys.length > 0) {
				if (session.getModule().getInfo().getManufacturerID()
						.contains("AEP")) {
					while (keys.length > 0) {
						X509PublicKeyCertificate cert =
								(X509PublicKeyCertificate) keys[0];
						// equalsBlock compares the two ID arrays byte by byte, and the first equal
						// certificate is kept.
						if (CryptoUtils.equalsBlock(
								cert.getId().getByteArrayValue(), keyId)) {
							keyCertificateMap.put(key, cert);
							break;
						}
						keys = session.findObjects(1);
					}
				} else {
					keyCertificateMap.put(key, keys[0]);
				}
			}
			// Each certificate search is ended inside the loop, before the next key's
			// findObjectsInit.
			session.findObjectsFinal();
		}
		// select a key by the given handle if we have more than one
		PrivateKey selectedKey = null;
		X509PublicKeyCertificate selectedX509PublicKeyCertificate = null;

		if (signingKeys.isEmpty()) {
			logger.info("Found NO matching key that can be used.");
		} else if (signingKeys.size() == 1) {
			// With a single matching key keyHandleText is not consulted, and that key is used even if
			// its handle differs.
			selectedKey = (PrivateKey) signingKeys.elementAt(0);

			X509PublicKeyCertificate certificate =
					(X509PublicKeyCertificate) keyCertificateMap.get(
							selectedKey);
			selectedX509PublicKeyCertificate = certificate;
			String s = certificateToString(certificate);
			logger.info("Found just one private RSA signing key. This key "
					+ "will be used:");
			logger.info(selectedKey);
			logger.info("--------------------------------------------------------------------------------");
			logger.info("The certificate for this key is:");
			logger.info((s != null) ? s : "<no certificate found>");
		} else {
			// more than 1 -> select
			logger.info("found these private RSA signing keys:");
			Hashtable keyHandleMap = new Hashtable(signingKeys.size());
			keyEnumeration = signingKeys.elements();
			while (keyEnumeration.hasMoreElements()) {
				iaik.pkcs.pkcs11.objects.PKCS11Object
						obj = (iaik.pkcs.pkcs11.objects.PKCS11Object)
						keyEnumeration.nextElement();

				long handle = obj.getObjectHandle();
				// handle is boxed to Long, which is the type Long.valueOf produces below, so a
				// lookup by the given text finds it; an Integer key would not match.
				keyHandleMap.put(handle, obj);

				X509PublicKeyCertificate cert = (X509PublicKeyCertificate)
						keyCertificateMap.get(obj);

				if ((selectedHandle == null)
						&& ((cert != null)
						|| (!keyEnumeration.hasMoreElements()))) {

					selectedHandle = String.valueOf(handle);
				}
				String s = certificateToString(cert);
				logger.info("________________________________________________________________________________");

				logger.info("RSA signature key with handle: " + handle);
				logger.info(obj);
				logger.info("--------------------------------------------------------------------------------");
				logger.info("The certificate for this key is: ");
				logger.info((s != null) ? s : "<no certificate found>");
				logger.info("________________________________________________________________________________");

			}
			boolean selected = false;

			// The choice comes from keyHandleText. "x" in any case gives up and null is returned;
			// anything else is parsed as a decimal object handle and looked up in keyHandleMap.
			do {
				logger.info("Enter the handle of the key to use for "
						+ "signing or 'x' to exit: ");
				String line = keyHandleText;
				if ("x".equalsIgnoreCase(line)) {
					break;
				}

				try {
					// Example: keyHandleText "42" selects the key whose handle is 42.
					Long lineLong = Long.valueOf(line);
					// The cast holds for signCertRequest, whose template is an RSAPrivateKey.
					selectedKey = (RSAPrivateKey) keyHandleMap.get(lineLong);

					if (selectedKey == null) {
						logger.info("An object with the handle \"" + line
								+ "\" does not exist. Try again.");
						continue;
					}
					X509PublicKeyCertificate cer =
							(X509PublicKeyCertificate) keyCertificateMap.get(
									selectedKey);
					selectedX509PublicKeyCertificate = cer;
					selected = true;
					break;
				} catch (NumberFormatException ex) {
					logger.info("The entered handle \"" + line
							+ "\" is invalid. Try again.");
				}
			} while (!selected);
		}

		logger.info("################################################################################");
		if (selectedKey != null) {
			return new cryptoki.signing.SigningKeyHolder(selectedKey,
					selectedX509PublicKeyCertificate);
		}
		return null;
	}

	/**
	 * Returns the detailed IAIK text of the certificate value for logging. It falls back to the
	 * object's own toString when the value does not parse, and returns null for a null argument.
	 */
	private static String certificateToString(
			X509PublicKeyCertificate x509Certificate) {
		String s = null;
		if (x509Certificate != null) {
			try {
				iaik.x509.X509Certificate iaikCertificate =
						new iaik.x509.X509Certificate(
								x509Certificate.getValue().getByteArrayValue());
				s = iaikCertificate.toString(true);
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				s = x509Certificate.toString();
			}
		}
		return s;

	}

	/**
	 * Parses cert as one or more X.509 certificates, finds the token's private key whose public
	 * values match the first one, and writes each certificate to the token as a public certificate
	 * object. Existing certificates with the same CKA_ID are replaced. The first certificate
	 * returned is treated as the leaf and gets the private key's ID; the rest follow in the
	 * collection's order.
	 */
	public static void importCertificate(String cert) throws com.tool.ToolException, CertificateException, java.security.NoSuchProviderException, FileNotFoundException, TokenException, NoSuchAlgorithmException, iaik.pkcs.pkcs11.UnsupportedAttributeException {
		try {
			// The "IAIK" provider requested on the next line has to be registered by this point,
			// or getInstance throws NoSuchProviderException.
			AccessController.doPrivileged(new ProviderSetupAction());

			CertificateFactory cf = CertificateFactory.getInstance(
					"X.509", "IAIK");
			// getBytes uses the platform default charset, which leaves PEM text, being ASCII,
			// unchanged.
			byte[] fileBytes = cert.getBytes();

			Collection certChain = cf.generateCertificates(
					new ByteArrayInputStream(fileBytes));

			if (certChain.size() <= 0) {
				logger.info("Did not find any certificate in the given "
						+ "input file. Finished.");
				throw new CertificateException("No certificate found!");
			}
			iaik.x509.X509Certificate leafCert =
					(iaik.x509.X509Certificate) certChain.iterator().next();
			// Removing the leaf leaves the remaining chain certificates in certChain for the loop
			// below.
			certChain.remove(leafCert);

			logger.info("################################################################################");
			logger.info("################################################################################");
			logger.info("Searching for corresponding private key on token.");
			PublicKey publicKeyOfCert =
					leafCert.getPublicKey();
			// now we search for a corresponding private key on the
			// token
			iaik.pkcs.pkcs11.objects.PKCS11Object searchTemplate = null;

			if ("RSA".equalsIgnoreCase(
					publicKeyOfCert.getAlgorithm())) {
				java.security.interfaces.RSAPublicKey rsaPublicKey =
						(java.security.interfaces.RSAPublicKey)
						publicKeyOfCert;
				RSAPrivateKey template = new RSAPrivateKey();
				// The unsigned conversion drops the extra sign byte that two's complement adds, so
				// the bytes match the token's CKA_MODULUS. For example, a 1024-bit modulus gives
				// 128 bytes, not 129.
				byte[] modulusBytes = Util.unsignedBigIntergerToByteArray(
						rsaPublicKey.getModulus());
				template.getModulus().setByteArrayValue(modulusBytes);
				searchTemplate = template;
			} else if ("DSA".equalsIgnoreCase(
					publicKeyOfCert.getAlgorithm())) {
				DSAPublicKey dsaPublicKey = (DSAPublicKey) publicKeyOfCert;
				DSAParams dsaParams = dsaPublicKey.getParams();
				// DSA keys, and DH keys below, are matched by domain parameters alone, so the
				// first private key sharing them is taken.
				DSAPrivateKey template = new DSAPrivateKey();
				byte[] baseBytes = Util.unsignedBigIntergerToByteArray(
						dsaParams.getG());
				byte[] primeBytes = Util.unsignedBigIntergerToByteArray(
						dsaParams.getP());
				byte[] subPrimeBytes = Util.unsignedBigIntergerToByteArray(
						dsaParams.getQ());
				template.getBase().setByteArrayValue(baseBytes);
				template.getPrime().setByteArrayValue(primeBytes);
				template.getSubprime().setByteArrayValue(subPrimeBytes);
				searchTemplate = template;
			} else if ("DH".equalsIgnoreCase(
					publicKeyOfCert.getAlgorithm())
					|| "DiffieHellman".equalsIgnoreCase(
							publicKeyOfCert.getAlgorithm())) {
				DHPublicKey dhPublicKey = (DHPublicKey) publicKeyOfCert;
				DHParameterSpec dhParams = dhPublicKey.getParams();
				DHPrivateKey template = new DHPrivateKey();
				byte[] baseBytes = Util.unsignedBigIntergerToByteArray(
						dhParams.getG());
				byte[] primeBytes = Util.unsignedBigIntergerToByteArray(
						dhParams.getP());
				template.getBase().setByteArrayValue(baseBytes);
				template.getPrime().setByteArrayValue(primeBytes);
				searchTemplate = template;
			}

			iaik.pkcs.pkcs11.objects.PKCS11Object foundKey = null;
			byte[] keyId = null;
			// Only the first matching key is used. If none matches, ToolException is thrown and
			// nothing is written.
			if (searchTemplate != null) {
				session.findObjectsInit(searchTemplate);
				iaik.pkcs.pkcs11.objects.PKCS11Object[] keys =
						session.findObjects(1);
				if (keys.length > 0) {
					foundKey = keys[0];
					Key key = (Key) keys[0];
					// keyId becomes the leaf certificate's CKA_ID, so the stored certificate and
					// the private key share an ID, which is how findSigningKey pairs them.
					keyId = key.getId().getByteArrayValue();
					logger.info("found a correponding key on the "
							+ "token: ");
					logger.info(key);
				} else {
					session.findObjectsFinal();
					logger.info("found no correponding key on the "
							+ "token.");
					throw new com.tool.ToolException(
							"found no correponding key on the " + "token.");
				}
				session.findObjectsFinal();
			} else {
				logger.info("public key is neither RSA, DSA nor DH.");
			}
			logger.info("################################################################################");
			logger.info("################################################################################");
			logger.info("Create certificate object(s) on token.");

			boolean done = false;
			iaik.x509.X509Certificate currentCert = leafCert;
			do {
				X509PublicKeyCertificate pubKeyCert =
						new X509PublicKeyCertificate();

				Name subject = (Name) currentCert.getSubjectDN();
				Name issuer = (Name) currentCert.getIssuerDN();
				String subjectCN = subject.getRDN(
						ObjectID.commonName);
				String issuerCN = issuer.getRDN(
						ObjectID.commonName);
				// Example: subject CN "A" issued by CN "B" gives the label "A's B Certificate";
				// without an issuer CN the label is "A's Certificate".
				char[] label = (subjectCN + "'s "
						+ (issuerCN != null ? issuerCN + " "
								: "")
						+ "Certificate").toCharArray();

				// The leaf uses the CKA_ID of the private key found above, so certificate and key
				// share one ID. Later chain certificates start with keyId null. When no ID is
				// known, it is the SHA-1 of the certificate's own RSA modulus bytes, of its DSA y
				// value, or else the certificate fingerprint. BigInteger.toByteArray is two's
				// complement, so a modulus with its top bit set hashes with a leading 0x00 byte, e.g.
				// 129 bytes for a 1024-bit key.
				byte[] id = keyId;
				if (id == null) {
					if (currentCert.getPublicKey() instanceof
							java.security.interfaces.RSAPublicKey) {
						java.security.interfaces.RSAPublicKey rsaPub =
								(java.security.interfaces.RSAPublicKey)
								currentCert.getPublicKey();
						byte[] modulus = rsaPub.getModulus().toByteArray();
						MessageDigest sha1 = MessageDigest.getInstance(
								"SHA-1");
						id = sha1.digest(modulus);
					} else if (currentCert.getPublicKey() instanceof
							DSAPublicKey) {
						DSAPublicKey dsaPub =
								(DSAPublicKey) currentCert.getPublicKey();
						byte[] y = dsaPub.getY().toByteArray();
						MessageDigest sha1 = MessageDigest.getInstance(
								"SHA-1");
						id = sha1.digest(y);
					} else {
						id = currentCert.getFingerprint("SHA-1");
					}
				}
				byte[] subjectDer = ((Name) currentCert.getSubjectDN()).
						getEncoded();
				byte[] issuerDer = ((Name) currentCert.getIssuerDN()).
						getEncoded();
				foundKey.getSetAttributes();
				// The serial is in two's complement, so serial 128 is stored as the two bytes 0x00
				// 0x80.
				byte[] certificateSN = currentCert.getSerialNumber().
						toByteArray();

				// set attributes
				pubKeyCert.getToken().setBooleanValue(
						Boolean.TRUE);
				pubKeyCert.getPrivate().setBooleanValue(
						Boolean.FALSE);
				pubKeyCert.getLabel().setCharArrayValue(label);
				pubKeyCert.getId().setByteArrayValue(id);
				pubKeyCert.getSubject().setByteArrayValue(subjectDer);
				pubKeyCert.getIssuer().setByteArrayValue(issuerDer);
				pubKeyCert.getSerialNumber().setByteArrayValue(
						certificateSN);
				pubKeyCert.getValue().setByteArrayValue(
						currentCert.getEncoded());

				// pubKeyCert mirrors the attributes below and is logged; the object on the token
				// is created from attrs.
				logger.info(pubKeyCert);
				logger.info("________________________________________________________________________________");

				// A raw attribute array is used so that slot 11 can carry the vendor label, whose
				// attribute number is held in vendorLabelType.
				CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[12];
				attrs[0] = new CK_ATTRIBUTE();
				attrs[0].type = PKCS11Constants.CKA_CLASS;
				attrs[0].pValue = PKCS11Constants.CKO_CERTIFICATE;

				attrs[1] = new CK_ATTRIBUTE();
				attrs[1].type = PKCS11Constants.CKA_TOKEN;
				attrs[1].pValue = Boolean.TRUE;

				attrs[2] = new CK_ATTRIBUTE();
				attrs[2].type = PKCS11Constants.CKA_PRIVATE;
				attrs[2].pValue = Boolean.FALSE;

				attrs[3] = new CK_ATTRIBUTE();
				attrs[3].type = PKCS11Constants.CKA_MODIFIABLE;
				attrs[3].pValue = Boolean.TRUE;

				attrs[4] = new CK_ATTRIBUTE();
				attrs[4].type = PKCS11Constants.CKA_LABEL;
				attrs[4].pValue = label;

				attrs[5] = new CK_ATTRIBUTE();
				attrs[5].type = PKCS11Constants.CKA_CERTIFICATE_TYPE;
				attrs[5].pValue = PKCS11Constants.CKC_X_509;

				attrs[6] = new CK_ATTRIBUTE();
				attrs[6].type = PKCS11Constants.CKA_SUBJECT;
				attrs[6].pValue = subjectDer;

				attrs[7] = new CK_ATTRIBUTE();
				attrs[7].type = PKCS11Constants.CKA_ID;
				attrs[7].pValue = id;

				attrs[8] = new CK_ATTRIBUTE();
				attrs[8].type = PKCS11Constants.CKA_ISSUER;
				attrs[8].pValue = issuerDer;

				attrs[9] = new CK_ATTRIBUTE();
				attrs[9].type = PKCS11Constants.CKA_SERIAL_NUMBER;
				attrs[9].pValue = certificateSN;

				attrs[10] = new CK_ATTRIBUTE();
				attrs[10].type = PKCS11Constants.CKA_VALUE;
				attrs[10].pValue = currentCert.getEncoded();

				String vendorLabel = null;

				// The label comes from the private key with the same ID. Without one, it comes
				// from the first public key object that readKeyLabel finds.
				String privateKeyHandle = findPrivateKeyHandle(javax.xml.bind.DatatypeConverter
						.printHexBinary(id));
				if (null != privateKeyHandle) {
					Long keyHandle = Long.valueOf(privateKeyHandle);
					vendorLabel = readObjectLabel(keyHandle);
				} else {
					vendorLabel = readKeyLabel();
					logger.info("Not found Private Key with KeyID");
				}

				attrs[11] = new CK_ATTRIBUTE();
				attrs[11].type = vendorLabelType;
				// The label is stored under the same attribute number it was read from, so the
				// certificate carries its key's label in the driver's own field.
				attrs[11].pValue = vendorLabel.toCharArray();
				String certId = javax.xml.bind.DatatypeConverter
						.printHexBinary(id);

				// Certificates with this ID are destroyed first, so importing the same certificate
				// twice leaves a single copy. If the creation below then fails, the old
				// certificate is already gone.
				deleteCertificate(certId);
				PKCS11 pkcs11Module
						= module.getPKCS11Module();

				try {
					pkcs11Module.C_CreateObject(
							session.getSessionHandle(), attrs);

				} catch (sun.security.pkcs11.wrapper.PKCS11Exception ex) {
					// Any creation error ends the import with a TokenException, and certificates
					// later in the chain are not written. CKR_TEMPLATE_INCONSISTENT is logged at
					// error level and any other code at info.
					if (ex.getErrorCode() == PKCS11Constants.CKR_TEMPLATE_INCONSISTENT) {
						logger.error("Certificate inconsistent", ex);
						throw new TokenException(ex);
					}
					logger.info(ex.getMessage(), ex);
					throw new TokenException(ex);
				}

				// The next certificate comes from the collection's iterator. keyId is reset so
				// that later certificates get an ID computed from their own public keys.
				if (certChain.size() > 0) {
					currentCert = (iaik.x509.X509Certificate) certChain.iterator().next();
					certChain.remove(currentCert);
					keyId = null;
				} else {
					done = true;
				}
			} while (!done);
			logger.info("################################################################################");
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Reads the vendor label attribute from the first public key object in a raw search of up to
	 * 16 handles. The bytes are decoded with the platform default charset. Returns null when no
	 * public key exists or a wrapper call fails.
	 */
	private static String readKeyLabel() {
		try {
			PKCS11 pkcs11Module =
					module.getPKCS11Module();

			CK_ATTRIBUTE[] attributes = new CK_ATTRIBUTE[1];
			attributes[0] = new CK_ATTRIBUTE();
			attributes[0].type = PKCS11Constants.CKA_CLASS;
			attributes[0].pValue = PKCS11Constants.CKO_PUBLIC_KEY;

			pkcs11Module.C_FindObjectsInit(session.getSessionHandle(),
					attributes);
			long[] handles = pkcs11Module.C_FindObjects(session.getSessionHandle(), 16);
			// The search ends right after one batch and before the attribute read, so no find is
			// left active on the session.
			pkcs11Module.C_FindObjectsFinal(session.getSessionHandle());

			if (handles == null) {
				return null;
			}
			int found = handles.length;
			if (found <= 0) {
				logger.info("found: 0 publickey" );
				return null;
			}
			logger.info("found: " + found + " publickey" );
			CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[1];

			template[0] = new CK_ATTRIBUTE();
			template[0].type = vendorLabelType;

			// Only the attribute type is set in the template; the wrapper fills pValue with the
			// value it reads.
			pkcs11Module.C_GetAttributeValue(session.getSessionHandle(), handles[0],
					template);
			byte[] labelBytes = (byte[]) template[0].pValue;
			String label = new String(labelBytes);

			return label;
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception ex) {
			logger.error(ex.getMessage(), ex);
			return null;
		}

	}

	/**
	 * Destroys each certificate, among the first 16 found, whose CKA_ID in uppercase hex equals
	 * certId. certId therefore has to be in the form printHexBinary produces. Wrapper errors
	 * propagate to importCertificate.
	 */
	private static void deleteCertificate(String certId) throws sun.security.pkcs11.wrapper.PKCS11Exception {
		PKCS11 pkcs11Module =
				module.getPKCS11Module();

		CK_ATTRIBUTE[] attributes = new CK_ATTRIBUTE[1];
		attributes[0] = new CK_ATTRIBUTE();
		attributes[0].type = PKCS11Constants.CKA_CLASS;
		attributes[0].pValue = PKCS11Constants.CKO_CERTIFICATE;

		pkcs11Module.C_FindObjectsInit(session.getSessionHandle(),
				attributes);
		long[] handles = pkcs11Module.C_FindObjects(session.getSessionHandle(), 16);
		// The search is ended before any attribute reads or destroy calls, which then work from
		// this fixed batch of handles.
		pkcs11Module.C_FindObjectsFinal(session.getSessionHandle());
		if (handles == null) {
			logger.info("Cert not found");
			return;
		}
		int found = handles.length;
		if (found <= 0) {
			logger.info("found: 0 certificate");
			return;
		}
		logger.info("found: " + found + " certificates");

		for (int i = 0; i < handles.length; i++) {
			CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[1];

			template[0] = new CK_ATTRIBUTE();
			template[0].type = PKCS11Constants.CKA_ID;

			pkcs11Module.C_GetAttributeValue(session.getSessionHandle(),
					handles[i], template);
			byte[] idBytes = (byte[]) template[0].pValue;
			logger.info(javax.xml.bind.DatatypeConverter
					.printHexBinary(idBytes));
			// The comparison is an exact string match; for example, ID bytes 0x0A 0xFF give
			// "0AFF".
			if (certId.compareTo(javax.xml.bind.DatatypeConverter
					.printHexBinary(idBytes)) != 0) {
				continue;
			}
			logger.info("Delete cert: " + javax.xml.bind.DatatypeConverter
					.printHexBinary(idBytes));
			pkcs11Module.C_DestroyObject(session.getSessionHandle(), handles[i]);
		}
	}

	/**
	 * Reads the vendor label attribute of one object by handle and decodes it with the default
	 * charset. Returns null on a wrapper error or when the value cannot be turned into a string.
	 */
	private static String readObjectLabel(long objectHandle) {
		try {
			PKCS11 pkcs11Module =
					module.getPKCS11Module();
			CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[1];
			template[0] = new CK_ATTRIBUTE();
			template[0].type = vendorLabelType;
			pkcs11Module.C_GetAttributeValue(
					session.getSessionHandle(), objectHandle, template);
			String label;
			try {
				byte[] labelBytes = (byte[]) template[0].pValue;
				label = new String(labelBytes);
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				return null;
			}
			return label;
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception ex) {
			logger.error(ex.getMessage(), ex);
			return null;
		}
	}
    
    /**
     * Only a successful login sets this flag, and it sets it to true.
     */
    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Registers a SunPKCS11 provider for the library and slot in token, then opens its PKCS11
     * KeyStore with pin. result.status is 0 when the library file is missing, 1 when no PKCS11
     * KeyStore is available, 2 when loading with the PIN fails, and 3 on success.
     */
    @Override
    public final TokenLoginResult initProvider(String pin, TextUtils token) {
        TokenLoginResult result = new TokenLoginResult();
        // Providers from an earlier call are removed under both names first, so a call for another
        // slot does not reuse the old one. SunPKCS11 names a configured provider "SunPKCS11-"
        // followed by the name given in the config.
        Security.removeProvider("SecureMetricST3");
        Security.removeProvider("SunPKCS11-SecureMetricST3");
        
        File f = new File(token.libraryPath);
        if (!f.exists()) {
            result.status = 0;
            return result;
        }
        
        // Example: library path /usr/lib/x.so with slot 1 gives three lines: name=,
        // library=/usr/lib/x.so and slot=1. The "--" prefix passed to configure marks the text as
        // inline configuration rather than a file name.
        String config = "name" + "=" + "SecureMetricST3" + "\n" + "library" + "=" + token.libraryPath + "\n" + "slot" + "=" + Long.toString(token.slotId);
        
        try {
            // A configure failure is only logged. KeyStore.getInstance below then fails when no
            // PKCS11 provider is installed, which gives status 1.
            Security.addProvider(Security.getProvider("SunPKCS11").configure("--" + config));
        } catch (Exception ex) {
            logger.error(ex);
        }
        try {
            keyStore = KeyStore.getInstance("PKCS11");
        } catch (Exception ex) {
            logger.error(ex);
            keyStore = null;
            result.status = 1;
            return result;
        }

        try {
            // Loading with a null stream and a password makes the PKCS11 KeyStore log in to the
            // token with that PIN. A rejected PIN surfaces as the IOException caught below.
            keyStore.load(null, pin.toCharArray());
            result.status = 3;
            keyStoreLoaded = true;
        } catch (IOException ex) {
            logger.error("Sai mat khau", ex);
            keyStore = null;
            result.status = 2;
        } catch (NoSuchAlgorithmException ex) {
            logger.error("Sai mat khau", ex);
            keyStore = null;
            result.status = 2;
        } catch (CertificateException ex) {
            logger.error("Sai mat khau", ex);
            keyStore = null;
            result.status = 2;
        }
        return result;

    }

    /**
     * Returns the shared static list itself, as filled by discoverTokens or loadConfiguredTokens.
     */
    @Override
    public final ArrayList getSlots() {
        return slotEntries;
    }
    
    /**
     * Builds a PrivateKeyEntry for each key alias in the KeyStore loaded by initProvider, pairing
     * the token key with its certificate chain. Entries that fail to build are logged and skipped.
     */
    @Override
    public final ArrayList getPrivateKeyEntries() {

        ArrayList arrayList = new ArrayList();

        Enumeration aliases;
        try {
            aliases = keyStore.aliases();

            while (aliases.hasMoreElements()) {
                String s = (String) aliases.nextElement();
                if (keyStore.isKeyEntry(s)) {
                    try {
                        // A null password is accepted here because load in initProvider has
                        // already logged in to the token.
                        arrayList.add(new KeyStore.PrivateKeyEntry(
                                (java.security.PrivateKey) keyStore.getKey(s, null),
                                keyStore.getCertificateChain(s)));
                    } catch (Exception ex) {
                        logger.error(ex);
                    }
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        return arrayList;

    }

    @Override
    public final KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * Logs out of the token through the SunPKCS11 provider, which is an AuthProvider. keyStore is
     * cleared only when the logout succeeds.
     */
    @Override
    public void close() {
        AuthProvider p = (AuthProvider) keyStore.getProvider();
        if (p != null) {
            try {
                p.logout();
                keyStore = null;
                keyStoreLoaded = false;
            } catch (LoginException ex) {
                logger.error(ex);
            }
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure, the cast to T is unchecked at runtime, so the original throwable is
        // thrown as it is. The RuntimeException return type lets callers write throw
        // sneakyThrow(t), which the compiler treats as ending the method.
        throw (T) thrown;
    }
}
