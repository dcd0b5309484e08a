/*
 * Checks that the shared LevelSynchronization singleton pushes a chosen level to an attached
 * segmentation view, announces each new level once, and stops pushing once the Synchronize Levels
 * action switches it off. The test opens a temporary lottery, builds a history calculator over its
 * draws, attaches the view before listening, and detaches it in finally. tearDown re-enables
 * synchronization and forgets the lottery, so the next test finds the singleton on.
 */
package com.cyleno.history.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.impl.EstimatesPersistenceTest;
import com.cyleno.history.impl.TaskControllerImpl;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JMenuItem;
import javax.swing.event.ChangeListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/** Tools > Synchronize Levels: the history views follow a level chosen in another view. */
public class LevelSynchronizationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The nanoTime suffix gives each run its own lottery name, which tearDown passes to forget.
     */
    private final String name = "Estimates sync " + System.nanoTime();
    private final LevelSynchronization ls = LevelSynchronization.getDefault();

    @After
    public void tearDown() throws Exception {
        // The singleton outlives this test, so it is switched back on even when the test fails
        // after the action turned it off.
        ls.setEnabled(true);
        EstimatesPersistenceTest.forget(name);
    }

    @Test
    public void synchronisedLevelsFollowAChangeOnlyWhileSynchronizationIsOn() throws Exception {
        EstimatesPersistenceTest.openLottery(tmp.getRoot(), name);
        HistoryCalculator hc = HistoryCalculator.create(DrawFilter.createDefault(), Lottery.getCurrent().getDraws(),
                Settings.getCurrent(), TaskControllerImpl.NONE);
        ls.setEnabled(true);
        // Starting from 0 makes setLevel(3) a real change, so the listener counts exactly one
        // event.
        ls.setLevel(0);
        SegmentationComponent seg = SegmentationComponent.create(hc, 0);
        // The view is attached as if shown and is detached in finally.
        seg.addNotify();
        AtomicInteger fired = new AtomicInteger();
        ChangeListener count = e -> fired.incrementAndGet();
        ls.addChangeListener(count);
        try {
            ls.setLevel(3);
            assertEquals(3, seg.getLevel());
            ls.setLevel(3);
            assertEquals("the same level is not announced again", 1, fired.get());

            SynchronizeLevelsAction action = new SynchronizeLevelsAction();
            // The presenter's selected state mirrors ls.isEnabled, so it starts selected because
            // synchronization was switched on above.
            JMenuItem item = action.getMenuPresenter();
            assertTrue(item.isSelected());
            // A null event is enough: the action toggles from the current state.
            action.actionPerformed(null);
            assertFalse(ls.isEnabled());
            assertFalse(item.isSelected());
            ls.setLevel(5);
            // With synchronization off, level 5 reaches ls but the view keeps 3.
            assertEquals(3, seg.getLevel());
        } finally {
            ls.removeChangeListener(count);
            seg.removeNotify();
        }
    }
}
