/*
 * Accepts a ticket only when the number of distinct differences between its history sums and the
 * latest sums falls within a count range. prepare must run first: it copies the latest sum at each
 * level. accept then points the shared sum history at the candidate ticket and subtracts the copy
 * level by level, collecting the differences in a reused set.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.history.api.filter.HistoryTicketFilter;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;

/**
 * The actual implementation of UniqueDiffs
 */
class UniqueDiffsTicketFilter extends HistoryTicketFilter {

    private int minCount;
    private int maxCount;
    private int[] prevSums;
    private TicketSumHistory sums;
    private final Set<Integer> diffs;

    public UniqueDiffsTicketFilter( DrawFilter drawFilter, Settings historySettings, int minCount, int maxCount ) {
        super( drawFilter, historySettings );
        this.minCount = minCount;
        this.maxCount = maxCount;
        this.diffs = new HashSet<>( historySettings.getDepth() );
    }

    @Override
    protected void prepare( TicketConfig config, Lookup context, HistoryCalculator calculator) throws IOException {
        sums = calculator.getLatestSums();
        // A copy is needed because setTicket in accept changes what sums reports.
        prevSums = new int[sums.getDepth()];
        for (int i = 0; i < prevSums.length; i++) {
            prevSums[i] = sums.getSum(i);
        }
    }

    @Override
    public boolean accept( TicketNumbers t ) throws IOException {
        // The set is reused, so the previous ticket's differences must be dropped.
        diffs.clear();
        sums.setTicket(t);
        for( int level=0; level < prevSums.length; level++ ) {
            // For example, saved sums {10,12,15} and new sums {13,15,15} give differences 3, 3 and
            // 0, so the count is 2.
            int diff = sums.getSum(level) - prevSums[ level ];
            diffs.add( diff );
        }
        int count = diffs.size();
        return count >= minCount && count <= maxCount;
    }
}
