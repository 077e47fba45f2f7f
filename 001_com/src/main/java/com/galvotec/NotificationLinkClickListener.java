package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards link clicks to NotificationDialog.onLinkClicked together with the dialog it was built
 * for.
 */
final class NotificationLinkClickListener
extends MouseAdapter {
    private NotificationDialog dialog;
    
    NotificationLinkClickListener(NotificationDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void mouseClicked(MouseEvent evt) {
        NotificationDialog.onLinkClicked(dialog, evt);
    }
}
