/*
 * Counts, for a ticket or a past draw, the longest run of consecutive history levels whose sum
 * differences all fall (negative mode) or all rise (positive mode). prepare builds a
 * HistoryCalculator from the lookup's DrawAccessor and copies the latest draw's per-level sums.
 * toIndex then fills the shared diffs buffer, either from the ticket against those sums or from a
 * drawn entry against the draw before it, and scans the buffer for runs. prepare must run before
 * toIndex.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.SumHistory;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.IndexEvaluator;
import com.cyleno.ui.api.PresentationHints;

import java.io.IOException;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class ConsecutiveNegPosDiffsIndexEvaluator extends IndexEvaluator {
    private final Settings settings;
    /**
     * True selects runs of negative differences and false selects positive ones; a zero difference
     * ends a run in both modes.
     */
    private final boolean negativeDiffs;
    private final PresentationHints hints = PresentationHints.create();

    private TicketSumHistory history;
    private HistoryCalculator hc;
    private DrawAccessor drawAccessor;
    private int[] latestSums;
    /**
     * Scratch buffer that every toIndex call overwrites, so calls on one instance must not
     * overlap.
     */
    private final int[] diffs;

    public ConsecutiveNegPosDiffsIndexEvaluator(EvaluatorFactory factory, TicketConfig config, Settings settings, boolean negativeDiffs) {
        super(factory, NbBundle.getMessage(ConsecutiveNegPosDiffsIndexEvaluator.class, negativeDiffs ? "LBL_ConsecutiveNegPosDiffsIndexEvaluatorNeg" : "LBL_ConsecutiveNegPosDiffsIndexEvaluatorPos"), config, settings.getDepth());
        this.settings = settings;
        this.negativeDiffs = negativeDiffs;
        this.diffs = new int[settings.getDepth()];
        hints.setHint("hint_title", NbBundle.getMessage(ConsecutiveNegPosDiffsIndexEvaluator.class, negativeDiffs ? "Col_NegDiffs" : "Col_PosDiffs"));
    }

    public @Override void prepare(Lookup lkp) throws IOException {
        super.prepare(lkp);
        drawAccessor = lkp.lookup(DrawAccessor.class);
        this.hc = HistoryCalculator.create(drawAccessor, settings);
        this.history = hc.getLatestSums();
        // Copied because toIndex later calls setTicket on this same history object, and the
        // baseline must stay the latest draw's sums.
        this.latestSums = new int[history.getDepth()];
        for (int i = 0; i < latestSums.length; i++) {
            this.latestSums[i] = history.getSum(i);
        }
    }

    protected @Override int toIndex(TicketNumbers tn) {
        int index = drawAccessor.indexOf(tn);
        if (index < 0) {
            // not yet drawn
            history.setTicket(tn);
            for (int i = 0; i < latestSums.length; i++) {
                int sum = history.getSum(i);
                int diff = sum - latestSums[i];
                diffs[i] = diff;
            }
        } else {
            // history
            SumHistory sh = hc.getSums(index);
            // For a drawn entry, each level's difference compares that draw with the draw just
            // before it.
            SumHistory prev = hc.getSums(index - 1);
            for (int i = 0; i < latestSums.length; i++) {
                int sum = sh.getSum(i);
                int diff = sum - prev.getSum(i);
                diffs[i] = diff;
            }
        }

        // count holds matching adjacent pairs, not run length: in negative mode, diffs -1,-2,-3,5
        // give count 0, then 1, then 2, and maxCount becomes 2 at the 5; a lone match adds
        // nothing.
        int maxCount = 0;
        int count = 0;
        boolean prevMatch = false;
        for (int i = 0; i < diffs.length; i++) {
            if (negativeDiffs) {
                if (diffs[i] < 0) {
                    if (prevMatch) {
                        count++;
                    }
                    prevMatch = true;
                } else {
                    prevMatch = false;
                    maxCount = Math.max(maxCount, count);
                    count = 0;
                }
            } else {
                if (diffs[i] > 0) {
                    if (prevMatch) {
                        count++;
                    }
                    prevMatch = true;
                } else {
                    prevMatch = false;
                    maxCount = Math.max(maxCount, count);
                    count = 0;
                }
            }
        }
        // Closes a run that reaches the last level, because the else branch only closes runs that
        // end before it.
        maxCount = Math.max(maxCount, count);
        return maxCount;
    }

    protected @Override Comparable toValue(int valueIndex) {
        // Shifts by one, so a run of n matching levels, stored as n-1 pairs, is shown as n.
        return valueIndex + 1;
    }

    public @Override PresentationHints getPresentationHints() {
        return hints;
    }
}
