/*
 * Holds the selected numbers and the minimum match count for the match-numbers filter, checks
 * them, and turns them into ticket filters. initialize builds one empty list per pool when no
 * lists were preset, and sets the minimum to the largest match count a ticket can reach. validate
 * and createFilters pass the stored values to static helpers that take everything as arguments, so
 * the same checks and filter creation work without a settings instance.
 */
package com.cyleno.filters.basic;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

class MatchNumbersSettings extends FilterSettings {

    /** One list of selected numbers per pool (a single list for a single main pool); may be preset by reflection. */
    private List<List<Integer>> numbers;
    /** How many of the ticket's numbers must be selected ones. */
    private int minMatches;

    MatchNumbersSettings() {
        super(NbBundle.getMessage(MatchNumbersSettings.class, "LBL_MatchNumbersProvider"), new HelpCtx(MatchNumbersProvider.class));
    }

    @Override
    protected void initialize(TicketConfig config) {
        // Preset lists are kept; only a missing list is replaced.
        if (null == numbers) {
            numbers = new ArrayList<List<Integer>>();
            // A single main pool gets one list for all numbers; otherwise there is one list per
            // main number position, so 6 positions give 6 lists.
            for (int i = config.isSingleMainPool() ? 1 : config.getMainNumberCount(); i > 0; i--) {
                numbers.add(new ArrayList<Integer>());
            }
        }
        // by default a ticket must hold all the selected numbers it can hold
        minMatches = Math.max(1, maxMatches(config, numbers));
    }

    /** How many selected numbers a ticket can hold at most. */
    static int maxMatches(TicketConfig config, List<? extends List<Integer>> numbers) {
        // In a single pool every position can match, so one pool is capped at the main number
        // count. With one pool per position, each pool holds just one ticket number and adds at
        // most 1.
        int positionsPerPool = config.isSingleMainPool() ? config.getMainNumberCount() : 1;
        int res = 0;
        for (List<Integer> pool : numbers) {
            // Duplicates count once. Example: a single pool with 6 positions and selected {3, 3,
            // 7, 9} gives min(3, 6) = 3; three per-position pools that each have numbers give 1 +
            // 1 + 1 = 3.
            res += Math.min(new HashSet<Integer>(pool).size(), positionsPerPool);
        }
        return res;
    }

    @Override
    public String describe() {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < numbers.size(); i++) {
            if (i > 0) {
                res.append(", ");
            }
            // Removes brackets and commas from the list text, so [1, 5, 9] becomes "1 5 9".
            String list = numbers.get(i).toString().replaceAll("[\\[\\],]", "");
            // Pool labels are added only when there is more than one pool, and they use 1-based
            // indices.
            res.append(numbers.size() == 1 ? list : NbBundle.getMessage(MatchNumbersSettings.class, "Descr_Pool", i + 1, list));
        }
        return NbBundle.getMessage(MatchNumbersSettings.class, "Descr_MatchNumbers", res, minMatches);
    }

    @Override
    public void validate(FilterValidationResult fvr) {
        validate(fvr, getTicketConfig(), numbers, minMatches);
    }

    static void validate(FilterValidationResult fvr, TicketConfig config, List<? extends List<Integer>> numbers, int minMatches) {
        int count = 0;
        for (List<Integer> pool : numbers) {
            for (int n : pool) {
                // Valid numbers run from the minimum up to, but not including, the minimum plus
                // the range. Each bad number adds its own error, and a duplicate adds one error
                // per occurrence.
                if (n < config.getMinNumber() || n >= config.getMinNumber() + config.getNumberRange()) {
                    fvr.addError(NbBundle.getMessage(MatchNumbersSettings.class, "Err_NumberOutOfRange", n));
                }
                count++;
            }
        }
        // An empty selection reports only the missing numbers, since maxMatches would be 0. When
        // numbers are present, the minimum may not exceed what a ticket can hold.
        if (count == 0) {
            fvr.addError(NbBundle.getMessage(MatchNumbersSettings.class, "Err_NoNumbers"));
        } else if (minMatches > maxMatches(config, numbers)) {
            fvr.addError(NbBundle.getMessage(MatchNumbersSettings.class, "Err_TooManyMatches", minMatches, maxMatches(config, numbers)));
        }
    }

    @Override
    public FilterCustomizer<?, ?> createCustomizer() {
        return new MatchNumbersCustomizer(this);
    }

    @Override
    public TicketFilter[] createFilters(int filterCount) {
        return createFilters(filterCount, numbers, minMatches);
    }

    static TicketFilter[] createFilters(int filterCount, List<? extends List<Integer>> numbers, int minMatches) {
        // Each of the filterCount slots gets its own filter object, built from the same numbers
        // and minimum.
        TicketFilter[] res = new TicketFilter[filterCount];
        for (int i = 0; i < res.length; i++) {
            res[i] = new MatchNumbersFilter(numbers, minMatches);
        }
        return res;
    }

    List<List<Integer>> getNumbers() {
        return numbers;
    }

    int getMinMatches() {
        return minMatches;
    }

    /**
     * No checks are made here; validate reports numbers out of range and a minimum above
     * maxMatches.
     */
    void setNumbers(List<List<Integer>> numbers, int minMatches) {
        this.numbers = numbers;
        this.minMatches = minMatches;
    }
}
