package com.galvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rule job 5 rests on: how sendCsrToBccs handles each answer of the service. */
public class SendAnswersTest {

    @Test
    public void eachServiceAnswerToASend() throws Exception {
        SendCsrForm form = RequestInstallTest.loggedIn();
        try (FakeService service = new FakeService()) {
            Ui.settings(service.url(), false);
            Ui.edt(() -> form.phoneField.setText("0912345678"));

            service.answer("description", "no code");
            assertFalse(send(form));
            assertTrue(Ui.said("Có lỗi xảy ra trong quá trình gửi CSR tới hệ thống.\nVui lòng kiểm tra kết nối Internet."));
            service.answer("errorCode", "ERR_TOOL_013", "description", "The phone number must be 10 digits");
            assertFalse(send(form));
            assertTrue(Ui.said("- Mã lỗi: ERR_TOOL_013\n- Mô tả lỗi: The phone number must be 10 digits"));
            service.answer("errorCode", "SUCCESS_TOOL_00");
            assertTrue(send(form));
            assertEquals("0912345678", service.requests.get(2).get("phone"));

            service.answer("errorCode", "ERR_ACTIVE_TOOL_CAP_BU");
            assertFalse(send(form));
            assertTrue(Ui.said("Hệ thống đang thực hiện nâng cấp. Quý khách vui lòng trở lại sau ít phút"));
            assertFalse(form.isVisible());
            service.answer("errorCode", "ERR_VERSION_TOOL_CAP_BU");
            assertFalse(send(form));
            assertNotNull(Ui.showing(NotifiVersionToolDialog.class));
        }
    }

    private static boolean send(SendCsrForm form) throws Exception {
        boolean[] sent = new boolean[1];
        Ui.edt(() -> sent[0] = form.sendCsrToBccs());
        return sent[0];
    }
}
