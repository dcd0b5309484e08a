package com.cyleno.core.api;

/** The main numbers of a ticket or draw. */
public interface TicketNumbers {

    int getMainNumberCount();

    /** True for an unknown (wildcard) position: its value lies outside the pool's range. */
    boolean isMaskedAt(int position);

    /** The lottery number (not zero-based) at main position {@code position}. */
    int getNumberAt(int position);

    TicketConfig getConfig();
}
