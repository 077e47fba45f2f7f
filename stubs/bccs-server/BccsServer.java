/*
 * Stand-in for the certificate service (BCCS) that the program's BccsClient talks to. It keeps
 * its own state in a folder (a test CA made on first start, and per certificate: challenge,
 * extended expiry, issued certificate, install outcome) and computes every answer from that state
 * and the request. Wire format: form fields in (action=...), key=value lines out.
 *
 *   java -cp <bcprov:bcpkix> BccsServer.java serve <stateDir> <port>
 *   java -cp <bcprov:bcpkix> BccsServer.java fixture <stateDir> <outDir>   (token fixture key + cert)
 *
 * Switches in <stateDir>/settings.properties, off by default: toolInactive, newerVersion.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.*;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.io.pem.PemReader;

public class BccsServer {

    static final String EXTENSION_DAY = "2020-10-02";
    static Path home;
    static PrivateKey caKey;
    static X509Certificate caCert;

    public static void main(String[] args) throws Exception {
        home = Paths.get(args[1]);
        Files.createDirectories(home);
        loadOrCreateCa();
        if ("fixture".equals(args[0])) {
            writeFixture(Paths.get(args[2]));
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[2])), 0);
        server.createContext("/bccs", BccsServer::handle);
        server.start();
        System.out.println("BCCS stand-in on 127.0.0.1:" + args[2]);
    }

    static void loadOrCreateCa() throws Exception {
        Path key = home.resolve("ca.key"), crt = home.resolve("ca.crt");
        if (!Files.exists(key)) {
            KeyPair pair = newRsaKey();
            X509Certificate cert = issue("CN=Stub RootCA", pair.getPublic(), pair.getPrivate(), "CN=Stub RootCA",
                    new Date(System.currentTimeMillis() - 3650L * 86400000), new Date(System.currentTimeMillis() + 3650L * 86400000));
            Files.write(key, pair.getPrivate().getEncoded());
            Files.write(crt, cert.getEncoded());
        }
        caKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(key)));
        caCert = parse(Files.readAllBytes(crt));
    }

    static KeyPair newRsaKey() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        return gen.generateKeyPair();
    }

    static X509Certificate issue(String subject, PublicKey key, PrivateKey signer, String issuer, Date from, Date to) throws Exception {
        BigInteger serial = new BigInteger(64, new SecureRandom()).add(BigInteger.ONE);
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), serial, from, to, new X500Name(subject), key);
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
    }

    static X509Certificate parse(byte[] der) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /** A key and a certificate from this CA that expires on the extension day, for the token. */
    static void writeFixture(Path out) throws Exception {
        Files.createDirectories(out);
        KeyPair pair = newRsaKey();
        Date to = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(EXTENSION_DAY + " 12:00:00");
        X509Certificate cert = issue("CN=Cong Ty Mau,UID=MST:0101234567", pair.getPublic(), caKey,
                caCert.getSubjectX500Principal().getName(), new Date(to.getTime() - 730L * 86400000), to);
        Files.write(out.resolve("key.der"), pair.getPrivate().getEncoded());
        Files.write(out.resolve("pub.der"), pair.getPublic().getEncoded());
        Files.write(out.resolve("cert.der"), cert.getEncoded());
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> in = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                in.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Properties out = new Properties();
        try {
            answer(in, out);
        } catch (Exception ex) {
            out.setProperty("errorCode", "ERR_TOOL_999");
            out.setProperty("description", "Request not readable: " + ex);
        }
        StringWriter text = new StringWriter();
        out.store(text, null);
        byte[] body = text.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
        System.out.println(in.get("action") + " -> " + out.getProperty("errorCode"));
    }

    static Properties load(String name) throws IOException {
        Properties p = new Properties();
        Path file = home.resolve(name);
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                p.load(r);
            }
        }
        return p;
    }

    static void save(Properties p, String name) throws IOException {
        try (Writer w = Files.newBufferedWriter(home.resolve(name), StandardCharsets.UTF_8)) {
            p.store(w, "BCCS stand-in state");
        }
    }

    static void answer(Map<String, String> in, Properties out) throws Exception {
        Properties settings = load("settings.properties");
        Properties records = load("records.properties");
        String action = in.get("action");
        boolean sending = "sendCsr".equals(action);
        if (Boolean.parseBoolean(settings.getProperty("toolInactive"))) {
            out.setProperty("errorCode", sending ? "ERR_ACTIVE_TOOL_CAP_BU" : "ERR_ACTIVE_TOOL");
            return;
        }
        if (Boolean.parseBoolean(settings.getProperty("newerVersion"))) {
            out.setProperty("errorCode", "ERR_VERSION_TOOL_CAP_BU");
            out.setProperty("versionToolWindow", "2.0;" + settings.getProperty("newerVersionNote", "stand-in"));
            out.setProperty("linkDownloadWindow", "http://127.0.0.1/win/setup-2.0.exe;http://127.0.0.1/download/setup-2.0");
            return;
        }
        X509Certificate cert = parse(Base64.getMimeDecoder().decode(in.getOrDefault("cert", "")));
        if (in.containsKey("status")) {
            // the install outcome, reported for a certificate this service issued
            String old = records.getProperty("issued." + cert.getSerialNumber().toString(16));
            if (old == null) {
                out.setProperty("errorCode", "ERR_TOOL_027");
                out.setProperty("description", "Certificate not issued by this service");
                return;
            }
            records.setProperty(old + ".installStatus", in.get("status"));
            save(records, "records.properties");
            out.setProperty("errorCode", "SUCCESS_TOOL_00");
            return;
        }
        String key = cert.getSerialNumber().toString(16);
        boolean eligible = cert.getIssuerX500Principal().equals(caCert.getSubjectX500Principal())
                && new SimpleDateFormat("yyyy-MM-dd").format(cert.getNotAfter()).equals(EXTENSION_DAY);
        if (!eligible) {
            out.setProperty("errorCode", "ERR_TOOL_026");
            out.setProperty("description", "Certificate not eligible for extension");
            return;
        }
        if (sending) {
            sendCsr(in, cert, key, records, out);
            save(records, "records.properties");
            return;
        }
        String status = records.getProperty(key + ".installStatus");
        String issued = records.getProperty(key + ".cert");
        if ("1".equals(status)) {
            out.setProperty("errorCode", "ERR_TOOL_030");
            out.setProperty("serialCtsNew", parse(Base64.getDecoder().decode(issued)).getSerialNumber().toString(16));
            out.setProperty("serialCtsOld", key);
        } else if (status != null) {
            out.setProperty("errorCode", "ERR_TOOL_019");
            out.setProperty("cert", issued);
        } else if (issued != null) {
            out.setProperty("errorCode", "SUCCESS_TOOL_00");
            out.setProperty("cert", issued);
        } else {
            byte[] challenge = new byte[32];
            new SecureRandom().nextBytes(challenge);
            Date extended = new Date(cert.getNotAfter().getTime() + 730L * 86400000);
            records.setProperty(key + ".challenge", Base64.getEncoder().encodeToString(challenge));
            records.setProperty(key + ".timeExtend", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(extended));
            save(records, "records.properties");
            out.setProperty("errorCode", "SUCCESS_TOOL_00");
            out.setProperty("dataRandom", records.getProperty(key + ".challenge"));
            out.setProperty("timeExtend", records.getProperty(key + ".timeExtend"));
        }
    }

    static void sendCsr(Map<String, String> in, X509Certificate cert, String key, Properties records, Properties out) throws Exception {
        String challenge = records.getProperty(key + ".challenge");
        if (records.getProperty(key + ".cert") != null) {
            fail(out, "ERR_TOOL_009", "A request for this certificate was already accepted");
            return;
        }
        if (challenge == null) {
            fail(out, "ERR_TOOL_004", "No challenge was given for this certificate");
            return;
        }
        Signature check = Signature.getInstance("SHA1withRSA");
        check.initVerify(cert.getPublicKey());
        check.update(Base64.getDecoder().decode(challenge));
        boolean signed;
        try {
            signed = check.verify(Base64.getMimeDecoder().decode(in.getOrDefault("signature", "")));
        } catch (SignatureException ex) {
            signed = false;
        }
        if (!signed) {
            fail(out, "ERR_TOOL_010", "The challenge signature does not verify with the certificate's key");
            return;
        }
        PKCS10CertificationRequest csr;
        try (PemReader pem = new PemReader(new StringReader(in.getOrDefault("csr", "")))) {
            csr = new PKCS10CertificationRequest(pem.readPemObject().getContent());
        } catch (Exception ex) {
            fail(out, "ERR_TOOL_011", "The CSR cannot be read");
            return;
        }
        if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo()))) {
            fail(out, "ERR_TOOL_011", "The CSR signature does not verify");
            return;
        }
        if (!in.getOrDefault("phone", "").matches("0[0-9]{9}")) {
            fail(out, "ERR_TOOL_013", "The phone number must be 10 digits starting with 0");
            return;
        }
        PublicKey newKey = KeyFactory.getInstance("RSA").generatePublic(
                new java.security.spec.X509EncodedKeySpec(csr.getSubjectPublicKeyInfo().getEncoded()));
        Date until = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(records.getProperty(key + ".timeExtend"));
        X509Certificate issued = issue(cert.getSubjectX500Principal().getName(), newKey, caKey,
                caCert.getSubjectX500Principal().getName(), new Date(), until);
        records.setProperty(key + ".csr", Base64.getEncoder().encodeToString(csr.getEncoded()));
        records.setProperty(key + ".phone", in.get("phone"));
        records.setProperty(key + ".cert", Base64.getEncoder().encodeToString(issued.getEncoded()));
        records.setProperty("issued." + issued.getSerialNumber().toString(16), key);
        out.setProperty("errorCode", "SUCCESS_TOOL_00");
    }

    static void fail(Properties out, String code, String description) {
        out.setProperty("errorCode", code);
        out.setProperty("description", description);
    }
}
