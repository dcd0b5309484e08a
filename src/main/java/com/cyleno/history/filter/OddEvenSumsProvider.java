/*
 * Registers the provider for odd/even sum filters through the NetBeans lookup, giving it a
 * localized label and description, a help context and the history filter icon.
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
public class OddEvenSumsProvider extends FilterProvider {
    
    public OddEvenSumsProvider() {
        super(NbBundle.getMessage(OddEvenSumsProvider.class, "LBL_OddEvenSumsProvider"), 
                NbBundle.getMessage(OddEvenSumsProvider.class, "Descr_OddEvenSumsProvider"), 
                new HelpCtx("com.cyleno.history.filter.OddEvenSumsProvider"), 
                HistoryFilterSettings.HISTORY_FILTER_ICON);
    }

    /**
     * isSupported accepts every configuration, so this returns a new OddEvenSumsSettings and never
     * null.
     */
    public FilterSettings createFilterSettings(TicketConfig config) {
        if(!isSupported(config)) {
            return null;
        }
        return new OddEvenSumsSettings();
    }

    public boolean isSupported(TicketConfig config) {
        return true;
    }
    
}
