package com.galvotec;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards item state changes to LoginForm.onItemStateChanged with the form it was built for.
 */
final class LoginFormItemListener
implements ItemListener {
    private LoginForm loginForm;
    
    LoginFormItemListener(LoginForm loginForm) {
        this.loginForm = loginForm;
    }
    
    @Override
    public final void itemStateChanged(ItemEvent evt) {
        LoginForm.onItemStateChanged(loginForm, evt);
    }
}
