/*
 * Reports, for one history level, the raw change in that level's sum. A ticket not yet drawn is
 * measured against the latest draw, and a drawn entry against the draw before it. prepare builds
 * the HistoryCalculator and caches the latest sum. finish releases the calculator and the history,
 * so prepare must run again before any further toNumber calls.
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
import com.cyleno.stats.api.NumberEvaluator;
import com.cyleno.ui.api.PresentationHints;

import java.io.IOException;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

final class DifferencesEvaluator extends NumberEvaluator<Integer> {
    private final int level;
    private final Settings settings;

    private TicketSumHistory history;
    private HistoryCalculator hc;
    private DrawAccessor drawAccessor;
    private final PresentationHints hints = PresentationHints.create();
    private int latestSum;

    public DifferencesEvaluator(EvaluatorFactory factory, TicketConfig config, int level, Settings settings) {
        super(factory, NbBundle.getMessage(DifferencesEvaluator.class, "LBL_DifferencesEvaluator", level), config);
        this.level = level;
        this.settings = settings;
    }

    public @Override void prepare(Lookup lkp) throws IOException {
        super.prepare(lkp);
        drawAccessor = lkp.lookup(DrawAccessor.class);
        hc = HistoryCalculator.create(drawAccessor, settings);
        history = hc.getLatestSums();
        // Cached because toNumber calls setTicket on this same history, after which getSum is read
        // as the ticket's sum.
        latestSum = history.getSum(level);
    }

    protected @Override Integer toNumber(TicketNumbers tn) {
        int index = drawAccessor.indexOf(tn);
        if (index < 0) {
            // not yet drawn
            history.setTicket(tn);
            // For example, a latest sum of 40 and a ticket sum of 33 give -7; a negative value
            // means the sum fell.
            return history.getSum(level) - latestSum;
        } else {
            // history
            SumHistory sh = hc.getSums(index);
            SumHistory prev = hc.getSums(index - 1);
            return sh.getSum(level) - prev.getSum(level);
        }
    }

    protected @Override Comparable toValue(Number number) {
        // Shows the difference as a plain int.
        return number.intValue();
    }

    public @Override void finish() {
        hc = null;
        history = null;
    }

    public @Override PresentationHints getPresentationHints() {
        return hints;
    }
}
