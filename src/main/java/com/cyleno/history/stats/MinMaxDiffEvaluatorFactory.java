/*
 * Registered service factory that yields two evaluators for any ticket configuration, one for the
 * minimum and one for the maximum history difference. checkLicense tests the license against the
 * current time.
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
public final class MinMaxDiffEvaluatorFactory extends EvaluatorFactory<NumberEvaluator> {

    public MinMaxDiffEvaluatorFactory() {
        super(
                NbBundle.getMessage(MinMaxDiffEvaluatorFactory.class, "LBL_MinMaxDiffEvaluatorFactory"),
                NbBundle.getMessage(MinMaxDiffEvaluatorFactory.class, "Descr_MinMaxDiffEvaluatorFactory"),
                new HelpCtx("com.cyleno.history.stats.MinMaxDiffEvaluatorFactory"));
    }

    @Override
    public NumberEvaluator[] createEvaluators(TicketConfig config) {
        // Order is fixed: index 0 is the minimum evaluator and index 1 the maximum.
        return new NumberEvaluator[]{
                    new MinMaxDiffEvaluator(this, config, true),
                    new MinMaxDiffEvaluator(this, config, false)
                };
    }

    public boolean isSupported(TicketConfig config) {
        return true;
    }

    public boolean checkLicense() {
        // A new Date is taken on each call, so the result can change while the application runs.
        return License.isValid(new Date());
    }
}
