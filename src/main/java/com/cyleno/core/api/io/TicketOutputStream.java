package com.cyleno.core.api.io;

import com.cyleno.core.api.TicketNumbers;
import java.io.Closeable;
import java.io.IOException;

/** Writes tickets one at a time. */
public interface TicketOutputStream extends Closeable {

    void write(TicketNumbers tn) throws IOException;
}
