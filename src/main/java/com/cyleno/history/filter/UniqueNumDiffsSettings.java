/*
 * Holds the user's bounds for a history filter and turns them into filter instances. The bounds
 * are a per-number count range, a total count range, a range for how many levels must pass, and a
 * mask of which levels are checked. initialize fills defaults from the ticket's main-number count
 * and the history depth. The customizer edits the fields through the package setters, and
 * onValidate reports bad combinations. createFilters then hands the same values to every filter it
 * builds.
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

import java.util.Arrays;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

class UniqueNumDiffsSettings extends HistoryFilterSettings implements LevelsToPassAdjustable {
    private int minNumCount;
    private int maxNumCount;
    private int minCountTotal;
    private int maxCountTotal;
    private int minLevels;
    private int maxLevels;
    /**
     * Mask indexed by level position; initialize sizes it to the history depth, and describe
     * prints the positions that are true.
     */
    private boolean[] levels;
    
    public UniqueNumDiffsSettings() {
        super( 
            NbBundle.getMessage(UniqueNumDiffsSettings.class, "LBL_UniqueNumDiffsProvider"),
            new HelpCtx("com.cyleno.history.filter.UniqueNumDiffsProvider")
        );
    }
    
    protected void onValidate(FilterValidationResult fvr) {
        // Checks the current field values through the static validate, so other code can run the
        // same rules on values that are not yet stored.
        validate(fvr, minNumCount, maxNumCount, minLevels, maxLevels, levels, minCountTotal, maxCountTotal);
    }
    
    static void validate(
            FilterValidationResult fvr,
            int minNumCount,
            int maxNumCount,
            int minLevels,
            int maxLevels,
            boolean[] levels,
            int minCountTotal, 
            int maxCountTotal) {
        // Counts the selected levels, so that minLevels can be compared with what is actually
        // checked.
        int levelCount = 0;
        for (boolean b : levels) {
            if (b) {
                levelCount++;
            }
        }
        
        if (0 == levelCount) {
            fvr.addError(NbBundle.getMessage(UniqueNumDiffsSettings.class,
                "Err_SelectALevel"));
        }
        
        // Because of the else-if, a level-range error hides any count-range error in the same
        // pass. For example, with the mask {true,false,true} and minLevels 3, levelCount is 2 and
        // only the level error is added, even if minNumCount is greater than maxNumCount.
        if (minLevels > maxLevels || minLevels > levelCount) {
            fvr.addError(NbBundle.getMessage(UniqueNumDiffsSettings.class,
                "Err_Invalid_MinMax_LevelCount"));
        } else if (minNumCount > maxNumCount || minCountTotal > maxCountTotal) {
            fvr.addError(NbBundle.getMessage(UniqueNumDiffsSettings.class,
                "Err_InvalidMinMax"));
        }        
    }
    
    @Override
    protected void initialize(TicketConfig config) {
        // Defaults for 6 main numbers and depth 5 give a count range of 1-6, levels 5-5 with all 5
        // selected, and a total range of 0-30.
        minNumCount = 1;
        maxNumCount = config.getMainNumberCount();
        minLevels = getHistorySettings().getDepth();
        maxLevels = minLevels;
        levels = new boolean[maxLevels];
        minCountTotal = 0;
        // The largest total is one full count per level, so the product of the two maxima.
        maxCountTotal = maxNumCount * maxLevels;
        Arrays.fill(levels, true);
    }
    
    @Override
    protected HistoryFilterCustomizer<? extends HistoryFilterSettings> createCustomizer(HistoryCalculator calculator) {
        return new UniqueNumDiffsCustomizer(this, calculator);
    }
    
    @Override
    public String describe() {
        StringBuilder res = new StringBuilder();
        res.append(NbBundle.getMessage(UniqueNumDiffsSettings.class, "Descr_UniqueNumDiffs"));
        res.append(' ');
        res.append(minNumCount).append('-').append(maxNumCount);
        res.append(' ');
        res.append(NbBundle.getMessage(UniqueNumDiffsSettings.class, "Descr_UniqueNumDiffsTotal"));
        res.append(' ');
        res.append(minCountTotal).append('-').append(maxCountTotal);
        res.append(' ');
        res.append(NbBundle.getMessage(UniqueNumDiffsSettings.class, "Descr_LEVELS"));
        res.append(' ').append(minLevels).append('-').append(maxLevels);
        res.append(',');
        // Prints 0-based mask positions, each followed by a space. An all-true mask of length 3
        // gives "0 1 2 ", which leaves two spaces before the parenthesis.
        for (int i=0; i<levels.length; i++) {
            if (levels[i]) {
                res.append(i).append(' ');
            }
        }
        res.append(" (");
        res.append(describeDrawFilter());
        res.append(")");
        return res.toString();
    }
    
    @Override
    public TicketFilter[] createFilters(int filterCount) {
        // Uses getLevels rather than the field, so the filters are built from what the getter
        // returns.
        return createFilters(
            filterCount, 
            getDrawFilter(), 
            getHistorySettings(), 
            minNumCount,
            maxNumCount,
            minLevels,
            maxLevels,
            getLevels(),
            minCountTotal,
            maxCountTotal);
    }
    
    static UniqueNumDiffsFilter[] createFilters(
            int filterCount, 
            DrawFilter drawFilter, 
            Settings settings, 
            int minNumCount, 
            int maxNumCount, 
            int minLevels, 
            int maxLevels, 
            boolean[] levels,
            int minCountTotal,
            int maxCountTotal) {
        // All filterCount filters get identical arguments, including the same levels array
        // reference. A filterCount of zero yields an empty array.
        UniqueNumDiffsFilter[] res = new UniqueNumDiffsFilter[filterCount];
        for (int i=0; i<res.length; i++) {
            res[i] = new UniqueNumDiffsFilter(
                drawFilter, 
                settings, 
                minNumCount, 
                maxNumCount, 
                minLevels,
                maxLevels,
                levels,
                minCountTotal,
                maxCountTotal);
        }
        return res;
    }

    boolean[] getLevels() {
        return Utilities.copyArray(levels);
    }

    void setLevels(boolean[] levels) {
        this.levels = Utilities.copyArray(levels);
    }

    int getMaxLevels() {
        return maxLevels;
    }

    void setMaxLevels(int maxLevels) {
        this.maxLevels = maxLevels;
    }

    int getMaxNumCount() {
        return maxNumCount;
    }

    void setMaxNumCount(int maxNumCount) {
        this.maxNumCount = maxNumCount;
    }

    int getMinLevels() {
        return minLevels;
    }

    void setMinLevels(int minLevels) {
        this.minLevels = minLevels;
    }

    int getMinNumCount() {
        return minNumCount;
    }

    void setMinNumCount(int minNumCount) {
        this.minNumCount = minNumCount;
    }

    int getMinCountTotal() {
        return minCountTotal;
    }

    void setMinCountTotal(int minCountTotal) {
        this.minCountTotal = minCountTotal;
    }

    int getMaxCountTotal() {
        return maxCountTotal;
    }

    void setMaxCountTotal(int maxCountTotal) {
        this.maxCountTotal = maxCountTotal;
    }
    
    @Override
    public void setAtLeastXtoYLevelsMustPass(int min, int max) {
        // Neither value is checked here, so min may exceed max until onValidate reports it.
        this.minLevels = min;
        this.maxLevels = max;
    }
}
