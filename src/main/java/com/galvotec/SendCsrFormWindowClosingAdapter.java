/*
 * Passes window-closing requests to the form's formWindowClosing; all other window events keep
 * WindowAdapter's empty defaults.
 */
package com.galvotec;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class SendCsrFormWindowClosingAdapter extends WindowAdapter {

    private SendCsrForm form;

    SendCsrFormWindowClosingAdapter(SendCsrForm form) {
        this.form = form;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        form.formWindowClosing(e);
    }
}
