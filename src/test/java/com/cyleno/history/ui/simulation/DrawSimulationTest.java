/*
 * Writes a lottery of 14 draws of 5 numbers from 1..15 to a temporary file and opens it once for
 * the whole class, with one shared HistoryCalculator over its draws. Each simulation test runs the
 * Simulator to completion through simulate, which blocks on a latch until the listener reports the
 * end. It then checks the Results against sums computed here by brute force. history finds how far
 * back a number's (level+1)-th appearance lies, levelSums appends a candidate ticket as the newest
 * draw and totals history over all 15 numbers per level, and assertResults derives min, max, most
 * frequent sum and median from those totals.
 */
package com.cyleno.history.ui.simulation;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.impl.TaskControllerImpl;
import com.cyleno.history.ui.Utils;
import com.cyleno.wn.ui.TaskInputSelectorImpl;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

import static org.junit.Assert.*;

/**
 * Draw simulations over all 3003 tickets of a 5-of-1..15 lottery, checked against level sums
 * computed here by brute force from the draws.
 */
public class DrawSimulationTest {

    /**
     * Oldest draw first: history reads from the end of the list, and openSmallLottery writes the
     * draws in this order with day of month i+1.
     */
    public static final int[][] DRAWS = {{1, 3, 6, 7, 11}, {2, 6, 9, 14, 15}, {1, 4, 9, 10, 14}, {2, 4, 7, 14, 15},
        {1, 2, 7, 9, 10}, {2, 4, 10, 11, 13}, {1, 7, 10, 14, 15}, {1, 3, 4, 5, 9}, {2, 3, 7, 9, 10}, {2, 3, 5, 9, 11},
        {4, 6, 10, 11, 15}, {2, 9, 10, 12, 15}, {1, 4, 8, 10, 11}, {6, 7, 8, 9, 13}};
    /**
     * Highest number of the lottery; the header, the combinations bounds and the per-level totals
     * all use it, giving 15 choose 5 = 3003 tickets.
     */
    public static final int RANGE = 15;

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static HistoryCalculator calc;

    @BeforeClass
    public static void openLottery() throws Exception {
        openSmallLottery(tmp.newFile("small.txt"));
        // Must run after the lottery is open, since it reads the current lottery's draws and the
        // current settings.
        calc = HistoryCalculator.create(DrawFilter.createDefault(), Lottery.getCurrent().getDraws(), Settings.getCurrent(), TaskControllerImpl.NONE);
    }

    @AfterClass
    public static void closeLottery() {
        LotteryManager.getDefault().close(false, "test");
    }

    /** Writes and opens the 5 of 1..15 lottery with {@link #DRAWS}. */
    public static void openSmallLottery(File f) throws Exception {
        // Header line: the name, the count of numbers per draw, and the range 1..RANGE.
        List<String> lines = new ArrayList<String>(Arrays.asList("Small;5;1;" + RANGE));
        for (int i = 0; i < DRAWS.length; i++) {
            lines.add(String.format("2024-01-%02d;%d %d %d %d %d", i + 1, DRAWS[i][0], DRAWS[i][1], DRAWS[i][2], DRAWS[i][3], DRAWS[i][4]));
        }
        Files.write(f.toPath(), lines, StandardCharsets.UTF_8);
        // Fails the whole class at once if the written file cannot be opened.
        assertTrue(LotteryManager.getDefault().open(f));
    }

    /** All 5-number combinations of 1..15, ascending. */
    public static List<int[]> combinations() {
        List<int[]> res = new ArrayList<int[]>();
        // Strictly increasing a < b < c < d < e yields each combination exactly once, in
        // lexicographic order, 3003 in all.
        for (int a = 1; a <= RANGE; a++) for (int b = a + 1; b <= RANGE; b++) for (int c = b + 1; c <= RANGE; c++)
            for (int d = c + 1; d <= RANGE; d++) for (int e = d + 1; e <= RANGE; e++) res.add(new int[]{a, b, c, d, e});
        return res;
    }

    /**
     * History of number n at a level over the given draws (oldest first): how many draws ago (1 = the latest)
     * it was drawn for the (level+1)-th time counting back, or draws+1 if it was not drawn that often.
     */
    public static int history(List<int[]> draws, int level, int n) {
        int seen = 0;
        // Walks from the newest draw back. For 8 over DRAWS alone (14 draws), level 0 hits the
        // last draw and returns 1, level 1 the one before and returns 2, and level 2 finds no
        // third hit and returns 15.
        for (int i = draws.size() - 1; i >= 0; i--) {
            for (int x : draws.get(i)) {
                // seen is only incremented for a matching number, because && short-circuits, and
                // the post-increment compares the count before this hit, so the (level+1)-th hit
                // returns.
                if (x == n && seen++ == level) {
                    return draws.size() - i;
                }
            }
        }
        return draws.size() + 1;
    }

