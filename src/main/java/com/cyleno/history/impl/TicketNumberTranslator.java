/*
 * Gives every main number an index in one flat range and converts it back. The create factory
 * returns SinglePool when the config has a single main pool, or MultiPool otherwise. In SinglePool
 * the index is the number minus minNumber, whatever the position. MultiPool stacks one block of
 * numberRange indices per ticket position. Callers translate by pool id or by ticket position and
 * size their structures with getNumberRange. The remaining methods recover the number, pool id or
 * display text from an index.
 */
package com.cyleno.history.impl;

import com.cyleno.core.api.TicketConfig;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts numbers from various pools or ticket positions into continuous zero-based range.
 */
public abstract class TicketNumberTranslator {
    /**
     * Count of main numbers on a ticket, taken from the config at creation.
     */
    protected final int mainCount;
    
    protected TicketNumberTranslator(int mainCount){
        this.mainCount = mainCount;
    }

    /**
     * The pool layout is chosen once, from isSingleMainPool.
     */
    public static TicketNumberTranslator create(TicketConfig config){
        if(config.isSingleMainPool()){
            return new SinglePool(config.getMainNumberCount(), config.getMinNumber(), config.getNumberRange());
        }else{
            return new MultiPool(config);
        }
    }
    
    public abstract int translate(int number, String poolId);    
    /**
     * Ticket position is zero-based; SinglePool ignores it and MultiPool uses it as the block
     * number.
     */
    public abstract int translate(int number, int ticketPosition);    
    public abstract String getPoolIdAt(int ticketPosition);
    public abstract String getPoolIdForIndex(int translatedIndex);
    public abstract int getNumberForIndex(int translatedIndex);
    public abstract String toString(int translatedIndex);
    public abstract int getNumberRange();
    public final int getMainNumberCount(){return mainCount;}
    
    private static class SinglePool extends TicketNumberTranslator{
        private final int minNumber;
        private final int numberRange;

        public SinglePool(int mainCount, int minNumber, int numberRange) {
            super(mainCount);
            this.minNumber = minNumber;
            this.numberRange = numberRange;
        }
        
        @Override
        public int translate(int number, String poolId){
            // Pool id is ignored because there is only one block; with minNumber 1, number 7 gives
            // index 6.
            return number - minNumber;
        }
        
        @Override
        public int translate(int number, int ticketPosition){
            return number - minNumber;
        }
        
        @Override
        public int getNumberRange() {
            return numberRange;
        }

        @Override
        public String getPoolIdAt(int ticketPosition) {
            return "main"; //TODO: use constant for default pool
        }

        @Override
        public String getPoolIdForIndex(int translatedIndex) {
            return "main"; //TODO: use constant for default pool
        }

        @Override
        public String toString(int translatedIndex) {
            return String.valueOf(translatedIndex + minNumber);
        }

        @Override
        public int getNumberForIndex(int translatedIndex) {
            return translatedIndex + minNumber;
        }
    }
    
    private static class MultiPool extends TicketNumberTranslator{
        private final int minNumber;
        private final int numberRange;
        /**
         * Maps each pool id to its zero-based position; if the config repeats an id, the later
         * position wins.
         */
        private final Map<String, Integer> pool2position;
        private final TicketConfig config;
        private static final String DISPLAY_PATTERN = "<html>{0}&nbsp;<font size=\"1\">{1}";
        
        public MultiPool(TicketConfig config) {
            super(config.getMainNumberCount());
            this.config = config;
            minNumber = config.getMinNumber();
            numberRange = config.getNumberRange();
            pool2position = new HashMap<String,Integer>(config.getMainNumberCount());
            
            for(int i=0; i<config.getMainNumberCount(); i++){
                pool2position.put(config.getMainNumberPoolId(i), i);
            }
        }
        
        @Override
        public int translate(int number, String poolId){
            int res = number - minNumber;
            Integer position = pool2position.get(poolId);
            // Unknown pool ids give -1 instead of an index.
            if(null == position){
                return -1;
            }
            // Each position owns numberRange consecutive indices; with minNumber 1 and range 49,
            // number 5 at position 2 becomes 4 + 98 = 102.
            res += numberRange * position;
            return res;        
        }
        
        @Override
        public int translate(int number, int ticketPosition){
            int res = number - minNumber;
            res += numberRange * ticketPosition;
            return res;
        }
        
        @Override
        public int getNumberRange() {
            // Total size covers every position block, so 5 positions of 49 give 245.
            return mainCount * numberRange;
        }

        @Override
        public String getPoolIdAt(int ticketPosition) {
            return config.getMainNumberPoolId(ticketPosition);
        }

        @Override
        public String getPoolIdForIndex(int translatedIndex) {
            int position = translatedIndex/numberRange;
            return config.getMainNumberPoolId(position);
        }

        @Override
        public String toString(int translatedIndex) {
            // Inverse of translate: index 102 with range 49 and minNumber 1 gives position 2 and
            // number 102 % 49 + 1 = 5, shown as 5 followed by a small 3 because the position is
            // displayed one-based.
            int position = translatedIndex/numberRange;
            int num = translatedIndex % numberRange + minNumber;
            return MessageFormat.format(DISPLAY_PATTERN, num, position + 1);
        }

        @Override
        public int getNumberForIndex(int translatedIndex) {
            return translatedIndex % numberRange + minNumber;
        }
    }
}
