/*
 * Creates one UniqueNumDiffsIndexEvaluator for each history level from zero up to the configured
 * depth. All of them share the ticket config, the settings and an index size large enough for
 * every possible count. Instances come only from createEvaluatorFactory or newInstance, since the
 * constructor is private.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.history.api.HistoryEvaluatorFactory;
import com.cyleno.history.api.Settings;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.IndexEvaluator;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class UniqueNumDiffsIndexEvaluatorFactory extends HistoryEvaluatorFactory {

	private UniqueNumDiffsIndexEvaluatorFactory() {		
		super(
			NbBundle.getMessage(UniqueNumDiffsIndexEvaluatorFactory.class, "LBL_UniqueNumDiffsIndexEvaluatorFactory"),
			NbBundle.getMessage(UniqueNumDiffsIndexEvaluatorFactory.class, "Descr_UniqueNumDiffsIndexEvaluatorFactory"),
			new HelpCtx(UniqueNumDiffsIndexEvaluatorFactory.class.getName())
		);
	}

	public IndexEvaluator[] createEvaluators(TicketConfig config) {
		// Counts run from 0 to the main-number count, so one extra slot is needed. For example,
		// six main numbers give 7 slots.
		int indexSize = config.getMainNumberCount() + 1;
		Settings settings = getHistorySettings();
		// A depth of zero yields no evaluators.
		IndexEvaluator[] res = new IndexEvaluator[settings.getDepth()];
		for (int i = 0; i < res.length; i++) {
			// The loop counter is passed as the evaluator's level.
			res[i] = new UniqueNumDiffsIndexEvaluator(this, config, indexSize, i, settings);
		}
		return res;
	}

	public boolean isSupported(TicketConfig config) {
		return true;
	}

	public static EvaluatorFactory<IndexEvaluator> createEvaluatorFactory() {
		return new UniqueNumDiffsIndexEvaluatorFactory();
	}

	@Override
	protected HistoryEvaluatorFactory newInstance() {
		return new UniqueNumDiffsIndexEvaluatorFactory();
	}

}
