/*
 * Produces HTML tooltips for histogram bars. A bar's item index plus minDiff gives its difference
 * from the latest sum. The tooltip shows either that difference or the absolute sum (latestSum
 * plus difference), followed by the bar's count.
 */
package com.cyleno.history.ui.simulation;

import com.cyleno.history.ui.Utils;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;
import org.openide.util.NbBundle;

/**
 * Tool tip generator for simulation charts.
 */
class HistogramTooltips implements XYToolTipGenerator {
    private final int latestSum;
    private final int minDiff;
    private final boolean showDiff;

    private HistogramTooltips(int minDiff, int latestSum, boolean showDiff) {
        this.latestSum = latestSum;
        this.minDiff = minDiff;
        this.showDiff = showDiff;
    }

    public static XYToolTipGenerator createSumTooltips(int minDiff, int latestSum) {
        return new HistogramTooltips(minDiff, latestSum, false);
    }

    public static XYToolTipGenerator createDifferenceTooltips(int minDiff) {
        // Difference mode never reads latestSum, so zero is passed.
        return new HistogramTooltips(minDiff, 0, true);
    }
    
    public String generateToolTip(XYDataset set, int series, int item) {
        // Same index-to-difference mapping as the chart, so item 0 stands for minDiff.
        int diff = item + minDiff;

        StringBuilder res = new StringBuilder(30);
        res.append("<html>");
        if (showDiff) {
            res.append(NbBundle.getMessage(HistogramTooltips.class, "Lbl_DIFFERENCE", Utils.formatDifference(diff)));
        } else {
            res.append(NbBundle.getMessage(HistogramTooltips.class, "Lbl_SUM", latestSum + diff));
        }
        res.append("<br>");
        // The count is shown as an integer followed by x, e.g. 12x.
        res.append(set.getY(series, item).intValue());
        res.append("x");
        
        return res.toString();
    }

}
