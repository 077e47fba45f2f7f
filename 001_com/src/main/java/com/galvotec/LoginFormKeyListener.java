package com.galvotec;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards only key releases to textField1KeyReleased. Presses and typed events are ignored.
 */
final class LoginFormKeyListener extends KeyAdapter {

    private LoginForm form;

    LoginFormKeyListener(LoginForm form) {
        this.form = form;
    }

    @Override
    public final void keyReleased(KeyEvent e) {
        form.textField1KeyReleased(e);
    }
}
