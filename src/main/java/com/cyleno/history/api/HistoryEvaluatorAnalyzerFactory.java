/*
 * Analyzer factory backed by a HistoryEvaluatorFactory, whose snapshots wrap a snapshot of that
 * evaluator factory in a new instance.
 */
package com.cyleno.history.api;

import com.cyleno.stats.api.EvaluatorAnalyzerFactory;
import com.cyleno.stats.api.IndexAnalyzerFactory;

/**
 *
 * Default analyzer factory with evaluator of number history data.
 */
final class HistoryEvaluatorAnalyzerFactory extends EvaluatorAnalyzerFactory {

    /**
     * The same object passed to super, kept with its own type so createSnapshot can call its
     * snapshot method.
     */
    private final HistoryEvaluatorFactory historyEvalFactory;

    HistoryEvaluatorAnalyzerFactory(HistoryEvaluatorFactory evalFactory) {
        super(evalFactory);
        this.historyEvalFactory = evalFactory;
    }

    public IndexAnalyzerFactory createSnapshot() {
        return new HistoryEvaluatorAnalyzerFactory(historyEvalFactory.createSnapshot());
    }

}
