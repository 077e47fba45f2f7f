package com.galvotec;

import com.tool.ToolCapCtsBCCS;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

final class InstallCertFormLauncher implements Runnable {

    @Override
    public final void run() {
        ToolCapCtsBCCS.initLookAndFeel();
        InstallCertForm installCertForm = new InstallCertForm();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        // Centres the form: a screen 1366 wide and a form 801 wide give x = 282, because integer
        // division drops the half pixel.
        final int x = (screenSize.width - installCertForm.getWidth()) / 2;
        final int y = (screenSize.height - installCertForm.getHeight()) / 2;
        installCertForm.setLocation(x, y);
        installCertForm.setVisible(true);
        installCertForm.setIconImage(new ImageIcon("images/ic_viettel_32.png").getImage());
        installCertForm.setTitle("Phần mềm cấp bù thời hạn chứng thư số Northwind Trust phiên bản 1.0");
    }
}
