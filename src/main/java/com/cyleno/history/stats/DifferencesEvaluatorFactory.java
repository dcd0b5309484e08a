/*
 * Registered in the global lookup as an EvaluatorFactory, this class creates one
 * DifferencesEvaluator per depth level, using the current Settings. It also ties its use to the
 * license being valid at the moment of the check.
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

/**
 * Registration in the lookup needs the public no-argument constructor below.
 */
@ServiceProvider(service=EvaluatorFactory.class)
public final class DifferencesEvaluatorFactory extends EvaluatorFactory<NumberEvaluator> {

    public DifferencesEvaluatorFactory() {
        super(NbBundle.getMessage(DifferencesEvaluatorFactory.class, "LBL_DifferencesEvaluatorFactory"), NbBundle.getMessage(DifferencesEvaluatorFactory.class, "Descr_DifferencesEvaluatorFactory"), new HelpCtx(DifferencesEvaluatorFactory.class.getName()));
    }

    public @Override NumberEvaluator[] createEvaluators(TicketConfig config) {
        // Uses the global current settings rather than a history-specific settings accessor. The
        // depth sets the count, so a depth of 4 gives evaluators 0 through 3.
        Settings settings = Settings.getCurrent();
        NumberEvaluator[] res = new NumberEvaluator[settings.getDepth()];
        for (int i = 0; i < res.length; i++) {
            res[i] = new DifferencesEvaluator(this, config, i, settings);
        }
        return res;
    }

    public @Override boolean isSupported(TicketConfig config) {
        return true;
    }

    public @Override boolean checkLicense() {
        // Validity is tested against the time of each call, so the result can change between
        // calls.
        return License.isValid(new Date());
    }
}
