package com.cyleno.stats.api;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.wn.WinningNumbersImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DrawAccessorTest {

    @BeforeClass
    public static void openLottery() throws Exception {
        File file = File.createTempFile("lottery", ".txt");
        file.deleteOnExit();
        new File(file.getPath() + ".tickets").deleteOnExit();
        Files.write(file.toPath(), Arrays.asList("Test;3;1;10",
                "2024-01-01;1 2 3", "2024-01-02;4 5 6", "2024-01-03;7 8 9", "2024-01-04;2 4 6", "2024-01-05;7 8 9"));
        LotteryManager.getDefault().open(file);
    }

    @AfterClass
    public static void closeLottery() {
        LotteryManager.getDefault().close(false, "test");
    }

    @Test
    public void indexesTheSelectedDrawsByTheirNumbers() {
        List<Draw> all = WinningNumbersImpl.getInstance().getDraws();
        DrawFilter last3 = DrawFilter.createLast(3);
        DrawAccessor da = DrawAccessor.create(last3.filter(all, null), last3);
        Ticket undrawn = new Ticket(Lottery.getCurrent().getTicketConfig(), 3, 6, 10);

        assertEquals(0, da.indexOf(WinningNumbersImpl.draw2ticket(all.get(2))));
        assertEquals(2, da.indexOf(new Ticket(Lottery.getCurrent().getTicketConfig(), 9, 8, 7))); // latest with these numbers
        assertEquals(-1, da.indexOf(undrawn));

        assertEquals(all.subList(0, 2), da.getDrawsBefore(WinningNumbersImpl.draw2ticket(all.get(2))));
        assertEquals(all.subList(0, 4), da.getDrawsBefore(WinningNumbersImpl.draw2ticket(all.get(4))));
        assertEquals(all, da.getDrawsBefore(undrawn));
    }
}
