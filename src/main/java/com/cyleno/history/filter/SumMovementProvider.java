/*
 * Makes the sum-movement filter available through the lookup as a FilterProvider, with its label
 * and description taken from the resource bundle. isSupported accepts every configuration, so
 * createFilterSettings always returns new SumMovementSettings.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.history.api.filter.HistoryFilterSettings;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service=FilterProvider.class)
public class SumMovementProvider extends FilterProvider {

    public SumMovementProvider() {
        super(
                NbBundle.getMessage(SumMovementProvider.class, "LBL_SumMovementProvider"),
                NbBundle.getMessage(SumMovementProvider.class, "Descr_SumMovementProvider"),
                new HelpCtx(SumMovementProvider.class.getName()),
                HistoryFilterSettings.HISTORY_FILTER_ICON);
    }
    
    @Override
    public FilterSettings createFilterSettings(TicketConfig config) {
        // Null marks an unsupported configuration; with isSupported always true this branch is not
        // taken.
        if (!isSupported(config)) {
            return null;
        }
        return new SumMovementSettings();
    }

    public boolean isSupported(TicketConfig config) {
        return true;
    }

}
