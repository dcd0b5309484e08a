/*
 * Reads the latest draw's history straight from the table. Level L of a number is entry L of its
 * row, and a level sum adds up that column over all rows.
 */
package com.cyleno.history.api;

import com.cyleno.history.impl.TicketNumberTranslator;

class LatestNumberHistory extends NumberHistory {
    public LatestNumberHistory(Settings settings, int[][] history, TicketNumberTranslator translator) {
        super(settings, history, translator);
    }

    @Override
    public int getDifference(final int level, int number, String poolId) {
        assert level < getDepth();

        number = translator.translate(number, poolId);
        if (level == 0)
            return history[number][level];

        // E.g. row {2,5} gives 5-2=3 at level 1.
        return history[number][level] - history[number][level - 1];
    }

    @Override
    int getHistory(int level, int translatedNumber) {
        return history[translatedNumber][level];
    }

    @Override
    int getSum(int level) {
        int sum = 0;
        // Every row of the table is included, so the sum covers all translated numbers.
        for (int i = 0; i < history.length; i ++)
            sum += history[i][level];

        return sum;
    }
}
