/*
 * Checks that a DateTickSource tick unit labels an index with the short date of the draw at that
 * index, reading the list when it formats, and labels indexes outside the list with an empty
 * string.
 */
package com.cyleno.chart.support;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jfree.chart.axis.TickUnit;
import org.junit.Test;

import static org.junit.Assert.*;

public class DateTickSourceTest {

    @Test
    public void labelsShowDrawDatesOfTheLiveList() {
        TicketConfig config = new TicketConfig(2, 1, 9, true);
        List<Draw> draws = new ArrayList<Draw>();
        draws.add(new Draw(new Date(0), config, 1, 2));
        TickUnit unit = new DateTickSource(draws).getCeilingTickUnit(1);
        // Forty days after the epoch; this draw is added only after the tick unit was created.
        Date next = new Date(86400000L * 40);
        draws.add(new Draw(next, config, 3, 4));

        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(next), unit.valueToString(1));
        assertEquals("", unit.valueToString(2));
        assertEquals("", unit.valueToString(-1));
    }
}
