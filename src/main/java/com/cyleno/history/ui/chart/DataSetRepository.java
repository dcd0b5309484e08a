/*
 * Builds and caches the chart data for one history calculator: per-level series of sums,
 * draw-to-draw differences and segment distributions, plus the tick sources and tooltip generators
 * that the chart classes fetch. Only the latest drawCount draws are charted. Series are created
 * lazily on first request and kept in weak maps keyed by the dataset, so a series lives only as
 * long as something else holds it. setWhatIf and addOrRemovePredictions later append or strip
 * extra points on every cached series and keep the shared tooltipDraws list in step, so tooltips
 * index the same draws that the series show.
 */
package com.cyleno.history.ui.chart;

import com.cyleno.chart.support.ChartSettings;
import com.cyleno.chart.support.DateTickSource;
import com.cyleno.chart.support.LineChart;
import com.cyleno.chart.support.NumberDataSet;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.core.impl.WnAccessor;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.SegmentDistribution;
import com.cyleno.history.api.SegmentationHistory;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.SumHistory;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.history.impl.ApiAccessor;
import com.cyleno.history.ui.PredictionSupport;
import com.cyleno.predictor.support.PredictionsCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.statistics.Statistics;
import org.jfree.data.xy.XYDataset;
import org.openide.util.NbBundle;

public class DataSetRepository {

    private final HistoryCalculator calculator;

    /**
     * Number of levels, taken from the settings depth; also used as the initial capacity of the
     * three dataset caches.
     */
    private final int levels;

    private final DrawFilter drawFilter;

    private DateTickSource drawDateTicks;
    private TickUnitSource sumsTicks;
    private TickUnitSource differencesTicks;
    private TickUnitSource segmentationTicks;

    /**
     * Each cache is a WeakHashMap keyed by the dataset object itself, so an entry disappears once
     * nothing else references its dataset; lookups by level go through getDataset, which scans the
     * values.
     */
    private final Map<NumberDataSet, DataSetValues<NumberDataSet>> sumsDataSets;
    private final Map<NumberDataSet, DataSetValues<NumberDataSet>> differencesDataSets;
    private final Map<SegmentationDataSet, DataSetValues<SegmentationDataSet>> segmentationDataSets;

    private final List<? extends Draw> draws;

    /**
     * Copy of the charted draws that grows by the what-if and prediction draws; tooltip generators
     * and the date tick source are given this same list, so they follow later additions and
     * removals.
     */
    private final List<Draw> tooltipDraws;

    private final int drawCount;

    /**
     * Index in the full draw history of the first charted draw; calculator lookups add it to a
     * chart index.
     */
    private final int firstDraw;

    /**
     * Hypothetical draw currently shown as an extra point, or null when none is set.
     */
    private Draw whatIfDraw;

    private DataSetRepository(HistoryCalculator calculator,
            DrawFilter drawFilter, int drawCount) {
        this.calculator = calculator;
        levels = calculator.getSettings().getDepth();
        this.drawFilter = drawFilter;
        this.drawCount = drawCount;

        // keep only the latest drawCount draws
        List<? extends Draw> alldraws = ApiAccessor.DEFAULT
                .getDraws(calculator);
        // Example: 500 draws and drawCount 200 give firstDraw 300, so the subList covers history
        // indices 300 to 499.
        firstDraw = alldraws.size() - drawCount;
        draws = alldraws.subList(firstDraw, alldraws.size());
        tooltipDraws = new ArrayList<Draw>(draws);
        sumsDataSets = new WeakHashMap<NumberDataSet, DataSetValues<NumberDataSet>>(
                levels);
        differencesDataSets = new WeakHashMap<NumberDataSet, DataSetValues<NumberDataSet>>(
                levels);
        segmentationDataSets = new WeakHashMap<SegmentationDataSet, DataSetValues<SegmentationDataSet>>(
                levels);
    }

    public static DataSetRepository create(HistoryCalculator calculator,
            DrawFilter drawFilter) {
        // drawCount is capped by the chart point limit, so a long history is trimmed to its newest
        // draws.
        return new DataSetRepository(calculator, drawFilter, Math.min(calculator.getDrawCount(), ChartSettings
                .getDefault().getMaximumChartPoints()));
    }

    public Settings getSettings() {
        return calculator.getSettings();
    }

    TickUnitSource getDrawDateTicks() {
        // Built once on first use from tooltipDraws and reused afterwards.
        if (null == drawDateTicks) {
            drawDateTicks = new DateTickSource(tooltipDraws);
        }
        return drawDateTicks;
    }

    TickUnitSource getSumsTicks() {
        if (null == sumsTicks) {
            // Each tick source is created lazily, once, with the library's integer tick units.
            sumsTicks = NumberAxis.createIntegerTickUnits();
        }
        return sumsTicks;
    }

