/*
 * Registers, through the NetBeans Lookup service annotation, the factory for the sum-difference
 * standard-deviation evaluator. It creates one evaluator for each configuration, accepts every
 * configuration, and makes its availability depend on a license check against the current date.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.license.License;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.NumberEvaluator;

import java.util.Date;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service=EvaluatorFactory.class)
public final class StdDevDiffsEvaluatorFactory extends EvaluatorFactory<NumberEvaluator> {

    public StdDevDiffsEvaluatorFactory() {
        super(
            /* message */ NbBundle.getMessage(StdDevDiffsEvaluatorFactory.class, "LBL_StdDevDiffsEvaluatorFactory"),
            /* desc    */ NbBundle.getMessage(StdDevDiffsEvaluatorFactory.class, "Descr_StdDevDiffsEvaluatorFactory"),
            /* helpCtx */ new HelpCtx("com.cyleno.history.stats.StdDevDiffsEvaluatorFactory")
        );
    }

    @Override
    public NumberEvaluator[] createEvaluators(TicketConfig config) {
        // Only one evaluator is needed, because it combines all history levels into a single
        // number.
        return new NumberEvaluator[] {
            new StdDevDiffsEvaluator(this, config)
        };
    }

    @Override
    public boolean isSupported(TicketConfig config) {
        // Every ticket configuration is accepted.
        return true;
    }

    @Override
    public boolean checkLicense() {
        // The license is checked against the current time on every call, so the result can change
        // while the program runs.
        return License.isValid(new Date());
    }
}
