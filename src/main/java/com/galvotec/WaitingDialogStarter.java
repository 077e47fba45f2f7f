/*
 * Builds a waiting dialog under the tool's look and feel, centres it on screen and shows it, then
 * sets its icon and title.
 */
package com.galvotec;

import com.tool.ToolCapCtsBCCS;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

final class WaitingDialogStarter implements Runnable {

    @Override
    public final void run() {
        // Applied first so the dialog's components are created under this look and feel.
        ToolCapCtsBCCS.applyLookAndFeel();
        WaitingDialog waitingDialog = new WaitingDialog();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        // For example, a 1920-wide screen and a 400-wide dialog give x = 760.
        final int x = (screenSize.width - waitingDialog.getWidth()) / 2;
        final int y = (screenSize.height - waitingDialog.getHeight()) / 2;
        waitingDialog.setLocation(x, y);
        waitingDialog.setVisible(true);
        waitingDialog.setIconImage(new ImageIcon("images/ic_viettel_32.png").getImage());
        waitingDialog.setTitle("Phần mềm cấp bù thời hạn chứng thư số Northwind Trust phiên bản 1.0");
    }
}
