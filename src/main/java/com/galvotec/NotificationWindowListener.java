package com.galvotec;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Window on closing listener
final class NotificationWindowListener
extends WindowAdapter {
    private NotificationDialog dialog;
    
    NotificationWindowListener(NotificationDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void windowClosing(WindowEvent evt) {
        // Delegates to formWindowClosing of the dialog this listener was built
        // for.
        dialog.formWindowClosing(evt);
    }
}
