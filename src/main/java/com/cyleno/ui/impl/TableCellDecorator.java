package com.cyleno.ui.impl;

import javax.swing.JComponent;

/**
 * Adjusts a prepared cell renderer of an {@link ExtendedTable}; rows and columns are model indexes.
 */
public abstract class TableCellDecorator {

    public abstract void decorate(JComponent renderer, Object value, int modelRow, int modelCol,
            ExtendedTableModel model, boolean focused, boolean selected);

    /** The tooltip of the cell, null for none. */
    public String getTooltipText(ExtendedTable table, ExtendedTableModel model, int modelRow, int modelCol) {
        return null;
    }
}
