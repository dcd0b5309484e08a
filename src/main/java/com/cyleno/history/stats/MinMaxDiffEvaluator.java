/*
 * Reduces a ticket's whole difference history to a single number: the smallest or the largest
 * difference across all depth levels, chosen by the minDiff flag. Settings are captured when the
 * evaluator is built. prepare creates the calculator from the lookup's draw accessor, and toNumber
 * depends on it. finish drops the calculator and the history.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.api.DifferenceHistory;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.TicketDifferenceHistory;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.NumberEvaluator;
import com.cyleno.ui.api.PresentationHints;

import java.io.IOException;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class MinMaxDiffEvaluator extends NumberEvaluator<Integer> {
    
    private final PresentationHints hints = PresentationHints.create();

    private final boolean minDiff;
    private final Settings settings;
    private TicketDifferenceHistory history;
    private HistoryCalculator hc;
    private DrawAccessor drawAccessor;

    public MinMaxDiffEvaluator(EvaluatorFactory factory, TicketConfig config, boolean minDiff) {
        super(
                factory,
                NbBundle.getMessage(MinMaxDiffEvaluator.class, minDiff ? "LBL_MinDiffEvaluator" : "LBL_MaxDiffEvaluator"),
                config);
        this.minDiff = minDiff;
        // Read at construction, so settings changed afterwards do not reach this evaluator.
        settings = Settings.getCurrent();
    }

    @Override
    public void prepare(Lookup lkp) throws IOException {
        super.prepare(lkp);
        drawAccessor = lkp.lookup(DrawAccessor.class);
        hc = HistoryCalculator.create(drawAccessor, settings);
        history = hc.getLatestDifferences();
    }

    @Override
    protected Integer toNumber(TicketNumbers tn) {
        int index = drawAccessor.indexOf(tn);
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        DifferenceHistory diffHistory = null;
        if (index < 0) {
            // Reuses the one latest-differences object, replacing its ticket on each call.
            history.setTicket(tn);
            diffHistory = history;
        } else {
            diffHistory = hc.getDifferences(index);
        }
        // Differences 3, -1 and 4 give min -1 and max 4; with a depth of 0 the loop never runs and
        // the starting values Integer.MAX_VALUE or Integer.MIN_VALUE are returned.
        for (int i = 0; i < diffHistory.getDepth(); i++) {
            int diff = diffHistory.getDifference(i);
            if (diff < min) {
                min = diff;
            }
            if (diff > max) {
                max = diff;
            }
        }
        return minDiff ? min : max;
    }

    protected Comparable toValue(Number number) {
        return number.intValue();
    }
    
    public void finish() {
        hc = null;
        history = null;
    }

    public PresentationHints getPresentationHints() {
        return hints;
    }

}
