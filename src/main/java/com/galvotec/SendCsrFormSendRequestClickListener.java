package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks on the send label to sendRequestLabelMouseClicked. Other mouse events stay no-ops.
 */
final class SendCsrFormSendRequestClickListener extends MouseAdapter {

  private SendCsrForm form;

  SendCsrFormSendRequestClickListener(SendCsrForm form) {
    this.form = form;
  }

  @Override
  public final void mouseClicked(MouseEvent e) {
    form.sendRequestLabelMouseClicked(e);
  }
}
