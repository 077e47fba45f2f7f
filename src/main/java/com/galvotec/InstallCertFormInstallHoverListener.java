package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes mouse movement on the install label to the form's installCtsLabelMouseMoved.
 * InstallCertFormGuideLinkHoverListener handles the guide link.
 */
final class InstallCertFormInstallHoverListener extends MouseMotionAdapter {

    private InstallCertForm form;

    InstallCertFormInstallHoverListener(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        form.installCtsLabelMouseMoved(e);
    }
}
