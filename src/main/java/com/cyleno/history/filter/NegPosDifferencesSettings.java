/*
 * Holds the user's choice of history levels and the allowed counts of falling and rising sums,
 * checks them, describes them as text and turns them into filter instances. initialize defaults to
 * every level from zero up to the history depth with open bounds. The customizer edits the values
 * through the package-level setters and getters, and createFilters passes them unchanged to each
 * new filter.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.filter.HistoryFilterCustomizer;
import com.cyleno.history.api.filter.HistoryFilterSettings;
import com.cyleno.ui.impl.Utilities;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

@SuppressWarnings({"CloneableImplementsClone", "ForLoopReplaceableByForEach"})
class NegPosDifferencesSettings extends HistoryFilterSettings {

	//config/initiation
	private int[] levels;
	private int minNegative, maxNegative, minPositive, maxPositive;

	public NegPosDifferencesSettings() {
		super(NbBundle.getMessage(NegPosDifferencesSettings.class, "LBL_NegPosDifferencesProvider"),
				new HelpCtx(NegPosDifferencesProvider.class.getName()));
	}

	protected void onValidate(FilterValidationResult fvr) {
		validate(fvr, levels, minNegative, maxNegative, minPositive, maxPositive);
	}

	static void validate(FilterValidationResult fvr, int[] levels,
							int minNegative, int maxNegative, int minPositive, int maxPositive) {
		// An empty level list is an error and ends validation, since the count checks below would
		// be meaningless without levels.
		if (levels.length == 0) {
			fvr.addError(NbBundle.getMessage(NegPosDifferencesSettings.class, "Err_SelectHistoryLevel"));
			return;
		}
		// Bounds that cannot be met are only warnings: with three levels, a minimum of four
		// negatives, or a minimum above the maximum, can never be satisfied by accept.
		if (minNegative > maxNegative || minNegative > levels.length) {
			fvr.addWarning(NbBundle.getMessage(NegPosDifferencesSettings.class, "Err_InvalidNegDiffCount"));
		}
		if (minPositive > maxPositive || minPositive > levels.length) {
			fvr.addWarning(NbBundle.getMessage(NegPosDifferencesSettings.class, "Err_InvalidPosDiffCount"));
		}
	}

	protected void initialize(TicketConfig config) {
		// With depth 3 the levels become {0, 1, 2} and each count may range from 0 to 3, so the
		// filter initially accepts any ticket.
		levels = new int[getHistorySettings().getDepth()];
		for (int i = 0; i < levels.length; i++) {
			levels[i] = i;
		}
		minNegative = 0;
		maxNegative = levels.length;
		minPositive = 0;
		maxPositive = levels.length;
	}

	@Override
	protected HistoryFilterCustomizer<? extends HistoryFilterSettings> createCustomizer(HistoryCalculator calculator) {
		return new NegPosDifferencesCustomizer(this);
	}

    @Override
    public String describe() {
        // Yields the localized bound text, then the levels separated by commas, then the draw
        // filter description in parentheses; e.g. levels {0, 2} give "… 0, 2 (…)".
        final StringBuilder res = new StringBuilder();
		res.append(NbBundle.getMessage(NegPosDifferencesSettings.class, "Descr_NegPosDiff",
										minNegative, maxNegative, minPositive, maxPositive));
		res.append(" ");
		for (int i = 0; i < levels.length; i++) {
			res.append(levels[i]);
			if (i < levels.length - 1) {
				res.append(", ");
			}
		}
		res.append(" (");
		res.append(describeDrawFilter());
		res.append(")");
        return res.toString();
    }

	@Override
	public TicketFilter[] createFilters(int filterCount) {
		return createFilters(filterCount, getDrawFilter(), getHistorySettings(), levels,
				minNegative, maxNegative, minPositive, maxPositive);
	}

	static NegPosDifferencesFilter[] createFilters(int filterCount, DrawFilter drawFilter, Settings settings,
		int[] levels, int minNegative, int maxNegative, int minPositive, int maxPositive) {
		// Each filter receives the same levels array and bounds but builds its own snapshot in
		// prepare.
		NegPosDifferencesFilter[] res = new NegPosDifferencesFilter[filterCount];
		for (int i = 0; i < res.length; i++) {
			res[i] = new NegPosDifferencesFilter(drawFilter, settings, levels,
					minNegative, maxNegative, minPositive, maxPositive);
		}
		return res;
	}

	void setLevels(int[] levels) {
		this.levels = Utilities.copyArray(levels);
	}

	int[] getLevels() {
		return Utilities.copyArray(levels);
	}

	// No checks here; inconsistent bounds are reported only when onValidate runs.
	void set(int minNegative, int maxNegative, int minPositive, int maxPositive) {
		this.minNegative = minNegative;
		this.maxNegative = maxNegative;
		this.minPositive = minPositive;
		this.maxPositive = maxPositive;
	}

	int getMaxNegative() {
		return maxNegative;
	}

	int getMinNegative() {
		return minNegative;
	}

	int getMaxPositive() {
		return maxPositive;
	}

	int getMinPositive() {
		return minPositive;
	}

}
