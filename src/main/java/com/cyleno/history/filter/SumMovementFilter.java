/*
 * Accepts or rejects tickets by how the sum at each configured level moves from a baseline.
 * prepare reads the baseline sums from the calculator's TicketSumHistory, accept sets each ticket
 * on that same history and compares its sums with the baseline, and onFinish drops both. prepare
 * must run before accept, which otherwise has no history to use.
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

import org.openide.util.Lookup;

class SumMovementFilter extends HistoryTicketFilter {

    private final int[] levels;
    private final int minToPass;
    private final int maxToPass;
    /**
     * Indexed in step with levels: entry i says whether that movement at levels[i] counts towards
     * passing.
     */
    private final boolean[] increase;
    private final boolean[] decrease;
    private final boolean[] nochange;
    
    private int[] latestSums;
    private TicketSumHistory history;

    public SumMovementFilter(DrawFilter drawFilter, Settings historySettings,
            int[] levels, int minToPass, int maxToPass,
            boolean[] increase, boolean[] decrease, boolean[] nochange) {
        super(drawFilter, historySettings);
        this.levels = levels;
        this.minToPass = minToPass;
        this.maxToPass = maxToPass;
        this.increase = increase;
        this.decrease = decrease;
        this.nochange = nochange;
    }
    
    @Override
    protected void prepare(TicketConfig config, Lookup context, HistoryCalculator calculator) throws IOException {
        history = calculator.getLatestSums();
        // One baseline per position in levels, read before any call to accept sets a ticket.
        latestSums = new int[levels.length];
        for (int i = 0; i < levels.length; i++) {
            latestSums[i] = history.getSum(levels[i]);
        }
    }

    public boolean accept(TicketNumbers t) throws IOException {
        history.setTicket(t);
        int count = 0;
        for (int i = 0; i < levels.length; i++) {
            int level = levels[i];
            int sum = history.getSum(level);
            // Exactly one of the three flags is consulted per level, so count is at most
            // levels.length.
            if (sum == latestSums[i]) {
                if (nochange[i]) {
                    count++;
                }
            } else if (sum > latestSums[i]) {
                if (increase[i]) {
                    count++;
                }
            } else {
                if (decrease[i]) {
                    count++;
                }
            }
            
            // Count only grows, so once it passes maxToPass the ticket can be rejected without
            // checking the remaining levels.
            if (count > maxToPass) {
                return false;
            }
        }
        
        // With levels {1,2}, minToPass 1 and maxToPass 1, a ticket counting at both levels is
        // rejected.
        return count >= minToPass;
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        // Released so a later run must call prepare again.
        latestSums = null;
        history = null;
    }

}
