/*
 * Stores the minimum and maximum count for the unique sum differences filter. The constructor sets
 * both to the history depth, and the customizer or setMinMaxToPass changes them. The static
 * validate and createFilters take the counts as parameters so the customizer can use them with
 * values that have not yet been applied.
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
import com.cyleno.history.api.filter.HistoryTicketFilter;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Settings for the unique diffs sums filter
 */
class UniqueDiffsSettings extends HistoryFilterSettings implements MinMaxToPassAdjustable {

    private int minCount;
    private int maxCount;

    public UniqueDiffsSettings() {
        super( NbBundle.getMessage(UniqueDiffsSettings.class, "Filter_UniqueSumDifferences"),  // NOI18N
               new HelpCtx( "com.cyleno.history.filter.UniqueDiffsProvider" ) ); // NOI18N
        // Both counts start at the history depth, for example 5 and 5 when the depth is 5. This
        // keeps them inside the customizer's spinner range of 1..depth.
        this.minCount = getHistorySettings().getDepth();
        this.maxCount = this.minCount;
    }

    @Override
    public TicketFilter[] createFilters( int filterCount ) {
        return createFilters( filterCount, getDrawFilter(), getHistorySettings(), minCount, maxCount );
    }

    /**
     * Builds filterCount filters with identical arguments, all sharing the same draw filter and
     * history settings objects.
     */
    static HistoryTicketFilter[] createFilters( int filterCount, DrawFilter drawFilter, Settings historySettings, int minCount, int maxCount ) {
        HistoryTicketFilter[] filters = new HistoryTicketFilter[filterCount];
        for (int i = 0; i < filters.length; i++) {
            filters[i] = new UniqueDiffsTicketFilter( drawFilter, historySettings, minCount, maxCount);
        }
        return filters;
    }

    @Override
    protected void initialize( TicketConfig config ) {
        //there is no configuration here
    }

    @Override
    protected void onValidate( FilterValidationResult fvr ) {
        validate( fvr, minCount, maxCount );
    }

    /**
     * The only rule checked is minCount <= maxCount; equal values, such as 3 and 3, pass.
     */
    static void validate ( FilterValidationResult fvr, int minCount, int maxCount ) {
        if ( minCount > maxCount ) {
            fvr.addError (NbBundle.getMessage(
                    UniqueDiffsSettings.class, "Err_MinCount>Max")); //NOI18N
            return;
        }
    }

    @Override
    public String describe() {
        StringBuilder res = new StringBuilder();
        // The range text is followed by ". " and then the draw filter description.
        res.append ( NbBundle.getMessage (UniqueDiffsSettings.class, "Descr_UniqueDiffs", minCount, maxCount) );
        res.append ( ". " ).append ( describeDrawFilter() ); //NOI18N
        return res.toString();
    }

    @Override
    protected HistoryFilterCustomizer<? extends HistoryFilterSettings> createCustomizer ( HistoryCalculator calculator ) {
        return new UniqueDiffsCustomizer( this, calculator);
    }

    void setMinMax ( int minCount, int maxCount ) {
        this.minCount = minCount;
        this.maxCount = maxCount;
    }

    int getMinCount() {
        return minCount;
    }

    int getMaxCount() {
        return maxCount;
    }

    @Override
    public void setMinMaxToPass(int min, int max) {
        setMinMax(min, max);
    }
}
