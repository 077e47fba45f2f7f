/*
 * Opens each screen through its own main and checks that it shows with the expected title, then
 * tests CertUtils: the signature its main prints, and what sign returns when checked against RSA
 * keys. The screen test runs as one sequence on the settings written first. The link clicks are
 * checked by reading the file that the BROWSER_STUB_RECORD environment variable names, through
 * StartTest.recorded.
 */
package com.galvotec;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.utils.CertUtils;

import java.awt.Window;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.Test;

/** Each screen opened alone by its own main, and CertUtils. */
public class ScreensTest {

    @Test
    public void eachMainOpensItsScreen() throws Exception {
        // Writes configs/system.properties and configs/bccs.properties into the working directory
        // before any screen starts, using the address taken from ../../configs/bccs.properties.
        Ui.settings(Ui.serviceUrl(), false);
        WaitingDialog.main(null);
        check(WaitingDialog.class, "Phần mềm cấp bù thời hạn chứng thư số");
        GuideForm.main(null);
        GuideForm guide = Ui.showing(GuideForm.class);
        Ui.click(guide.startButtonLabel);
        // The click was only queued with invokeLater, and this empty invokeAndWait lets it run
        // first, so the assertion below sees its effect.
        Ui.edt(() -> { });
        assertTrue("with no tool to open the login, the guide stays", guide.isShowing());
        LoginForm.main(null);
        check(LoginForm.class, "Phần mềm cấp bù thời hạn chứng thư số");
        SendCsrForm.main(null);
        check(SendCsrForm.class, "Phần mềm cấp bù thời hạn chứng thư số");
        InstallCertForm.main(null);
        check(InstallCertForm.class, "Phần mềm cấp bù thời hạn chứng thư số");
        NotifiVersionToolDialog.main(null);
        assertNotNull(Ui.showing(NotifiVersionToolDialog.class));
        // Two addresses joined by ';'. The test expects the new-version link to open the second
        // one, whose path is then looked for in the record.
        com.tool.ToolCapCtsBCCS.versionDownloadLink = "http://127.0.0.1/win/setup-3.0.exe;http://127.0.0.1/download/notice-3.0";
        NotificationDialog.main(null);
        NotificationDialog notification = Ui.showing(NotificationDialog.class);
        Ui.click(notification.newVersionLinkLabel);
        // The click runs later on the event thread, so the record is polled every 100 ms for up to
        // 10 s. recorded gives false while the file cannot be read.
        assertTrue(Ui.waitFor(() -> StartTest.recorded("BROWSER_STUB_RECORD", "/download/notice-3.0"), 10000));

        Ui.click(notification.guideLinkLabel);
        assertTrue(Ui.waitFor(() -> StartTest.recorded("BROWSER_STUB_RECORD", "/ho-tro/huong-dan-cai-dat-cts"), 10000));
    }

    /** The screen shows with its launcher's title. (Its position is not read: under Xvfb with no
     * window manager, X may report a new frame at 0,0 after the launcher centred it.) */
    private static <T extends Window> T check(Class<T> type, String title) {
        // showing waits up to 20 s and gives null if no window of that type shows, which the next
        // assertion reports under the class's simple name.
        T screen = Ui.showing(type);
        assertNotNull(type.getSimpleName(), screen);
        // The title is polled for up to 5 s and compared by prefix, so a screen may add text after
        // it; StartTest expects a name and version after this same prefix.
        assertTrue(type.getSimpleName(), Ui.waitFor(() -> titleOf(screen).startsWith(title), 5000));
        return screen;
    }

    private static String titleOf(Window w) {
        // Only JFrame and JDialog titles are read here; any other window gives "", which fails the
        // prefix check.
        return w instanceof JFrame ? ((JFrame) w).getTitle() : w instanceof JDialog ? ((JDialog) w).getTitle() : "";
    }

    @Test
    public void mainSignsItsSampleWithAKeyOfItsOwn() throws Exception {
        // System.out is swapped for a UTF-8 buffer while CertUtils.main runs and is restored in
        // finally even if main throws, so later output still reaches the console.
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(printed, true, "UTF-8"));
        try {
            CertUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // (?s) lets .* span lines. The output must start with DATA SIGNED:, then at least 300
        // Base64 characters, optional padding and a line break. A 256-byte signature gives 342
        // such characters plus ==; a 128-byte one gives only 170 and fails.
        assertTrue(printed.toString("UTF-8").matches("(?s)DATA SIGNED:[A-Za-z0-9+/]{300,}=*\\R.*"));
    }

    @Test
    public void signGivesASignatureOnlyTheMatchingKeyVerifies() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        // A second pair, so the test can show that a foreign public key rejects the signature.
        KeyPair other = gen.generateKeyPair();
        String data = "27561$1$01470147$ký";
        // sign takes the private key as Base64 of its PKCS#8 encoding and returns Base64, so both
        // sides are converted here.
        byte[] signature = Base64.getDecoder().decode(CertUtils.sign(data, Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded())));

        Signature check = Signature.getInstance("SHA1withRSA");
        check.initVerify(pair.getPublic());
        // The check assumes sign hashes the ISO-8859-1 bytes of the data. ý is outside ASCII, so
        // another encoding would give other bytes and a failed verify.
        check.update(data.getBytes("ISO-8859-1"));
        assertTrue(check.verify(signature));
        // initVerify resets the Signature, so the same data is fed again before the check with the
        // other pair's public key.
        check.initVerify(other.getPublic());
        check.update(data.getBytes("ISO-8859-1"));
        assertTrue(!check.verify(signature));
    }
}
