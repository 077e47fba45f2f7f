package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the back button to the form it was built for.
 */
final class LoginFormMouseAdapter
extends MouseAdapter {
    private LoginForm loginForm;
    
    LoginFormMouseAdapter(LoginForm loginForm) {
        this.loginForm = loginForm;
    }
    
    @Override
    public final void mouseClicked(MouseEvent evt) {
        loginForm.backButtonMouseClicked(evt);
    }
}
