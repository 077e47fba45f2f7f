/*
 * Runnable that builds a new version dialog and makes it visible.
 */
package com.galvotec;

// Version dialog launcher
final class VersionDialogLauncher 
implements Runnable {
    @Override
    public final void run() {
        new NotifiVersionToolDialog().setVisible(true);
    }
}
