/*
 * Registers a filter provider that the platform finds through its lookup, labels from the
 * package's resource bundle, and builds a new MatchPastSumsSettings on each request.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.history.api.filter.HistoryFilterSettings;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

/**
 * The lookup creates this provider through the public no-argument constructor.
 */
@ServiceProvider(service=FilterProvider.class)
public class MatchPastSumsProvider extends FilterProvider {
    public MatchPastSumsProvider() {
        // NbBundle.getMessage throws MissingResourceException if either key is absent from the
        // bundle.
        super (NbBundle.getMessage(MatchPastSumsProvider.class, "LBL_MatchPastSumsProvider"), //NOI18N
                NbBundle.getMessage(MatchPastSumsProvider.class, "Descr_MatchPastSumsProvider"),
                new HelpCtx("com.cyleno.history.filter.MatchPastSumsProvider"),
                HistoryFilterSettings.HISTORY_FILTER_ICON);
    }

    public FilterSettings createFilterSettings(TicketConfig config) {
        // This null branch runs only if a subclass overrides isSupported, since this class's
        // version always returns true.
        if (!isSupported(config)) {
            return null;
        }
        return new MatchPastSumsSettings();
    }

    /**
     * Accepts every config, null included, without inspecting it.
     */
    public boolean isSupported(TicketConfig config) {
        return true;
    }
}
