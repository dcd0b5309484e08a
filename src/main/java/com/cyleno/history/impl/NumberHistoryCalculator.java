/*
 * For every translated number index, builds the list of draw positions where that number occurred,
 * counting the last element of the list as draw 1 and moving toward the first. Each row holds at
 * most drawCount positions, and the remaining slots of its drawCount + depth entries keep the
 * filler drawCount + 1. Numbers the translator maps below zero are skipped.
 */
package com.cyleno.history.impl;

import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.impl.WnAccessor;

import java.util.Arrays;
import java.util.List;

public class NumberHistoryCalculator
{
    private final TicketNumberTranslator translator;
    
    private NumberHistoryCalculator(TicketNumberTranslator translator)  {
        this.translator = translator;
    }
    
    public static NumberHistoryCalculator create(TicketNumberTranslator translator) {
        return new NumberHistoryCalculator(translator);
    }

    public int[][] scanDraws(final List<? extends Draw> draws, final int drawCount, final int depth)
    {
        int numberRange = translator.getNumberRange();
        int[][] res = new int[numberRange][drawCount + depth];
        for(int i=0;i<res.length;i++)
            Arrays.fill(res[i], drawCount + 1);

        int[] pointers = new int[numberRange];
        Arrays.fill(pointers, 0);

        int currentDraw = 1;
        int numbersProcessed = 0;
        
        for(int drawIndex=draws.size()-1;drawIndex>=0;drawIndex--) {
            Draw d = draws.get(drawIndex);
            TicketNumbers tn = WnAccessor.DEFAULT.draw2ticket(d);
            for(int i=0;i<tn.getMainNumberCount();i++)
            {
                int num = translator.translate(tn.getNumberAt(i), i);
                if(num < 0)
                    continue;
                int pointer = pointers[num];
                if(pointer >= drawCount)
                    continue;
                pointers[num]++;
                res[num][pointer] = currentDraw;
                // Counts numbers whose rows are full; once every number is full, the remaining
                // numbers of the current draw are not scanned.
                if(pointers[num] == drawCount) {
                    numbersProcessed++;
                    if(numbersProcessed == numberRange)
                        break;
                }
            }
            currentDraw++;
        }
        return res;
    }
}
