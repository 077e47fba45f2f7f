/*
 * Drives InstallCertForm after a real token login, with answers from a FakeService. It checks
 * which certificates the install offers, which status value is reported to the service for each
 * import outcome, and how certificate objects land on the token, read back through pkcs11-tool.
 * Import outcomes are produced by calling the private importCertAction reflectively with chosen
 * certificate text. Each test closes all windows afterwards.
 */
package com.galvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tool.CertInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The rules the install rests on: which certificates are installed, and each import outcome reported. */
public class InstallRulesTest {

    /**
     * Closing windows after each test keeps a form left over from one test from being found by
     * Ui.showing in the next.
     */
    @After
    public void closeWindows() throws Exception {
        Ui.reset();
    }

    @Test
    public void installPicksStatusFiveAndSixAndReportsEachImportOutcome() throws Exception {
        SendCsrForm request = RequestInstallTest.loggedIn();
        Ui.click(request.installCertLabel);
        InstallCertForm install = Ui.showing(InstallCertForm.class);

        try (FakeService service = new FakeService()) {
            Ui.settings(service.url(), false);
            List<CertInfo> certs = CheckCertificatesTest.certs("02/10/2020", "02/10/2020", "02/10/2020");
            LoginForm.certInfoList = certs;
            // Four answers are taken in order. The three status checks get ERR_TOOL_019,
            // SUCCESS_TOOL_00 with a cert, and ERR_TOOL_004, and the wait below expects four
            // requests in all before the imports start.
            service.answer("errorCode", "ERR_TOOL_019").answer("errorCode", "SUCCESS_TOOL_00", "cert", "TkVX")
                    .answer("errorCode", "ERR_TOOL_004").answer("errorCode", "SUCCESS_TOOL_00");
            Ui.answer(0);
            Ui.click(install.installCtsLabel);
            // expiring gives every certificate serial BigInteger.TEN, so the hex serial is "a" and
            // the offer lists it twice, once for status 5 and once for status 6.
            String serial = certs.get(0).certificate.getSerialNumber().toString(16);
            assertTrue("statuses 5 and 6 offered", Ui.said("Hiện tại USB có 2 chứng thư số " + serial + ", " + serial));
            assertTrue(Ui.waitFor(() -> service.requests.size() == 4, 10000));

            // This certificate's key was generated off the token, so its import is expected to be
            // reported as IMPORT_ERROR (2).
            String noKey = Base64.getEncoder().encodeToString(certs.get(0).certificate.getEncoded());
            importing(install, noKey);
            assertTrue(Ui.said("Không tìm thấy cặp khóa tương ứng với CTS"));
            importing(install, "bm90IGEgY2VydGlmaWNhdGU=");
            // The fixture file lives under the directory named by STUB_STATE; it is imported
            // twice, and both imports must succeed.
            String fixture = Base64.getEncoder().encodeToString(Files.readAllBytes(new File(System.getenv("STUB_STATE"), "fixture/cert.der").toPath()));
            importing(install, fixture);
            importing(install, fixture);
            assertTrue(Ui.said("Cài đặt chứng thư số thành công.\n Serial chứng thư số mới là: "));
            // Requests 0 to 3 belong to the status checks and the install click, so 4 to 7 are the
            // four import reports; their status fields must read 2 3 1 1 in order.
            assertEquals("IMPORT_ERROR, CERT_ERROR, SUCCESS, SUCCESS", "2 3 1 1",
                    service.requests.subList(4, 8).stream().map(r -> r.get("status")).reduce((a, b) -> a + " " + b).get());
            String objects = RequestInstallTest.pkcs11Objects("-O", "--type", "cert");
            // Split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
            // number of "ID: 01" matches, which must stay 1 after two imports.
            assertEquals("a second import replaces the object with the same ID", 1, objects.split("ID:\\s+01\\b", -1).length - 1);
        }
    }

