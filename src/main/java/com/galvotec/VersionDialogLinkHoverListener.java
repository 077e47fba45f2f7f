/*
 * Motion listener bound to one dialog. On every mouseMoved event it sets the new-version label's
 * cursor through that package-private field.
 */
package com.galvotec;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

// Change cursor to HAND_CURSOR when hover on link
final class VersionDialogLinkHoverListener
extends MouseMotionAdapter {
    private NotifiVersionToolDialog dialog;
    
    VersionDialogLinkHoverListener(NotifiVersionToolDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void mouseMoved(MouseEvent evt) {
        dialog.newVersionLinkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
