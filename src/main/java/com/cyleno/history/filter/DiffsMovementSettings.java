/*
 * Holds the settings for a history filter: a list of history levels, three movement flags per
 * level (decrease, no change, increase) and a minimum and maximum count of levels that must pass.
 * initialize sizes the defaults from the history depth, and the customizer replaces them through
 * the setters. validate checks the parallel arrays. createFilters then gives the same values to
 * every DiffsMovementFilter it builds. describe renders the same state as a one-line summary.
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

class DiffsMovementSettings extends HistoryFilterSettings implements LevelsToPassAdjustable {

    /**
     * Selected level numbers; index i of each flag array belongs to levels[i], so the flag arrays
     * are indexed by position here, not by level value.
     */
    private int[] levels;

    /**
     * validate requires minToPass <= maxToPass and minToPass <= levels.length; maxToPass itself is
     * not bounded by the level count.
     */
    private int minToPass;

    private int maxToPass;

    /**
     * validate requires each flag array to match levels in length, with at least one of the three
     * flags set at every index.
     */
    private boolean[] increase;

    private boolean[] decrease;

    private boolean[] nochange;

    public DiffsMovementSettings() {
        super( NbBundle.getMessage( DiffsMovementSettings.class, "LBL_DiffsMovementProvider" ), new HelpCtx( "com.cyleno.history.filter.DiffsMovementProvider" ) );
    }

    @Override
    protected void onValidate( FilterValidationResult fvr ) {
        validate( fvr, levels, minToPass, maxToPass, increase, decrease, nochange );
    }

    /**
     * Reports only the first problem found and returns, so the order matters: a non-empty level
     * list, then the count bounds, then the presence and length of the flag arrays, then a chosen
     * movement per level. For example, levels {0,1,2} with minToPass 4 fails the count check even
     * if the flag arrays are also invalid.
     */
    static void validate( FilterValidationResult fvr, int[] levels, int minToPass, int maxToPass, boolean[] increase, boolean[] decrease, boolean[] nochange ) {
        if ( null == levels || 0 == levels.length ) {
            fvr.addError( NbBundle.getMessage( DiffsMovementSettings.class, "Err_SelectALevel" ) );
            return;
        }
        if ( minToPass > maxToPass || minToPass > levels.length ) {
            fvr.addError( NbBundle.getMessage( DiffsMovementSettings.class, "Err_InvalidMinMaxCount" ) );
            return;
        }
        if ( null == increase || null == decrease || null == nochange || increase.length != levels.length || decrease.length != levels.length || nochange.length != levels.length ) {
            fvr.addError( NbBundle.getMessage( DiffsMovementSettings.class, "Err_InvalidMovement" ) );
            return;
        }
        // Indexing all three arrays by increase.length is in range here because the previous check
        // confirmed that every length equals levels.length.
        for ( int i = 0; i < increase.length; i++ ) {
            if ( !increase[i] && !decrease[i] && !nochange[i] ) {
                // The message names the level value, not its position.
                fvr.addError( NbBundle.getMessage( DiffsMovementSettings.class, "Err_SelectMovementForLevel", levels[i] ) );
                return;
            }
        }
    }

    @Override
    protected void initialize( TicketConfig config ) {
        // Defaults use one entry per level from 0 to depth-1, so depth 3 gives {0,1,2} and a pass
        // range of 0 to 3, with every movement allowed at every level. This passes validate
        // whenever depth is at least 1; depth 0 leaves levels empty and validate reports
        // Err_SelectALevel.
        levels = new int[getHistorySettings().getDepth()];
        for ( int i = 0; i < levels.length; i++ ) {
            levels[i] = i;
        }
        minToPass = 0;
        maxToPass = levels.length;
        increase = new boolean[levels.length];
        decrease = new boolean[levels.length];
        nochange = new boolean[levels.length];
        Arrays.fill( increase, true );
        Arrays.fill( decrease, true );
        Arrays.fill( nochange, true );
    }

    @Override
    protected HistoryFilterCustomizer<? extends HistoryFilterSettings> createCustomizer( HistoryCalculator calculator ) {
        return new DiffsMovementCustomizer( this, calculator );
    }

    @Override
    public String describe() {
        StringBuilder res = new StringBuilder();
        for ( int i = 0; i < levels.length; i++ ) {
            int level = levels[i];
            // The marks follow the level label in the fixed order -, =, +. For example, decrease
            // and increase set gives the label, then "-+", then ", ".
            res.append( NbBundle.getMessage( DiffsMovementSettings.class, "Descr_ShortLevel", level ) );
            if ( decrease[i] ) {
                res.append( '-' );
            }
            if ( nochange[i] ) {
                res.append( '=' );
            }
            if ( increase[i] ) {
                res.append( '+' );
            }
            res.append( ", " );
        }
        // The min/max text follows the last level's ", " separator, and the draw filter
        // description is appended in parentheses.
        res.append( NbBundle.getMessage( DiffsMovementSettings.class, "Descr_MinMaxToPass", minToPass, maxToPass ) );
        res.append( " (" );
        res.append( describeDrawFilter() );
        res.append( ")" );
        return res.toString();
    }

    @Override
    public TicketFilter[] createFilters( int filterCount ) {
        return createFilters( filterCount, getDrawFilter(), getHistorySettings(), levels, minToPass, maxToPass, increase, decrease, nochange );
    }

    /**
     * copyArray is called once per array, outside the loop, so every filter in the result receives
     * the same array instances; a filterCount of 0 yields an empty array.
     */
    static DiffsMovementFilter[] createFilters( int filterCount, DrawFilter drawFilter, Settings settings, int[] levels, int minToPass, int maxToPass, boolean[] increase, boolean[] decrease, boolean[] nochange ) {
        int[] levelsCopy = Utilities.copyArray( levels );
        boolean[] increaseCopy = Utilities.copyArray( increase );
        boolean[] decreaseCopy = Utilities.copyArray( decrease );
        boolean[] nochangeCopy = Utilities.copyArray( nochange );
        DiffsMovementFilter[] res = new DiffsMovementFilter[filterCount];
        for ( int i = 0; i < res.length; i++ ) {
            res[i] = new DiffsMovementFilter( drawFilter, settings, levelsCopy, minToPass, maxToPass, increaseCopy, decreaseCopy, nochangeCopy );
        }
        return res;
    }

    public int[] getLevels() {
        return Utilities.copyArray( levels );
    }

    public void setLevels( int[] levels ) {
        this.levels = Utilities.copyArray( levels );
    }

    public int getMinToPass() {
        return minToPass;
    }

    public void setMinToPass( int minToPass ) {
        this.minToPass = minToPass;
    }

    public int getMaxToPass() {
        return maxToPass;
    }

    public void setMaxToPass( int maxToPass ) {
        this.maxToPass = maxToPass;
    }

    public boolean[] getIncrease() {
        return Utilities.copyArray( increase );
    }

    public void setIncrease( boolean[] increase ) {
        this.increase = Utilities.copyArray( increase );
    }

    public boolean[] getDecrease() {
        return Utilities.copyArray( decrease );
    }

    public void setDecrease( boolean[] decrease ) {
        this.decrease = Utilities.copyArray( decrease );
    }

    public boolean[] getNochange() {
        return Utilities.copyArray( nochange );
    }

    public void setNochange( boolean[] nochange ) {
        this.nochange = Utilities.copyArray( nochange );
    }

    /**
     * Sets both bounds in one call without checking them; validate catches min > max or min beyond
     * the level count later.
     */
    public void setAtLeastXtoYLevelsMustPass( int min, int max ) {
        minToPass = min;
        maxToPass = max;
    }

}
