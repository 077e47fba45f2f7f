package com.galvotec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event unchanged to the form's button1ActionPerformed.
 */
final class LoginFormActionListener implements ActionListener {

    private LoginForm form;

    LoginFormActionListener(LoginForm form) {
        this.form = form;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        form.button1ActionPerformed(e);
    }
}
