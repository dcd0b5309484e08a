/*
 * Accepts a ticket by how far the sums at chosen levels move from the latest draw's sums. prepare
 * copies the latest sums into prevSums and keeps the sum history, and accept then sets the ticket
 * on that same history, so prepare must run first.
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

class DiffRangeTicketFilter extends HistoryTicketFilter {
    /**
     * Each entry picks a sum level, and minDiff and maxDiff hold its inclusive range at the same
     * index i.
     */
    protected int[] levels;
    protected int[] minDiff;
    protected int[] maxDiff;
    protected int minLevelsToPass;
    protected int maxLevelsToPass;
    protected int[] prevSums;
    protected TicketSumHistory sums;


    public DiffRangeTicketFilter(DrawFilter drawFilter, Settings historySettings,
                                int[] levels, int[] minDiffs, int[] maxDiffs,
                                int minLevelsToPass, int maxLevelsToPass)
    {
        super(drawFilter,historySettings);
        this.levels=levels;
        this.minDiff=minDiffs;
        this.maxDiff=maxDiffs;
        this.minLevelsToPass=minLevelsToPass;
        this.maxLevelsToPass=maxLevelsToPass;
    }
    
    @Override
    protected void prepare(TicketConfig config, Lookup context, HistoryCalculator calculator) throws IOException {
        // cache the sums of the latest draw
        sums=calculator.getLatestSums();
        // Each entry of levels must be below this depth, or prevSums is indexed out of bounds.
        prevSums=new int[sums.getDepth()];
        for(int i=0; i<prevSums.length; i++)
            prevSums[i]=sums.getSum(i);
    }    

    public boolean accept(TicketNumbers t) throws IOException {
        int passCount=0;
        // After this call getSum reflects the ticket, which is why prevSums holds copied values.
        sums.setTicket(t);
        // The loop stops once passCount exceeds maxLevelsToPass, because the ticket then fails
        // anyway; with a maximum of 1, it ends after a second pass.
        for(int i=0; i<levels.length && passCount<=maxLevelsToPass; i++) {
            int level=levels[i];
            int diff=sums.getSum(level)-prevSums[level];
            if(diff>=minDiff[i] && diff<=maxDiff[i])
                passCount++;
        }

        return (passCount>=minLevelsToPass && passCount<=maxLevelsToPass);
    }
}
