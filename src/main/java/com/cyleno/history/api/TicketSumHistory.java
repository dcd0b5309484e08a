/*
 * Holds per-level sums copied from a number history and can swap them for sums adjusted for one
 * ticket. getSum reads whichever array is current; setTicket fills the simulated array and makes
 * it current, and reset switches back to the real sums. The real sums are read only once, at
 * construction.
 */
package com.cyleno.history.api;

import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.impl.TicketNumberTranslator;

public class TicketSumHistory extends SumHistory {
    private final int[] realSums;
    private final int[] simulatedSums;
    private final int numberRange;
    private int[] currentSums;
    private final TicketNumberTranslator translator;

    TicketSumHistory(Settings settings, NumberHistory numberHistory,
            TicketNumberTranslator translator) {
        super(settings, numberHistory);
        realSums = new int[settings.getDepth()];
        simulatedSums = new int[settings.getDepth()];
        this.translator = translator;
        this.numberRange = translator.getNumberRange();
        for (int i = 0; i < realSums.length; i++) {
            realSums[i] = numberHistory.getSum(i);
        }
        // Real sums are reported until setTicket is called.
        currentSums = realSums;
    }

    public @Override int getSum(int level) {
        return currentSums[level];
    }

    public void setTicket(TicketNumbers tn) {
        // The copy restarts from the real sums so repeated tickets do not pile up.
        System.arraycopy(realSums, 0, simulatedSums, 0, realSums.length);
        int numberCount = tn.getMainNumberCount();
        for (int level = 0; level < simulatedSums.length; level++) {
            // Example: a real sum of 20 with a number range of 6 becomes 26, and each unmasked
            // ticket number that translates to a non-negative index then subtracts its difference
            // at that level, e.g. a difference of 2 leaves 24.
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
    }

    public void reset() {
        // Only the pointer is switched, so the simulated array keeps its last values until the
        // next setTicket.
        this.currentSums = realSums;
    }

    public static TicketSumHistory create(SumHistory history) {
        return new TicketSumHistory(history.settings, history.numberHistory, history.numberHistory.translator);
    }
}
