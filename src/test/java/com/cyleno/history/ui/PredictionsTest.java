/*
 * Runs predictors over the series that PredictionSetupImpl derives from the hand-checked lottery
 * at depth 3 with segment bounds 2, 4 and unbounded. It checks both the series themselves and how
 * predictions reach the sum overview and the estimate hints. The lottery is opened once before all
 * tests. The prediction cache is shared, so it is cleared before the lottery closes. One test
 * records each task's series and bounds with a predictor that returns no value; the other
 * refreshes the cache with NEXT, waits for the results, reads the extra overview row and the
 * hints, and then clears the cache to see both revert.
 */
package com.cyleno.history.ui;

import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HandCheckedLottery;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.impl.ApiAccessor;
import com.cyleno.history.impl.EstimatesHints;
import com.cyleno.history.impl.EstimatesSettingsPanel;
import com.cyleno.history.impl.TaskControllerImpl;
import com.cyleno.predictor.api.Predictor;
import com.cyleno.predictor.api.PredictorOutput;
import com.cyleno.predictor.support.PredictionsCache;
import com.cyleno.predictor.support.SinglePredictionRunnable;
import com.cyleno.ui.api.ValueSupport;

import java.awt.EventQueue;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Predictions over the hand-checked 3-of-9 lottery of {@link HistoryModelsTest}, depth 3. Level sums per draw:
 * level 0: 15 18 21 21 22, level 1: 18 27 33 39 44, level 2: 18 27 36 45 51.
 */
