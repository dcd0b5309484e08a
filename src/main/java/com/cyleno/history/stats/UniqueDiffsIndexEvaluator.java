/*
 * Counts how many distinct values occur among a ticket's per-level sum changes, and uses that
 * count as the index. prepare must run before toIndex, because it fetches the draw accessor,
 * builds the calculator and snapshots the latest sums. A ticket that is not a recorded draw is
 * compared against that snapshot. A recorded draw is compared against the sums of the draw before
 * it. finish drops the calculator and history, so prepare must run again before further use.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.SumHistory;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.IndexEvaluator;
import com.cyleno.ui.api.PresentationHints;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class UniqueDiffsIndexEvaluator extends IndexEvaluator {
	
	@Override
	public PresentationHints getPresentationHints() {
		return hints;
	}

	public UniqueDiffsIndexEvaluator(EvaluatorFactory factory, TicketConfig config, int indexSize, Settings settings) {
		super(
			factory, 
			NbBundle.getMessage(UniqueDiffsIndexEvaluator.class, "LBL_UniqueDiffsIndexEvaluatorFactory"),
			config,
			indexSize
		);
		this.settings = settings;
		// There is at most one difference per level, so the depth bounds the set's size.
		unique = new HashSet<Integer>(settings.getDepth());
	}

	private final PresentationHints hints = PresentationHints.create();
	
	private final Settings settings;
	
	private TicketSumHistory history;
	private HistoryCalculator hc;
	private DrawAccessor drawAccessor;
	private int[] latestSums;
	private final Set<Integer> unique;

	@Override
	public void prepare(Lookup lkp) throws IOException {
		super.prepare(lkp);
		this.drawAccessor = lkp.lookup(DrawAccessor.class);		
		hc = HistoryCalculator.create(drawAccessor, settings);
		this.history = hc.getLatestSums();
		// The baseline is copied here because toIndex calls setTicket on this same history object,
		// after which getSum reports the ticket's sums instead.
		latestSums = new int[history.getDepth()];
		for (int i = 0; i < latestSums.length; i++) {
			latestSums[i] = history.getSum(i);
		}
	}

	protected int toIndex(TicketNumbers tn) {
		// The set is shared across calls and must be emptied before each ticket.
		unique.clear();
		int index = drawAccessor.indexOf(tn);
		// A negative index means the ticket is not among the recorded draws.
		if (index < 0) {
			history.setTicket(tn);
			for (int i = 0; i < latestSums.length; i++) {
				int sum = history.getSum(i);
				int diff = sum - latestSums[i];
				// For example, changes of 2, -1 and 2 over three levels leave {2, -1}, giving an
				// index of 2.
				unique.add(diff);
			}			
		} else {
			SumHistory sh = hc.getSums(index);
			SumHistory prev = hc.getSums(index - 1);
			for (int i = 0; i < latestSums.length; i++) {
				int sum = sh.getSum(i);
				int diff = sum - prev.getSum(i);
				unique.add(diff);
			}						
		}
		return unique.size();
	}

	@SuppressWarnings("unchecked")
	protected Comparable toValue(int valueIndex) {
		return valueIndex;
	}
	
	@Override
	public void finish() {
		// latestSums and drawAccessor are kept, but toIndex needs history and hc, so prepare has
		// to be called again first.
		hc = null;
		history = null;
	}

}
