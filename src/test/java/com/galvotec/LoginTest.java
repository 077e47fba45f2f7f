/*
 * Drives LoginForm through the Ui helpers against the token module. It covers automatic token
 * selection, the PIN length rule, the messages for a wrong, empty or missing choice, a refresh
 * with the module file moved away, the busy state after a failed login, and the start-with-OS box.
 * That box is checked both through a command stub's record and through configs/system.properties.
 * Windows are closed after each test.
 */
package com.galvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tool.CertInfo;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

/** The login screen and start with the OS. */
public class LoginTest {

    @After
    public void closeWindows() throws Exception {
        Ui.reset();
    }

    @Test
    public void loginReadsTheTokenAndOpensTheRequestScreen() throws Exception {
        LoginForm form = Ui.startToLogin(false);
        JComboBox usb = Ui.field(form, "usbComboBox");
        // Index 0 is the placeholder entry, so index 1 means the single token was picked without
        // user action.
        assertTrue("the only token is chosen", Ui.waitFor(() -> usb.getSelectedIndex() == 1, 5000));
        assertTrue(((String) usb.getSelectedItem()).matches("1 - V0 - TOKEN1 *"));
        // Runs of two or more dashes are collapsed before comparing, so the check does not depend
        // on the placeholder's padding.
        assertEquals("- Lựa chọn USB -", ((String) usb.getItemAt(0)).replaceAll("-{2,}", "-").trim());
        assertTrue(form.pinField.isEnabled());

        Ui.edt(() -> form.pinField.setText("1234567"));
        // The key event makes the form re-check the PIN: seven characters keep login disabled,
        // while eight, as in the other tests, enable it.
        Ui.key(form.pinField, KeyEvent.VK_7);
        assertTrue("7 characters leave login off", Ui.waitFor(() -> !form.loginButton.isEnabled(), 5000));
        Ui.key(form.pinField, KeyEvent.VK_ENTER);
        Ui.login(form, "12345678");

        SendCsrForm request = Ui.showing(SendCsrForm.class);
        assertNotNull("request screen", request);
        assertTrue(Ui.waitFor(() -> !form.isVisible(), 5000));
        List<CertInfo> certs = LoginForm.certInfoList;
        assertEquals(1, certs.size());
        // Status 7 with eligibility "Có" comes from the service answer, as in
        // CheckCertificatesTest.
        assertEquals("asked the service: not requested yet", "7", certs.get(0).statusCode);
        assertEquals("Có", certs.get(0).eligible);
        // The success path must raise no message dialog at all.
        assertTrue(Ui.messages.isEmpty());
    }

    @Test
    public void loginMessages() throws Exception {
        LoginForm form = Ui.startAndLogin("87654321");
        JComboBox usb = Ui.field(form, "usbComboBox");
        assertTrue(Ui.said("Đăng nhập không thành công. Quý khách vui lòng kiểm tra lại Mã PIN."));
        assertEquals("Mã PIN không đúng", ((JLabel) Ui.field(form, "pinErrorLabel")).getText());

        Ui.edt(() -> form.pinField.setText(""));
        Ui.edt(form::loginAction);
        assertTrue(Ui.said("Quý khách chưa nhập Mã PIN."));

        Ui.edt(() -> usb.setSelectedIndex(0));
        assertFalse("no token chosen: PIN off", form.pinField.isEnabled());
        Ui.edt(form::loginAction);
        assertTrue(Ui.said("Quý khách chưa lựa chọn USB"));

        // Moving the module file aside makes the refresh find no token; the finally block restores
        // it so later tests still see the token.
        File driver = new File(System.getenv("windir") + "\\system32\\viettel-ca.dll");
        File away = new File(driver.getPath() + ".away");
        assertTrue(driver.renameTo(away));
        try {
            Ui.click(form.refreshButton);
            assertTrue(Ui.said("Không tìm thấy USB"));
        } finally {
            away.renameTo(driver);
        }
        Ui.click(form.backButton);
        assertNotNull(Ui.showing(GuideForm.class));
        assertTrue(Ui.waitFor(() -> !form.isVisible(), 5000));
    }

    @Test
    public void aLoginThatFailsEndsTheBusyState() throws Exception {
        LoginForm form = Ui.startToLogin(false);
        JComboBox usb = Ui.field(form, "usbComboBox");
        assertTrue(Ui.waitFor(() -> usb.getSelectedIndex() == 1, 5000));
        try (FakeService service = new FakeService()) {
            Ui.settings(service.url(), false);
            Ui.edt(() -> form.pinField.setText("12345678"));
            Ui.key(form.pinField, KeyEvent.VK_8);
            assertTrue(Ui.waitFor(form.loginButton::isEnabled, 5000));
            Ui.click(form.loginButton);
            // No answer is queued, so the reply carries no errorCode; the login must fail after
            // exactly this one request.
            assertTrue("an answer without a code throws in the login", Ui.waitFor(() -> service.requests.size() == 1, 10000));
            // Running an empty task on the event thread waits until the events queued by the
            // failed login have been handled before the dialog check.
            Ui.edt(() -> { });
            assertTrue("waiting dialog hidden", Ui.waitFor(() -> java.util.Arrays.stream(java.awt.Window.getWindows())
                    .noneMatch(w -> w instanceof WaitingDialog && w.isShowing()), 5000));
        }
    }

    @Test
    public void startWithTheOsBox() throws Exception {
        LoginForm form = Ui.startToLogin(true);
        assertTrue(form.startOsCheckBox.isVisible());
        assertTrue(form.startOsCheckBox.isSelected());
        Ui.edt(form.startOsCheckBox::doClick);
        // Unticking must remove the startup entry from the command stub's record, and ticking
        // again must add it back; each change is also saved as isConfigToolStartupOs.
        assertTrue(Ui.waitFor(() -> !StartTest.recorded("CMD_STUB_RECORD", "Viettel-CA Cap bu Thoi han Chung thu so="), 10000));
        assertTrue(Ui.waitFor(() -> saved().contains("isConfigToolStartupOs=false"), 5000));
        Ui.edt(form.startOsCheckBox::doClick);
        assertTrue(Ui.waitFor(() -> StartTest.recorded("CMD_STUB_RECORD", "Viettel-CA Cap bu Thoi han Chung thu so="), 10000));
        assertTrue(Ui.waitFor(() -> saved().contains("isConfigToolStartupOs=true"), 5000));
    }

    /**
     * Returns "" when the file is missing or unreadable, so waitFor keeps polling instead of
     * failing on an exception.
     */
    static String saved() {
        try {
            return new String(java.nio.file.Files.readAllBytes(new File("configs/system.properties").toPath()), "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
