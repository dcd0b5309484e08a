/*
 * Holds the settings for a history filter that bounds the gap between numbers, a total count and
 * an odd count over a chosen set of history levels. `initialize` fills defaults from the history
 * depth and ticket size, and `set` and `setLevels` store values from the editor. `validate` checks
 * a given set of values, and `describe` renders the settings as text. `createFilters` passes the
 * same stored values to every filter it builds. The static `validate` and `createFilters` take
 * every value as a parameter, so a customizer can run them on unsaved control values.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.filter.HistoryFilterCustomizer;
import com.cyleno.history.api.filter.HistoryFilterSettings;
import com.cyleno.ui.impl.Utilities;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

class NumberDiffOddEvenSettings extends HistoryFilterSettings {

    /**
     * Indexes of the selected history levels, where 0 is the first level of the configured depth.
     */
    private int[] levels;

    /**
     * Bounds for the number difference. They default to 1 and 1000.
     */
    private int minDiff;

    private int maxDiff;

    /**
     * Bounds for the total count. The upper default is the number of levels times the main numbers
     * per ticket.
     */
    private int minTotal;

    private int maxTotal;

    /**
     * Bounds for the odd count. They default to the same range as the total.
     */
    private int minOdd;

    private int maxOdd;

    public NumberDiffOddEvenSettings() {
        super(NbBundle.getMessage(NumberDiffRangeSettings.class, "LBL_NumberDiffOddEvenProvider"), new HelpCtx(
                        "com.cyleno.history.filter.NumberDiffOddEvenProvider"));
    }

    protected void onValidate(FilterValidationResult fvr) {
        validate(fvr, levels, minDiff, maxDiff, minTotal, maxTotal, minOdd, maxOdd,
                        getTicketConfig().getMainNumberCount());
    }

    /**
     * An empty level selection is an error and stops the checks here, because the count limits
     * below depend on the level count. Each other problem is only a warning. For example, with 2
     * levels and 5 main numbers, a minTotal of 11 is above the reachable 10, so it warns.
     */
    static void validate(FilterValidationResult fvr, int[] levels, int minDiff, int maxDiff, int minTotal, int maxTotal,
                    int minOdd, int maxOdd, int mainNumberCount) {
        if (levels.length == 0) {
            fvr.addError(NbBundle.getMessage(NumberDiffOddEvenSettings.class, "Err_SelectHistoryLevel"));
            return;
        }
        if (minDiff > maxDiff) {
            fvr.addWarning(NbBundle.getMessage(NumberDiffOddEvenSettings.class, "Err_InvalidNumDiffRange"));
        }
        if (minTotal > maxTotal || minOdd > maxOdd || minTotal > (levels.length * mainNumberCount)
                        || minOdd > (levels.length * mainNumberCount)) {
            fvr.addWarning(NbBundle.getMessage(NumberDiffOddEvenSettings.class, "Err_InvalidNumCountRange"));
        }
    }

    protected void initialize(TicketConfig config) {
        // Every level up to the history depth starts out selected. For example, depth 3 with 6
        // main numbers gives levels {0,1,2}, and maxTotal and maxOdd both become 18.
        levels = new int[getHistorySettings().getDepth()];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = i;
        }
        minDiff = 1;
        maxDiff = 1000;
        minTotal = 0;
        maxTotal = levels.length * config.getMainNumberCount();
        minOdd = 0;
        maxOdd = maxTotal;
    }

    protected HistoryFilterCustomizer<? extends HistoryFilterSettings> createCustomizer(HistoryCalculator calculator) {
        return new NumberDiffOddEvenCustomizer(this, calculator);
    }

    public String describe() {
        StringBuilder res = new StringBuilder();
        res.append(NbBundle.getMessage(NumberDiffOddEvenSettings.class, "Descr_NumberDiffOddEven", minDiff, maxDiff,
                        minTotal, maxTotal, minOdd, maxOdd));
        res.append(" ");
        // The selected level indexes are listed comma-separated after the bounds text.
        for (int i = 0; i < levels.length; i++) {
            res.append(levels[i]);
            if (i < (levels.length - 1)) {
                res.append(", ");
            }
        }
        res.append(" (");
        res.append(describeDrawFilter());
        res.append(")");
        return res.toString();
    }

    @Override
    public TicketFilter[] createFilters(int filterCount) {
        return createFilters(filterCount, getDrawFilter(), getHistorySettings(), levels, minDiff, maxDiff, minTotal,
                        maxTotal, minOdd, maxOdd);
    }

    /**
     * Each of the filterCount filters gets the same arguments, including the same levels array.
     */
    static NumberDiffOddEvenFilter[] createFilters(int filterCount, DrawFilter drawFilter, Settings settings,
                    int[] levels, int minDiff, int maxDiff, int minTotal, int maxTotal, int minOdd, int maxOdd) {
        NumberDiffOddEvenFilter[] res = new NumberDiffOddEvenFilter[filterCount];
        for (int i = 0; i < res.length; i++) {
            res[i] = new NumberDiffOddEvenFilter(drawFilter, settings, levels, minDiff, maxDiff, minTotal, maxTotal,
                    minOdd, maxOdd);
        }
        return res;
    }

    void setLevels(int[] levels) {
        this.levels = Utilities.copyArray(levels);
    }

    int[] getLevels() {
        return Utilities.copyArray(levels);
    }

    void set(int minDiff, int maxDiff, int minTotal, int maxTotal, int minOdd, int maxOdd) {
        this.minDiff = minDiff;
        this.maxDiff = maxDiff;
        this.minTotal = minTotal;
        this.maxTotal = maxTotal;
        this.minOdd = minOdd;
        this.maxOdd = maxOdd;
    }

    int getMaxDiff() {
        return maxDiff;
    }

    int getMaxOdd() {
        return maxOdd;
    }

    int getMaxTotal() {
        return maxTotal;
    }

    int getMinDiff() {
        return minDiff;
    }

    int getMinOdd() {
        return minOdd;
    }

    int getMinTotal() {
        return minTotal;
    }

}
