/*
 * Supplies chart-derived estimate hints for two chart kinds, with one shared instance for sums and
 * one for differences, each holding per-level min, max, average and median values plus an
 * availability flag. Package code fills a level through setAvg, setMedian and setRange; setRange
 * marks the level available and fires a change. createDetails shows the average and median for an
 * available level. Otherwise it returns a not-available component whose action opens the history
 * window on the matching chart at that level. A history change discards all stored values and
 * resizes the arrays to the configured depth.
 */
package com.cyleno.history.ui.chart;

import com.cyleno.history.impl.EstimatesHints;
import com.cyleno.history.impl.SettingsImpl;
import com.cyleno.history.ui.ChartsComponent;
import com.cyleno.history.ui.SummaryHistoryTopComponent;
import com.cyleno.ui.api.ValueSupport;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class ChartEstimatesHints extends EstimatesHints {

    /**
     * Shared instances are created at class load; the flag picks the title label and is handed to
     * the base class constructor.
     */
    private static ChartEstimatesHints diffs = new ChartEstimatesHints(false);

    private static ChartEstimatesHints sums = new ChartEstimatesHints(true);

    /**
     * Per-level arrays are indexed 0 to depth-1 and are all replaced together by clear, so a slot
     * holds real data only while available[level] is true.
     */
    private int[] min;

    private int[] max;

    private boolean[] available;

    private double[] avg;

    private double[] median;

    private ChartEstimatesHints(boolean sums) {
        super(sums ? NbBundle.getMessage(ChartEstimatesHints.class, "Lbl_SUMS_CHART")
                : NbBundle.getMessage(ChartEstimatesHints.class, "Lbl_DIFFERENCES_CHART"), sums);
        clear();
    }

    public static ChartEstimatesHints getDifferences() {
        return diffs;
    }

    public static ChartEstimatesHints getSums() {
        return sums;
    }

    @Override
    public boolean isAvailable(int level) {
        // Out-of-range levels, including negatives, report unavailable instead of throwing; with
        // depth 3, level 3 or -1 returns false.
        if (level < 0 || level >= available.length) {
            return false;
        }
        return available[level];
    }

    @Override
    public int getMin(int level) {
        // Expects a level below the configured depth, since the array access throws otherwise.
        return min[level];
    }

    @Override
    public int getMax(int level) {
        return max[level];
    }

    @Override
    public JComponent createDetails(int level) {
        if (isAvailable(level)) {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setOpaque(false);
            JLabel lbl = new JLabel();
            if (isSumHints()) {
                lbl.setText(NbBundle.getMessage(ChartEstimatesHints.class, "Lbl_AVG_SUM"));
            } else {
                lbl.setText(NbBundle.getMessage(ChartEstimatesHints.class, "Lbl_AVG_DIFF"));
            }

            panel.add(lbl, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                    new Insets(0, 0, 0, 0), 0, 0));

            lbl = new JLabel();
            if (isSumHints()) {
                lbl.setText(NbBundle.getMessage(ChartEstimatesHints.class, "Lbl_MEDIAN_SUM"));
            } else {
                lbl.setText(NbBundle.getMessage(ChartEstimatesHints.class, "Lbl_MEDIAN_DIFF"));
            }

            panel.add(lbl, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                    new Insets(3, 0, 0, 0), 0, 0));

            panel.add(new JLabel(ValueSupport.decimal(avg[level]).toString()),
                    new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0), 0, 0));

            panel.add(new JLabel(ValueSupport.decimal(median[level]).toString()),
                    new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(3, 0, 0, 0), 0, 0));

            // An empty filler in a third column with horizontal weight 1 takes the spare width,
            // keeping the label and value columns packed to the left.
            panel.add(new JLabel(), new GridBagConstraints(2, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            return panel;
        }

        Action run = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                SummaryHistoryTopComponent tc = SummaryHistoryTopComponent.findInstance();
                if (null == tc) {
                    return;
                }
                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        tc.requestActive();

                        ChartsComponent chartsComp = tc.activateTab(ChartsComponent.class);
                        if (null == chartsComp) {
                            return;
                        }

                        final AbstractChart chart = chartsComp.showChart(
                                isSumHints() ? ChartsComponent.ChartType.Sums : ChartsComponent.ChartType.Differences,
                                level);
                        // Turning on the range tool waits for a later event-queue turn, after
                        // whatever showChart queued.
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                chart.getChart().showRangeTool(true);
                            }
                        });
                    }
                };
                // When the window is already open the steps run at once; otherwise open() comes
                // first and the steps are queued on the event thread to run after it returns.
                if (tc.isOpened()) {
                    r.run();
                } else {
                    tc.open();
                    SwingUtilities.invokeLater(r);
                }
            }
        };

        run.putValue(AbstractAction.SMALL_ICON,
                ImageUtilities.loadImageIcon("com/cyleno/history/resources/run.png", true));
        run.putValue(AbstractAction.SHORT_DESCRIPTION, NbBundle.getMessage(ChartEstimatesHints.class, "Hint_OpenChartWindow"));

        String msg = null;
        if (isSumHints()) {
            msg = NbBundle.getMessage(ChartEstimatesHints.class, "Hint_AdjustRangesInSumChart");
        } else {
            msg = NbBundle.getMessage(ChartEstimatesHints.class, "Lbl_AdjustRangesInDiffChart");
        }
        // The hint message depends on the chart kind, and the run action is passed along with it.
        return createNotAvailableComponent(msg, run);
    }

    @Override
    protected void onHistoryChange() {
        // Levels stay unavailable until setRange is called for them again.
        clear();
    }

    private void clear() {
        // Depth is read on every clear, so a changed setting resizes all arrays; fresh arrays
        // start with zeros and false.
        int depth = SettingsImpl.getDefault().getDepth();
        available = new boolean[depth];
        Arrays.fill(available, false);
        min = new int[depth];
        max = new int[depth];
        avg = new double[depth];
        median = new double[depth];
    }

    void setRange(int level, int min, int max) {
        available[level] = true;
        this.min[level] = min;
        this.max[level] = max;
        // Only setRange notifies listeners, so setMedian and setAvg for a level should be called
        // first if listeners are to read the new values.
        fireChange(level);
    }

    void setMedian(int level, double median) {
        this.median[level] = median;
    }

    void setAvg(int level, double avg) {
        this.avg[level] = avg;
    }
}
