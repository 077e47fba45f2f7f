package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes mouse movement only to the form's jLabel2MouseMoved.
 */
final class LoginFormMouseMotionListener extends MouseMotionAdapter {

    private LoginForm form;

    LoginFormMouseMotionListener(LoginForm form) {
        this.form = form;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        form.jLabel2MouseMoved(e);
    }
}
