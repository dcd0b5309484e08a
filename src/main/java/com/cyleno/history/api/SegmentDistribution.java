package com.cyleno.history.api;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.history.impl.ApiAccessor;
import com.cyleno.history.impl.SegmentIndexer;
import com.cyleno.history.impl.TicketNumberTranslator;

import java.util.ArrayList;
import java.util.List;

/**
 * Distribution of the ticket numbers over the history segments, e.g. "3-2-1".
 * The instances are canonical per segment settings (see {@link SegmentIndexer}).
 */
public abstract class SegmentDistribution implements Comparable<SegmentDistribution> {

    static {
        ApiAccessor.DEFAULT = new ApiAccessorImpl();
    }

    private final int id;

    SegmentDistribution(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Number of segments.
     */
    public abstract int getSize();

    /**
     * Count of the ticket numbers that fall into the segment {@code segmentIndex}.
     */
    public abstract int getNumberCountAt(int segmentIndex);

    /**
     * All segment distributions for the current history settings.
     */
    public static List<? extends SegmentDistribution> list(TicketConfig config) {
        return list(Settings.getCurrent(), config);
    }

    /**
     * All segment distributions for {@code settings}, in a new modifiable list.
     */
    public static List<? extends SegmentDistribution> list(Settings settings, TicketConfig config) {
        return new ArrayList<SegmentDistribution>(SegmentIndexer.get(settings, TicketNumberTranslator.create(config)).getAllSegmentCombinations());
    }
}
