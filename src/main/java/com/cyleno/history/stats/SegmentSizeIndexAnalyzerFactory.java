/*
 * Registers, through the NetBeans Lookup service annotation, a factory for the segment-size index
 * analyzer. Each analyzer it creates takes the given ticket configuration together with the
 * history settings kept by the base factory, and any configuration is accepted.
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
public class SegmentSizeIndexAnalyzerFactory extends HistoryIndexAnalyzerFactory {

    public SegmentSizeIndexAnalyzerFactory() {
        super(
            /* message */ NbBundle.getMessage(SegmentSizeIndexAnalyzerFactory.class, "LBL_SegmentSizeIndexAnalyzerFactory"),
            /* desc    */ NbBundle.getMessage(SegmentSizeIndexAnalyzerFactory.class, "Descr_SegmentSizeIndexAnalyzerFactory"),
            /* helpCtx */ new HelpCtx("com.cyleno.history.stats.SegmentSizeIndexAnalyzerFactory")
        );
    }

    @Override
    public IndexAnalyzer createAnalyzer(TicketConfig config) {
        // Settings are passed in at creation time, so an analyzer keeps the segment layout it was
        // built with.
        return new SegmentSizeIndexAnalyzer(this, config, getHistorySettings());
    }

    @Override
    public boolean isSupported(TicketConfig config) {
        // Always true: segment counting works over the translator's flat number range, whatever
        // the pools look like.
        return true;
    }

    @Override
    protected HistoryIndexAnalyzerFactory newInstance() {
        // Returns a new factory of this exact type instead of this one.
        return new SegmentSizeIndexAnalyzerFactory();
    }
}
