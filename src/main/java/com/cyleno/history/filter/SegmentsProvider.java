/*
 * Registers a history filter provider for lookup; its constructor passes bundle-localized label
 * and description text, a help id and an icon to the base class, and each createFilterSettings
 * call returns a new SegmentsSettings.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.impl.Utils;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service=FilterProvider.class)
public class SegmentsProvider extends FilterProvider {

    public SegmentsProvider() {
        super( NbBundle.getMessage( SegmentsProvider.class, "LBL_SegmentsProvider" ),
                NbBundle.getMessage( SegmentsProvider.class, "Descr_SegmentsProvider" ),
                new HelpCtx( "com.cyleno.history.filter.SegmentsProvider" ),
                Utils.IMG_HISTORY_FILTER );
    }

    public FilterSettings createFilterSettings( TicketConfig config ) {
        // The null branch is reachable only if a subclass overrides isSupported.
        if( !isSupported( config ) ) return null;
        return new SegmentsSettings();
    }

    /**
     * Accepts any config, including null.
     */
    public boolean isSupported( TicketConfig config ) {
        return true;
    }
}
