/*
 * Line chart showing, for one level, how draw numbers fell into segments, with one series per
 * segment painted in that segment's color from settings. Its dataset, ticks and tooltips come from
 * the shared DataSetRepository. Switching level replaces the main dataset and tooltips and drops
 * any extra datasets that were added on top.
 */
package com.cyleno.history.ui.chart;

import com.cyleno.chart.support.Chart;
import com.cyleno.chart.support.Factory;
import com.cyleno.chart.support.LineChart;
import com.cyleno.history.impl.SettingsImpl;

import java.awt.Color;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

class SegmentationChart extends AbstractChart {

    private final LineChart chart;

    public SegmentationChart(DataSetRepository repository, int level) {
        super(repository, level);
        XYDataset set = repository.getSegmentationDataSet(level);
        chart = Factory.createLineChart(NbBundle.getMessage(SegmentationChart.class, "Lbl_HISTORY_SEGMENTATION_CHART"), //NOI18N
                set, repository.getDrawDateTicks(), repository.getSegmentationTicks(), repository.getSegmentationTooltips(level));
        chart.usePreferences(NbPreferences.forModule(SegmentationChart.class).node("charts")); //NOI18N
        // Forward order renders series by ascending index, so later segments are painted over
        // earlier ones.
        chart.getChart().getXYPlot().setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);

        // Set colors for segments.
        XYItemRenderer ren = chart.getChart().getXYPlot().getRenderer(0);
        SettingsImpl settings = SettingsImpl.getDefault();
        // Series index i gets the color configured for segment i.
        for (int i = 0; i < settings.getSegmentCount(); i++) {
            Color c = settings.getSegmentColor(i);
            ren.setSeriesPaint(i, c);
        }

        initChart(chart);
    }

    @Override
    protected void onLevelChanged(int newLevel) {
        XYPlot plot = chart.getChart().getXYPlot();
        // Auto range is turned back on so the axis fits the new level's values.
        plot.getRangeAxis().setAutoRange(true);
        XYDataset set = repository.getSegmentationDataSet(newLevel);
        XYToolTipGenerator tooltips = repository.getSegmentationTooltips(newLevel);
        plot.setDataset(0, set);
        plot.getRenderer(0).setBaseToolTipGenerator(tooltips);
        // cleanup - remove eventually added extra series
        for (int i = 1; i< plot.getDatasetCount(); i++) {
            plot.setDataset(i, null);
            plot.setRenderer(i, null);
            plot.setRangeAxis(i, null);
        }
        chart.resetRanges();
    }

    @Override
    protected Chart getChart() {
        return chart;
    }

}
