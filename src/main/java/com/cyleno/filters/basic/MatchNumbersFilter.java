/*
 * Counts the unmasked main numbers found in their pool's set and passes the ticket when the count
 * reaches minMatches. prepare must run first, because it decides whether all positions share pool
 * 0.
 */
package com.cyleno.filters.basic;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketNumbers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openide.util.Lookup;

/**
 * Passes a ticket when at least <code>minMatches</code> of its numbers are selected numbers
 * of their pool.
 */
class MatchNumbersFilter implements TicketFilter {

    private final List<Set<Integer>> numbers = new ArrayList<Set<Integer>>();
    private final int minMatches;
    private boolean singlePool;

    MatchNumbersFilter(List<? extends List<Integer>> numbers, int minMatches) {
        for (List<Integer> pool : numbers) {
            // Sets drop duplicate numbers and give fast lookups.
            this.numbers.add(new HashSet<Integer>(pool));
        }
        this.minMatches = minMatches;
    }

    @Override
    public void prepare(TicketConfig config, Lookup context) {
        singlePool = config.isSingleMainPool();
    }

    @Override
    public boolean accept(TicketNumbers t) {
        int matches = 0;
        for (int i = 0; i < t.getMainNumberCount(); i++) {
            int pool = singlePool ? 0 : i;
            // Positions beyond the given pools never match. Example: minMatches 2, a single pool
            // {3, 7, 12} and the ticket 3 5 12 give 2 matches, so the ticket passes.
            if (!t.isMaskedAt(i) && pool < numbers.size() && numbers.get(pool).contains(t.getNumberAt(i))) {
                matches++;
            }
        }
        return matches >= minMatches;
    }

    @Override
    public void finish() {
    }
}