    TickUnitSource getDifferencesTicks() {
        if (null == differencesTicks) {
            differencesTicks = NumberAxis.createIntegerTickUnits();
        }
        return differencesTicks;
    }

    TickUnitSource getSegmentationTicks() {
        if (null == segmentationTicks) {
            segmentationTicks = NumberAxis.createIntegerTickUnits();
        }
        return segmentationTicks;
    }

    XYToolTipGenerator getSumsTooltips(int level) {
        // A new generator is returned on each call; it stores tooltipDraws by reference, so it
        // follows later what-if and prediction changes.
        return new HistoryTooltipGenerator(tooltipDraws, NbBundle.getMessage(
                DataSetRepository.class, "Lbl_SUM"), level); //NOI18N
    }

    XYToolTipGenerator getDifferencesTooltips(int level) {
        return new HistoryTooltipGenerator(tooltipDraws, NbBundle
                .getMessage(DataSetRepository.class, "Lbl_DIFFERENCE"), level); //NOI18N
    }

    XYToolTipGenerator getSegmentationTooltips(int level) {
        return new SegmentationTooltipGenerator(tooltipDraws, level);
    }

    NumberDataSet getSumsDataSet(int level) {
        // Returns the cached series for the level, or builds one and registers it under its own
        // dataset as key; the differences and segmentation getters follow the same pattern.
        DataSetValues<NumberDataSet> data = getDataset(sumsDataSets, level);
        if (null == data) {
            data = createSumsDataSet(level);
            sumsDataSets.put(data.dataSet, data);
        }
        return data.dataSet;
    }

    NumberDataSet getDifferencesDataSet(int level) {
        DataSetValues<NumberDataSet> data = getDataset(differencesDataSets,
                level);
        if (null == data) {
            data = createDifferencesDataSet(level);
            differencesDataSets.put(data.dataSet, data);
        }
        return data.dataSet;
    }

    XYDataset getSegmentationDataSet(int level) {
        DataSetValues<SegmentationDataSet> data = getDataset(
                segmentationDataSets, level);
        if (null == data) {
            data = createSegmentationDataSet(level);
            segmentationDataSets.put(data.dataSet, data);
        }
        return data.dataSet;
    }

    private <T extends XYDataset> DataSetValues<T> getDataset(Map<T, DataSetValues<T>> cache, int level) {
        // Linear scan over the cached values for the first entry with this level; returns null
        // when the level was never built or its dataset was already dropped from the weak map.
        for (DataSetValues<T> dsv : cache.values()) {
            if (dsv.level == level) {
                return dsv;
            }
        }
        return null;
    }

    private DataSetValues<NumberDataSet> createSumsDataSet(int level) {
        // Index i of data holds the sum at history index firstDraw + i. A what-if point is added
        // when one is set, so a series built after setWhatIf still shows it, and a prediction
        // point is added when the predictions cache is available and has a value for the level.
        Number[] data = new Number[drawCount];
        for (int i = 0; i < drawCount; i++) {
            SumHistory sums = calculator.getSums(i + firstDraw);
            data[i] = sums.getSum(level);
        }
        NumberDataSet ds = new NumberDataSet(
                "history-sums-" + level, NbBundle.getMessage(
                DataSetRepository.class, "Lbl_SUMS_LEVEL", level), data); //NOI18N
        if (null != whatIfDraw) {
            TicketSumHistory tsh = calculator.getLatestSums();
            // The latest sums are re-evaluated for the ticket derived from the what-if draw,
            // giving the sum that draw would have produced.
            tsh.setTicket(WnAccessor.DEFAULT.draw2ticket(whatIfDraw));
            ds.add(whatIfDraw.getDate(), tsh.getSum(level));
        }
        PredictionsCache cache = PredictionSupport.getCache();
        if (cache.isAvailable()) {
            Number prediction = PredictionSupport.getSumPrediction(level);
            if (null != prediction) {
                ds.add(PredictionsCache.getPredictionDraw().getDate(),
                        prediction);
            }
        }

        // Only the real draws go into rawData, so the statistics ignore what-if and prediction
        // points.
        return new DataSetValues<NumberDataSet>(level, data, ds);
    }

