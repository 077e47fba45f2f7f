package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Forwards pointer movement to NotificationDialog.onMouseMoved with the bound dialog.
 */
final class NotificationMouseMotionListener
extends MouseMotionAdapter {
    private NotificationDialog dialog;
    
    NotificationMouseMotionListener(NotificationDialog dialog) { this.dialog = dialog; }
    
    @Override
    public final void mouseMoved(MouseEvent evt) { NotificationDialog.onMouseMoved(dialog, evt); }
}
