/*
 * Classifies each ticket by how many of its history sums are odd, giving an index from 0 up to the
 * configured depth. prepare must precede toIndex: it fetches the DrawAccessor, builds a
 * HistoryCalculator with the given settings and caches the latest sum history. toIndex reads the
 * sums at the ticket's own draw index for a known draw, and otherwise binds the ticket to the
 * cached history. toValue turns an index into an odd-to-even ratio, and finish drops the
 * calculator and the cached history.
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

class OddEvenSumIndexEvaluator extends IndexEvaluator {
    private final Settings settings;
    private TicketSumHistory history;
    private HistoryCalculator hc;
    private DrawAccessor drawAccessor;
    private final PresentationHints hints = PresentationHints.create();
    private final int depth;
    public OddEvenSumIndexEvaluator(EvaluatorFactory factory,
                                    TicketConfig config,
                                    int indexSize,
                                    Settings settings) {
        super(factory,
              NbBundle.getMessage(OddEvenSumIndexEvaluator.class,
                                  "LBL_OddEvenSumIndexEvaluatorFactory"),
              config,
              indexSize);
        
        this.settings=settings;
        // Depth is read once here and bounds the loop in toIndex, while toValue reads
        // settings.getDepth() again on each call.
        depth=settings.getDepth();
        hints.setHint("hint_horizontal_alignment",
                      JLabel.CENTER);
    }

    @Override
    public void prepare(Lookup lkp) throws IOException {
        super.prepare(lkp);

        drawAccessor=lkp.lookup(DrawAccessor.class);

        hc=HistoryCalculator.create(drawAccessor,
                                    settings);
        
        history=hc.getLatestSums();
    }

    protected int toIndex(TicketNumbers tn) {
        int index=drawAccessor.indexOf(tn);
        SumHistory sh=null;
        if(index<0) {
            // The cached history is shared across calls, so it is rebound to each ticket that is
            // not found among the draws before its sums are read.
            history.setTicket(tn);
            sh=history;
        } else {
            sh=hc.getSums(index);
        }
        int oddCount=0;

        for(int i=0;i<depth;i++) {
            int sum=sh.getSum(i);
            // Java's remainder keeps the sign, so a negative odd sum gives -1 and is not counted
            // here.
            if(sum%2>0) {
                oddCount++;
            }
        }
        return oddCount;
    }

    protected Comparable toValue(int valueIndex) {
        // With depth 4, index 1 means one odd and three even sums, so the ratio is built from 1
        // and 3.
        return ValueSupport.ratio(valueIndex,
                                  settings.getDepth()-valueIndex);
    }

    /**
     * After this, toIndex cannot run until prepare is called again, because hc and history are
     * null.
     */
    public void finish() {
        hc=null;
        history=null;
    }

    public PresentationHints getPresentationHints() {
        return hints;
    }
}
