/*
 * Opens a 2-of-5 lottery with four draws and switches the global history settings to depth 2 with
 * two segments. It then checks every history evaluator and index analyzer against hand-computed
 * values laid out in tables. Each table is turned into one expected and one actual string,
 * compared in a single assertion so that every mismatching row shows at once. Evaluators run
 * through a shared DrawAccessor context on the third draw and on an undrawn ticket, while
 * analyzers are fed the draws in order. It also checks the complex filter popup actions, and
 * restores the previous settings and closes the lottery after all tests.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.filter.HistoryFilterSettings;
import com.cyleno.history.filter.DiffRangeProvider;
import com.cyleno.history.filter.SegmentsProvider;
import com.cyleno.history.impl.ApiAccessor;
import com.cyleno.history.impl.ComplexFilterPopupActionsFactoryImpl;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.stats.api.Evaluator;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.IndexAnalyzer;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import com.cyleno.ui.api.ValueSupport;
import com.cyleno.wn.WinningNumbersImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Two numbers of 1..5, draws (1 2), (2 3), (1 4), (3 5); depth 2, segments: differences up to 2, above 2.
 * History of a number after a draw: level 0 = draws since it was last drawn (1 = in that draw), level 1 = since
 * the time before; never drawn = draw count + 1. The level sums are (5, 5) before the first draw, then (8, 10),
 * (10, 14), (10, 18) and (9, 21); the differences (3, 5), (2, 4), (0, 4) and (-1, 3). The undrawn ticket (1 3),
 * drawn next, would give the sums (11, 22), differences (2, 1).
 */
public class HistoryStatsTest {

    /**
     * The global settings from before the class changed them, put back in closeLottery so that
     * later test classes are not affected.
     */
    private static Settings previous;
    private static TicketConfig config;
    private static List<Draw> draws;
    private static Lookup context;

    @BeforeClass
    public static void openLottery() throws Exception {
        File file = File.createTempFile("lottery", ".txt");
        file.deleteOnExit();
        // The companion file with the .tickets suffix is also marked for deletion, in case the
        // lottery writes one beside the draws file.
        new File(file.getPath() + ".tickets").deleteOnExit();
        Files.write(file.toPath(), Arrays.asList("StatsTest;2;1;5",
                "2024-01-01;1 2", "2024-01-02;2 3", "2024-01-03;1 4", "2024-01-04;3 5"));
        LotteryManager.getDefault().open(file);
        previous = Settings.getCurrent();
        // Depth 2 with segment bounds 2 and MAX_VALUE: differences up to 2 go to segment 1 and all
        // larger ones to segment 2.
        ApiAccessor.DEFAULT.setCurrentSettings(2, new int[] {2, Integer.MAX_VALUE});
        config = Lottery.getCurrent().getTicketConfig();
        draws = WinningNumbersImpl.getInstance().getDraws();
        // One context over all four draws, using the default filter, is shared by every evaluator
        // and analyzer below.
        context = Lookups.fixed(DrawAccessor.create(draws, DrawFilter.createDefault()));
    }

    @AfterClass
    public static void closeLottery() {
        ApiAccessor.DEFAULT.setCurrentSettings(previous.getDepth(), ApiAccessor.DEFAULT.getSegments(previous));
        LotteryManager.getDefault().close(false, "test");
    }

