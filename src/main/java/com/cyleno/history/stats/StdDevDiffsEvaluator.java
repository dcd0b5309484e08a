/*
 * Turns a ticket into one decimal number: the standard deviation of the changes in the number
 * sums, taken over every history level. prepare stores the latest per-level sums and binds the
 * calculator. toNumber then measures either a hypothetical ticket against those stored sums, or a
 * drawn result against the draw before it. Its single StdDev accumulator is kept for the
 * evaluator's whole life.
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
import com.cyleno.ui.api.ValueSupport;
import com.cyleno.util.StdDev;

import java.io.IOException;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class StdDevDiffsEvaluator extends NumberEvaluator<Double> {

    private final PresentationHints hints = PresentationHints.create();
    private final Settings settings;
    private TicketSumHistory history;
    private HistoryCalculator hc;
    private DrawAccessor drawAccessor;
    /**
     * Per-level sums of the latest history, captured in prepare as the baseline for tickets that
     * are not among the draws.
     */
    private int[] latestSums;
    /**
     * Every toNumber call adds its differences to this one accumulator and returns its running
     * result, so each result covers all values added so far.
     */
    private final StdDev stddev = new StdDev();

    public StdDevDiffsEvaluator(EvaluatorFactory factory, TicketConfig config) {
        super(factory, NbBundle.getMessage(StdDevDiffsEvaluator.class, "LBL_StdDevDiffsEvaluatorFactory"),
            config);
        // Settings are read once, at construction, from the current global settings.
        settings = Settings.getCurrent();
    }

    @Override
    public void prepare(Lookup lkp) throws IOException {
        super.prepare(lkp);
        drawAccessor = lkp.lookup(DrawAccessor.class);
        hc = HistoryCalculator.create(drawAccessor, settings);
        history = hc.getLatestSums();
        // One slot per history level, so the baseline length equals the depth of the latest
        // history.
        latestSums = new int[history.getDepth()];
        for (int i = 0; i < latestSums.length; i++) {
            latestSums[i] = history.getSum(i);
        }
    }

    @Override
    protected Double toNumber(TicketNumbers tn) {
        int index = drawAccessor.indexOf(tn);
        if (index < 0) {
            // Example: baseline sums [100, 95] and ticket sums [110, 90] add the differences 10
            // and -5.
            history.setTicket(tn);
            for (int i = 0; i < latestSums.length; i++) {
                int sum = history.getSum(i);
                int diff = sum - latestSums[i];
                stddev.add(diff);
            }
        } else {
            SumHistory sh = hc.getSums(index);
            // A draw is compared with the previous draw's sums, level by level.
            SumHistory prev = hc.getSums(index - 1);
            for (int i = 0; i < latestSums.length; i++) {
                int sum = sh.getSum(i);
                int diff = sum - prev.getSum(i);
                stddev.add(diff);
            }
        }
        return stddev.result();
    }

    @Override
    protected Comparable toValue(Number number) {
        // Shown as a decimal value object rather than the raw double.
        return ValueSupport.decimal(number.doubleValue());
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
