/*
 * Loads the tickets from a line-based text file into an unmodifiable snapshot list, writes each
 * change back to the file, then publishes a new snapshot and notifies listeners. add appends one
 * line, while setTickets rewrites the whole file. The mutators are synchronized, so writing the
 * file and replacing the snapshot happen as one step per change. Readers take the volatile
 * snapshot without locking, so a stream keeps going over the list it was created with, even after
 * later changes. Incoming tickets are first run through copy, so a ticket that Ticket.parse
 * refuses fails before the file is opened.
 */
package com.cyleno.core.api.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBatch;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.event.ChangeListener;
import org.openide.util.ChangeSupport;
import org.openide.util.Mutex;
import org.openide.util.NbBundle;

/**
 * The open lottery's tickets, kept in a text file (one ticket per line, numbers separated by spaces,
 * {@code #} comments). Every change is saved at once; change events are fired on the Swing thread.
 */
public final class TicketPackage {

    private final File file;
    private final TicketConfig config;
    private final ChangeSupport changes = new ChangeSupport(this);
    /**
     * Volatile so that unsynchronized readers such as getTicketCount and createStream see the
     * latest list; the list itself is never changed, only replaced.
     */
    private volatile List<Ticket> tickets; // unmodifiable snapshot, replaced on change

    /** Reads the package file, creating it empty when absent. */
    public TicketPackage(File file, TicketConfig config) throws IOException {
        this.file = file;
        this.config = config;
        if (!file.exists()) {
            Files.createFile(file.toPath());
        }
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        List<Ticket> list = new ArrayList<Ticket>();
        // Blank lines and lines starting with # after trimming are skipped but still counted, so
        // the i + 1 in the error message is the line's number in the file, counting from 1.
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                list.add(Ticket.parse(config, line));
            } catch (IllegalArgumentException e) {
                throw new IOException(NbBundle.getMessage(TicketPackage.class, "ERR_Line", file.getName(), i + 1, e.getMessage()));
            }
        }
        tickets = Collections.unmodifiableList(list);
    }

    /** The current lottery's package; null while no lottery is open. */
    public static TicketPackage getCurrent() {
        Lottery l = Lottery.getCurrent();
        return null == l ? null : l.getTicketPackage();
    }

    public TicketConfig getConfig() {
        return config;
    }

    public int getTicketCount() {
        return tickets.size();
    }

    public boolean isWritable() {
        return file.canWrite();
    }

    /** Appends a copy of {@code tn} and saves. */
    public synchronized void add(TicketNumbers tn) throws IOException {
        // Copying before opening the writer means a refused ticket throws IOException while the
        // file is still untouched.
        Ticket t = copy(tn);
        TicketOutputStream out = createOutputStream(true);
        try {
            out.write(t);
        } finally {
            out.close();
        }
        // The snapshot is replaced only after the write and close succeed; if either throws, the
        // in-memory list and the listeners are left as they were.
        List<Ticket> list = new ArrayList<Ticket>(tickets);
        list.add(t);
        tickets = Collections.unmodifiableList(list);
        fireChange();
    }

    /** Replaces all tickets (e.g. by those passing a filter) and saves. */
    public synchronized void setTickets(List<? extends TicketNumbers> newTickets) throws IOException {
        // Every ticket is copied before the file is opened with append false, which empties it;
        // one refused ticket therefore aborts the whole call with the file unchanged.
        List<Ticket> list = new ArrayList<Ticket>(newTickets.size());
        for (TicketNumbers tn : newTickets) {
            list.add(copy(tn));
        }
        TicketOutputStream out = createOutputStream(false);
        try {
            for (Ticket t : list) {
                out.write(t);
            }
        } finally {
            out.close();
        }
        tickets = Collections.unmodifiableList(list);
        fireChange();
    }

    /** A stream over the tickets held now. */
    public TicketInputStream createStream() {
        // The stream reads the snapshot held at this moment; a later add or setTickets replaces
        // the field, not this list.
        return new Stream(tickets);
    }

    /** A batch stream over the tickets held now. */
    public BatchTicketInputStream createBatchStream() {
        return new Stream(tickets);
    }

    public void addChangeListener(ChangeListener l) {
        changes.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l) {
        changes.removeChangeListener(l);
    }

    private void fireChange() {
        // Listeners are notified on the Swing event thread, whichever thread called add or
        // setTickets.
        Mutex.EVENT.readAccess(new Runnable() {
            @Override
            public void run() {
                changes.fireChange();
            }
        });
    }

    /** A copy that the package file can be read back with; refuses what {@link Ticket#parse} refuses. */
    private Ticket copy(TicketNumbers tn) throws IOException {
        // For numbers 3, 17 and 42 this builds " 3 17 42", with a leading space before the first
        // number.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < tn.getMainNumberCount(); i++) {
            text.append(' ').append(tn.getNumberAt(i));
        }
        try {
            return Ticket.parse(config, text.toString());
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }
    }

    private TicketOutputStream createOutputStream(boolean append) throws IOException {
        final BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8));
        return new TicketOutputStream() {
            @Override
            public void write(TicketNumbers tn) throws IOException {
                for (int i = 0; i < tn.getMainNumberCount(); i++) {
                    // Unlike copy, no space goes before the first number, so the line is "3 17
                    // 42", followed by the platform line separator.
                    w.write((i > 0 ? " " : "") + tn.getNumberAt(i));
                }
                w.newLine();
            }

            @Override
            public void close() throws IOException {
                w.close();
            }
        };
    }

    private static final class Stream implements TicketInputStream, BatchTicketInputStream {

        private final List<Ticket> tickets;
        /**
         * Index of the next ticket to hand out; each stream has its own and starts at 0.
         */
        private int pos;

        Stream(List<Ticket> tickets) {
            this.tickets = tickets;
        }

        @Override
        public boolean read(TicketBuffer tb) {
            if (pos >= tickets.size()) {
                return false;
            }
            Ticket t = tickets.get(pos++);
            int[] n = tb.getMainNumbers();
            for (int i = 0; i < t.getMainNumberCount(); i++) {
                // Only the ticket's main number count of entries is written into the buffer's live
                // array, so that array must be at least that long.
                n[i] = t.getNumberAt(i);
            }
            return true;
        }

        @Override
        public int read(TicketBatch batch) {
            // The batch is emptied first; when batch.add returns false, pos is not advanced, so
            // the next read starts with that ticket.
            batch.clear();
            int count = 0;
            while (pos < tickets.size() && batch.add(tickets.get(pos))) {
                pos++;
                count++;
            }
            return count;
        }

        @Override
        public void close() {
            // Moving pos to the end makes every later read return false or 0.
            pos = tickets.size();
        }
    }
}
