package com.cyleno.core.api.io;

import com.cyleno.core.api.TicketBatch;
import java.io.Closeable;
import java.io.IOException;

/** Reads tickets in batches. */
public interface BatchTicketInputStream extends Closeable {

    /** Replaces the batch's contents with up to its capacity of tickets; returns how many, 0 at the end. */
    int read(TicketBatch batch) throws IOException;
}
