/*
 * Tests a ticket against past draws: it passes when, for at least one past draw, the number of
 * chosen history levels whose sum equals the ticket's sum at that level lies between minToPass and
 * maxToPass inclusive. prepare must run before accept, since it supplies the calculator that
 * accept reads and an optional task controller used to stop early.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.SumHistory;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.history.api.filter.HistoryTicketFilter;

import java.io.IOException;

import org.openide.util.Lookup;

class MatchPastSumsFilter extends HistoryTicketFilter {
    private final int[] levels;
    private final int minToPass;
    private final int maxToPass;
    private HistoryCalculator calc;
    private TaskController controller;
    
    public MatchPastSumsFilter (DrawFilter drawFilter, Settings historySettings, int[] levels, int minToPass, int maxToPass) {
        super (drawFilter, historySettings);
        this.levels = levels;
        this.minToPass = minToPass;
        this.maxToPass = maxToPass;
    }

    protected void prepare(TicketConfig config, Lookup context, HistoryCalculator calculator) throws IOException {
        calc = calculator;
        controller = context.lookup(TaskController.class);
    }

    /**
     * Draws are checked in index order, and the first passing one returns true; a cancel request
     * ends the scan and rejects the ticket. For example, levels {0, 2} with bounds 1..1 reject a
     * draw matching at both levels, because count reaches 2, and accept a draw matching at a
     * single level.
     */
    public boolean accept(TicketNumbers t) throws IOException {
        int drawCount = calc.getDrawCount();
        TicketSumHistory history = calc.getLatestSums();
        // The ticket must be set on the history before its per-level sums are read.
        history.setTicket(t);
        for (int i=0; i < drawCount; i++) {
            if (null != controller && controller.isCancelRequested()) {
                break;
            }
            int count = 0;
            SumHistory pastSums = calc.getSums(i);
            for (int level : levels) {
                int pastSum = pastSums.getSum(level);
                if (pastSum == history.getSum(level)) {
                    count++;
                    // Once count exceeds maxToPass this draw cannot pass, so the remaining levels
                    // are skipped.
                    if (count > maxToPass) {
                        break;
                    }
                }
            }
            if (count >= minToPass && count <= maxToPass) {
                return true;
            }
        }
        return false;
    }
}
