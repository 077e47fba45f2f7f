package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the table to the form's certTableMouseClicked. Other mouse events are ignored.
 */
final class InstallCertFormTableMouseListener extends MouseAdapter {

    private InstallCertForm form;

    InstallCertFormTableMouseListener(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        form.certTableMouseClicked(e);
    }
}
