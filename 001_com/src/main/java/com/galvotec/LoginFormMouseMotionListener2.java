package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes mouse movement to the form's jLabel4MouseMoved. jLabel2 and jLabel3 have their own
 * listeners.
 */
final class LoginFormMouseMotionListener2 extends MouseMotionAdapter {

    private LoginForm form;

    LoginFormMouseMotionListener2(LoginForm form) {
        this.form = form;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        form.jLabel4MouseMoved(e);
    }
}
