package com.cyleno.history.api;

import com.cyleno.core.api.TicketConfig;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class SegmentDistributionTest {

    @Test
    public void listGivesAFreshListOfTheCanonicalDistributions() {
        Settings settings = new Settings(3, new int[]{2, 4, Integer.MAX_VALUE});
        TicketConfig config = new TicketConfig(3, 1, 9, true);
        List<? extends SegmentDistribution> first = SegmentDistribution.list(settings, config);
        // 3 numbers over 3 segments: 3-0-0 ... 0-0-3
        assertEquals(10, first.size());
        SegmentDistribution d = first.get(0);
        first.clear();
        List<? extends SegmentDistribution> second = SegmentDistribution.list(settings, config);
        assertEquals(10, second.size());
        assertSame(d, second.get(0));
        assertEquals(3, d.getSize());
    }
}
