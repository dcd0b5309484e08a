/*
 * Builds helpers that all share one TicketConfig: a mutable buffer of main numbers and a
 * fixed-capacity TicketBatch.
 */
package com.cyleno.core.api;

/** Creates buffers and batches for one ticket config. */
public final class TicketFactory {

    private final TicketConfig config;

    public TicketFactory(TicketConfig config) {
        this.config = config;
    }

    public TicketConfig getTicketConfig() {
        return config;
    }

    public TicketBuffer createTicketBuffer() {
        // The buffer hands out this very array from getMainNumbers, so writes to it change what
        // the buffer reports. It starts as zeros, which read as masked whenever the minimum number
        // is above zero.
        final int[] numbers = new int[config.getMainNumberCount()];
        return new TicketBuffer() {
            @Override
            public int[] getMainNumbers() {
                return numbers;
            }

            @Override
            public int getMainNumberCount() {
                return numbers.length;
            }

            @Override
            public boolean isMaskedAt(int position) {
                return config.isMasked(numbers[position]);
            }

            @Override
            public int getNumberAt(int position) {
                return numbers[position];
            }

            @Override
            public TicketConfig getConfig() {
                return config;
            }
        };
    }

    /**
     * A capacity below one still yields room for one ticket.
     */
    public TicketBatch createTicketBatch(int capacity) {
        return new TicketBatch(config, capacity);
    }
}
