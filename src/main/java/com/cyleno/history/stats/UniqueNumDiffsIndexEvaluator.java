/*
 * Counts how many distinct difference values the ticket's unmasked main numbers have at one fixed
 * history level, and returns that count directly as the index. prepare must run first to supply
 * the draw accessor and calculator. A recorded draw is measured against the history at the draw
 * before it, and any other ticket against the latest history.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.NumberHistory;
import com.cyleno.history.api.Settings;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.IndexEvaluator;
import com.cyleno.ui.api.PresentationHints;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class UniqueNumDiffsIndexEvaluator extends IndexEvaluator {
	
	public UniqueNumDiffsIndexEvaluator(EvaluatorFactory factory, TicketConfig config, int indexSize, int level, Settings settings) {
		super(
			factory, 
			NbBundle.getMessage(UniqueNumDiffsIndexEvaluator.class, "LBL_UniqueNumDiffsIndexEvaluator", level),
			config,
			indexSize
		);
		this.settings = settings;
		this.level = level;
		this.maxDiffCount = config.getMainNumberCount();
		// There is at most one difference per main number, so that count bounds the set.
		this.diffs = new HashSet<Integer>(config.getMainNumberCount());
	}
	
	private final Settings settings;
	private HistoryCalculator calc;
	private DrawAccessor drawAccessor;
	private final Set<Integer> diffs;
	private final int maxDiffCount;
	private final int level;
	private final PresentationHints hints = PresentationHints.create();
	
	@Override
	public void prepare(Lookup lkp) throws IOException {
		super.prepare(lkp);				
		this.drawAccessor = lkp.lookup(DrawAccessor.class);
		this.calc = HistoryCalculator.create(drawAccessor, settings);
	}
	
	@Override
	protected int toIndex(TicketNumbers tn) {
		// Without a prior prepare there is no draw accessor, and -1 is returned instead of an
		// index.
		if (null == drawAccessor) {
			return -1;
		}
		int drawIndex = drawAccessor.indexOf(tn);
		NumberHistory nh = drawIndex >= 0 
			? calc.getNumbers(drawIndex - 1) 
			: calc.getLatestNumbers()
		;
		int count = tn.getMainNumberCount();
		TicketConfig config = tn.getConfig();
		// The set is shared across calls, so it is emptied for each ticket.
		diffs.clear();
		for (int i = 0; i < count; i++) {
			if (!tn.isMaskedAt(i)) {
				int num = tn.getNumberAt(i);
				int diff = nh.getDifference(level, num, config.getMainNumberPoolId(i));
				diffs.add(diff);
			}
		}
		// The count is returned as is, without the -1 shift or cap the analyzer applies, so it
		// ranges from 0 up to the main-number count. For example, five unmasked numbers with all
		// different differences give 5.
		return diffs.size();
	}

	@SuppressWarnings("unchecked")
	protected Comparable toValue(int valueIndex) {
		// The index is the count itself.
		return valueIndex;
	}

	@Override
	public PresentationHints getPresentationHints() {
		return hints;
	}

}
