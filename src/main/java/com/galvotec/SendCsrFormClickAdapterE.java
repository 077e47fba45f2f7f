package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks on the install label to installCertLabelMousePressed. Other mouse events stay no-ops.
 */
final class SendCsrFormClickAdapterE extends MouseAdapter {

  private SendCsrForm form;

  SendCsrFormClickAdapterE(SendCsrForm form) {
    this.form = form;
  }

  @Override
  public final void mouseClicked(MouseEvent e) {
    form.installCertLabelMousePressed(e);
  }
}
