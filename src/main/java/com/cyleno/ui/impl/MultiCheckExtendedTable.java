/*
 * Lets one click on a check box set the same Boolean in every selected row. setValueAt writes the
 * edited cell, then copies the value into the other selected rows whose cell is editable, but only
 * when the edited row is itself selected. changeSelection ignores plain and toggle clicks on the
 * check columns, so the rows to copy to stay selected.
 */
package com.cyleno.ui.impl;

/**
 * A table whose check box columns apply a toggled value to all selected rows; clicks into those
 * columns keep the row selection.
 */
public class MultiCheckExtendedTable extends ExtendedTable {

    private final int[] checkColumns;

    public MultiCheckExtendedTable(int... checkColumns) {
        // The array holds model column indexes.
        this.checkColumns = checkColumns.clone();
    }

    private boolean isCheckColumn(int viewColumn) {
        // Converting to the model index keeps the match right after the user moves columns.
        int modelColumn = convertColumnIndexToModel(viewColumn);
        for (int c : checkColumns) {
            if (c == modelColumn) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        super.setValueAt(value, row, column);
        if (value instanceof Boolean && isCheckColumn(column) && isRowSelected(row)) {
            for (int r : getSelectedRows()) {
                if (r != row && isCellEditable(r, column)) {
                    super.setValueAt(value, r, column);
                }
            }
        }
    }

    @Override
    public void changeSelection(int row, int column, boolean toggle, boolean extend) {
        if (!extend && isCheckColumn(column)) {
            return;
        }
        super.changeSelection(row, column, toggle, extend);
    }
}
