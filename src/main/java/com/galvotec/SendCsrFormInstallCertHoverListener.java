package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes pointer moves on the install label to installCertLabelMouseMoved. Drags are not forwarded.
 */
final class SendCsrFormInstallCertHoverListener extends MouseMotionAdapter {

  private SendCsrForm form;

  SendCsrFormInstallCertHoverListener(SendCsrForm form) {
    this.form = form;
  }

  @Override
  public final void mouseMoved(MouseEvent e) {
    form.installCertLabelMouseMoved(e);
  }
}
