/*
 * Reports, for one history level, the sum the history holds for a ticket. Drawn results take their
 * stored sums from the history calculator. Other tickets are placed on the latest history as a
 * hypothetical next draw, and the sum is read from that. prepare must run before toNumber, since
 * it sets the accessor, the calculator and the latest history.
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

class SumEvaluator extends NumberEvaluator<Integer> {

    private final PresentationHints hints = PresentationHints.create();
    /**
     * History level whose sum is reported, and also the number shown in the label.
     */
    private final int level;
    private final Settings settings;
    private TicketSumHistory history;
    private HistoryCalculator hc;
    private DrawAccessor drawAccessor;

    public SumEvaluator(EvaluatorFactory factory, TicketConfig config, int level, Settings settings) {
        super(factory, NbBundle.getMessage(SumEvaluator.class, "LBL_SumEvaluator", level), config);
        this.level = level;
        this.settings = settings;
    }

    @Override
    public void prepare(Lookup lkp) throws IOException {
        super.prepare(lkp);
        drawAccessor = lkp.lookup(DrawAccessor.class);
        hc = HistoryCalculator.create(drawAccessor, settings);
        // The latest history is reused for each non-draw ticket, since setTicket replaces the
        // ticket on it for each call.
        history = hc.getLatestSums();
    }

    @Override
    protected Integer toNumber(TicketNumbers tn) {
        int index = drawAccessor.indexOf(tn);
        // A negative index means the ticket is not among the known draws.
        if (index < 0) {
            history.setTicket(tn);
            return history.getSum(level);
        }
        SumHistory sh = hc.getSums(index);
        return sh.getSum(level);
    }

    @Override
    protected Comparable toValue(Number number) {
        // Sums are whole numbers, so they are shown as integers.
        return number.intValue();
    }

    @Override
    public void finish() {
        hc = null;
        history = null;
    }

    @Override
    public PresentationHints getPresentationHints() {
        return hints;
    }

}
