package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks on the guide link to the form's guideLinkLabelMouseClicked.
 */
final class InstallCertFormGuideLinkClickListener extends MouseAdapter {

    private InstallCertForm form;

    InstallCertFormGuideLinkClickListener(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        form.guideLinkLabelMouseClicked(e);
    }
}
