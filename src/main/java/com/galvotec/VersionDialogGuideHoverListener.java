/*
 * Motion listener bound to one dialog. On every mouseMoved event it sets the guide label's cursor,
 * which Swing shows only while the pointer is over that label.
 */
package com.galvotec;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

// Change cursor to HAND_CURSOR when hover on link
final class VersionDialogGuideHoverListener
extends MouseMotionAdapter {
    private NotifiVersionToolDialog dialog;
    
    VersionDialogGuideHoverListener(NotifiVersionToolDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void mouseMoved(MouseEvent evt) {
        dialog.installGuideLinkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
