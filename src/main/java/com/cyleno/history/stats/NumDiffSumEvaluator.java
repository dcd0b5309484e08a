/*
 * Sums, for one history level, the differences of every unmasked main number of a ticket. The
 * number history used depends on whether the ticket is a known draw. A drawn ticket is measured
 * against the history up to the draw before it, and any other ticket against the latest history.
 * prepare must run first to set the accessor, the calculator and the latest history.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.NumberHistory;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.TicketNumberHistory;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.NumberEvaluator;
import com.cyleno.ui.api.PresentationHints;

import java.io.IOException;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class NumDiffSumEvaluator extends NumberEvaluator<Integer> {
    
    private final PresentationHints hints = PresentationHints.create();

    private final int level;
    private final Settings settings;
    private TicketNumberHistory history;
    private HistoryCalculator hc;
    private DrawAccessor drawAccessor;
    
    public NumDiffSumEvaluator(EvaluatorFactory factory, TicketConfig config, int level) {
        super(factory,
                NbBundle.getMessage(NumDiffSumEvaluator.class, "LBL_NumDiffSumEvaluator", level),
                config);
        this.level = level;
        settings = Settings.getCurrent();
    }

    @Override
    public void prepare(Lookup lkp) throws IOException {
        super.prepare(lkp);
        drawAccessor = lkp.lookup(DrawAccessor.class);
        hc = HistoryCalculator.create(drawAccessor, settings);
        history = hc.getLatestNumbers();
    }
    
    @Override
    protected Integer toNumber(TicketNumbers tn) {
        int sum = 0;
        int index = drawAccessor.indexOf(tn);
        NumberHistory nh = null;
        if (index < 0) {
            nh = history;
        } else {
            // Using index - 1 keeps the draw from being measured against a history that already
            // includes it.
            nh = hc.getNumbers(index - 1);
        }
        for (int i = 0; i < tn.getMainNumberCount(); i++) {
            // Masked positions add nothing, so a ticket with every position masked sums to 0.
            if (!tn.isMaskedAt(i)) {
                int diff = nh.getDifference(level, tn.getNumberAt(i), tn.getConfig().getMainNumberPoolId(i));
                // Each number looks up its difference in its own pool, so differences of 2, 0 and
                // 5 give a result of 7.
                sum += diff;
            }
        }
        return sum;
    }

    public PresentationHints getPresentationHints() {
        return hints;
    }
}
