package com.cyleno.history.ui;

import com.cyleno.history.api.SumHistory;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.ui.impl.ExtendedTableModel;

/**
 * Two rows under the number history: the level sums with their differences to
 * the previous draw's sums, and the sums a what-if draw would give with their
 * differences to the real sums (empty while there is no what-if draw).
 * The columns line up with the number history table and its extension columns.
 */
class LatestSumsModel extends ExtendedTableModel {

    private final SumHistory sums;
    private final int[] realSums;
    private final int[] prevSums;
    private final int extraCols;
    private HistoryDisplayType type = HistoryDisplayType.HistoryAndDifference;

    /**
     * @param sums sums of the shown history; a {@link TicketSumHistory} may be given a what-if ticket later
     * @param prevSums sums of the preceding draw
     * @param extraCols count of extension columns of the number history table
     */
    LatestSumsModel(SumHistory sums, SumHistory prevSums, int extraCols) {
        this.sums = sums;
        this.extraCols = extraCols;
        int depth = sums.getDepth();
        realSums = new int[depth];
        this.prevSums = new int[depth];
        for (int level = 0; level < depth; level++) {
            realSums[level] = sums.getSum(level);
            this.prevSums[level] = prevSums.getSum(level);
        }
    }

    void setDisplayType(HistoryDisplayType type) {
        this.type = type;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public int getColumnCount() {
        return realSums.length + extraCols;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex >= realSums.length) {
            return null;
        }
        int real = realSums[columnIndex];
        if (rowIndex == 0) {
            return new HistoryDifferenceValue(0, real, real - prevSums[columnIndex], type);
        }
        if (!isWhatIf()) {
            return null;
        }
        int whatIf = sums.getSum(columnIndex);
        return new HistoryDifferenceValue(0, whatIf, whatIf - real, type);
    }

    /**
     * A what-if ticket is set on the sums when they no longer match the real ones.
     */
    private boolean isWhatIf() {
        if (!(sums instanceof TicketSumHistory)) {
            return false;
        }
        for (int level = 0; level < realSums.length; level++) {
            if (sums.getSum(level) != realSums[level]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex < realSums.length ? HistoryDifferenceValue.class : Object.class;
    }
}
