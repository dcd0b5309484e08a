/*
 * Scores a ticket or a drawn entry by how many history levels repeat a difference seen in a window
 * of recent draws. toIndex first builds the entry's own per-level differences. For each draw in
 * the window it then computes that draw's differences from its predecessor, counts the matching
 * levels and keeps the highest count, so results range from 0 to the settings depth. prepare must
 * run before toIndex, and finish drops the calculator and accessor, so prepare is needed again
 * afterwards.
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

/**
 * Determines the maximum repeat number of differences (last) in the given range.
 */
class DiffRepeatsIndexEvaluator extends IndexEvaluator {
    private final PresentationHints hints = PresentationHints.create();

    private HistoryCalculator hc;
    private DrawAccessor drawAccessor;
    private final Settings settings;
    /**
     * Number of draws in the comparison window.
     */
    private final int drawCount;

    private int[] differences;
    private int[] latestDifferences;
    private TicketSumHistory history;
    private int[] latestSums;

    public DiffRepeatsIndexEvaluator(EvaluatorFactory factory, TicketConfig config, Settings settings, int drawCount) {
        super(factory, NbBundle.getMessage(DiffRepeatsIndexEvaluator.class, "LBL_DiffRepeatsIndexEvaluator", drawCount), config, settings.getDepth() + 1);
        this.settings = settings;
        this.drawCount = drawCount;
    }

    public @Override void prepare(Lookup lkp) throws IOException {
        super.prepare(lkp);
        drawAccessor = lkp.lookup(DrawAccessor.class);
        this.hc = HistoryCalculator.create(drawAccessor, settings);
        this.history = hc.getLatestSums();
        this.differences = new int[settings.getDepth()];
        // Snapshot of the latest draw's sums, kept separate because setTicket later changes what
        // history returns.
        this.latestSums = new int[history.getDepth()];
        for (int i = 0; i < latestSums.length; i++) {
            this.latestSums[i] = history.getSum(i);
        }
    }

    public @Override void finish() {
        hc = null;
        drawAccessor = null;
    }

    protected @Override int toIndex(TicketNumbers tn) {
        int drawIndex = drawAccessor.indexOf(tn);
        int start = 0;
        if (drawIndex < 0) {
            // not yet drawn
            start = hc.getDrawCount() - drawCount;
            if (start < 0) {
                return -1;
            }
            history.setTicket(tn);
            for (int i = 0; i < differences.length; i++) {
                differences[i] = history.getSum(i) - latestSums[i];
            }
        } else {
            // history
            start = drawIndex - drawCount;
            if (start < 0) {
                return -1;
            }
            SumHistory sh = hc.getSums(drawIndex);
            SumHistory prev = hc.getSums(drawIndex - 1);
            // collect current differences
            for (int i = 0; i < differences.length; i++) {
                differences[i] = sh.getSum(i) - prev.getSum(i);
            }
        }

        int maxRepeats = Integer.MIN_VALUE;
        for (int d = start; d < start + drawCount; d++) {
            SumHistory sh = hc.getSums(d);
            SumHistory prev = hc.getSums(d - 1);
            int repeats = 0;
            // Counts the levels where draw d moved by the same amount as the entry; for example,
            // differences 2,-1,0 against 2,3,0 give 2.
            for (int level = 0; level < differences.length; level++) {
                int diff = sh.getSum(level) - prev.getSum(level);
                if (diff == differences[level]) {
                    repeats++;
                }
            }

            maxRepeats = Math.max(maxRepeats, repeats);
        }

        return maxRepeats;
    }

    protected @Override Comparable toValue(int valueIndex) {
        // Values equal indexes, since a count of 0 is a real result.
        return valueIndex;
    }

    public @Override PresentationHints getPresentationHints() {
        return hints;
    }
}
