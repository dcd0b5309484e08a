/*
 * Computes the rows of the sum overview table from the HistoryCalculator on demand and caches
 * them. The columns fall into three blocks: one per history level, seven statistic columns, then
 * the columns of every summary history extension, which findExtension maps back to an extension
 * and its own column index. getValueAt takes the draw shown at the table row and routes it. The
 * prediction draw is answered by PredictionSupport, a draw equal to the calculator's draw at that
 * index uses a cached Row, and any other draw is treated as a what-if draw measured against the
 * latest sums.
 */
package com.cyleno.history.ui;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.impl.WnAccessor;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.SumHistory;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.predictor.support.PredictionsCache;
import com.cyleno.ui.api.TableModelExtension;
import com.cyleno.ui.api.ValueSupport;
import com.cyleno.util.StdDev;
import com.cyleno.wn.ui.DrawTableModel;

import java.util.HashSet;
import java.util.Set;

import org.openide.util.NbBundle;

/**
 * One row per draw of the draws table: the history sum of each level with its
 * difference to the previous draw, then statistics over that draw's sum
 * differences: odd/even sums, standard deviation, minimum, maximum, negative,
 * positive and unique differences. The column order matches the prediction
 * keys of {@link PredictionSupport}; the columns of the summary history
 * extensions follow. A what-if draw gets the values it would cause after the
 * latest draw, the prediction draw the predicted values.
 */
class SumOverviewModel extends AbstractOverviewTableModel {

    /**
     * These are offsets within the statistics block, so the table column is depth plus the
     * constant.
     */
    static final int COL_ODD_EVEN = 0;
    static final int COL_STDDEV = 1;
    static final int COL_MIN_DIFF = 2;
    static final int COL_MAX_DIFF = 3;
    static final int COL_NEG_DIFFS = 4;
    static final int COL_POS_DIFFS = 5;
    static final int COL_UNIQUE_DIFFS = 6;
    private static final String[] EXTRA_COLUMNS = {"PI_ODDEVEN", "PI_STDDEV", "PI_MIN DIFFERENCE", //NOI18N
        "PI_MAX DIFFERENCE", "PI_NEG_DIFFERENCES", "PI_POS_DIFFERENCES", "PI_UNIQUE_DIFFS"}; //NOI18N

    private final int depth;
    private final TableModelExtension[] extensions;
    private final Row[] rows;
    private Draw whatIfDraw;
    private Row whatIfRow;
    private HistoryDisplayType type = HistoryDisplayType.HistoryAndDifference;

    SumOverviewModel(HistoryCalculator calculator, DrawTableModel drawsModel) {
        super(calculator, drawsModel);
        // The depth fixes both the number of level columns and the length of each Row's arrays.
        depth = calculator.getSettings().getDepth();
        // There is one cache slot per calculator draw. Rows of the draws table beyond that count
        // fall through to the what-if path in getRow.
        rows = new Row[calculator.getDrawCount()];
        extensions = Utils.findAllSummaryHistoryExtensions(calculator);
    }

    HistoryDisplayType getDisplayType() {
        return type;
    }

    void setDisplayType(HistoryDisplayType type) {
        this.type = type;
        // The cached rows do not depend on the type, so they stay valid and a data change is
        // enough to re-render them.
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        int res = depth + EXTRA_COLUMNS.length;
        for (TableModelExtension e : extensions) {
            res += e.getColumnCount();
        }
        return res;
    }

