/*
 * Uses the same settings snapshot pattern as HistoryEvaluatorFactory, but for index analyzers.
 * getHistorySettings returns the settings fixed by createSnapshot, or the current settings when
 * none were fixed. create wraps an evaluator factory so it can serve as an analyzer factory.
 */
package com.cyleno.history.api;

import com.cyleno.license.License;
import com.cyleno.stats.api.IndexAnalyzerFactory;

import org.openide.util.HelpCtx;
import org.openide.util.Parameters;

/**
 * Provides the definition for history based indexer and evaluator that is
 * necessary to run an indexer statistics.
 */
public abstract class HistoryIndexAnalyzerFactory extends IndexAnalyzerFactory {

    private Settings historySettings;

    protected HistoryIndexAnalyzerFactory(String displayName, String description, HelpCtx hlpCtx) {
        super(displayName, description, hlpCtx);
    }

    public static IndexAnalyzerFactory create(HistoryEvaluatorFactory evalFactory) {
        // A null factory is rejected before wrapping.
        Parameters.notNull("evalFactory", evalFactory);
        return new HistoryEvaluatorAnalyzerFactory(evalFactory);
    }

    public final IndexAnalyzerFactory createSnapshot() {
        // The snapshot is a new instance, and this factory keeps following the current settings.
        HistoryIndexAnalyzerFactory res = newInstance();
        res.historySettings = Settings.getCurrent();
        return res;
    }

    protected final Settings getHistorySettings() {
        if (null != historySettings)
            return historySettings;

        return Settings.getCurrent();
    }

    public final boolean checkLicense() {
        // No date is passed here, unlike the evaluator factory's license check.
        return License.isValid();
    }

    protected abstract HistoryIndexAnalyzerFactory newInstance();
}
