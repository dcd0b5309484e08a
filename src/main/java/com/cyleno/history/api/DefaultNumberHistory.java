/*
 * Gives per-number history values for a draw before the latest one. It reads each number's row of
 * the shared history table from that number's start offset, and shifts the values by how many
 * draws follow the requested draw.
 */
package com.cyleno.history.api;

import com.cyleno.history.impl.TicketNumberTranslator;

class DefaultNumberHistory extends NumberHistory {
    private final int drawIndex;
    private final int[] start;

    DefaultNumberHistory(Settings settings, int drawIndex, int[][] history, int[] start, TicketNumberTranslator translator) {
        super(settings, history, translator);
        this.drawIndex = drawIndex;
        this.start = start;
    }

    @Override
    public int getDifference(final int level, int number, String poolId) {
        assert level < getDepth();

        if (level == 0)
            return this.getHistory(level, number, poolId);

        number = translator.translate(number, poolId);
        // The drawIndex shift hits both entries equally, so it cancels out here. E.g. row {1,4,9}
        // with start 1 gives 9-4=5 at level 1.
        int res = history[number][start[number] + level];
        res -= history[number][start[number] + level - 1];
        return res;
    }

    @Override
    int getHistory(int level, int translatedNumber) {
        int res = history[translatedNumber][start[translatedNumber] + level];
        res -= drawIndex;
        return res;
    }
}
