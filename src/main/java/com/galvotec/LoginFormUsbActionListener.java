package com.galvotec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes an ActionEvent of the USB list to usbComboBoxActionPerformed, so it runs on actions
 * only.
 */
final class LoginFormUsbActionListener implements ActionListener {

    private LoginForm form;

    LoginFormUsbActionListener(LoginForm form) {
        this.form = form;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        form.usbComboBoxActionPerformed(e);
    }
}
