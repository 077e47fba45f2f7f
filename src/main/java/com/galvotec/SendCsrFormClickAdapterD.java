package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks on the send label to sendRequestLabelMousePressed. Other mouse events stay no-ops.
 */
final class SendCsrFormClickAdapterD extends MouseAdapter {

  private SendCsrForm form;

  SendCsrFormClickAdapterD(SendCsrForm form) {
    this.form = form;
  }

  @Override
  public final void mouseClicked(MouseEvent e) {
    form.sendRequestLabelMousePressed(e);
  }
}
