package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks on the back label to backLabelMouseClicked. Other mouse events stay no-ops.
 */
final class SendCsrFormBackClickListener extends MouseAdapter {

    private SendCsrForm form;

    SendCsrFormBackClickListener(SendCsrForm form) {
        this.form = form;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        form.backLabelMouseClicked(e);
    }
}
