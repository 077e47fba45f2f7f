/*
 * Table model built from the given rows and column names, where whether a cell can be edited is
 * looked up by column in a fixed array.
 */
package com.galvotec;

import javax.swing.table.DefaultTableModel;

final class CertTableModel extends DefaultTableModel {

    private InstallCertForm form;
    /**
     * Define a array for editable controller of columns
     */
    private boolean[] editableColumns = new boolean[]{
            false, false, false, false, false
    };

    CertTableModel(InstallCertForm form, Object[][] data, Object[] columnNames) {
        super(data, columnNames);
        this.form = form;
    }

    @Override
    public final boolean isCellEditable(int row, int column) {
        // Only column indices 0 to 4 are valid here, and each maps to false, so no cell can be
        // edited.
        return editableColumns[column];
    }
}
