/*
 * Accepts a ticket by how the sums at chosen history levels move when it is applied. prepare
 * snapshots every level's latest sum, then accept sets the ticket on the same sum history and
 * counts the levels whose sum fell or rose against that snapshot, so prepare must run before
 * accept.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.history.api.filter.HistoryTicketFilter;

import java.io.IOException;

import org.openide.util.Lookup;

@SuppressWarnings({"deprecation", "ForLoopReplaceableByForEach"})
class NegPosDifferencesFilter extends HistoryTicketFilter {

	//config/initiation
	private final int[] levels;
	private final int minNegative, maxNegative, minPositive, maxPositive;

    protected int[] prevSums;
    protected TicketSumHistory sums;

    public NegPosDifferencesFilter(DrawFilter drawFilter, Settings historySettings, int[] levels,
			int minNegative, int maxNegative, int minPositive, int maxPositive) {
		super(drawFilter, historySettings);
		this.levels = levels;
		this.minNegative = minNegative;
		this.maxNegative = maxNegative;
		this.minPositive = minPositive;
		this.maxPositive = maxPositive;
	}

	@Override
	protected void prepare(TicketConfig config, Lookup context, HistoryCalculator calculator) throws IOException {
		sums = calculator.getLatestSums();
		prevSums = new int[sums.getDepth()];
        for (int i = 0; i < prevSums.length; i++) {
            prevSums[i] = sums.getSum(i);
        }
	}

	public boolean accept(TicketNumbers t) throws IOException {
		int countNegative = 0, countPositive = 0;
		sums.setTicket(t);
		for (int i = 0; i < levels.length; i++) {
			int level = levels[i];
			// A zero difference counts as neither falling nor rising; e.g. a snapshot of 10 and a
			// new sum of 12 give +2, one positive level.
			int diff = sums.getSum(level) - prevSums[level];
			if (diff < 0) {
				countNegative++;
				// Counts only grow, so going over a maximum rejects at once, while the minimums
				// can only be judged after all levels are seen.
				if (countNegative > maxNegative) {
					return false;
				}
			}
			if (diff > 0) {
				countPositive++;
				if (countPositive > maxPositive) {
					return false;
				}
			}
		}
		return countNegative >= minNegative && countPositive >= minPositive;
	}

}
