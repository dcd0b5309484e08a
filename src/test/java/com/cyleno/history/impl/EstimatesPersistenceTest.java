/*
 * Checks that the EstimatesManager ranges, locks, enable flags and single-level resets are saved
 * when a lottery closes and restored when it reopens. It also checks that a different lottery
 * starts without them. The two static helpers are shared with the options panel test. openLottery
 * writes and opens a small lottery file, and forget closes the current lottery and removes the
 * preference node stored under a name.
 */
package com.cyleno.history.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.NbPreferences;

import static org.junit.Assert.*;

/** The estimates of a lottery are saved when it closes and restored when it is opened again. */
public class EstimatesPersistenceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final String name = "Estimates " + System.nanoTime();

    /** Writes and opens a 3-of-1..9 lottery called {@code name} with four draws, the latest 1 4 7. */
    public static File openLottery(File dir, String name) throws Exception {
        // Spaces become underscores only in the file name; the header line keeps the name as
        // given, and forget looks the preference node up by that name.
        File f = new File(dir, name.replace(' ', '_') + ".txt");
        Files.write(f.toPath(), Arrays.asList(name + ";3;1;9", "2024-01-01;1 2 3", "2024-01-02;4 5 6",
                "2024-01-03;7 8 9", "2024-01-04;1 4 7"), StandardCharsets.UTF_8);
        assertTrue(LotteryManager.getDefault().open(f));
        return f;
    }

    /** Removes what the tests stored in the preferences of the lottery {@code name}. */
    public static void forget(String name) throws Exception {
        // Closing first lets the lottery store its state on close before that state is removed.
        LotteryManager.getDefault().close(false, "test");
        Preferences lotteries = NbPreferences.forModule(Lottery.class).node("lotteries");
        // The existence check matters because Preferences.node creates a missing node instead of
        // returning nothing.
        if (lotteries.nodeExists(name)) {
            lotteries.node(name).removeNode();
        }
    }

    @After
    public void tearDown() throws Exception {
        forget(name);
    }

    @Test
    public void rangesLocksAndEnablesSurviveClosingAndReopeningTheLottery() throws Exception {
        File f = openLottery(tmp.getRoot(), name);
        EstimatesManager em = EstimatesManager.getDefault();
        em.setRange(1, -5, 7);
        em.setRange(3, 2, 4);
        em.setLocked(3, true);
        em.setEnabled(2, false);

        assertTrue(LotteryManager.getDefault().close(false, "test"));
        // A second lottery under another name shows that estimates belong to a lottery and are not
        // carried over by the manager.
        openLottery(tmp.getRoot(), "Estimates other " + System.nanoTime());
        assertFalse("another lottery has its own estimates", em.isSet(1));
        // This lottery's node has to be removed here, because tearDown only forgets the first
        // name.
        forget(Lottery.getCurrent().getPreferences().name());
        assertTrue(LotteryManager.getDefault().open(f));

        assertTrue(em.isSet(1));
        assertEquals(-5, em.getMinDiff(1));
        assertEquals(7, em.getMaxDiff(1));
        assertTrue(em.isLocked(3));
        assertEquals(2, em.getMinDiff(3));
        assertFalse(em.isEnabled(2));
        assertTrue(em.isEnabled(1));
        assertFalse(em.isSet(0));
        // only the enabled set levels make the estimates
        assertTrue(em.getEstimates().isAvailable(1));
        assertFalse(em.getEstimates().isAvailable(2));
    }

    @Test
    public void aLevelResetAloneIsSavedToo() throws Exception {
        File f = openLottery(tmp.getRoot(), name);
        EstimatesManager em = EstimatesManager.getDefault();
        em.setRange(4, -1, 1);
        assertTrue(LotteryManager.getDefault().close(false, "test"));
        assertTrue(LotteryManager.getDefault().open(f));
        assertTrue(em.isSet(4));

        // Clearing one level with no other change must still be stored, so the reopened lottery
        // reports level 4 as unset.
        em.clear(4);
        assertTrue(LotteryManager.getDefault().close(false, "test"));
        assertTrue(LotteryManager.getDefault().open(f));
        assertFalse(em.isSet(4));
    }
}
