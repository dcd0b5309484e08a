/*
 * Stands in for a ticket number history when there are no draws. Every sum, difference and history
 * value is 0, and setting a ticket or resetting changes nothing. Any sum or difference view built
 * on it therefore also yields 0.
 */
package com.cyleno.history.api;

import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.impl.TicketNumberTranslator;

final class EmptyTicketNumberHistory extends TicketNumberHistory {
    EmptyTicketNumberHistory(Settings settings, int[][] history, TicketNumberTranslator translator) {
        super(settings, history, translator);
    }

    @Override
    public int getDifference(int level, int num_ignored, String poolId) {
        return 0;
    }

    @Override
    int getDifference(int level, int translatedNumber) {
        return 0;
    }

    @Override
    int getSum(int level) {
        return 0;
    }

    @Override
    int getHistory(int level, int translatedNumber) {
        return 0;
    }

    @Override
    public void setTicket(TicketNumbers tn) {/*nothing to do*/}

    @Override
    public void reset() {/*nothing to do*/}
}
