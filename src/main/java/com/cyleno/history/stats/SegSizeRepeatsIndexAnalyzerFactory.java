/*
 * Registers with the NetBeans lookup the factory for the segment-size repeat analyzer, which
 * creates one analyzer per ticket configuration using this factory's history settings.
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
public class SegSizeRepeatsIndexAnalyzerFactory extends HistoryIndexAnalyzerFactory {

    public SegSizeRepeatsIndexAnalyzerFactory() {
        super(NbBundle.getMessage(SegSizeRepeatsIndexAnalyzerFactory.class,
                                  "LBL_SegSizeRepeatsIndexAnalyzerFactory"),
              NbBundle.getMessage(SegSizeRepeatsIndexAnalyzerFactory.class,
                                  "Descr_SegSizeRepeatsIndexAnalyzerFactory"),
              new HelpCtx("com.cyleno.history.stats.SegSizeRepeatsIndexAnalyzerFactory"));
    }

    public IndexAnalyzer createAnalyzer(TicketConfig config) {
        // The analyzer sizes its final arrays from these settings when it is built, so its segment
        // and depth dimensions stay fixed for its lifetime.
        return new SegSizeRepeatsIndexAnalyzer(this, config,
                                         getHistorySettings());
    }

    public boolean isSupported(TicketConfig config) {
        // Offered for every ticket configuration, with no license check.
        return true;
    }

    @Override
    protected HistoryIndexAnalyzerFactory newInstance() {
        // Each call yields a new factory instance.
        return new SegSizeRepeatsIndexAnalyzerFactory();
    }
}
