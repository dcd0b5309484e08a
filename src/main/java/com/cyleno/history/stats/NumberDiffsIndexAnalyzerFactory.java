/*
 * Registers with the NetBeans lookup the factory that builds the number-difference index analyzer
 * for a ticket configuration, passing each analyzer this factory's history settings.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.history.api.HistoryIndexAnalyzerFactory;
import com.cyleno.license.License;
import com.cyleno.stats.api.IndexAnalyzer;

import java.util.Date;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service=IndexAnalyzerFactory.class)
public class NumberDiffsIndexAnalyzerFactory extends HistoryIndexAnalyzerFactory {

    public NumberDiffsIndexAnalyzerFactory() {
        super(NbBundle.getMessage(NumberDiffsIndexAnalyzerFactory.class,
                                  "LBL_NumberDiffsIndexAnalyzerFactory"),
              NbBundle.getMessage(NumberDiffsIndexAnalyzerFactory.class,
                                  "Descr_NumberDiffsIndexAnalyzerFactory"),
              new HelpCtx("com.cyleno.history.stats.NumberDiffsIndexAnalyzerFactory"));
    }

    public IndexAnalyzer createAnalyzer(TicketConfig config) {
        return new NumberDiffsIndexAnalyzer(this, config, getHistorySettings());
    }

    public boolean isSupported(TicketConfig config) {
        // The ticket configuration is ignored; availability depends only on the license being
        // valid at the moment of the call.
        return License.isValid(new Date());
    }

    @Override
    protected HistoryIndexAnalyzerFactory newInstance() {
        // Each call yields a new factory instance, not this one.
        return new NumberDiffsIndexAnalyzerFactory();
    }
}
