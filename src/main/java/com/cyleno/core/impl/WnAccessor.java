package com.cyleno.core.impl;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.wn.Draw;

/** Friend accessor to the numbers of a {@link Draw}; {@code DEFAULT} is set when the Draw class is initialised. */
public abstract class WnAccessor {

    public static WnAccessor DEFAULT;

    static {
        try {
            Class.forName(Draw.class.getName(), true, Draw.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The draw's main numbers as a ticket (the same instance for a draw); null for null. */
    public abstract Ticket draw2ticket(Draw d);
}