    /** The level sums after the ticket is drawn as the next draw: the sum of every number's history. */
    public static int[] levelSums(int[] ticket, int depth) {
        // Copied because the list from Arrays.asList has a fixed size and add would throw; the
        // copy also leaves DRAWS untouched.
        List<int[]> draws = new ArrayList<int[]>(Arrays.asList(DRAWS));
        // As the newest draw, each ticket number has history 1 at level 0.
        draws.add(ticket);
        int[] res = new int[depth];
        for (int level = 0; level < depth; level++) {
            for (int n = 1; n <= RANGE; n++) {
                // Numbers never drawn often enough still add draws+1, here 16, so every sum covers
                // all 15 numbers.
                res[level] += history(draws, level, n);
            }
        }
        return res;
    }

    /** Runs a simulation over the ticket input; returns its results, or null when it was aborted. */
    static Results simulate(HistoryCalculator hc, FilterSettings filter, JPanel progress) throws Exception {
        final Simulator sim = Simulator.create(TaskInputSelectorImpl.createDefault(null), hc, filter, progress);
        final CountDownLatch finished = new CountDownLatch(1);
        // An array so the anonymous listener can write it; the latch's countDown/await makes the
        // write visible to this thread.
        final boolean[] aborted = {true};
        sim.start(new TaskListener() {
            @Override
            public void taskStarted() {
            }

            @Override
            public void taskFinished(boolean wasAborted) {
                aborted[0] = wasAborted;
                finished.countDown();
            }
        });
        // Fails instead of hanging if the run does not end within a minute.
        assertTrue(finished.await(60, TimeUnit.SECONDS));
        return aborted[0] ? null : sim.getSimulationResults();
    }

    /** Checks count, per-level min, max, median and most frequent sum (the smallest on a tie) against the expected tickets. */
    private static void assertResults(Results res, List<int[]> expectedTickets) {
        // The depth is the number of levels both the Results and levelSums must cover.
        int depth = Settings.getCurrent().getDepth();
        assertEquals(expectedTickets.size(), res.getCount());
        assertEquals(depth, res.getDepth());
        List<int[]> sums = new ArrayList<int[]>();
        for (int[] t : expectedTickets) {
            sums.add(levelSums(t, depth));
        }
        for (int level = 0; level < depth; level++) {
            int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
            Map<Integer, Integer> freq = new HashMap<Integer, Integer>();
            List<Integer> ordered = new ArrayList<Integer>();
            for (int[] ticketSums : sums) {
                int sum = ticketSums[level];
                ordered.add(sum);
                min = Math.min(min, sum);
                max = Math.max(max, sum);
                freq.merge(sum, 1, Integer::sum);
            }
            // Scanning sums upward from min and replacing only on a strictly higher count keeps
            // the smallest sum on a tie. With counts 20:3, 21:5, 22:5 the result is 21.
            int mostFrequent = min;
            for (int s = min; s <= max; s++) {
                if (freq.getOrDefault(s, 0) > freq.get(mostFrequent)) {
                    mostFrequent = s;
                }
            }
            assertEquals("min at level " + level, min, res.getMin(level));
            assertEquals("max at level " + level, max, res.getMax(level));
            assertEquals("most frequent at level " + level, mostFrequent, res.getMaximumFrequencySum(level));
            Collections.sort(ordered);
            // Averages the two middle elements. For the 3003 tickets both indices are 1501. For 4
            // values they are 1 and 2.
            double median = (ordered.get((ordered.size() - 1) / 2) + ordered.get(ordered.size() / 2)) / 2.0;
            // Zero tolerance: the median must match exactly, including a .5 for an even count.
            assertEquals("median at level " + level, median, res.getMedian(level), 0.0);
        }
    }

    @Test
    public void simulationOverAllCombinationsGivesTheLevelSumsRange() throws Exception {
        // With no filter every combination is simulated, so all 3003 tickets are expected.
        assertResults(simulate(calc, null, new JPanel()), combinations());
    }

