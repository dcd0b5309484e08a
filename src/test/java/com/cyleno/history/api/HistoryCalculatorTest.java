package com.cyleno.history.api;

import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.core.impl.WnAccessor;
import com.cyleno.history.impl.ApiAccessor;
import com.cyleno.history.impl.TaskControllerImpl;
import com.cyleno.wn.WinningNumbersImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * History of a 3-of-9 lottery, depth 3, segments up to 2, up to 4 and larger, opened from a lottery file.
 * Draws: 1 2 3 / 4 5 6 / 1 4 7 / 2 5 8 / 1 5 9. A number's level-k history is how many draws ago its (k+1)-th latest
 * draw was, counted from the inspected draw (1 = that draw); never drawn = draw count + 1.
 */
public class HistoryCalculatorTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Built once and shared by all tests, which only read from it.
     */
    private static HistoryCalculator calc;

    @BeforeClass
    public static void openLottery() throws Exception {
        HandCheckedLottery.open(tmp);
        DrawFilter all = DrawFilter.createDefault();
        // Depth 3 and segment bounds 2, 4 and Integer.MAX_VALUE; the last bound leaves the final
        // segment without an upper limit.
        calc = HistoryCalculator.create(all, WinningNumbersImpl.getInstance().getDraws(),
                ApiAccessor.DEFAULT.createSettings(3, new int[]{2, 4, Integer.MAX_VALUE}), TaskControllerImpl.NONE);
    }

    @AfterClass
    public static void closeLottery() {
        // Closes the shared lottery so a later test class can open its own.
        LotteryManager.getDefault().close(false, "test");
    }

    private static void assertHistory(NumberHistory nh, int number, int... levels) {
        for (int level = 0; level < levels.length; level++) {
            assertEquals("number " + number + " level " + level, levels[level], nh.getHistory(level, number, null));
        }
    }

    private static void assertSums(SumHistory sums, int... expected) {
        for (int level = 0; level < expected.length; level++) {
            assertEquals("level " + level, expected[level], sums.getSum(level));
        }
    }

    @Test
    public void latestDrawHistorySumsDifferencesAndSegmentation() {
        // Five draws, indexed 0..4 from the oldest.
        assertEquals(5, calc.getDrawCount());
        // Index 4 is the latest draw, 1 5 9. Number 1 was drawn in draws 5, 3 and 1, giving 1, 3,
        // 5. Number 3 was drawn only in draw 1, giving 5, and then 6 twice for "never".
        NumberHistory nh = calc.getNumbers(4);
        assertHistory(nh, 1, 1, 3, 5);
        assertHistory(nh, 5, 1, 2, 4);
        assertHistory(nh, 3, 5, 6, 6);
        // A number's difference at a level is its history there minus its history one level lower:
        // for number 1, 3 - 1 = 2.
        assertEquals(2, nh.getDifference(1, 1, null));
        // A level sum adds every number's history at that level. For example, level 0 is
        // 1+2+5+3+1+4+3+2+1 = 22.
        assertSums(calc.getSums(4), 22, 44, 51);
        DifferenceHistory diffs = calc.getDifferences(4);
        // Each difference is the latest sum minus the previous draw's sum at the same level (21,
        // 39, 45).
        int[] expected = {22 - 21, 44 - 39, 51 - 45};
        for (int level = 0; level < 3; level++) {
            assertEquals(expected[level], diffs.getDifference(level));
        }
        // ticket 1 2 3 against the latest history: level 0 differences 1, 2, 5 -> two in segment 0, one in segment 2
        SegmentDistribution sd = calc.getSegmentation(4, calc.getTicketConfig())
                .getDistribution(0, WnAccessor.DEFAULT.draw2ticket(calc.getDraw(0)));
        // The distribution text gives the number count per segment, joined by dashes.
        assertEquals("2-0-1", sd.toString());
        assertEquals(2, sd.getNumberCountAt(0));
    }

    @Test
    public void earlierDrawHistoryCountsFromThatDraw() {
        // Index 2 is the third draw, 1 4 7, and counting starts from it. Number 1 gives 1, 3, then
        // 4, because "never" is 3 draws + 1 there. Number 8, not yet drawn, gives 4 at every
        // level.
        NumberHistory nh = calc.getNumbers(2);
        assertHistory(nh, 1, 1, 3, 4);
        assertHistory(nh, 8, 4, 4, 4);
        assertSums(calc.getSums(2), 21, 33, 36);
        // 18 is the level-0 sum after the second draw.
        assertEquals(21 - 18, calc.getDifferences(2).getDifference(0));
        // ticket 4 5 6 after the third draw: level 0 differences 1, 2, 2 -> all in segment 0
        assertEquals("3-0-0", calc.getSegmentation(2, calc.getTicketConfig())
                .getDistribution(0, WnAccessor.DEFAULT.draw2ticket(calc.getDraw(1))).toString());
    }
}
