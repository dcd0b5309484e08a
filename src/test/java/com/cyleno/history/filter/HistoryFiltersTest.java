package com.cyleno.history.filter;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.history.impl.ApiAccessor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.Lookup;

import static org.junit.Assert.*;

/**
 * Lottery "one of 1..3", draws 1, 2, 1 (oldest first), history depth 3. The history value of a number at
 * level L is how many draws ago it came for the (L+1)-th time (4 = not in the draws), and a level's sum
 * adds them over all numbers: 7, 11, 12. A ticket counts as the next draw, which gives the sums
 * 9, 12, 14 for ticket 1 (differences +2 +1 +2), 8, 12, 15 for ticket 2 (+1 +1 +3) and 6, 14, 15 for
 * ticket 3 (-1 +3 +3); standard deviations of those differences: 0.47, 0.94, 1.89.
 */
public class HistoryFiltersTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void openLottery() throws Exception {
        File file = tmp.newFile("mini.txt");
        Files.write(file.toPath(), Arrays.asList("Mini;1;1;3", "2020-01-01;1", "2020-01-02;2", "2020-01-03;1"), StandardCharsets.UTF_8);
        assertTrue(LotteryManager.getDefault().open(file));
        ApiAccessor.DEFAULT.setCurrentSettings(3, new int[]{6, 12, Integer.MAX_VALUE});
    }

    @AfterClass
    public static void closeLottery() {
        LotteryManager.getDefault().close(false, "test");
    }

    /** Which of the tickets 1, 2, 3 pass. */
    private static List<Boolean> accepted(FilterSettings settings) throws Exception {
        TicketConfig config = Lottery.getCurrent().getTicketConfig();
        TicketFilter filter = settings.createFilters(1)[0];
        filter.prepare(config, Lookup.EMPTY);
        List<Boolean> res = new ArrayList<Boolean>();
        for (int n = 1; n <= 3; n++) {
            res.add(filter.accept(new Ticket(config, n)));
        }
        filter.finish();
        return res;
    }

    @Test
    public void sumDifferencesInRangeOnAllLevels() throws Exception {
        DiffRangeSettings settings = (DiffRangeSettings) Utils.createFilterSettings(DiffRangeProvider.create(), Lottery.getCurrent().getTicketConfig());
        settings.setMinDiff(new int[]{1, 1, 1});
        settings.setMaxDiff(new int[]{2, 2, 2});
        assertEquals(Arrays.asList(true, false, false), accepted(settings));

        settings.setMinMaxToPass(2, 3);
        assertEquals(Arrays.asList(true, true, false), accepted(settings));
    }

    @Test
    public void standardDeviationOfSumDifferences() throws Exception {
        StdDevSettings settings = (StdDevSettings) Utils.createFilterSettings(new StdDevProvider(), Lottery.getCurrent().getTicketConfig());
        settings.setMin(0.4);
        settings.setMax(1.0);
        assertEquals(Arrays.asList(true, true, false), accepted(settings));
    }
}
