/*
 * Checks the chart data sets that a DataSetRepository builds from the hand-checked lottery: sums,
 * differences and segmentation series per level, with one point per draw. It also checks the extra
 * point and draw that cached predictions add, and which series the Compare with panel offers and
 * adds to a sums chart. The repository is built once before all tests over depth 3 with segments
 * 2, 4 and the rest. The prediction cache is shared, so it is cleared before the lottery closes.
 */
package com.cyleno.history.ui.chart;

import com.cyleno.chart.support.NumberDataSet;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HandCheckedLottery;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.impl.ApiAccessor;
import com.cyleno.history.impl.TaskControllerImpl;
import com.cyleno.history.ui.PredictionSupport;
import com.cyleno.predictor.api.Predictor;
import com.cyleno.predictor.api.PredictorOutput;
import com.cyleno.predictor.support.PredictionsCache;
import com.cyleno.predictor.support.SinglePredictionRunnable;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Chart data sets over the hand-checked 3-of-9 lottery of {@code HistoryModelsTest}, depth 3, segments up to 2, 4, rest.
 * Level sums per draw: level 0: 15 18 21 21 22, level 1: 18 27 33 39 44, level 2: 18 27 36 45 51.
 */
public class SummaryHistoryChartsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Shared by all tests; the prediction test removes the points it adds, so the other tests
     * still see five draws.
     */
    private static DataSetRepository repository;

    @BeforeClass
    public static void openLottery() throws Exception {
        HandCheckedLottery.open(tmp);
        ApiAccessor.DEFAULT.setCurrentSettings(3, new int[]{2, 4, Integer.MAX_VALUE});
        HistoryCalculator calc = ApiAccessor.DEFAULT.createHistoryCalculator(DrawFilter.createDefault(),
                ApiAccessor.DEFAULT.createSettings(3, new int[]{2, 4, Integer.MAX_VALUE}), TaskControllerImpl.NONE);
        repository = DataSetRepository.create(calc, DrawFilter.createDefault());
    }

    @AfterClass
    public static void closeLottery() {
        PredictionSupport.getCache().clear();
        LotteryManager.getDefault().close(false, "test");
    }

    /**
     * Lists a series as "x:y" items, where x is the draw index, e.g. "4:22"; predicted values are
     * doubles and show as "5:23.0".
     */
    private static List<String> points(XYDataset ds, int series) {
        List<String> res = new ArrayList<String>();
        for (int i = 0; i < ds.getItemCount(series); i++) {
            res.add(ds.getX(series, i) + ":" + ds.getY(series, i));
        }
        return res;
    }

    @Test
    public void dataSetsHoldOnePointPerDrawInDateOrder() {
        assertEquals(Arrays.asList("0:15", "1:18", "2:21", "3:21", "4:22"), points(repository.getSumsDataSet(0), 0));
        assertEquals(Arrays.asList("0:18", "1:27", "2:36", "3:45", "4:51"), points(repository.getSumsDataSet(2), 0));
        assertEquals(Arrays.asList("0:0", "1:9", "2:6", "3:6", "4:5"), points(repository.getDifferencesDataSet(1), 0));
        for (int i = 0; i < 5; i++) {
            // Draw i is dated January i + 1, 2020; GregorianCalendar counts months from 0.
            assertEquals(new GregorianCalendar(2020, 0, i + 1).getTime(), repository.getDraw(i).getDate());
        }
        // the numbers of each next draw per segment of their level-0 history after the draw before
        XYDataset seg = repository.getSegmentationDataSet(0);
        // There is one series per segment, and x runs over draws 0 to 3 because the first draw has
        // no draw before it. At each x the three series add up to the 3 numbers of a draw: 3+0+0,
        // 2+1+0, 1+2+0, 2+0+1.
        assertEquals(3, seg.getSeriesCount());
        assertEquals(Arrays.asList("0:3", "1:2", "2:1", "3:2"), points(seg, 0));
        assertEquals(Arrays.asList("0:0", "1:1", "2:2", "3:0"), points(seg, 1));
        assertEquals(Arrays.asList("0:0", "1:0", "2:0", "3:1"), points(seg, 2));
    }

    @Test
    public void predictionsAddAPointAfterTheLatestDraw() throws Exception {
        Predictor next = new Predictor() {
            @Override
            public String getDisplayName() {
                return "next";
            }

            @Override
            public PredictorOutput predict(Number[] series, Number min, Number max) {
                return new PredictorOutput(series[series.length - 1].doubleValue() + 1, null);
            }
        };
        final PredictionsCache cache = PredictionSupport.getCache();
        // Only two tasks are run: key 0 for the level-0 sums and 103 (100 + level 0) for the
        // level-0 differences. next gives 22 + 1 = 23 and 1 + 1 = 2.
        EventQueue.invokeAndWait(() -> cache.refresh(next, Arrays.asList(
                SinglePredictionRunnable.createDefault(0, "sum 0", new Number[]{21, 22}, null, null),
                SinglePredictionRunnable.createDefault(3 + 100, "difference 0", new Number[]{0, 1}, null, null))));
        // Waits up to 10 s for the difference prediction.
        for (long end = System.currentTimeMillis() + 10000; null == cache.getValue(103) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        NumberDataSet sums = repository.getSumsDataSet(0);
        // The data sets are updated in place, so the sums object fetched before the call now has
        // six points.
        repository.addOrRemovePredictions();
        assertEquals(Arrays.asList("0:15", "1:18", "2:21", "3:21", "4:22", "5:23.0"), points(sums, 0));
        assertEquals("5:2.0", points(repository.getDifferencesDataSet(0), 0).get(5));
        // The point at index 5 belongs to the shared prediction draw, which is dated after the
        // latest real draw.
        assertSame(PredictionsCache.getPredictionDraw(), repository.getDraw(5));
        assertTrue(repository.getDraw(5).getDate().after(repository.getDraw(4).getDate()));

        EventQueue.invokeAndWait(cache::clear);
        // After the clear, the same call removes the point and the draw again.
        repository.addOrRemovePredictions();
        assertEquals(5, sums.getItemCount(0));
        assertNull(repository.getDraw(5));
    }

    /** The sums or differences levels "Compare with" offers for the chart, checked where they are shown. */
    private static String offered(AbstractLineChart chart) {
        // The panel's first child is a scroll pane over a table; column 0 tells whether a series
        // is chosen and column 1 names it.
        JTable table = (JTable) ((JScrollPane) new CompareWithPanel(chart).getComponent(0)).getViewport().getView();
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < table.getRowCount(); row++) {
            sb.append(table.getModel().getValueAt(row, 0)).append(' ').append(table.getModel().getValueAt(row, 1)).append("; ");
        }
        return sb.toString();
    }

    @Test
    public void compareWithShowsTheSeriesOfTheChosenLevelsBesideTheChartsLevel() {
        AbstractLineChart chart = (AbstractLineChart) AbstractChart.createSumsChart(repository, 0);
        // A level-0 sums chart offers the other sums levels and level-0 differences, with none of
        // them chosen.
        assertEquals("false Sums, Level 1; false Sums, Level 2; false Differences, Level 0; ", offered(chart));

        // The first list holds the sums levels and the second the differences levels, as the flags
        // that follow show.
        chart.showExtras(Arrays.asList(2), Arrays.asList(0)); // what OK in the dialog ends with
        assertEquals("false Sums, Level 1; true Sums, Level 2; true Differences, Level 0; ", offered(chart));
        XYPlot plot = chart.getChart().getChart().getXYPlot();
        List<List<String>> series = new ArrayList<List<String>>();
        for (int i = 0; i < plot.getDatasetCount(); i++) {
            // Only NumberDataSet data sets are collected; the plot's other data sets are skipped.
            if (plot.getDataset(i) instanceof NumberDataSet) {
                series.add(points(plot.getDataset(i), 0));
            }
        }
        // The chart's own level-0 sums come first, then level-2 sums, then the level-0 differences
        // 0 3 3 0 1.
        assertEquals(Arrays.asList(Arrays.asList("0:15", "1:18", "2:21", "3:21", "4:22"), Arrays.asList("0:18", "1:27", "2:36", "3:45", "4:51"),
                Arrays.asList("0:0", "1:3", "2:3", "3:0", "4:1")), series);
    }
}
