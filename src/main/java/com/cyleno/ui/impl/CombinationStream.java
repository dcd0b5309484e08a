/*
 * Enumerates every ticket of a config like an odometer: numbers holds the current ticket and
 * advance steps it to the next. With a single main pool the numbers strictly increase, so each
 * ticket is a k-of-n combination; otherwise every position runs over the whole range on its own.
 * read copies the current ticket out, read(batch) hands the stream itself to the batch as the
 * ticket, and count gives the total without walking it.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketBatch;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.TicketInputStream;

import java.math.BigInteger;

/**
 * All tickets of a config in ascending order: the combinations of distinct numbers for a single pool,
 * every number per position otherwise. Ends early once the controller requests a cancel.
 * The stream is itself the current ticket.
 */
final class CombinationStream implements TicketInputStream, BatchTicketInputStream, TicketNumbers {

    private final TicketConfig config;
    private final TaskController controller;
    private final int[] numbers;
    private final int max;
    private boolean hasNext = true;

    CombinationStream(TicketConfig config, TaskController controller) {
        this.config = config;
        this.controller = controller;
        numbers = new int[config.getMainNumberCount()];
        max = config.getMinNumber() + config.getNumberRange() - 1;
        for (int i = 0; i < numbers.length; i++) {
            // First ticket: with min 1 and six numbers it is 1,2,3,4,5,6 for a single pool and
            // 1,1,1,1,1,1 otherwise.
            numbers[i] = config.getMinNumber() + (config.isSingleMainPool() ? i : 0);
        }
    }

    /** Number of tickets of the config, Long.MAX_VALUE if more. */
    static long count(TicketConfig config) {
        int n = config.getNumberRange();
        int k = config.getMainNumberCount();
        BigInteger res = BigInteger.valueOf(n).pow(k);
        if (config.isSingleMainPool()) {
            res = BigInteger.ONE;
            for (int i = 0; i < k; i++) {
                // Each step leaves res = C(n, i+1), so the division is exact: n 49 and k 6 give
                // 49, 1176, 18424, 211876, 1906884, 13983816. With k above n a factor n-i reaches
                // 0 and the count is 0.
                res = res.multiply(BigInteger.valueOf(n - i)).divide(BigInteger.valueOf(i + 1));
            }
        }
        return res.bitLength() < 64 ? res.longValue() : Long.MAX_VALUE;
    }

    private boolean more() {
        return hasNext && (null == controller || !controller.isCancelRequested());
    }

    private void advance() {
        for (int i = numbers.length - 1; i >= 0; i--) {
            // Position i must leave room for the larger numbers after it, so max 49 and six
            // numbers give limits 44 to 49. The rightmost position below its limit is raised and
            // the later ones reset, e.g. 1,2,3,4,5,49 becomes 1,2,3,4,6,7.
            int limit = config.isSingleMainPool() ? max - (numbers.length - 1 - i) : max;
            if (numbers[i] < limit) {
                numbers[i]++;
                for (int j = i + 1; j < numbers.length; j++) {
                    numbers[j] = config.isSingleMainPool() ? numbers[j - 1] + 1 : config.getMinNumber();
                }
                return;
            }
        }
        // No position could grow, so the ticket just read was the last one.
        hasNext = false;
    }

    @Override
    public boolean read(TicketBuffer tb) {
        if (!more()) {
            return false;
        }
        System.arraycopy(numbers, 0, tb.getMainNumbers(), 0, numbers.length);
        advance();
        return true;
    }

    @Override
    public int read(TicketBatch batch) {
        batch.clear();
        if (!more()) {
            return 0;
        }
        int res = 0;
        // Cancel is checked once per batch. A ticket the batch refuses stays current and starts
        // the next read.
        while (hasNext && batch.add(this)) {
            res++;
            advance();
        }
        return res;
    }

    @Override
    public void close() {
        // Later reads return false or 0.
        hasNext = false;
    }

    @Override
    public int getMainNumberCount() {
        return numbers.length;
    }

    @Override
    public boolean isMaskedAt(int position) {
        return false;
    }

    @Override
    public int getNumberAt(int position) {
        return numbers[position];
    }

    @Override
    public TicketConfig getConfig() {
        return config;
    }
}
