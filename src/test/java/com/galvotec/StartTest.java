/*
 * Starts the program through ToolCapCtsBCCS.main and checks what the start does: the guide screen,
 * the waiting dialog, and entries in the files that CMD_STUB_RECORD and BROWSER_STUB_RECORD name.
 * It then presses Start on the guide and expects the login screen with its full title.
 */
package com.galvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tool.ToolCapCtsBCCS;

import org.junit.Test;

/** The program's start and the guide screen. */
public class StartTest {

    @Test
    public void startShowsTheGuideAndStartOpensTheLogin() throws Exception {
        Ui.settings(Ui.serviceUrl(), false);
        ToolCapCtsBCCS.main(new String[0]);

        GuideForm guide = Ui.showing(GuideForm.class);
        assertNotNull("guide screen", guide);
        // Displayable but not showing means the dialog still exists and is hidden, not disposed;
        // waitFor allows 10 s.
        assertTrue("waiting dialog shown, then hidden after the start", Ui.waitFor(() -> java.util.Arrays.stream(java.awt.Window.getWindows())
                .anyMatch(w -> w instanceof WaitingDialog && w.isDisplayable() && !w.isShowing()), 10000));
        assertTrue(Ui.waitFor(() -> recorded("CMD_STUB_RECORD", "Viettel-CA Cap bu Thoi han Chung thu so="), 10000));
        assertTrue(Ui.waitFor(() -> recorded("BROWSER_STUB_RECORD", "/tin-tuc/thong-bao-cap-nhat-thoi-han-chu-ky-so"), 10000));

        Ui.click(guide.startButtonLabel);
        LoginForm login = Ui.showing(LoginForm.class);
        assertNotNull("login screen", login);
        assertTrue(Ui.waitFor(() -> !guide.isVisible(), 5000));
        assertEquals("Phần mềm cấp bù thời hạn chứng thư số SampleSign phiên bản 1.0", login.getTitle());
    }

    /**
     * Any read failure, such as an unset variable (new File(null) throws), counts as not recorded,
     * so waitFor keeps polling.
     */
    static boolean recorded(String variable, String text) {
        try {
            return Ui.record(variable).contains(text);
        } catch (Exception ex) {
            return false;
        }
    }
}
