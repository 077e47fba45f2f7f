package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks to manualButtonMouseClicked. Other mouse events stay no-ops.
 */
final class SendCsrFormClickAdapterA extends MouseAdapter {

    private SendCsrForm form;

    SendCsrFormClickAdapterA(SendCsrForm form) {
        this.form = form;
    }

    @Override
    public final void mouseClicked(MouseEvent evt) {
        form.manualButtonMouseClicked(evt);
    }
}
