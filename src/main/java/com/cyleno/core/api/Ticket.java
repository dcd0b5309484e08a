package com.cyleno.core.api;

import java.util.Arrays;
import org.openide.util.NbBundle;

/** An immutable ticket with value equality over config and numbers. */
public final class Ticket implements TicketNumbers {

    private final TicketConfig config;
    private final int[] numbers;

    /** Numbers outside the config's range are masked (unknown) positions. */
    public Ticket(TicketConfig config, int... mainNumbers) {
        if (mainNumbers.length != config.getMainNumberCount()) {
            throw new IllegalArgumentException(NbBundle.getMessage(Ticket.class, "ERR_Count", config.getMainNumberCount(), mainNumbers.length));
        }
        this.config = config;
        this.numbers = mainNumbers.clone();
    }

    /**
     * Reads a complete ticket: the main numbers separated by spaces, each in range, distinct in a single pool.
     * @throws IllegalArgumentException with a readable message if {@code text} is malformed
     */
    public static Ticket parse(TicketConfig config, String text) {
        String[] parts = text.trim().split("\\s+");
        int[] n = new int[parts.length];
        for (int i = 0; i < n.length; i++) {
            try {
                n[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(NbBundle.getMessage(Ticket.class, "ERR_Number", parts[i]));
            }
        }
        Ticket t = new Ticket(config, n);
        for (int i = 0; i < n.length; i++) {
            if (t.isMaskedAt(i)) {
                throw new IllegalArgumentException(NbBundle.getMessage(Ticket.class, "ERR_Range", n[i],
                        config.getMinNumber(), config.getMinNumber() + config.getNumberRange() - 1));
            }
            for (int j = 0; config.isSingleMainPool() && j < i; j++) {
                if (n[j] == n[i]) {
                    throw new IllegalArgumentException(NbBundle.getMessage(Ticket.class, "ERR_Duplicate", n[i]));
                }
            }
        }
        return t;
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

    @Override
    public boolean equals(Object o) {
        return o instanceof Ticket && config.equals(((Ticket) o).config) && Arrays.equals(numbers, ((Ticket) o).numbers);
    }

    @Override
    public int hashCode() {
        return config.hashCode() * 31 + Arrays.hashCode(numbers);
    }

    /** The numbers separated by spaces, {@code *} for a masked position. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numbers.length; i++) {
            sb.append(i > 0 ? " " : "").append(isMaskedAt(i) ? "*" : String.valueOf(numbers[i]));
        }
        return sb.toString();
    }
}
