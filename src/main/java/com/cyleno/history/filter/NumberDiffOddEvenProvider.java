/*
 * Registers the odd/even difference filter through the NetBeans lookup as a FilterProvider. Its
 * label and description come from the resource bundle, and it uses the history filter icon. For
 * each ticket configuration it hands out new settings.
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
public class NumberDiffOddEvenProvider extends FilterProvider {
    public NumberDiffOddEvenProvider() {
        // The help context id is the fully qualified class name.
        super(NbBundle.getMessage(NumberDiffOddEvenProvider.class, "LBL_NumberDiffOddEvenProvider"),
                NbBundle.getMessage(NumberDiffOddEvenProvider.class, "Descr_NumberDiffOddEvenProvider"),
                new HelpCtx(NumberDiffOddEvenProvider.class.getName()), HistoryFilterSettings.HISTORY_FILTER_ICON);
    }
    
    @Override
    public FilterSettings createFilterSettings(TicketConfig config) {
        // isSupported returns true here, so null is returned only if a subclass overrides it.
        if (!isSupported(config)) {
            return null;
        }
        return new NumberDiffOddEvenSettings();
    }
    
    public boolean isSupported(TicketConfig config) {
        return true;
    }
}
