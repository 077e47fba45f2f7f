package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the new-version link to the dialog it was built for.
 */
final class NotificationVersionLinkClickListener
extends MouseAdapter {
    private NotificationDialog dialog;
    
    NotificationVersionLinkClickListener(NotificationDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void mouseClicked(MouseEvent evt) {
        dialog.newVersionLinkLabelMouseClicked(evt);
    }
}
