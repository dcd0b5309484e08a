/*
 * Accepts a ticket by counting how many history levels give a sum of per-number differences inside
 * the inclusive range minSum to maxSum, then requiring that count to fall between minLevelsToPass
 * and maxLevelsToPass. prepare loads the latest number history, which accept reads, so prepare
 * must run first.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.NumberHistory;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.filter.HistoryTicketFilter;

import java.io.IOException;

import org.openide.util.Lookup;

class NumDiffSumRangeFilter extends HistoryTicketFilter {
    /**
     * Each entry is evaluated separately, so a repeated level counts twice.
     */
    private final int[] levels;
    private final int minLevelsToPass;
    private final int maxLevelsToPass;
    private final int minSum;
    private final int maxSum;
    private NumberHistory history;

    public NumDiffSumRangeFilter(DrawFilter drawFilter, Settings historySettings,int[] levels, int minLevelsToPass, int maxLevelsToPass,int minSum, int maxSum) {
        super(drawFilter, historySettings);
        this.levels = levels;
        this.minLevelsToPass = minLevelsToPass;
        this.maxLevelsToPass = maxLevelsToPass;
        this.minSum = minSum;
        this.maxSum = maxSum;
    }


    @Override
    protected void prepare(TicketConfig config, Lookup context,
            HistoryCalculator calculator) throws IOException {
        history = calculator.getLatestNumbers();
    }

    public boolean accept(TicketNumbers t) throws IOException {
        int passedLevels = 0;
        for (int level : levels) {
            int sum = 0;
            for (int i = 0; i < t.getMainNumberCount(); i++) {
                // Masked positions add nothing to the level's sum.
                if (t.isMaskedAt(i)) {
                    continue;
                }
                int diff = history.getDifference(level, t.getNumberAt(i), t
                        .getConfig().getMainNumberPoolId(i));
               sum += diff;
            }
            if (sum >= minSum && sum <= maxSum) {
                passedLevels++;
                // Stops early once the count exceeds the maximum, skipping the remaining levels.
                if (passedLevels > maxLevelsToPass) {
                    return false;
                }
            }
        }
        // With levels {1,2,3} and both bounds at 2, exactly two in-range levels pass, while a
        // third in-range level rejects the ticket at the check above.
        return passedLevels >= minLevelsToPass;
    }
}
