/*
 * Holds per-level sums taken from a current and a previous number history, and reports the
 * difference between them at each level. The sums are copied once at construction; setTicket
 * builds adjusted sums for one ticket and compares them against the real current sums, while reset
 * goes back to comparing the real current sums with the previous ones. Callers must use reset to
 * undo a ticket.
 */
package com.cyleno.history.api;

import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.impl.TicketNumberTranslator;

public class TicketDifferenceHistory extends DifferenceHistory {
    private final int[] realSums;
    private final int[] realPrevSums;
    private final int[] simulatedSums;
    private final int numberRange;
    private int[] currentSums;
    private int[] currentPrevSums;
    private final TicketNumberTranslator translator;

    TicketDifferenceHistory(Settings settings, NumberHistory numberHistory,
            NumberHistory prevNumberHistory, TicketNumberTranslator translator) {
        super(settings, numberHistory, prevNumberHistory);
        realSums = new int[settings.getDepth()];
        realPrevSums = new int[settings.getDepth()];
        simulatedSums = new int[settings.getDepth()];
        this.translator = translator;
        this.numberRange = translator.getNumberRange();
        for (int i = 0; i < realSums.length; i++) {
            realSums[i] = numberHistory.getSum(i);
            realPrevSums[i] = prevNumberHistory.getSum(i);
        }
        // Until setTicket is called, differences are taken between the real current and previous
        // sums.
        currentSums = realSums;
        currentPrevSums = realPrevSums;
    }

    @Override
    public int getDifference(int level) {
        return currentSums[level] - currentPrevSums[level];
    }

    public void setTicket(TicketNumbers tn) {
        // Starting from a fresh copy of the real sums keeps repeated setTicket calls from adding
        // up.
        System.arraycopy(realSums, 0, simulatedSums, 0, realSums.length);
        int numberCount = tn.getMainNumberCount();
        for (int level = 0; level < simulatedSums.length; level++) {
            // Example: a real sum of 10 with a number range of 5 becomes 15. Each unmasked ticket
            // number whose translation is not negative then subtracts its difference at that
            // level, so one number with difference 1 leaves 14.
            simulatedSums[level] += numberRange; //pozostałe numery (których nie ma na kuponie)
        }
        for (int j = 0; j < numberCount; j++) {
            if (!tn.isMaskedAt(j)) {
                int num = tn.getNumberAt(j);
                int translatedNum = translator.translate(num, j);
                if (translatedNum >= 0) {
                    for (int level = 0; level < simulatedSums.length; level++) {
                        simulatedSums[level] -= numberHistory.getDifference(level, translatedNum);
                    }
                }
            }
        }

        currentSums = simulatedSums;
        // In simulation the real current sums take the place of the previous ones, so
        // getDifference measures the ticket's change against the present history.
        this.currentPrevSums = realSums;
    }

    public void reset() {
        this.currentSums = realSums;
        this.currentPrevSums = realPrevSums;
    }

    public static TicketDifferenceHistory create(DifferenceHistory history) {
        return new TicketDifferenceHistory(history.settings, history.numberHistory, history.prevNumberHistory, history.numberHistory.translator);
    }
}
