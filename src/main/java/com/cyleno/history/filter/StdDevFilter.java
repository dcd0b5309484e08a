/*
 * Ticket filter that accepts a ticket when the standard deviation of the differences between each
 * depth's sum with that ticket and the latest sum recorded in prepare lies within min and max,
 * both inclusive. prepare must run before accept, since it creates the history and the StdDev
 * accumulator.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.history.api.filter.HistoryTicketFilter;
import com.cyleno.util.StdDev;

import java.io.IOException;

import org.openide.util.Lookup;

class StdDevFilter extends HistoryTicketFilter {
      
   private final double min;
   
   private final double max;

   private StdDev stdDev;
   
   private TicketSumHistory history;
   
   private int[] latestSums;
   
   public StdDevFilter(DrawFilter drawFilter, Settings historySettings, double min, double max) {
      super(drawFilter, historySettings);
      this.min = min;
      this.max = max;
   } 

   @Override
   protected void prepare(TicketConfig config, Lookup context, HistoryCalculator calculator) throws IOException {
      stdDev = new StdDev();
      history = calculator.getLatestSums();      
      // The latest sums are stored before any setTicket call. Example: stored sums 100, 110 and
      // 120 with ticket sums 105, 110 and 118 give differences of 5, 0 and -2.
      latestSums = new int[history.getDepth()];
      for (int i = 0; i < latestSums.length; i++) {
         latestSums[i] = history.getSum(i);
      }
   }

   public boolean accept(TicketNumbers ticket) {
      history.setTicket(ticket);
      for (int i = 0; i < latestSums.length; i++) {
         int diff = history.getSum(i) - latestSums[i];
         stdDev.add(diff);
      }
      double res = stdDev.result();      
      return res >= min && res <= max;
   }   
}
