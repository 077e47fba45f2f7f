package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes mouse movement on the guide link to the form's guideLinkLabelMouseMoved.
 */
final class InstallCertFormGuideLinkHoverListener extends MouseMotionAdapter {

    private InstallCertForm form;

    InstallCertFormGuideLinkHoverListener(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        form.guideLinkLabelMouseMoved(e);
    }
}
