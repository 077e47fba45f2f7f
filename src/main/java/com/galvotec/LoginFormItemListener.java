package com.galvotec;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards item state changes of the USB list to the form it was built for.
 */
final class LoginFormItemListener
implements ItemListener {
    private LoginForm loginForm;
    
    LoginFormItemListener(LoginForm loginForm) {
        this.loginForm = loginForm;
    }
    
    @Override
    public final void itemStateChanged(ItemEvent evt) {
        loginForm.usbComboBoxItemStateChanged(evt);
    }
}
