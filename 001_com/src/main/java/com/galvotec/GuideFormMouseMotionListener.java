package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Forwards every mouse-moved event unchanged to the form's p1MouseMoved.
 */
final class GuideFormMouseMotionListener extends MouseMotionAdapter {

    private GuideForm form;

    GuideFormMouseMotionListener(GuideForm form) {
        this.form = form;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        form.p1MouseMoved(e);
    }
}
