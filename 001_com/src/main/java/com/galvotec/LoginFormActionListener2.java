package com.galvotec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes an ActionEvent, not an ItemEvent, to checkBox1ItemStateChanged, so it runs on actions
 * only.
 */
final class LoginFormActionListener2 implements ActionListener {

    private LoginForm form;

    LoginFormActionListener2(LoginForm form) {
        this.form = form;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        form.checkBox1ItemStateChanged(e);
    }
}
