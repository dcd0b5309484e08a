/*
 * Holds externally supplied absolute minimum and maximum values per level and exposes them as
 * estimates hints through a lazily created shared instance. Until setRanges is called, the getters
 * return 0, isAvailable is false, and the details view offers a component with a run action for
 * looking the ranges up. Afterwards, the details show the two descriptions as one HTML label
 * whatever the level. History changes are ignored, so the values change only through setRanges.
 */
package com.cyleno.history.ui.estimates;

import com.cyleno.history.impl.EstimatesHints;
import com.cyleno.ui.impl.Utilities;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.openide.util.NbBundle;

/**
 * Implementation to show absolute-ranges estimates.
 */

public class AbsoluteRangeEstimatesHints extends EstimatesHints {

    private int[] min;

    private int[] max;

    private String inputStreamDescription;

    private String drawSelectionDescription;

    private static AbsoluteRangeEstimatesHints theInstance;

    public AbsoluteRangeEstimatesHints() {
        super(NbBundle.getMessage(AbsoluteRangeEstimatesHints.class, "LBL_Absolute_Ranges"), true);
    }

    public static AbsoluteRangeEstimatesHints getInstance() {
        // Locking on the class makes concurrent first calls create a single instance.
        synchronized (AbsoluteRangeEstimatesHints.class) {
            if (null == theInstance) {
                theInstance = new AbsoluteRangeEstimatesHints();
            }
        }

        return theInstance;
    }

    @Override
    public int getMin(int level) {

        // A level beyond the array, or no array yet, yields 0.
        if (null != min && level < min.length) {
            return min[level];
        }
        return 0;
    }

    @Override
    public int getMax(int level) {

        if (null != max && level < max.length) {
            return max[level];
        }
        return 0;
    }

    @Override
    public JComponent createDetails(int level) {

        if (null == min) {
            return createNotAvailableComponent(
                    NbBundle.getMessage(AbsoluteRangeEstimatesHints.class, "Hint_AbsoluteMinMaxNotAvailable"),
                    LookupMinMaxPanel.createRunAction());
        }

        final StringBuilder text = new StringBuilder();
        text.append("<html>");
        text.append(inputStreamDescription);
        text.append("<br>");
        text.append(drawSelectionDescription);

        return new JLabel(text.toString());
    }

    @Override
    protected void onHistoryChange() {
        // ok, this hint does not react on history change.
    }

    @Override
    public boolean isAvailable(int level) {
        // Availability is decided by the minimum array alone.
        return null != min && level < min.length;
    }

    public void setRanges(int[] min,
                   int[] max,
                   String inputStreamDescription,
                   String drawSelectionDescription) {

        this.min = Utilities.copyArray(min);
        this.max = Utilities.copyArray(max);
        this.inputStreamDescription = inputStreamDescription;
        this.drawSelectionDescription = drawSelectionDescription;
        // Listeners are notified with -1 instead of a single level, since every level's values
        // were replaced together.
        fireChange(-1);
    }

}
