/*
 * Builds six DiffRepeatsIndexEvaluator instances for a ticket config, each with a different fixed
 * integer argument. All six share this factory, the config and one Settings object. The integers
 * are hard-coded and do not come from the settings, so the number of evaluators stays at six
 * whatever the history depth is. The static creators and newInstance each return a new factory,
 * because the constructor is private.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.history.api.HistoryEvaluatorFactory;
import com.cyleno.history.api.HistoryIndexAnalyzerFactory;
import com.cyleno.history.api.Settings;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import com.cyleno.stats.api.IndexEvaluator;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class DiffRepeatsIndexEvaluatorFactory extends HistoryEvaluatorFactory {

    private DiffRepeatsIndexEvaluatorFactory() {
        super(NbBundle.getMessage(DiffRepeatsIndexEvaluatorFactory.class, "LBL_DiffRepeatsIndexEvaluatorFactory"),
              NbBundle.getMessage(DiffRepeatsIndexEvaluatorFactory.class, "Descr_DiffRepeatsIndexEvaluatorFactory"),
              new HelpCtx(DiffRepeatsIndexEvaluatorFactory.class.getName()));
    }

    public @Override IndexEvaluator[] createEvaluators(TicketConfig config) {
        // Settings are read once, so all six evaluators see the same snapshot.
        Settings settings = getHistorySettings();
        // The integers must stay in this order if callers rely on an evaluator's position in the
        // array. To add a value, add one more element here.
        return new IndexEvaluator[]{
                    new DiffRepeatsIndexEvaluator(this, config, settings, 1),
                    new DiffRepeatsIndexEvaluator(this, config, settings, 5),
                    new DiffRepeatsIndexEvaluator(this, config, settings, 10),
                    new DiffRepeatsIndexEvaluator(this, config, settings, 15),
                    new DiffRepeatsIndexEvaluator(this, config, settings, 30),
                    new DiffRepeatsIndexEvaluator(this, config, settings, 50),
                };
    }

    public @Override boolean isSupported(TicketConfig config) {
        return true;
    }

    public static EvaluatorFactory<IndexEvaluator> createEvaluatorFactory() {
        return new DiffRepeatsIndexEvaluatorFactory();
    }

    public static IndexAnalyzerFactory createAnalyzerFactory() {
        // Each analyzer gets its own new factory instance.
        return HistoryIndexAnalyzerFactory.create(new DiffRepeatsIndexEvaluatorFactory());
    }

    protected @Override HistoryEvaluatorFactory newInstance() {
        return new DiffRepeatsIndexEvaluatorFactory();
    }
}
