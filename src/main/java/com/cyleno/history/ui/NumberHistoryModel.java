/*
 * Shows a number history as a table whose rows come from the translator's number range and whose
 * columns come from the history depth. Each cell is built on request as a fresh value combining
 * the history, column, row number, pool and current display type.
 */
package com.cyleno.history.ui;

import com.cyleno.history.api.NumberHistory;
import com.cyleno.history.impl.TicketNumberTranslator;
import com.cyleno.ui.impl.ExtendedTableModel;

import org.openide.util.NbBundle;

/**
 * Model with one row per pool number and one column per history level.
 */
class NumberHistoryModel extends ExtendedTableModel {
    private final NumberHistory history;
    private final TicketNumberTranslator translator;
    /**
     * Every new cell takes this display type until it is changed.
     */
    private HistoryDisplayType type = HistoryDisplayType.HistoryAndDifference;

    public NumberHistoryModel(NumberHistory history, TicketNumberTranslator translator) {
        this.history = history;
        this.translator = translator;
    }

    public boolean isColumnResizable(int columnIndex) {
        return true;
    }

    @Override
    public int getRowCount() {
        return translator.getNumberRange();
    }

    @Override
    public int getColumnCount() {
        return history.getDepth();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The row index is turned into a pool and a number, so the row order follows the
        // translator.
        String pool = translator.getPoolIdForIndex(rowIndex);
        int num = translator.getNumberForIndex(rowIndex);
        return new HistoryDifferenceValue(history, columnIndex, num, pool, type);
    }

    @Override
    public String getColumnName(int column) {
        return NbBundle.getMessage(NumberHistoryModel.class, "Col_LEVEL", column);
    }

    void setDisplayType(HistoryDisplayType displayType) {
        type = displayType;
        // Existing cells keep their old type, so listeners must fetch them all again.
        fireTableDataChanged();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Every column reports this one class, so one renderer registered for it can draw every
        // cell.
        return HistoryDifferenceValue.class;
    }

}
