package com.galvotec;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Routes pointer moves to jLabel4MouseMoved. Drags are not forwarded.
 */
final class SendCsrFormMoveAdapterC extends MouseMotionAdapter {

  private SendCsrForm form;

  SendCsrFormMoveAdapterC(SendCsrForm form) {
    this.form = form;
  }

  @Override
  public final void mouseMoved(MouseEvent e) {
    form.jLabel4MouseMoved(e);
  }
}
