/*
 * Decides whether a ticket passes by comparing its numbers with the latest numbers history level
 * by level. prepare stores that history, so it must run before accept. For each selected level,
 * accept collects the distinct differences of the unmasked main numbers. It counts the levels
 * whose distinct count lies in the per-level range, and sums those counts across levels to check
 * against the total range.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.TicketNumberHistory;
import com.cyleno.history.api.filter.HistoryTicketFilter;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;

/**
 * The purpose of this filter object is to determine whether
 * the input ticket numbers have a minNumCount <= N(level) <= maxNumCount 
 * unique differences compared to the latest numbers history at each selected level.
 */
class UniqueNumDiffsFilter extends HistoryTicketFilter {
    private final int minNumCount;
    private final int maxNumCount;
    
    private final int minCountTotal;
    private final int maxCountTotal;
    
    private final int minLevels;
    private final int maxLevels;
    private final boolean[] levels;
    
    private TicketNumberHistory history;
    
    /**
     * Cleared at the start of each selected level; because it is instance state, accept calls on
     * one instance must not overlap.
     */
    private final Set<Integer> diffs = new HashSet<>(); // reused between calls
    
    public UniqueNumDiffsFilter( DrawFilter drawFilter, Settings historySettings, int minNumCount, int maxNumCount,
            int minLevels, int maxLevels, boolean[] levels, int minCountTotal, int maxCountTotal ) {
        super( drawFilter, historySettings );
        this.minNumCount = minNumCount;
        this.maxNumCount = maxNumCount;
        this.minLevels = minLevels;
        this.maxLevels = maxLevels;
        this.levels = levels;
        this.minCountTotal = minCountTotal;
        this.maxCountTotal = maxCountTotal;
    }

    @Override
    protected void prepare( TicketConfig config, Lookup context, HistoryCalculator calculator ) throws IOException {
        history = calculator.getLatestNumbers(); 
    }
    
    public boolean accept( TicketNumbers t ) throws IOException {
        int numCount = t.getMainNumberCount();
        int levelCount = 0;
        int totalCount = 0;
                
        // Levels beyond the history depth are skipped even when they are selected in levels.
        for( int i=0; i<levels.length && i<history.getDepth(); i++ ) {
            if( !levels[i] ) {
                continue;
            }
            
            diffs.clear();
            for( int j=0; j<numCount; j++ ) {
                if( t.isMaskedAt( j ) ) {
                    continue;
                }
                int diff = history.getDifference( i, t.getNumberAt( j ), t.getConfig().getMainNumberPoolId( j ) );
                // Equal differences collapse: differences 2, 2 and 5 give a distinct count of 2.
                diffs.add( diff );
            }
            totalCount += diffs.size();
            // totalCount only grows, so once it exceeds the maximum no later level can bring it
            // back under.
            if( totalCount > maxCountTotal ) {
                return false;
            }
            if( diffs.size() >= minNumCount && diffs.size() <= maxNumCount ) {
                levelCount++;
                if( levelCount > maxLevels ) {
                    return false;
                }
            }
        }
        
        // The minimums can only be judged after every level, since later levels may still raise
        // both counts.
        return levelCount >= minLevels && totalCount >= minCountTotal;
    }
}
