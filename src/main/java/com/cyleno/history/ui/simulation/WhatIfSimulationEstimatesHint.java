/*
 * Holds what-if simulation results and per-level min/max overrides as a single shared hint for the
 * estimates view. Its state is the latest results (null before a run finishes or after an abort),
 * two arrays of per-level overrides sized by the history depth, and a running flag. runSimulation
 * keeps only levels with estimates and opens WhatIfSimInputPanel, whose task listener calls
 * simulationStarted and then showResults. Every state change calls fireChange, with -1 meaning all
 * levels. getMin and getMax prefer a full override pair and otherwise fall back to the simulation
 * results.
 */
package com.cyleno.history.ui.simulation;

import com.cyleno.history.impl.Estimates;
import com.cyleno.history.impl.EstimatesHints;
import com.cyleno.history.impl.EstimatesManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class WhatIfSimulationEstimatesHint extends EstimatesHints {

    private Results results;
    /**
     * selMin and selMax are parallel arrays indexed by level. A null entry means no override, and
     * an override is used only when both entries for a level are set.
     */
    private Integer[] selMin;
    private Integer[] selMax;
    private boolean simRunning = false;
    /**
     * Created lazily under the class lock by getInstance.
     */
    private static WhatIfSimulationEstimatesHint theInstance;


    /** Creates a new instance of WhatIfSimulationEstimatesHint */
    private WhatIfSimulationEstimatesHint() {
        super(NbBundle.getMessage(WhatIfSimulationEstimatesHint.class, "Lbl_SIM_WHATIF"), true);
        selMin = new Integer[getHistoryCalculator().getSettings().getDepth()];
        selMax = new Integer[selMin.length];
    }

    public static WhatIfSimulationEstimatesHint getInstance() {
        synchronized(WhatIfSimulationEstimatesHint.class) {
            if (null == theInstance) {
                theInstance = new WhatIfSimulationEstimatesHint();
            }
        }
        return theInstance;
    }


    public @Override
    boolean isAvailable(int level) {
        // Availability does not depend on the level: once any results exist, every level reports
        // available.
        return null != results;
    }

    public @Override
    int getMin(int level) {
        // Falls back to the simulation's value when the level is past the arrays or either bound
        // is unset. That path dereferences results, so it needs isAvailable to be true.
        if (level >= selMax.length || selMax[level] == null || selMin[level] == null)
            return results.getSimulationMin(level);
        return selMin[level];
    }

    public @Override
    int getMax(int level) {
        if (level >= selMax.length || selMax[level] == null || selMin[level] == null)
            return results.getSimulationMax(level);
        return selMax[level];
    }

    public @Override
    JComponent createDetails(final int level) {
        // <editor-fold defaultstate="collapsed" desc=" Not Available ">

        if (null == results) {
            // The action captures this one level and simulates only it.
            Action run = new AbstractAction() {
                public @Override
                void actionPerformed(ActionEvent e) {
                    runSimulation(new int[] { level });
                }
            };
            run.putValue(Action.SMALL_ICON, ImageUtilities.loadImageIcon("com/cyleno/history/resources/whatif.png", true));
            run.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(SimulationEstimatesHints.class, "Hint_RunSimNow"));
            // Enabled only when no simulation is running and the level has estimates; otherwise
            // runSimulation would do nothing.
            run.setEnabled(!isSimulationRunning() && EstimatesManager.getDefault().isSet(level));
            return createNotAvailableComponent(NbBundle.getMessage(SimulationEstimatesHints.class, "Hint_RunSim"), run);
        }

        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc=" Available ">

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        JLabel lbl;

        lbl = new JLabel(NbBundle.getMessage(WhatIfSimulationEstimatesHint.class, "Lbl_AVG_SUM"));
        panel.add(lbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        lbl = new JLabel(NbBundle.getMessage(WhatIfSimulationEstimatesHint.class, "Lbl_MEDIAN_SUM"));
        panel.add(lbl, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
        lbl = new JLabel(NbBundle.getMessage(WhatIfSimulationEstimatesHint.class, "Lbl_MIN_SUM"));
        panel.add(lbl, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
        lbl = new JLabel(NbBundle.getMessage(WhatIfSimulationEstimatesHint.class, "Lbl_MAX_SUM"));
        panel.add(lbl, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));

        NumberFormat nf = NumberFormat.getIntegerInstance();
        // Average and median are rounded by adding 0.5 and truncating, so 12.5 shows 13 and 12.4
        // shows 12. Minimum and maximum are formatted as they are.
        panel.add(new JLabel(nf.format((int) (results.getAvg(level) + 0.5))), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(new JLabel(nf.format((int) (results.getMedian(level) + 0.5))), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
        panel.add(new JLabel(nf.format(results.getMin(level))), new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
        panel.add(new JLabel(nf.format(results.getMax(level))), new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
        panel.add(new JLabel(results.getInputDescription()), new GridBagConstraints(0, 4, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));
        String filterDescr = results.getFilterDescription();
        // The filter row is added only when a description exists; otherwise the panel ends after
        // the input description.
        if (null != filterDescr) {
            panel.add(new JLabel(filterDescr), new GridBagConstraints(0, 5, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));
        }

        return panel;

        // </editor-fold>
    }

    protected @Override
    void onHistoryChange() {
        // History depth may have changed, so both arrays are rebuilt at the new size and every
        // override is dropped.
        selMin = new Integer[getHistoryCalculator().getSettings().getDepth()];
        selMax = new Integer[selMin.length];
    }

    public void setResults(Results results) {
        this.results = results;
        // -1 notifies listeners for all levels, since new results affect each one.
        fireChange(-1);
    }

    void setSelectionRange(int level, int min, int max) {
        // Levels beyond the current depth are ignored without firing a change.
        if (level >= selMax.length) return;
        selMin[level] = min;
        selMax[level] = max;
        fireChange(level);
    }

    void clearSelection(int level) {
        if (level >= selMax.length) return;
        selMax[level] = null;
        selMin[level] = null;
        fireChange(level);
    }

    public Results getSimulationResults() {
        return results;
    }

    public void runSimulation(int[] selLevels) {
        // Only one simulation dialog or run at a time; a repeated request while one is running
        // does nothing.
        if (isSimulationRunning()) return;
        ArrayList<Integer> levels = new ArrayList<Integer>(selLevels.length);
        EstimatesManager em = EstimatesManager.getDefault();
        for (int level : selLevels) {
            // Levels without estimates are dropped: {1, 2, 3} with level 2 unset becomes {1, 3}.
            // If none remain, no dialog opens.
            if (em.isSet(level)) levels.add(level);
        }
        if (levels.isEmpty()) return;
        int[] levelsToSimulate = new int[levels.size()];
        for (int i = 0; i < levelsToSimulate.length; i++) {
            levelsToSimulate[i] = levels.get(i);
        }
        Estimates estimates = em.getEstimates(levelsToSimulate);

        WhatIfSimInputPanel panel = new WhatIfSimInputPanel(levelsToSimulate, estimates);
        panel.showDialog();
    }

    public boolean isSimulationRunning() {
        return simRunning;
    }

    void simulationStarted() {
        simRunning = true;
        fireChange(-1);
    }

    void showResults(Results results) {
        // The running flag is cleared before setResults fires its change, so listeners see both
        // the new results and the not-running state.
        simRunning = false;
        setResults(results);
    }
}
