/*
 * Registers the sum-range history filter as a FilterProvider service with its label, description,
 * help context and the shared history icon, and creates new settings objects for it.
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
public class NumDiffSumRangeProvider extends FilterProvider {

    public NumDiffSumRangeProvider() {
        super(
                NbBundle.getMessage(NumDiffSumRangeProvider.class, "LBL_NumDiffSumRangeProvider"),
                NbBundle.getMessage(NumDiffSumRangeProvider.class, "Descr_NumDiffSumRangeProvider"),
                new HelpCtx("com.cyleno.history.filter.NumDiffSumRangeProvider"),
                HistoryFilterSettings.HISTORY_FILTER_ICON);
    }

    public FilterSettings createFilterSettings(TicketConfig config) {
        if (!isSupported(config)) {
            return null;
        }
        return new NumDiffSumRangeSettings();
    }

    /**
     * Accepts every ticket configuration, so createFilterSettings returns new settings for any
     * config.
     */
    public boolean isSupported(TicketConfig config) {
        return true;
    }
}
