/*
 * Creates a single UniqueDiffsIndexEvaluator per ticket config, sized to hold every possible
 * distinct-difference count. Instances come only from createEvaluatorFactory or newInstance,
 * because the constructor is private.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.history.api.HistoryEvaluatorFactory;
import com.cyleno.history.api.Settings;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.IndexEvaluator;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class UniqueDiffsIndexEvaluatorFactory extends HistoryEvaluatorFactory {
	
	private UniqueDiffsIndexEvaluatorFactory() {		
		super(
			NbBundle.getMessage(UniqueDiffsIndexEvaluatorFactory.class, "LBL_UniqueDiffsIndexEvaluatorFactory"),
			NbBundle.getMessage(UniqueDiffsIndexEvaluatorFactory.class, "Descr_UniqueDiffsIndexEvaluatorFactory"),
			new HelpCtx(UniqueDiffsIndexEvaluatorFactory.class.getName())
		);
	}

	public IndexEvaluator[] createEvaluators(TicketConfig config) {
		Settings settings = getHistorySettings();
		// Counts run from 0 to depth, so one extra slot is needed. For example, a depth of 4 gives
		// 5 slots, 0 through 4.
		int indexSize = settings.getDepth() + 1;
		return new IndexEvaluator[]{
			new UniqueDiffsIndexEvaluator(this, config, indexSize, settings)
		};
	}
	
	/**
	 * Every ticket configuration is accepted.
	 */
	public boolean isSupported(TicketConfig config) {
		return true;
	}
	
	public static EvaluatorFactory<IndexEvaluator> createEvaluatorFactory() {
		return new UniqueDiffsIndexEvaluatorFactory();
	}

	@Override
	protected HistoryEvaluatorFactory newInstance() {
		return new UniqueDiffsIndexEvaluatorFactory();
	}

}
