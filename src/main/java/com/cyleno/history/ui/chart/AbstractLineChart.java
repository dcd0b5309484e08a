/*
 * Builds a line chart of sums or differences for one level of a DataSetRepository and keeps it in
 * step as the level, data or simulation results change. The constructor creates the chart, lets
 * the subclass add extras and swaps in a renderer that draws extra items with hollow shapes. It
 * also adds a compare button and overlays the simulation results as a heat-map image behind the
 * lines. A range listener pushes the visible range, average and median into the subclass's
 * estimates hints, and onLevelChanged reads them back to restore the range. showExtras overlays
 * further sum and difference sets from other levels.
 */
package com.cyleno.history.ui.chart;

import com.cyleno.chart.support.Chart;
import com.cyleno.chart.support.Factory;
import com.cyleno.chart.support.LineChart;
import com.cyleno.chart.support.NumberDataSet;
import com.cyleno.history.ui.simulation.Results;
import com.cyleno.history.ui.simulation.SimulationEstimatesHints;
import com.cyleno.history.ui.simulation.WhatIfSimulationEstimatesHint;
import com.cyleno.predictor.support.PredictionsCache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.annotations.XYDataImageAnnotation;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.general.HeatMapUtilities;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.Layer;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * Chart representation and user interface used in {@link AbstractChart}
 * implementations.
 * Encapsulates access to the {@link Factory} and unified behavior.
 */
abstract class AbstractLineChart extends AbstractChart {

    /**
     * Chooses the chart title and decides whether the simulation histogram is built from sums or
     * from differences.
     */
    private final boolean sumChart;
    /**
     * Levels currently overlaid by showExtras; cleared whenever the level changes.
     */
    private final List<Integer> sumExtraLevels;
    private final List<Integer> diffExtraLevels;
    protected final LineChart chart;
    /**
     * Whether the main data set held a prediction item at the last refresh, so auto-ranging runs
     * only when that changes.
     */
    private boolean hasPrediction = false;

