/*
 * Exercises the level ranges that the Estimates window keeps in the shared EstimatesManager:
 * filling every level from one hint, and copying and pasting ranges through the table's transfer
 * handler. Before each test a lottery opens under its own name, and a history calculator built
 * over its draws is handed to the manager. After each test the lottery's saved estimates are
 * forgotten by that name. TestHints supplies fixed ranges, so the expected results can be read off
 * directly.
 */
package com.cyleno.history.ui.estimates;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.impl.EstimatesHints;
import com.cyleno.history.impl.EstimatesManager;
import com.cyleno.history.impl.EstimatesPersistenceTest;
import com.cyleno.history.impl.TaskControllerImpl;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/** The Estimates window: setting all levels from a hint, copy and paste of the ranges. */
public class EstimatesWindowTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final String name = "Estimates window " + System.nanoTime();
    private final EstimatesManager em = EstimatesManager.getDefault();
    /**
     * Kept so the sums test can read the latest level sums.
     */
    private HistoryCalculator hc;

    @Before
    public void setUp() throws Exception {
        EstimatesPersistenceTest.openLottery(tmp.getRoot(), name);
        hc = HistoryCalculator.create(DrawFilter.createDefault(), Lottery.getCurrent().getDraws(), Settings.getCurrent(),
                TaskControllerImpl.NONE);
        em.setHistoryCalculator(hc, DrawFilter.createDefault(), Lottery.getCurrent().getDraws());
    }

    @After
    public void tearDown() throws Exception {
        EstimatesPersistenceTest.forget(name);
    }

    /** A hint available at levels 0, 2 and 3 with the range 100 + level .. 200 + level. */
    private static final class TestHints extends EstimatesHints {

        TestHints(boolean sums) {
            // The flag goes to the base class; with true, the ranges are taken as sums and turned
            // into differences, as the first test shows.
            super("test", sums);
        }

        @Override
        public boolean isAvailable(int level) {
            // Level 1 is left out so it stays unset; level 3 is available, but the test locks it.
            return level == 0 || level == 2 || level == 3;
        }

        @Override
        public int getMin(int level) {
            return 100 + level;
        }

        @Override
        public int getMax(int level) {
            return 200 + level;
        }

        @Override
        public JComponent createDetails(int level) {
            return null;
        }

        @Override
        protected void onHistoryChange() {
        }
    }

    /** Runs the window's "set all levels from this hint". */
    private static void setAllLevelsFrom(EstimatesHints hints) throws Exception {
        // the window cannot be built headless (it registers a drag source): its job needs no field, so
        // an instance made without the constructor runs it
        Constructor<?> plain = sun.reflect.ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(EstimatesTopComponent.class, Object.class.getDeclaredConstructor());
        Method m = EstimatesTopComponent.class.getDeclaredMethod("adjustRangesFrom", EstimatesHints.class);
        m.setAccessible(true);
        // adjustRangesFrom is private, so it is invoked by reflection on the bare instance.
        m.invoke(plain.newInstance(), hints);
    }

    @Test
    public void settingAllLevelsFromAHintSkipsLockedAndUnavailableLevels() throws Exception {
        // Level 3 is set to −1..1 and locked, so the hint's 103 must not replace −1.
        em.setRange(3, -1, 1);
        em.setLocked(3, true);
        setAllLevelsFrom(new TestHints(false));
        assertEquals(100, em.getMinDiff(0));
        assertEquals(200, em.getMaxDiff(0));
        assertFalse(em.isSet(1));
        assertEquals(102, em.getMinDiff(2));
        assertEquals(-1, em.getMinDiff(3));

        // sum hints become differences to the latest sums
        setAllLevelsFrom(new TestHints(true));
        int latest = hc.getLatestSums().getSum(2);
        // The level-2 sum hint of 102 becomes 102 minus the latest level-2 sum.
        assertEquals(102 - latest, em.getMinDiff(2));
        assertEquals(202 - latest, em.getMaxDiff(2));
    }

    @Test
    public void copiedRangesPasteBack() throws Exception {
        EstimatesTable table = new EstimatesTable(new EstimatesTableModel());
        em.setRange(0, -3, 4);
        em.setRange(1, 5, 9);
        TransferHandler th = table.getTransferHandler();
        Clipboard clip = new Clipboard("test");
        // A local Clipboard keeps the system clipboard out of the test.
        th.exportToClipboard(table, clip, TransferHandler.COPY);

        // Both levels are changed, so only the paste can bring back −3..4 and 5..9.
        em.clear(0);
        em.setRange(1, 0, 0);
        assertTrue(th.importData(table, clip.getContents(null)));
        assertEquals(-3, em.getMinDiff(0));
        assertEquals(4, em.getMaxDiff(0));
        assertEquals(5, em.getMinDiff(1));
        assertEquals(9, em.getMaxDiff(1));

        // two levels copy into two lines, one per level, as with more levels
        Constructor<Settings> two = Settings.class.getDeclaredConstructor(int.class, int[].class);
        two.setAccessible(true);
        em.setHistoryCalculator(HistoryCalculator.create(DrawFilter.createDefault(), Lottery.getCurrent().getDraws(),
                two.newInstance(2, new int[]{6, 12, Integer.MAX_VALUE}), TaskControllerImpl.NONE), null, null);
        th.exportToClipboard(table, clip, TransferHandler.COPY);
        em.setRange(1, 0, 0);
        assertTrue(th.importData(table, clip.getContents(null)));
        assertEquals(5, em.getMinDiff(1));
        assertEquals(9, em.getMaxDiff(1));
    }

    @Test
    public void aLineOfTwoValuesPerLevelSetsEachLevelFromItsPair() throws Exception {
        EstimatesTable table = new EstimatesTable(new EstimatesTableModel());
        // a copied sums row shown as "difference (sum)": the difference is taken
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < table.getRowCount(); i++) {
            // Builds one line with two values per row, e.g. "+1 (300) +2 (301) …". The value
            // before the brackets is taken as the difference, so level 1 gets 2..2.
            line.append('+').append(i + 1).append(" (").append(300 + i).append(") ");
        }
        assertTrue(table.getTransferHandler().importData(table, new StringSelection(line.toString())));
        assertEquals(1, em.getMinDiff(0));
        assertEquals(2, em.getMinDiff(1));
        assertEquals(2, em.getMaxDiff(1));
    }
}
