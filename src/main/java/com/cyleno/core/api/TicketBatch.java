package com.cyleno.core.api;

/**
 * A block of up to {@code capacity} tickets, filled by a batch stream; created by
 * {@link TicketFactory#createTicketBatch(int)}. Used by one thread at a time.
 */
public final class TicketBatch {

    private final TicketConfig config;
    private final int[] data;
    private int size;

    TicketBatch(TicketConfig config, int capacity) {
        this.config = config;
        this.data = new int[Math.max(1, capacity) * config.getMainNumberCount()];
    }

    /** Empties the batch. */
    public void clear() {
        size = 0;
    }

    /** Appends a copy of {@code tn}; false (nothing added) when the batch is full. */
    public boolean add(TicketNumbers tn) {
        int count = config.getMainNumberCount();
        if ((size + 1) * count > data.length) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            data[size * count + i] = tn.getNumberAt(i);
        }
        size++;
        return true;
    }

    /** A fresh cursor positioned before the first ticket. */
    public Iterator iterator() {
        return new Iterator() {
            private int index = -1;

            @Override
            public boolean moveNext() {
                return ++index < size;
            }

            @Override
            public int getMainNumberCount() {
                return config.getMainNumberCount();
            }

            @Override
            public boolean isMaskedAt(int position) {
                return config.isMasked(getNumberAt(position));
            }

            @Override
            public int getNumberAt(int position) {
                return data[index * config.getMainNumberCount() + position];
            }

            @Override
            public TicketConfig getConfig() {
                return config;
            }
        };
    }

    /** A cursor that is itself the current ticket; do not keep it as a ticket. */
    public interface Iterator extends TicketNumbers {

        /** Advances to the next ticket; false at the end. */
        boolean moveNext();
    }
}
