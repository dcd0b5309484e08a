package com.cyleno.chart.support;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYDataset;

/**
 * Creates the charts: XYPlots with number axes whose x values are item indexes.
 */
public final class Factory {

    private Factory() {
    }

    /**
     * A line chart with shapes on the items; the domain labels are drawn vertically (they are usually dates).
     */
    public static LineChart createLineChart(String title, XYDataset data, TickUnitSource domainTicks,
            TickUnitSource rangeTicks, XYToolTipGenerator tooltips) {
        NumberAxis domain = createAxis(domainTicks);
        domain.setVerticalTickLabels(true);
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);
        renderer.setBaseToolTipGenerator(tooltips);
        return new LineChart(createChart(title, new XYPlot(data, domain, createAxis(rangeTicks), renderer)));
    }

    /**
     * A bar chart with one bar of width 1 per item (the data is wrapped in an {@link XYBarDataset}).
     */
    public static BarChart createStandardBarChart(String title, XYDataset data, TickUnitSource domainTicks,
            XYToolTipGenerator tooltips) {
        XYBarRenderer renderer = new XYBarRenderer();
        renderer.setShadowVisible(false);
        renderer.setBaseToolTipGenerator(tooltips);
        XYPlot plot = new XYPlot(new XYBarDataset(data, 1.0), createAxis(domainTicks),
                createAxis(NumberAxis.createIntegerTickUnits()), renderer);
        return new BarChart(createChart(title, plot));
    }

    private static NumberAxis createAxis(TickUnitSource ticks) {
        NumberAxis axis = new NumberAxis();
        axis.setStandardTickUnits(ticks);
        axis.setAutoRangeIncludesZero(false);
        return axis;
    }

    private static JFreeChart createChart(String title, XYPlot plot) {
        JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        ChartUtilities.applyCurrentTheme(chart);
        return chart;
    }
}
