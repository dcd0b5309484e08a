/*
 * Builds a pair of history-based index evaluators for a ticket config. Each call to
 * createEvaluators returns two ConsecutiveNegPosDiffsIndexEvaluator instances that share this
 * factory, the config and one Settings object, and differ only in their boolean flag. Because the
 * constructor is private, instances come only from the static creators or newInstance.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.history.api.HistoryEvaluatorFactory;
import com.cyleno.history.api.HistoryIndexAnalyzerFactory;
import com.cyleno.history.api.Settings;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import com.cyleno.stats.api.IndexEvaluator;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class ConsecutiveNegPosDiffsIndexEvaluatorFactory extends HistoryEvaluatorFactory {

    /**
     * Label and description are read from this class's resource bundle, and the help context is
     * keyed by the class.
     */
    private ConsecutiveNegPosDiffsIndexEvaluatorFactory() {
        super(NbBundle.getMessage(ConsecutiveNegPosDiffsIndexEvaluatorFactory.class, "LBL_ConsecutiveNegPosDiffsIndexEvaluatorFactory"),
              NbBundle.getMessage(ConsecutiveNegPosDiffsIndexEvaluatorFactory.class, "Descr_ConsecutiveNegPosDiffsIndexEvaluatorFactory"),
              new HelpCtx(ConsecutiveNegPosDiffsIndexEvaluatorFactory.class));
    }

    public @Override IndexEvaluator[] createEvaluators(TicketConfig config) {
        // Settings are fetched once, so both evaluators see the same values even if the history
        // settings change during the call.
        Settings settings = getHistorySettings();
        return new IndexEvaluator[]{
                    new ConsecutiveNegPosDiffsIndexEvaluator(this, config, settings, true),
                    new ConsecutiveNegPosDiffsIndexEvaluator(this, config, settings, false),
                };
    }

    /**
     * Accepts every ticket config without inspecting it.
     */
    public @Override boolean isSupported(TicketConfig config) {
        return true;
    }

    public static HistoryEvaluatorFactory createEvaluatorFactory() {
        return new ConsecutiveNegPosDiffsIndexEvaluatorFactory();
    }

    /**
     * Wraps a freshly built evaluator factory, so the analyzer never shares state with any other
     * instance.
     */
    public static IndexAnalyzerFactory createAnalyzerFactory() {
        return HistoryIndexAnalyzerFactory.create(createEvaluatorFactory());
    }

    /**
     * Returns a new, separate factory rather than this one.
     */
    protected @Override HistoryEvaluatorFactory newInstance() {
        return createEvaluatorFactory();
    }
}
