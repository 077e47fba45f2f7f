package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes mouse movement on the install label to the form's installCtsLabelMouseMoved.
 * InstallCertFormPanelMouseMotionListener handles the guide link.
 */
final class InstallCertFormMouseMotionListener extends MouseMotionAdapter {

    private InstallCertForm form;

    InstallCertFormMouseMotionListener(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        form.installCtsLabelMouseMoved(e);
    }
}
