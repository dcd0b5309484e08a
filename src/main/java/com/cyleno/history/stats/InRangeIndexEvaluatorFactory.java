/*
 * Builds one in-range evaluator per history depth level, all sharing the factory's history
 * settings and the same range bounds. The constructor is private, so instances come only from the
 * two static methods and newInstance. createAnalyzerFactory wraps a fresh factory for use as an
 * index analyzer.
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

public class InRangeIndexEvaluatorFactory extends HistoryEvaluatorFactory {

    private InRangeIndexEvaluatorFactory() {
        super(
                NbBundle.getMessage(InRangeIndexEvaluatorFactory.class, "LBL_InRangeIndexEvaluatorFactory"),
                NbBundle.getMessage(InRangeIndexEvaluatorFactory.class, "Descr_InRangeIndexEvaluatorFactory"),
                new HelpCtx("com.cyleno.history.stats.InRangeIndexEvaluatorFactory"));
    }

    public IndexEvaluator[] createEvaluators(TicketConfig config) {
        // Bounds are read from the panel's defaults once per call, so every level created here
        // uses the same pair and later default changes only affect later calls.
        int minRange = RangesSettingsPanel.getDefaultRangeLower();
        int maxRange = RangesSettingsPanel.getDefaultRangeUpper();
        Settings settings = getHistorySettings();
        IndexEvaluator[] res = new IndexEvaluator[settings.getDepth()];
        for (int i = 0; i < res.length; i++) {
            // The loop index is the level, so a depth of 4 yields evaluators for levels 0 to 3.
            res[i] = new InRangeIndexEvaluator(this, config, i, settings, minRange, maxRange);
        }
        return res;
    }

    public boolean isSupported(TicketConfig config) {
        return true;
    }

    public static EvaluatorFactory<IndexEvaluator> createEvaluatorFactory() {
        return new InRangeIndexEvaluatorFactory();
    }

    public static IndexAnalyzerFactory createAnalyzerFactory() {
        return HistoryIndexAnalyzerFactory.create(new InRangeIndexEvaluatorFactory());
    }
    
    @Override
    protected HistoryEvaluatorFactory newInstance() {
        return new InRangeIndexEvaluatorFactory();
    }

}