    protected AbstractLineChart(DataSetRepository repository, int level, boolean sumChart) {
        super(repository, level);
        this.sumChart = sumChart;
        // The capacities are only a sizing hint taken from the configured depth; the lists can
        // grow past it.
        sumExtraLevels = new ArrayList<Integer>(repository.getSettings().getDepth());
        diffExtraLevels = new ArrayList<Integer>(repository.getSettings().getDepth());

        XYDataset set = getDataSet(level);
        chart = Factory.createLineChart(sumChart ?
            NbBundle.getMessage(AbstractLineChart.class, "Lbl_HISTORY_SUM_CHART") //NOI18N
            : NbBundle.getMessage(AbstractLineChart.class, "Lbl_HISTORY_DIFFERENCES_CHART"), //NOI18N
                set,
                repository.getDrawDateTicks(),
                getTickSource(level), getTooltips(level));
        
        // Chart settings are stored under the module's "charts" preferences node.
        chart.usePreferences(NbPreferences.forModule(AbstractLineChart.class).node("charts")); //NOI18N
        
        // Runs before the renderer is replaced, and the subclass hooks run from inside this
        // constructor, before any subclass field initialisers have run.
        initChartExtras();
        
        // Add a custom renderer to make "what if" values appear different
        XYPlot plot = (XYPlot)chart.getChart().getPlot();
        // The cast requires the factory's plot renderer to be an XYLineAndShapeRenderer, otherwise
        // a ClassCastException is thrown here.
        XYLineAndShapeRenderer oldRen = (XYLineAndShapeRenderer)plot.getRenderer();
        CustomRenderer renderer = new CustomRenderer(oldRen);
        plot.setRenderer(renderer);

        // additional button for comparing results with other charts
        JButton btnCompareWith = new JButton(NbBundle.getMessage(AbstractLineChart.class, "Lbl_COMPARE_WITH")); //NOI18N
        chart.getToolbar().addSeparator();
        chart.getToolbar().add(btnCompareWith);

        btnCompareWith.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // show dialog for comparison
                CompareWithPanel cwp = new CompareWithPanel(AbstractLineChart.this);
                cwp.showDialog();
            }
        });

        // Overview simulation results take precedence, and what-if results are used only when the
        // overview has none.
        SimulationEstimatesHints simHints = SimulationEstimatesHints.getOverviewHints();
        //add estimates from simulation
        Results simResults = simHints.getSimulationResults();
        if (null == simResults) {
            simResults = WhatIfSimulationEstimatesHint.getInstance().getSimulationResults();
        }
        
        if (null != simResults) {
            // The histogram spans as many x positions as series 0 has items.
            addSimulationHistogram(simResults, set.getItemCount(0));
        }
        
        // register listener for changed range
        chart.addRangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Double min = chart.getMinRange();
                Double max = chart.getMaxRange();
                // A range with no lower or upper bound is not recorded in the hints.
                if (null == min || null == max) {
                    return;
                }
                ChartEstimatesHints hints = getEstimatesHints();
                hints.setAvg(getLevel(), repository.getAvg(getLevel(), isSumChart()));
                hints.setMedian(getLevel(), repository.getMedian(getLevel(), isSumChart()));
                // Rounds inward to whole values, so min 2.3 and max 7.8 are stored as 3 and 7.
                hints.setRange(getLevel(), (int) Math.ceil(min), (int) Math.floor(max));
            }
        });

        // Called last, once the chart, renderer, toolbar and listener are all set up.
        initChart(chart);

    }

    final boolean isSumChart() {
        return sumChart;
    }

    /**
     * Checks whether the level is among the sum sets currently overlaid.
     */
    final boolean isShowingSums(int level) {
        return sumExtraLevels.contains(level);
    }

    /**
     * Checks whether the level is among the difference sets currently overlaid.
     */
    final boolean isShowingDifferences(int level) {
        return diffExtraLevels.contains(level);
    }

    abstract NumberDataSet getDataSet(int level);

    abstract XYToolTipGenerator getTooltips(int level);

    abstract TickUnitSource getTickSource(int level);

    abstract void initChartExtras();

    abstract ChartEstimatesHints getEstimatesHints();

    @Override
    protected void onLevelChanged(int newLevel) {
        XYPlot plot = chart.getChart().getXYPlot();
        // Auto-range is turned back on so the new data set is fitted, unless the stored hints
        // below set a fixed range.
        plot.getRangeAxis().setAutoRange(true);
        
        XYDataset set = getDataSet(newLevel);
        XYToolTipGenerator tooltips = getTooltips(newLevel);
        plot.setDataset(0, set);
        plot.getRenderer(0).setBaseToolTipGenerator(tooltips);

        // Overlays from the old level are dropped and their lists cleared before the subclass adds
        // its extras for the new level.
        chart.removeExtraSets();
        sumExtraLevels.clear();
        diffExtraLevels.clear();
        initChartExtras();
        
        // display derivation and median if available
        ChartEstimatesHints hints = getEstimatesHints();
        // Restores the range previously stored for this level by the range listener, otherwise
        // falls back to the default ranges.
        if (hints.isAvailable(newLevel)) {
            int min = hints.getMin(newLevel);
            int max = hints.getMax(newLevel);
            chart.setRanges(min, max);
        } else {
            chart.resetRanges();
        }
        // Old annotations are always removed, so a stale histogram disappears even when no
        // simulation results exist now.
        plot.getRenderer().removeAnnotations();
        SimulationEstimatesHints simHints = SimulationEstimatesHints.getOverviewHints();
        //add estimates from simulation
        Results simResults = simHints.getSimulationResults();
        if (null == simResults) {
            simResults = WhatIfSimulationEstimatesHint.getInstance().getSimulationResults();
        }
        if (null != simResults) {
            addSimulationHistogram(simResults, set.getItemCount(0));
        }
    }

    /**
     * Replaces any current overlays: sum sets come first and difference sets follow, in the order
     * given.
     */
    final void showExtras(List<Integer> sumLevels, List<Integer> diffLevels) {
        chart.removeExtraSets();
        sumExtraLevels.clear();
        diffExtraLevels.clear();
        sumExtraLevels.addAll(sumLevels);
        diffExtraLevels.addAll(diffLevels);

        List<XYDataset> sumDataSets = new ArrayList<XYDataset>(sumLevels.size());
        List<XYDataset> diffDataSets = new ArrayList<XYDataset>(diffLevels.size());
        List<XYToolTipGenerator> sumTooltips = new ArrayList<XYToolTipGenerator>(sumLevels.size());
        List<XYToolTipGenerator> diffTooltips = new ArrayList<XYToolTipGenerator>(diffLevels.size());
        for (Integer level : sumLevels) {
            sumDataSets.add(repository.getSumsDataSet(level));
            sumTooltips.add(repository.getSumsTooltips(level));
        }
        for (Integer level : diffLevels) {
            diffDataSets.add(repository.getDifferencesDataSet(level));
            diffTooltips.add(repository.getDifferencesTooltips(level));
        }
        // One tick source per extra set, in the same order. For sums [2,3] and differences [1]
        // this gives [sums, sums, differences] on a sum chart, and the last entry is null on a
        // differences chart.
        TickUnitSource[] ticks = new TickUnitSource[sumLevels.size() + diffLevels.size()];
        for (int i = 0; i < sumLevels.size(); i++) {
            ticks[i] = repository.getSumsTicks();
        }
        for (int i = 0; i < diffLevels.size(); i++) {
            ticks[i + sumLevels.size()] = isSumChart() ? repository.getDifferencesTicks() : null;
        }

        List<XYDataset> extraSets = new ArrayList<XYDataset>(sumDataSets.size() + diffDataSets.size());
        extraSets.addAll(sumDataSets);
        extraSets.addAll(diffDataSets);

        List<XYToolTipGenerator> extraTooltips = new ArrayList<XYToolTipGenerator>(sumDataSets.size() + diffDataSets.size());
        extraTooltips.addAll(sumTooltips);
        extraTooltips.addAll(diffTooltips);

        chart.setExtraSets(
                extraSets.toArray(new XYDataset[extraSets.size()]),
                ticks,
                extraTooltips.toArray(new XYToolTipGenerator[extraTooltips.size()]));

        // Add custom renderers for the extra sets
        XYPlot plot = chart.getChart().getXYPlot();
        for (int i = 0; i < extraSets.size(); i++) {
            // The renderers for the extra sets are looked up from plot index 3 onward. Indexes
            // without a renderer keep their default.
            XYLineAndShapeRenderer oldRen = (XYLineAndShapeRenderer) plot.getRenderer(i + 3);
            if (null != oldRen) {
                CustomRenderer renderer = new CustomRenderer(oldRen);
                plot.setRenderer(i + 3, renderer);
            }
        }
    }

    /**
     * Levels that may be shown as extra sum sets.
     * @return array of level numbers
     */
    abstract int[] getPossibleExtraSumLevels();

    /**
     * Levels that may be shown as extra difference sets.
     * @return array of level numbers
     */
    abstract int[] getPossibleExtraDiffLevels();

    @Override
    protected final Chart getChart() {
        return chart;
    }

    @Override
    public void refresh() {
        super.refresh();
        
        // auto-range once a prediction appears in or disappears from the data set
        boolean prediction = getDataSet(getLevel()).hasExtraItem(PredictionsCache.getPredictionDraw().getDate());
        // Auto-ranges only when a prediction item appears or disappears, not on every refresh.
        if (prediction != hasPrediction && null != chart) {
            chart.restoreAutoRange(true);
            hasPrediction = prediction;

        }
        

        SimulationEstimatesHints simHints = SimulationEstimatesHints.getOverviewHints();
        //add estimates from simulation
        Results simResults = simHints.getSimulationResults();
        if (null == simResults) {
            simResults = WhatIfSimulationEstimatesHint.getInstance().getSimulationResults();
        }
        if (null != simResults) {
            // The item count is read from the current level's data set, matching what the
            // constructor and onLevelChanged pass.
            addSimulationHistogram(simResults, getDataSet(getLevel()).getItemCount(0));
        }
    }

    private void addSimulationHistogram(Results simResults, int maxX) {
        // The histogram uses differences when this is not a sum chart, which is the reverse of
        // sumChart.
        SimulationDataSet histogramDS = new SimulationDataSet(getLevel(), simResults, maxX, !sumChart);
        //add estimates from histogram
        BufferedImage image = HeatMapUtilities.createHeatMapImage(histogramDS, histogramDS.getPaintScale());
        //replace this earlier painted image
        XYPlot plot = (XYPlot) chart.getChart().getPlot();
        double x = histogramDS.getMinimumXValue();
        double y = histogramDS.getMinimumYValue();

        // Removing the annotations first keeps a single histogram image on the background layer.
        plot.getRenderer().removeAnnotations();
        // The image is anchored at the data set's minimum x and y. Its height is one less than the
        // y sample count, while its width is the full x sample count.
        XYDataImageAnnotation ann = new XYDataImageAnnotation(image, x, y, histogramDS.getXSampleCount(), histogramDS.getYSampleCount() - 1, false);
        plot.getRenderer().addAnnotation(ann, Layer.BACKGROUND);
        
    }

    /**
     * Custom Chart renderer.
     */
    private class CustomRenderer extends XYLineAndShapeRenderer {

        /**
         * Copies the tooltips, base paint, series 0 paint and stroke, auto-populate flags and
         * shape visibility from the replaced renderer, so only item shape filling behaves
         * differently.
         */
        public CustomRenderer(final XYLineAndShapeRenderer oldRen) {
            setBaseToolTipGenerator(oldRen.getBaseToolTipGenerator());
            setBasePaint(oldRen.getBasePaint());
            setSeriesPaint(0, oldRen.getSeriesPaint(0));
            setSeriesStroke(0, oldRen.getSeriesStroke(0));
            setAutoPopulateSeriesFillPaint(oldRen.getAutoPopulateSeriesFillPaint());
            setAutoPopulateSeriesShape(oldRen.getAutoPopulateSeriesShape());
            setBaseShapesVisible(oldRen.getBaseShapesVisible());
        }

        @Override
        public boolean getItemShapeFilled(int series, int item) {
            NumberDataSet dataSet = getDataSet(getLevel());
            // Extra items of the current level's data set are drawn hollow; everything else keeps
            // the inherited fill behaviour.
            if (null != dataSet && dataSet.isExtraItem(item)) {
                return false;
            }
            return super.getItemShapeFilled(series, item);
        }
    }

}
