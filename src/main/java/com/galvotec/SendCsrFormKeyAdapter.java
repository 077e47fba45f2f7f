/*
 * Passes key-release events to the form's phoneFieldKeyReleased; presses and typed keys keep
 * KeyAdapter's empty defaults.
 */
package com.galvotec;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class SendCsrFormKeyAdapter extends KeyAdapter {

  private SendCsrForm form;

  SendCsrFormKeyAdapter(SendCsrForm form) {
    this.form = form;
  }

  @Override
  public final void keyReleased(KeyEvent e) {
    form.phoneFieldKeyReleased(e);
  }
}
