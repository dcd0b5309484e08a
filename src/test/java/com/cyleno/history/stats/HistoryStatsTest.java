package com.cyleno.history.stats;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.stats.api.IndexAnalyzer;
import com.cyleno.stats.api.NumberEvaluator;
import com.cyleno.ui.api.ValueSupport;
import com.cyleno.wn.WinningNumbersImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * One number of 1..5, draws 1, 2, 1, 3. Level-0 history of a number = draws since it was last drawn
 * (the drawn number 1); the level-0 sums after each draw are 9, 12, 15, 16 (5 before the first).
 */
public class HistoryStatsTest {

    private static TicketConfig config;
    private static List<Draw> draws;
    private static Lookup context;

    @BeforeClass
    public static void openLottery() throws Exception {
        File file = File.createTempFile("lottery", ".txt");
        file.deleteOnExit();
        new File(file.getPath() + ".tickets").deleteOnExit();
        Files.write(file.toPath(), Arrays.asList("StatsTest;1;1;5",
                "2024-01-01;1", "2024-01-02;2", "2024-01-03;1", "2024-01-04;3"));
        LotteryManager.getDefault().open(file);
        config = Lottery.getCurrent().getTicketConfig();
        draws = WinningNumbersImpl.getInstance().getDraws();
        context = Lookups.fixed(DrawAccessor.create(draws, DrawFilter.createDefault()));
    }

    @AfterClass
    public static void closeLottery() {
        LotteryManager.getDefault().close(false, "test");
    }

    @Test
    public void sumOfADrawnTicketIsItsOwnHistoryAndOfAnUndrawnOneTheNextDraws() throws Exception {
        NumberEvaluator level0 = new SumEvaluatorFactory().createEvaluators(config)[0];
        level0.prepare(context);
        assertEquals(15, level0.evaluateNumber(WinningNumbersImpl.draw2ticket(draws.get(2))));
        assertEquals(16, level0.evaluateNumber(new Ticket(config, 4))); // 1,2,3,4 draws ago and 5 (never)
        level0.finish();
    }

    @Test
    public void sumMovementAnalyzerCountsEachTicketsMovement() throws Exception {
        IndexAnalyzer a = SumMovementIndexEvaluatorFactory.createAnalyzerFactory().createSnapshot().createAnalyzer(config);
        a.prepare(context);
        for (Draw d : draws) {
            a.process(WinningNumbersImpl.draw2ticket(d)); // 5 → 9 → 12 → 15 → 16: up each time
        }
        a.process(new Ticket(config, 4)); // 16 → 16
        assertArrayEquals(new int[] {0, 1, 4}, a.getCounts(0));
        assertEquals(0.8, a.getFrequency(0, 2), 1e-9);
        assertEquals(ValueSupport.increase(), a.getTranslator(0).index2value(2));
        a.dispose();
    }
}
