package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes mouse movement to the form's backButtonMouseMoved. The other labels have their own
 * listeners.
 */
final class LoginFormBackHoverListener extends MouseMotionAdapter {

    private LoginForm form;

    LoginFormBackHoverListener(LoginForm form) {
        this.form = form;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        form.backButtonMouseMoved(e);
    }
}
