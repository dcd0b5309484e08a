package com.cyleno.core.api.wn;

import com.cyleno.core.api.TicketConfig;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import static org.junit.Assert.*;

public class DrawFilterTest {

    @Test
    public void lastNKeepsTheLatestDrawsInOrder() {
        TicketConfig c = new TicketConfig(3, 0, 9, false);
        List<Draw> draws = new ArrayList<Draw>();
        for (int i = 0; i < 5; i++) {
            draws.add(new Draw(new Date(i * 86400000L), c, i, i, i));
        }
        assertEquals(draws.subList(3, 5), DrawFilter.createLast(2).filter(draws, null));
        assertEquals(draws, DrawFilter.createLast(10).filter(draws, null));
    }
}
