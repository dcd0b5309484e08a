package com.cyleno.core.api;

/** A mutable, reusable ticket; created by {@link TicketFactory#createTicketBuffer()}. */
public interface TicketBuffer extends TicketNumbers {

    /** The live backing array, one entry per main position. */
    int[] getMainNumbers();
}
