/*
 * Builds a Swing panel holding a bar chart of one simulation level's sum histogram, trimmed to its
 * non-empty buckets. Bar x positions are bucket indices counted from the first kept bucket, so a
 * sum maps to x = sum - latestSum - minDiff. The average, median, latest and what-if markers, the
 * zoom selection and the tooltips all use this mapping. Zooming the domain axis pushes the chosen
 * sum range into the hints. The what-if marker follows draws published by the provider only while
 * the panel is attached to a displayed hierarchy.
 */
package com.cyleno.history.ui.simulation;

import com.cyleno.chart.support.BarChart;
import com.cyleno.chart.support.ChartSettings;
import com.cyleno.chart.support.Factory;
import com.cyleno.chart.support.NumberDataSet;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.history.ui.Utils;
import com.cyleno.ui.impl.WhatIfProvider;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.RectangularShape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.Range;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;
import org.openide.util.NbBundle;

/**
 * Creates a histogram visualization of simulation results.
 */
class Histogram {
    /**
     * Five-unit dashes with five-unit gaps, used for the average, median and latest markers.
     */
    private static final Stroke DASHED_LINE = new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 
            1.0f, new float[] {5.0f, 5.0f}, 0.0f);
    /**
     * One-unit dots with three-unit gaps, used only for the what-if marker.
     */
    private static final Stroke DOTTED_LINE = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 
            1.0f, new float[] {1.0f, 3.0f}, 0.0f);

    /**
     * Fill painted over the bar with the highest count.
     */
    private static final Color COL_MAX_FREQUENT = new Color(100, 100, 255);


    /**
     * Creates a histogram.
     * 
     * @param showDiffs if true, draw sums as differences from the latest
     * draw.
     * @return histogram component.
     */
    public static Component create(final int level, Results results, boolean showDiffs, 
            final SimulationEstimatesHints hints, final TicketSumHistory sumHistory) {
        // Bucket index i stands for a difference of i - data.length / 2 from the latest sum, as
        // the minDiff calculation below shows.
        long[] data = results.getHistogram(level);
        // Start and end narrow to the first and last non-zero buckets; if every bucket is zero
        // they keep the full range.
        int start = 0;
        int end = data.length-1;
        for (int i = 0; i < data.length; ++i) {
            if (data[i] != 0) {
                start = i;
                break;
            }
        }
        for (int i = data.length-1; i >= 0; --i) {
            if (data[i] != 0) {
                end = i;
                break;
            }
        }

        final int latestSum = results.getLatestSum(level);

        Number[] dataSetValues = new Number[end - start + 1];
        // The strict comparison keeps the first bucket when several share the highest count.
        int mostFrequentDiff = -1;
        long occurrence = -1;
        for (int i = start; i <= end; ++i) {
            dataSetValues[i-start] = data[i];
            if (data[i] > occurrence) {
                occurrence = data[i];
                mostFrequentDiff = i;
            }
        }
        NumberDataSet set = new NumberDataSet("history-simulation", 
                NbBundle.getMessage(Histogram.class, "Lbl_HISTOGRAM"),
                dataSetValues);
        
        TickUnitSource ticks = null;
        XYToolTipGenerator tooltips = null;
        
        // Difference represented by the first kept bar. For example, length 100 and start 40 give
        // -10, so bar x stands for difference x - 10.
        final int minDiff = start - data.length / 2;
        
        if (showDiffs) {
            ticks = HistogramTicks.createDifferenceTicks(dataSetValues.length, minDiff);
            tooltips = HistogramTooltips.createDifferenceTooltips(minDiff);
        } else {
            ticks = HistogramTicks.createSumTicks(dataSetValues.length, minDiff, latestSum);
            tooltips = HistogramTooltips.createSumTooltips(minDiff, latestSum);
        }
        
        final BarChart chart = Factory.createStandardBarChart(
                NbBundle.getMessage(Histogram.class, "Lbl_SIMULATION_HISTOGRAM"),
                set, ticks, tooltips);

        // Adding 0.5 before truncating rounds half up for non-negative values.
        int median = (int)(results.getMedian(level)+0.5);
        int avg = (int)(results.getAvg(level)+0.5);
        
        // Sum at bar x = 0; subtracting it turns any sum into an x position. For example,
        // latestSum 150 and minDiff -10 give minSum 140, so an average of 147 lands at x 7.
        int minSum = latestSum + minDiff;

        ValueMarker marker = new ValueMarker(avg - minSum, 
                ChartSettings.getDefault().getAverageMarkerColor(), DASHED_LINE);
        
        String label = 
                NbBundle.getMessage(Histogram.class, "Lbl_AVG", showDiffs ? 
                Utils.formatDifference(avg - results.getLatestSum(level)) : avg);
        
        marker.setLabel(label);
        marker.setLabelTextAnchor(TextAnchor.BOTTOM_LEFT);
        marker.setLabelAnchor(RectangleAnchor.BOTTOM);
        final XYPlot plot = chart.getChart().getXYPlot();
        plot.addDomainMarker(marker);

        // Position of the most frequent bucket within the trimmed data set, which matches the
        // column index the bar painter receives.
        final int maxFreq = mostFrequentDiff - start;
        
        XYBarRenderer defaultRenderer = (XYBarRenderer)plot.getRenderer();
        defaultRenderer.setBarPainter(new StandardXYBarPainter() {
            @Override
            public void paintBar(Graphics2D g2, XYBarRenderer renderer, int row,
                    int column, RectangularShape bar, RectangleEdge base) {
                // Default painting runs first, then the most frequent bar is refilled in
                // COL_MAX_FREQUENT on top of it.
                super.paintBar(g2, renderer, row, column, bar, base);
                if (column == maxFreq) {
                    g2.setPaint(COL_MAX_FREQUENT);
                    g2.fill(bar);
                }
            }
            
        });

        marker = new ValueMarker(median - minSum, 
                ChartSettings.getDefault().getMedianMarkerColor(), DASHED_LINE);
        label = NbBundle.getMessage(Histogram.class, "Lbl_MEDIAN", showDiffs ? 
                Utils.formatDifference(median - results.getLatestSum(level)) : median);
        marker.setLabel(label);
        marker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
        marker.setLabelAnchor(RectangleAnchor.TOP);
        plot.addDomainMarker(marker);

        // latestSum - minSum equals -minDiff, the x of the zero-difference bucket.
        marker = new ValueMarker(latestSum - minSum,
                ChartSettings.getDefault().getLinearFitColor(), DASHED_LINE);
        label = 
                NbBundle.getMessage(Histogram.class, "Lbl_LATEST", showDiffs ? 
                Utils.formatDifference(results.getLatestDiff(level)) : results.getLatestSum(level));
        marker.setLabel(label);
        marker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
        marker.setLabelAnchor(RectangleAnchor.CENTER);
        plot.addDomainMarker(marker);
        
        // Starts at a negative x, left of the first bar at 0, until a what-if draw arrives.
        final ValueMarker whatIfMarker = new ValueMarker(-100, Color.black, DOTTED_LINE);
        plot.addDomainMarker(whatIfMarker);

        plot.getDomainAxis().addChangeListener(new AxisChangeListener() {
            public void axisChanged(AxisChangeEvent ace) {
                // Auto range means the zoom was reset, so the selection is cleared rather than set
                // to the full range.
                if (plot.getDomainAxis().isAutoRange()) {
                    hints.clearSelection(level);
                    return;
                }

                Range range = plot.getDomainAxis().getRange();
                // Rounded axis bounds are mapped back to sums. For example, x 5..12 with latestSum
                // 150 and minDiff -10 selects sums 145..152.
                int minX = (int)(range.getLowerBound() + 0.5);
                int maxX = (int)(range.getUpperBound() + 0.5);
                
                int minSum = latestSum + minX + minDiff;
                int maxSum = latestSum + maxX + minDiff;

                hints.setSelectionRange(level, minSum, maxSum);
            }

        });
        
        final PropertyChangeListener whatIfListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("whatIfDraw".equals(evt.getPropertyName())) {
                    Draw d = (Draw)evt.getNewValue();
                    if (d == null) {
                        // A cleared what-if draw moves the marker far left of the bars.
                        whatIfMarker.setValue(-1000);
                    } else {
                        // Setting the ticket changes the state of the sumHistory instance supplied
                        // by the caller, which getSum then reads for this level.
                        sumHistory.setTicket(WinningNumbersImpl.draw2ticket(d));
                        int newSum = sumHistory.getSum(level);
                        int whatIfDiff = newSum - latestSum;
                        // Uses the same sum-to-x mapping as the other markers.
                        whatIfMarker.setValue(whatIfDiff - minDiff);
                    }
                }
            }
        };

        final JPanel panel = new JPanel(new BorderLayout()) {
            @Override
            public void addNotify() {
                super.addNotify();
                // The listener is registered only while the panel is displayed, and removeNotify
                // unregisters it so the provider stops updating a detached chart.
                WhatIfProvider.getDefault().addListener(whatIfListener);
            }

            @Override
            public void removeNotify() {
                super.removeNotify();
                WhatIfProvider.getDefault().removeListener(whatIfListener);
            }
        };
        panel.setOpaque(false);
        panel.add(chart, BorderLayout.CENTER);
        return panel;
    }
}
