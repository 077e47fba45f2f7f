package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes mouse movement to the form's p2MouseMoved, the p2 counterpart of
 * InstallCertFormMouseMotionListener.
 */
final class InstallCertFormPanelMouseMotionListener extends MouseMotionAdapter {

    private InstallCertForm form;

    InstallCertFormPanelMouseMotionListener(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        form.p2MouseMoved(e);
    }
}
