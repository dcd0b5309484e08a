package com.cyleno.core.api.io;

import com.cyleno.core.api.TicketBuffer;
import java.io.Closeable;
import java.io.IOException;

/** Reads tickets one at a time. */
public interface TicketInputStream extends Closeable {

    /** Fills {@code tb} with the next ticket; false at the end of the stream. */
    boolean read(TicketBuffer tb) throws IOException;
}
