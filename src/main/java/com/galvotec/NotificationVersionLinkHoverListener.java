package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Forwards pointer movement on the new-version link to the bound dialog.
 */
final class NotificationVersionLinkHoverListener
extends MouseMotionAdapter {
    private NotificationDialog dialog;
    
    NotificationVersionLinkHoverListener(NotificationDialog dialog) { this.dialog = dialog; }
    
    @Override
    public final void mouseMoved(MouseEvent evt) { dialog.newVersionLinkLabelMouseMoved(evt); }
}
