package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks to the form's p1MouseClicked. Other mouse events are ignored.
 */
final class InstallCertFormMouseListener extends MouseAdapter {

    private InstallCertForm form;

    InstallCertFormMouseListener(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        form.p1MouseClicked(e);
    }
}
