/*
 * Produces a pair of evaluators over the same history settings: the first counts falling sum
 * levels and the second counts rising ones. The private constructor leaves the static methods and
 * newInstance as the only ways to get an instance. createAnalyzerFactory wraps a fresh factory as
 * an index analyzer.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.history.api.HistoryEvaluatorFactory;
import com.cyleno.history.api.HistoryIndexAnalyzerFactory;
import com.cyleno.history.api.Settings;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import com.cyleno.stats.api.IndexEvaluator;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class NegPosDiffsIndexEvaluatorFactory extends HistoryEvaluatorFactory {

    private NegPosDiffsIndexEvaluatorFactory() {
        super(
                NbBundle.getMessage(NegPosDiffsIndexEvaluatorFactory.class, "LBL_NegPosDiffsIndexEvaluatorFactory"),
                NbBundle.getMessage(NegPosDiffsIndexEvaluatorFactory.class, "Descr_NegPosDiffsIndexEvaluatorFactory"),
                new HelpCtx("com.cyleno.history.stats.NegPosDiffsIndexEvaluatorFactory"));
    }

    public IndexEvaluator[] createEvaluators(TicketConfig config) {
        Settings settings = getHistorySettings();
        // A count over depth levels can be anything from 0 to depth, so a depth of 5 needs 6 index
        // slots.
        int indexSize = settings.getDepth() + 1;
        // true selects counting of negative differences and false of positive ones.
        return new IndexEvaluator[]{
                    new NegPosDiffsIndexEvaluator(this, config, indexSize, true, settings),
                    new NegPosDiffsIndexEvaluator(this, config, indexSize, false, settings)
                };
    }

    public boolean isSupported(TicketConfig config) {
        return true;
    }

    public static EvaluatorFactory<IndexEvaluator> createEvaluatorFactory() {
        return new NegPosDiffsIndexEvaluatorFactory();
    }

    public static IndexAnalyzerFactory createAnalyzerFactory() {
        return HistoryIndexAnalyzerFactory.create(new NegPosDiffsIndexEvaluatorFactory());
    }
    
    @Override
    protected HistoryEvaluatorFactory newInstance() {
        return new NegPosDiffsIndexEvaluatorFactory();
    }

}