    /** Values of the third draw (1 4), against the history before it, and of the undrawn ticket (1 3). */
    @Test
    public void eachEvaluatorsValuesForADrawnAndAnUndrawnTicket() throws Exception {
        // For each factory the values of the third draw come before the bar and those of the
        // ticket (1 3) after it, joined across the evaluators the factory creates. The draw is
        // measured against the history before it, so its differences are (10, 18) minus (10, 14),
        // which is (0, 4). The ticket is measured against the history after all draws, so (11, 22)
        // minus (9, 21) gives (2, 1). Worked example for the standard deviation: (0, 4) has mean 2
        // and deviation 2, and (2, 1) has mean 1.5 and deviation 0.5.
        Object[][] table = {
            {new SumEvaluatorFactory(), "10, 18 | 11, 22"},
            {new DifferencesEvaluatorFactory(), "0, 4 | 2, 1"},
            {new NumDiffSumEvaluatorFactory(), "5, 1, 6 | 3, 4, 7"}, // levels 0, 1, total; the ticket's numbers
            {new MinMaxDiffEvaluatorFactory(), "0, 4 | 1, 2"},
            {new StdDevDiffsEvaluatorFactory(), "2.00 | 0.50"},
            {ConsecutiveNegPosDiffsIndexEvaluatorFactory.createEvaluatorFactory(), "1, 1 | 1, 2"},
            {DiffMovementIndexEvaluatorFactory.createEvaluatorFactory(), "\u2193, = | \u2191, \u2193"}, // (2, 4) and (-1, 3) before
            {DiffRepeatsIndexEvaluatorFactory.createEvaluatorFactory(), "1, n/a, n/a, n/a, n/a, n/a | 0, n/a, n/a, n/a, n/a, n/a"},
            {InRangeDiffCountIndexEvaluatorFactory.createEvaluatorFactory(), "2 | 2"}, // default range -10..10
            {InRangeIndexEvaluatorFactory.createEvaluatorFactory(), "in range, in range | in range, in range"},
            {NegPosDiffsIndexEvaluatorFactory.createEvaluatorFactory(), "0, 1 | 0, 2"},
            {OddEvenSumIndexEvaluatorFactory.createEvaluatorFactory(), "0:2 | 1:1"},
            {SegmentsIndexEvaluatorFactory.createEvaluatorFactory(), "1-1, 2-0 | 2-0, 2-0"}, // the next draw (3 5) for a draw
            {SumMovementIndexEvaluatorFactory.createEvaluatorFactory(), "=, \u2191 | \u2191, \u2191"},
            {UniqueDiffsIndexEvaluatorFactory.createEvaluatorFactory(), "2 | 2"},
            {UniqueNumDiffsIndexEvaluatorFactory.createEvaluatorFactory(), "2, 2 | 2, 1"},
        };
        // Building whole strings instead of asserting row by row lets a single failure list every
        // wrong factory.
        StringBuilder expected = new StringBuilder();
        StringBuilder actual = new StringBuilder();
        for (Object[] row : table) {
            EvaluatorFactory<?> f = (EvaluatorFactory<?>) row[0];
            expected.append(f.getDisplayName()).append(": ").append(row[1]).append('\n');
            // Index 2 is the third draw, (1 4), turned into a ticket; the second ticket is the
            // undrawn (1 3).
            actual.append(f.getDisplayName()).append(": ").append(values(f, WinningNumbersImpl.draw2ticket(draws.get(2))))
                    .append(" | ").append(values(f, new Ticket(config, 1, 3))).append('\n');
        }
        assertEquals(expected.toString(), actual.toString());
    }

    /** Counts "value index:count" of each property over the four draws. */
    @Test
    public void eachAnalyzersCountsOverTheDraws() throws Exception {
        // Each bracket is one property, listing value index:count for non-zero counts only. For
        // example, sum movement at level 0 goes 5, 8, 10, 10, 9, which is up, up, equal, down;
        // that gives 0:1 1:1 2:2, with index 2 meaning an increase. Negative and positive
        // difference counts follow from (3, 5), (2, 4), (0, 4) and (-1, 3): one draw has a
        // negative, and two draws each have one and two positives.
        Object[][] table = {
            {ConsecutiveNegPosDiffsIndexEvaluatorFactory.createAnalyzerFactory(), "[0:4][0:2 1:2]"},
            {DiffMovementIndexEvaluatorFactory.createAnalyzerFactory(), "[0:3][0:2 1:1]"}, // none for the first draw
            {DiffRepeatsIndexEvaluatorFactory.createAnalyzerFactory(), "[0:2 1:1][][][][][]"},
            {InRangeDiffCountIndexEvaluatorFactory.createAnalyzerFactory(), "[2:4]"},
            {InRangeIndexEvaluatorFactory.createAnalyzerFactory(), "[1:4][1:4]"},
            {NegPosDiffsIndexEvaluatorFactory.createAnalyzerFactory(), "[0:3 1:1][1:2 2:2]"},
            {SumMovementIndexEvaluatorFactory.createAnalyzerFactory(), "[0:1 1:1 2:2][2:4]"},
            // groups of 1, 5, 10; each with levels 0, 1 and all levels
            {GroupedDiffsIndexAnalyzerFactory.createPositive(),
                "[0:1 2:1 3:1][3:1 4:2 5:1][0:1 2:1 3:2 4:2 5:1][0:3][0:4][0:7][0:3][0:4][0:7]"},
            {GroupedDiffsIndexAnalyzerFactory.createNegative(), "[0:1][][0:1][0:1][][0:1][0:1][][0:1]"},
            // number difference sums 2, 3, 5, 6 at level 0 and 0, 1, 1, 2 (at least 2) at level 1
            {new GroupedNumDiffSumIndexAnalyzerFactory(), "[0:4][0:4][0:8][0:4][0:4][0:8][0:4][0:4][0:8]"},
            {new NumDiffSumIndexAnalyzerFactory(), "[0:1 1:1 3:1 4:1][0:4]"},
            {new NumberDiffsIndexAnalyzerFactory(), "[0:3 1:3 2:1 3:1][0:2 1:1]"},
            // segment sizes at levels 0, 1: (5 0)(5 0), (3 2)(5 0), (4 1)(4 1), (4 1)(3 2); (5 0)(5 0) before
            {new SegSizeRepeatsIndexAnalyzerFactory(), "[0:1 1:2 2:1][0:3 1:1][0:4][0:4][0:1 1:2 2:1][0:3 1:1][0:4][0:4]"},
            {new SegmentCombinationsIndexAnalyzerFactory(), "[0:2 1:2][0:4]"}, // 2-0, 1-1, 0-2
            {new SegmentSizeIndexAnalyzerFactory(), "[3:1 4:2 5:1][0:1 1:2 2:1][3:1 4:1 5:2][0:2 1:1 2:1][3:2 4:3 5:3][0:3 1:3 2:2]"},
            {new UniqueNumDiffsIndexAnalyzerFactory(), "[0:1 1:3][0:1 1:3]"},
            {new UniqueSumDiffsIndexAnalyzerFactory(), "[1:4]"},
        };
        StringBuilder expected = new StringBuilder();
        StringBuilder actual = new StringBuilder();
        for (Object[] row : table) {
            IndexAnalyzer a = analyze((IndexAnalyzerFactory) row[0]);
            expected.append(a.getFactory().getDisplayName()).append(": ").append(row[1]).append('\n');
            actual.append(a.getFactory().getDisplayName()).append(": ").append(counts(a)).append('\n');
            // Each analyzer is disposed once its counts have been read.
            a.dispose();
        }
        assertEquals(expected.toString(), actual.toString());
    }

