package com.galvotec;

import com.tool.ToolCapCtsBCCS;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

/**
 * Builds, centres and shows the main form. Icon and title are applied after it is already visible.
 */
final class MainRunnable implements Runnable {

    @Override
    public final void run() {
        // Chinh sua style cho form
        ToolCapCtsBCCS.applyLookAndFeel();

        // Khoi tao form
        SendCsrForm form = new SendCsrForm();

        // Set up cho form hien thi ngay giua man hinh
        Toolkit k = Toolkit.getDefaultToolkit();
        Dimension screenSize = k.getScreenSize();
        // Uses the form's current size. For example, a 1920 px screen and a 600 px form give x =
        // 660.
        int x = (int) ((screenSize.getWidth() - form.getWidth()) / 2);
        int y = (int) ((screenSize.getHeight() - form.getHeight()) / 2);
        form.setLocation(x, y);

        // Hien thi form
        form.setVisible(true);

        // Set up icon cho form
        form.setIconImage(new ImageIcon("images/ic_viettel_32.png").getImage());

        // Dinh nghia tieu de cho form
        form.setTitle("Phần mềm cấp bù thời hạn chứng thư số Acme Trust phiên bản 1.0");
    }
}
