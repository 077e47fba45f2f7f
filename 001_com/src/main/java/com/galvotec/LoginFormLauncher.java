package com.galvotec;

import com.tool.ToolCapCtsBCCS;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

final class LoginFormLauncher implements Runnable {

    @Override
    public final void run() {
        ToolCapCtsBCCS.initLookAndFeel();
        LoginForm loginForm = new LoginForm();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        // Centres the form: a screen 1280 wide and a form 500 wide give x = 390. A wider form gets
        // a negative x.
        final int x = (screenSize.width - loginForm.getWidth()) / 2;
        final int y = (screenSize.height - loginForm.getHeight()) / 2;
        loginForm.setLocation(x, y);
        loginForm.setVisible(true);
        loginForm.setIconImage(new ImageIcon("images/ic_viettel_32.png").getImage());
        loginForm.setTitle("Phần mềm cấp bù thời hạn chứng thư số Northwind Trust phiên bản 1.0");
    }
}
