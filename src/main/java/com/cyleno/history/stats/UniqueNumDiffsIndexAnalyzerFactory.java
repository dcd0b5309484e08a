/*
 * Registers a UniqueNumDiffsIndexAnalyzer factory as an IndexAnalyzerFactory service through the
 * NetBeans Lookup annotation, so it can be discovered at runtime. Each analyzer it creates
 * receives the factory's current history settings.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.history.api.HistoryIndexAnalyzerFactory;
import com.cyleno.stats.api.IndexAnalyzer;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service=IndexAnalyzerFactory.class)
public class UniqueNumDiffsIndexAnalyzerFactory extends HistoryIndexAnalyzerFactory {

	/**
	 * A public no-argument constructor is needed so the service registration can instantiate the
	 * class.
	 */
	public UniqueNumDiffsIndexAnalyzerFactory() {
		super(
			NbBundle.getMessage(UniqueNumDiffsIndexAnalyzerFactory.class, "LBL_UniqueNumDiffsIndexAnalyzerFactory"),
			NbBundle.getMessage(UniqueNumDiffsIndexAnalyzerFactory.class, "Descr_UniqueNumDiffsIndexAnalyzerFactory"),
			new HelpCtx(UniqueNumDiffsIndexAnalyzerFactory.class.getName())
		);
	}

	public IndexAnalyzer createAnalyzer(TicketConfig config) {
		// Settings are read when the analyzer is created, so an analyzer does not see settings
		// changed later.
		return new UniqueNumDiffsIndexAnalyzer(this, config, getHistorySettings());
	}

	public boolean isSupported(TicketConfig config) {
		// Every ticket configuration is accepted.
		return true;
	}

	@Override
	protected HistoryIndexAnalyzerFactory newInstance() {
		return new UniqueNumDiffsIndexAnalyzerFactory();
	}

}
