package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes mouse movement to the form's jLabel3MouseMoved. jLabel2 and jLabel4 have their own
 * listeners.
 */
final class LoginFormMouseMotionListener3 extends MouseMotionAdapter {

    private LoginForm form;

    LoginFormMouseMotionListener3(LoginForm form) {
        this.form = form;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        form.jLabel3MouseMoved(e);
    }
}
