/*
 * For each history level, counts how many distinct difference values the ticket's unmasked main
 * numbers have against the number history, and records that count as one value for that level's
 * property. onPrepare must run before index, to obtain the draw accessor and calculator. A
 * recorded draw is measured against the history at the draw before it, and any other ticket
 * against the latest history. Each property has one slot per main number. The translator adds 1 to
 * turn a slot back into a count.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.NumberHistory;
import com.cyleno.history.api.Settings;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.stats.api.IndexAnalyzer;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import com.cyleno.stats.api.IndexTranslator;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class UniqueNumDiffsIndexAnalyzer extends IndexAnalyzer  {

	public UniqueNumDiffsIndexAnalyzer(IndexAnalyzerFactory factory, TicketConfig config, Settings settings) {
		super(factory, config);
		this.settings = settings;
		// There is at most one distinct difference per main number, so the main-number count
		// bounds both the set and the slot range.
		this.diffs = new HashSet<Integer>(config.getMainNumberCount());
		this.maxDiffCount = config.getMainNumberCount();
	}
	
	private final Settings settings;
	private HistoryCalculator calc;
	private DrawAccessor drawAccessor;
	private final Set<Integer> diffs;
	private final int maxDiffCount;
	
	@Override
	protected void onPrepare(Lookup context) throws IOException {
		super.onPrepare(context);
		this.drawAccessor = context.lookup(DrawAccessor.class);
		this.calc = HistoryCalculator.create(drawAccessor, settings);
	}	
			
	protected int getPropertyCount() {
		// There is one property per history level.
		return settings.getDepth();
	}

	protected int getPropertySize(int propertyIndex) {
		return maxDiffCount;
	}

	protected int getValuesPerTicket(int propertyIndex) {		
		return 1;
	}

	protected String getPropertyLabel(int propertyIndex) {
		return NbBundle.getMessage(UniqueNumDiffsIndexAnalyzer.class, "LBL_LEVEL", propertyIndex);
	}

	protected void index(TicketNumbers tn) throws IOException {
		int drawIndex = drawAccessor.indexOf(tn);
		// A recorded draw uses the history at the preceding draw index, and any other ticket uses
		// the latest history.
		NumberHistory nh = drawIndex >= 0 
			? calc.getNumbers(drawIndex - 1) 
			: calc.getLatestNumbers()
		;
		int count = tn.getMainNumberCount();
		TicketConfig config = tn.getConfig();
		for (int level = 0; level < nh.getDepth(); level++) {
			// The set is reused for every level and ticket, so it is cleared before each level.
			diffs.clear();
			for (int i = 0; i < count; i++) {
				// Masked positions add no difference.
				if (!tn.isMaskedAt(i)) {
					int num = tn.getNumberAt(i);
					int diff = nh.getDifference(level, num, config.getMainNumberPoolId(i));
					diffs.add(diff);
				}
			}
			// Counts of 1 to maxDiffCount map to slots 0 to maxDiffCount-1, and min keeps the slot
			// within getPropertySize. For example, six numbers with differences {0, 3, 5} give a
			// count of 3 and slot 2.
			addIndex(level, Math.min(diffs.size(), maxDiffCount) - 1);
		}
	}
	
	@Override
	protected IndexTranslator createTranslator(final int propertyIndex) throws IOException {
		return new IndexTranslatorImpl(propertyIndex);
	}

	private static class IndexTranslatorImpl extends IndexTranslator {		
		public IndexTranslatorImpl(int propertyIndex) {
			super(NbBundle.getMessage(UniqueNumDiffsIndexAnalyzer.class, "LBL_UniqueNumDiffsIndexAnalyzerFactoryTitle", propertyIndex));
		}		
		public Comparable index2value(int valueIndex) {
			// This reverses the -1 applied in index, so slot 2 is shown as 3.
			return valueIndex + 1;
		}		
	}

}
