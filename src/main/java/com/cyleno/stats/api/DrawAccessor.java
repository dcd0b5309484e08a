package com.cyleno.stats.api;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.wn.WinningNumbersImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Read-only view of the analysed draws (oldest first) that evaluators and analyzers
 * find in the context passed to their {@code prepare}. Immutable and thread-safe.
 */
public abstract class DrawAccessor {

    public static DrawAccessor create(List<? extends Draw> filteredDraws, DrawFilter filter) {
        return new Impl(filteredDraws, filter);
    }

    /** The analysed draws, oldest first. */
    public abstract List<? extends Draw> getDraws();

    /** All draws of the draw stream that precede {@code draw}; everything for a ticket that is not an analysed draw. */
    public abstract List<? extends Draw> getDrawsBefore(TicketNumbers draw);

    public abstract TicketConfig getDrawConfig();

    /**
     * Position of {@code tn} in {@link #getDraws()}, or -1 if it is not one of them. A draw's own ticket
     * ({@code WinningNumbersImpl.draw2ticket}) gives its own position; any other ticket is matched by its numbers
     * (the latest draw with those numbers).
     */
    public abstract int indexOf(TicketNumbers tn);

    private static final class Impl extends DrawAccessor {

        private final List<Draw> draws;
        private final List<Draw> before;
        private final TicketConfig config;
        private final Map<TicketNumbers, Integer> byTicket;
        private final Map<Key, Integer> byNumbers;

        Impl(List<? extends Draw> filteredDraws, DrawFilter filter) {
            draws = Collections.unmodifiableList(new ArrayList<Draw>(filteredDraws));
            before = draws.isEmpty() ? Collections.<Draw>emptyList()
                    : Collections.unmodifiableList(new ArrayList<Draw>(
                            WinningNumbersImpl.getInstance().getDrawsBefore(filter, draws)));
            config = filter.getDrawConfig();
            byTicket = new IdentityHashMap<TicketNumbers, Integer>(draws.size());
            byNumbers = new HashMap<Key, Integer>(draws.size() * 2);
            for (int i = 0; i < draws.size(); i++) {
                TicketNumbers tn = WinningNumbersImpl.draw2ticket(draws.get(i));
                byTicket.put(tn, i);
                byNumbers.put(new Key(tn), i);
            }
        }

        @Override
        public List<? extends Draw> getDraws() {
            return draws;
        }

        @Override
        public List<? extends Draw> getDrawsBefore(TicketNumbers draw) {
            int k = indexOf(draw);
            if (k == 0) {
                return before;
            }
            List<Draw> res = new ArrayList<Draw>(before);
            res.addAll(k < 0 ? draws : draws.subList(0, k));
            return Collections.unmodifiableList(res);
        }

        @Override
        public TicketConfig getDrawConfig() {
            return config;
        }

        @Override
        public int indexOf(TicketNumbers tn) {
            Integer i = byTicket.get(tn);
            if (null == i) {
                i = byNumbers.get(new Key(tn));
            }
            return null == i ? -1 : i;
        }
    }

    /** The main numbers of a ticket; sorted for a single pool, where the order does not matter. */
    private static final class Key {

        private final int[] numbers;

        Key(TicketNumbers tn) {
            numbers = new int[tn.getMainNumberCount()];
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = tn.isMaskedAt(i) ? Integer.MIN_VALUE : tn.getNumberAt(i);
            }
            if (tn.getConfig().isSingleMainPool()) {
                Arrays.sort(numbers);
            }
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(numbers);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && Arrays.equals(numbers, ((Key) o).numbers);
        }
    }
}
