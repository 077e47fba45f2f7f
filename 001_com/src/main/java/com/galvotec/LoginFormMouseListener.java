package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks unchanged to the form's jLabel2MouseClicked. Other mouse events are ignored.
 */
final class LoginFormMouseListener extends MouseAdapter {

    private LoginForm form;

    LoginFormMouseListener(LoginForm form) {
        this.form = form;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        form.jLabel2MouseClicked(e);
    }
}
