/*
 * Passes accessor calls through to package-level members of filter settings and customizers, so
 * code outside this package can reach them. HistoryFilterSettings installs it as the shared
 * default accessor when that class loads.
 */
package com.cyleno.history.api.filter;

import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.impl.FilterApiAccessor;

class FilterApiAccessorImpl extends FilterApiAccessor {

    @Override
    public HistoryFilterCustomizer createCustomizer(HistoryFilterSettings filter, HistoryCalculator calc) {
        return filter.createCustomizer(calc);
    }

    @Override
    public void setHistorySetting(HistoryFilterCustomizer customizer, Settings newSettings) {
        customizer._setHistorySettings(newSettings);
    }

    @Override
    public void onDrawSelectionChange(HistoryFilterCustomizer customizer, HistoryCalculator calc) {
        customizer.onDrawSelectionChange(calc);
    }
}
