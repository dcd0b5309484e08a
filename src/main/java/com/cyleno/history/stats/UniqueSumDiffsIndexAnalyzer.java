/*
 * Counts how many distinct values occur among the per-level sum changes a ticket causes, and
 * records that count as the single property's value. onPrepare must run first to obtain the draw
 * accessor and calculator. For a recorded draw the base is the sum history at the preceding draw,
 * and otherwise the latest sums. Slots hold the count minus one, and the translator adds the one
 * back.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.SumHistory;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import com.cyleno.stats.api.IndexTranslator;
import com.cyleno.stats.api.SingleIndexAnalyzer;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class UniqueSumDiffsIndexAnalyzer extends SingleIndexAnalyzer {
	
	public UniqueSumDiffsIndexAnalyzer(IndexAnalyzerFactory factory, TicketConfig config, Settings settings) {
		super(factory, config);
		this.settings = settings;
		this.diffs = new HashSet<Integer>(settings.getDepth());
		// This buffer and the set are reused for every ticket, so the analyzer holds per-call
		// state.
		this.prevSums = new int[settings.getDepth()];
	}
	
	private final Settings settings;
	private HistoryCalculator calc;
	private DrawAccessor drawAccessor;
	private final Set<Integer> diffs;
	private final int[] prevSums;
	
	@Override
	protected void onPrepare(Lookup context) throws IOException {
		super.onPrepare(context);
		this.drawAccessor = context.lookup(DrawAccessor.class);
		this.calc = HistoryCalculator.create(drawAccessor, settings);
	}

	protected void index(TicketNumbers tn) throws IOException {
		int drawIndex = drawAccessor.indexOf(tn);
		SumHistory sh = drawIndex >= 0 
			? calc.getSums(drawIndex - 1) 
			: calc.getLatestSums(); 
		// A new TicketSumHistory is wrapped around the chosen sums for every ticket.
		TicketSumHistory sums = TicketSumHistory.create(sh);
		diffs.clear();
		// The baseline sums must be read before setTicket, which changes what getSum returns.
		for (int level = 0; level < sums.getDepth(); level++) {
			prevSums[level] = sums.getSum(level);
		}
		sums.setTicket(tn);
		for (int level = 0; level < sums.getDepth(); level++) {
			diffs.add(sums.getSum(level) - prevSums[level]);
		}
		// For example, changes of 4, 4 and -2 over three levels give {4, -2}, which is a count of
		// 2 stored in slot 1.
		addIndex(diffs.size() - 1);
	}	

	protected int getPropertySize() {
		// Counts range from 1 to depth, so depth slots are enough.
		return settings.getDepth();
	}

	protected int getValuesPerTicket() {
		return 1;
	}

	@Override
	protected IndexTranslator createTranslator() throws IOException {
		return new IndexTranslatorImpl();
	}
	
	private static class IndexTranslatorImpl extends IndexTranslator {
		public IndexTranslatorImpl() {
			super(NbBundle.getMessage(UniqueSumDiffsIndexAnalyzer.class, "LBL_UniqueSumDiffsIndexAnalyzerFactoryTitle", 0));
		}
		public Comparable index2value(int valueIndex) {
			// Adding 1 turns slot 1 back into a count of 2.
			return valueIndex + 1;
		}		
	}

}
