/*
 * Shows one series with optional overlays. Each setter installs its overlay, then calls
 * applyOverlays. That method reads the four toolbar toggles and shows or hides each overlay, so
 * data updates and toggle clicks both end in the same visibility check. Overlay data stays in the
 * plot while hidden. Extra comparison sets fill consecutive dataset indexes, counted in extraCount
 * so removeExtraSets clears exactly those.
 */
package com.cyleno.chart.support;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

import javax.swing.JToggleButton;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;
import org.openide.util.NbBundle;

/**
 * Line chart of one data series (dataset 0) with overlays: moving averages (dataset 1), linear fit (dataset 2),
 * average and median markers; extra series for comparison start at dataset index {@value #FIRST_EXTRA}.
 */
public class LineChart extends Chart {

    /**
     * Dataset 0 holds the main series set up by Factory; FIRST_EXTRA must stay above LINEAR_FIT,
     * or extra sets would overwrite the fit dataset.
     */
    private static final int MOVING_AVERAGES = 1;
    private static final int LINEAR_FIT = 2;
    private static final int FIRST_EXTRA = 3;
    /**
     * Dash pattern of 5 units drawn, 5 units skipped, used for both average and median markers.
     */
    private static final Stroke DASHED = new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER,
            1.0f, new float[]{5.0f, 5.0f}, 0.0f);

    /**
     * Kept as fields so applyOverlays can hide or show a whole overlay through
     * setBaseSeriesVisible, without removing its dataset.
     */
    private final XYLineAndShapeRenderer maRenderer = new XYLineAndShapeRenderer(true, false);
    private final XYLineAndShapeRenderer fitRenderer = new XYLineAndShapeRenderer(true, false);
    private final JToggleButton btnAverage;
    private final JToggleButton btnMedian;
    private final JToggleButton btnFit;
    private final JToggleButton btnMovingAverages;
    /**
     * Null until the matching setter runs; showMarker ignores a null marker, so toggling before
     * data arrives does nothing.
     */
    private ValueMarker averageMarker;
    private ValueMarker medianMarker;
    private int extraCount;

    LineChart(JFreeChart chart) {
        super(chart, true);
        // Read once here, so a changed fit colour only reaches charts created afterwards.
        fitRenderer.setSeriesPaint(0, ChartSettings.getDefault().getLinearFitColor());
        // One action shared by all four toggles: any click re-applies every overlay, which keeps
        // them consistent.
        Runnable overlays = new Runnable() {
            @Override
            public void run() {
                applyOverlays();
            }
        };
        // Toolbar order follows these calls; stored preferences can override the defaults once
        // usePreferences is called.
        btnAverage = addToggle("AVERAGE", true, overlays); //NOI18N
        btnMedian = addToggle("MEDIAN", true, overlays); //NOI18N
        btnFit = addToggle("LINEAR_FIT", false, overlays); //NOI18N
        btnMovingAverages = addToggle("MOVING_AVERAGES", false, overlays); //NOI18N
    }

    public void setAverageValue(double v) {
        // replaceMarker only takes the old marker off the plot; applyOverlays adds the new one
        // back if its toggle is selected.
        averageMarker = replaceMarker(averageMarker, v, ChartSettings.getDefault().getAverageMarkerColor(),
                NbBundle.getMessage(LineChart.class, "Lbl_AVERAGE", v), RectangleAnchor.LEFT, TextAnchor.BOTTOM_LEFT); //NOI18N
        applyOverlays();
    }

    public void setMedianValue(double v) {
        medianMarker = replaceMarker(medianMarker, v, ChartSettings.getDefault().getMedianMarkerColor(),
                NbBundle.getMessage(LineChart.class, "Lbl_MEDIAN", v), RectangleAnchor.RIGHT, TextAnchor.TOP_RIGHT); //NOI18N
        applyOverlays();
    }

    /**
     * @param fit {intercept, slope} of y = a + b * x
     * @param count number of raw data points the line spans (x = 0 .. count - 1)
     */
    public void setLinearFit(double[] fit, int count) {
        XYSeries s = new XYSeries(NbBundle.getMessage(LineChart.class, "Lbl_LINEAR_FIT"), false); //NOI18N
        s.add(0, fit[0]);
        // Two points suffice for a straight line, e.g. fit {2.0, 0.5} and count 11 give (0, 2.0)
        // and (10, 7.0).
        s.add(count - 1, fit[0] + fit[1] * (count - 1));
        // Setting the dataset at a fixed index replaces any previous fit.
        getChart().getXYPlot().setDataset(LINEAR_FIT, new XYSeriesCollection(s));
        getChart().getXYPlot().setRenderer(LINEAR_FIT, fitRenderer);
        applyOverlays();
    }

    /**
     * @param ma per moving average {@code [n][2]} x/y pairs, or null when its window exceeds the data;
     *        window sizes from {@link ChartSettings#getMovingAverage(int)}
     */
    public void setMovingAverage(double[][][] ma) {
        XYSeriesCollection sets = new XYSeriesCollection();
        for (int i = 0; i < ma.length; i++) {
            // The label still uses i, so ma[1] is named after window 50 even when ma[0] was
            // skipped.
            if (null == ma[i]) {
                continue;
            }
            XYSeries s = new XYSeries(NbBundle.getMessage(LineChart.class, "Lbl_MOVING_AVERAGE", //NOI18N
                    ChartSettings.getDefault().getMovingAverage(i)), false);
            for (double[] xy : ma[i]) {
                // No change event per point; the series reaches the plot only through setDataset
                // below.
                s.add(xy[0], xy[1], false);
            }
            sets.addSeries(s);
        }
        getChart().getXYPlot().setDataset(MOVING_AVERAGES, sets);
        getChart().getXYPlot().setRenderer(MOVING_AVERAGES, maRenderer);
        applyOverlays();
    }

    /**
     * Shows {@code sets[i]} at dataset index 3 + i with its own line renderer and {@code tooltips[i]};
     * {@code ticks[i]} non-null puts the set on a secondary range axis with these tick units.
     */
    public void setExtraSets(XYDataset[] sets, TickUnitSource[] ticks, XYToolTipGenerator[] tooltips) {
        // Clears the previous extra sets first, so a shorter array leaves no stale datasets or
        // axes behind.
        removeExtraSets();
        XYPlot plot = getChart().getXYPlot();
        XYLineAndShapeRenderer main = (XYLineAndShapeRenderer) plot.getRenderer();
        for (int i = 0; i < sets.length; i++) {
            int index = FIRST_EXTRA + i;
            // Shapes match the main renderer, so extra lines look like the main one.
            XYLineAndShapeRenderer r = new XYLineAndShapeRenderer(true, main.getBaseShapesVisible());
            r.setBaseToolTipGenerator(tooltips[i]);
            plot.setDataset(index, sets[i]);
            plot.setRenderer(index, r);
            if (null != ticks[i]) {
                NumberAxis axis = new NumberAxis(String.valueOf(sets[i].getSeriesKey(0)));
                axis.setStandardTickUnits(ticks[i]);
                axis.setAutoRangeIncludesZero(false);
                plot.setRangeAxis(index, axis);
                // A secondary axis shares its dataset's index; without ticks the set is scaled on
                // the primary axis 0.
                plot.mapDatasetToRangeAxis(index, index);
            } else {
                plot.mapDatasetToRangeAxis(index, 0);
            }
        }
        extraCount = sets.length;
    }

    public void removeExtraSets() {
        XYPlot plot = getChart().getXYPlot();
        for (int index = FIRST_EXTRA; index < FIRST_EXTRA + extraCount; index++) {
            plot.setDataset(index, null);
            plot.setRenderer(index, null);
            plot.setRangeAxis(index, null);
        }
        extraCount = 0;
    }

    private ValueMarker replaceMarker(ValueMarker old, double v, Color c, String label,
            RectangleAnchor anchor, TextAnchor textAnchor) {
        if (null != old) {
            getChart().getXYPlot().removeRangeMarker(old, Layer.FOREGROUND);
        }
        ValueMarker m = new ValueMarker(v, c, DASHED);
        m.setLabel(label);
        m.setLabelAnchor(anchor);
        m.setLabelTextAnchor(textAnchor);
        return m;
    }

    private void applyOverlays() {
        showMarker(averageMarker, btnAverage.isSelected());
        showMarker(medianMarker, btnMedian.isSelected());
        // Only renderer visibility changes, so the fit and moving-average datasets still exist
        // while hidden.
        fitRenderer.setBaseSeriesVisible(btnFit.isSelected());
        maRenderer.setBaseSeriesVisible(btnMovingAverages.isSelected());
    }

    private void showMarker(ValueMarker m, boolean show) {
        if (null != m) {
            XYPlot plot = getChart().getXYPlot();
            // Removing before adding keeps a repeated call from attaching the same marker twice.
            plot.removeRangeMarker(m, Layer.FOREGROUND);
            if (show) {
                plot.addRangeMarker(m, Layer.FOREGROUND);
            }
        }
    }
}
