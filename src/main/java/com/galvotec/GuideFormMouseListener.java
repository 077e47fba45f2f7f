package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the start button to GuideForm.onStartButtonMouseClicked. Presses and releases are ignored.
 */
final class GuideFormMouseListener extends MouseAdapter {

    private GuideForm form;

    GuideFormMouseListener(GuideForm form) {
        this.form = form;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        GuideForm.onStartButtonMouseClicked(form, e);
    }
}
