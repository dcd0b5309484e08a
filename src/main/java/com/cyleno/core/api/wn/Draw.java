package com.cyleno.core.api.wn;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.impl.WnAccessor;
import java.text.DateFormat;
import java.util.Date;

/**
 * An immutable draw: its date, config and main numbers, ordered chronologically.
 * The numbers are read through {@code WinningNumbersImpl.draw2ticket(Draw)}.
 */
public final class Draw implements Comparable<Draw> {

    static {
        WnAccessor.DEFAULT = new WnAccessor() {
            @Override
            public Ticket draw2ticket(Draw d) {
                return null == d ? null : d.ticket;
            }
        };
    }

    private final long date;
    private final Ticket ticket;

    /** Numbers outside the config's range are unknown (masked), e.g. for a predicted next draw. */
    public Draw(Date date, TicketConfig config, int... mainNumbers) {
        this.date = date.getTime();
        this.ticket = new Ticket(config, mainNumbers);
    }

    public Date getDate() {
        return new Date(date);
    }

    public TicketConfig getConfig() {
        return ticket.getConfig();
    }

    /** By date, then by numbers for several draws on one day. */
    @Override
    public int compareTo(Draw o) {
        int c = Long.compare(date, o.date);
        for (int i = 0; c == 0 && i < Math.min(ticket.getMainNumberCount(), o.ticket.getMainNumberCount()); i++) {
            c = Integer.compare(ticket.getNumberAt(i), o.ticket.getNumberAt(i));
        }
        return c != 0 ? c : Integer.compare(ticket.getMainNumberCount(), o.ticket.getMainNumberCount());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Draw && date == ((Draw) o).date && ticket.equals(((Draw) o).ticket);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(date) * 31 + ticket.hashCode();
    }

    @Override
    public String toString() {
        return DateFormat.getDateInstance().format(getDate()) + ": " + ticket;
    }
}
