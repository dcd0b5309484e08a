/*
 * Ticket filter that checks the parity of a ticket's sums at chosen history levels. prepare must
 * run before accept, since it fetches the TicketSumHistory that accept points at each ticket.
 * levels, oddSums and evenSums are parallel arrays, and minOdd and maxOdd bound how many of those
 * sums may be odd.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.history.api.filter.HistoryTicketFilter;
import com.cyleno.ui.impl.Utilities;

import java.io.IOException;

import org.openide.util.Lookup;

class OddEvenSumsFilter extends HistoryTicketFilter {
    private final int[] levels;
    private final boolean[] oddSums;
    private final boolean[] evenSums;
    private final int minOdd, maxOdd;
    
    private TicketSumHistory sums;
    
    public OddEvenSumsFilter(DrawFilter drawFilter, Settings historySettings, int[] levels, boolean[] oddSums, boolean[] evenSums, int minOdd, int maxOdd) {
        super(drawFilter, historySettings);
        this.levels = Utilities.copyArray(levels);
        this.oddSums = Utilities.copyArray(oddSums);
        this.evenSums = Utilities.copyArray(evenSums);
        this.minOdd = minOdd;
        this.maxOdd = maxOdd;
    }
    
    protected void prepare(TicketConfig config, Lookup context, HistoryCalculator calculator) throws IOException {
        sums = calculator.getLatestSums();
    }
    
    /**
     * A ticket is rejected when a sum's parity is not allowed at its position, and the loop stops
     * as soon as the odd count exceeds maxOdd. Example with levels {0,1,2} allowing both parities
     * and bounds 1 to 2: sums 3, 5, 7 fail at the third, and sums 4, 6, 8 pass the loop but fail
     * minOdd.
     */
    public boolean accept(TicketNumbers t) throws IOException {
        sums.setTicket(t);
        
        int oddCount = 0;
        for(int i=0;i<levels.length;i++) {
            int level = levels[i];
            int sum = sums.getSum(level);
            
            boolean odd = sum%2 == 1;
            
            if ( odd && !oddSums[i] ) {
                return false;
            }
            if ( !odd && !evenSums[i] ) {
                return false;
            }
            
            if(odd) {
                oddCount++;
                if(oddCount > maxOdd) {
                    return false;
                }
            }
        }
        return oddCount >= minOdd;
    }
}
