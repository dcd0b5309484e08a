/*
 * Holds the stored state of the sum-range history filter: the checked level indexes, the range of
 * how many of them must pass and the allowed sum range. initialize fills in defaults from the
 * ticket configuration and history depth, createCustomizer opens the editing panel on this object,
 * and describe builds a one-line summary. The static validate and createFilters take all values as
 * arguments, so the editing panel uses them on its live controls as well as this class on its
 * fields.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.filtering.api.MinMaxToPassAdjustable;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.filter.HistoryFilterCustomizer;
import com.cyleno.history.api.filter.HistoryFilterSettings;
import com.cyleno.history.api.filter.LevelsToPassAdjustable;
import com.cyleno.ui.impl.Utilities;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

class NumDiffSumRangeSettings extends HistoryFilterSettings implements LevelsToPassAdjustable, MinMaxToPassAdjustable {
    private int[] levels;
    private int minLevelsToPass;
    private int maxLevelsToPass;
    private int minSum;
    private int maxSum;

    public NumDiffSumRangeSettings() {
        super(
                NbBundle.getMessage(NumDiffSumRangeSettings.class, "LBL_NumDiffSumRangeProvider"),
                new HelpCtx("com.cyleno.history.filter.NumDiffSumRangeProvider"));
    }

    @Override
    protected void onValidate(FilterValidationResult fvr) {
        validate(fvr, levels, minLevelsToPass, maxLevelsToPass, minSum, maxSum );
    }

    /**
     * Reports only the first problem found: no levels checked, a bad levels-to-pass range, or a
     * minimum sum above the maximum. With null levels nothing is reported.
     */
    static void validate(FilterValidationResult fvr, int[] levels, int minLevelToPass, int maxLevelToPass, int minSum, int maxSum) {
        if (null == levels) {
            return;
        }
        if( levels.length == 0 ) {
            fvr.addError(NbBundle.getMessage(NumDiffSumRangeSettings.class, "Err_SelectALevel"));
            return;
        }
        // With 3 levels checked, a minimum count of 4 is rejected, as is a minimum of 2 with a
        // maximum of 1.
        if (minLevelToPass > levels.length || maxLevelToPass < minLevelToPass) {
            fvr.addError(NbBundle.getMessage(NumDiffSumRangeSettings.class,
                    "Err_InvalidMinMaxCount"));
            return;
        }
        if( minSum > maxSum ) {
            fvr.addError(NbBundle.getMessage(NumDiffSumRangeSettings.class, "Err_InvalidFilterSettings"));
            return;
        }
    }

    @Override
    protected void initialize(TicketConfig config) {
        // Defaults: sums from the main number count up to 1000, every level from 0 to depth - 1
        // checked, and every checked level required to pass.
        minSum = config.getMainNumberCount();
        maxSum = 1000;
        levels = new int[getHistorySettings().getDepth()];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = i;
        }
        minLevelsToPass = levels.length;
        maxLevelsToPass = levels.length;
    }

    @Override
    protected HistoryFilterCustomizer<? extends HistoryFilterSettings> createCustomizer(
            HistoryCalculator calculator) {
        return new NumDiffSumRangeCustomizer(this);
    }

    @Override
    public String describe() {
        StringBuilder res = new StringBuilder();
        // Yields text such as "6 - 1000", the levels label, "0, 1, 2", a period, the
        // levels-to-pass text with both counts, and the draw filter description in parentheses.
        res.append( minSum ).append( " - " ).append(maxSum);
        res.append(' ');
        res.append(NbBundle.getMessage(NumDiffSumRangeSettings.class,
                "LBL_Levels"));
        res.append(' ');
        for (int i = 0; i < levels.length; i++) {
            res.append(levels[i]);
            if (i < levels.length - 1) {
                res.append(", ");
            }
        }
        res.append(". ");
        res.append(NbBundle.getMessage(NumDiffSumRangeSettings.class,
                "LBL_LevelsToPass", minLevelsToPass, maxLevelsToPass));
        res.append(" (");
        res.append(describeDrawFilter());
        res.append(")");
        return res.toString();
    }

    @Override
    public TicketFilter[] createFilters(int filterCount) {
    	return createFilters(filterCount, getDrawFilter(), getHistorySettings(), levels,
                minLevelsToPass, maxLevelsToPass, minSum, maxSum);
    }
    
    /**
     * Every one of the filterCount filters is built from the same arguments, including the same
     * levels array reference.
     */
    static NumDiffSumRangeFilter[] createFilters(int filterCount, DrawFilter drawFilter, Settings settings, int[] levels, int minLevelToPass, int maxLevelToPass, int minSum, int maxSum) {
        NumDiffSumRangeFilter[] res = new NumDiffSumRangeFilter[filterCount];
        for (int i = 0; i < res.length; i++) {
            res[i] = new NumDiffSumRangeFilter(drawFilter, settings,
                    levels, minLevelToPass, maxLevelToPass, minSum, maxSum);
        }
        return res;
    }

    int[] getLevels() {
        return Utilities.copyArray(levels);
    }

    int getMinLevelsToPass() {
        return minLevelsToPass;
    }

    int getMaxLevelsToPass() {
        return maxLevelsToPass;
    }

    void setLevels(int[] levels) {
        this.levels = Utilities.copyArray(levels);
    }

    public void setMinMaxToPass(int minLevelsToPass, int maxLevelsToPass) {
        this.minLevelsToPass = minLevelsToPass;
        this.maxLevelsToPass = maxLevelsToPass;
    }

    int getMaxSum() {
        return maxSum;
    }

    void setMaxSum(int maxSum) {
        this.maxSum = maxSum;
    }

    int getMinSum() {
        return minSum;
    }

    void setMinSum(int minSum) {
        this.minSum = minSum;
    }

    /**
     * Sets the same two fields as setMinMaxToPass.
     */
    public void setAtLeastXtoYLevelsMustPass( int min, int max ) {
        this.minLevelsToPass = min;
        this.maxLevelsToPass = max;
    }

}