public class PredictionsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** Predicts the last value + 1 and tells the series length. */
    private static final Predictor NEXT = new Predictor() {
        @Override
        public String getDisplayName() {
            return "next";
        }

        @Override
        public PredictorOutput predict(Number[] series, Number min, Number max) {
            // For the level-0 sums 15 18 21 21 22 this gives 23.0 with the text "from 5".
            return new PredictorOutput(series[series.length - 1].doubleValue() + 1, "from " + series.length);
        }
    };

    @BeforeClass
    public static void openLottery() throws Exception {
        HandCheckedLottery.open(tmp);
        // Depth 3 with segments bounded by 2, 4 and Integer.MAX_VALUE for the rest.
        ApiAccessor.DEFAULT.setCurrentSettings(3, new int[]{2, 4, Integer.MAX_VALUE});
    }

    @AfterClass
    public static void closeLottery() {
        PredictionSupport.getCache().clear();
        LotteryManager.getDefault().close(false, "test");
    }

    @Test
    public void setupGivesTheSeriesOfEachKey() {
        final Map<Integer, Number[]> series = new HashMap<Integer, Number[]>();
        final Map<Integer, String> bounds = new HashMap<Integer, String>();
        // Each task hands its key's series and bounds to the given predictor, so the recorder
        // files them under the task id.
        for (final SinglePredictionRunnable task : new PredictionSetupImpl().getTasks()) {
            task.run(new Predictor() {
                @Override
                public String getDisplayName() {
                    return "recorder";
                }

                @Override
                public PredictorOutput predict(Number[] s, Number min, Number max) {
                    series.put(task.getId(), s);
                    bounds.put(task.getId(), min + ".." + max);
                    return PredictorOutput.NA;
                }
            });
        }
        // There are 13 keys: a sum and a difference key per level (2 × 3) plus the seven keys 3 to
        // 9.
        assertEquals(2 * 3 + 7, series.size());
        // Differences are absolute changes of a level sum from the draw before, starting at 0:
        // level 0 goes 15→18 = 3, 18→21 = 3, 21→21 = 0, 21→22 = 1. Keys 5 to 9 hold four values,
        // one fewer than there are draws.
        Object[][] expected = {
            {0, 15, 18, 21, 21, 22}, {1, 18, 27, 33, 39, 44}, {2, 18, 27, 36, 45, 51}, // sums
            {103, 0, 3, 3, 0, 1}, {104, 0, 9, 6, 6, 5}, {105, 0, 9, 9, 9, 6}, // differences
            {3, 1, 2, 2, 3, 1}, // odd sums
            {5, 3, 3, 0, 1}, {6, 9, 9, 9, 6}, {7, 0, 0, 0, 0}, {8, 3, 3, 2, 3}, {9, 2, 3, 3, 3}}; // min, max, neg, pos, unique
        for (Object[] e : expected) {
            Number[] s = series.get((Integer) e[0]);
            assertEquals("key " + e[0], Arrays.asList(e).subList(1, e.length).toString(), Arrays.toString(s));
        }
        // Key 4 is compared only over these four values.
        double[] stdDev = {Math.sqrt(8), Math.sqrt(6), Math.sqrt(14), Math.sqrt(14.0 / 3)};
        for (int i = 0; i < stdDev.length; i++) {
            assertEquals(stdDev[i], series.get(4)[i].doubleValue(), 1e-9);
        }
        // Keys 3 and 8 get the bound 0..3, while the sum key 0 gets no bounds, which shows as
        // "null..null".
        assertEquals("0..3", bounds.get(3));
        assertEquals("0..3", bounds.get(8));
        assertEquals("null..null", bounds.get(0));
    }

    @Test
    public void refreshedPredictionsShowInTheOverviewAndTheEstimates() throws Exception {
        HistoryCalculator calc = ApiAccessor.DEFAULT.createHistoryCalculator(DrawFilter.createDefault(),
                ApiAccessor.DEFAULT.createSettings(3, new int[]{2, 4, Integer.MAX_VALUE}), TaskControllerImpl.NONE);
        final SumOverviewComponent overview = new SumOverviewComponent(calc, DrawFilter.createDefault());
        EstimatesHints sumHints = PredictionEstimatesHints.getSumHints();
        EstimatesHints diffHints = PredictionEstimatesHints.getDiffHints();
        // The overview is attached on the event thread, as the refresh and the clear are later, so
        // it follows the cache.
        EventQueue.invokeAndWait(overview::addNotify);
        assertEquals("no prediction row before predictions run", 5, overview.modelMain.getRowCount());
        assertFalse(sumHints.isAvailable(0));

        PredictionsCache cache = PredictionSupport.getCache();
        // The refresh adds the prediction row at once as row 5, while the predicted values arrive
        // later.
        EventQueue.invokeAndWait(() -> cache.refresh(NEXT, new PredictionSetupImpl().getTasks()));
        assertEquals(6, overview.modelMain.getRowCount());
        assertTrue(PredictionsCache.isPredictionDraw(overview.modelDraws.getDrawAt(5)));
        // Polls for up to 10 s until key 9 has a value.
        for (long end = System.currentTimeMillis() + 10000; null == cache.getValue(9) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // An empty task flushes the event queue, so updates posted by the finished predictions
        // reach the model before it is read.
        EventQueue.invokeAndWait(() -> { });

        SumOverviewModel model = (SumOverviewModel) overview.modelMain;
        // Each value is the last value of its series plus 1: column 0 gives 22 + 1 = 23 and column
        // 2 gives 51 + 1 = 52. Columns 5 to 9 give 1+1, 6+1, 0+1, 3+1 and 3+1.
        assertEquals("23", model.getValueAt(5, 0).toString());
        assertEquals("52", model.getValueAt(5, 2).toString());
        assertEquals(ValueSupport.ratio(2, 1), model.getValueAt(5, 3));
        assertEquals(ValueSupport.decimal(Math.sqrt(14.0 / 3) + 1).toString(), model.getValueAt(5, 4).toString());
        assertEquals(Arrays.asList(2, 7, 1, 4, 4), Arrays.asList(model.getValueAt(5, 5), model.getValueAt(5, 6),
                model.getValueAt(5, 7), model.getValueAt(5, 8), model.getValueAt(5, 9)));
        model.setDisplayType(HistoryDisplayType.DifferenceOnly);
        // The difference shown is the level-2 difference prediction, the last value 6 plus 1.
        assertEquals("+7", model.getValueAt(5, 2).toString());

        assertTrue(sumHints.isAvailable(2));
        // A sum hint is the predicted value widened by the lower and upper limits of the estimates
        // settings: 52 − lower .. 52 + upper.
        assertEquals(52 - EstimatesSettingsPanel.getLowerLimit(), sumHints.getMin(2));
        assertEquals(52 + EstimatesSettingsPanel.getUpperLimit(), sumHints.getMax(2));
        assertEquals(7 - EstimatesSettingsPanel.getLowerLimit(), diffHints.getMin(2));
        // The details label carries the predictor's text, "from 5", because the series held five
        // draws.
        assertEquals("from 5", ((JLabel) sumHints.createDetails(2)).getText());

        // Clearing the cache removes both the overview row and the hints.
        EventQueue.invokeAndWait(cache::clear);
        assertEquals(5, overview.modelMain.getRowCount());
        assertFalse(sumHints.isAvailable(2));
        EventQueue.invokeAndWait(overview::removeNotify);
    }
}
