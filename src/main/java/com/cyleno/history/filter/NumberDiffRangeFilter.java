/*
 * Accepts a ticket only if, for each configured level, its unmasked main numbers whose history
 * difference lies in [minDiff, maxDiff] are counted, and these counts fall within limits. Each
 * level's count must be between minLevel and maxLevel, and the sum over all levels must be between
 * minTotal and maxTotal. prepare stores the latest number history, which accept reads, so prepare
 * must run first.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.TicketNumberHistory;
import com.cyleno.history.api.filter.HistoryTicketFilter;
import com.cyleno.ui.impl.Utilities;

import java.io.IOException;

import org.openide.util.Lookup;

class NumberDiffRangeFilter extends HistoryTicketFilter {

    private final int[] levels;

    private final int minDiff;

    private final int maxDiff;

    private final int minTotal;

    private final int maxTotal;

    private final int minLevel;

    private final int maxLevel;

    private TicketNumberHistory numberHistory;

    public NumberDiffRangeFilter(DrawFilter drawFilter, Settings historySettings, int[] levels, int minDiff,
                    int maxDiff, int minTotal, int maxTotal, int minLevel, int maxLevel) {
        super(drawFilter, historySettings);
        this.levels = Utilities.copyArray(levels);
        this.minDiff = minDiff;
        this.maxDiff = maxDiff;
        this.minTotal = minTotal;
        this.maxTotal = maxTotal;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    protected void prepare(TicketConfig config, Lookup context, HistoryCalculator calculator) throws IOException {
        this.numberHistory = calculator.getLatestNumbers();
    }

    public boolean accept(TicketNumbers t) throws IOException {
        int size = t.getMainNumberCount();
        int diff;
        int num;
        int totalCount = 0;
        int levelCount = 0;
        String poolId = null;
        // If levels is empty, no per-level check runs and the result depends only on whether
        // minTotal is at most zero.
        for (int level : levels) {
            levelCount = 0;
            for (int i = 0; i < size; i++) {
                if (!t.isMaskedAt(i)) {
                    num = t.getNumberAt(i);
                    poolId = t.getConfig().getMainNumberPoolId(i);
                    // Each number is looked up in its own pool, so the same number in different
                    // pools can yield different differences.
                    diff = numberHistory.getDifference(level, num, poolId);
                    if (diff >= minDiff && diff <= maxDiff) {
                        levelCount++;
                        // Caps are checked on each hit, so rejection happens as soon as one is
                        // exceeded. For example, with maxLevel 2 the third hit at a level makes
                        // levelCount 3 and the ticket is rejected.
                        if (levelCount <= maxLevel) {
                            totalCount++;
                            if (totalCount <= maxTotal) {
                                continue;
                            }
                        }
                        return false;
                    }
                }
            }
            // The lower bound per level can only be judged once all numbers at that level are
            // counted.
            if (levelCount < minLevel) {
                return false;
            }
        }
        // The minimum total is checked only after every level has passed.
        return totalCount >= minTotal;
    }

}
