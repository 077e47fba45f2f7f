package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the back label to the form's backLabelMouseClicked. Presses, releases and moves are
 * ignored.
 */
final class InstallCertFormBackClickListener extends MouseAdapter {

    private InstallCertForm form;

    InstallCertFormBackClickListener(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        form.backLabelMouseClicked(e);
    }
}
