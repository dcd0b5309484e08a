package com.cyleno.history.api;

import com.cyleno.history.impl.TicketNumberTranslator;

public abstract class NumberHistory {
    final Settings settings;

    final int[][] history;

    final TicketNumberTranslator translator;

    NumberHistory(Settings settings, int[][] history, TicketNumberTranslator translator) {
        this.settings = settings;
        this.history = history;
        this.translator = translator;
    }

    public final int getDepth() {
        return settings.getDepth();
    }

    /**
     * Returns the ticket number history for a specified level. Only level 0 and above
     * are considered. Level 0 is the most recent draw. For level 1 and higher,
     * the history of the next older draw is subtracted from it&acute;s predecessor.
     * @param level 0..depth-1
     */
    public int getDifference(final int level, int number, String poolId) {
        final int numIndex = translator.translate(number, poolId);
        return getDifference(level, numIndex);
    }

    int getDifference(final int level, final int translatedNumber) {
        assert level < getDepth();

        if (level == 0)
            return getHistory(level, translatedNumber);
        return getHistory(level, translatedNumber) - getHistory(level - 1, translatedNumber);
    }

    /**
     * Returns the history index for the specified {@code level}.
     */
    public final int getHistory(int level, int number, String poolId) {
        int numIndex = translator.translate(number, poolId);
        return getHistory(level, numIndex);
    }

    /**
     * Returns the history index for the specified {@code level} of an already
     * translated number.
     * @param level [0..depth).
     */
    abstract int getHistory(int level, int translatedNumber);

    /**
     * Calculates the number of numbers in each segment.
     */
    public final int[] countNumbersPerSegment(int level) {

        int[] res = new int[settings.getSegmentCount()];

        final int range = translator.getNumberRange();
        for (int num = 0; num < range; num++) {
            final int diff = getDifference(level, num);

            for (int i = 0; i < res.length; i++) {
                if (diff <= settings.getSegmentSize(i)) {
                    res[i]++;
                    break;
                }
            }
        }

        return res;
    }

    /**
     * Returns the sum of the number differences in each segment.
     * Overflow possible for too many numbers and if segment is last (no limit).
     */
    public final int[] sumNumberDiffsPerSegment(int level) {

        int[] res = new int[settings.getSegmentCount()];

        final int range = translator.getNumberRange();
        for (int num = 0; num < range; num++) {
            final int diff = getDifference(level, num);

            for (int i = 0; i < res.length; i++) {
                if (diff <= settings.getSegmentSize(i)) {
                    res[i] += diff;
                    break;
                }
            }
        }

        return res;
    }

    public final int[] calculateSegmentSizes(int level, int[] sizes) {

        if (null == sizes || sizes.length != settings.getSegmentCount()) {
            sizes = new int[settings.getSegmentCount()];
        }

        final int range = translator.getNumberRange();
        for (int num = 0; num < range; num++) {
            final int diff = getDifference(level, num);

            for (int i = 0; i < sizes.length; i++) {
                if (diff <= settings.getSegmentSize(i)) {
                    sizes[i]++;
                    break;
                }
            }
        }

        return sizes;
    }


    int getSum(int level) {
        int sum = 0;
        final int range = translator.getNumberRange();
        for (int i = 0; i < range; i ++)
            sum += getHistory(level, i);

        return sum;
    }

}
