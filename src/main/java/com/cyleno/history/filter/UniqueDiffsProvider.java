/*
 * Registers a filter provider through the NetBeans lookup, giving it a localized name and
 * description, a help context and the history icon, and offering it for every ticket
 * configuration.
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

@ServiceProvider(service=FilterProvider.class)
public class UniqueDiffsProvider extends FilterProvider {

    public UniqueDiffsProvider() {
        super( NbBundle.getMessage( UniqueDiffsProvider.class, "Filter_UniqueSumDifferences" ), //NOI18N
                NbBundle.getMessage( UniqueDiffsProvider.class, "Descr_Filter_UniqueSumDiffs"), //NOI18N
                new HelpCtx( "com.cyleno.history.filter.UniqueDiffsProvider" ), //NOI18N
                HistoryFilterSettings.HISTORY_FILTER_ICON );
    }

    @Override
    public boolean isSupported( TicketConfig config ) {
        // Always true, since the configuration is not inspected.
        return true;
    }

    @Override
    public FilterSettings createFilterSettings( TicketConfig config ) throws IOException {
        // Each call returns a new settings instance; the configuration argument is ignored.
        return new UniqueDiffsSettings();
    }
}
