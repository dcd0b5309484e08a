/*
 * Supplies history-based analyzers in one of two modes, positive or negative differences. The mode
 * can only be chosen through the two static creators, because the constructor is private. The mode
 * flag selects the localized label and description keys. It is also handed to each analyzer that
 * createAnalyzer builds and carried into each copy that newInstance makes.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.history.api.HistoryIndexAnalyzerFactory;
import com.cyleno.stats.api.IndexAnalyzer;
import com.cyleno.stats.api.IndexAnalyzerFactory;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class GroupedDiffsIndexAnalyzerFactory
        extends HistoryIndexAnalyzerFactory {
    /**
     * Fixed for each instance; true selects the positive-difference keys and mode.
     */
    private final boolean positiveDiffs;

    private GroupedDiffsIndexAnalyzerFactory(boolean positiveDiffs) {
        super(NbBundle.getMessage(GroupedDiffsIndexAnalyzerFactory.class,
                        positiveDiffs ? "LBL_PosDiffsAnalyzer" // NOI18N
                                : "LBL_NegDiffsAnalyzer"), // NOI18N
                NbBundle.getMessage(GroupedDiffsIndexAnalyzerFactory.class,
                        positiveDiffs ? "Descr_PosDiffsAnalyzer" // NOI18N
                                : "Descr_NegDiffsAnalyzer"), // NOI18N
                new HelpCtx("com.cyleno.history.stats." + // NOI18N
                        "GroupedDiffsIndexAnalyzerFactory")); // NOI18N

        this.positiveDiffs = positiveDiffs;
    }

    public static IndexAnalyzerFactory createPositive() {
        return new GroupedDiffsIndexAnalyzerFactory(true);
    }

    public static IndexAnalyzerFactory createNegative() {
        return new GroupedDiffsIndexAnalyzerFactory(false);
    }

    /**
     * Each call builds a new analyzer with the history settings currently held by the base class.
     */
    public IndexAnalyzer createAnalyzer(TicketConfig config) {
        return new GroupedDiffsIndexAnalyzer(this, config, positiveDiffs,
                getHistorySettings());
    }

    public boolean isSupported(TicketConfig config) {
        return true;
    }

    
    /**
     * Copies keep the same mode, so a duplicated factory yields the same kind of analyzer.
     */
    protected HistoryIndexAnalyzerFactory newInstance() {
        return new GroupedDiffsIndexAnalyzerFactory(positiveDiffs);
    }
}