    @Test
    public void wrappedAnalyzersShowTheEvaluatorsValues() throws Exception {
        IndexAnalyzer movement = analyze(SumMovementIndexEvaluatorFactory.createAnalyzerFactory());
        // Index 2 is the increase value, which matches the up count in the sum movement row of the
        // analyzer table.
        assertEquals(ValueSupport.increase(), movement.getTranslator(0).index2value(2));
        movement.dispose();
    }

    @Test
    public void complexFilterActionsNeedTwoFiltersAndChangeTheirSettings() throws Exception {
        HistoryFilterSettings segments = (HistoryFilterSettings) Utils.createFilterSettings(new SegmentsProvider(), config);
        FilterSettings range = Utils.createFilterSettings(DiffRangeProvider.create(), config);
        ComplexFilterPopupActionsFactoryImpl factory = new ComplexFilterPopupActionsFactoryImpl();
        // With only a segments filter there are no actions; they need both a segments filter and a
        // range filter.
        assertNull(factory.createActions(null, Arrays.<FilterSettings>asList(segments)));
        Action[] actions = factory.createActions(null, Arrays.asList(segments, range));
        assertTrue(actions[0].isEnabled() && actions[1].isEnabled());

        // Bounds 1, 3 and MAX_VALUE give three segments instead of the two set up for the class.
        Settings three = ApiAccessor.DEFAULT.createSettings(2, new int[] {1, 3, Integer.MAX_VALUE});
        // An accessor that never asks to cancel and ignores progress, so changeSegmentation runs
        // to completion.
        ComplexFilterPopupActionsFactoryImpl.changeSegmentation(three, segments, new TaskAccessor() {
            @Override
            public boolean isCancelRequested() {
                return false;
            }

            @Override
            public void progress(String message) {
            }
        });
        assertEquals(three, segments.getHistorySettings());
        // The description must now list three segments at level 0, one for each bound of the new
        // settings.
        assertTrue(segments.describe(), segments.describe().startsWith("Level 0: [S1: 0-2] [S2: 0-2] [S3: 0-2]"));
    }

    private static String values(EvaluatorFactory<?> f, TicketNumbers tn) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Evaluator e : f.createEvaluators(config)) {
            e.prepare(context);
            // Each evaluator is prepared, evaluated and finished on its own, and its value is
            // appended with a separator only after the first.
            sb.append(sb.length() == 0 ? "" : ", ").append(e.evaluate(tn));
            e.finish();
        }
        return sb.toString();
    }

    private static IndexAnalyzer analyze(IndexAnalyzerFactory f) throws IOException {
        // A snapshot of the factory creates the analyzer, which is prepared with the shared
        // context before the draws are processed.
        IndexAnalyzer a = f.createSnapshot().createAnalyzer(config);
        a.prepare(context);
        for (Draw d : draws) {
            a.process(WinningNumbersImpl.draw2ticket(d));
        }
        return a;
    }

    private static String counts(IndexAnalyzer a) {
        StringBuilder sb = new StringBuilder();
        for (int p = 0; p < a.propertyCount(); p++) {
            int[] counts = a.getCounts(p);
            sb.append('[');
            // v is the value index and n counts the entries written so far, so spaces go only
            // between entries; a property with no counts prints as [].
            for (int v = 0, n = 0; v < counts.length; v++) {
                if (counts[v] > 0) {
                    sb.append(n++ > 0 ? " " : "").append(v).append(':').append(counts[v]);
                }
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
