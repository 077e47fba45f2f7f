/*
 * Passes only the window-closing event to the install form's formWindowClosing; other window
 * events keep WindowAdapter's empty defaults.
 */
package com.galvotec;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class InstallCertFormWindowListener extends WindowAdapter {

    private InstallCertForm form;

    InstallCertFormWindowListener(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        form.formWindowClosing(e);
    }
}
