/*
 * Builds the History options panel against a freshly opened lottery and edits it through its
 * spinners. It then checks that applying the changes updates the current Settings and the
 * calculators built from them. It also checks that EstimatesManager listeners receive a calculator
 * with the new depth, and that the depth survives closing and reopening the lottery. A second test
 * closes any lottery and checks that the Ranges and Estimates controllers still build, load and
 * validate. After each test, EstimatesPersistenceTest.forget closes the lottery and deletes the
 * preferences stored under this test's lottery name.
 */
package com.cyleno.history.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.SegmentDistribution;
import com.cyleno.history.api.Settings;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.Lookup;

import static org.junit.Assert.*;

/** Tools > Options: the History panel and the lottery-less Ranges and Estimates panels. */
public class EstimatesOptionsPanelsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The nanoTime suffix gives every test instance its own lottery name, so preferences stored by
     * one run are not read back by another.
     */
    private final String name = "Estimates options " + System.nanoTime();

    @After
    public void tearDown() throws Exception {
        EstimatesPersistenceTest.forget(name);
    }

    /**
     * Depth-first collection of JSpinners in component order; a JSpinner's own children are not
     * searched. The indices used below rely on this order: depth at 0, segment count at 1, then
     * the segment rows.
     */
    private static List<JSpinner> spinners(Container c, List<JSpinner> res) {
        for (Component child : c.getComponents()) {
            if (child instanceof JSpinner) {
                res.add((JSpinner) child);
            } else if (child instanceof Container) {
                spinners((Container) child, res);
            }
        }
        return res;
    }

    @Test
    public void storingDepthAndSegmentsChangesSettingsAndNewCalculators() throws Exception {
        File f = EstimatesPersistenceTest.openLottery(tmp.getRoot(), name);
        OptionsPanelController c = HistorySettingsPanel.createController();
        Container panel = c.getComponent(Lookup.EMPTY);
        // update loads the current settings into the panel, so nothing counts as changed until a
        // spinner is edited.
        c.update();
        assertFalse(c.isChanged());

        List<JSpinner> sp = spinners(panel, new ArrayList<JSpinner>());
        assertEquals(Settings.getCurrent().getDepth(), sp.get(0).getValue());
        sp.get(0).setValue(5);             // history levels
        assertTrue(c.isChanged());
        sp.get(1).setValue(2);             // segments: the segment rows are rebuilt
        // The list is collected again because changing the segment count rebuilds the segment
        // rows, leaving the old list with stale spinners.
        sp = spinners(panel, new ArrayList<JSpinner>());
        sp.get(2).setValue(1);             // segment 1 holds the numbers drawn in the latest draw
        final List<Object> history = new ArrayList<Object>();
        // Keeps only PROP_HISTORY events; their new value is read below as a HistoryCalculator.
        PropertyChangeListener l = e -> {
            if (EstimatesManager.PROP_HISTORY.equals(e.getPropertyName())) {
                history.add(e.getNewValue());
            }
        };
        EstimatesManager.getDefault().addPropertyChangeListener(l);
        c.applyChanges();
        // The listener is removed right after applyChanges, so exactly the events from this one
        // apply are counted.
        EstimatesManager.getDefault().removePropertyChangeListener(l);
        assertFalse(c.isChanged());
        // the Estimates window is told of the new depth even when no history window shows
        assertEquals(1, history.size());
        assertEquals(5, ((HistoryCalculator) history.get(0)).getSettings().getDepth());

        Settings s = Settings.getCurrent();
        assertEquals(5, s.getDepth());
        assertEquals(2, s.getSegmentCount());
        assertEquals(1, s.getSegmentSize(0));
        // A calculator built from the stored settings must pick up the new depth of 5.
        HistoryCalculator hc = HistoryCalculator.create(DrawFilter.createDefault(), Lottery.getCurrent().getDraws(), s,
                TaskControllerImpl.NONE);
        assertEquals(5, hc.getLatestSums().getDepth());
        TicketBuffer t = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
        t.getMainNumbers()[0] = 1;          // drawn 1 draw ago
        t.getMainNumbers()[1] = 2;          // 4 draws ago
        t.getMainNumbers()[2] = 8;          // 2 draws ago
        // With segment 1 holding only difference 1, number 1 (drawn in the latest draw) falls in
        // segment 1, while 2 and 8 (differences 4 and 2) fall in segment 2. That gives 1 and 2
        // numbers at level 0.
        SegmentDistribution d = hc.getLatestSegmentation(hc.getTicketConfig()).getDistribution(0, t);
        assertEquals(2, d.getSize());
        assertEquals(1, d.getNumberCountAt(0));
        assertEquals(2, d.getNumberCountAt(1));

        // kept in the lottery's preferences
        assertTrue(LotteryManager.getDefault().close(false, "test"));
        // Reopening makes the settings come back from the lottery's preferences rather than from
        // memory.
        assertTrue(LotteryManager.getDefault().open(f));
        assertEquals(5, Settings.getCurrent().getDepth());
        assertEquals(5, EstimatesManager.getDefault().getDepth());
    }

    @Test
    public void rangesAndEstimatesPanelsOpenWithoutALottery() {
        // The result is not checked, because no lottery may be open at this point.
        LotteryManager.getDefault().close(false, "test");
        OptionsPanelController ranges = RangesSettingsPanel.createController();
        ranges.getComponent(Lookup.EMPTY);
        ranges.update();
        OptionsPanelController estimates = EstimatesSettingsPanel.createController();
        estimates.getComponent(Lookup.EMPTY);
        estimates.update();
        // Both controllers must accept their loaded values even though no lottery is open.
        assertTrue(ranges.isValid() && estimates.isValid());
    }
}
