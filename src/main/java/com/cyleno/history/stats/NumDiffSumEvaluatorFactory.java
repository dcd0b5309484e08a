/*
 * Registered service factory that yields one difference-sum evaluator per history level from the
 * current settings, followed by a single total evaluator in the last slot. checkLicense tests the
 * license against the current time.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.history.api.Settings;
import com.cyleno.license.License;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.NumberEvaluator;

import java.util.Date;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service=EvaluatorFactory.class)
public final class NumDiffSumEvaluatorFactory extends EvaluatorFactory<NumberEvaluator> {

    public NumDiffSumEvaluatorFactory() {
        super(
                NbBundle.getMessage(NumDiffSumEvaluatorFactory.class, "LBL_NumDiffSumEvaluatorFactory"),
                NbBundle.getMessage(NumDiffSumEvaluatorFactory.class, "Descr_NumDiffSumEvaluatorFactory"),
                new HelpCtx("com.cyleno.history.stats.NumDiffSumEvaluatorFactory"));
    }

    public NumberEvaluator[] createEvaluators(TicketConfig config) {
        // The extra slot holds the total evaluator.
        NumberEvaluator[] res = new NumberEvaluator[Settings.getCurrent().getDepth() + 1];
        for (int level = 0; level < res.length; level++) {
            res[level] = new NumDiffSumEvaluator(this, config, level);
        }
        // Replaces the evaluator the loop put in the last slot, so with depth 3 the array holds
        // levels 0, 1 and 2 and then the total.
        res[res.length - 1] = new NumDiffSumTotalEvaluator(this, config);
        return res;
    }

    public boolean isSupported(TicketConfig config) {
        return true;
    }

    public boolean checkLicense() {
        return License.isValid(new Date());
    }
}
