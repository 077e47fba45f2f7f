package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes mouse movement to the form's jLabel3MouseMoved, separate from the p1 and p2 handlers.
 */
final class InstallCertFormMouseMotionListener2 extends MouseMotionAdapter {

    private InstallCertForm form;

    InstallCertFormMouseMotionListener2(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        form.jLabel3MouseMoved(e);
    }
}
