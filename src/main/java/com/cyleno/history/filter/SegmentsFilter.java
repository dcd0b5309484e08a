/*
 * Accepts a ticket by how many of its numbers fall into each used segment of the latest
 * segmentation at one level, each count having to lie within that segment's min and max. prepare
 * must run before accept, since it loads the segmentation that accept reads. With the pass limits
 * at -1, every used segment must pass; with both limits set, the number of passing segments must
 * lie between them.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.SegmentDistribution;
import com.cyleno.history.api.SegmentationHistory;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.filter.HistoryTicketFilter;
import com.cyleno.ui.impl.Utilities;

import java.io.IOException;

import org.openide.util.Lookup;

class SegmentsFilter extends HistoryTicketFilter {

    private final int level;
    private final boolean[] useSegment;
    private final int[] min;
    private final int[] max;
    private SegmentationHistory segmentation;
    private final int minSegToPass;
    private final int maxSegToPass;

    public SegmentsFilter( DrawFilter drawFilter, Settings historySettings, int level, boolean[] useSegment, int[] min, int[] max ) {
        this( drawFilter, historySettings, level, useSegment, min, max, -1, -1 );
    }

    public SegmentsFilter( DrawFilter drawFilter, Settings historySettings, int level, boolean[] useSegment, int[] min, int[] max, int minSegToPass, int maxSegToPass ) {
        super( drawFilter, historySettings );
        this.level = level;
        this.useSegment = Utilities.copyArray( useSegment );
        this.min = Utilities.copyArray( min );
        this.max = Utilities.copyArray( max );
        this.minSegToPass = minSegToPass;
        this.maxSegToPass = maxSegToPass;
    }

    @Override
    protected void prepare( TicketConfig config, Lookup context, HistoryCalculator calculator ) throws IOException {
        segmentation = calculator.getLatestSegmentation( config );
    }

    public boolean accept( TicketNumbers t ) {
        int passed = 0;
        SegmentDistribution distribution = segmentation.getDistribution( level, t );
        // Only segments present in both the bounds and the distribution are checked. Example: min
        // {0,2}, max {3,4}, counts {1,5}: the second segment fails, so without limits the ticket
        // is rejected, and with limits 1 to 2 it is accepted.
        for( int i = 0; i < min.length && i < distribution.getSize(); i++ ) {
            if( useSegment[i] ) {
                int count = distribution.getNumberCountAt( i );
                if( count >= min[i] && count <= max[i] ) {
                    passed++;
                    // Rejects as soon as the passes exceed the upper limit.
                    if( passed > maxSegToPass && maxSegToPass >= 0 ) return false;
                } else {
                    if( minSegToPass < 0 ) return false;
                }
            }
        }
        // The lower limit applies only when both limits are set.
        if( minSegToPass >= 0 && maxSegToPass >= 0 ) return passed >= minSegToPass;
        else return true;
    }
}
