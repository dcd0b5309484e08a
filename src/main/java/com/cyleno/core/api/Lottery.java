package com.cyleno.core.api;

import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.wn.Draw;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * The open lottery, read from a lottery file: a header line {@code NAME;COUNT;MIN;MAX[;positional]}, then one draw
 * per line {@code YYYY-MM-DD;n1 n2 ...}, oldest first; lines starting with {@code #} are comments.
 * Opened and closed by {@link LotteryManager}.
 */
public final class Lottery {

    private static volatile Lottery current;

    private final String name;
    private final TicketFactory factory;
    private final List<Draw> draws;
    private final TicketPackage ticketPackage;

    private Lottery(String name, TicketConfig config, List<Draw> draws, TicketPackage ticketPackage) {
        this.name = name;
        this.factory = new TicketFactory(config);
        this.draws = Collections.unmodifiableList(draws);
        this.ticketPackage = ticketPackage;
    }

    /** The open lottery, or null. */
    public static Lottery getCurrent() {
        return current;
    }

    static void setCurrent(Lottery lottery) {
        current = lottery;
    }

    /** The preferences of this lottery, a node named after it. */
    public Preferences getPreferences() {
        String node = name.replace('/', '_');
        return NbPreferences.forModule(Lottery.class).node("lotteries")
                .node(node.substring(0, Math.min(node.length(), Preferences.MAX_NAME_LENGTH)));
    }

    /** Config of the winning-number draws. */
    public TicketConfig getDrawConfig() {
        return factory.getTicketConfig();
    }

    /** Config of the tickets (ticket package); the same instance as the draw config. */
    public TicketConfig getTicketConfig() {
        return factory.getTicketConfig();
    }

    public TicketFactory getTicketFactory() {
        return factory;
    }

    /** All draws, oldest first (unmodifiable). */
    public List<Draw> getDraws() {
        return draws;
    }

    /** The ticket package kept beside the lottery file. */
    public TicketPackage getTicketPackage() {
        return ticketPackage;
    }

    /** Reads a lottery file and its ticket package {@code <file>.tickets} (created empty when absent). */
    static Lottery read(File file) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        String name = null;
        TicketConfig config = null;
        List<Draw> draws = new ArrayList<Draw>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(";", -1);
            try {
                if (null == config) {
                    if (!(f.length == 4 || (f.length == 5 && "positional".equals(f[4].trim()))) || f[0].trim().isEmpty()) {
                        throw new IllegalArgumentException();
                    }
                    config = new TicketConfig(Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()),
                            Integer.parseInt(f[3].trim()), f.length == 4);
                    name = f[0].trim();
                    continue;
                }
            } catch (IllegalArgumentException e) {
                throw error(file, i, NbBundle.getMessage(Lottery.class, "ERR_Header"));
            }
            try {
                if (f.length != 2) {
                    throw new IllegalArgumentException(NbBundle.getMessage(Lottery.class, "ERR_DrawLine"));
                }
                Date date = Date.from(LocalDate.parse(f[0].trim()).atStartOfDay(ZoneId.systemDefault()).toInstant());
                Ticket t = Ticket.parse(config, f[1]);
                int[] numbers = new int[t.getMainNumberCount()];
                for (int j = 0; j < numbers.length; j++) {
                    numbers[j] = t.getNumberAt(j);
                }
                if (!draws.isEmpty() && draws.get(draws.size() - 1).getDate().after(date)) {
                    throw new IllegalArgumentException(NbBundle.getMessage(Lottery.class, "ERR_Order"));
                }
                draws.add(new Draw(date, config, numbers));
            } catch (DateTimeParseException e) {
                throw error(file, i, NbBundle.getMessage(Lottery.class, "ERR_Date", f[0].trim()));
            } catch (IllegalArgumentException e) {
                throw error(file, i, e.getMessage());
            }
        }
        if (null == config) {
            throw new IOException(NbBundle.getMessage(Lottery.class, "ERR_NoHeader", file.getName()));
        }
        Collections.sort(draws); // orders draws of one day as Draw.compareTo does
        return new Lottery(name, config, draws, new TicketPackage(new File(file.getPath() + ".tickets"), config));
    }

    private static IOException error(File file, int index, String message) {
        return new IOException(NbBundle.getMessage(Lottery.class, "ERR_Line", file.getName(), index + 1, message));
    }
}
