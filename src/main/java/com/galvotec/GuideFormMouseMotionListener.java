package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Forwards every mouse-moved event on the start button to GuideForm.onStartButtonMouseMoved.
 */
final class GuideFormMouseMotionListener extends MouseMotionAdapter {

    private GuideForm form;

    GuideFormMouseMotionListener(GuideForm form) {
        this.form = form;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        GuideForm.onStartButtonMouseMoved(form, e);
    }
}
