/*
 * Forwards the window-closing event to the login form's formWindowClosing; every other window
 * event keeps WindowAdapter's empty handling.
 */
package com.galvotec;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class LoginFormWindowListener extends WindowAdapter {

    private LoginForm form;

    LoginFormWindowListener(LoginForm form) {
        this.form = form;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        form.formWindowClosing(e);
    }
}
