/*
 * Verifies that opening a second lottery file over the open hand-checked one succeeds and leaves
 * none of the first lottery's state. The state covered is a segmentation view with a selected cell
 * and a what-if draw, the absolute sum ranges of the min/max look-up, and the results held by the
 * three simulation hints. Each test opens the hand-checked lottery in the temporary folder, plants
 * the state, then opens the small file written by pick3. After every test, close shuts whatever
 * lottery is current.
 */
package com.cyleno.history.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HandCheckedLottery;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.impl.EstimatesManager;
import com.cyleno.history.impl.TaskControllerImpl;
import com.cyleno.history.ui.estimates.AbsoluteRangeEstimatesHints;
import com.cyleno.history.ui.simulation.Results;
import com.cyleno.history.ui.simulation.SimulationEstimatesHints;
import com.cyleno.history.ui.simulation.WhatIfSimulationEstimatesHint;
import com.cyleno.ui.impl.WhatIfProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/** File > Open Lottery... while a lottery is open: the new one replaces it, with nothing of the old one left. */
public class LotterySwitchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void close() {
        LotteryManager.getDefault().close(false, "test");
    }

    /**
     * Writes a header line followed by two dated draws; the draw count of 2 tells the tests this
     * file is the one now open.
     */
    private File pick3() throws Exception {
        File f = tmp.newFile("pick3.txt");
        Files.write(f.toPath(), Arrays.asList("Pick 3;3;0;9;positional", "2020-01-01;1 2 3", "2020-01-02;4 5 6"),
                StandardCharsets.UTF_8);
        return f;
    }

    @Test
    public void anotherLotteryOpensWithCellsSelectedAndAWhatIfDrawInTheSegmentation() throws Exception {
        HandCheckedLottery.open(tmp);
        HistoryCalculator hc = HistoryCalculator.create(DrawFilter.createDefault(), Lottery.getCurrent().getDraws(),
                Settings.getCurrent(), TaskControllerImpl.NONE);
        AbstractSubComponent seg = SegmentationComponent.create(hc);
        seg.addNotify();
        try {
            // tableNumbers is private, so reflection reaches the table to select a cell as a user
            // would.
            Field table = SegmentationComponent.class.getDeclaredField("tableNumbers");
            table.setAccessible(true);
            JTable numbers = (JTable) table.get(seg);
            numbers.changeSelection(0, 0, false, false);
            // Index 4 is the fifth draw of the hand-checked lottery; the what-if draw keeps its
            // date and configuration but has other numbers.
            Draw last = Lottery.getCurrent().getDraws().get(4);
            WhatIfProvider.getDefault().setDraw(new Draw(last.getDate(), last.getConfig(), new int[] {2, 3, 4}));
            // The open must succeed while the selection and the what-if draw are still live, and
            // afterwards only the two pick-3 draws remain.
            assertTrue(LotteryManager.getDefault().open(pick3()));
            assertEquals(2, Lottery.getCurrent().getDraws().size());
        } finally {
            seg.removeNotify();
        }
    }

    @Test
    public void absoluteRangesOfTheLookupAreGoneAfterTheSwitch() throws Exception {
        HandCheckedLottery.open(tmp);
        // Two levels of ranges: level 0 runs from 6 to 24 and level 1 from 10 to 30.
        int[] min = {6, 10}, max = {24, 30};
        // what the look-up's OK does
        EstimatesManager.getDefault().setAbsoluteSumRange(min, max);
        AbsoluteRangeEstimatesHints.getInstance().setRanges(min, max, "all combinations", "all draws");
        // The ranges are planted in both the manager and the hints, so each must drop them on its
        // own when the lottery changes.
        assertTrue(LotteryManager.getDefault().open(pick3()));
        assertFalse(EstimatesManager.getDefault().isAbsoluteSumRangeAvailable());
        // Level 0 had a range before the switch, so a false here shows that the range was dropped.
        assertFalse(AbsoluteRangeEstimatesHints.getInstance().isAvailable(0));
    }

    @Test
    public void simulationResultsAreGoneAfterTheSwitch() throws Exception {
        HandCheckedLottery.open(tmp);
        HistoryCalculator hc = HistoryCalculator.create(DrawFilter.createDefault(), Lottery.getCurrent().getDraws(),
                Settings.getCurrent(), TaskControllerImpl.NONE);
        // what a finished overview, segmentation and what-if simulation hand on
        Results results = Results.create(hc, "all combinations", null);
        // One results object goes into all three hints, so each has something that the switch must
        // clear.
        SimulationEstimatesHints.getOverviewHints().setResults(results);
        SimulationEstimatesHints.getSegmentationHints().setResults(results);
        WhatIfSimulationEstimatesHint.getInstance().setResults(results);
        assertTrue(LotteryManager.getDefault().open(pick3()));
        // Level 0 is checked in every hint.
        assertFalse(SimulationEstimatesHints.getOverviewHints().isAvailable(0));
        assertFalse(SimulationEstimatesHints.getSegmentationHints().isAvailable(0));
        assertFalse(WhatIfSimulationEstimatesHint.getInstance().isAvailable(0));
    }
}
