package com.cyleno.history.ui;

import com.cyleno.core.api.Ticket;
import com.cyleno.history.impl.SettingsImpl;
import com.cyleno.history.impl.TicketNumberTranslator;
import com.cyleno.ui.api.NumberColoring;
import com.cyleno.ui.impl.ExtendedTableModel;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.SwingConstants;

/**
 * The numbers of one history level grouped by their difference: row {@code d}
 * holds the numbers with difference {@code d + 1}. Cells beyond a row's
 * numbers are empty.
 */
class SegmentationModel extends ExtendedTableModel implements TableCellHighlight {

    private final TicketNumberTranslator translator;
    private int[][] matrix;
    private final boolean[] highlighted;

    /**
     * @param matrix {@code matrix[diff - 1]} are the translated indexes of the numbers with that difference
     */
    SegmentationModel(int[][] matrix, TicketNumberTranslator translator) {
        this.matrix = matrix;
        this.translator = translator;
        highlighted = new boolean[translator.getNumberRange()];
    }

    void setMatrix(int[][] matrix) {
        this.matrix = matrix;
        fireTableStructureChanged();
    }

    @Override
    public int getRowCount() {
        return matrix.length;
    }

    @Override
    public int getColumnCount() {
        int res = 0;
        for (int[] row : matrix) {
            res = Math.max(res, row.length);
        }
        return res;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        int index = getIndexAt(rowIndex, columnIndex);
        return index < 0 ? "" : translator.toString(index);
    }

    @Override
    public String getColumnName(int column) {
        return String.valueOf(column + 1);
    }

    @Override
    public int getHorizontalTextAlignment(int columnIndex) {
        return SwingConstants.CENTER;
    }

    @Override
    public boolean isColumnResizable(int columnIndex) {
        return false;
    }

    private int getIndexAt(int row, int col) {
        return col < matrix[row].length ? matrix[row][col] : -1;
    }

    /**
     * @return the lottery number in the cell, or -1 for an empty cell
     */
    int getNumberAt(int row, int col) {
        int index = getIndexAt(row, col);
        return index < 0 ? -1 : translator.getNumberForIndex(index);
    }

    /**
     * @return the pool of the number in the cell, or null for an empty cell
     */
    String getPoolIdAt(int row, int col) {
        int index = getIndexAt(row, col);
        return index < 0 ? null : translator.getPoolIdForIndex(index);
    }

    @Override
    public void setHighlight(Ticket t) {
        Arrays.fill(highlighted, false);
        if (null != t) {
            for (int i = 0; i < t.getMainNumberCount(); i++) {
                if (!t.isMaskedAt(i)) {
                    int index = translator.translate(t.getNumberAt(i), i);
                    if (index >= 0 && index < highlighted.length) {
                        highlighted[index] = true;
                    }
                }
            }
        }
        fireTableDataChanged();
    }

    @Override
    public boolean isHighlighted(int row, int column) {
        int index = getIndexAt(row, column);
        return index >= 0 && highlighted[index];
    }

    /**
     * Colours each number with the colour of the segment its difference falls into.
     * @param level the history level the current matrix was made for
     */
    NumberColoring createNumberColoring(int level) {
        final Color[] colors = new Color[translator.getNumberRange()];
        SettingsImpl settings = SettingsImpl.getDefault();
        for (int row = 0; row < matrix.length; row++) {
            Color c = settings.getSegmentColor(settings.getSegmentForDifference(row + 1));
            for (int index : matrix[row]) {
                colors[index] = c;
            }
        }
        return new NumberColoring() {
            @Override
            public Color getColor(int number, String poolId) {
                int index = translator.translate(number, poolId);
                return index >= 0 && index < colors.length ? colors[index] : null;
            }
        };
    }
}
