package com.cyleno.core.api;

import java.io.IOException;
import org.openide.util.Lookup;

/** Accepts or rejects tickets. One instance per thread: {@code prepare} once, {@code accept} per ticket, then {@code finish}. */
public interface TicketFilter {

    /** @param context holds the running {@link TaskAccessor} (look up {@link TaskController}) */
    void prepare(TicketConfig config, Lookup context) throws IOException;

    boolean accept(TicketNumbers t) throws IOException;

    void finish();
}
