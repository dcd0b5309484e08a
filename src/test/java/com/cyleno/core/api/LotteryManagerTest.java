/*
 * Opens lottery files written into a temporary folder through the default LotteryManager and
 * checks the result: draws oldest first, the history before a selection, an empty ticket package
 * file that each accepted ticket is appended to, listener calls on open and close, and refusal of
 * a malformed file by line. The @After close keeps a lottery opened by one test out of the next.
 */
package com.cyleno.core.api;

import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.wn.WinningNumbersImpl;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import static org.junit.Assert.*;

public class LotteryManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void close() {
        LotteryManager.getDefault().close(false, "test");
    }

    private File lottery(String... lines) throws IOException {
        File f = tmp.newFile("lotto.txt");
        Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return f;
    }

    @Test
    public void openGivesDrawsOldestFirstAndAnEmptyPackageThatSavesAppends() throws IOException {
        // Three draws result: the comment line and the blank line are not counted.
        File f = lottery("# comment", "Lotto 6/49;6;1;49", "2020-01-01;1 2 3 4 5 6", "", "2020-01-04;7 8 9 10 11 12",
                "2020-01-08;40 41 42 43 44 49");
        final List<Boolean> opened = new ArrayList<Boolean>();
        LotteryListener l = new LotteryListener() {
            @Override
            public void lotteryOpened() {
                // At open a ticket package already exists, and at close no lottery is current;
                // both records must be true.
                opened.add(null != TicketPackage.getCurrent());
            }

            @Override
            public boolean lotteryClosing(boolean isAppClosing, String reason) {
                return true;
            }

            @Override
            public void lotteryClosed() {
                opened.add(null == Lottery.getCurrent());
            }
        };
        LotteryManager.getDefault().addListener(l);
        try {
            assertTrue(LotteryManager.getDefault().open(f));
            List<Draw> draws = WinningNumbersImpl.getInstance().getDraws();
            assertEquals(3, draws.size());
            assertEquals("7 8 9 10 11 12", WinningNumbersImpl.draw2ticket(draws.get(1)).toString());
            assertTrue(draws.get(0).getDate().before(draws.get(2).getDate()));
            // subList(1, 3) takes the second and third draws.
            List<Draw> last = DrawFilter.createDefault().filter(draws, null).subList(1, 3);
            // Binary search finds the second draw at index 1, so only the first draw precedes the
            // selection.
            assertEquals(draws.subList(0, 1), WinningNumbersImpl.getInstance().getDrawsBefore(DrawFilter.createLast(2), last));

            TicketPackage p = TicketPackage.getCurrent();
            // The package file sits beside the lottery file, named by appending ".tickets", and
            // exists right after open.
            File tickets = new File(f.getPath() + ".tickets");
            assertTrue(tickets.isFile());
            assertEquals(0, p.getTicketCount());
            TicketBuffer tb = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
            System.arraycopy(new int[] {5, 9, 14, 22, 31, 47}, 0, tb.getMainNumbers(), 0, 6);
            p.add(tb);
            assertEquals(1, p.getTicketCount());
            assertEquals(Arrays.asList("5 9 14 22 31 47"), Files.readAllLines(tickets.toPath()));
            tb.getMainNumbers()[1] = 5; // a repeated number is refused, the package file stays readable
            try {
                p.add(tb);
                fail();
            } catch (IOException e) {
                assertEquals("5 appears twice", e.getMessage());
            }
            assertEquals(Arrays.asList("5 9 14 22 31 47"), Files.readAllLines(tickets.toPath()));

            assertTrue(LotteryManager.getDefault().close(false, "test"));
            // With no lottery current, getInstance returns null rather than the earlier instance.
            assertNull(WinningNumbersImpl.getInstance());
            assertEquals(Arrays.asList(true, true), opened);
        } finally {
            LotteryManager.getDefault().removeListener(l);
        }
    }

    @Test
    public void malformedFileIsRefusedWithItsLineNumber() throws IOException {
        // The third line, the last draw, is refused; the error must name that line, and no lottery
        // remains open.
        File f = lottery("Lotto 6/49;6;1;49", "2020-01-01;1 2 3 4 5 6", "2020-01-04;7 8 9 10 11 50");
        try {
            LotteryManager.getDefault().open(f);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("line 3"));
        }
        assertNull(Lottery.getCurrent());
    }
}
