package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes mouse movement to the form's p1MouseMoved. InstallCertFormPanelMouseMotionListener
 * handles p2.
 */
final class InstallCertFormMouseMotionListener extends MouseMotionAdapter {

    private InstallCertForm form;

    InstallCertFormMouseMotionListener(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        form.p1MouseMoved(e);
    }
}
