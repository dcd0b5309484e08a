/*
 * Creates one segment-distribution evaluator for each history level. All of them share one
 * SegmentIndexer and one list of every segment combination, which is built once per configuration.
 * The factory has no service registration and a private constructor, so instances come only from
 * createEvaluatorFactory or newInstance.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.history.api.HistoryEvaluatorFactory;
import com.cyleno.history.api.SegmentDistribution;
import com.cyleno.history.api.Settings;
import com.cyleno.history.impl.SegmentIndexer;
import com.cyleno.history.impl.TicketNumberTranslator;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.IndexEvaluator;

import java.util.List;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class SegmentsIndexEvaluatorFactory extends HistoryEvaluatorFactory {

    /**
     * Private, so outside code must use createEvaluatorFactory.
     */
    private SegmentsIndexEvaluatorFactory() {
        super(
            /* message */ NbBundle.getMessage(SegmentsIndexEvaluatorFactory.class, "LBL_SegmentsIndexEvaluatorFactory"),
            /* desc    */ NbBundle.getMessage(SegmentsIndexEvaluatorFactory.class, "Descr_SegmentsIndexEvaluatorFactory"),
            /* helpCtx */ new HelpCtx("com.cyleno.history.stats.SegmentsIndexEvaluatorFactory")
        );
    }

    @Override
    public IndexEvaluator[] createEvaluators(TicketConfig config) {
        Settings settings = getHistorySettings();
        SegmentIndexer indexer = SegmentIndexer.get(settings, TicketNumberTranslator.create(config));
        // The combination list is computed once here and shared, so every level's evaluator
        // numbers its values the same way.
        List<? extends SegmentDistribution> allSegments = indexer.getAllSegmentCombinations();

        Lottery current = Lottery.getCurrent();
        // Package filtering is allowed only when the configuration has the same main number count
        // as the current lottery's ticket configuration.
        boolean supportsPackageFiltering = current.getTicketConfig().getMainNumberCount() == config.getMainNumberCount();

        // One evaluator per level. Example: depth 3 gives evaluators for levels 0, 1 and 2.
        IndexEvaluator[] res = new IndexEvaluator[settings.getDepth()];
        for (int i = 0; i < res.length; i++) {
            res[i] = new SegmentsIndexEvaluator(this, config, i, settings, indexer, allSegments, supportsPackageFiltering);
        }
        return res;
    }

    public static EvaluatorFactory<IndexEvaluator> createEvaluatorFactory() {
        // Public entry point for code outside this class to obtain the factory.
        return new SegmentsIndexEvaluatorFactory();
    }

    @Override
    public boolean isSupported(TicketConfig config) {
        return true;
    }

    @Override
    protected HistoryEvaluatorFactory newInstance() {
        return new SegmentsIndexEvaluatorFactory();
    }
}
