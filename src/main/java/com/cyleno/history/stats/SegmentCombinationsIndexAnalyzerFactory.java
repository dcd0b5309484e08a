/*
 * Registers, through the NetBeans Lookup service annotation, a factory for index analyzers of
 * segment combinations. Each call to createAnalyzer builds a SegmentCombinationsIndexAnalyzer from
 * the given ticket configuration and the history settings the base factory holds. Every ticket
 * configuration counts as supported.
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
public class SegmentCombinationsIndexAnalyzerFactory extends HistoryIndexAnalyzerFactory {

    public SegmentCombinationsIndexAnalyzerFactory() {
        super(
            /* message */ NbBundle.getMessage(SegmentCombinationsIndexAnalyzerFactory.class, "LBL_SegmentCombinationsIndexAnalyzerFactory"),
            /* desc    */ NbBundle.getMessage(SegmentCombinationsIndexAnalyzerFactory.class, "Descr_SegmentCombinationsIndexAnalyzerFactory"),
            /* helpCtx */ new HelpCtx("com.cyleno.history.stats.SegmentCombinationsIndexAnalyzerFactory")
        );
    }

    @Override
    public IndexAnalyzer createAnalyzer(TicketConfig config) {
        // Each call returns a new analyzer, so analyzers made for different configurations share
        // only the factory and its settings.
        return new SegmentCombinationsIndexAnalyzer(this, config, getHistorySettings());
    }

    @Override
    public boolean isSupported(TicketConfig config) {
        // No configuration is rejected, so this analyzer is offered for every lottery layout.
        return true;
    }

    @Override
    protected HistoryIndexAnalyzerFactory newInstance() {
        // Builds a separate factory of this same concrete type rather than reusing this one.
        return new SegmentCombinationsIndexAnalyzerFactory();
    }
}
