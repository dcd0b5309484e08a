/*
 * Counts how many history sum levels went down, or up, compared with a baseline, and uses that
 * count as the bucket index. prepare copies the latest sums into an array before any ticket is
 * evaluated. toIndex then compares a new ticket's sums against that copy, or a drawn ticket's sums
 * against those of the draw before it. Levels whose sum did not change count toward neither side.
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

class NegPosDiffsIndexEvaluator extends IndexEvaluator {
    
    private final PresentationHints hints = PresentationHints.create();

    private final boolean negativeDiffs;
    private final Settings settings;
    private TicketSumHistory history;
    private HistoryCalculator hc;
    private DrawAccessor drawAccessor;
    /**
     * The copy is needed because setTicket in toIndex overwrites the shared history, which would
     * otherwise lose the baseline.
     */
    private int[] latestSums;

    public NegPosDiffsIndexEvaluator(EvaluatorFactory factory, TicketConfig config, int indexSize, boolean negativeDiffs, Settings settings) {
        super(factory, NbBundle.getMessage(NegPosDiffsIndexEvaluator.class, negativeDiffs ? "LBL_NegDiffsIndexEvaluator" : "LBL_PosDiffsIndexEvaluator"), config, indexSize);
        this.settings = settings;
        this.negativeDiffs = negativeDiffs;
    }

    @Override
    public void prepare(Lookup lkp) throws IOException {
        super.prepare(lkp);
        drawAccessor = lkp.lookup(DrawAccessor.class);
        hc = HistoryCalculator.create(drawAccessor, settings);
        history = hc.getLatestSums();
        latestSums = new int[history.getDepth()];
        for (int i = 0; i < latestSums.length; i++) {
            latestSums[i] = history.getSum(i);
        }
    }

    protected int toIndex(TicketNumbers tn) {
        int index = drawAccessor.indexOf(tn);
        int negCount = 0;
        int posCount = 0;
        if (index < 0) {
            history.setTicket(tn);
            for (int i = 0; i < latestSums.length; i++) {
                int sum = history.getSum(i);
                // Differences -2, 0 and 3 give negCount 1 and posCount 1; the zero is ignored.
                int diff = sum - latestSums[i];
                if (diff < 0) {
                    negCount++;
                } else if (diff > 0) {
                    posCount++;
                }
            }
        } else {
            SumHistory sh = hc.getSums(index);
            // For a drawn ticket the baseline is the previous draw rather than the latest one.
            SumHistory prev = hc.getSums(index - 1);
            for (int i = 0; i < latestSums.length; i++) {
                int sum = sh.getSum(i);
                int diff = sum - prev.getSum(i);
                if (diff < 0) {
                    negCount++;
                } else if (diff > 0) {
                    posCount++;
                }
            }
        }
        // The result ranges from 0 to the depth, which is why the factory sizes the index at depth
        // plus one.
        return negativeDiffs ? negCount : posCount;
    }

    protected Comparable toValue(int valueIndex) {
        return valueIndex;
    }

    public void finish() {
        hc = null;
        history = null;
    }
    
    public PresentationHints getPresentationHints() {
        return hints;
    }

}
