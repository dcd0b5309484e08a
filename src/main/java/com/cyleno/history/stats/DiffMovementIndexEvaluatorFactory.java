/*
 * Produces one DiffMovementIndexEvaluator per history depth level for a ticket config. Every
 * evaluator shares this factory, the config and one Settings object, and takes its loop index as
 * its own parameter. For example, a depth of 3 yields evaluators with indices 0, 1 and 2, while a
 * depth of 0 yields an empty array.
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

public class DiffMovementIndexEvaluatorFactory extends HistoryEvaluatorFactory {

    /**
     * Unlike the constructor that takes the class itself, the help context here is keyed by the
     * class's fully qualified name string.
     */
    private DiffMovementIndexEvaluatorFactory() {
        super(NbBundle.getMessage(DiffMovementIndexEvaluatorFactory.class, "LBL_DiffMovementIndexEvaluatorFactory"),
              NbBundle.getMessage(DiffMovementIndexEvaluatorFactory.class, "Descr_DiffMovementIndexEvaluatorFactory"),
              new HelpCtx(DiffMovementIndexEvaluatorFactory.class.getName()));
    }

    public @Override IndexEvaluator[] createEvaluators(TicketConfig config) {
        Settings settings = getHistorySettings();

        // The array length is fixed when the call is made, so a later change to the depth affects
        // only later calls.
        IndexEvaluator[] res = new IndexEvaluator[settings.getDepth()];
        for (int i = 0; i < res.length; i++) {
            res[i] = new DiffMovementIndexEvaluator(this, config, settings, i);
        }
        return res;
    }

    public @Override boolean isSupported(TicketConfig config) {
        return true;
    }

    /**
     * The result is typed as the generic evaluator factory, so callers cannot reach the
     * history-specific methods without a cast.
     */
    public static EvaluatorFactory<IndexEvaluator> createEvaluatorFactory() {
        return new DiffMovementIndexEvaluatorFactory();
    }

    public static IndexAnalyzerFactory createAnalyzerFactory() {
        // Builds its own new factory instead of reusing createEvaluatorFactory.
        return HistoryIndexAnalyzerFactory.create(new DiffMovementIndexEvaluatorFactory());
    }

    protected @Override HistoryEvaluatorFactory newInstance() {
        return new DiffMovementIndexEvaluatorFactory();
    }
}
