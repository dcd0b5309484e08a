/*
 * Checks how dated extra items follow a data set's raw values: they come after the raw items in
 * date order, an add for an existing date replaces that item, and removing one shifts later items
 * down.
 */
package com.cyleno.chart.support;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import static org.junit.Assert.*;

public class NumberDataSetTest {

    @Test
    public void extraItemsFollowRawValuesInDateOrder() {
        NumberDataSet ds = new NumberDataSet("id", "name", new Number[]{5, 7});
        AtomicInteger events = new AtomicInteger();
        ds.addChangeListener(e -> events.incrementAndGet());
        Date later = new Date(2000);
        Date earlier = new Date(1000);

        ds.add(later, 20);
        ds.add(earlier, 10);
        ds.add(earlier, 11); // replaces
        assertEquals(4, ds.getItemCount(0));
        assertEquals(7, ds.getY(0, 1));
        assertEquals(11, ds.getY(0, 2));
        assertEquals(20, ds.getY(0, 3));
        // An item's x value is its position, here 3.
        assertEquals(3, ds.getX(0, 3));
        assertFalse(ds.isExtraItem(1));
        assertTrue(ds.isExtraItem(2));

        ds.remove(earlier);
        assertFalse(ds.hasExtraItem(earlier));
        assertTrue(ds.hasExtraItem(later));
        assertEquals(20, ds.getY(0, 2));
        assertEquals(3, ds.getItemCount(0));
        // Three adds, the replacing one included, and one remove fire one change event each.
        assertEquals(4, events.get());
    }
}
