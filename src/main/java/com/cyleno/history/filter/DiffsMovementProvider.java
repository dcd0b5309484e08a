/*
 * Registers, through the NetBeans lookup, a filter provider whose label, description and help come
 * from bundle keys and which creates movement-diff settings for ticket configurations.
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
public class DiffsMovementProvider extends FilterProvider {

    public DiffsMovementProvider() {
        super(NbBundle.getMessage(DiffsMovementProvider.class, "LBL_DiffsMovementProvider"), 
                NbBundle.getMessage(DiffsMovementProvider.class, "Descr_DiffsMovementProvider"),
                new HelpCtx(DiffsMovementProvider.class),
                HistoryFilterSettings.HISTORY_FILTER_ICON);
    }


    /**
     * Null is returned only when isSupported rejects the config, which never happens here, so each
     * call yields a new DiffsMovementSettings.
     */
    public FilterSettings createFilterSettings(TicketConfig config) {
        if (!isSupported(config)) {
            return null;
        }
        return new DiffsMovementSettings();
    }

    /**
     * Accepts any configuration, null included, without inspecting it.
     */
    public boolean isSupported(TicketConfig config) {
        return true;
    }

}
