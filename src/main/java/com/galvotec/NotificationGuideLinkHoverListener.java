package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Forwards hover movement on the guide link to the bound dialog.
 */
final class NotificationGuideLinkHoverListener
extends MouseMotionAdapter {
    private NotificationDialog dialog;
    
    NotificationGuideLinkHoverListener(NotificationDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void mouseMoved(MouseEvent evt) {
        dialog.guideLinkLabelMouseMoved(evt);
    }
}
