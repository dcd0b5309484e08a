/*
 * Registers, through the NetBeans Lookup service annotation, a factory that creates one sum
 * evaluator for each history level, using the current global settings. It accepts every ticket
 * configuration.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.history.api.Settings;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.NumberEvaluator;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service=EvaluatorFactory.class)
public class SumEvaluatorFactory extends EvaluatorFactory<NumberEvaluator> {

    public SumEvaluatorFactory() {
        super(
            /* message */ NbBundle.getMessage(SumEvaluatorFactory.class, "LBL_SumEvaluatorFactory"),
            /* desc    */ NbBundle.getMessage(SumEvaluatorFactory.class, "Descr_SumEvaluatorFactory"),
            /* helpCtx */ new HelpCtx("com.cyleno.history.stats.SumEvaluatorFactory")
        );
    }

    @Override
    public NumberEvaluator[] createEvaluators(TicketConfig config) {
        // Settings are read once per call, so every evaluator in the result shares the same depth
        // and settings object.
        Settings settings = Settings.getCurrent();
        // One evaluator per level. Example: depth 4 gives evaluators for levels 0 to 3.
        NumberEvaluator[] res = new NumberEvaluator[settings.getDepth()];
        for (int i = 0; i < res.length; i++) {
            res[i] = new SumEvaluator(this, config, i, settings);
        }
        return res;
    }

    @Override
    public boolean isSupported(TicketConfig config) {
        // Sums can be computed for any layout, so no configuration is rejected.
        return true;
    }
}
