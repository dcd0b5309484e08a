/*
 * Compares one draw's per-level history sums with those of its predecessor, using two number
 * histories supplied by the calculator.
 */
package com.cyleno.history.api;

public class DifferenceHistory {
    final Settings settings;

    final NumberHistory numberHistory;

    final NumberHistory prevNumberHistory;

    DifferenceHistory(Settings settings, NumberHistory numberHistory, NumberHistory prevNumberHistory) {
        this.settings = settings;
        this.numberHistory = numberHistory;
        this.prevNumberHistory = prevNumberHistory;
    }

    public int getDepth() {
        return settings.getDepth();
    }

    public int getDifference(int level) {
        // E.g. a level sum of 40 now and 35 before gives 5.
        return numberHistory.getSum(level) - prevNumberHistory.getSum(level);
    }
}
