/*
 * Holds the settings for a history filter that checks, for chosen history levels, whether an odd
 * or an even sum passes, and how many odd pass codes a ticket may have. The framework calls
 * initialize to set defaults, onValidate to check them, and createFilters to turn them into
 * OddEvenSumsFilter instances. The customizer reads and writes the fields through the
 * package-private getters and setters. The static validate and createFilters take every value as a
 * parameter, so they also work on values not stored in this object.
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
import com.cyleno.ui.impl.Utilities;

import java.util.Arrays;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

class OddEvenSumsSettings extends HistoryFilterSettings implements MinMaxToPassAdjustable {
    /** Levels to pass. Levels counted from 0. */
    private int[] levels;
    /** Whether an odd sum passes in each level. */
    private boolean[] oddSums;
    /** Whether an even sum passes in each level. */
    private boolean[] evenSums;

    /** Minimum odd pass codes in a ticket. */
    private int minOdd;
    /** Maximum odd pass codes in a ticket. */
    private int maxOdd;

    /**
     * Create new {@code OddEvenSumsSettings} instance.
     */
    public OddEvenSumsSettings() {
        super(NbBundle.getMessage(OddEvenSumsSettings.class, "LBL_OddEvenSumsProvider"),  // NOI18N
                new HelpCtx("com.cyleno.history.filter.OddEvenSumsProvider"));
    }

    /**
     * Checks the stored fields by passing them to the static validate.
     */
    protected void onValidate(FilterValidationResult fvr) {
        validate(fvr, levels, oddSums, evenSums, minOdd, maxOdd);
    }

    /**
     * Errors for no levels or mismatched array lengths return at once, because the later checks
     * index all three arrays by the same position. A level that allows neither odd nor even only
     * adds a warning, and the min/max check still runs after it; for example minOdd 2 and maxOdd 1
     * gives an error.
     */
    static void validate(FilterValidationResult fvr, int[] levels, boolean[] oddSums, boolean[] evenSums, int minOdd, int maxOdd) {
        if (levels.length == 0) {
            fvr.addError(NbBundle.getMessage(OddEvenSumsSettings.class, "Err_SelectHistoryLevel")); // NOI18N
            return;
        }

        if (levels.length != oddSums.length || levels.length != evenSums.length) {
            fvr.addError(NbBundle.getMessage(OddEvenSumsSettings.class, "Err_InvalidOddEven")); // NOI18N
            return;
        }

        for (int i = 0; i < oddSums.length; i++) {
            if (!oddSums[i] && !evenSums[i]) {
                fvr.addWarning(NbBundle.getMessage(OddEvenSumsSettings.class, "Err_InvalidOddEvenIn", levels[i])); // NOI18N
            }
        }

        if (minOdd > maxOdd) {
            fvr.addError(NbBundle.getMessage(OddEvenSumsSettings.class, "Err_InvalidMinMaxCount")); // NOI18N
        }
    }

    /**
     * Defaults allow every level from the history depth and both parities, with no limit on the
     * odd count; for depth 3, levels becomes {0, 1, 2}, minOdd 0 and maxOdd 3.
     */
    protected void initialize(TicketConfig config) {
        // The depth sets the length of all three arrays, which keeps the length rule that validate
        // requires.
        this.levels = new int[getHistorySettings().getDepth()];

        this.oddSums = new boolean[levels.length];
        this.evenSums = new boolean[levels.length];

        for (int i = 0; i < levels.length; i++) {
            levels[i] = i;
        }

        Arrays.fill(oddSums, true);
        Arrays.fill(evenSums, true);

        minOdd = 0;
        maxOdd = levels.length;
    }

    @Override
    protected HistoryFilterCustomizer<? extends HistoryFilterSettings> createCustomizer(HistoryCalculator calculator) {
        return new OddEvenSumsCustomizer(this);
    }

    @Override
    public String describe() {
        // Each level adds its label, then any allowed parities, then ", ", so the count range
        // comes after the last comma and the draw-filter text goes in parentheses at the end.
        StringBuilder res = new StringBuilder();

        for (int i = 0; i < levels.length; i++) {
            res.append(NbBundle.getMessage(OddEvenSumsSettings.class, "Descr_OddEvenSum", levels[i]));  // NOI18N
            if (oddSums[i]) {
                res.append(" ").append(NbBundle.getMessage(OddEvenSumsSettings.class, "LBL_ODD"));  // NOI18N
            }
            if (evenSums[i]) {
                res.append(" ").append(NbBundle.getMessage(OddEvenSumsSettings.class, "LBL_EVEN")); // NOI18N
            }
            res.append(", ");
        }
        res.append(NbBundle.getMessage(OddEvenSumsSettings.class, "Descr_OddSumCount", minOdd, maxOdd));
        res.append(" (");
        res.append(describeDrawFilter());
        res.append(")");

        return res.toString();
    }

    @Override
    public TicketFilter[] createFilters(int filterCount) {
        // Passes the draw filter, the history settings and the current fields to the static
        // overload.
        return createFilters(filterCount, getDrawFilter(), getHistorySettings(), levels, oddSums, evenSums, minOdd, maxOdd);
    }

    /**
     * Builds filterCount filters from the same arguments; a filterCount of 0 returns an empty
     * array.
     */
    static OddEvenSumsFilter[] createFilters(int filterCount, DrawFilter drawFilter, Settings settings, int[] levels, boolean oddSums[], boolean evenSums[], int minOdd, int maxOdd) {
        OddEvenSumsFilter[] res = new OddEvenSumsFilter[filterCount];
        for (int i = 0; i < res.length; i++) {
            res[i] = new OddEvenSumsFilter(drawFilter, settings, levels, oddSums, evenSums, minOdd, maxOdd);
        }
        return res;
    }

    boolean[] getEvenSums() {
        return Utilities.copyArray(evenSums);
    }

    void setEvenSums(boolean[] evenSums) {
        this.evenSums = Utilities.copyArray(evenSums);
    }

    int[] getLevels() {
        return Utilities.copyArray(levels);
    }

    void setLevels(int[] levels) {
        this.levels = Utilities.copyArray(levels);
    }

    int getMaxOdd() {
        return maxOdd;
    }

    /**
     * No range check happens here; validate reports a minimum above the maximum.
     */
    void setMinMaxOdd(int minOdd, int maxOdd) {
        this.minOdd = minOdd;
        this.maxOdd = maxOdd;
    }

    int getMinOdd() {
        return minOdd;
    }

    boolean[] getOddSums() {
        return Utilities.copyArray(oddSums);
    }

    void setOddSums(boolean[] oddSums) {
        this.oddSums = Utilities.copyArray(oddSums);
    }

    /**
     * Maps the generic min/max-to-pass adjustment onto the odd-count range.
     */
    public void setMinMaxToPass(int min, int max) {
        setMinMaxOdd(min, max);
    }
}
