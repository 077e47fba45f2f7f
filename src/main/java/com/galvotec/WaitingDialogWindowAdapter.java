/*
 * Passes window-closing requests to the dialog's formWindowClosing, which hides it; other window
 * events keep WindowAdapter's empty defaults.
 */
package com.galvotec;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WaitingDialogWindowAdapter extends WindowAdapter {

    private WaitingDialog dialog;

    WaitingDialogWindowAdapter(WaitingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        dialog.formWindowClosing(e);
    }
}
