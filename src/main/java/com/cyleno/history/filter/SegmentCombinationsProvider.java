/*
 * Registers a filter provider for the segment combinations history filter, so it can be found as a
 * FilterProvider service. The constructor supplies a localized name, a description, a help context
 * and the shared history filter icon. It reports support for every ticket configuration and
 * returns fresh SegmentCombinationsSettings, which ignore the configuration passed in.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.history.api.filter.HistoryFilterSettings;

import java.io.IOException;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

/**
 * Provider for <i>Segment Combinations History Filter</i> filter.
 *
 */
@ServiceProvider(service=FilterProvider.class)
public class SegmentCombinationsProvider extends FilterProvider {

    public SegmentCombinationsProvider() {
        super(NbBundle.getMessage(SegmentCombinationsProvider.class, "Filter_SEGMENT_COMBINATIONS_HISTORY"),  // NOI18N
                NbBundle.getMessage(SegmentCombinationsProvider.class, "Descr_Filter_SegmentCombinationHistory"),// NOI18N
                new HelpCtx(SegmentCombinationsProvider.class),
                HistoryFilterSettings.HISTORY_FILTER_ICON);
    }

    public boolean isSupported(TicketConfig config) {
        // No property of the configuration is checked, so this provider is offered for every
        // ticket setup.
        return true;
    }

    @Override
    public FilterSettings createFilterSettings(TicketConfig config) throws IOException {
        return new SegmentCombinationsSettings();
    }

    protected String getDefaultSettingsId() {
        // Returns a fixed identifier for the default settings, naming an analyzer factory class.
        return "com.cyleno.history.stats.SegmentCombinationsIndexAnalyzerFactory";
    }
}
