/*
 * Opens a lottery of one number from 1..5 with four draws and sets depth 2 with segments {2,
 * MAX_VALUE} for the whole class, restoring the previous settings afterwards. One test checks that
 * StatsExamplePanel.report shows the level sums of the last two draws and marks the other
 * providers as needing a licence. The other checks that showFilterActions refuses such filters
 * with one licence message, caught by RecordingDialogDisplayer.
 */
package com.cyleno.stats.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.Settings;
import com.cyleno.history.impl.ApiAccessor;
import com.cyleno.wn.WinningNumbersImpl;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * One number of 1..5, draws 1, 2, 1, 3; depth 2. Level sums after the third draw (15, 19), after the fourth (16, 24).
 */
public class StatsExamplePanelTest {

    /**
     * Kept so closeLottery can restore the depth and segments other tests expect.
     */
    private static Settings previous;

    @BeforeClass
    public static void openLottery() throws Exception {
        File file = File.createTempFile("lottery", ".txt");
        file.deleteOnExit();
        new File(file.getPath() + ".tickets").deleteOnExit();
        Files.write(file.toPath(), Arrays.asList("StatsExample;1;1;5",
                "2024-01-01;1", "2024-01-02;2", "2024-01-03;1", "2024-01-04;3"));
        LotteryManager.getDefault().open(file);
        previous = Settings.getCurrent();
        // Example: after the third draw, level 0 sums 1 + 2 + 4 + 4 + 4 = 15, the never-drawn
        // numbers each adding draws+1.
        ApiAccessor.DEFAULT.setCurrentSettings(2, new int[] {2, Integer.MAX_VALUE});
    }

    @AfterClass
    public static void closeLottery() {
        ApiAccessor.DEFAULT.setCurrentSettings(previous.getDepth(), ApiAccessor.DEFAULT.getSegments(previous));
        LotteryManager.getDefault().close(false, "test");
    }

    @Test
    public void reportShowsTheSumsOfTheSelectedDrawsAndThatTheOthersNeedALicence() throws Exception {
        // The last two draws, the third and fourth, give the two rows of sums.
        DrawFilter last2 = DrawFilter.createLast(2);
        String html = StatsExamplePanel.report(last2.filter(WinningNumbersImpl.getInstance().getDraws(), null), last2,
                Lottery.getCurrent().getTicketConfig());
        // The second row is the last one, so it closes the table.
        assertTrue(html, html.contains("<td>15<td>19<tr>") && html.contains("<td>16<td>24</table>"));
        // on the plain class path only the @ServiceProvider factories: 4 evaluators and 8 analyzers besides the sums
        assertEquals(html, 12, html.split("needs a licence").length - 1);
    }

    @Test
    public void filterActionsRefuseFiltersWithoutALicence() throws Exception {
        // The constructor is private, so reflection builds the panel.
        Constructor<StatsExamplePanel> c = StatsExamplePanel.class.getDeclaredConstructor();
        c.setAccessible(true);
        StatsExamplePanel panel = c.newInstance();
        Field providers = StatsExamplePanel.class.getDeclaredField("providers");
        providers.setAccessible(true);
        JList<?> list = (JList<?>) providers.get(panel);
        // Selecting every provider makes sure at least one unlicensed filter is included.
        list.setSelectionInterval(0, list.getModel().getSize() - 1);
        Method show = StatsExamplePanel.class.getDeclaredMethod("showFilterActions");
        show.setAccessible(true);
        // SHOWN is static and shared, so it is cleared before counting.
        RecordingDialogDisplayer.SHOWN.clear();
        show.invoke(panel); // shows the actions' popup (which fails headless) unless a history filter is refused
        // Exactly one message, and it is the licence notice.
        assertEquals(1, RecordingDialogDisplayer.SHOWN.size());
        assertTrue(String.valueOf(RecordingDialogDisplayer.SHOWN.get(0).getMessage()).contains("licence"));
    }
}
