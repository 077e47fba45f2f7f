package com.galvotec;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Routes the close button to GuideForm.onWindowClosing. Other window events are ignored.
 */
final class GuideFormWindowAdapter extends WindowAdapter {

    private GuideForm form;

    GuideFormWindowAdapter(GuideForm form) {
        this.form = form;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        GuideForm.onWindowClosing(form, e);
    }
}