    private DataSetValues<NumberDataSet> createDifferencesDataSet(int level) {
        Number[] data = new Number[drawCount];
        // The first charted draw has no previous draw inside the window, so its difference is
        // fixed at 0. Example: sums 10, 14, 9 give differences 0, 4, -5.
        data[0] = 0;
        for (int i = 1; i < drawCount; i++) {
            SumHistory sums = calculator.getSums(i + firstDraw);
            SumHistory prevSums = calculator.getSums((i - 1) + firstDraw);
            data[i] = sums.getSum(level) - prevSums.getSum(level);
        }
        NumberDataSet ds = new NumberDataSet(
                "history-diffs-" + level, NbBundle.getMessage(
                DataSetRepository.class, "Lbl_DIFFERENCES_LEVEL", level), data); //NOI18N
        if (null != whatIfDraw) {
            TicketSumHistory latest = calculator.getLatestSums();
            TicketSumHistory tsh = calculator.getLatestSums();
            tsh.setTicket(WnAccessor.DEFAULT.draw2ticket(whatIfDraw));
            // The what-if difference is the what-if ticket's sum minus the latest real sum at this
            // level.
            ds.add(whatIfDraw.getDate(), tsh.getSum(level) - latest.getSum(level));
        }
        PredictionsCache cache = PredictionSupport.getCache();
        if (cache.isAvailable()) {
            Number prediction = PredictionSupport.getDifferencePrediction(level);
            if (null != prediction) {
                ds.add(PredictionsCache.getPredictionDraw().getDate(),
                        prediction);
            }
        }

        return new DataSetValues<NumberDataSet>(level, data, ds);
    }

    private DataSetValues<SegmentationDataSet> createSegmentationDataSet(
            int level) {
        // One entry fewer than the draws: entry i is the distribution of draw i+1's numbers over
        // the segmentation computed at draw i, so the last charted draw has no entry of its own.
        SegmentDistribution[] data = new SegmentDistribution[drawCount - 1];
        TicketConfig config = calculator.getTicketConfig();
        for (int i = 0; i < (drawCount - 1); i++) {
            SegmentationHistory sh = calculator
                    .getSegmentation(i + firstDraw, config);
            Draw nextDraw = calculator.getDraw(i + 1 + firstDraw);
            TicketNumbers ticket = WnAccessor.DEFAULT.draw2ticket(nextDraw);
            data[i] = sh.getDistribution(level, ticket);
        }

        SegmentationDataSet ds = new SegmentationDataSet(data,
                calculator.getSettings(), level);
        if (null != whatIfDraw) {
            SegmentationHistory sh = calculator.getLatestSegmentation(whatIfDraw.getConfig());
            ds.add(whatIfDraw.getDate(), sh.getDistribution(level, WnAccessor.DEFAULT.draw2ticket(whatIfDraw)));
        }

        // No raw data is kept for segmentation; these values only sit in the cache and never reach
        // init, which is only called with sums or differences values.
        return new DataSetValues<SegmentationDataSet>(level, null, ds);
    }

    void initSumChartExtras(LineChart chart, int level) {
        DataSetValues<NumberDataSet> values = getValues(level, true);
        initChartExtras(chart, values);
    }

    void initDifferencesChartExtras(LineChart chart, int level) {
        DataSetValues<NumberDataSet> values = getValues(level, false);
        initChartExtras(chart, values);
    }

    /**
     * Statistics are computed once per cached values object and then handed to the chart as
     * median, average, linear fit with point count, and moving averages.
     */
    private void initChartExtras(LineChart chart, DataSetValues<NumberDataSet> values) {
        values.init();
        chart.setMedianValue(values.median);
        chart.setAverageValue(values.avg);
        chart.setLinearFit(values.linearFit, values.rawData.length);
        chart.setMovingAverage(values.movingAvg);
    }

    double getAvg(int level, boolean sums) {
        return getValues(level, sums).avg;
    }

    double getMedian(int level, boolean sums) {
        return getValues(level, sums).median;
    }

    /**
     * The getter call makes sure the series exists and is cached before the cache is scanned for
     * it.
     */
    private DataSetValues<NumberDataSet> getValues(int level, boolean sums) {
        DataSetValues<NumberDataSet> values = null;
        if (sums) {
            getSumsDataSet(level);
            values = getDataset(sumsDataSets, level);
        } else {
            // create diffs dataset if it was not created yet
            getDifferencesDataSet(level);
            values = getDataset(differencesDataSets, level);
        }
        return values;
    }

