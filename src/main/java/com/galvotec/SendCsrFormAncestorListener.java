/*
 * Passes ancestor-resize events to the form's phoneFieldAncestorResized.
 */
package com.galvotec;

import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

final class SendCsrFormAncestorListener implements HierarchyBoundsListener {

  private SendCsrForm form;

  SendCsrFormAncestorListener(SendCsrForm form) {
    this.form = form;
  }

  /**
   * Required by the interface; ancestor moves trigger nothing.
   */
  @Override
  public final void ancestorMoved(HierarchyEvent e) {
  }

  @Override
  public final void ancestorResized(HierarchyEvent e) {
    form.phoneFieldAncestorResized(e);
  }
}
