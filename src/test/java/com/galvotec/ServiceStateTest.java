/*
 * Logs in while the service has its newerVersion switch on, then again with toolInactive on. It
 * checks the version dialog, its two links and the tool's static flags. Each switch is turned off
 * in finally, because the service reads its settings on each request and a switch left on would
 * change later tests.
 */
package com.galvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tool.ToolCapCtsBCCS;

import javax.swing.JLabel;

import org.junit.Test;

/** What the login does when the service says the tool is out of date or inactive. */
public class ServiceStateTest {

    @Test
    public void aNewerVersionOpensTheVersionDialogThenInactiveSaysUpgrading() throws Exception {
        Ui.serviceSwitch("newerVersion", true);
        try {
            LoginForm form = Ui.startAndLogin("12345678");

            NotifiVersionToolDialog dialog = Ui.showing(NotifiVersionToolDialog.class);
            assertNotNull("version dialog", dialog);
            assertTrue(Ui.waitFor(() -> !form.isVisible(), 5000));
            assertFalse(ToolCapCtsBCCS.versionOk);
            // 2.0 is the version the service sends while newerVersion is on.
            assertEquals("2.0", ((JLabel) Ui.field(dialog, "versionValueLabel")).getText());
            Ui.click(dialog.newVersionLinkLabel);
            assertTrue(Ui.waitFor(() -> StartTest.recorded("BROWSER_STUB_RECORD", "http://127.0.0.1/download/setup-2.0"), 10000));
            Ui.click(dialog.installGuideLinkLabel);
            assertTrue(Ui.waitFor(() -> StartTest.recorded("BROWSER_STUB_RECORD", "/help/user-guide/tool-install-guide"), 10000));
        } finally {
            Ui.serviceSwitch("newerVersion", false);
        }
        // Closes the first login's windows and clears the messages before the program starts
        // again.
        Ui.reset();

        Ui.serviceSwitch("toolInactive", true);
        try {
            LoginForm form = Ui.startAndLogin("12345678");
            assertTrue(Ui.said("Hệ thống đang thực hiện nâng cấp. Quý khách vui lòng trở lại sau ít phút"));
            assertFalse(ToolCapCtsBCCS.toolActive);
        } finally {
            Ui.serviceSwitch("toolInactive", false);
        }
    }
}
