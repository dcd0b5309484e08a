package com.cyleno.chart.support;

import org.jfree.chart.JFreeChart;

/**
 * Bar chart (an XYPlot with an XYBarRenderer) created by {@link Factory#createStandardBarChart}.
 */
public class BarChart extends Chart {

    BarChart(JFreeChart chart) {
        super(chart, false);
    }
}
