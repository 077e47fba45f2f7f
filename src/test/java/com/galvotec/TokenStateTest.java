/*
 * Drives the login against two token states: a fresh SoftHSM token holding no certificate, which
 * softhsm2-util creates and deletes around its test, and the usual token after repeated wrong
 * PINs. After each test every window is disposed and Ui's collected messages are cleared.
 */
package com.galvotec;

import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Test;

/** The login's token messages: a token without a certificate of the tool's kind, and a locked PIN. */
public class TokenStateTest {

    @After
    public void closeWindows() throws Exception {
        Ui.reset();
    }

    @Test
    public void aTokenWithoutCertificateIsRefused() throws Exception {
        run("softhsm2-util", "--init-token", "--free", "--label", "EMPTY", "--pin", "11112222", "--so-pin", "87654321");
        try {
            LoginForm form = Ui.startToLogin(false);
            JComboBox usb = Ui.field(form, "usbComboBox");
            // Waits up to 5 s for three entries, then picks the entry whose text contains EMPTY,
            // whatever its index.
            Ui.waitFor(() -> usb.getItemCount() == 3, 5000);
            Ui.edt(() -> {
                for (int i = 1; i < usb.getItemCount(); i++) {
                    if (((String) usb.getItemAt(i)).contains("EMPTY")) {
                        usb.setSelectedIndex(i);
                    }
                }
            });
            Ui.login(form, "11112222");
            assertTrue(Ui.said("USB Token không có chứng thư số, vui lòng chọn USB Token khác!"));
        } finally {
            run("softhsm2-util", "--delete-token", "--token", "EMPTY");
        }
    }

    @Test
    public void fiveWrongPinsLockTheToken() throws Exception {
        LoginForm form = Ui.startAndLogin("00000000");
        // Counting the first login, these make six wrong PINs: 00000000, then 00000001 to
        // 00000005, 700 ms apart.
        for (int i = 1; i < 6; i++) {
            Ui.login(form, "0000000" + i);
            Ui.sleep(700);
        }
        assertTrue(Ui.said("USB Token đã bị khóa."));
    }

    private static void run(String... command) throws Exception {
        new ProcessBuilder(command).inheritIO().start().waitFor();
    }
}
