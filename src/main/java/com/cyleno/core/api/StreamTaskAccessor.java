package com.cyleno.core.api;

import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.TicketInputStream;
import java.io.IOException;

/** A task accessor over a ticket stream (the ticket package, all combinations, ...). */
public interface StreamTaskAccessor extends TaskAccessor {

    /** Number of tickets in the stream (the progress total). */
    long getTicketCount();

    /** Readable name of the input stream. */
    String getDescription();

    TicketInputStream createStream(TaskController controller) throws IOException;

    BatchTicketInputStream createBatchStream(TaskController controller) throws IOException;
}
