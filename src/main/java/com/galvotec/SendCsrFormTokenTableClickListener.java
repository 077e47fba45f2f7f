package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks on the token table to tokenTableMouseClicked. Other mouse events stay no-ops.
 */
final class SendCsrFormTokenTableClickListener extends MouseAdapter {

    private SendCsrForm form;

    SendCsrFormTokenTableClickListener(SendCsrForm form) {
        this.form = form;
    }

    @Override
    public final void mouseClicked(MouseEvent evt) {
        form.tokenTableMouseClicked(evt);
    }
}
