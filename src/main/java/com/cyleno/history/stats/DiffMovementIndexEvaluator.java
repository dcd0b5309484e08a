/*
 * Classifies how one level's sum difference moves from one step to the next: the newest difference
 * is smaller than, equal to or larger than the one before it. For a ticket not yet drawn, the
 * ticket's difference from the latest draw is compared with the latest draw's own difference from
 * the previous draw. For a drawn entry, three consecutive draws supply both differences. prepare
 * caches the latest sum and difference for the ticket case.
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
import com.cyleno.ui.api.ValueSupport;

import java.io.IOException;

import javax.swing.JLabel;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class DiffMovementIndexEvaluator extends IndexEvaluator {
    private final PresentationHints hints = PresentationHints.create();
    private final int level;
    private final Settings settings;

    private int latestSum;
    private int latestDiff;

    private TicketSumHistory history;
    private HistoryCalculator hc;
    private DrawAccessor drawAccessor;

    public DiffMovementIndexEvaluator(EvaluatorFactory factory, TicketConfig config, Settings settings, int level) {
        super(factory, NbBundle.getMessage(DiffMovementIndexEvaluator.class, "LBL_DiffMovementIndexEvaluator", level), config, 3);
        this.level = level;
        this.settings = settings;
        this.hints.setHint("hint_horizontal_alignment", JLabel.CENTER);
    }

    public @Override void prepare(Lookup lkp) throws IOException {
        super.prepare(lkp);
        drawAccessor = lkp.lookup(DrawAccessor.class);
        hc = HistoryCalculator.create(drawAccessor, settings);
        history = hc.getLatestSums();
        // Cached before any setTicket call, since toIndex reuses this same history object for
        // tickets.
        latestSum = history.getSum(level);
        latestDiff = latestSum - hc.getPreviousSums().getSum(level);
    }

    protected @Override int toIndex(TicketNumbers tn) {
        int diff = 0;
        int prevDiff = 0;
        int index = drawAccessor.indexOf(tn);
        if (index < 0) {
            // not yet drawn
            prevDiff = latestDiff;
            history.setTicket(tn);
            diff = history.getSum(level) - latestSum;
        } else {
            // history
            if (index < 1) {
                // Index 0 has no earlier draw, so it returns -1 rather than one of the three
                // categories.
                return -1;
            }
            SumHistory sumHistory = hc.getSums(index);
            SumHistory prevHistory = hc.getSums(index - 1);
            SumHistory prevPrevHistory = hc.getSums(index - 2);

            int sum = sumHistory.getSum(level);
            int prevSum = prevHistory.getSum(level);
            int prevPrevSum = prevPrevHistory.getSum(level);

            // Example: level sums 10, 14 and 17 at index-2, index-1 and index give prevDiff 4 and
            // diff 3, so the result is 0, a decrease.
            diff = sum - prevSum;
            prevDiff = prevSum - prevPrevSum;
        }

        // Index 0 means decrease, 1 no change and 2 increase, matching the cases in toValue.
        if (diff == prevDiff) {
            return 1;
        }
        if (diff < prevDiff) {
            return 0;
        }
        return 2;
    }

    protected @Override Comparable toValue(int valueIndex) {
        switch (valueIndex) {
            case 0:
                return ValueSupport.decrease();
            case 1:
                return ValueSupport.nochange();
            case 2:
                return ValueSupport.increase();
            default:
                // Any index outside 0 to 2 has no value.
                return null;
        }
    }

    public @Override PresentationHints getPresentationHints() {
        return hints;
    }
}
