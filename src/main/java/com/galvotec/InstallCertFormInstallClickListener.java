package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks on the install label to the form's installCtsLabelMouseClicked. Other mouse events are ignored.
 */
final class InstallCertFormInstallClickListener extends MouseAdapter {

    private InstallCertForm form;

    InstallCertFormInstallClickListener(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        form.installCtsLabelMouseClicked(e);
    }
}
