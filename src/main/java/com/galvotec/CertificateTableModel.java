/*
 * Table model for the form's certificate rows that keeps every cell in its first five columns
 * read-only.
 */
package com.galvotec;

import javax.swing.table.DefaultTableModel;

final class CertificateTableModel extends DefaultTableModel {

  private boolean[] editableColumns = {false, false, false, false, false};
  private SendCsrForm form;

  CertificateTableModel(SendCsrForm form, Object[][] data, Object[] columnNames) {
    super(data, columnNames);
    this.form = form;
  }

  @Override
  public final boolean isCellEditable(int row, int column) {
    // Each entry for columns 0 to 4 is false, so in-place edits are refused.
    return editableColumns[column];
  }
}
