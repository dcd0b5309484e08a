/*
 * Builds, for a ticket configuration, exactly one odd/even-sum index evaluator from the factory's
 * history settings. The constructor is private, so instances come only from createEvaluatorFactory
 * or newInstance.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.history.api.HistoryEvaluatorFactory;
import com.cyleno.history.api.Settings;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.IndexEvaluator;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class OddEvenSumIndexEvaluatorFactory extends HistoryEvaluatorFactory {
    private OddEvenSumIndexEvaluatorFactory() {
        super(NbBundle.getMessage(OddEvenSumIndexEvaluatorFactory.class,
                                  "LBL_OddEvenSumIndexEvaluatorFactory"),
           NbBundle.getMessage(OddEvenSumIndexEvaluatorFactory.class,
                               "Descr_OddEvenSumIndexEvaluatorFactory"),
              new HelpCtx("com.cyleno.history.stats.OddEvenSumIndexEvaluatorFactory"));
    }

    public IndexEvaluator[] createEvaluators(TicketConfig config) {
        Settings settings=getHistorySettings();

        // Two index entries per history level, so a depth of 5 gives an index size of 10.
        int indexSize=settings.getDepth()*2;

        return new IndexEvaluator[]
            {new OddEvenSumIndexEvaluator(this,
                                          config,
                                          indexSize,
                                          settings)};
    }

    public boolean isSupported(TicketConfig config) {
        // Offered for every ticket configuration.
        return true;
    }

    public static EvaluatorFactory<IndexEvaluator> createEvaluatorFactory() {
        return new OddEvenSumIndexEvaluatorFactory();
    }

    @Override
    protected HistoryEvaluatorFactory newInstance() {
        return new OddEvenSumIndexEvaluatorFactory();
    }
}
