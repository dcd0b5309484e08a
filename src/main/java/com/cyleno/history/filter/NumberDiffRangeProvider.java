/*
 * Registers a filter provider through the NetBeans lookup that hands out NumberDiffRangeSettings,
 * giving it a localized label and description, a help context and the shared history filter icon.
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
public class NumberDiffRangeProvider extends FilterProvider {
    
    public NumberDiffRangeProvider () {
        super ( NbBundle.getMessage ( NumberDiffRangeProvider.class, "LBL_NumberDiffRangeProvider" ),
                NbBundle.getMessage ( NumberDiffRangeProvider.class, "Descr_NumberDiffRangeProvider" ),
                new HelpCtx ( "com.cyleno.history.filter.NumberDiffRangeProvider" ),
                HistoryFilterSettings.HISTORY_FILTER_ICON);
    }

    /**
     * Returns null only when isSupported rejects the configuration; because isSupported below
     * accepts every configuration, each call yields a new NumberDiffRangeSettings.
     */
    public FilterSettings createFilterSettings(TicketConfig config) {
        if(!isSupported(config)) {
            return null;
        }
        return new NumberDiffRangeSettings();
    }

    public boolean isSupported(TicketConfig config) {
        return true;
    }
}
