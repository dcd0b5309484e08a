package com.cyleno.history.ui.chart;

import com.cyleno.history.ui.simulation.Results;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.renderer.PaintScale;
import org.jfree.data.general.HeatMapDataset;

/**
 * Implements <code>HeatMapDataset</code>, it is the datamodel for a heatmap
 * which shows the result of the simulation.
 */
class SimulationDataSet implements HeatMapDataset {

    private static final int X_SAMPLE_COUNT = 5;

    private final Results results;

    private final int level;

    private final int yOffset;

    private final int ySampleCount;

    private final int maxX;

    /**
     * Creates a new dataset.
     *
     * @param level the level.
     * @param results the results.
     * @param maxX the number of x-points that are needed.
     * @param isUseDiffs <code>true</code> iff we are working with diffs.
     */

    public SimulationDataSet(int level,
                             Results results,
                             int maxX,
                             boolean isUseDiffs) {

        this.level = level;
        this.maxX = maxX;
        this.results = results;
        this.yOffset = isUseDiffs ? results.getLatestSum(level) : 0;
        ySampleCount = results.getMax(level) - results.getMin(level) + 1;
    }

    public int getXSampleCount() {
        return X_SAMPLE_COUNT;
    }

    public int getYSampleCount() {
        return ySampleCount;
    }

    public double getMinimumXValue() {
        return getMaximumXValue() - X_SAMPLE_COUNT;
    }

    public double getMaximumXValue() {
        return maxX + 2;
    }

    public double getMinimumYValue() {
        return results.getMin(level) - yOffset;
    }

    public double getMaximumYValue() {
        return results.getMax(level) - yOffset;
    }

    public double getXValue(int x) {
        return x;
    }

    public double getYValue(int y) {
        return getMinimumYValue() + y;
    }

    /**
     * Returns the appropriate Z-Value for some x and y.
     */

    public double getZValue(int x, int y) {

        final long[] histogram = results.getHistogram(level);
        int diff = y + results.getMin(level) - results.getLatestSum(level);
        int index = 1000 + diff;

        index = Math.max(0, index);
        index = Math.min(index, histogram.length - 1);

        return histogram[index];
    }

    public Number getZ(int x, int y) {
        return getZValue(x, y);
    }

    /**
     * Returns an appropriate scaling factor for the HeatMap.
     */

    /*
     * The scale factor is simply the largest histogram count of this level.
     */

    PaintScale getPaintScale() {
        long maxOccurrence = -1;

        final long[] histogram = results.getHistogram(level);
        for (int i = 0; i < histogram.length; i++) {
            maxOccurrence = Math.max(maxOccurrence, histogram[i]);
        }

        return new InvertedGrayPaintScale(0, maxOccurrence, 128);
    }

    private static class InvertedGrayPaintScale implements PaintScale {

        private final long min;

        private final long max;

        private final int alpha;

        public InvertedGrayPaintScale(long min, long max, int alpha) {

            this.min = min;
            this.max = max;
            this.alpha = alpha;
        }

        public double getLowerBound() {
            return min;
        }

        public double getUpperBound() {
            return max;
        }

        public Paint getPaint(double value) {

            double v = Math.max(value, min);  // clamp to avoid gray values outside [0..255]
            v = Math.min(v, max);
            int g = 255 - (int) ((v - min) / (max - min) * 255.0);
            return new Color(g, g, g, alpha);
        }
    }
}
