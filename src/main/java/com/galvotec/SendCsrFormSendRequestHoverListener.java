package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes pointer moves on the send label to sendRequestLabelMouseMoved. Drags are not forwarded.
 */
final class SendCsrFormSendRequestHoverListener extends MouseMotionAdapter {

  private SendCsrForm form;

  SendCsrFormSendRequestHoverListener(SendCsrForm form) {
    this.form = form;
  }

  @Override
  public final void mouseMoved(MouseEvent evt) {
    form.sendRequestLabelMouseMoved(evt);
  }
}