    public void setWhatIf(Draw d) {
        // Old what-if points are removed by date from every cached series and from the tooltip
        // list before new ones go in; whatIfDraw is replaced only at the end so removal uses the
        // previous draw's date. Passing null just clears. Series not yet cached pick the point up
        // later in their create methods.
        if (null != whatIfDraw) {
            for (NumberDataSet ds : sumsDataSets.keySet()) {
                ds.remove(whatIfDraw.getDate());
            }
            for (NumberDataSet ds : differencesDataSets.keySet()) {
                ds.remove(whatIfDraw.getDate());
            }
            for (SegmentationDataSet ds : segmentationDataSets.keySet()) {
                ds.remove(whatIfDraw.getDate());
            }
            tooltipDraws.remove(whatIfDraw);
        }
        if (null != d) {
            tooltipDraws.add(d);

            // latest keeps the sums of the last real draw while sh is re-evaluated for the what-if
            // ticket; each difference point is sh minus latest at its level.
            TicketSumHistory latest = calculator.getLatestSums();
            TicketSumHistory sh = calculator.getLatestSums();
            Ticket t = WnAccessor.DEFAULT.draw2ticket(d);
            sh.setTicket(t);
            for (DataSetValues<NumberDataSet> dsv : sumsDataSets.values()) {
                int level = dsv.level;
                int sum = sh.getSum(level);
                dsv.dataSet.add(d.getDate(), sum);
            }

            for (DataSetValues<NumberDataSet> dsv : differencesDataSets.values()) {
                int level = dsv.level;
                int diff = sh.getSum(level) - latest.getSum(level);
                dsv.dataSet.add(d.getDate(), diff);
            }

            SegmentationHistory segments = calculator.getLatestSegmentation(d.getConfig());
            for (DataSetValues<SegmentationDataSet> dsv : segmentationDataSets.values()) {
                int level = dsv.level;
                SegmentDistribution sd = segments.getDistribution(level, t);
                dsv.dataSet.add(d.getDate(), sd);
            }
        }
        whatIfDraw = d;
    }

    public void addOrRemovePredictions() {
        // When predictions are available the prediction draw is added once to the tooltip list,
        // which is then sorted, and a prediction point goes onto every cached sum and difference
        // series that has a value; otherwise those points and the tooltip entry are removed.
        // Segmentation series are not touched.
        Draw predictionDraw = PredictionsCache.getPredictionDraw();

        PredictionsCache cache = PredictionSupport.getCache();
        if (cache.isAvailable()) {
            if (!tooltipDraws.contains(predictionDraw)) {
                tooltipDraws.add(predictionDraw);
                Collections.sort(tooltipDraws);
            }

            for (DataSetValues<NumberDataSet> dsv : sumsDataSets.values()) {
                int level = dsv.level;
                Number num = PredictionSupport.getSumPrediction(level);
                if (num != null) {
                    dsv.dataSet.add(predictionDraw.getDate(),
                            num);
                }
            }

            for (DataSetValues<NumberDataSet> dsv : differencesDataSets.values()) {
                int level = dsv.level;
                Number num = PredictionSupport.getDifferencePrediction(level);
                if (num != null) {
                    dsv.dataSet.add(predictionDraw.getDate(),
                            num);
                }
            }

        } else {
            for (NumberDataSet ds : sumsDataSets.keySet()) {
                ds.remove(predictionDraw.getDate());
            }
            for (NumberDataSet ds : differencesDataSets.keySet()) {
                ds.remove(predictionDraw.getDate());
            }
            tooltipDraws.remove(predictionDraw);
        }
    }

    /**
     * Raw values, dataset and lazily computed statistics for one level's series.
     */
    private static class DataSetValues<T extends XYDataset> {

        private final Number[] rawData;

        private final T dataSet;

        private double avg;

        private double median;

        private double[] linearFit;

        /**
         * One slot per configured moving average; a slot stays null when its window is not shorter
         * than the data.
         */
        private double[][][] movingAvg;

        private boolean initialized = false;

        private final int level;

        public DataSetValues(int level, Number[] raw, T dataSet) {
            this.rawData = raw;
            this.dataSet = dataSet;
            this.level = level;
        }

        private void init() {
            // Runs once per object. The x values are the positions 0 to n-1, so the linear fit and
            // moving averages are against position, not date. Example: 100 values with windows of
            // 10 and 200 fill slot 0 and leave slot 1 null.
            if (initialized) {
                return;
            }
            initialized = true;
            avg = Statistics.calculateMean(rawData);
            median = Statistics.calculateMedian(Arrays.asList(rawData));
            Number[] xdata = new Number[rawData.length];
            for (int i = 0; i < xdata.length; i++) {
                xdata[i] = i;
            }
            linearFit = Statistics.getLinearFit(xdata, rawData);
            ChartSettings settings = ChartSettings.getDefault();
            int count = settings.getMovingAverageCount();
            movingAvg = new double[count][][];
            for (int i = 0; i < movingAvg.length; i++) {
                int movingAvgDrawCount = settings.getMovingAverage(i);
                if (movingAvgDrawCount < rawData.length) {
                    movingAvg[i] = Statistics.getMovingAverage(xdata, rawData, movingAvgDrawCount);
                }
            }
        }
    }

    HistoryCalculator getHistoryCalculator() {
        return calculator;
    }

    DrawFilter getDrawFilter() {
        return drawFilter;
    }

    Draw getDraw(int index) {
        Draw res = null;
        // Returns null for an index outside tooltipDraws instead of throwing.
        if (index >= 0 && index < tooltipDraws.size()) {
            res = tooltipDraws.get(index);
        }
        return res;
    }
}
