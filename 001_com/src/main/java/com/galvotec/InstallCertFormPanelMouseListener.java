package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks to the form's p2MouseClicked, the p2 counterpart of InstallCertFormMouseListener.
 */
final class InstallCertFormPanelMouseListener extends MouseAdapter {

    private InstallCertForm form;

    InstallCertFormPanelMouseListener(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        form.p2MouseClicked(e);
    }
}
