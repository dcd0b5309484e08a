/*
 * Registers, through the NetBeans lookup, a filter provider that offers the selected-numbers
 * filter. Its label, description, help context and icon come from the resource bundle and the
 * shared default filter image. Each call to createFilterSettings returns new settings that have
 * not been configured yet.
 */
package com.cyleno.filters.basic;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.impl.Utils;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

/**
 * Keeps the tickets that hold the selected numbers.
 */
@ServiceProvider(service = FilterProvider.class)
public class MatchNumbersProvider extends FilterProvider {

    public MatchNumbersProvider() {
        super(NbBundle.getMessage(MatchNumbersProvider.class, "LBL_MatchNumbersProvider"),
                NbBundle.getMessage(MatchNumbersProvider.class, "Descr_MatchNumbersProvider"),
                new HelpCtx(MatchNumbersProvider.class),
                Utils.IMG_DEFAULT_FILTER);
    }

    @Override
    public boolean isSupported(TicketConfig config) {
        // Any configuration is accepted, because MatchNumbersSettings builds its per-pool lists
        // from the configuration when it initializes.
        return true;
    }

    @Override
    public FilterSettings createFilterSettings(TicketConfig config) {
        return new MatchNumbersSettings();
    }
}