    @Test
    public void aCertificateWhoseInstallFailedIsInstalledOnRetry() throws Exception {
        SendCsrForm request = RequestInstallTest.loggedIn();
        Ui.click(request.installCertLabel);
        InstallCertForm install = Ui.showing(InstallCertForm.class);

        try (FakeService service = new FakeService()) {
            Ui.settings(service.url(), false);
            LoginForm.certInfoList = CheckCertificatesTest.certs("02/10/2020");
            byte[] fixture = Files.readAllBytes(new File(System.getenv("STUB_STATE"), "fixture/cert.der").toPath());
            // Deletes any certificate with ID 01 first, so the final byte comparison can only pass
            // if this install wrote it.
            RequestInstallTest.pkcs11("--delete-object", "--type", "cert", "--id", "01");
            // The status check gets ERR_TOOL_019 (status 5) carrying the fixture as the
            // certificate to install; request 1, the install report, must then show SUCCESS.
            service.answer("errorCode", "ERR_TOOL_019", "cert", Base64.getEncoder().encodeToString(fixture))
                    .answer("errorCode", "SUCCESS_TOOL_00");
            Ui.answer(1);
            Ui.click(install.installCtsLabel);
            assertTrue("status 5 is installed", Ui.said("Cài đặt chứng thư số thành công."));
            assertTrue(Ui.waitFor(() -> service.requests.size() == 3, 10000));
            assertEquals("SUCCESS", "1", service.requests.get(1).get("status"));
            assertTrue("the token holds it", Arrays.equals(fixture, RequestInstallTest.pkcs11("--read-object", "--type", "cert", "--id", "01")));
        }
    }

    @Test
    public void aChainIsWrittenWithAnIdForEachCertificate() throws Exception {
        SendCsrForm request = RequestInstallTest.loggedIn();
        Ui.click(request.installCertLabel);
        InstallCertForm install = Ui.showing(InstallCertForm.class);
        // The import text is the fixture's DER bytes followed by two self-signed certificates that
        // expire in 2030, all concatenated.
        java.io.ByteArrayOutputStream chain = new java.io.ByteArrayOutputStream();
        chain.write(Files.readAllBytes(new File(System.getenv("STUB_STATE"), "fixture/cert.der").toPath()));
        List<String> ids = new java.util.ArrayList<>();
        for (String day : new String[] {"01/01/2030", "02/01/2030"}) {
            java.security.cert.X509Certificate ca = CheckCertificatesTest.expiring(day);
            chain.write(ca.getEncoded());
            byte[] modulus = ((java.security.interfaces.RSAPublicKey) ca.getPublicKey()).getModulus().toByteArray();
            // Expected object IDs are the upper-case hex SHA-1 of each RSA modulus as toByteArray
            // gives it, which includes a leading zero byte when the top bit is set.
            ids.add(java.util.HexFormat.of().withUpperCase().formatHex(java.security.MessageDigest.getInstance("SHA-1").digest(modulus)));
        }
        try {
            importing(install, Base64.getEncoder().encodeToString(chain.toByteArray()));
            assertTrue(Ui.said("Cài đặt chứng thư số thành công."));
            for (String id : ids) {
                assertTrue("certificate " + id + " on the token", RequestInstallTest.pkcs11("--read-object", "--type", "cert", "--id", id).length > 0);
            }
        } finally {
            // The cleanup runs even after a failed assertion, so no extra certificate objects are
            // left on the token for later tests.
            for (String id : ids) {
                RequestInstallTest.pkcs11("--delete-object", "--type", "cert", "--id", id);
            }
        }
    }

    /**
     * Sets the certificate text on the form's toolService and runs the private importCertAction on
     * the event thread, as a click would; reflection failures are rethrown as
     * IllegalStateException.
     */
    private static void importing(InstallCertForm form, String cert) throws Exception {
        Method action = InstallCertForm.class.getDeclaredMethod("importCertAction");
        action.setAccessible(true);
        Ui.edt(() -> {
            form.toolService.certContent = cert;
            try {
                action.invoke(form);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        });
    }
}
