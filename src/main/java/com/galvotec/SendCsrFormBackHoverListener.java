package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes pointer moves on the back label to backLabelMouseMoved. Drags are not forwarded.
 */
final class SendCsrFormBackHoverListener extends MouseMotionAdapter {

    private SendCsrForm form;

    SendCsrFormBackHoverListener(SendCsrForm form) {
        this.form = form;
    }

    @Override
    public final void mouseMoved(MouseEvent evt) {
        form.backLabelMouseMoved(evt);
    }
}