    @Test
    public void segmentationSimulationKeepsOnlyTicketsWithinTheSegmentCounts() throws Exception {
        final int level = 2;
        Settings settings = Settings.getCurrent();
        // Segmentation is judged at level 2 against level 1, as the expected loop below does.
        SegmentationFilterSettings filter = new SegmentationFilterSettings(level, calc, settings);
        filter.initialize(Lottery.getCurrent().getTicketConfig());
        int[] min = new int[settings.getSegmentCount()];
        int[] max = new int[min.length];
        // Every segment may hold all 5 numbers except the first, which may hold at most 3, while
        // the third must hold at least 1.
        Arrays.fill(max, 5);
        max[0] = 3;
        min[2] = 1;
        filter.setMin(min);
        filter.setMax(max);
        // a number's segment: the first whose size covers its difference (history at the level minus the level below)
        List<int[]> draws = Arrays.asList(DRAWS);
        List<int[]> expected = new ArrayList<int[]>();
        for (int[] t : combinations()) {
            int[] counts = new int[min.length];
            for (int n : t) {
                // Uses the 14 draws without the ticket. For 8, history is 15 at level 2 and 2 at
                // level 1, a difference of 13.
                int diff = history(draws, level, n) - history(draws, level - 1, n);
                int seg = 0;
                // Picks the first segment whose size is at least the difference.
                while (diff > settings.getSegmentSize(seg)) {
                    seg++;
                }
                counts[seg]++;
            }
            boolean pass = true;
            for (int i = 0; i < counts.length; i++) {
                // &= checks every segment, so one count out of bounds rejects the ticket.
                pass &= counts[i] >= min[i] && counts[i] <= max[i];
            }
            if (pass) {
                expected.add(t);
            }
        }
        // Guards that the bounds actually split the tickets, so the test can tell filtering from
        // no filtering.
        assertTrue(expected.size() > 0 && expected.size() < 3003);
        // The kept tickets are then checked with levelSums, which appends each ticket as the
        // newest draw.
        assertResults(simulate(calc, filter, new JPanel()), expected);
    }

    @Test
    public void anotherRunKeepsShowingTheDifferences() throws Exception {
        final Results res = simulate(calc, null, new JPanel());
        final SimulatorSubComponent comp = SimulatorSubComponent.createDefault(calc);
        // invokeAndWait runs the Swing calls on the event thread and returns only after they have
        // finished.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                comp.showResults(res);
                ((AbstractButton) comp.getOptions().getComponent(1)).doClick(); // the differences toggle
                comp.showResults(res);
            }
        });
        // The table model is private, so it is read by reflection.
        Field model = SimulatorSubComponent.class.getDeclaredField("currentModel");
        model.setAccessible(true);
        // After a second showResults the cell at row 0, column 1 must still hold the formatted
        // latest difference at level 0, so the toggle survives a new run.
        assertEquals(Utils.formatDifference(res.getLatestDiff(0)), ((TableModel) model.get(comp)).getValueAt(0, 1));
    }

    @Test
    public void histogramOfFewSumsOnAWideChartTicksEachSum() {
        NumberAxis axis = new NumberAxis();
        axis.setStandardTickUnits(HistogramTicks.createSumTicks(6, 0, 235));
        // The range covers six bars centred on 0..5.
        axis.setRange(-0.5, 5.5);
        // Rendering into a 1200-pixel-wide image makes the axis choose its tick unit, and a unit
        // of 1.0 labels every bar.
        new JFreeChart(new XYPlot(null, axis, new NumberAxis(), new XYBarRenderer())).createBufferedImage(1200, 400);
        assertEquals(1.0, axis.getTickUnit().getSize(), 0.0);
    }

    @Test
    public void cancelStopsTheSimulation() throws Exception {
        // The same panel goes to the simulator and to clickCancel, so the click reaches the
        // buttons placed in it.
        final JPanel progress = new JPanel();
        final AtomicInteger seen = new AtomicInteger();
        // a pre-filter that clicks the progress panel's Cancel button when it sees the first ticket
        FilterSettings clicker = new FilterSettings("cancel", HelpCtx.DEFAULT_HELP) {
            @Override
            protected void initialize(TicketConfig config) {
            }

            @Override
            public String describe() {
                return "";
            }

            @Override
            public void validate(FilterValidationResult fvr) {
            }

            @Override
            public FilterCustomizer<?, ?> createCustomizer() {
                return null;
            }

            @Override
            public TicketFilter[] createFilters(int filterCount) {
                return new TicketFilter[]{new TicketFilter() {
                    @Override
                    public void prepare(TicketConfig config, Lookup context) {
                    }

                    @Override
                    public boolean accept(TicketNumbers t) {
                        synchronized (seen) { // the other runners wait for the click
                            if (seen.incrementAndGet() == 1) {
                                try {
                                    // invokeAndWait because the buttons must be clicked on the
                                    // event thread; accept runs on a simulation thread.
                                    SwingUtilities.invokeAndWait(() -> clickCancel(progress));
                                } catch (Exception e) {
                                    // Checked exceptions from invokeAndWait are wrapped so accept
                                    // can throw them.
                                    throw new AssertionError(e);
                                }
                            }
                        }
                        return true;
                    }

                    @Override
                    public void finish() {
                    }
                }};
            }
        };
        // simulate returns null only when the listener reported an abort.
        assertNull("a cancelled run is aborted", simulate(calc, clicker, progress));
        // seen counts every accepted ticket, the first included, so fewer than 100 shows the run
        // stopped soon after the click.
        assertTrue("tickets read after the cancel: " + seen.get(), seen.get() < 100);
    }

    /**
     * Depth-first over the component tree, clicking every AbstractButton it meets; buttons are not
     * searched further, since the first branch catches them.
     */
    private static void clickCancel(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton) {
                ((AbstractButton) child).doClick();
            } else if (child instanceof Container) {
                clickCancel((Container) child);
            }
        }
    }
}
