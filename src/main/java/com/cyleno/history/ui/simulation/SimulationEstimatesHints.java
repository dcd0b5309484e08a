/*
 * Two lazily created singleton hint providers, one for segmentation and one for the overview,
 * report per-level min/max estimates from simulation Results, and a selection range set for a
 * level takes priority over those results. Until setResults supplies results, isAvailable is false
 * and createDetails offers an action that opens the matching history window and starts a
 * simulation for that level. Once results are present, it shows the rounded average and median,
 * the min, the max and the input and filter descriptions instead. The selection arrays are sized
 * by history depth and rebuilt when the history changes. Changing the results or a selection calls
 * fireChange.
 */
package com.cyleno.history.ui.simulation;

import com.cyleno.history.impl.EstimatesHints;
import com.cyleno.history.ui.LatestHistoryTopComponent;
import com.cyleno.history.ui.SegmentationComponent;
import com.cyleno.history.ui.SummaryHistoryTopComponent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class SimulationEstimatesHints extends EstimatesHints {

    private Results results;
    /**
     * Indexed by level; a null entry means no selection range for that level.
     */
    private Integer[] selMin;
    private Integer[] selMax;
    private static SimulationEstimatesHints segmentation;
    private static SimulationEstimatesHints overview;
    private final boolean isSegmentationHint;

    /**
     * The flag chooses the label and which history window the run action opens.
     */
    private SimulationEstimatesHints(boolean segmentation) {
        super(segmentation ?
            NbBundle.getMessage(SimulationEstimatesHints.class, "Lbl_SIM_SEGMENTATION") :
            NbBundle.getMessage(SimulationEstimatesHints.class, "Lbl_SIM_OVERVIEW")
            , true);
        isSegmentationHint = segmentation;
        // Depth sets how many levels can hold a selection; higher levels always fall back to
        // results.
        selMin = new Integer[getHistoryCalculator().getSettings().getDepth()];
        selMax = new Integer[selMin.length];
    }

    public static SimulationEstimatesHints getSegmentationHints() {
        synchronized(SimulationEstimatesHints.class) {
            if (null==segmentation) {
                segmentation = new SimulationEstimatesHints(true);
            }
        }
        return segmentation;
    }

    public static SimulationEstimatesHints getOverviewHints() {
        synchronized(SimulationEstimatesHints.class) {
            if (null==overview) {
                overview = new SimulationEstimatesHints(false);
            }
        }
        return overview;
    }

    @Override
    public boolean isAvailable(int level) {
        // The level is ignored; availability depends only on whether results have been set.
        return null != results;
    }

    @Override
    public int getMin(int level) {
        // A selection is used only when both of its ends are set. Otherwise the value comes from
        // results, so this path relies on results having been set.
        if (level<selMax.length && selMax[level]!=null && selMin[level] !=null) {
            return selMin[level];
        } else {
            return results.getSimulationMin(level);
        }
    }

    @Override
    public int getMax(int level) {
        if (level<selMax.length && selMax[level]!=null && selMin[level] !=null) {
            return selMax[level];
        } else {
            return results.getSimulationMax(level);
        }
    }

    @Override
    public JComponent createDetails(final int level) {
        // No results yet: returns a placeholder whose action runs the simulation for this level in
        // the window that matches the hint type.
        if (null==results) {
            Action run = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (isSegmentationHint) {
                        // Each lookup that comes back null ends the action silently, so nothing
                        // runs if the window or tab is missing.
                        LatestHistoryTopComponent tc = LatestHistoryTopComponent.findInstance();
                        if (null==tc) {
                            return;
                        }

                        tc.open();
                        tc.requestActive();

                        SegmentationComponent segComp = tc.activateTab(SegmentationComponent.class);
                        if (null==segComp) {
                            return;
                        }

                        segComp.runDrawSimulation(level);
                    } else {
                        SummaryHistoryTopComponent tc = SummaryHistoryTopComponent.findInstance();
                        if (null==tc) {
                            return;
                        }

                        tc.open();
                        tc.requestActive();

                        SimulatorSubComponent simComp = tc.activateTab(SimulatorSubComponent.class);
                        if (null==simComp) {
                            return;
                        }

                        // The level is set before running, so the simulation covers the level
                        // whose hint was clicked.
                        simComp.setCurrentLevel(level);
                        simComp.runSimulation();
                    }
                }
            };
            run.putValue(Action.SMALL_ICON, ImageUtilities.loadImageIcon("com/cyleno/history/resources/run.png", true));
            run.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(SimulationEstimatesHints.class, "Hint_RunSimNow"));
            return createNotAvailableComponent(NbBundle.getMessage(SimulationEstimatesHints.class, "Hint_RunSim"),
                    run);
        }
        // Labels sit right-aligned in column 0 and values left-aligned in column 1. The two
        // description rows span three columns and take the horizontal extra space.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        JLabel lbl = new JLabel(NbBundle.getMessage(SimulationEstimatesHints.class, "Lbl_AVG_SUM"));
        panel.add(lbl, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
        lbl = new JLabel(NbBundle.getMessage(SimulationEstimatesHints.class, "Lbl_MEDIAN_SUM"));
        panel.add(lbl, new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3,0,0,0),0,0));
        lbl = new JLabel(NbBundle.getMessage(SimulationEstimatesHints.class, "Lbl_MIN_SUM"));
        panel.add(lbl, new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3,0,0,0),0,0));
        lbl = new JLabel(NbBundle.getMessage(SimulationEstimatesHints.class, "Lbl_MAX_SUM"));
        panel.add(lbl, new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3,0,0,0),0,0));

        NumberFormat nf = NumberFormat.getIntegerInstance();

        // Adding 0.5 before the int cast rounds non-negative values half up; for example, 12.5
        // shows as 13 and 12.4 shows as 12.
        panel.add(new JLabel(nf.format((int) (results.getAvg(level)+0.5))), new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
        panel.add(new JLabel(nf.format((int) (results.getMedian(level)+0.5))), new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,0,0,0),0,0));
        panel.add(new JLabel(nf.format(results.getMin(level))), new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,0,0,0),0,0));
        panel.add(new JLabel(nf.format(results.getMax(level))), new GridBagConstraints(1,3,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,0,0,0),0,0));
        panel.add(new JLabel(results.getInputDescription()), new GridBagConstraints(0,4,3,1,1,0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3,0,0,0),0,0));
        String filterDescr = results.getFilterDescription();
        // The filter row appears only when the results carry a filter description.
        if (null != filterDescr) {
            panel.add(new JLabel(filterDescr), new GridBagConstraints(0,5,3,1,1,0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3,0,0,0),0,0));
        }

        return panel;
    }

    @Override
    protected void onHistoryChange() {
        // Replacing the arrays drops every selection and resizes them to the new depth.
        selMin = new Integer[getHistoryCalculator().getSettings().getDepth()];
        selMax = new Integer[selMin.length];
    }

    public void setResults(Results results) {
        this.results = results;
        // Passes -1 instead of one level index, while the selection methods pass the level they
        // changed.
        fireChange(-1);
    }

    /*package*/ void setSelectionRange(int level, int min, int max) {
        // Levels at or beyond the history depth are ignored without firing a change.
        if (level>=selMax.length) {
            return;
        }
        selMin[level] = min;
        selMax[level] = max;
        fireChange(level);
    }

    /*package*/ void clearSelection(int level) {
        if (level>=selMax.length) {
            return;
        }
        // Clearing both ends returns getMin and getMax for this level to the simulation results.
        selMax[level] = null;
        selMin[level] = null;
        fireChange(level);
    }

    public Results getSimulationResults() {
        return results;
    }

}
