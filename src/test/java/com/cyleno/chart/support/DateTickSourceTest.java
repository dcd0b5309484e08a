package com.cyleno.chart.support;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnit;
import org.junit.Test;

import static org.junit.Assert.*;

public class DateTickSourceTest {

    @Test
    public void choosesOneTwoFiveUnits() {
        DateTickSource src = new DateTickSource(new ArrayList<Draw>());
        assertEquals(1, src.getCeilingTickUnit(0.3).getSize(), 0);
        assertEquals(5, src.getCeilingTickUnit(3).getSize(), 0);
        assertEquals(20, src.getCeilingTickUnit(new NumberTickUnit(11)).getSize(), 0);
        assertEquals(10, src.getLargerTickUnit(new NumberTickUnit(5)).getSize(), 0);
        assertEquals(100, src.getLargerTickUnit(new NumberTickUnit(50)).getSize(), 0);
    }

    @Test
    public void labelsShowDrawDatesOfTheLiveList() {
        TicketConfig config = new TicketConfig(2, 1, 9, true);
        List<Draw> draws = new ArrayList<Draw>();
        draws.add(new Draw(new Date(0), config, 1, 2));
        TickUnit unit = new DateTickSource(draws).getCeilingTickUnit(1);
        Date next = new Date(86400000L * 40);
        draws.add(new Draw(next, config, 3, 4));

        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(next), unit.valueToString(1));
        assertEquals("", unit.valueToString(2));
        assertEquals("", unit.valueToString(-1));
    }
}
