/*
 * Checks how SendCsrForm.sendCsrToBccs reacts to each answer a FakeService gives. It calls the
 * method on the event thread, then reads its boolean, the dialog texts Ui collected and which
 * windows are still showing. Each answer is queued on the service before the call that consumes
 * it. A second test writes onto the token a certificate whose key is not there, then expects that
 * no sendCsr request ever reaches the service.
 */
package com.galvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rule the send rests on: how sendCsrToBccs handles each answer of the service. */
public class SendAnswersTest {

    @Test
    public void eachServiceAnswerToASend() throws Exception {
        SendCsrForm form = RequestInstallTest.loggedIn();
        try (FakeService service = new FakeService()) {
            Ui.settings(service.url(), false);
            // Swing components are set on the event thread; loggedIn supplies a form already past
            // the login.
            Ui.edt(() -> form.phoneField.setText("0912345678"));

            // A reply with no errorCode is expected to be reported as a connection failure.
            service.answer("description", "no code");
            assertFalse(send(form));
            assertTrue(Ui.said("Có lỗi xảy ra trong quá trình gửi CSR tới hệ thống.\nVui lòng kiểm tra kết nối Internet."));
            service.answer("errorCode", "ERR_TOOL_013", "description", "The phone number must be 10 digits");
            assertFalse(send(form));
            assertTrue(Ui.said("- Mã lỗi: ERR_TOOL_013\n- Mô tả lỗi: The phone number must be 10 digits"));
            // Only this answer makes send return true. The third recorded request (index 2, after
            // the two failures) must carry the typed phone.
            service.answer("errorCode", "SUCCESS_TOOL_00");
            assertTrue(send(form));
            assertEquals("0912345678", service.requests.get(2).get("phone"));
            String gone;
            // A service is opened and closed at once, so its address refuses connections. send
            // must then return false; an exception would fail the test through invokeAndWait.
            try (FakeService closed = new FakeService()) {
                gone = closed.url();
            }
            Ui.settings(gone, false);
            assertFalse("a failed call is no success", send(form));
            Ui.settings(service.url(), false);

            // The upgrade answer must show the maintenance message and hide the form; the version
            // answer must open NotifiVersionToolDialog.
            service.answer("errorCode", "ERR_ACTIVE_TOOL_CAP_BU");
            assertFalse(send(form));
            assertTrue(Ui.said("Hệ thống đang thực hiện nâng cấp. Quý khách vui lòng trở lại sau ít phút"));
            assertFalse(form.isVisible());
            service.answer("errorCode", "ERR_VERSION_TOOL_CAP_BU");
            assertFalse(send(form));
            assertNotNull(Ui.showing(NotifiVersionToolDialog.class));
        }
    }

    @Test
    public void aCertificateWithoutItsKeyOnTheTokenIsNotSent() throws Exception {
        // expiring gives a certificate ending on that date with no key on the token. It is written
        // under id 99 so that finally can delete exactly that object.
        java.security.cert.X509Certificate keyless = CheckCertificatesTest.expiring("02/10/2020");
        java.io.File der = java.io.File.createTempFile("keyless", ".der");
        java.nio.file.Files.write(der.toPath(), keyless.getEncoded());
        RequestInstallTest.pkcs11("--write-object", der.getPath(), "--type", "cert", "--id", "99");
        try (FakeService service = new FakeService()) {
            LoginForm login = Ui.startToLogin(false);
            Ui.settings(service.url(), false);
            // Six success answers carrying a Base64 challenge are queued for the requests made
            // between the login and the send.
            for (int i = 0; i < 6; i++) {
                service.answer("errorCode", "SUCCESS_TOOL_00", "dataRandom", "ZGF0YQ==");
            }
            javax.swing.JComboBox usb = Ui.field(login, "usbComboBox");
            // If index 1 is not chosen within 5 s, waitFor just returns false and the login goes
            // ahead anyway.
            Ui.waitFor(() -> usb.getSelectedIndex() == 1, 5000);
            Ui.login(login, "12345678");
            SendCsrForm form = Ui.showing(SendCsrForm.class);
            java.util.List<com.tool.CertInfo> certs = LoginForm.certInfoList;
            int row = 0;
            // The table rows follow LoginForm.certInfoList, so the keyless certificate's index
            // there is the row to click. If it is absent, get throws once row passes the end.
            while (!certs.get(row).certificate.equals(keyless)) {
                row++;
            }
            // Clicks 5 px below the top of that row's cell in column 1, 20 px from the table's
            // left edge.
            Ui.click(form.certTable, 20, form.certTable.getCellRect(row, 1, true).y + 5);
            assertTrue(Ui.waitFor(() -> keyless.equals(form.selectedCertRecord.certificate), 5000));
            Ui.edt(() -> form.phoneField.setText("0912345678"));
            // Choose option 1 in the next option dialog, which is the confirmation checked just
            // below.
            Ui.answer(1);
            Ui.click(form.sendRequestLabel);
            assertTrue(Ui.said("Quý khách có chắc chắn gửi yêu cầu cấp bù chứng thư số?"));
            // A full 5 s with no sendCsr request shows the form stopped before sending.
            assertFalse("nothing signed with another key is sent", Ui.waitFor(() -> service.requests.stream()
                    .anyMatch(r -> "sendCsr".equals(r.get("action"))), 5000));
        } finally {
            // Runs in finally so the extra certificate never stays on the token for later tests;
            // reset then closes this test's windows.
            RequestInstallTest.pkcs11("--delete-object", "--type", "cert", "--id", "99");
            Ui.reset();
        }
    }

    private static boolean send(SendCsrForm form) throws Exception {
        boolean[] sent = new boolean[1];
        // The result leaves the lambda through a one-element array, since a lambda cannot assign a
        // local; invokeAndWait ensures it is set before it is read.
        Ui.edt(() -> sent[0] = form.sendCsrToBccs());
        return sent[0];
    }
}
