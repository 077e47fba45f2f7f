package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes mouse movement to the form's loginButtonMouseMoved. The other labels have their own
 * listeners.
 */
final class LoginFormMouseMotionListener2 extends MouseMotionAdapter {

    private LoginForm form;

    LoginFormMouseMotionListener2(LoginForm form) {
        this.form = form;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        form.loginButtonMouseMoved(e);
    }
}
