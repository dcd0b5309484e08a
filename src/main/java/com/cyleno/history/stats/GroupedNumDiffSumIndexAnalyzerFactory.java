/*
 * Registers a factory for the grouped number-difference-sum analyzer in the global lookup. Each
 * call to createAnalyzer builds one analyzer per ticket configuration using the current history
 * settings.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.history.api.HistoryIndexAnalyzerFactory;
import com.cyleno.stats.api.IndexAnalyzer;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import org.openide.util.lookup.ServiceProvider;

/**
 * The annotation registers this class for lookup, which requires the public no-argument
 * constructor below.
 */
@ServiceProvider(service=IndexAnalyzerFactory.class)
public class GroupedNumDiffSumIndexAnalyzerFactory
        extends HistoryIndexAnalyzerFactory {

    public GroupedNumDiffSumIndexAnalyzerFactory() {
        super(NbBundle.getMessage(GroupedNumDiffSumIndexAnalyzerFactory.class,
                        "LBL_GroupedNumDiffSumAnalyzer"), // NOI18N
                NbBundle.getMessage(GroupedNumDiffSumIndexAnalyzerFactory.class,
                        "Descr_GroupedNumDiffSumAnalyzer"), // NOI18N
                new HelpCtx("com.cyleno.history.stats." + // NOI18N
                        "GroupedNumDiffSumIndexAnalyzerFactory")); // NOI18N
    }

    public IndexAnalyzer createAnalyzer(TicketConfig config) {
        return new GroupedNumDiffSumIndexAnalyzer(this, config,
                getHistorySettings());
    }

    public boolean isSupported(TicketConfig config) {
        return true;
    }

    
    /**
     * Copies are plain new instances, because this factory keeps no state of its own.
     */
    protected HistoryIndexAnalyzerFactory newInstance() {
        return new GroupedNumDiffSumIndexAnalyzerFactory();
    }
}
