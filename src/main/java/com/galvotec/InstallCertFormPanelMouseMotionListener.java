package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes mouse movement on the guide link to the form's guideLinkLabelMouseMoved.
 */
final class InstallCertFormPanelMouseMotionListener extends MouseMotionAdapter {

    private InstallCertForm form;

    InstallCertFormPanelMouseMotionListener(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        form.guideLinkLabelMouseMoved(e);
    }
}
