package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes mouse movement on the back label to the form's backLabelMouseMoved.
 */
final class InstallCertFormMouseMotionListener2 extends MouseMotionAdapter {

    private InstallCertForm form;

    InstallCertFormMouseMotionListener2(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        form.backLabelMouseMoved(e);
    }
}
