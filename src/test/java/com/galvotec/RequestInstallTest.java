package com.galvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tool.CertInfo;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.swing.JTable;

import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.io.pem.PemReader;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Send the extension request, then install the issued certificate. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RequestInstallTest {

    @After
    public void closeWindows() throws Exception {
        Ui.reset();
    }

    /**
     * Logs in with the correct PIN and returns the request screen that opens afterwards.
     */
    static SendCsrForm loggedIn() throws Exception {
        Ui.startAndLogin("12345678");
        return Ui.showing(SendCsrForm.class);
    }

    /**
     * Records are UTF-8 Properties keyed by the old certificate's hex serial plus a suffix such as
     * .phone, .cert or .installStatus.
     */
    static Properties serviceRecords() throws Exception {
        Properties p = new Properties();
        p.load(new FileReader(new File(System.getenv("STUB_STATE"), "bccs/records.properties"), StandardCharsets.UTF_8));
        return p;
    }

    @Test
    public void step1SendSignsOnTheTokenAndTheServiceIssues() throws Exception {
        SendCsrForm form = loggedIn();
        assertNotNull(form);
        assertEquals("the row in status 7 is chosen", 0, form.certTable.getSelectedRow());
        CertInfo cert = form.selectedCertRecord;
        String serial = cert.certificate.getSerialNumber().toString(16);

        // Five digits are refused: the phone must be ten digits starting with 0.
        Ui.edt(() -> form.phoneField.setText("09123"));
        Ui.click(form.sendRequestLabel);
        assertTrue(Ui.said("Số điện thoại di động phải là 10 số định dạng 0xxxxxxxxx"));

        Ui.edt(() -> form.phoneField.setText("0912345678"));
        Ui.answer(1, 0);
        Ui.click(form.sendRequestLabel);
        assertTrue(Ui.said("Quý khách có chắc chắn gửi yêu cầu cấp bù chứng thư số?"));
        assertTrue(Ui.said("Gửi yêu cầu thành công."));
        // requestSent may still be null, so Boolean.TRUE.equals is used to avoid unboxing null
        // while polling.
        assertTrue("Đóng marks the request sent", Ui.waitFor(() -> Boolean.TRUE.equals(cert.requestSent), 10000));

        PKCS10CertificationRequest csr;
        // The form keeps the request as PEM text; PemReader extracts its DER content for
        // BouncyCastle.
        try (PemReader pem = new PemReader(new StringReader(form.toolCap.csr))) {
            csr = new PKCS10CertificationRequest(pem.readPemObject().getContent());
        }
        assertEquals("CN=ABC,L=HN,C=VN", csr.getSubject().toString());
        // Verifying with the request's own public key shows that the signature made on the token
        // through SignatureEngine is a valid signature for this request.
        assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo())));
        Properties records = serviceRecords();
        assertEquals("0912345678", records.getProperty(serial + ".phone"));
        X509Certificate issued = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new java.io.ByteArrayInputStream(Base64.getDecoder().decode(records.getProperty(serial + ".cert"))));
        // Equal encoded public keys tie the issued certificate to the key pair generated on the
        // token for this request.
        assertTrue("issued for the key made on the token",
                java.util.Arrays.equals(csr.getSubjectPublicKeyInfo().getEncoded(), issued.getPublicKey().getEncoded()));
        assertEquals("a 2048-bit key", 2048, ((java.security.interfaces.RSAPublicKey) issued.getPublicKey()).getModulus().bitLength());

        // A second send for the same certificate must produce a message instead of a new request.
        Ui.click(form.sendRequestLabel);
        assertTrue(Ui.said("Chứng thư số đã gửi yêu cầu cấp bù thành công!"));
    }

    @Test
    public void step2InstallWritesTheNewCertificateBesideItsKey() throws Exception {
        SendCsrForm form = loggedIn();
        // After step1, the service reports this certificate as issued but not installed, which is
        // status 6.
        assertEquals("issued, not installed", "6", form.selectedCertRecord.statusCode);
        String oldSerial = form.selectedCertRecord.certificate.getSerialNumber().toString(16);
        Ui.click(form.installCertLabel);
        InstallCertForm install = Ui.showing(InstallCertForm.class);
        assertNotNull(install);
        JTable table = Ui.field(install, "certTable");
        assertEquals(1, table.getRowCount());

        Ui.answer(1);
        Ui.click(install.installCtsLabel);
        assertTrue(Ui.said("Cài đặt chứng thư số thành công."));
        assertTrue("the table shows the new certificate", Ui.waitFor(() -> table.getRowCount() == 2, 10000));
        // installStatus 1 is the ImportStatus.SUCCESS value.
        assertEquals("1", serviceRecords().getProperty(oldSerial + ".installStatus"));

        List<CertInfo> certs = LoginForm.certInfoList;
        CertInfo old = certs.stream().filter(c -> c.certificate.getSerialNumber().toString(16).equals(oldSerial)).findFirst().get();
        assertEquals("installed", "1", old.statusCode);
        String objects = pkcs11Objects("-O");
        String newId = null;
        // Reads the certificate object for each ID in the listing and keeps the ID whose serial
        // equals the newSerial stored on the old entry; an ID with no certificate reads as empty
        // bytes and is skipped.
        for (String id : objects.split("\n")) {
            if (id.trim().startsWith("ID:")) {
                byte[] der = pkcs11("--read-object", "--type", "cert", "--id", id.trim().substring(3).trim());
                if (der.length > 0 && ((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                        new java.io.ByteArrayInputStream(der))).getSerialNumber().toString(16).equals(old.newSerial)) {
                    newId = id.trim().substring(3).trim();
                }
            }
        }
        assertNotNull("new certificate object on the token", newId);
        // The browser record is captured before the click, so the check expects exactly the guide
        // address appended after what was there.
        String browsed = Ui.record("BROWSER_STUB_RECORD");
        Ui.click(install.guideLinkLabel);
        assertTrue(Ui.waitFor(() -> StartTest.recorded("BROWSER_STUB_RECORD", browsed + "http://example-sign.example/tin-tuc/"), 10000));
        Ui.click(install.backLabel);
        assertTrue(Ui.waitFor(() -> !install.isVisible(), 5000));
        assertNotNull("back to the request screen", Ui.showing(SendCsrForm.class));
        // The listing must show a private key object whose ID, two lines further down, is the new
        // certificate's ID, meaning the certificate was written under its key's ID.
        assertTrue("beside its key", objects.matches("(?s).*Private Key Object[^\\n]*\\n[^\\n]*\\n\\s*ID:\\s*" + newId + "\\n.*"));
    }

    @Test
    public void step3TheRequestScreenLinksOldAndNewAndRefusesThem() throws Exception {
        SendCsrForm form = loggedIn();
        Ui.edt(() -> form.phoneField.setText("0912345678"));
        List<CertInfo> certs = LoginForm.certInfoList;
        // The old certificate's row is found by its status 1, because the row order is not fixed.
        int oldRow = "1".equals(certs.get(0).statusCode) ? 0 : 1;
        String newSerial = certs.get(oldRow).newSerial;
        String oldSerial = certs.get(oldRow).certificate.getSerialNumber().toString(16);
        // Clicking 5 pixels inside the row's second column selects that row the way a user would.
        Ui.click(form.certTable, 20, form.certTable.getCellRect(oldRow, 1, true).y + 5);
        javax.swing.JLabel message = Ui.field(form, "messageLabel");
        javax.swing.JLabel linked = Ui.field(form, "oldCertInfoLabel");
        assertTrue(Ui.waitFor(() -> message.getText().startsWith("Chứng thư số Quý khách chọn đã được cấp bù"), 5000));
        // The linked label shows the partner certificate: the new serial for the old row, and the
        // old serial for the new row.
        assertTrue(linked.getText().startsWith("Serial: " + newSerial + "."));
        Ui.click(form.sendRequestLabel);
        assertTrue(Ui.said("Vui lòng chọn Chứng thư số thuộc diện cấp bù!"));

        Ui.click(form.certTable, 20, form.certTable.getCellRect(1 - oldRow, 1, true).y + 5);
        assertTrue(Ui.waitFor(() -> message.getText().startsWith("Chứng thư số Quý khách chọn là chứng thư số mới"), 5000));
        assertTrue(linked.getText().startsWith("Serial: " + oldSerial + "."));

        Ui.click(form.backLabel);
        assertTrue(Ui.waitFor(() -> !form.isVisible(), 5000));
        assertNotNull("back to the login screen", Ui.showing(LoginForm.class));
    }

    static String pkcs11Objects(String... args) throws Exception {
        return new String(pkcs11(args), StandardCharsets.UTF_8);
    }

    /**
     * Runs pkcs11-tool logged in to TOKEN1 with the test PIN, discarding stderr, and returns
     * stdout, which is empty when the object is missing. The exit code is not checked. Stdout is
     * read fully before waitFor so that a full pipe cannot block the tool.
     */
    static byte[] pkcs11(String... args) throws Exception {
        List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList("pkcs11-tool", "--module",
                System.getenv("windir") + "\\system32\\viettel-ca.dll", "--token-label", "TOKEN1", "--login", "--pin", "12345678"));
        command.addAll(java.util.Arrays.asList(args));
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] out = p.getInputStream().readAllBytes();
        p.waitFor();
        return out;
    }
}
