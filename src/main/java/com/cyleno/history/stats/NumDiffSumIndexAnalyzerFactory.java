/*
 * Registered service factory that creates the difference-sum index analyzer with this factory's
 * history settings and accepts every ticket configuration. newInstance returns a new instance of
 * the same factory.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.history.api.HistoryIndexAnalyzerFactory;
import com.cyleno.stats.api.IndexAnalyzer;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service=IndexAnalyzerFactory.class)
public class NumDiffSumIndexAnalyzerFactory extends HistoryIndexAnalyzerFactory {

    public NumDiffSumIndexAnalyzerFactory() {
        super(
                NbBundle.getMessage(NumDiffSumIndexAnalyzerFactory.class, "LBL_NumDiffSumIndexAnalyzerFactory"),
                NbBundle.getMessage(NumDiffSumIndexAnalyzerFactory.class, "Descr_NumDiffSumIndexAnalyzerFactory"),
                new HelpCtx("com.cyleno.history.stats.NumDiffSumIndexAnalyzerFactory"));
    }

    @Override
    public IndexAnalyzer createAnalyzer(TicketConfig config) {
        // The analyzer keeps this settings object and reads its depth for its property count and
        // indexing loop.
        return new NumDiffSumIndexAnalyzer(this, config, getHistorySettings());
    }

    public boolean isSupported(TicketConfig config) {
        return true;
    }
    
    @Override
    protected HistoryIndexAnalyzerFactory newInstance() {
        return new NumDiffSumIndexAnalyzerFactory();
    }
}
