package com.cyleno.core.api;

/**
 * Immutable layout of a ticket or draw: how many main numbers, their range and pools.
 * A single main pool draws all numbers from pool {@code "main"}; otherwise every position has its own pool.
 */
public final class TicketConfig {

    private final int count;
    private final int min;
    private final int range;
    private final boolean singlePool;

    public TicketConfig(int mainNumberCount, int minNumber, int maxNumber, boolean singleMainPool) {
        if (mainNumberCount < 1 || maxNumber < minNumber || (singleMainPool && maxNumber - minNumber + 1 < mainNumberCount)) {
            throw new IllegalArgumentException(mainNumberCount + "/" + minNumber + "-" + maxNumber);
        }
        this.count = mainNumberCount;
        this.min = minNumber;
        this.range = maxNumber - minNumber + 1;
        this.singlePool = singleMainPool;
    }

    public int getMainNumberCount() {
        return count;
    }

    public boolean isSingleMainPool() {
        return singlePool;
    }

    public int getMinNumber() {
        return min;
    }

    /** Count of distinct values per pool, {@code max - min + 1}. */
    public int getNumberRange() {
        return range;
    }

    public String getMainNumberPoolId(int position) {
        return singlePool ? "main" : "pos" + (position + 1);
    }

    /** True if {@code n} lies outside the pool's range, i.e. marks an unknown (masked) position. */
    boolean isMasked(int n) {
        return n < min || n >= min + range;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TicketConfig)) {
            return false;
        }
        TicketConfig c = (TicketConfig) o;
        return count == c.count && min == c.min && range == c.range && singlePool == c.singlePool;
    }

    @Override
    public int hashCode() {
        return ((count * 31 + min) * 31 + range) * 2 + (singlePool ? 1 : 0);
    }
}
