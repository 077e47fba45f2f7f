package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the back button to the form it was built for.
 */
final class LoginFormBackClickListener
extends MouseAdapter {
    private LoginForm loginForm;
    
    LoginFormBackClickListener(LoginForm loginForm) {
        this.loginForm = loginForm;
    }
    
    @Override
    public final void mouseClicked(MouseEvent evt) {
        loginForm.backButtonMouseClicked(evt);
    }
}
