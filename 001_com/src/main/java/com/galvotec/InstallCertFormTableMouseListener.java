package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks unchanged to the form's jTable1MouseClicked. Other mouse events are ignored.
 */
final class InstallCertFormTableMouseListener extends MouseAdapter {

    private InstallCertForm form;

    InstallCertFormTableMouseListener(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        form.jTable1MouseClicked(e);
    }
}
