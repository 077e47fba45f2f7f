package com.galvotec;

import com.tool.ToolCapCtsBCCS;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Window onClosing listener
final class VersionDialogWindowListener
extends WindowAdapter {
    private NotifiVersionToolDialog dialog;
    
    VersionDialogWindowListener(NotifiVersionToolDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void windowClosing(WindowEvent evt) {
        // Listeners are notified before the frame's EXIT_ON_CLOSE default acts, so exitApplication runs
        // before the JVM exits.
        dialog.dispose();
        ToolCapCtsBCCS.exitApplication();
    }
}
