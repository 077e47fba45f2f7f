/*
 * Runnable that, when run, creates a NotificationDialog and shows it.
 */
package com.galvotec;

final class NotificationDialogLauncher 
implements Runnable {
    @Override
    public final void run() { new NotificationDialog().setVisible(true); }
}
