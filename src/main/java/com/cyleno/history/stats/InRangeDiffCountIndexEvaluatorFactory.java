/*
 * Creates the evaluator that counts history levels whose sum change falls within the default
 * range. It is offered either as a plain evaluator factory or wrapped as an analyzer factory. The
 * constructor is private, so instances come only from the two static creators and newInstance.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.history.api.HistoryEvaluatorFactory;
import com.cyleno.history.api.HistoryIndexAnalyzerFactory;
import com.cyleno.history.api.Settings;
import com.cyleno.history.impl.RangesSettingsPanel;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import com.cyleno.stats.api.IndexEvaluator;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class InRangeDiffCountIndexEvaluatorFactory
        extends HistoryEvaluatorFactory {
    private InRangeDiffCountIndexEvaluatorFactory() {
        super(NbBundle.getMessage(InRangeDiffCountIndexEvaluatorFactory.class,
                "LBL_InRangeDiffCountIndexEvaluatorFactory"), // NOI18N
                NbBundle.getMessage(
                InRangeDiffCountIndexEvaluatorFactory.class,
                "Descr_InRangeDiffCountIndexEvaluatorFactory"), // NOI18N
                new HelpCtx("com.cyleno.history.stats." + // NOI18N
                        "InRangeDiffCountIndexEvaluatorFactory")); // NOI18N
    }

    
    public IndexEvaluator[] createEvaluators(TicketConfig config) {
        Settings settings = getHistorySettings();
        // The bounds are read from the range panel's defaults on each call and copied into the
        // evaluator, so a later change there reaches only evaluators created afterwards.
        int minRange = RangesSettingsPanel.getDefaultRangeLower();
        int maxRange = RangesSettingsPanel.getDefaultRangeUpper();

        // Returns a single evaluator for any configuration, since isSupported accepts every
        // configuration.
        return new IndexEvaluator[]{
                    new InRangeDiffCountIndexEvaluator(this, config,
                    settings, minRange, maxRange)};
    }

    public boolean isSupported(TicketConfig config) {
        return true;
    }

    public static EvaluatorFactory<IndexEvaluator> createEvaluatorFactory() {
        return new InRangeDiffCountIndexEvaluatorFactory();
    }

    /**
     * Wraps a fresh factory instance rather than sharing one with createEvaluatorFactory.
     */
    public static IndexAnalyzerFactory createAnalyzerFactory() {
        return HistoryIndexAnalyzerFactory.create(
                new InRangeDiffCountIndexEvaluatorFactory());
    }

    
    protected HistoryEvaluatorFactory newInstance() {
        return new InRangeDiffCountIndexEvaluatorFactory();
    }
}
