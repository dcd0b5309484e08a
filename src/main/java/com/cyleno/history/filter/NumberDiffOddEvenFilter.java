/*
 * Accepts a ticket only when enough, but not too many, of its number-and-level pairs have a
 * history difference inside [minDiff, maxDiff], and when the odd numbers among those pairs also
 * fall within [minOdd, maxOdd]. prepare stores the latest number history, and accept reads it for
 * every ticket, so prepare must run before accept.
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

class NumberDiffOddEvenFilter extends HistoryTicketFilter {
    private final int[] levels;
    private final int minDiff;
    private final int maxDiff;
    private final int minTotal;
    private final int maxTotal;
    private final int minOdd;
    private final int maxOdd;
    /**
     * Set only by prepare; accept dereferences it without a null check.
     */
    private TicketNumberHistory numberHistory;
    
    public NumberDiffOddEvenFilter(DrawFilter drawFilter, Settings historySettings,
        int[] levels, int minDiff, int maxDiff, int minTotal, int maxTotal,
        int minOdd, int maxOdd) {

        super(drawFilter, historySettings);
        // Copied so that later changes to the caller's array cannot alter this filter.
        this.levels = Utilities.copyArray(levels);
        this.minDiff = minDiff;
        this.maxDiff = maxDiff;
        this.minTotal = minTotal;
        this.maxTotal = maxTotal;
        this.minOdd = minOdd;
        this.maxOdd = maxOdd;
    }

    @Override
    protected void prepare(TicketConfig config, Lookup context,
        HistoryCalculator calculator) throws IOException {

        numberHistory = calculator.getLatestNumbers();
    }
    
    public boolean accept(TicketNumbers t) throws IOException {
        int size = t.getMainNumberCount();
        int totalCount = 0;
        int oddCount = 0;
        String poolId = null;
        for (int i = 0;i < size;i++) {
            // Masked positions add nothing to either count, and each number is looked up in its
            // own position's pool.
            if (!t.isMaskedAt(i)) {
                int num = t.getNumberAt(i);
                poolId = t.getConfig().getMainNumberPoolId(i);
                // Each level is counted separately, so one number can add several hits. Example:
                // with levels {1,3}, number 7 with differences 2 and 5, and range [1,5],
                // totalCount and oddCount each rise by 2.
                for (int level : levels) {
                    int diff = numberHistory.getDifference(level, num, poolId);
                    if (diff >= minDiff && diff <= maxDiff) {
                        totalCount++;
                        // Counts only grow, so passing a maximum can reject at once.
                        if (totalCount > maxTotal) {
                            return false;
                        }
                        if (num % 2 == 1) {
                            oddCount++;
                            if (oddCount > maxOdd) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        // Minimums can only be checked after every position has been counted.
        return totalCount >= minTotal && oddCount >= minOdd;
    }
}
