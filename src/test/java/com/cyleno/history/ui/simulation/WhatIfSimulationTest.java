/*
 * Runs the what-if simulation on the hand-checked lottery with two packaged tickets and estimate
 * ranges on levels 0 and 2. It takes the filter from WhatIfSimInputPanel's private
 * getFilterSettings and checks what WhatIfSimulationEstimatesHint shows. Reflection stands in for
 * the dialog and its spinner. After each test, the shared hint and the estimates are reset so
 * nothing carries into the next test.
 */
package com.cyleno.history.ui.simulation;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.history.api.HandCheckedLottery;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.impl.EstimatesManager;
import com.cyleno.history.impl.EstimatesPersistenceTest;
import com.cyleno.history.impl.TaskControllerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The what-if simulation over the ticket package of the hand-checked lottery (latest sums of levels 0-2: 22, 44, 51).
 * Drawn next, 3 6 7 gives the sums 19, 47, 60 (differences -3, +3, +9), 1 2 3 the sums 23, 47, 57 (+1, +3, +6).
 */
public class WhatIfSimulationTest {

    /**
     * A fresh folder per test, since each test opens its own copy of the lottery.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void forget() throws Exception {
        // The hint is a singleton, so its results would otherwise outlive the test.
        WhatIfSimulationEstimatesHint.getInstance().setResults(null);
        EstimatesPersistenceTest.forget("Test");
    }

    @Test
    public void ticketWithinTheEstimatesGivesItsSumsAndDifferences() throws Exception {
        HandCheckedLottery.open(tmp);
        Lottery lottery = Lottery.getCurrent();
        TicketPackage.getCurrent().add(new Ticket(lottery.getTicketConfig(), 3, 6, 7));
        TicketPackage.getCurrent().add(new Ticket(lottery.getTicketConfig(), 1, 2, 3));
        HistoryCalculator hc = HistoryCalculator.create(DrawFilter.createDefault(), lottery.getDraws(), Settings.getCurrent(), TaskControllerImpl.NONE);
        EstimatesManager em = EstimatesManager.getDefault();
        em.setHistoryCalculator(hc, DrawFilter.createDefault(), lottery.getDraws());
        // Level 0 allows -5..0, and level 2 below allows 7..9: 3 6 7's differences -3 and +9 fall
        // inside, 1 2 3's +1 and +6 do not.
        em.setRange(0, -5, 0);
        em.setRange(2, 7, 9);
        // Level 1 gets no estimate, so only levels 0 and 2 constrain the tickets.
        int[] levels = {0, 2};
        // what Run in the dialog of the panel starts (a dialog cannot be shown headless)
        Method filter = WhatIfSimInputPanel.class.getDeclaredMethod("getFilterSettings");
        filter.setAccessible(true);
        WhatIfSimInputPanel panel = new WhatIfSimInputPanel(levels, em.getEstimates(levels));
        WhatIfSimulationEstimatesHint hint = WhatIfSimulationEstimatesHint.getInstance();
        hint.showResults(DrawSimulationTest.simulate(hc, (FilterSettings) filter.invoke(panel), new JPanel()));

        assertEquals("only 3 6 7 is within the estimates", 1, hint.getSimulationResults().getCount());
        // One row per level, holding the sum and its difference from the latest sum.
        int[][] sumAndDifference = {{19, -3}, {47, 3}, {60, 9}};
        for (int level = 0; level < 3; level++) {
            assertEquals(sumAndDifference[level][0], hint.getMin(level));
            assertEquals(sumAndDifference[level][0], hint.getMax(level));
            // The difference is recomputed as the sum minus the latest sum, for level 0: 19 - 22 =
            // -3.
            assertEquals(sumAndDifference[level][1], hint.getMin(level) - hint.getSimulationResults().getLatestSum(level));
        }

        // at least 0 to 2 levels must be within the estimates: both tickets pass
        Field atLeast = WhatIfSimInputPanel.class.getDeclaredField("spinMin");
        atLeast.setAccessible(true);
        ((JSpinner) atLeast.get(panel)).setValue(0);
        // The filter is built again from the panel, so the spinner change takes effect and both
        // tickets are counted.
        assertEquals(2, DrawSimulationTest.simulate(hc, (FilterSettings) filter.invoke(panel), new JPanel()).getCount());
    }
}
