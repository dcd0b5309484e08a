/*
 * Base for history evaluator factories. Until a snapshot exists, a factory follows the current
 * global history settings. createSnapshot builds a fresh instance through newInstance and fixes
 * the settings current at that moment, so later setting changes do not reach that instance.
 */
package com.cyleno.history.api;

import com.cyleno.license.License;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.IndexEvaluator;

import java.util.Date;

import org.openide.util.HelpCtx;

/**
 * Historical IndexEvaluator
 *
 */
public abstract class HistoryEvaluatorFactory extends EvaluatorFactory<IndexEvaluator> {

    private Settings historySettings;

    protected HistoryEvaluatorFactory(String displayName, String description, HelpCtx hlpCtx) {
        super(displayName, description, hlpCtx);
    }

    protected final Settings getHistorySettings() {
        if (null != historySettings)
            return historySettings;

        return Settings.getCurrent();
    }


    public final boolean checkLicense() {
        // Validity is checked against the current date at each call.
        return License.isValid(new Date());
    }

    protected abstract HistoryEvaluatorFactory newInstance();

    HistoryEvaluatorFactory createSnapshot() {
        HistoryEvaluatorFactory res = newInstance();
        res.historySettings = Settings.getCurrent();
        return res;
    }




}
