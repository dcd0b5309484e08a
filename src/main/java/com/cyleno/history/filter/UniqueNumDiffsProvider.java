/*
 * Registers the unique-differences filter as a FilterProvider service with a localized label and
 * description, a help context and the shared history filter icon, and creates its settings for
 * supported configurations.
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
 * This filter uses uniqueness criterion - it counts the number of unique differences
 * between the ticket numbers and the corresponding history values.
 */
@ServiceProvider(service=FilterProvider.class)
public class UniqueNumDiffsProvider extends FilterProvider {
    
    public UniqueNumDiffsProvider() {
        // The label and description texts are looked up by key in the resource bundle belonging to
        // this class.
        super(    
            NbBundle.getMessage(UniqueNumDiffsProvider.class, "LBL_UniqueNumDiffsProvider"),
            NbBundle.getMessage(UniqueNumDiffsProvider.class, "Descr_UniqueNumDiffsProvider"),
            new HelpCtx( "com.cyleno.history.filter.UniqueNumDiffsProvider" ),
            HistoryFilterSettings.HISTORY_FILTER_ICON );
    }

    @Override
    public FilterSettings createFilterSettings( TicketConfig config ) {
        // Returns null for configurations that isSupported rejects; as written here it accepts
        // every configuration.
        if( !isSupported( config ) ) {
            return null;
        }
        return new UniqueNumDiffsSettings();
    }
    
    public boolean isSupported( TicketConfig config ) {
        return true;
    }
}
