/*
 * Holds the stored state of the past-sums filter: the selected history levels and the minimum and
 * maximum number of them that must match. initialize selects every level up to the history depth,
 * with bounds from 0 to the depth. validate reports an error for an empty selection and a warning
 * for inverted or out-of-range bounds. createFilters turns the state into MatchPastSumsFilter
 * instances. The customizer also calls the static validate and createFilters with its unapplied
 * values.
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
import com.cyleno.history.api.filter.LevelsToPassAdjustable;
import com.cyleno.ui.impl.Utilities;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

class MatchPastSumsSettings extends HistoryFilterSettings implements LevelsToPassAdjustable {
    private int[] levels;
    private int minToPass;
    private int maxToPass;
    
    public MatchPastSumsSettings () {
        super (NbBundle.getMessage(MatchPastSumsSettings.class, "LBL_MatchPastSumsProvider"), //NOI18N
                new HelpCtx("com.cyleno.history.filter.MatchPastSumsProvider"));
    }

    protected void onValidate(FilterValidationResult fvr) {
        validate (fvr, levels, minToPass, maxToPass);
    }
    
    /**
     * An empty selection is an error and stops further checks. Otherwise a minimum above the
     * maximum, or above the number of selected levels, only gives a warning; for example, levels
     * {0, 1} with bounds 3..4 warn.
     */
    static void validate (FilterValidationResult fvr, int[] levels, int minToPass, int maxToPass) {
        if (levels.length == 0) {
            fvr.addError(NbBundle.getMessage(MatchPastSumsSettings.class, "Err_SelectHistoryLevel"));
            return;
        }
        if (minToPass > maxToPass || minToPass > levels.length) {
            fvr.addWarning(NbBundle.getMessage(MatchPastSumsSettings.class, "Err_Min>Max"));
        }
    }

    /**
     * With a minimum of 0 and a maximum equal to the level count, any match count fits, so with
     * these defaults a ticket passes as soon as one past draw is checked.
     */
    protected void initialize(TicketConfig config) {
        levels = new int[getHistorySettings().getDepth()];
        for (int i=0; i < levels.length; i++) {
            levels[i] = i;
        }
        minToPass = 0;
        maxToPass = levels.length;
    }

    @Override
    protected HistoryFilterCustomizer<? extends HistoryFilterSettings> createCustomizer(HistoryCalculator calculator) {
        return new MatchPastSumsCustomizer(this);
    }

    /**
     * Fills the bundle description with min and max, then appends the levels comma separated and
     * the draw filter description in parentheses; for example, levels {0, 2} end in "0, 2 (...)".
     */
    public String describe() {
        StringBuilder res = new StringBuilder();
        res.append(NbBundle.getMessage(MatchPastSumsSettings.class, "Descr_MatchPastSums", minToPass, maxToPass)); //NOI18N
        res.append (" ");
        for (int i=0; i < levels.length; i++) {
            res.append(levels[i]);
            if (i < levels.length - 1) {
                res.append(", ");
            }
        }
        res.append (" (");
        res.append (describeDrawFilter());
        res.append(")");
        return res.toString();
    }

    public TicketFilter[] createFilters(int filterCount) {
        return createFilters(filterCount, getDrawFilter(), getHistorySettings(), levels, minToPass, maxToPass);
    }

    /**
     * Creates one filter per requested count, and every filter receives the same levels array and
     * bounds.
     */
    static MatchPastSumsFilter[] createFilters (int filterCount, DrawFilter drawFilter, Settings settings,
            int[] levels, int minToPass, int maxToPass) {
        MatchPastSumsFilter[] res = new MatchPastSumsFilter[filterCount];
        for (int i=0; i < res.length; i++) {
            res[i] = new MatchPastSumsFilter(drawFilter, settings, levels, minToPass, maxToPass);
        }
        return res;
    }

    void setLevels (int[] levels) {
        this.levels = Utilities.copyArray(levels);
    }

    int[] getLevels() {
        return Utilities.copyArray(levels);
    }

    void set(int minToPass, int maxToPass) {
        this.minToPass = minToPass;
        this.maxToPass = maxToPass;
    }

    int getMaxToPass() {
        return maxToPass;
    }

    int getMinToPass() {
        return minToPass;
    }

    /**
     * Has the same effect as set, for callers working through LevelsToPassAdjustable.
     */
    public void setAtLeastXtoYLevelsMustPass(int min, int max) {
        minToPass = min;
        maxToPass = max;
    }
}
