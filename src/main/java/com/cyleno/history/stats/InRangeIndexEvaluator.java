/*
 * Classifies each ticket by one level of its difference history into three buckets: below the
 * range, inside it or above it. prepare builds a history calculator from the lookup's draw
 * accessor and must run before toIndex, which reads the fields prepare sets. Tickets found among
 * the draws read their stored differences. Any other ticket is loaded into one shared
 * latest-differences object, so toIndex changes that object on each call. toValue turns a bucket
 * index back into a label.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.api.DifferenceHistory;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.TicketDifferenceHistory;
import com.cyleno.history.ui.Utils;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.IndexEvaluator;
import com.cyleno.ui.api.PresentationHints;

import java.io.IOException;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class InRangeIndexEvaluator extends IndexEvaluator {
    
    private final PresentationHints hints = PresentationHints.create();

    private final int level;
    private final Settings settings;
    private final int minRange;
    private final int maxRange;
    /**
     * Shared and reused: setTicket overwrites its contents for each ticket not found among the
     * draws.
     */
    private TicketDifferenceHistory history;
    private HistoryCalculator hc;
    private DrawAccessor drawAccessor;

    public InRangeIndexEvaluator(EvaluatorFactory factory, TicketConfig config, int level, Settings settings, int minRange, int maxRange) {
        // The final 3 is the number of buckets that toIndex can return, 0 through 2.
        super(factory, NbBundle.getMessage(InRangeIndexEvaluator.class, "LBL_InRangeIndexEvaluator", level), config, 3);
        this.level = level;
        this.settings = settings;
        this.minRange = minRange;
        this.maxRange = maxRange;
    }

    @Override
    public void prepare(Lookup lkp) throws IOException {
        super.prepare(lkp);
        drawAccessor = lkp.lookup(DrawAccessor.class);
        hc = HistoryCalculator.create(drawAccessor, settings);
        history = hc.getLatestDifferences();
    }

    protected int toIndex(TicketNumbers tn) {
        int index = drawAccessor.indexOf(tn);
        int diff = 0;
        if (index < 0) {
            history.setTicket(tn);
            diff = history.getDifference(level);
        } else {
            DifferenceHistory sh = hc.getDifferences(index);
            diff = sh.getDifference(level);
        }
        // Both bounds are inclusive; with minRange 2 and maxRange 5, a difference of 5 gives 1, 6
        // gives 2 and 1 gives 0.
        if (diff >= minRange && diff <= maxRange) {
            return 1;
        } else if (diff > maxRange) {
            return 2;
        } else {
            return 0;
        }
    }

    protected Comparable toValue(int valueIndex) {
        switch (valueIndex) {
            case 0: return "< " + Utils.formatDifference(minRange);
            case 1: return NbBundle.getMessage(InRangeIndexEvaluator.class, "Val_InRange"); 
            case 2: return "> " + Utils.formatDifference(maxRange);
            default: return null;
        }
    }
    
    public PresentationHints getPresentationHints() {
        return hints;
    }
}
