package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks on the install label to installCertLabelMouseClicked. Other mouse events stay no-ops.
 */
final class SendCsrFormInstallCertClickListener extends MouseAdapter {

  private SendCsrForm form;

  SendCsrFormInstallCertClickListener(SendCsrForm form) {
    this.form = form;
  }

  @Override
  public final void mouseClicked(MouseEvent e) {
    form.installCertLabelMouseClicked(e);
  }
}
