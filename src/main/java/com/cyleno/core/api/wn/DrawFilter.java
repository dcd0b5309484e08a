package com.cyleno.core.api.wn;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketConfig;
import java.util.ArrayList;
import java.util.List;
import org.openide.util.NbBundle;

/** Selects draws of the current lottery: all of them, or the latest N. {@code toString()} describes the selection. */
public abstract class DrawFilter {

    private final TicketConfig config;

    DrawFilter() {
        Lottery l = Lottery.getCurrent();
        config = null == l ? null : l.getDrawConfig();
    }

    /** All draws. */
    public static DrawFilter createDefault() {
        return new Last(Integer.MAX_VALUE);
    }

    /** The latest {@code count} draws. */
    public static DrawFilter createLast(int count) {
        return new Last(count);
    }

    /** Config of the selected draws (the draw config of the lottery current when the filter was made). */
    public TicketConfig getDrawConfig() {
        return config;
    }

    /**
     * The selected draws of {@code draws} (oldest first), in input order, as a new list.
     * @param controller may be null
     */
    public abstract List<Draw> filter(List<? extends Draw> draws, TaskController controller);

    private static final class Last extends DrawFilter {

        private final int count;

        Last(int count) {
            this.count = Math.max(0, count);
        }

        @Override
        public List<Draw> filter(List<? extends Draw> draws, TaskController controller) {
            return new ArrayList<Draw>(draws.subList(Math.max(0, draws.size() - count), draws.size()));
        }

        @Override
        public String toString() {
            return count == Integer.MAX_VALUE ? NbBundle.getMessage(DrawFilter.class, "LBL_AllDraws")
                    : NbBundle.getMessage(DrawFilter.class, "LBL_LastDraws", count);
        }
    }
}
