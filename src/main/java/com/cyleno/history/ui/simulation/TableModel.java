/*
 * Adapts a Results object to a ten-column table where each row is one level, from 0 up to
 * Results.getDepth(), and getValueAt pulls every cell from Results on demand. The showDiffs flag
 * switches several columns from absolute values to formatted differences against the row's latest
 * sum. setShowDiffs flips that flag and fires cell updates so attached views redraw. Column
 * headers come from the resource bundle, and the trend column is sized from a sample TrendValue.
 */
package com.cyleno.history.ui.simulation;

import com.cyleno.history.ui.Utils;
import com.cyleno.ui.api.ValueSupport;
import com.cyleno.ui.impl.ExtendedTableModel;

import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

class TableModel extends ExtendedTableModel
{
	private final Results results;

	private static final int COL_LEVEL = 0;
	private static final int COL_LATEST_SUM = 1;
	static final int COL_TREND = 2;
	private static final int COL_MEDIAN = 3;
	private static final int COL_AVG = 4;
	private static final int COL_MAX_FREQ = 5;
	static final int COL_STDDEV = 6;
	private static final int COL_MIN = 7;
	private static final int COL_MAX = 8;
	private static final int COL_RANGE = 9;

	/**
	 * When true, the latest-sum, median, average, most-frequent, minimum and maximum cells show
	 * differences instead of absolute values; it is changed only through setShowDiffs so that
	 * views get notified.
	 */
	private boolean showDiffs = false;

	public TableModel(Results results)
	{
		this.results = results;
	}

	public boolean isColumnResizable(int columnIndex)
	{
		return true;
	}

	@Override
	public int getRowCount()
	{
		return results.getDepth();
	}

	@Override
	public int getColumnCount()
	{
		return 10;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Level and latest-sum are answered before the count check, so these two columns stay
		// filled even when no tickets have been simulated.
		switch (columnIndex)
		{
			case COL_LEVEL:
				return rowIndex;
			case COL_LATEST_SUM:
				if (showDiffs)
					return Utils.formatDifference(results.getLatestDiff(rowIndex));
				return results.getLatestSum(rowIndex);
		}

		// statistics are not available without any simulated tickets
		if (results.getCount() == 0)
			return ValueSupport.NA;

		switch (columnIndex)
		{
			case COL_TREND:
				return results.getTrend(rowIndex);
			case COL_MEDIAN:
			{
				// Adding 0.5 before truncating rounds half up for non-negative values, e.g. a
				// median of 12.5 gives 13 and 12.4 gives 12.
				int median = (int) (results.getMedian(rowIndex) + 0.5d);
				if (showDiffs)
					return Utils.formatDifference(median - results.getLatestSum(rowIndex));
				return median;
			}
			case COL_AVG:
			{
				int avg = (int) (results.getAvg(rowIndex) + 0.5d);
				if (showDiffs)
					return Utils.formatDifference(avg - results.getLatestSum(rowIndex));
				return avg;
			}
			case COL_MAX_FREQ:
			{
				int maxFreq = results.getMaximumFrequencySum(rowIndex);
				if (showDiffs)
					return Utils.formatDifference(maxFreq - results.getLatestSum(rowIndex));
				return maxFreq;
			}
			case COL_STDDEV:
				return ValueSupport.decimal(results.getStdDev(rowIndex));
			case COL_MIN:
				if (showDiffs)
					return Utils.formatDifference(results.getMin(rowIndex) - results.getLatestSum(rowIndex));
				return results.getMin(rowIndex);
			case COL_MAX:
				if (showDiffs)
					return Utils.formatDifference(results.getMax(rowIndex) - results.getLatestSum(rowIndex));
				return results.getMax(rowIndex);
			case COL_RANGE:
				// Range ignores showDiffs and is always max minus min, e.g. a min of 4 and a max
				// of 11 give 7.
				return results.getMax(rowIndex) - results.getMin(rowIndex);
		}
		// Reached only for column indexes outside 0..9, because the two switches together cover
		// all ten columns.
		return null;
	}

	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
			case COL_LEVEL:
				return NbBundle.getMessage(TableModel.class, "Col_LEVEL");
			case COL_LATEST_SUM:
				return NbBundle.getMessage(TableModel.class, "Col_LATEST");
			case COL_TREND:
				return NbBundle.getMessage(TableModel.class, "Col_TREND");
			case COL_MEDIAN:
				return NbBundle.getMessage(TableModel.class, "Col_MEDIAN");
			case COL_AVG:
				return NbBundle.getMessage(TableModel.class, "Col_AVG");
			case COL_MAX_FREQ:
				return NbBundle.getMessage(TableModel.class, "Col_MOST_FREQUENT");
			case COL_STDDEV:
				return NbBundle.getMessage(TableModel.class, "Col_STDDEV");
			case COL_MIN:
				return NbBundle.getMessage(TableModel.class, "Col_MIN");
			case COL_MAX:
				return NbBundle.getMessage(TableModel.class, "Col_MAX");
			case COL_RANGE:
				return NbBundle.getMessage(TableModel.class, "Col_RANGE");
			default:
				return super.getColumnName(column);
		}
	}

	@Override
	public int getHorizontalTextAlignment(int columnIndex)
	{
		if (columnIndex == COL_LEVEL)
			return SwingConstants.LEFT;
		return SwingConstants.RIGHT;
	}

	@Override
	protected String getPrototypeValue(int columnIndex)
	{
		// An increase label with 0.5, rendered as 50% through TrendValue's rounding, serves as the
		// width prototype for the trend column.
		if (columnIndex == COL_TREND)
			return TrendValue.createIncrease(0.5d).toString();
		return super.getPrototypeValue(columnIndex);
	}

	void setShowDiffs(boolean showDiffs)
	{
		// Returning early when the flag is unchanged avoids firing a full round of cell updates
		// for nothing.
		if (this.showDiffs == showDiffs)
			return;
		this.showDiffs = showDiffs;

		int rowCount = getRowCount();

		// Each row notifies only the six columns whose content depends on showDiffs; level, trend,
		// standard deviation and range are left alone.
		for (int i = 0; i < rowCount; i++)
		{
			fireTableCellUpdated(i, COL_LATEST_SUM);
			fireTableCellUpdated(i, COL_MIN);
			fireTableCellUpdated(i, COL_MAX);
			fireTableCellUpdated(i, COL_AVG);
			fireTableCellUpdated(i, COL_MEDIAN);
			fireTableCellUpdated(i, COL_MAX_FREQ);
		}
	}
}
