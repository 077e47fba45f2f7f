package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks on the certificate table to certTableMouseClicked. Presses, releases, enters and exits are ignored.
 */
final class SendCsrFormCertTableClickListener extends MouseAdapter {

  private SendCsrForm form;

  SendCsrFormCertTableClickListener(SendCsrForm form) {
    this.form = form;
  }

  @Override
  public final void mouseClicked(MouseEvent evt) {
    form.certTableMouseClicked(evt);
  }
}
