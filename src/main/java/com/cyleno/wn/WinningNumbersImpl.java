package com.cyleno.wn;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.core.impl.WnAccessor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The winning numbers of the current lottery, read from its lottery file. */
public final class WinningNumbersImpl {

    private static WinningNumbersImpl instance;

    private final Lottery lottery;

    private WinningNumbersImpl(Lottery lottery) {
        this.lottery = lottery;
    }

    /** The winning numbers of the open lottery; null while none is open. */
    public static synchronized WinningNumbersImpl getInstance() {
        Lottery l = Lottery.getCurrent();
        if (null == l) {
            return null;
        }
        if (null == instance || instance.lottery != l) {
            instance = new WinningNumbersImpl(l);
        }
        return instance;
    }

    /** All draws, oldest first (unmodifiable). */
    public List<Draw> getDraws() {
        return lottery.getDraws();
    }

    /**
     * The draws before the first of {@code draws}, oldest first: the history that precedes the selection.
     * The filters select a range of the latest draws only, so every earlier draw belongs to it.
     */
    public List<? extends Draw> getDrawsBefore(DrawFilter filter, List<? extends Draw> draws) {
        if (draws.isEmpty()) {
            return Collections.emptyList();
        }
        List<Draw> all = getDraws();
        int i = Collections.binarySearch(all, draws.get(0));
        return new ArrayList<Draw>(all.subList(0, i < 0 ? -i - 1 : i));
    }

    /** The draw's main numbers; the same Ticket instance for a draw, null for null. */
    public static Ticket draw2ticket(Draw d) {
        return WnAccessor.DEFAULT.draw2ticket(d);
    }
}
