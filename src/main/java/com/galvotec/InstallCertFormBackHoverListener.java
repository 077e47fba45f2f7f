package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes mouse movement on the back label to the form's backLabelMouseMoved.
 */
final class InstallCertFormBackHoverListener extends MouseMotionAdapter {

    private InstallCertForm form;

    InstallCertFormBackHoverListener(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        form.backLabelMouseMoved(e);
    }
}
