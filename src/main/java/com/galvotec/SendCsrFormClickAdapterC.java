package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks on the back label to backLabelMousePressed. Other mouse events stay no-ops.
 */
final class SendCsrFormClickAdapterC extends MouseAdapter {

    private SendCsrForm form;

    SendCsrFormClickAdapterC(SendCsrForm form) {
        this.form = form;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        form.backLabelMousePressed(e);
    }
}
