/*
 * Adds a second count to the diff-range check. Besides counting levels whose diff lies within that
 * level's own minDiff/maxDiff bounds, accept counts levels whose diff lies within one shared
 * range. A ticket passes only when both counts fall within their own min/max bounds.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.Settings;

import java.io.IOException;

class ExtendedDiffRangeTicketFilter extends DiffRangeTicketFilter {

    private int minLevelsRange;

    private int maxLevelsRange;

    private int minDiffRange;

    private int maxDiffRange;

    public ExtendedDiffRangeTicketFilter( DrawFilter drawFilter, Settings historySettings, int[] levels, int[] minDiff, int[] maxDiff, int minLevelsToPass, int maxLevelsToPass, int minLevelsRange, int maxLevelsRange, int minDiffRange, int maxDiffRange ) {
        super( drawFilter, historySettings, levels, minDiff, maxDiff, minLevelsToPass, maxLevelsToPass );
        this.minLevelsRange = minLevelsRange;
        this.maxLevelsRange = maxLevelsRange;
        this.minDiffRange = minDiffRange;
        this.maxDiffRange = maxDiffRange;
    }

    @Override
    public boolean accept( TicketNumbers t ) throws IOException {
        int passCount = 0;
        int inRangeCount = 0;
        // sums must be pointed at the ticket before getSum is read.
        sums.setTicket( t );
        // Both counts only grow, so once either exceeds its maximum the result is already false
        // and the loop stops early. For example, with maxLevelsToPass 1, a second passing level
        // ends the loop and accept returns false.
        for ( int i = 0; i < levels.length && passCount <= maxLevelsToPass && inRangeCount <= maxLevelsRange; i++ ) {
            int level = levels[i];
            // The previous sum is indexed by the level value, not by i.
            int diff = sums.getSum( level ) - prevSums[level];
            if ( diff >= minDiff[i] && diff <= maxDiff[i] ) {
                passCount++;
            }
            if ( diff >= minDiffRange && diff <= maxDiffRange ) {
                inRangeCount++;
            }
        }
        return passCount >= minLevelsToPass && passCount <= maxLevelsToPass && inRangeCount >= minLevelsRange && inRangeCount <= maxLevelsRange;
    }

}
