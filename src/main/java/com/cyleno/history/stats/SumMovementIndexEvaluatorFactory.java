/*
 * Supplies SumMovementIndexEvaluator instances, one for each history level from zero up to the
 * configured depth. Each instance gets this factory, the ticket config, the shared history
 * settings and its own level number. The class also backs an index analyzer factory through
 * HistoryIndexAnalyzerFactory.create. Because the constructor is private, instances come only from
 * the two static methods or from newInstance.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.history.api.HistoryEvaluatorFactory;
import com.cyleno.history.api.HistoryIndexAnalyzerFactory;
import com.cyleno.history.api.Settings;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import com.cyleno.stats.api.IndexEvaluator;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class SumMovementIndexEvaluatorFactory extends HistoryEvaluatorFactory {
	
	/**
	 * Label and description are read from the resource bundle, and the help context id is the
	 * class name.
	 */
	private SumMovementIndexEvaluatorFactory() {		
		super(
			NbBundle.getMessage(SumMovementIndexEvaluatorFactory.class, "LBL_SumMovementIndexEvaluatorFactory"),
			NbBundle.getMessage(SumMovementIndexEvaluatorFactory.class, "Descr_SumMovementIndexEvaluatorFactory"),
			new HelpCtx(SumMovementIndexEvaluatorFactory.class.getName())
		);
	}

	public IndexEvaluator[] createEvaluators(TicketConfig config) {
		Settings settings = getHistorySettings();
		// A depth of zero yields an empty array. A depth of 3 yields evaluators for levels 0, 1
		// and 2.
		IndexEvaluator[] res = new IndexEvaluator[settings.getDepth()];
		for (int i = 0; i < res.length; i++) {
			res[i] = new SumMovementIndexEvaluator(this, config, settings, i);
		}
		return res;
	}
	
	/**
	 * Every ticket configuration is accepted.
	 */
	public boolean isSupported(TicketConfig config) {
		return true;
	}
	
	public static EvaluatorFactory<IndexEvaluator> createEvaluatorFactory() {
		return new SumMovementIndexEvaluatorFactory();
	}
	
	public static IndexAnalyzerFactory createAnalyzerFactory() {
		return HistoryIndexAnalyzerFactory.create(new SumMovementIndexEvaluatorFactory());
	}
	
	@Override
	protected HistoryEvaluatorFactory newInstance() {
		return new SumMovementIndexEvaluatorFactory();
	}

}