    @Override
    public String getColumnName(int column) {
        if (column < depth) {
            // The level label is formatted with the zero-based column index.
            return NbBundle.getMessage(SumOverviewModel.class, "Col_LEVEL", column);
        }
        if (column < depth + EXTRA_COLUMNS.length) {
            return NbBundle.getMessage(SumOverviewModel.class, EXTRA_COLUMNS[column - depth]);
        }
        int[] ext = findExtension(column);
        return extensions[ext[0]].getColumnName(ext[1]);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex < depth) {
            return HistoryDifferenceValue.class;
        }
        if (columnIndex < depth + EXTRA_COLUMNS.length) {
            return Object.class;
        }
        int[] ext = findExtension(columnIndex);
        return extensions[ext[0]].getColumnClass(ext[1]);
    }

    /**
     * @return index of the extension holding the column and the column index within it
     */
    private int[] findExtension(int column) {
        // Example with depth 5, seven statistics and two extensions of 3 and 2 columns: column 14
        // gives col 2, which is below 3, so the result is {0, 2}. Column 16 gives col 4; the loop
        // subtracts 3 and yields {1, 1}.
        int col = column - depth - EXTRA_COLUMNS.length;
        int i = 0;
        while (col >= extensions[i].getColumnCount()) {
            col -= extensions[i++].getColumnCount();
        }
        return new int[]{i, col};
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Draw d = drawsModel.getDrawAt(rowIndex);
        if (columnIndex >= depth + EXTRA_COLUMNS.length) {
            // The prediction row has no extension values, so those cells stay empty.
            if (PredictionsCache.isPredictionDraw(d)) {
                return null;
            }
            int[] ext = findExtension(columnIndex);
            return extensions[ext[0]].getValueAt(rowIndex, ext[1]);
        }
        if (PredictionsCache.isPredictionDraw(d)) {
            // The prediction row's level and statistic cells are looked up by table column index,
            // which is why that column order has to match the prediction keys.
            return PredictionSupport.getPrediction(columnIndex, type, depth);
        }
        Row row = getRow(rowIndex, d);
        if (columnIndex < depth) {
            return new HistoryDifferenceValue(0, row.sums[columnIndex], row.diffs[columnIndex], type);
        }
        switch (columnIndex - depth) {
            case COL_ODD_EVEN:
                return ValueSupport.ratio(row.oddCount, depth - row.oddCount);
            case COL_STDDEV:
                return ValueSupport.decimal(row.stdDev);
            case COL_MIN_DIFF:
                return row.minDiff;
            case COL_MAX_DIFF:
                return row.maxDiff;
            case COL_NEG_DIFFS:
                return row.negCount;
            case COL_POS_DIFFS:
                return row.posCount;
            // The default branch covers COL_UNIQUE_DIFFS, the only offset left in the seven-column
            // block.
            default:
                return row.uniqueCount;
        }
    }

    private Row getRow(int rowIndex, Draw d) {
        // A cached row is used only when the shown draw is the calculator's draw at the same
        // index. A filtered-in or added draw takes the what-if path instead.
        if (rowIndex < rows.length && d.equals(calculator.getDraw(rowIndex))) {
            if (null == rows[rowIndex]) {
                // Differences are taken against the sums at the previous draw index.
                rows[rowIndex] = new Row(calculator.getSums(rowIndex), calculator.getSums(rowIndex - 1));
            }
            return rows[rowIndex];
        }
        // the what-if draw follows the latest draw
        if (d != whatIfDraw) {
            // The latest sums get the what-if draw applied as a ticket and are compared with the
            // latest sums fetched again. The result is cached by draw identity, so it is rebuilt
            // only when a different draw instance is shown.
            TicketSumHistory sums = calculator.getLatestSums();
            sums.setTicket(WnAccessor.DEFAULT.draw2ticket(d));
            whatIfRow = new Row(sums, calculator.getLatestSums());
            whatIfDraw = d;
        }
        return whatIfRow;
    }

    private final class Row {

        final int[] sums = new int[depth];
        final int[] diffs = new int[depth];
        int oddCount;
        double stdDev;
        /**
         * The counters start at the extremes so that the first level's difference sets both of
         * them.
         */
        int minDiff = Integer.MAX_VALUE;
        int maxDiff = Integer.MIN_VALUE;
        int negCount;
        int posCount;
        int uniqueCount;

        /**
         * Example with sums {10, 7, 7} and previous sums {8, 9, 7}: the differences are {2, -2,
         * 0}, giving 2 odd sums, a minimum of -2, a maximum of 2, one negative, one positive and 3
         * unique differences.
         */
        Row(SumHistory history, SumHistory prevHistory) {
            StdDev sd = new StdDev();
            Set<Integer> unique = new HashSet<Integer>(depth);
            for (int level = 0; level < depth; level++) {
                int sum = history.getSum(level);
                int diff = sum - prevHistory.getSum(level);
                sums[level] = sum;
                diffs[level] = diff;
                // For a non-negative sum, sum % 2 is 1 exactly when the sum is odd.
                oddCount += sum % 2;
                sd.add(diff);
                minDiff = Math.min(minDiff, diff);
                maxDiff = Math.max(maxDiff, diff);
                // A zero difference counts as neither negative nor positive, so negCount plus
                // posCount can be below depth.
                if (diff < 0) {
                    negCount++;
                } else if (diff > 0) {
                    posCount++;
                }
                unique.add(diff);
            }
            stdDev = sd.result();
            uniqueCount = unique.size();
        }
    }
}
