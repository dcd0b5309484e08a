/*
 * Holds the bounds of a number-difference range history filter and turns them into filters. The
 * framework calls initialize to seed defaults from the history depth and the ticket config.
 * onValidate checks the bounds against the main number count, describe renders them as text, and
 * createFilters builds NumberDiffRangeFilter instances. A NumberDiffRangeCustomizer edits the
 * values through the package-private getters, set and setLevels. validate and createFilters are
 * static, so they can run on values that are not yet stored in an instance.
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

class NumberDiffRangeSettings extends HistoryFilterSettings implements LevelsToPassAdjustable {
    /**
     * Selected history level indices; initialize selects every level from 0 up to depth minus one.
     */
    private int[] levels;
    private int minDiff, maxDiff, minTotal, maxTotal, minLevel, maxLevel;
    
    public NumberDiffRangeSettings () {
        super ( NbBundle.getMessage ( NumberDiffRangeSettings.class, "LBL_NumberDiffRangeProvider" ),
                new HelpCtx ( "com.cyleno.history.filter.NumberDiffRangeProvider" ) );
    }
    
    protected void onValidate(FilterValidationResult fvr) {
        validate(fvr,levels,minDiff,maxDiff,minTotal,maxTotal,minLevel,maxLevel,getTicketConfig().getMainNumberCount());
    }

    /**
     * An empty level selection is the only error, and it returns at once, so no warnings are added
     * alongside it. For the last count test: with 3 levels and 6 main numbers at most 18 numbers
     * can be counted, so a minTotal of 20 warns.
     */
    static void validate(FilterValidationResult fvr, int[] levels, int minDiff, int maxDiff, int minTotal, int maxTotal, int minLevel, int maxLevel, int mainNumberCount) {
        if(levels.length == 0) {
            fvr.addError(NbBundle.getMessage(NumberDiffRangeSettings.class, "Err_SelectHistoryLevel"));
            return;
        }
        
        if ( minDiff > maxDiff ) {
            fvr.addWarning ( NbBundle.getMessage ( NumberDiffRangeSettings.class, "Err_InvalidNumDiffRange" ) );
        }

        if (minTotal > maxTotal || minLevel > maxLevel || minTotal > levels.length * mainNumberCount) {
            fvr.addWarning ( NbBundle.getMessage ( NumberDiffRangeSettings.class, "Err_InvalidNumCountRange" ) );
        }
    }
    
    protected void initialize(TicketConfig config) {
        // Every level is selected by default. maxTotal is the largest reachable total, levels
        // times main numbers: depth 4 with 5 main numbers gives 20. maxLevel is the main number
        // count.
        levels = new int[getHistorySettings().getDepth()];
        for ( int i = 0; i < levels.length; i++ ) {
            levels[i] = i;
        }

        minDiff = 1;
        maxDiff = 1000;
        minTotal = 0;
        maxTotal = levels.length * config.getMainNumberCount();
        minLevel = 0;
        maxLevel = config.getMainNumberCount();
    }

    protected HistoryFilterCustomizer<? extends HistoryFilterSettings> createCustomizer(HistoryCalculator calculator) {
        return new NumberDiffRangeCustomizer(this, calculator);
    }

    /**
     * Builds the localized range text, then the level indices joined by comma and space, then the
     * draw filter description in parentheses; levels {0,2} append "0, 2" before the parenthesis.
     */
    public String describe() {
        StringBuilder res = new StringBuilder();
        res.append(NbBundle.getMessage(NumberDiffRangeSettings.class, "Descr_NumberDiffRange", minDiff, maxDiff, minTotal, maxTotal, minLevel, maxLevel));
        res.append(" ");
        for(int i=0;i<levels.length;i++) {
            res.append(levels[i]);
            if(i < levels.length - 1) {
                res.append(", ");
            }
        }
        res.append(" (");
        res.append(describeDrawFilter());
        res.append(")");
        return res.toString();
    }
    
    public TicketFilter[] createFilters(int filterCount) {
        return createFilters(filterCount, getDrawFilter(),getHistorySettings(),levels,minDiff,maxDiff,minTotal,maxTotal,minLevel,maxLevel);
    }

    /**
     * Each of the filterCount filters receives the same levels array and the same bounds; a
     * filterCount of 0 yields an empty array.
     */
    static NumberDiffRangeFilter[] createFilters(int filterCount, DrawFilter drawFilter, Settings settings, int[] levels, int minDiff, int maxDiff, int minTotal, int maxTotal, int minLevel, int maxLevel) {
        NumberDiffRangeFilter[] res = new NumberDiffRangeFilter[filterCount];
        for(int i=0;i<res.length;i++) {
            res[i] = new NumberDiffRangeFilter(drawFilter, settings, levels, minDiff, maxDiff, minTotal, maxTotal, minLevel, maxLevel);
        }
        return res;
    }

    void setLevels(int[] levels) {
        this.levels = Utilities.copyArray(levels);
    }
    
    int[] getLevels() {
        return Utilities.copyArray(levels);
    }

    
    void set(int minDiff, int maxDiff, int minTotal, int maxTotal, int minLevel, int maxLevel) {
        this.minDiff = minDiff;
        this.maxDiff = maxDiff;
        this.minTotal = minTotal;
        this.maxTotal = maxTotal;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }
    
    int getMaxDiff() {
        return maxDiff;
    }
    
    int getMaxLevel() {
        return maxLevel;
    }
    
    int getMaxTotal() {
        return maxTotal;
    }
    
    int getMinDiff() {
        return minDiff;
    }
    
    int getMinLevel() {
        return minLevel;
    }
    
    int getMinTotal() {
        return minTotal;
    }

    /**
     * Changes only minLevel and maxLevel and leaves the difference and total bounds as they were.
     */
    public void setAtLeastXtoYLevelsMustPass(int min, int max) {
        minLevel = min;
        maxLevel = max;
    }
}
