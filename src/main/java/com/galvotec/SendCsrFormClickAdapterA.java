package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks on the token table to tokenTable_MouseClick. Other mouse events stay no-ops.
 */
final class SendCsrFormClickAdapterA extends MouseAdapter {

    private SendCsrForm form;

    SendCsrFormClickAdapterA(SendCsrForm form) {
        this.form = form;
    }

    @Override
    public final void mouseClicked(MouseEvent evt) {
        form.tokenTable_MouseClick(evt);
    }
}
