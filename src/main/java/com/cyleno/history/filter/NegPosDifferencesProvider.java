/*
 * Registers this filter type as a FilterProvider service with a localized label, description, help
 * context and the shared history icon, and hands out a fresh settings object for each request.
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
public class NegPosDifferencesProvider extends FilterProvider {

	public NegPosDifferencesProvider() {
		super(NbBundle.getMessage(NegPosDifferencesProvider.class, "LBL_NegPosDifferencesProvider"),
			NbBundle.getMessage(NegPosDifferencesProvider.class, "Descr_NegPosDifferencesProvider"),
			new HelpCtx(NegPosDifferencesProvider.class.getName()), HistoryFilterSettings.HISTORY_FILTER_ICON);
	}

	@Override
	public FilterSettings createFilterSettings(TicketConfig config) {
		if (!isSupported(config)) {
			return null;
		}
        return new NegPosDifferencesSettings();
	}

	/**
	 * Accepts every config, so the null branch in createFilterSettings is never taken.
	 */
	public boolean isSupported(TicketConfig config) {
		return true;
	}

}
