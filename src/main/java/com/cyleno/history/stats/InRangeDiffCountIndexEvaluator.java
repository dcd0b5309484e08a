/*
 * Counts, for a ticket, how many history levels changed their sum by an amount within an inclusive
 * range. prepare must run first: it fetches the draw accessor and history calculator and snapshots
 * the latest sums. toIndex then compares either a candidate ticket against that snapshot or a
 * stored draw against the draw before it. finish drops the calculator and history.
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

class InRangeDiffCountIndexEvaluator extends IndexEvaluator {
    private final Settings settings;
    private final PresentationHints hints = PresentationHints.create();
    private TicketSumHistory history;
    private HistoryCalculator hc;
    private DrawAccessor drawAccessor;
    private int[] latestSums;
    private final int minRange;
    private final int maxRange;

    public InRangeDiffCountIndexEvaluator(EvaluatorFactory factory,
            TicketConfig config, Settings settings, int minRange,
            int maxRange) {
        // The label is formatted with both range bounds, and depth + 1 index values cover counts
        // from 0 through depth.
        super(factory, NbBundle.getMessage(
                InRangeDiffCountIndexEvaluator.class,
                "LBL_InRangeDiffCountIndexEvaluator", minRange, // NOI18N
                maxRange), // NOI18N
                config, settings.getDepth() + 1);
        this.settings = settings;
        this.minRange = minRange;
        this.maxRange = maxRange;
    }

    
    public void prepare(Lookup lkp) throws IOException {
        super.prepare(lkp);
        drawAccessor = lkp.lookup(DrawAccessor.class);
        hc = HistoryCalculator.create(drawAccessor, settings);
        history = hc.getLatestSums();
        // The snapshot is taken before any setTicket call, so every later ticket is measured
        // against the same baseline.
        latestSums = new int[history.getDepth()];
        for (int i = 0; i < latestSums.length; i++) {
            latestSums[i] = history.getSum(i);
        }
    }

    
    protected int toIndex(TicketNumbers tn) {
        int index = drawAccessor.indexOf(tn);
        int count = 0;
        if (index < 0) {
            history.setTicket(tn);
            for (int i = 0; i < latestSums.length; i++) {
                int sum = history.getSum(i);
                int diff = sum - latestSums[i];
                // Both ends are inclusive: with range -5 to 5, latest sums 100 and 120 and ticket
                // sums 103 and 130, the diffs are 3 and 10 and the count is 1.
                if (diff >= minRange && diff <= maxRange) {
                    count++;
                }
            }
        } else {
            SumHistory sh = hc.getSums(index);
            SumHistory prev = hc.getSums(index - 1);
            for (int i = 0; i < latestSums.length; i++) {
                int sum = sh.getSum(i);
                int diff = sum - prev.getSum(i);
                if (diff >= minRange && diff <= maxRange) {
                    count++;
                }
            }
        }

        return count;
    }

    
    /**
     * The index is the count itself, so values show as plain numbers.
     */
    protected Comparable toValue(int valueIndex) {
        return valueIndex;
    }

    
    /**
     * toIndex reads history and hc, so prepare has to run again before more tickets are evaluated.
     */
    public void finish() {
        hc = null;
        history = null;
    }

    
    public PresentationHints getPresentationHints() {
        return hints;
    }
}
