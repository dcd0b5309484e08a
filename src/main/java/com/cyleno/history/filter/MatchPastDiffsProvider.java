/*
 * Registers, through the lookup service annotation, a filter provider whose label, description and
 * help context come from the resource bundle and which creates MatchPastDiffsSettings for a ticket
 * configuration.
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
public class MatchPastDiffsProvider extends FilterProvider {

    public MatchPastDiffsProvider() {
        super( NbBundle.getMessage( MatchPastDiffsProvider.class, "LBL_MatchPastDiffsProvider" ),
                NbBundle.getMessage( MatchPastDiffsProvider.class, "Descr_MatchPastDiffsProvider" ),
                new HelpCtx( MatchPastDiffsProvider.class ), HistoryFilterSettings.HISTORY_FILTER_ICON );
    }

    public FilterSettings createFilterSettings( TicketConfig config ) {
        // An unsupported configuration gets null instead of settings; since isSupported accepts
        // every configuration as written, each call returns a new MatchPastDiffsSettings.
        if ( !isSupported( config ) ) {
            return null;
        }
        return new MatchPastDiffsSettings();
    }

    public boolean isSupported( TicketConfig config ) {
        return true;
    }

}
