package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the guide link to the dialog it was built for.
 */
final class NotificationGuideLinkClickListener
extends MouseAdapter {
    private NotificationDialog dialog;
    
    NotificationGuideLinkClickListener(NotificationDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void mouseClicked(MouseEvent evt) {
        dialog.guideLinkLabelMouseClicked(evt);
    }
}
