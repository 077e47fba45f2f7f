package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks on the certificate table to certTable_MouseClick. Presses, releases, enters and exits are ignored.
 */
final class SendCsrFormClickAdapterB extends MouseAdapter {

  private SendCsrForm form;

  SendCsrFormClickAdapterB(SendCsrForm form) {
    this.form = form;
  }

  @Override
  public final void mouseClicked(MouseEvent evt) {
    form.certTable_MouseClick(evt);
  }
}
