/*
 * Reports number history as if one ticket had been added on top of the stored table. setTicket
 * marks the ticket's numbers and turns on simulation, getHistory reads the table shifted for those
 * numbers, and reset clears both.
 */
package com.cyleno.history.api;

import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.impl.TicketNumberTranslator;

import java.util.Arrays;

import org.openide.util.Parameters;

public class TicketNumberHistory extends NumberHistory {

    private final boolean[] ticketNumbers;
    private boolean simulation = false;

    TicketNumberHistory(Settings settings, int[][] history,
            TicketNumberTranslator translator) {
        super(settings, history, translator);
        ticketNumbers = new boolean[translator.getNumberRange()];
    }

    @Override int getHistory(int level, int translatedNumber) {
        // A ticket number has just occurred, so level 0 is 1 and each deeper level is one more
        // than the stored value one level up. Example: a stored value of 3 at level 1 gives 4 at
        // level 2.
        if(ticketNumbers[translatedNumber]) {
            if(level == 0)
                return 1;
            return history[translatedNumber][level-1]+1;
        } else {
            //zakładamy, że klasa posiada jedną liczbę więcej niż pierwotna
            int res = history[translatedNumber][level];
            // Outside a simulation the stored value is returned unchanged.
            if(simulation)
                res++;
            return res;
        }
    }
    

    public void setTicket(TicketNumbers tn) {
        Parameters.notNull("ticket numbers",tn);
        // Clearing first means only the latest ticket's numbers stay marked.
        Arrays.fill(ticketNumbers, false);
        for(int i = 0;i < tn.getMainNumberCount() ;i++) {
            if(!tn.isMaskedAt(i)) {
                int num = translator.translate(tn.getNumberAt(i), i);
                // A negative translation means the number has no slot and is skipped.
                if(num >= 0) 
                    ticketNumbers[num] = true;
            }
        }
        simulation = true;
    }

    public void reset() {
        Arrays.fill(ticketNumbers, false);
        simulation = false;
    }

    public static TicketNumberHistory create(NumberHistory history) {
        return new TicketNumberHistory(history.settings, history.history, history.translator);
    }
}
