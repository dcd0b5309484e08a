/*
 * Checks MatchNumbersProvider's filter on hand-built tickets. createFilter wraps the provider in
 * another FilterProvider, which loads it by class name through the default Lookup's ClassLoader,
 * asks it for settings and injects the number pools into its private numbers field by reflection.
 * Utils.createFilterSettings then goes through that wrapper, and the first created filter is
 * prepared before accept is called. The tests expect a single pool to require all its numbers
 * anywhere in the ticket, and one pool per position to restrict only that position.
 */
package com.cyleno.filters.basic;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.impl.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.openide.util.Lookup;

import static org.junit.Assert.*;

public class MatchNumbersProviderTest {

    /** Creates the settings as the number history views do: the provider by class name, then the numbers by reflection. */
    private static TicketFilter createFilter(TicketConfig config, final ArrayList<ArrayList<Integer>> numbers) throws Exception {
        FilterProvider viewProvider = new FilterProvider("view", "view") {
            @Override
            public boolean isSupported(TicketConfig config) {
                return true;
            }

            @Override
            public FilterSettings createFilterSettings(TicketConfig config) throws java.io.IOException {
                try {
                    Class<?> c = Lookup.getDefault().lookup(ClassLoader.class).loadClass("com.cyleno.filters.basic.MatchNumbersProvider");
                    FilterSettings res = ((FilterProvider) c.getDeclaredConstructor().newInstance()).createFilterSettings(config);
                    Field f = res.getClass().getDeclaredField("numbers");
                    f.setAccessible(true);
                    f.set(res, numbers);
                    return res;
                } catch (ReflectiveOperationException e) {
                    // Any reflective failure, such as a missing numbers field, fails the test
                    // directly instead of surfacing as an IOException.
                    throw new AssertionError(e);
                }
            }
        };
        TicketFilter filter = Utils.createFilterSettings(viewProvider, config).createFilters(1)[0];
        filter.prepare(config, Lookup.EMPTY);
        return filter;
    }

    private static ArrayList<Integer> list(Integer... n) {
        return new ArrayList<Integer>(Arrays.asList(n));
    }

    @Test
    public void keepsTicketsHoldingAllSelectedNumbers() throws Exception {
        TicketConfig lotto = new TicketConfig(6, 1, 49, true);
        ArrayList<ArrayList<Integer>> numbers = new ArrayList<ArrayList<Integer>>();
        numbers.add(list(5, 17, 23));
        TicketFilter filter = createFilter(lotto, numbers);

        // Here 5, 17 and 23 are all present; the second ticket has 24 instead of 23, so it is
        // rejected.
        assertTrue(filter.accept(new Ticket(lotto, 1, 5, 9, 17, 23, 40)));
        assertFalse(filter.accept(new Ticket(lotto, 1, 5, 9, 17, 24, 40)));
    }

    @Test
    public void positionalPoolsMatchOnlyTheirPosition() throws Exception {
        TicketConfig pick3 = new TicketConfig(3, 0, 9, false);
        ArrayList<ArrayList<Integer>> numbers = new ArrayList<ArrayList<Integer>>();
        numbers.add(list(1));
        numbers.add(list(2, 3));
        // Position 0 must be 1 and position 1 must be 2 or 3. The empty third pool restricts
        // nothing, as the accepted ticket 1 3 9 shows.
        numbers.add(list());
        TicketFilter filter = createFilter(pick3, numbers);

        assertTrue(filter.accept(new Ticket(pick3, 1, 3, 9)));
        // Ticket 3 1 2 holds both 1 and 2, but at the wrong positions; ticket 1 9 2 fails at
        // position 1.
        assertFalse(filter.accept(new Ticket(pick3, 3, 1, 2)));
        assertFalse(filter.accept(new Ticket(pick3, 1, 9, 2)));
    }
}
