/*
 * Registers a UniqueSumDiffsIndexAnalyzer factory as an IndexAnalyzerFactory service through the
 * NetBeans Lookup annotation, so it can be found at runtime. Each analyzer it creates receives the
 * history settings current at creation time.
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
public class UniqueSumDiffsIndexAnalyzerFactory extends HistoryIndexAnalyzerFactory {

	/**
	 * The service registration needs a public no-argument constructor to create the factory.
	 */
	public UniqueSumDiffsIndexAnalyzerFactory() {
		super(
			NbBundle.getMessage(UniqueSumDiffsIndexAnalyzerFactory.class, "LBL_UniqueSumDiffsIndexAnalyzerFactory"),
			NbBundle.getMessage(UniqueSumDiffsIndexAnalyzerFactory.class, "Descr_UniqueSumDiffsIndexAnalyzerFactory"),
			new HelpCtx(UniqueSumDiffsIndexAnalyzerFactory.class.getName())
		);
	}

	public IndexAnalyzer createAnalyzer(TicketConfig config) {
		// Settings are read once here and passed to the analyzer, which keeps them for its
		// lifetime.
		return new UniqueSumDiffsIndexAnalyzer(this, config, getHistorySettings());
	}

	public boolean isSupported(TicketConfig config) {
		// Every ticket configuration is accepted.
		return true;
	}

	@Override
	protected HistoryIndexAnalyzerFactory newInstance() {
		return new UniqueSumDiffsIndexAnalyzerFactory();
	}

}
