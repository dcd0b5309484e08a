/*
 * Classifies a ticket by how its sum at a fixed level moves against the preceding value: index 0
 * for a drop, 1 for no change, 2 for a rise. prepare must run first, because it sets the draw
 * accessor, history calculator, sum history and cached latest sum that toIndex reads. toValue
 * turns each index into a display value.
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

class SumMovementIndexEvaluator extends IndexEvaluator {

    private final PresentationHints hints = PresentationHints.create();
    private final int level;
    private final Settings settings;
    private int latestSum;
    private TicketSumHistory history;
    private HistoryCalculator hc;
    private DrawAccessor drawAccessor;

    public SumMovementIndexEvaluator(EvaluatorFactory factory, TicketConfig config, Settings settings, int level) {
        // The 3 is the number of indexes toIndex can return and toValue maps.
        super(factory, NbBundle.getMessage(SumMovementIndexEvaluator.class, "LBL_SumMovementIndexEvaluator", level),
            config, 3);
        this.level = level;
        this.settings = settings;
        hints.setHint("hint_horizontal_alignment", JLabel.CENTER);
    }

    @Override
    public void prepare(Lookup lkp) throws IOException {
        super.prepare(lkp);
        drawAccessor = lkp.lookup(DrawAccessor.class);
        hc = HistoryCalculator.create(drawAccessor, settings);
        history = hc.getLatestSums();
        // Cached before any ticket is applied, so it stays the previous value for every ticket
        // that is not among the draws.
        latestSum = history.getSum(level);
    }

    @Override
    protected int toIndex(TicketNumbers tn) {
        int sum = 0;
        int prevSum = 0;
        int index = drawAccessor.indexOf(tn);
        // A negative index means the ticket is not a known draw, so it is applied to the latest
        // history and compared with the cached latest sum.
        if (index < 0) {
            prevSum = latestSum;
            history.setTicket(tn);
            sum = history.getSum(level);
        } else {
            // For a known draw, the previous value comes from the draw just before it.
            SumHistory sumHistory = hc.getSums(index);
            SumHistory prevHistory = hc.getSums(index - 1);
            sum = sumHistory.getSum(level);
            prevSum = prevHistory.getSum(level);
        }
        // For example, a sum of 120 against a previous 115 returns 2.
        if (sum == prevSum) {
            return 1;
        } else if (sum < prevSum) {
            return 0;
        } else {
            return 2;
        }
    }

    @Override
    protected Comparable toValue(int valueIndex) {
        switch (valueIndex) {
            case 0:
                return ValueSupport.decrease();
            case 1:
                return ValueSupport.nochange();
            case 2:
                return ValueSupport.increase();
            // Any index outside 0 to 2 yields null.
            default:
                return null;
        }
    }

    @Override
    public PresentationHints getPresentationHints() {
        return hints;
    }

}
